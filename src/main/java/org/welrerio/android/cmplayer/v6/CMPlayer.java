/*
 * Plays one media file at a time through native decoder methods and hands most shared work to
 * arcmPlayer's static helpers: options.ini state, playlist, sample rate, subtitles, zoom, controls
 * and licence. onCreate wires the views and listeners, builds the folder playlist and calls
 * openMedia. openMedia may ask to resume, then resolveContentPath either hands the file to the
 * system player, buffers a share path, signals downloadHandler for http, or calls playFile.
 * playFile closes any earlier file, opens the new one natively and starts the play thread, the
 * subtitles and a one-second timer, which stopPlayback flags or cancels. stopPlayer finishes the
 * activity at most once per instance, leaving the play state in options.ini.
 */
package org.welrerio.android.cmplayer.v6;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;

import sns.arcMediaPro.proInterface.buffer.AppConfig;
import sns.arcMediaPro.proInterface.buffer.AudioPlaybackThread;
import sns.arcMediaPro.proInterface.buffer.BufferThread;
import sns.arcMediaPro.proInterface.buffer.DelayThread;
import sns.arcMediaPro.proInterface.buffer.MediaUtils;
import sns.arcMediaPro.proInterface.buffer.NativeLibHelper;
import sns.arcMediaPro.proInterface.buffer.PlayThread;
import sns.arcMediaPro.proInterface.buffer.PlaybackTimerTask;
import sns.arcMediaPro.proInterface.buffer.R;
import sns.arcMediaPro.proInterface.buffer.SeekBarListener;
import sns.arcMediaPro.proInterface.buffer.SubtitleThread;
import sns.arcMediaPro.proInterface.buffer.UiRunnable;
import sns.arcMediaPro.proInterface.buffer.arcMediaPro;
import sns.arcMediaPro.proInterface.buffer.arcmPlayer;

/**
 * The media player on the core decoder. It works as arcmPlayer does, under the names the
 * classes of this package call, and shares arcmPlayer's helpers.
 */
public class CMPlayer extends Activity {

  private static final String TAG = "CMPlayer";

  // swipe limits: horizontal travel, vertical travel, horizontal speed
  static int swipeMinDistance = 120;
  static int swipeMaxOffPath = 250;
  static int swipeMinVelocity = 200;

  /**
   * Static, so it refers to the view of the most recently created player; resolveContentPath
   * writes the loading or buffering message into it.
   */
  static TextView bufferStatusText = null;

  // path loaded in the decoder
  public static String currentPath = "";
  /**
   * Shared by all instances. It is true only between a successful nativeOpen and stopPlayback, and
   * it decides whether nativeClose runs, so each open is closed at most once.
   */
  static boolean mediaLoaded = false;

  SharedPreferences prefs = null;

  // path asked for: local, network (//server/...) or http
  String preparingPath = "";
  /**
   * Preferences key for this file's saved position: openMedia sets it to savestate_ plus the file
   * name, and stopPlayer writes the position under it.
   */
  String savedPositionKey = "";
  String subtitleEncoding = "UTF-8";

  /**
   * Replaced in onCreate by the folder playlist; onMaxTimeReached picks the next entry from it.
   */
  ArrayList playlist = new ArrayList();
  /**
   * 0 means the file reached its end; -1 or 1 means a swipe. onMaxTimeReached resets it to 0 after
   * each use.
   */
  int playDirection = 0;

  /**
   * Where playback and subtitles start. It comes from bufferpos on resume or from the saved
   * position, and is reset to 0 for the next playlist file.
   */
  public long startPosition = 0;
  /**
   * Every saveState writes this as bufferpos; onMaxTimeReached sets it where a buffered part
   * ended.
   */
  long restartPosition = 0;
  public long maxTime = 0;
  public int bufferSize = 3000;
  public boolean preBuffer = false;
  /**
   * 1 while playing, 0 while paused; stopPlayback resets it to 0.
   */
  public int playMode = 0;
  public int updatesToSkip = 0;
  int batteryLevel = 0;
  double speedFactor = 0.0;

  /**
   * Set by the first stopPlayer call, so later calls, including the one from onDestroy, return at
   * once.
   */
  boolean closing = false;
  boolean highDefReload = false;
  public boolean mediaPending = false;
  public boolean fullscreenOverride = false;
  public boolean seeking = false;
  boolean seekPending = false;

  public AudioTrack audioTrack = null;

  public View bufferingLayout = null;
  public View seekLayout = null;
  View controlLayout = null;
  public SeekBar seekBar = null;
  TextView subtitleView = null;
  private TextView timeView = null;
  private TextView statusView = null;
  private NativeSurfaceView surfaceView = null;

  public SubtitleThread subtitleLoader = null;
  AudioPlaybackThread volumeThread = null;
  DelayThread retryTimer = null;
  GestureDetector gestureDetector = null;
  BufferThread streamThread = null;
  private PlayThread playThread = null;
  private Timer timer = null;

  // the licence failure closes the player through this handler
  Handler playerHandler = new ExitHandler(this);
  Handler streamHandler = new BufferHandler(this);
  private Handler playInfoHandler = new PlayInfoHandler(this);
  private Handler subtitleHandler = new SubtitleHandler(this);
  private Handler hideHandler = new HideControlsHandler(this);
  private Handler downloadHandler = new DownloadHandler(this);
  private Handler licenseHandler = new LicenseHandler(this);
  private BroadcastReceiver batteryReceiver = new BatteryReceiver(this);

  static {
    // Runs when the class first loads, so the native methods below are bound before any instance
    // calls them.
    System.loadLibrary(NativeLibHelper.getNativeLibName(false, 0));
  }

  /**
   * Implemented in the library loaded above; nativeOpen returns a negative value when the file
   * cannot be opened.
   */
  native int nativeOpen(String path, int sampleRate);
  native void nativeClose();
  native void nativeSetPlaying(boolean playing);
  native void nativeSeek(long position);
  native long nativeGetCurrTime();
  native long nativeGetDuration();
  public native int nativeGetFPS();
  native String nativeGetPlayInfo();

  /**
   * Logs only when AppConfig.debugLogging is on; types other than e and i are dropped.
   */
  static void logMessage(String type, String message) {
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
    catch (Exception ex) {
      Log.e(TAG, ex.toString());
    }
  }

  public static long getCurrentTime(CMPlayer player) {
    return player.nativeGetCurrTime();
  }

  public static long getDuration(CMPlayer player) {
    return player.nativeGetDuration();
  }

  public static TextView getTimeView(CMPlayer player) {
    return player.timeView;
  }

  /**
   * The shared helpers take an arcmPlayer and a CMPlayer and get null for the one not in use; here
   * the arcmPlayer slot is null.
   */
  public static void postUiUpdate(CMPlayer player) {
    player.runOnUiThread(new UiRunnable(null, player));
  }

  static void resetPlayback(CMPlayer player) {
    MediaUtils.deleteTempFiles(false);
  }

  /**
   * The bufferpos written is always restartPosition, not the current playback time.
   */
  static void saveState(CMPlayer player, String lastPlayed, String playState) {
    arcmPlayer.writeState(player, lastPlayed, playState, player.restartPosition);
  }

  /** Loads a file into the decoder and starts playback once its frames are ready */
  static void playFile(CMPlayer player, String path) {
    try {
      // The previous file is closed and its threads flagged before the decoder opens another one.
      player.stopPlayback();
      currentPath = path;
      // A .tmp path is the buffered copy of a remote file; recording it makes writeState store it
      // as lastbuffered.
      if (path.endsWith(".tmp")) {
        arcMediaPro.bufferFileName = path;
      }
      saveState(player, player.preparingPath, "[opening]");
      // The sample rate comes from preparingPath, the requested path, not from path. For example,
      // //srv/a.flv buffered into a .tmp file still uses stream_samplerate_flv, which defaults to
      // 48000.
      if (player.nativeOpen(path, arcmPlayer.getSampleRate(player.prefs, player.preparingPath)) < 0) {
        logMessage("e", "unable to open " + path);
        saveState(player, "[source_failed]", "_");
        stopPlayer(player, false);
        return;
      }
      // Set only after a successful open, so a failed open never leads to nativeClose.
      mediaLoaded = true;
      // Stays visible until toggleBuffering(false) hides it.
      player.bufferingLayout.setVisibility(View.VISIBLE);
      player.preBuffer = player.prefs.getBoolean("pre_buffer", false);
      // A non-numeric buffer_size throws here and ends in the catch below, with the file already
      // open.
      player.bufferSize = Integer.parseInt(player.prefs.getString("buffer_size", "3000"));
      player.playThread = new PlayThread();
      // The arcmPlayer slot is null; the last flag is true while the surface reports a video width
      // of 0.
      player.playThread.configure(null, player, player.playInfoHandler, player.startPosition, false, NativeSurfaceView.getVideoWidth() == 0);
      player.playThread.start();
      player.subtitleEncoding = arcmPlayer.getSubtitleEncoding(player.prefs);
      // Returns null when enable_srt is off; subtitles are looked up by preparingPath.
      player.subtitleLoader = arcmPlayer.startSubtitles(null, player, player.prefs, player.subtitleView, player.subtitleHandler, player.preparingPath, player.startPosition);
      player.timer = new Timer();
      // First tick after one second, then every second, until stopPlayback cancels the timer.
      player.timer.schedule(new PlaybackTimerTask(null, player), 1000, 1000);
    }
    catch (Exception ex) {
      logMessage("e", "playFile error: " + ex.toString());
    }
  }

  /**
   * Closes the player; the browser acts on the saved play state when it resumes. A close by the
   * user stores the position (save_state) and clears the play state.
   */
  static void stopPlayer(CMPlayer player, boolean userClose) {
    try {
      if (player.closing) {
        return;
      }
      player.closing = true;
      if (userClose) {
        if (mediaLoaded && player.prefs.getBoolean("save_state", false)) {
          SharedPreferences.Editor editor = player.prefs.edit();
          // The position is read here, before stopPlayback closes the decoder below.
          editor.putLong(player.savedPositionKey, player.nativeGetCurrTime());
          editor.commit();
        }
        // An empty lastPlayed keeps the stored value, and _ replaces the play state.
        saveState(player, "", "_");
      }
      if (player.streamThread != null) {
        // Only flags the network buffer thread as cancelled; nothing waits for it to end.
        player.streamThread.cancelled = true;
      }
      player.stopPlayback();
      // finish leads to onDestroy, which sees closing set and does not call stopPlayer again.
      player.finish();
    }
    catch (Exception ex) {
      logMessage("e", "stopPlayer error: " + ex.toString());
    }
  }

  /**
   * Every step is guarded, so a second call only repeats the flags; nativeClose runs only while
   * mediaLoaded is true.
   */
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
    // Dropping the reference stops seekTo from resetting a stopped loader.
    subtitleLoader = null;
    if (mediaLoaded) {
      nativeClose();
    }
    mediaLoaded = false;
    playMode = 0;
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
      // The static flag may still hold an earlier instance's value; clearing it keeps this
      // instance from calling nativeClose before its own open.
      mediaLoaded = false;
      surfaceView = new NativeSurfaceView(this, null);
      ((FrameLayout) findViewById(R.id.surface_frame)).addView(surfaceView);
      bufferingLayout = findViewById(R.id.layout_buffer);
      bufferStatusText = (TextView) findViewById(R.id.text_incompatible);
      controlLayout = findViewById(R.id.layout_control);
      seekLayout = findViewById(R.id.layout_seek);
      seekBar = (SeekBar) findViewById(R.id.seek_bar);
      subtitleView = (TextView) findViewById(R.id.text_subtitle);
      timeView = (TextView) findViewById(R.id.text_time);
      statusView = (TextView) findViewById(R.id.text_osd);
      seekBar.setOnSeekBarChangeListener(new SeekBarListener(null, this));
      controlLayout.setOnClickListener(new OpenPanelListener(this));
      seekLayout.setOnClickListener(new TogglePanelListener(this));
      findViewById(R.id.img_close).setOnClickListener(new ClosePanelListener(this));
      gestureDetector = new GestureDetector(this, new SwipeGestureListener(this));
      View root = findViewById(R.id.player_root);
      root.setOnClickListener(new ControlClickListener(this));
      root.setOnTouchListener(new PlayerTouchListener(this));
      registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

      // onCreate goes on loading the file right after starting the check; the result arrives
      // through licenseHandler.
      arcmPlayer.checkLicense(this, licenseHandler);

      String path = getIntent().getStringExtra("EXT_FILE_PATH");
      // When options.ini says resuming, bufferpos becomes the start position. An empty or
      // non-numeric value throws, and the catch ends onCreate before any file opens.
      if (arcmPlayer.readOption(this, "playstate").equals("resuming")) {
        startPosition = Long.parseLong(arcmPlayer.readOption(this, "bufferpos"));
      }
      // Built before openMedia so onMaxTimeReached can move through the folder.
      playlist = arcmPlayer.buildPlaylist(path, new FileNameComparator(this));
      openMedia(path);
    }
    catch (Exception ex) {
      logMessage("e", "onCreate error: " + ex.toString());
    }
  }

  /** Opens a file, first asking to resume at its saved position when save_state is on */
  private void openMedia(String path) {
    // Only the file name after the last slash is used, so files with the same name in different
    // folders share one saved position.
    savedPositionKey = "savestate_" + path.substring(path.lastIndexOf("/") + 1);
    long saved = prefs.getLong(savedPositionKey, 0);
    // startPosition is nonzero when resuming from bufferpos, so a resume skips this check. With
    // save_mode auto, the saved position is used without asking.
    if (prefs.getBoolean("save_state", false) && saved > 0 && startPosition == 0) {
      if (prefs.getString("save_mode", "prompt").equals("auto")) {
        startPosition = saved;
        resolveContentPath(path);
      }
      else {
        // Nothing loads until one of the dialog's two buttons is pressed, since askResume makes it
        // non-cancelable.
        arcmPlayer.askResume(this, saved, new StartPosDialogClickListener(this, saved, path), new PathDialogClickListener(this, path));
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
      // Set before the hand-over check so getSampleRate, the subtitles and saveState see the
      // requested path, not a buffered copy.
      preparingPath = path;
      // A file sent to the system player closes this one as a user close, which writes _ as the
      // play state.
      if (arcmPlayer.handOver(this, prefs, path)) {
        stopPlayer(this, true);
        return;
      }
      bufferingLayout.setVisibility(View.VISIBLE);
      // Paths starting with // get an smb: prefix and a BufferThread that reports to
      // streamHandler.
      if (path.startsWith("//")) {
        bufferStatusText.setText("Buffering ...");
        streamThread = new BufferThread();
        streamThread.configure(streamHandler, null, MediaUtils.getSmbFile("smb:" + path), "", true, false, "", null);
        streamThread.start();
      }
      else if (path.startsWith("http://")) {
        bufferStatusText.setText("Buffering ...");
        // An http path goes no further here than an empty message to downloadHandler.
        downloadHandler.sendEmptyMessage(0);
      }
      else {
        bufferStatusText.setText("Loading ...");
        playFile(this, path);
      }
    }
    catch (Exception ex) {
      logMessage("e", "resolveContentPath error: " + ex.toString());
    }
  }

  /** Toggles play / pause; once playing, the browser no longer retries the file */
  public void playPause(boolean userAction) {
    // Flips between 1 and 0 and tells the decoder, e.g. 0 becomes 1 and playback starts.
    playMode = (playMode == 1) ? 0 : 1;
    nativeSetPlaying(playMode == 1);
    if (playMode == 1) {
      saveState(this, "", "[playing]");
    }
  }

  public void seekTo(long position) {
    nativeSeek(position);
    // The field is read once, so a stopPlayback that nulls it between the check and the call
    // cannot make the call fail.
    SubtitleThread subtitles = subtitleLoader;
    if (subtitles != null) {
      subtitles.resetIndex(position);
    }
  }

  /**
   * Each call flips the zoom mode through applyZoom, using the video size the surface reports.
   */
  public void setZoomLevel(boolean announce) {
    arcmPlayer.applyZoom(this, surfaceView, NativeSurfaceView.getVideoWidth(), NativeSurfaceView.getVideoHeight(), announce);
  }

  /** Shows the controls (show) or toggles them; shown controls hide after 5 seconds */
  public void showHideControls(boolean show) {
    arcmPlayer.showControls(hideHandler, seekLayout, controlLayout, show);
  }

  public void clearSubtitles() {
    subtitleView.setText("");
  }

  /** Pauses behind the buffering message, or hides it and plays on */
  public void toggleBuffering(boolean buffering) {
    bufferingLayout.setVisibility(buffering ? View.VISIBLE : View.GONE);
    // Toggles only when the state disagrees: buffering while playing (1) pauses, and not buffering
    // while paused (0) resumes; anything else is left alone.
    if (buffering == (playMode == 1)) {
      playPause(false);
    }
  }

  public boolean isMediaBuffering() {
    return bufferingLayout.getVisibility() == View.VISIBLE;
  }

  public void updateOsd(int frameRate) {
    statusView.setText(arcmPlayer.getOsdText(prefs, frameRate, batteryLevel));
  }

  public int getPlaylistSize() {
    return playlist.size();
  }

  /**
   * Plays the previous / next file after a swipe, or the next one at the end with
   * continuous_play. A buffered part that played to its end is reloaded at that position.
   */
  public void onMaxTimeReached(long position) {
    try {
      // restartPosition becomes the bufferpos that saveState writes, and the player closes instead
      // of moving to another file.
      if (position > 0 && currentPath.endsWith(".tmp")) {
        restartPosition = position;
        saveState(this, preparingPath, "[buffering]");
        stopPlayer(this, false);
        return;
      }
      // Returns -1 when nothing should follow, e.g. at the end of the list or with continuous_play
      // off.
      int index = arcmPlayer.getNextIndex(playlist, preparingPath, playDirection, prefs);
      // Reset so that a swipe affects only one change of file.
      playDirection = 0;
      if (index < 0) {
        return;
      }
      // The old file is closed first, and startPosition is cleared so that the new file's saved
      // position can apply.
      stopPlayback();
      startPosition = 0;
      openMedia(((File) playlist.get(index)).getPath());
    }
    catch (Exception ex) {
      logMessage("e", "onMaxTimeReached error: " + ex.toString());
    }
  }

  @Override
  public void onBackPressed() {
    // Back counts as a user close, so the position and play state are saved.
    stopPlayer(this, true);
  }

  @Override
  protected void onDestroy() {
    try {
      // stopPlayer runs here only when no close has run before.
      super.onDestroy();
      unregisterReceiver(batteryReceiver);
      if (!closing) {
        stopPlayer(this, false);
      }
    }
    catch (Exception ex) {
      logMessage("e", "onDestroy error: " + ex.toString());
    }
  }
}
