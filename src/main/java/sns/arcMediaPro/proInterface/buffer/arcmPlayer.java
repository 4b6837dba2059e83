/*
 * Plays one media file through the native decoder and holds the static helpers that CMPlayer also
 * calls: options.ini state, folder playlist, sample rate, subtitles, zoom, controls, licence check
 * and hand-over to the system player. onCreate wires views and listeners, reads any resume
 * position, builds the playlist and calls openMedia. openMedia may ask to resume before
 * resolveContentPath buffers a share or http path or signals loadHandler for a local one. loadPath
 * opens the file natively and starts the play thread, subtitles and a one-second timer, which
 * stopPlayback flags or cancels. restartPlayer finishes the activity at most once, recording the
 * play state in options.ini.
 */
package sns.arcMediaPro.proInterface.buffer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Timer;

import org.welrerio.android.cmplayer.v6.CMPlayer;

/************************************************************************************
 * 
 * The media player on the optimised decoder (native library "arcmplayer") :
 * 
 ************************************************************************************/
public class arcmPlayer extends Activity {

	private static final String TAG = "arcmPlayer";

	// swipe limits: horizontal travel, vertical travel, horizontal speed
	static int swipeMinDistance = 120;
	static int swipeMaxOffPath = 250;
	static int swipeMinVelocity = 200;

	// buffering / loading message
	static TextView bufferingText = null;

	// path loaded in the decoder
	static String currentPath = "";
	/**
	 * Shared by all instances; true from a successful nativeOpen until stopPlayback, and it gates
	 * nativeClose.
	 */
	static boolean mediaLoaded = false;

	SharedPreferences prefs = null;

	// path asked for: local, network (//server/...) or http
	String currentFile = "";
	/**
	 * savestate_ plus the file name, set by openMedia; restartPlayer writes the position under it
	 * when save_state is on.
	 */
	String resumeKey = "";
	String encoding = "UTF-8";

	// media files of the folder, in name order
	ArrayList playlist = new ArrayList();
	/**
	 * 0 when a file ends, -1 or 1 after a swipe; playNext resets it to 0.
	 */
	int playDirection = 0;

	/**
	 * Position handed to PlayThread and the subtitles; nonzero on a resume from bufferpos or from
	 * a saved position.
	 */
	long startPosition = 0;
	/**
	 * Written as bufferpos by saveState; playNext sets it where a buffered .tmp part ended.
	 */
	long restartPosition = 0;
	long maxTime = 0;
	int bufferSize = 3000;
	boolean preBuffer = false;
	/**
	 * 1 while playing, 0 while paused or stopped.
	 */
	int playState = 0;
	int updatesToSkip = 0;
	int batteryLevel = 0;
	double playbackRate = 0.0;

	/**
	 * Set by the first restartPlayer call; later calls return at once.
	 */
	boolean closing = false;
	boolean highDefReload = false;
	boolean mediaPending = false;
	boolean fullscreenOverride = false;
	boolean seeking = false;
	boolean tracking = false;

	AudioTrack audioTrack = null;

	View bufferLayout = null;
	View seekLayout = null;
	View controlLayout = null;
	SeekBar seekBar = null;
	TextView subtitleView = null;
	private TextView timeView = null;
	private TextView statusView = null;
	private NativeSurfaceView surfaceView = null;

	SubtitleThread subtitleLoader = null;
	AudioPlaybackThread volumeThread = null;
	DelayThread stallTimer = null;
	GestureDetector gestureDetector = null;
	private PlayThread playThread = null;
	private BufferThread bufferThread = null;
	private Timer timer = null;

	// the licence failure closes the player through this handler
	Handler bufferHandler = new TerminateHandler(this);
	/**
	 * Receives BufferThread reports for share and http paths.
	 */
	private Handler progressHandler = new BufferProgressHandler(this);
	/**
	 * Given to PlayThread in loadPath.
	 */
	private Handler startHandler = new PlaybackStartHandler(this);
	private Handler subtitleHandler = new SubtitleHandler(this);
	private Handler hideHandler = new HideControlsHandler(this);
	/**
	 * Receives the message for a local path from resolveContentPath.
	 */
	private Handler loadHandler = new LoadStreamHandler(this);
	private Handler licenseHandler = new LicenseHandler(this);
	private BroadcastReceiver batteryReceiver = new BatteryReceiver(this);

	static {
		// Runs at class load, before any native method below can be called.
		System.loadLibrary(NativeLibHelper.getNativeLibName(false, 0));
	}

	// The following block contains calls to native functions.
	native int nativeOpen(String path, int sampleRate);
	native void nativeClose();
	native void nativeSetPlaying(boolean playing);
	native void nativeSeek(long position);
	native long nativeGetCurrTime();
	native long nativeGetDuration();
	native int nativeGetFPS();
	native String nativeGetPlayInfo();

	/**
	 * Logs only when AppConfig.debugLogging is on; types other than e and i are dropped.
	 */
	static void logMessage(String msgType, String message) {
		try {
			if (AppConfig.debugLogging) {
				if (msgType.equals("e")) {
					Log.e(TAG, message);
				}
				else if (msgType.equals("i")) {
					Log.i(TAG, message);
				}
			}
		}
		catch (Exception err) {
			Log.e(TAG, err.toString());
		}
	}

	static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	static long getCurrentTime(arcmPlayer player) {
		return player.nativeGetCurrTime();
	}

	static long getDuration(arcmPlayer player) {
		return player.nativeGetDuration();
	}

	static TextView getTimeView(arcmPlayer player) {
		return player.timeView;
	}

	/** Runs a progress update on the UI thread */
	static void postUpdate(arcmPlayer player) {
		// The arcmPlayer slot is filled and the CMPlayer slot is null, the reverse of
		// CMPlayer.postUiUpdate.
		player.runOnUiThread(new UiRunnable(player, null));
	}

	/** Deletes the buffered temp files */
	static void clearBuffer(arcmPlayer player) {
		MediaUtils.deleteTempFiles(false);
	}

	static void updateBufferStatus(arcmPlayer player, String lastPlayed, String playState) {
		saveState(player, lastPlayed, playState);
	}

	static void saveState(arcmPlayer player, String lastPlayed, String playState) {
		// bufferpos is always restartPosition.
		writeState(player, lastPlayed, playState, player.restartPosition);
	}

	/**
	 * Rewrites the play state keys of options.ini, keeping the other keys as arcMediaPro wrote
	 * them. An empty value keeps the stored one.
	 */
	public static void writeState(Context context, String lastPlayed, String playState, long bufferPos) {
		try {
			// Each key includes its = sign and is matched as a line prefix, so playstate= does not
			// match a line such as playstatex=1.
			String[] keys = { "lastplayed=", "lastbuffered=", "playstate=", "bufferpos=" };
			// lastbuffered always takes arcMediaPro.bufferFileName, which loadPath sets for .tmp
			// files.
			String[] values = { lastPlayed, arcMediaPro.bufferFileName, playState, "" + bufferPos };
			boolean[] written = new boolean[keys.length];
			StringBuilder options = new StringBuilder();
			// Example: with stored lines lastplayed=/a.avi and playstate=resuming, an empty
			// lastPlayed and playState _, the first line is kept and the second becomes
			// playstate=_. Then lastbuffered= and bufferpos= are appended with their values.
			for (String line : readOptions(context).split("\n")) {
				for (int k = 0; k < keys.length; k++) {
					if (line.startsWith(keys[k])) {
						written[k] = true;
						// An empty new value leaves the stored line as it was; a key found on
						// several lines has each of them rewritten.
						if (values[k].length() > 0) {
							line = keys[k] + values[k];
						}
					}
				}
				// Blank lines, such as the one after the final newline, are dropped.
				if (line.length() > 0) {
					options.append(line).append("\n");
				}
			}
			// Keys not found are appended, even with an empty value.
			for (int k = 0; k < keys.length; k++) {
				if (!written[k]) {
					options.append(keys[k]).append(values[k]).append("\n");
				}
			}
			// MODE_PRIVATE replaces the whole file with the rebuilt text.
			FileOutputStream fos = context.openFileOutput("options.ini", Context.MODE_PRIVATE);
			fos.write(options.toString().getBytes());
			fos.close();
		}
		catch (Exception err) {
			logMessage("e", "writeState error: " + err.toString());
		}
	}

	static String readOptions(Context context) {
		try {
			FileInputStream fis = context.openFileInput("options.ini");
			// available() is taken as the file size and read in one call; a -1 result is clamped
			// to 0.
			byte[] buffer = new byte[fis.available()];
			int size = fis.read(buffer);
			fis.close();
			return new String(buffer, 0, Math.max(size, 0));
		}
		catch (Exception err) {
			// A missing or unreadable file reads as empty, so readOption then returns an empty
			// string for every key.
			return "";
		}
	}

	/** Value of a key=value line of options.ini, or "" */
	public static String readOption(Context context, String key) {
		for (String line : readOptions(context).split("\n")) {
			// The = is added so a key never matches a longer key that begins with it; the first
			// matching line wins.
			if (line.startsWith(key + "=")) {
				return line.substring(key.length() + 1);
			}
		}
		return "";
	}

	/** The media files of the folder of a local path in name order; a remote path plays alone */
	public static ArrayList buildPlaylist(String path, java.util.Comparator comparator) {
		ArrayList list = new ArrayList();
		// A path with no parent, or whose parent cannot be listed, gives null here and plays
		// alone.
		File[] files = new File(path).getParentFile() == null ? null : new File(path).getParentFile().listFiles();
		if (path.startsWith("//") || path.startsWith("http") || files == null) {
			list.add(new File(path));
			return list;
		}
		// Sorted before filtering, so the list keeps the comparator's order.
		Arrays.sort(files, comparator);
		for (File file : files) {
			for (String ext : arcMediaPro.mediaExtensions) {
				// Case-insensitive suffix match against arcMediaPro.mediaExtensions; the break
				// keeps a file from being added once per matching extension.
				if (file.isFile() && file.getName().toLowerCase().endsWith(ext)) {
					list.add(file);
					break;
				}
			}
		}
		return list;
	}

	/** Sample rate for the decoder from the decoding settings: 0 selects it automatically */
	public static int getSampleRate(SharedPreferences prefs, String path) {
		String name = path.toLowerCase();
		String type = "";
		if (name.endsWith(".avi") || name.endsWith(".divx") || name.endsWith(".xvid")) {
			type = "avi";
		}
		else if (name.endsWith(".flv") || name.endsWith(".mov")) {
			type = "flv";
		}
		else if (name.endsWith(".mpg") || name.endsWith(".mpeg") || name.endsWith(".mp4")) {
			type = "mpg";
		}
		else {
			// Other extensions, e.g. .mkv, get 0.
			return 0;
		}
		// Example: //srv/a.flv gives stream_samplerate_flv, default 48000; /sdcard/a.avi gives
		// local_samplerate_avi, default auto, so 0. A stored value other than auto must be a
		// number, or parseInt throws.
		String key = ((path.startsWith("//") || path.startsWith("http")) ? "stream" : "local") + "_samplerate_" + type;
		String rate = prefs.getString(key, key.equals("stream_samplerate_flv") ? "48000" : "auto");
		return rate.equals("auto") ? 0 : Integer.parseInt(rate);
	}

	/** On screen display line: frame rate, battery level and clock as the settings ask */
	public static String getOsdText(SharedPreferences prefs, int frameRate, int battery) {
		String osd = "";
		if (prefs.getBoolean("osd_fps", false)) {
			// Integer division drops the remainder, e.g. 2997 shows as 29 fps.
			osd += (frameRate / 100) + " fps   ";
		}
		if (prefs.getBoolean("osd_battery", false)) {
			osd += "battery " + battery + "%   ";
		}
		if (prefs.getBoolean("osd_time", false)) {
			osd += DateFormat.format("kk:mm", new Date());
		}
		return osd.trim();
	}

	/**
	 * Switches the zoom mode: the frame keeps its aspect ratio (with keep_aspect) or fills the
	 * screen.
	 */
	public static void applyZoom(Activity activity, View surface, int videoWidth, int videoHeight, boolean announce) {
		// The static flag flips on every call, so each call switches mode; with keep_aspect off
		// the surface fills the frame whatever the flag says.
		AppConfig.keepAspect = !AppConfig.keepAspect;
		boolean keepAspect = AppConfig.keepAspect && PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("keep_aspect", true);
		View frame = (View) surface.getParent();
		int width = frame.getWidth();
		int height = frame.getHeight();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT, Gravity.CENTER);
		// When any size is unknown (0), the surface fills the frame.
		if (keepAspect && videoWidth > 0 && videoHeight > 0 && width > 0 && height > 0) {
			// Compares aspect ratios without division. For example, frame 800x480 and video
			// 640x480 give 384000 > 307200, so the frame is wider: width becomes 480*640/480 = 640
			// and the height fills. Otherwise the height is scaled from the width.
			if (width * videoHeight > height * videoWidth) {
				params.width = height * videoWidth / videoHeight;
			}
			else {
				params.height = width * videoHeight / videoWidth;
			}
		}
		surface.setLayoutParams(params);
		if (announce) {
			Toast.makeText(activity, keepAspect ? "Zoom: original aspect ratio" : "Zoom: full screen", Toast.LENGTH_SHORT).show();
		}
	}

	/** Starts the subtitles of a file when enable_srt is on, in the size and delay of the settings */
	public static SubtitleThread startSubtitles(arcmPlayer player, CMPlayer cmPlayer, SharedPreferences prefs, TextView view, Handler handler, String path, long start) {
		if (!prefs.getBoolean("enable_srt", false)) {
			return null;
		}
		// Font size and delay are parsed from strings; a non-numeric value throws to the caller.
		view.setTextSize(Float.parseFloat(prefs.getString("subtitle_fontsize", "22.0")));
		// Seconds to milliseconds, e.g. 0.5 becomes 500.
		long delay = (long) (Float.parseFloat(prefs.getString("subtitle_delay", "0.0")) * 1000);
		SubtitleThread subtitles = new SubtitleThread();
		subtitles.setup(player, cmPlayer, handler, path, start, delay, getSubtitleEncoding(prefs));
		subtitles.start();
		return subtitles;
	}

	/** The custom subtitle encoding, else the default one */
	public static String getSubtitleEncoding(SharedPreferences prefs) {
		String custom = prefs.getString("custom_encoding", "");
		// An empty custom_encoding falls back to default_encoding, and that to UTF-8.
		return custom.length() > 0 ? custom : prefs.getString("default_encoding", "UTF-8");
	}

	/** Asks whether to resume a file at its saved position */
	public static void askResume(Activity activity, long saved, DialogInterface.OnClickListener resume, DialogInterface.OnClickListener start) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setTitle("Media State");
		dialog.setMessage("Resume playback at " + MediaUtils.formatDuration(saved) + " ?");
		// Not cancelable, so playback waits for one of the two buttons.
		dialog.setCancelable(false);
		dialog.setPositiveButton("Resume", resume);
		dialog.setNegativeButton("Start", start);
		dialog.create().show();
	}

	/**
	 * The playlist index to play next, or -1: a swipe (direction -1 or 1) goes round the list, the
	 * end of a file (direction 0) moves on to the next one with continuous_play.
	 */
	public static int getNextIndex(ArrayList playlist, String current, int direction, SharedPreferences prefs) {
		// File.equals compares paths, so current must match an entry's path exactly; when it
		// matches none, index is -1.
		int index = playlist.indexOf(new File(current));
		if (direction == 0) {
			// At the end of a file, nothing follows unless continuous_play is on and this is not
			// the last entry.
			if (!prefs.getBoolean("continuous_play", false) || index == playlist.size() - 1) {
				return -1;
			}
			direction = 1;
		}
		// Adding the size keeps the remainder non-negative: with 5 entries, index 0 and direction
		// -1 give 4, and index 4 and direction 1 give 0.
		return (index + direction + playlist.size()) % playlist.size();
	}

	/** Shows the controls (show) or toggles them; shown controls hide after 5 seconds */
	public static void showControls(Handler hideHandler, View seekLayout, View controlLayout, boolean show) {
		// Clears any pending hide first, so an earlier timer cannot hide controls that were just
		// shown again.
		hideHandler.removeMessages(0);
		if (!show && seekLayout.getVisibility() == View.VISIBLE) {
			seekLayout.setVisibility(View.GONE);
			controlLayout.setVisibility(View.GONE);
		}
		else {
			seekLayout.setVisibility(View.VISIBLE);
			controlLayout.setVisibility(View.VISIBLE);
			hideHandler.sendEmptyMessageDelayed(0, 5000);
		}
	}

	/** Runs the licence check; its result goes to the handler */
	public static void checkLicense(Activity activity, Handler handler) {
		try {
			LicenseResolver resolver = new LicenseResolver();
			resolver.setHandler(handler);
			String securityToken = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
			new com.android.vending.licensing.LicenseChecker(activity,
					new com.android.vending.licensing.ServerManagedPolicy(activity, new com.android.vending.licensing.AESObfuscator(
							new byte[20], activity.getPackageName(), securityToken)), "").checkAccess(resolver);
		}
		catch (Exception err) {
			logMessage("e", "checkLicense: " + err.toString());
		}
	}

	/** Hands a local file to the system player when default_override names its type */
	public static boolean handOver(Activity activity, SharedPreferences prefs, String path) {
		// Share and http paths never go to the system player.
		if (path.startsWith("//") || path.startsWith("http") || !MediaUtils.useDefaultPlayer(path, prefs)) {
			return false;
		}
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			String ext = path.substring(path.lastIndexOf(".") + 1).toLowerCase();
			// The type is audio/ or video/ plus the lower-cased extension, e.g. song.MP3 gives
			// audio/mp3 and clip.mp4 gives video/mp4.
			intent.setDataAndType(Uri.fromFile(new File(path)), (".aac.mp3.ogg.wav.wma".indexOf(ext) >= 0 ? "audio/" : "video/") + ext);
			activity.startActivity(intent);
		}
		catch (Exception err) {
			logMessage("e", "system player: " + err.toString());
		}
		// True even when startActivity failed, so the caller still closes this player.
		return true;
	}

	/**
	 * Loads a file into the decoder and starts playback once its frames are ready
	 */
	static void loadPath(arcmPlayer player, String path) {
		try {
			player.stopPlayback();
			currentPath = path;
			if (path.endsWith(".tmp")) {
				arcMediaPro.bufferFileName = path;
			}
			saveState(player, player.currentFile, "[opening]");
			// The rate comes from currentFile, the requested path, so a buffered .tmp copy still
			// uses the stream settings.
			if (player.nativeOpen(path, getSampleRate(player.prefs, player.currentFile)) < 0) {
				logMessage("e", "unable to open " + path);
				saveState(player, "[source_failed]", "_");
				// A failed open records [source_failed] and closes the player without a user
				// close.
				restartPlayer(player, false);
				return;
			}
			mediaLoaded = true;
			player.bufferLayout.setVisibility(View.VISIBLE);
			player.preBuffer = player.prefs.getBoolean("pre_buffer", false);
			player.bufferSize = Integer.parseInt(player.prefs.getString("buffer_size", "3000"));
			player.playThread = new PlayThread();
			// The CMPlayer slot is null; results go to startHandler.
			player.playThread.configure(player, null, player.startHandler, player.startPosition, false, NativeSurfaceView.getVideoWidth() == 0);
			player.playThread.start();
			player.encoding = getSubtitleEncoding(player.prefs);
			player.subtitleLoader = startSubtitles(player, null, player.prefs, player.subtitleView, player.subtitleHandler, player.currentFile, player.startPosition);
			player.timer = new Timer();
			player.timer.schedule(new PlaybackTimerTask(player, null), 1000, 1000);
		}
		catch (Exception err) {
			logMessage("e", "loadPath error: " + err.toString());
		}
	}

	/**
	 * Closes the player; the browser acts on the saved play state when it resumes. A close by the
	 * user stores the position (save_state) and clears the play state.
	 */
	static void restartPlayer(arcmPlayer player, boolean userClose) {
		try {
			if (player.closing) {
				return;
			}
			player.closing = true;
			if (userClose) {
				if (mediaLoaded && player.prefs.getBoolean("save_state", false)) {
					SharedPreferences.Editor editor = player.prefs.edit();
					// The position is read before stopPlayback below closes the decoder.
					editor.putLong(player.resumeKey, player.nativeGetCurrTime());
					editor.commit();
				}
				saveState(player, "", "_");
			}
			if (player.bufferThread != null) {
				player.bufferThread.cancelled = true;
			}
			player.stopPlayback();
			// finish leads to onDestroy, which sees closing set and does not close again.
			player.finish();
		}
		catch (Exception err) {
			logMessage("e", "restartPlayer error: " + err.toString());
		}
	}

	private void stopPlayback() {
		if (timer != null) {
			timer.cancel();
		}
		if (playThread != null) {
			playThread.cancelled = true;
		}
		if (subtitleLoader != null) {
			subtitleLoader.stopRequested = true;
		}
		subtitleLoader = null;
		// nativeClose runs only once per successful open; a second stopPlayback only repeats the
		// flags.
		if (mediaLoaded) {
			nativeClose();
		}
		mediaLoaded = false;
		playState = 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.player);
			NativeLibHelper.context = getApplicationContext();
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
			if (prefs.getBoolean("reverse_landscape", false)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			}
			// Clears a value an earlier instance may have left in the static flag.
			mediaLoaded = false;
			surfaceView = new NativeSurfaceView(this, null);
			((FrameLayout) findViewById(R.id.surface_frame)).addView(surfaceView);
			bufferLayout = findViewById(R.id.layout_buffer);
			bufferingText = (TextView) findViewById(R.id.text_incompatible);
			controlLayout = findViewById(R.id.layout_control);
			seekLayout = findViewById(R.id.layout_seek);
			seekBar = (SeekBar) findViewById(R.id.seek_bar);
			subtitleView = (TextView) findViewById(R.id.text_subtitle);
			timeView = (TextView) findViewById(R.id.text_time);
			statusView = (TextView) findViewById(R.id.text_osd);
			seekBar.setOnSeekBarChangeListener(new SeekBarListener(this, null));
			controlLayout.setOnClickListener(new TopPanelClickListener(this));
			seekLayout.setOnClickListener(new BottomPanelClickListener(this));
			findViewById(R.id.img_close).setOnClickListener(new ClosePanelClickListener(this));
			gestureDetector = new GestureDetector(this, new FlingGestureListener(this));
			View root = findViewById(R.id.player_root);
			root.setOnClickListener(new ClickFlagListener(this));
			root.setOnTouchListener(new PlayerTouchListener(this));
			registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

			// onCreate keeps loading right after starting the check; the result comes through
			// licenseHandler.
			checkLicense(this, licenseHandler);

			String path = getIntent().getStringExtra("EXT_FILE_PATH");
			// When options.ini says resuming, bufferpos becomes the start position; an empty or
			// non-numeric value throws, and the catch ends onCreate before any file opens.
			if (readOption(this, "playstate").equals("resuming")) {
				startPosition = Long.parseLong(readOption(this, "bufferpos"));
			}
			playlist = buildPlaylist(path, new FileNameComparator(this));
			openMedia(path);
		}
		catch (Exception err) {
			logMessage("e", "onCreate error: " + err.toString());
		}
	}

	/** Opens a file, first asking to resume at its saved position when save_state is on */
	private void openMedia(String path) {
		// Only the file name is used, so same-named files in different folders share one saved
		// position.
		resumeKey = "savestate_" + path.substring(path.lastIndexOf("/") + 1);
		long saved = prefs.getLong(resumeKey, 0);
		// A resume from bufferpos makes startPosition nonzero and skips this check; save_mode auto
		// resumes without asking.
		if (prefs.getBoolean("save_state", false) && saved > 0 && startPosition == 0) {
			if (prefs.getString("save_mode", "prompt").equals("auto")) {
				startPosition = saved;
				resolveContentPath(path);
			}
			else {
				askResume(this, saved, new ResumeConfirmListener(this, saved, path), new PlayConfirmListener(this, path));
			}
		}
		else {
			resolveContentPath(path);
		}
	}

	/**
	 * Plays a local file, buffers a network file into external storage first, or downloads an
	 * http stream first; files named in default_override go to the system player.
	 */
	void resolveContentPath(String path) {
		try {
			currentFile = path;
			// A file sent to the system player closes this one as a user close.
			if (handOver(this, prefs, path)) {
				restartPlayer(this, true);
				return;
			}
			bufferLayout.setVisibility(View.VISIBLE);
			if (path.startsWith("//") || path.startsWith("http://")) {
				bufferingText.setText("Buffering ...");
				bufferThread = new BufferThread();
				if (path.startsWith("//")) {
					// A // path becomes an smb: network file.
					bufferThread.configure(progressHandler, null, MediaUtils.getSmbFile("smb:" + path), "", true, false, "", null);
				}
				else {
					// An http path goes in as a string, with no network file object, and with the
					// two flags reversed from the share case.
					bufferThread.configure(progressHandler, null, null, path, false, true, "", null);
				}
				bufferThread.start();
			}
			else {
				bufferingText.setText("Loading ...");
				// A local path is not loaded here; loadHandler receives an empty message instead.
				loadHandler.sendEmptyMessage(0);
			}
		}
		catch (Exception err) {
			logMessage("e", "resolveContentPath error: " + err.toString());
		}
	}

	/** Toggles play / pause */
	void togglePlayPause(boolean userAction) {
		// Unlike CMPlayer.playPause, no play state is written.
		playState = (playState == 1) ? 0 : 1;
		nativeSetPlaying(playState == 1);
	}

	void seekTo(long position) {
		nativeSeek(position);
		// The field is read once, so a stopPlayback that nulls it between the check and the call
		// cannot make the call fail.
		SubtitleThread subtitles = subtitleLoader;
		if (subtitles != null) {
			subtitles.resetIndex(position);
		}
	}

	void setZoomLevel(boolean announce) {
		applyZoom(this, surfaceView, NativeSurfaceView.getVideoWidth(), NativeSurfaceView.getVideoHeight(), announce);
	}

	/** Shows the controls (show) or toggles them; shown controls hide after 5 seconds */
	void showHideControls(boolean show) {
		showControls(hideHandler, seekLayout, controlLayout, show);
	}

	void clearSubtitles() {
		subtitleView.setText("");
	}

	/** Pauses behind the buffering message, or hides it and plays on */
	void toggleBuffering(boolean buffering) {
		bufferLayout.setVisibility(buffering ? View.VISIBLE : View.GONE);
		// Toggles only on a mismatch: buffering while playing (1) pauses, and not buffering while
		// paused (0) resumes.
		if (buffering == (playState == 1)) {
			togglePlayPause(false);
		}
	}

	boolean isMediaBuffering() {
		return bufferLayout.getVisibility() == View.VISIBLE;
	}

	void updateStatus(int frameRate) {
		statusView.setText(getOsdText(prefs, frameRate, batteryLevel));
	}

	int getPlaylistSize() {
		return playlist.size();
	}

	/**
	 * Plays the previous / next file after a swipe, or the next one at the end with
	 * continuous_play. A buffered part that played to its end is reloaded at that position.
	 */
	void playNext(long position) {
		try {
			// restartPosition becomes the bufferpos that saveState writes, and the player closes
			// instead of moving to another file.
			if (position > 0 && currentPath.endsWith(".tmp")) {
				restartPosition = position;
				saveState(this, currentFile, "[buffering]");
				restartPlayer(this, false);
				return;
			}
			int index = getNextIndex(playlist, currentFile, playDirection, prefs);
			// Reset so that a swipe affects only one change of file.
			playDirection = 0;
			if (index < 0) {
				return;
			}
			// The old file is closed first, and startPosition is cleared so that the new file's
			// saved position can apply.
			stopPlayback();
			startPosition = 0;
			openMedia(((File) playlist.get(index)).getPath());
		}
		catch (Exception err) {
			logMessage("e", "playNext error: " + err.toString());
		}
	}

	@Override
	public void onBackPressed() {
		// Back counts as a user close, so the position and play state are saved.
		restartPlayer(this, true);
	}

	@Override
	protected void onDestroy() {
		try {
			super.onDestroy();
			unregisterReceiver(batteryReceiver);
			// restartPlayer runs here only when no close has run before.
			if (!closing) {
				restartPlayer(this, false);
			}
		}
		catch (Exception err) {
			logMessage("e", "onDestroy error: " + err.toString());
		}
	}
}
