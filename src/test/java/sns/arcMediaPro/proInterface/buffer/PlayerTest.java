/*
 * Runs the same playback scenarios through both players: arcmPlayer when optimised_decoder is
 * true, and CMPlayer otherwise. play starts each one as the file browser would: it taps a file,
 * takes the next started intent and builds whatever activity class the intent names. Each test
 * gets a fresh media folder holding a.avi, b.avi and a two-cue a.srt. Tests then poll the time,
 * subtitle and OSD views with waitUntil. Each scenario is a private method taking core and runs as
 * a pair of tests, and every player built is recorded so closePlayers can destroy it after the
 * test.
 */
package sns.arcMediaPro.proInterface.buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sns.arcMediaPro.proInterface.buffer.AppTestSupport.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.welrerio.android.cmplayer.v6.CMPlayer;

/** Job 7: playing local files in both players, chosen as the browser chooses. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private File media;

	private final java.util.List<ActivityController<? extends Activity>> players = new java.util.ArrayList<ActivityController<? extends Activity>>();

	/** One player runs at a time, as on a device: the decoder stand-in has one clock */
	@After
	public void closePlayers() {
		for (ActivityController<? extends Activity> player : players) {
			player.destroy();
		}
	}

	@Before
	public void setUp() throws Exception {
		resetApp();
		media = temp.newFolder("media");
		// The time lines the tests expect work out to 16000 bytes per second: a.avi's 160000 bytes
		// show as 00:10, b.avi's 16000 as 00:01, and c.avi's 80000 later as 00:05.
		write(new File(media, "a.avi"), 160000);
		write(new File(media, "b.avi"), 16000);
		FileOutputStream srt = new FileOutputStream(new File(media, "a.srt"));
		// Two cues, shown from 2.5 s to 4.5 s and from 8.0 s to 9.5 s, with CRLF line endings; the
		// optimised scenario rewrites them to LF only.
		srt.write("1\r\n00:00:02,500 --> 00:00:04,500\r\nFirst cue\r\n\r\n2\r\n00:00:08,000 --> 00:00:09,500\r\nSecond cue\r\n\r\n".getBytes());
		srt.close();
	}

	private void useCorePlayer(boolean core) {
		// The preference is stored inverted: choosing the core player writes false to
		// optimised_decoder.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("optimised_decoder", !core).commit();
	}

	/** Taps a file in the browser and starts the player it asks for */
	private Activity play(String name) throws Exception {
		// A new browser is started on every call, so the second play in the resume scenario starts
		// from a fresh browser.
		Activity browser = startBrowser(media).get();
		tap(browser, media.getPath() + "/" + name);
		waitFor(600);
		Intent intent = nextStarted();
		assertNotNull("no player started", intent);
		// The class comes from the intent, so callers can assert which player the browser chose
		// instead of assuming it.
		ActivityController<? extends Activity> player = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		players.add(player);
		return player.get();
	}

	private static String time(Activity player) {
		return ((TextView) player.findViewById(R.id.text_time)).getText().toString();
	}

	/**
	 * Checks the condition before each 50 ms wait, so a condition already true returns at once.
	 * Once the wall-clock deadline passes, the next false check fails with the message naming
	 * what.
	 */
	private static void waitUntil(String what, long millis, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.call()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			waitFor(50);
		}
	}

	/**
	 * Parses the elapsed part of "mm:ss / mm:ss"; for example "01:05 / 00:10" gives 1*60+5 = 65.
	 * It needs two-digit minutes, and it throws if the text has no " / ".
	 */
	private static int seconds(String time) {
		String now = time.substring(0, time.indexOf(" / "));
		return Integer.parseInt(now.substring(0, 2)) * 60 + Integer.parseInt(now.substring(3));
	}

	private static void waitForTime(final Activity player, final int second) throws Exception {
		// The " / " check comes first, because seconds would throw on a time line that has not
		// been filled in yet.
		waitUntil("time " + second, 4000, () -> time(player).indexOf(" / ") > 0 && seconds(time(player)) >= second);
	}

	/** Drags the seek bar to a second */
	private static void scrubTo(Activity player, int second) {
		// Calls the listener around setProgress as a real drag would; the progress value is taken
		// to be seconds.
		SeekBar seekBar = (SeekBar) player.findViewById(R.id.seek_bar);
		SeekBar.OnSeekBarChangeListener scrub = shadowOf(seekBar).getOnSeekBarChangeListener();
		scrub.onStartTrackingTouch(seekBar);
		seekBar.setProgress(second);
		scrub.onStopTrackingTouch(seekBar);
	}

	private static String playingFile(Activity player) {
		// arcmPlayer keeps the file per instance, while CMPlayer exposes only a static path.
		return player instanceof arcmPlayer ? ((arcmPlayer) player).currentFile : CMPlayer.currentPath;
	}

	/**
	 * Sends down, move and up events 20 ms apart along y = 100. Left to right (100 to 500) loads
	 * the next file, and right to left the previous one.
	 */
	private static void swipe(Activity player, float fromX, float toX) {
		long now = SystemClock.uptimeMillis();
		android.view.View root = player.findViewById(R.id.player_root);
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, toX, 100, 0));
		// Idles so the gesture's handlers run before the caller reads the toast.
		idle();
	}

	private void playsWithTimeAndSubtitlesUntilClosed(boolean core) throws Exception {
		useCorePlayer(core);
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("enable_srt", true).commit();
		// settingsScreen is set before Preferences is built so that the subtitle page, which holds
		// default_encoding, is the one shown.
		if (core) {
			// the Eastern Europe encoding chosen in the subtitle settings
			arcMediaPro.settingsScreen = "subtitle";
			Preferences settings = Robolectric.buildActivity(Preferences.class).setup().get();
			((ListPreference) settings.findPreference("default_encoding")).setValueIndex(1);
		}
		else {
			// a subtitle file whose lines end with a line feed alone
			File srt = new File(media, "a.srt");
			Files.write(srt.toPath(), new String(Files.readAllBytes(srt.toPath())).replace("\r\n", "\n").getBytes());
		}
		final Activity player = play("a.avi");
		assertEquals(core ? CMPlayer.class : arcmPlayer.class, player.getClass());

		// The generous wait covers player start-up; a.avi's full length is 00:10.
		waitUntil("first time line", 8000, () -> time(player).endsWith(" / 00:10"));
		// The play state is read through arcmPlayer.readOption for both players: "[playing]" while
		// running and "_" after closing.
		assertEquals("[playing]", arcmPlayer.readOption(app(), "playstate"));
		final TextView subtitle = (TextView) player.findViewById(R.id.text_subtitle);
		// The first cue appears at 2.5 s and clears at 4.5 s, so at least 3 s must have elapsed
		// once it is gone.
		waitUntil("first cue", 5000, () -> subtitle.getText().toString().equals("First cue"));
		waitUntil("cue cleared", 4000, () -> subtitle.getText().length() == 0);
		assertTrue(seconds(time(player)) >= 3);

		player.findViewById(R.id.img_close).performClick();
		assertTrue(player.isFinishing());
		assertEquals("_", arcmPlayer.readOption(app(), "playstate"));
		// Closing stores the detected audio and video formats under a key built from the file
		// name, with the dot replaced by an underscore.
		assertEquals("mp4a[44100Hz@2ch]|avc1[320*240@25fps]",
				PreferenceManager.getDefaultSharedPreferences(app()).getString("meta_a_avi", ""));
	}

	@Test
	public void optimisedPlayerPlaysWithTimeAndSubtitlesUntilClosed() throws Exception {
		playsWithTimeAndSubtitlesUntilClosed(false);
	}

	@Test
	public void corePlayerPlaysWithTimeAndSubtitlesUntilClosed() throws Exception {
		playsWithTimeAndSubtitlesUntilClosed(true);
	}

	private void pausesAndSeeks(boolean core) throws Exception {
		useCorePlayer(core);
		final Activity player = play("a.avi");
		waitUntil("first time line", 8000, () -> time(player).endsWith(" / 00:10"));

		// A click on the control layout toggles pause: two readings 1.1 s apart must match, and
		// after the second click time must pass the paused second plus one.
		player.findViewById(R.id.layout_control).performClick();
		waitFor(1100);
		String paused = time(player);
		waitFor(1100);
		assertEquals(paused, time(player));
		player.findViewById(R.id.layout_control).performClick();
		waitForTime(player, seconds(paused) + 1);

		// Seeks forward to 7 s from about the paused position.
		scrubTo(player, 7);
		waitForTime(player, 7);
	}

	@Test
	public void corePlayerSeeksWhenTheFileHasNoSubtitles() throws Exception {
		// enable_srt is set but the subtitle file is gone, so a warning toast appears, and seeking
		// must still work afterwards.
		new File(media, "a.srt").delete();
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("enable_srt", true).commit();
		useCorePlayer(true);
		final Activity player = play("a.avi");
		waitUntil("subtitle warning", 8000, () -> "Unable to load subtitles (file not found)".equals(ShadowToast.getTextOfLatestToast()));
		scrubTo(player, 7);
		waitForTime(player, 7);
	}

	@Test
	public void optimisedPlayerPausesAndSeeks() throws Exception {
		pausesAndSeeks(false);
	}

	@Test
	public void corePlayerPausesAndSeeks() throws Exception {
		pausesAndSeeks(true);
	}

	private void swipesToTheNextAndPreviousFile(boolean core) throws Exception {
		useCorePlayer(core);
		final Activity player = play("a.avi");
		waitUntil("playing", 8000, () -> time(player).endsWith(" / 00:10"));

		// b.avi follows a.avi in the folder, so a swipe to the right loads it (00:01) and a swipe
		// back returns to a.avi (00:10).
		swipe(player, 100, 500);
		assertEquals("Loading next ...", ShadowToast.getTextOfLatestToast());
		waitUntil("b.avi", 4000, () -> time(player).endsWith(" / 00:01"));
		assertEquals(new File(media, "b.avi").getPath(), playingFile(player));

		swipe(player, 500, 100);
		assertEquals("Loading previous ...", ShadowToast.getTextOfLatestToast());
		waitUntil("a.avi again", 4000, () -> time(player).endsWith(" / 00:10"));
	}

	@Test
	public void optimisedPlayerSwipesToTheNextAndPreviousFile() throws Exception {
		swipesToTheNextAndPreviousFile(false);
	}

	@Test
	public void corePlayerSwipesToTheNextAndPreviousFile() throws Exception {
		swipesToTheNextAndPreviousFile(true);
	}

	private void playsOnAtTheEndWithContinuousPlay(boolean core) throws Exception {
		useCorePlayer(core);
		// c.avi (80000 bytes, 00:05) follows b.avi, so continuous play moves on to it when b.avi's
		// single second ends.
		write(new File(media, "c.avi"), 80000);
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("continuous_play", true).commit();
		final Activity player = play("b.avi");
		waitUntil("b.avi", 8000, () -> time(player).endsWith(" / 00:01"));
		waitUntil("c.avi after the end of b.avi", 5000, () -> time(player).endsWith(" / 00:05"));
	}

	@Test
	public void optimisedPlayerPlaysOnAtTheEndWithContinuousPlay() throws Exception {
		playsOnAtTheEndWithContinuousPlay(false);
	}

	@Test
	public void corePlayerPlaysOnAtTheEndWithContinuousPlay() throws Exception {
		playsOnAtTheEndWithContinuousPlay(true);
	}

	private void resumesAtTheSavedPosition(boolean core) throws Exception {
		useCorePlayer(core);
		// With save_state, closing after 3 s stores the position, and the second play offers a
		// resume dialog whose time is under 10 s.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("save_state", true).commit();
		final Activity first = play("a.avi");
		waitForTime(first, 3);
		first.findViewById(R.id.img_close).performClick();

		final Activity second = play("a.avi");
		AlertDialog resume = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(resume).getMessage().toString().startsWith("Resume playback at 00:0"));
		// Accepting the dialog must restart at the saved position, not at zero.
		resume.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil("resumed", 3000, () -> time(second).indexOf(" / 00:10") > 0);
		assertTrue(seconds(time(second)) >= 3);
	}

	@Test
	public void optimisedPlayerResumesAtTheSavedPosition() throws Exception {
		resumesAtTheSavedPosition(false);
	}

	@Test
	public void corePlayerResumesAtTheSavedPosition() throws Exception {
		resumesAtTheSavedPosition(true);
	}

	private void closesTenSecondsAfterTheLicenceRefusal(boolean core) throws Exception {
		useCorePlayer(core);
		// The refusal toast appears right after start, and the player must still be open at 9 s
		// and finished by 12 s.
		Activity player = play("a.avi");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed to obtain a license"));
		waitFor(9000);
		assertFalse(player.isFinishing());
		waitFor(3000);
		assertTrue(player.isFinishing());
	}

	@Test
	public void optimisedPlayerClosesTenSecondsAfterTheLicenceRefusal() throws Exception {
		closesTenSecondsAfterTheLicenceRefusal(false);
	}

	@Test
	public void corePlayerClosesTenSecondsAfterTheLicenceRefusal() throws Exception {
		closesTenSecondsAfterTheLicenceRefusal(true);
	}

	@Test
	public void settingsReachThePlayer() throws Exception {
		// The OSD must combine 25 fps, matching the avc1 @25fps metadata, with the battery level
		// of 80 broadcast below. The 22050 sample rate must show in the stored metadata.
		PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putBoolean("osd_fps", true).putBoolean("osd_battery", true)
				.putBoolean("reverse_landscape", true).putString("local_samplerate_avi", "22050").commit();
		final Activity player = play("a.avi");
		app().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80));
		final TextView osd = (TextView) player.findViewById(R.id.text_osd);
		waitUntil("osd", 4000, () -> osd.getText().toString().equals("25 fps   battery 80%"));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, player.getRequestedOrientation());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getString("meta_a_avi", "").startsWith("mp4a[22050Hz"));
	}

	@Test
	public void aBufferedFileComesBackAtItsBufferedPosition() throws Exception {
		// Stored options describe a session that was buffering a.avi, so launching arcMediaPro
		// alone starts the player directly; it must resume at 6 s or later, consistent with
		// bufferpos counting milliseconds.
		writeOptions("prevpath=" + media.getPath() + "/\nlastplayed=" + media.getPath() + "/a.avi\nplaystate=[buffering]\nbufferpos=6000\n");
		Robolectric.buildActivity(arcMediaPro.class).setup();
		Intent intent = nextStarted();
		ActivityController<? extends Activity> player = Robolectric.buildActivity(arcmPlayer.class, intent).setup();
		players.add(player);
		waitUntil("resumed", 8000, () -> time(player.get()).endsWith(" / 00:10"));
		assertTrue(time(player.get()), seconds(time(player.get())) >= 6);
	}

	@Test
	public void highDefinitionMp4GoesToTheSystemPlayer() throws Exception {
		write(new File(media, "hd.mp4"), 16000);
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("meta_hd_mp4", "mp4a[44100Hz@2ch]|avc1[640*480@]").commit();
		Activity browser = startBrowser(media).get();
		tap(browser, media.getPath() + "/hd.mp4");
		waitFor(600);
		Intent system = nextStarted();
		assertEquals("com.android.camera.MovieView", system.getComponent().getClassName());
		assertEquals("file://" + media.getPath() + "/hd.mp4", system.getDataString());
	}

	@Test
	public void aSourceThatFailsToOpenIsReportedByTheBrowser() throws Exception {
		ActivityController<arcMediaPro> browser = startBrowser(media);
		tap(browser.get(), media.getPath() + "/b.avi");
		waitFor(600);
		Intent intent = nextStarted();
		// The intent is taken while the file exists, and the file is deleted before the player
		// opens it. The browser is paused so the player's failure is reported as a toast when the
		// browser resumes.
		new File(media, "b.avi").delete();
		browser.pause();
		ActivityController<arcmPlayer> player = Robolectric.buildActivity(arcmPlayer.class, intent).setup();
		players.add(player);
		idle();
		assertTrue(player.get().isFinishing());
		browser.resume();
		assertEquals("Unable to stream: media quality too high", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void preBufferPlaysAheadThenStartsAgainFromTheStartPosition() throws Exception {
		// With pre_buffer set and a buffer_size of 2000, the player first plays ahead to at least
		// 2 s, then returns to 1 s or less and clears its preBuffer flag.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("pre_buffer", true).putString("buffer_size", "2000").commit();
		final Activity player = play("a.avi");
		waitUntil("pre-buffer", 8000, () -> time(player).indexOf(" / ") > 0 && seconds(time(player)) >= 2);
		waitUntil("back at the start", 3000, () -> seconds(time(player)) <= 1);
		assertFalse(((arcmPlayer) player).preBuffer);
	}

	@Test
	public void defaultOverrideHandsTheFileToTheSystemPlayer() throws Exception {
		// With default settings an mp3 is handed from the started player to the system as
		// ACTION_VIEW with type audio/mp3, and the player finishes itself.
		write(new File(media, "song.mp3"), 16000);
		Activity player = play("song.mp3");
		Intent system = shadowOf(player).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, system.getAction());
		assertEquals("audio/mp3", system.getType());
		assertTrue(player.isFinishing());
	}
}
