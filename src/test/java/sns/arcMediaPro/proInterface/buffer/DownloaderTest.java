/*
 * Robolectric tests of the Downloader screen, run against a SitesServer built once per class on
 * target/sites-test and port 80. Each test reaches the downloader through the browser's Features
 * menu and pastes a link through the clipboard. Fetching runs on other threads and reports through
 * the main looper, so the tests poll the status, title and buttons with waitUntil. Downloads are
 * compared byte for byte with the served file, and players are built from the intent the
 * downloader started.
 */
package sns.arcMediaPro.proInterface.buffer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sns.arcMediaPro.proInterface.buffer.AppTestSupport.*;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import sites.SitesServer;

/** Jobs 10 and 12 in the downloader, against the web sites stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {

	/**
	 * Made absolute so that the test writes, the server and the byte comparisons all name the same
	 * folder.
	 */
	private static final File sites = new File("target/sites-test").getAbsoluteFile();
	private static SitesServer server;

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private Activity downloader;

	@BeforeClass
	public static void startSites() throws Exception {
		write(new File(sites, "clip42.mp4"), 40000);
		write(new File(sites, "dm7.flv"), 30000);
		write(new File(sites, "ve9.flv"), 20000);
		write(new File(sites, "big5.flv"), 3000000);
		write(new File(sites, "secret7.mp4"), 20000);
		// Zero-length companion files sit beside some clips; write() with size 0 creates them
		// empty.
		write(new File(sites, "secret7.private"), 0);
		write(new File(sites, "live3.mp4"), 25000);
		write(new File(sites, "live3.chunked"), 0);
		// A real PNG image is copied in as clip42.jpg, so the thumbnail test below has a decodable
		// picture.
		Files.copy(new File("res/drawable/icon.png").toPath(), new File(sites, "clip42.jpg").toPath(), StandardCopyOption.REPLACE_EXISTING);
		server = new SitesServer(sites, 80);
		server.start();
	}

	@AfterClass
	public static void stopSites() {
		server.stop();
	}

	/** The browser's Features > Download Media ... */
	@Before
	public void openDownloader() throws Exception {
		resetApp();
		// Each test gets its own empty media folder for the browser to open.
		Activity browser = startBrowser(temp.newFolder("media")).get();
		optionsMenu(browser, "Features");
		choose(ShadowAlertDialog.getLatestAlertDialog(), "Download Media ...");
		// The menu choice started an intent, and building the downloader from that intent gives it
		// the same extras the browser set.
		downloader = Robolectric.buildActivity(Downloader.class, nextStarted()).setup().get();
	}

	private String status() {
		return ((TextView) downloader.findViewById(R.id.text_status)).getText().toString();
	}

	private Button button(int id) {
		return (Button) downloader.findViewById(id);
	}

	private static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		for (int i = 0; !condition.call(); i++) {
			// At most 160 polls of at least 50 ms each, so a test gives up after about 8 seconds
			// with a message naming what it waited for.
			assertTrue("timed out waiting for " + what, i < 160);
			waitFor(50);
		}
	}

	private void paste(String text) throws Exception {
		ClipboardManager clipboard = (ClipboardManager) downloader.getSystemService(Activity.CLIPBOARD_SERVICE);
		clipboard.setText(text);
		// Does not idle; callers poll for the outcome afterwards.
		downloader.findViewById(R.id.button_paste).performClick();
	}

	/** Pastes a link, checks its title, downloads it and checks the file */
	private void downloads(String link, String title, String file) throws Exception {
		paste(link);
		waitUntil("title", () -> ((TextView) downloader.findViewById(R.id.text_title)).getText().toString().equals(title) && button(R.id.button_download).isEnabled());
		button(R.id.button_download).performClick();
		// every status the download shows, one message of the main looper at a time
		StringBuilder progress = new StringBuilder();
		org.robolectric.shadows.ShadowLooper looper = shadowOf(android.os.Looper.getMainLooper());
		// Runs the main looper one message at a time and records the status after each. Draining
		// everything at once would leave only the last status to see.
		for (int i = 0; progress.indexOf("Download complete") < 0; i++) {
			// Sleeps count toward the limit as well, so this caps iterations rather than tasks.
			assertTrue("timed out downloading: " + progress, i < 1000);
			if (looper.isIdle()) {
				Thread.sleep(10);
			}
			else {
				looper.runOneTask();
				progress.append(status()).append("\n");
			}
		}
		// Requires the starting line for this file and at least one progress line containing " of
		// ".
		assertTrue(progress.toString(), progress.indexOf("Downloading " + file + " ...\n") >= 0 && progress.indexOf(" of ") > 0);
		// The saved copy lands in arcMedia/Downloads under external storage and must equal the
		// served bytes exactly.
		assertArrayEquals(Files.readAllBytes(new File(sites, file).toPath()),
				Files.readAllBytes(new File(externalStorage(), "arcMedia/Downloads/" + file).toPath()));
	}

	@Test
	public void downloadsAYouTubeVideoAndPlaysIt() throws Exception {
		paste("http://www.youtube.com/watch?v=clip42");
		// The thumbnail is checked first; downloads() then pastes the same link again.
		waitUntil("thumbnail", () -> downloader.findViewById(R.id.layout_thumb).getVisibility() == android.view.View.VISIBLE);
		downloads("http://www.youtube.com/watch?v=clip42", "clip42", "clip42.mp4");
		NotificationManager notifications = (NotificationManager) app().getSystemService(Activity.NOTIFICATION_SERVICE);
		// A finished download leaves exactly one notification, and the stream button turns into
		// Play Media for the saved file.
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
		assertEquals("Play Media", button(R.id.button_stream).getText().toString());

		button(R.id.button_stream).performClick();
		Intent player = nextStarted();
		assertEquals(arcmPlayer.class.getName(), player.getComponent().getClassName());
		assertEquals(new File(externalStorage(), "arcMedia/Downloads/clip42.mp4").getPath(), player.getStringExtra("EXT_FILE_PATH"));
	}

	@Test
	public void downloadsAVideoSentWithNoLength() throws Exception {
		paste("http://www.youtube.com/watch?v=live3");
		waitUntil("buttons", () -> button(R.id.button_download).isEnabled());
		button(R.id.button_download).performClick();
		// Only the final status and the saved bytes are checked here, with no progress lines.
		waitUntil("download", () -> status().equals("Download complete"));
		assertArrayEquals(Files.readAllBytes(new File(sites, "live3.mp4").toPath()),
				Files.readAllBytes(new File(externalStorage(), "arcMedia/Downloads/live3.mp4").toPath()));
	}

	@Test
	public void streamsAVideoInThePlayer() throws Exception {
		paste("http://www.youtube.com/watch?v=clip42");
		waitUntil("title", () -> button(R.id.button_stream).isEnabled());
		button(R.id.button_stream).performClick();
		// Gives the stream start a second before reading the intent it launched.
		waitFor(1000);
		Intent intent = nextStarted();
		// The player is handed a remote URL, and the check below shows the copy it saves under
		// Downloads.
		assertEquals("http://www.vendor.example/files/clip42.flv", intent.getStringExtra("EXT_FILE_PATH"));

		ActivityController<arcmPlayer> player = Robolectric.buildActivity(arcmPlayer.class, intent).setup();
		TextView time = (TextView) player.get().findViewById(R.id.text_time);
		// Waits until the time display ends with a duration of 00:02.
		waitUntil("playing", () -> time.getText().toString().endsWith(" / 00:02"));
		assertEquals(new File(externalStorage(), "arcMedia/Downloads/clip42.flv").getPath(), arcmPlayer.currentPath);
		// Destroyed so the player does not outlive the test.
		player.destroy();
	}

	@Test
	public void downloadsFromDailyMotionAndVeoh() throws Exception {
		downloads("http://www.dailymotion.com/video/dm7", "dm7", "dm7.flv");
		downloads("http://www.veoh.com/watch/ve9", "ve9", "ve9.flv");
	}

	@Test
	public void reportsALinkWithNoMedia() throws Exception {
		// Nothing has been put on the clipboard yet, so the paste is refused with a toast.
		downloader.findViewById(R.id.button_paste).performClick();
		assertEquals("You have not copied any text data", ShadowToast.getTextOfLatestToast());

		paste("http://www.vendor.example/page/none");
		waitUntil("no media", () -> status().equals("The URL does not contain any media file that can be downloaded"));

	}

	@Test
	public void reportsUnavailableMedia() throws Exception {
		paste("http://www.youtube.com/watch?v=gone");
		waitUntil("buttons", () -> button(R.id.button_download).isEnabled());
		button(R.id.button_download).performClick();
		waitUntil("unavailable", () -> status().equals("The media requested is unavailable from your current location"));
	}

	@Test
	public void privateContentAsksForTheYouTubeAccount() throws Exception {
		paste("http://www.youtube.com/watch?v=secret7");
		waitUntil("buttons", () -> button(R.id.button_stream).isEnabled());
		button(R.id.button_stream).performClick();
		// Streaming is refused at once with a toast, but downloading still goes on to ask for a
		// login.
		assertEquals("arcMedia cannot stream private content", ShadowToast.getTextOfLatestToast());

		button(R.id.button_download).performClick();
		waitUntil("login", () -> status().equals("This content is private and requires authentication\nTap here to specify your YouTube account"));
		// Tapping the status opens NetworkLogin, carrying the YOUTUBE extra.
		downloader.findViewById(R.id.text_status).performClick();
		Intent account = nextStarted();
		assertEquals(NetworkLogin.class.getName(), account.getComponent().getClassName());
		assertTrue(account.hasExtra("YOUTUBE"));
	}

	@Test
	public void aLinkHandedToTheBrowserOpensTheDownloader() throws Exception {
		// The browser, given EXT_URL, forwards the link to the downloader instead of listing
		// files.
		Robolectric.buildActivity(arcMediaPro.class, new Intent().putExtra("EXT_URL", "http://www.dailymotion.com/video/dm7")).setup();
		Intent forwarded = nextStarted();
		assertEquals(Downloader.class.getName(), forwarded.getComponent().getClassName());
		downloader = Robolectric.buildActivity(Downloader.class, forwarded).setup().get();
		waitUntil("title", () -> ((TextView) downloader.findViewById(R.id.text_title)).getText().toString().equals("dm7"));
	}

	@Test
	public void corePlayerStreamsAVideoFromItsFirstBufferedPart() throws Exception {
		// With optimised_decoder off, the stream is opened in CMPlayer, as the assertion below
		// checks.
		android.preference.PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("optimised_decoder", false).commit();
		paste("http://www.youtube.com/watch?v=big5");
		waitUntil("title", () -> button(R.id.button_stream).isEnabled());
		button(R.id.button_stream).performClick();
		waitFor(1000);
		Intent intent = nextStarted();
		assertEquals(org.welrerio.android.cmplayer.v6.CMPlayer.class.getName(), intent.getComponent().getClassName());

		ActivityController<org.welrerio.android.cmplayer.v6.CMPlayer> player = Robolectric.buildActivity(org.welrerio.android.cmplayer.v6.CMPlayer.class, intent).setup();
		TextView time = (TextView) player.get().findViewById(R.id.text_time);
		// Passes once the minutes read 00:0 and the time no longer ends in 00:00, meaning playback
		// has moved past zero.
		waitUntil("playing", () -> time.getText().toString().startsWith("00:0") && !time.getText().toString().endsWith("00:00"));
		// The player reads the .tmp file that is still being filled, not the finished download.
		assertEquals(new File(externalStorage(), "arcMedia/Downloads/big5.flv.tmp").getPath(), org.welrerio.android.cmplayer.v6.CMPlayer.currentPath);
		player.destroy();
	}

	@Test
	public void aPageEmbeddingAVideoFindsIt() throws Exception {
		paste("http://www.vendor.example/page/clip42");
		waitUntil("title", () -> ((TextView) downloader.findViewById(R.id.text_title)).getText().toString().equals("clip42"));
	}

	@Test
	public void closesTenSecondsAfterTheLicenceRefusal() throws Exception {
		// The refusal toast appears while openDownloader builds the activity.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed to obtain a license"));
		// Waits 9 s and then 3 s more, so that closing is bracketed around the ten-second mark.
		waitFor(9000);
		assertTrue(!downloader.isFinishing());
		waitFor(3000);
		assertTrue(downloader.isFinishing());
	}
}
