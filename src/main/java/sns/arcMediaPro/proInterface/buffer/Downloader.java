/*
 * Turns a pasted or passed-in link into a media request, shows its status and lets the user
 * download or stream it. With a MEDIA_INFO extra, it only shows a file's stored audio and video
 * details. requestUrl builds the request and starts a DownloaderThread that reports to handler.
 * Download progress reaches DownloadProgressHandler, which calls setStatus and onDownloadComplete.
 * resetState and onDownloadComplete switch the stream button between streaming and playing a
 * finished file, and playMedia picks CMPlayer or arcmPlayer to play it.
 */
package sns.arcMediaPro.proInterface.buffer;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.apache.http.client.HttpClient;
import org.welrerio.android.cmplayer.v6.CMPlayer;

/************************************************************************************
 * 
 * The web video downloader: a copied link becomes a media request that is downloaded
 * into arcMedia/Downloads or streamed in the player. With the MEDIA_INFO extra it shows
 * the stored play info of a local file instead.
 * 
 ************************************************************************************/
public class Downloader extends Activity {

	private static final String TAG = "Downloader";

	// the requested content needs an account (private video)
	static boolean privateContent = false;

	// signed-in client of the last request, reused for its download
	static HttpClient httpClient = null;

	/**
	 * Both media fields are cleared by resetState; mediaUrl is set only for watch?v= links.
	 */
	String mediaKey = "";
	String mediaUrl = "";
	boolean streamMode = false;
	/**
	 * loading is set by startDownload and finished by onDownloadComplete; resetState clears both.
	 */
	boolean loading = false;
	boolean finished = false;

	DownloaderThread downloaderThread = null;
	DelayThread delayThread = null;

	/**
	 * Receives the results of the DownloaderThread started in requestUrl.
	 */
	Handler handler = new MediaLoadHandler(this);
	/**
	 * Reads and rewrites the status view on every progress message.
	 */
	Handler progressHandler = new DownloadProgressHandler(this);
	Handler timeoutHandler = new FinishHandler(this);
	private Handler licenseHandler = new LicenseFailureHandler(this);

	static void log(String type, String message) {
		try {
			if (AppConfig.debugLogging) {
				if (type.equals("e")) {
					Log.e(TAG, message);
				}
				else if (type.equals("i")) {
					Log.i(TAG, message);
				}
			}
		}
		catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	static void setTitle(Downloader downloader, String title) {
		((TextView) downloader.findViewById(R.id.text_title)).setText(title);
	}

	/**
	 * A null bitmap hides the thumbnail frame.
	 */
	static void setThumbnail(Downloader downloader, Bitmap thumbnail) {
		((ImageView) downloader.findViewById(R.id.img_thumb)).setImageBitmap(thumbnail);
		downloader.findViewById(R.id.layout_thumb).setVisibility(thumbnail != null ? View.VISIBLE : View.GONE);
	}

	/** The media info page offers no download / stream buttons */
	static void updateLayout(Downloader downloader) {
		downloader.findViewById(R.id.layout_buttons).setVisibility(View.GONE);
	}

	/** Clears the previous request before a new one */
	static void resetState(Downloader downloader) {
		downloader.mediaKey = "";
		downloader.mediaUrl = "";
		downloader.loading = false;
		downloader.finished = false;
		privateContent = false;
		setTitle(downloader, "");
		setThumbnail(downloader, null);
		// The stream button's tag goes back to "stream" because onDownloadComplete replaces it
		// with a file name. Both buttons stay disabled until a result enables them.
		Button streamButton = (Button) downloader.findViewById(R.id.button_stream);
		streamButton.setText("Stream");
		streamButton.setTag("stream");
		streamButton.setEnabled(false);
		downloader.findViewById(R.id.button_download).setEnabled(false);
	}

	/** Plays a file in the player that arcMediaPro would choose */
	static void playMedia(Downloader downloader, String path) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(downloader);
		// On SDK 8 or lower without model support, CMPlayer is used unless optimised_decoder is on
		// (default off); otherwise CMPlayer is used only when optimised_decoder is off (default
		// on). For example, SDK 7 on an unsupported model with default settings picks CMPlayer.
		boolean usecmplayer = (((Integer.valueOf(Build.VERSION.SDK).intValue() <= 8) && !MediaUtils.modelSupportsOptimisation()) ? !prefs.getBoolean("optimised_decoder", false) : !prefs.getBoolean("optimised_decoder", true));
		Intent player = new Intent(downloader, usecmplayer ? CMPlayer.class : arcmPlayer.class);
		// EXT_FILE_PATH is the extra both players read in onCreate.
		player.putExtra("EXT_FILE_PATH", path);
		player.putExtra("audiofile", false);
		downloader.startActivity(player);
	}

	void setStatus(String status) {
		((TextView) findViewById(R.id.text_status)).setText(status);
	}

	/**
	 * Turns a copied link into a request: a YouTube id, a [dm] or [ve] id, or [parse] with a page
	 * that may embed one.
	 */
	void requestUrl(String url) {
		url = url.trim();
		String request;
		if (url.indexOf("youtube.com/watch?v=") >= 0) {
			// 20 is the marker's length, so the id starts right after v=.
			request = url.substring(url.indexOf("youtube.com/watch?v=") + 20);
			if (request.indexOf("&") >= 0) {
				// Cuts at the first &, e.g. abc123&t=5 gives abc123.
				request = request.substring(0, request.indexOf("&"));
			}
			// Only this kind of link sets mediaUrl, and its request is the bare id with no bracket
			// tag.
			mediaUrl = "http://api.example/comm/appcomm.aspx?devId=" + arcMediaPro.deviceId + "&msg=[yt]-" + request;
		}
		else if (url.indexOf("dailymotion.com/video/") >= 0) {
			// 22 is the length of the matched marker.
			request = "[dm]" + url.substring(url.indexOf("dailymotion.com/video/") + 22);
		}
		else if (url.indexOf("veoh.com/") >= 0) {
			// Takes whatever follows the last slash of the whole link.
			request = "[ve]" + url.substring(url.lastIndexOf("/") + 1);
		}
		else if (url.startsWith("http://")) {
			request = "[parse]" + url;
		}
		else {
			// No thread is started for input that matches none of the cases.
			setStatus("Unable to parse media request");
			return;
		}
		setStatus("Loading media information ..");
		downloaderThread = new DownloaderThread();
		// Results reach handler.
		downloaderThread.configure(handler, request, false, PreferenceManager.getDefaultSharedPreferences(this));
		downloaderThread.start();
	}

	/** Raises the download notification; its pending flag is set until the download ends */
	void startDownload(String fileName) {
		loading = true;
		finished = false;
		arcMediaPro.notificationPending = true;
		arcMediaPro.appContext = getApplicationContext();
		arcMediaPro.notificationText = fileName;
		arcMediaPro.notificationIntent = PendingIntent.getActivity(this, 0, new Intent(this, arcMediaPro.class), PendingIntent.FLAG_IMMUTABLE);
		arcMediaPro.notification = new Notification(R.drawable.icon, "Downloading " + fileName, System.currentTimeMillis());
		// Posted under id 1, so a later notify with id 1 replaces this notification.
		arcMediaPro.notificationManager.notify(1, arcMediaPro.notification);
	}

	/** The stream button becomes "Play Media" for the downloaded file */
	void onDownloadComplete(String fileName) {
		finished = true;
		Button streamButton = (Button) findViewById(R.id.button_stream);
		streamButton.setText("Play Media");
		// The tag changes from "stream" to the file name; resetState restores it.
		streamButton.setTag(fileName);
		streamButton.setEnabled(true);
		findViewById(R.id.button_download).setEnabled(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.downloader);
			// One listener serves both buttons, each of which gets its own tag.
			View.OnClickListener buttonListener = new ButtonClickListener(this);
			Button downloadButton = (Button) findViewById(R.id.button_download);
			downloadButton.setTag("download");
			downloadButton.setOnClickListener(buttonListener);
			Button streamButton = (Button) findViewById(R.id.button_stream);
			streamButton.setTag("stream");
			streamButton.setOnClickListener(buttonListener);
			findViewById(R.id.button_paste).setOnClickListener(new PasteClickListener(this));
			findViewById(R.id.text_status).setOnClickListener(new StatusClickListener(this));

			arcmPlayer.checkLicense(this, licenseHandler);

			String mediaInfo = getIntent().getStringExtra("MEDIA_INFO");
			String extUrl = getIntent().getStringExtra("EXT_URL");
			if (mediaInfo != null) {
				// "path|audio|video" as the players stored it
				String[] info = mediaInfo.split("\\|", -1);
				// The one-argument setTitle sets the activity's window title; the static
				// two-argument one fills the text_title view.
				setTitle("Media Info");
				setTitle(this, info[0].substring(info[0].lastIndexOf("/") + 1));
				findViewById(R.id.button_paste).setVisibility(View.GONE);
				updateLayout(this);
				// info[1] and info[2] exist even when empty, because split was given limit -1; a
				// string with fewer than two bars throws, and the catch logs it.
				setStatus("Audio: " + info[1] + "\nVideo: " + info[2]);
			}
			else if (extUrl != null) {
				requestUrl(extUrl);
			}
		}
		catch (Exception e) {
			log("e", "onCreate error: " + e.toString());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only flags the thread; nothing waits for it to end.
		if (downloaderThread != null) {
			downloaderThread.cancelled = true;
		}
	}
}
