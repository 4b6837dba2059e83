/*
 * Reacts to messages from the media request threads, reading the "processed" code, "filename" and
 * "title" from each message's bundle. Negative codes report progress: a title, a parsed id (which
 * may start a DownloaderThread or only set mediaKey and mediaUrl), status dot animation, or a
 * received id. Codes 7 and 8 carry the media location, which opens a player activity in stream
 * mode or starts a BufferThread download otherwise. Other codes turn the filename token into an
 * error status. When loadpreset is set, title caching, the thumbnail and button re-enabling run
 * after the branch.
 */
package sns.arcMediaPro.proInterface.buffer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.welrerio.android.cmplayer.v6.CMPlayer;

final class MediaLoadHandler extends Handler {
	
	private Downloader downloader;
	
	MediaLoadHandler(Downloader activity) { this.downloader = activity; };
	
	@Override
	public final void handleMessage(Message m) {
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(downloader);
			// A missing code reads as -1, which no branch handles, so it falls through to the
			// filename token checks further down.
			int msgtype = m.getData().getInt("processed", -1);
			String uri = m.getData().getString("filename");
			String title = m.getData().getString("title");
			boolean loadpreset = false;
			if (msgtype == -5) { // title received
				// Titles are applied only when no MEDIA_INFO extra was passed. They are cached in
				// preferences under mediaKey with its tags rewritten, so "[dm]abc" is stored as
				// "dm_abc".
				if ((downloader.getIntent().getStringExtra("MEDIA_INFO") == null) && (title.length() > 0)) {
					Downloader.setTitle(downloader, title);
// if media is not unavailable, add to title cache
					if ((downloader.mediaKey.length() > 0) && (title.indexOf("[unavailable]") == -1)) {
						Downloader.log("i", "saving title for id [" + downloader.mediaKey.replace("[dm]", "dm_").replace("[ve]", "ve_") + "] => [" + title + "]");
						SharedPreferences.Editor ed = prefs.edit();
						ed.putString(downloader.mediaKey.replace("[dm]", "dm_").replace("[ve]", "ve_"), title);
						ed.commit();
					}
				}
			}
			else if (msgtype == -4) { // media id parsed
				Downloader.log("i", "(parsed) id: [" + uri + "]");
				// An untagged id goes straight to a new DownloaderThread as a download request,
				// and loadpreset stays false. mediaUrl keeps the service request so a later button
				// click can reuse it.
				if ((uri.length() > 0) && (uri.indexOf("[dm]") == -1) && (uri.indexOf("[ve]") == -1)) {
// build youtube service HTTP get request
					String msg = "http://api.example/comm/appcomm.aspx?devId=" + arcMediaPro.deviceId + "&msg=[yt]-" + uri;
					downloader.mediaUrl = msg;
// start processing downloader request
					downloader.downloaderThread = new DownloaderThread();
					downloader.downloaderThread.configure(downloader.handler, uri, false, prefs);
					downloader.downloaderThread.start();
				}
// check for dailymotion id
				else if ((uri.indexOf("[dm]") >= 0) && (title.length() > 0)) {
					downloader.mediaKey = uri;
// build dailymotion service HTTP get request
					downloader.mediaUrl = "http://api.example/comm/appcomm.aspx?devId=" + arcMediaPro.deviceId + "&msg=[dm]-" + uri.replace("[dm]", "");
					loadpreset = true;
				}
// check for veoh id
				else if (uri.indexOf("[ve]") >= 0) {
					downloader.mediaKey = uri;
// build veoh service HTTP get request
					if ((title.length() > 0) && (title.indexOf("[unavailable]") == -1)) {
						// An unavailable "[ve]" title leaves mediaUrl unchanged, but mediaKey is
						// still set and loadpreset still shows the title and thumbnail.
						downloader.mediaUrl = "http://api.example/comm/appcomm.aspx?devId=" + arcMediaPro.deviceId + "&msg=[ve]-" + uri.replace("[ve]", "");
					}
					else {
						downloader.setStatus("The media requested is unavailable from the host service at this time");
					}
					loadpreset = true;
				}
				else {
					downloader.setStatus("The URL does not contain any media file that can be downloaded");
				}
			}
			else if (msgtype == -3) { // request in progress, extend the status dots
				// Each message adds a dot. Once a status holds five dots it moves on in the cycle
				// Requesting, then Preparing, then Retrying, then back to Preparing, each time
				// restarting at two dots.
				TextView t = (TextView) downloader.findViewById(R.id.text_status);
				if ((t.getText().toString().indexOf("Requesting") >= 0) || 
				    (t.getText().toString().indexOf("Preparing") >= 0) || (t.getText().toString().indexOf("Retrying") >= 0)) {
					downloader.setStatus(t.getText() + ".");
					if ((t.getText().toString().indexOf("Requesting") >= 0) && (t.getText().toString().indexOf(".....") >= 0)) {
						downloader.setStatus("Preparing media file ..");
					}
					else if ((t.getText().toString().indexOf("Preparing") >= 0) && (t.getText().toString().indexOf(".....") >= 0)) {
						downloader.setStatus("Retrying connection ..");
					}
					else if ((t.getText().toString().indexOf("Retrying") >= 0) && (t.getText().toString().indexOf(".....") >= 0)) {
						downloader.setStatus("Preparing media file ..");
					}
				}
			}
			else if (msgtype == -2) { // media id received
				// Only records the id; title and thumbnail are applied in the loadpreset block
				// below.
				loadpreset = true;
				downloader.mediaKey = uri;
			}
			else if ((msgtype == 7) || (msgtype == 8)) { // media request successful
				if (uri.length() > 0) {
					Downloader.log("i", "successful request, loading player ...");
// check if an alternate quality was downloaded
					String lowerquality = "";
					// The 15-character prefix "[lower_quality_" is skipped to read the quality
					// name up to the next "]". For example "x[lower_quality_360p]" yields "360p"
					// and leaves "x".
					if (uri.indexOf("[lower_quality_") >= 0) {
						lowerquality = uri.substring(uri.indexOf("[lower_quality_") + 15);
						lowerquality = lowerquality.substring(0, lowerquality.indexOf("]"));
						uri = uri.replace("[lower_quality_" + lowerquality + "]", "");
						if (!downloader.streamMode) {
							Toast toast = Toast.makeText(downloader.getApplicationContext(), "Requested unavailable - downloading " + lowerquality, Toast.LENGTH_LONG);
							toast.show();
						}
					}
					if (uri.indexOf("http://") >= 0) {
						arcMediaPro.downloadServer = uri.substring(0, uri.lastIndexOf("/") + 1);
// type 7 response keeps the filename only
						if (msgtype == 7) {
							uri = uri.substring(uri.lastIndexOf("/") + 1);
						}
					}
					if (msgtype == 7) {
						uri = arcMediaPro.downloadServer + uri + ".flv";
					}
					String keygen = "";
// append &mediaId to the stream url and take the host prefix as key
					if (msgtype == 8) {
						uri = uri + "&mediaId=" + downloader.mediaKey.replace("[dm]", "").replace("[ve]", "");
						if ((arcMediaPro.downloadServer.indexOf("youtube.com/") >= 0) || (arcMediaPro.downloadServer.indexOf("dailymotion.com/") >= 0)) {
							keygen = arcMediaPro.downloadServer.substring(0, arcMediaPro.downloadServer.indexOf(".com/") + 4);
						}
					}
					Downloader.log("i", "[" + uri + "]");
// run media player / download buffer
					if (downloader.streamMode) {
// start streaming - open media file using player interface
						Intent runplayer = new Intent(downloader, arcmPlayer.class); // built-in player
// use cmplayer if set in preferences or if device does not support acceleration
						if (((Integer.valueOf(Build.VERSION.SDK).intValue() <= 8) && !MediaUtils.modelSupportsOptimisation()) ? 
								!prefs.getBoolean("optimised_decoder", false) : !prefs.getBoolean("optimised_decoder", true)) { // CMPlayer
							runplayer = new Intent(downloader, CMPlayer.class);
						}
						runplayer.putExtra("EXT_FILE_PATH", uri);
						runplayer.putExtra("audiofile", false);
// start player activity
						downloader.startActivity(runplayer);
					}
					else {
						// The saved file name is mediaKey without its tag plus ".mp4" when the URL
						// declares "&type=video/mp4", and ".flv" otherwise.
						String ext = ".mp4";
						if (uri.indexOf("&type=video/mp4") >= 0) {
							downloader.setStatus("Downloading " + downloader.mediaKey.replace("[dm]", "").replace("[ve]", "") + ".mp4 ...");
							downloader.startDownload(downloader.mediaKey.replace("[dm]", "").replace("[ve]", "") + ext);
						}
						else {
							ext = ".flv";
							downloader.setStatus("Downloading " + downloader.mediaKey.replace("[dm]", "").replace("[ve]", "") + ext + " ...");
							downloader.startDownload(downloader.mediaKey.replace("[dm]", "").replace("[ve]", "") + ext);
						}
						
						// Clearing the shared client here means the BufferThread below receives
						// null for these hosts.
						if ((uri.indexOf("dailymotion.com") >= 0) || (uri.indexOf("veoh.com") >= 0)) {
							Downloader.httpClient = null;
						}
// start download
						arcMediaPro.activeTask = new BufferThread();
						arcMediaPro.activeTask.configure(downloader.progressHandler, arcMediaPro.notificationHandler, null, uri, false, true, keygen, Downloader.httpClient);
						arcMediaPro.activeTask.start();
					}
				}
				else {
					// A code 7 or 8 message with an empty filename is treated as an invalid
					// response.
					downloader.setStatus("The media requested is unavailable from your current location"); // invalid response
				}
			}
			else if (uri.equals("[login_failed]")) {
				if (prefs.getString("youtube_user", "").length() > 0) {
					downloader.setStatus("YouTube login failed - this content requires authentication");
				}
				else {
					downloader.setStatus("This content is private and requires authentication\nTap here to specify your YouTube account");
				}
			}
			else if (uri.equals("[private_video]")) {
				downloader.setStatus("This content is private (YouTube account specified does not have access)");
			}
			else {
// media stream is unavailable or other error, stop processing
				downloader.setStatus("The media requested is unavailable from your current location");
			}
// populate info layer and options - url request processed
			if (loadpreset) {
				// This repeats the title caching of the -5 branch, but strips the "[unavailable]"
				// marker from the displayed title.
				if ((downloader.getIntent().getStringExtra("MEDIA_INFO") == null) && (title.length() > 0)) {
					Downloader.setTitle(downloader, title.replace("[unavailable]", ""));
// if media is not unavailable, add to title cache
					if ((downloader.mediaKey.length() > 0) && (title.indexOf("[unavailable]") == -1)) {
						Downloader.log("i", "saving title for id [" + downloader.mediaKey.replace("[dm]", "dm_").replace("[ve]", "ve_") + "] => [" + title + "]");
						SharedPreferences.Editor ed = prefs.edit();
						ed.putString(downloader.mediaKey.replace("[dm]", "dm_").replace("[ve]", "ve_"), title);
						ed.commit();
					}
				}
				Bitmap thumbbmp = m.getData().getParcelable("thumbnail");
				Downloader.setThumbnail(downloader, thumbbmp);
// update player info layer if required
				if ((downloader.getIntent().getStringExtra("MEDIA_INFO") != null) && (thumbbmp != null)) {
					RelativeLayout thumblayout = (RelativeLayout) downloader.findViewById(R.id.layout_thumb);
					thumblayout.setVisibility(View.VISIBLE);
					Downloader.updateLayout(downloader);
				}
				if (downloader.getIntent().getStringExtra("MEDIA_INFO") == null) {
					TextView t = (TextView) downloader.findViewById(R.id.text_status);
					if ((t.getText().toString().indexOf("Requesting") == -1) && (t.getText().toString().indexOf("Preparing") == -1) && 
						(t.getText().toString().indexOf("Retrying") == -1) && (t.getText().toString().indexOf("The media requested is unavailable") == -1)) {
						// Buttons are re-enabled and the status cleared only when no request or
						// unavailable message is showing and the activity is not mid-load (or has
						// finished).
						if (!downloader.loading || downloader.finished) {
// message processed, enable buttons
							final Button streamButton = (Button) downloader.findViewById(R.id.button_stream);
							final Button downloadButton = (Button) downloader.findViewById(R.id.button_download);
							streamButton.setEnabled(true);
							downloadButton.setEnabled(true);
							downloader.setStatus("");
						}
					}
				}
			}
		}
		catch (Exception e) {
			// Any exception, such as a missing title or filename, ends handling here with only a
			// log entry.
			Downloader.log("e", "handler_loadThread error: " + e.toString());
		}
	}

}
