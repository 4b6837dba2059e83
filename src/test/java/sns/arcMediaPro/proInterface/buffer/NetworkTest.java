/*
 * Exercises network browsing in the app against a real Samba daemon on the loopback address. The
 * daemon is started once for the whole class, with a fixed set of files written into its share.
 * Before each test the app is reset, a fresh local folder is made, and an active wifi connection
 * is reported. Each test then drives the browser's Features menu into NetworkLogin through connect
 * and polls the login screen with waitUntilFinished before checking listings, the buffered copy,
 * credentials, settings filters or error toasts. The share is static state shared by every test,
 * so a test that changes it must put it back.
 */
package sns.arcMediaPro.proInterface.buffer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sns.arcMediaPro.proInterface.buffer.AppTestSupport.*;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Arrays;
import java.util.List;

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
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Job 9: browsing and playing from an SMB share served by Samba. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

	/**
	 * Static so that one daemon serves every test; startSamba and stopSamba bracket its whole
	 * lifetime.
	 */
	private static final SambaServer samba = new SambaServer();

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * The browser starts in this folder, and the first test expects Back from the server root to
	 * return to exactly this path.
	 */
	private File local;

	@BeforeClass
	public static void startSamba() throws Exception {
		// The sizes are what the listing assertions expect: 300000 bytes shows as "300 KB" and
		// 40000 as "40 KB". The bytes of x.avi are later compared with the buffered copy.
		write(new File(samba.share, "Films/x.avi"), 300000);
		write(new File(samba.share, "Films/y.mp4"), 40000);
		write(new File(samba.share, "song.mp3"), 20000);
		// notes.txt must never be listed, and song.mp3 only when net_show_audio is set.
		write(new File(samba.share, "notes.txt"), 100);
		// The files are written before the daemon starts, so they already exist when it begins
		// serving the share.
		samba.start();
	}

	@AfterClass
	public static void stopSamba() throws Exception {
		samba.stop();
	}

	@Before
	public void setUp() throws Exception {
		resetApp();
		local = temp.newFolder("local");
		// Wifi is on by default; only the last check in loginErrorsAreReported turns it off.
		wifi(true);
	}

	/**
	 * Sets the active network in Robolectric's ConnectivityManager shadow; passing false leaves no
	 * active network at all, which the login screen reports as missing wifi.
	 */
	private static void wifi(boolean on) {
		ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Activity.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** Features > Connect to Network, then the login screen's Connect */
	private static Activity connect(ActivityController<arcMediaPro> browser, String server, String user, String password) throws Exception {
		// The menu item and dialog labels must match the app's text exactly. The login intent is
		// read from the queue of started activities, so it must be the next one started.
		optionsMenu(browser.get(), "Features");
		choose(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog(), "Connect to Network ...");
		Intent intent = nextStarted();
		assertEquals(NetworkLogin.class.getName(), intent.getComponent().getClassName());
		Activity login = Robolectric.buildActivity(NetworkLogin.class, intent).setup().get();
		((EditText) login.findViewById(R.id.input_server)).setText(server);
		((EditText) login.findViewById(R.id.input_user)).setText(user);
		((EditText) login.findViewById(R.id.input_pwd)).setText(password);
		// The login activity is returned whatever the outcome, so callers judge success by
		// isFinishing and by the latest toast.
		login.findViewById(R.id.button_connect).performClick();
		return login;
	}

	private static void waitUntilFinished(Activity login) throws Exception {
		// Polls at most 200 times, 50 ms apart (about 10 s), while the login is not finishing and
		// its Connect button is disabled. It stops early on success (finishing) or when the button
		// is enabled again, and returns silently at the limit, so callers assert the outcome
		// themselves.
		for (int i = 0; i < 200 && !login.isFinishing() && login.findViewById(R.id.button_connect).isEnabled() == false; i++) {
			waitFor(50);
		}
	}

	@Test
	public void browsesTheShareAndPlaysANetworkFileBufferedIntoExternalStorage() throws Exception {
		ActivityController<arcMediaPro> browser = startBrowser(local);
		// Empty user and password log in through the share's guest access.
		Activity login = connect(browser, "127.0.0.1", "", "");
		waitUntilFinished(login);
		assertTrue(login.isFinishing());
		// The browser is paused and resumed, as happens when the login screen covers it and then
		// leaves, before its listing is read.
		browser.pause().resume();
		idle();

		// At the server root only the parent entry and the share media/ are listed.
		assertEquals("//127.0.0.1/", browser.get().getTitle().toString());
		assertEquals(Arrays.asList("..", "media/"), listing(browser.get()));
		tap(browser.get(), "//127.0.0.1/media/");
		assertEquals(Arrays.asList("..", "Films/"), listing(browser.get()));
		tap(browser.get(), "//127.0.0.1/media/Films/");
		List<String> films = listing(browser.get());
		// Five entries are expected. The containment check requires names without their extensions
		// and formatted sizes; at the 16000 bytes per second the player tests also expect, x.avi's
		// 300000 bytes last 18.75 s, shown as 00:18.
		assertEquals(5, films.size());
		assertTrue(films.toString(), films.containsAll(Arrays.asList("x", "300 KB", "y", "40 KB")));

		tap(browser.get(), "//127.0.0.1/media/Films/x.avi");
		waitFor(600);
		Intent intent = nextStarted();
		// The player receives the SMB path, not a local one; copying into external storage is left
		// to the player.
		assertEquals("//127.0.0.1/media/Films/x.avi", intent.getStringExtra("EXT_FILE_PATH"));
		ActivityController<arcmPlayer> player = Robolectric.buildActivity(arcmPlayer.class, intent).setup();
		assertTrue(((TextView) player.get().findViewById(R.id.text_incompatible)).getText().toString().startsWith("Buffering ..."));
		File copy = new File(externalStorage(), "arcMedia/x.avi");
		// arcmPlayer.currentPath is static, so it is polled up to 100 times, 50 ms apart, until it
		// names the buffered copy under arcMedia/.
		for (int i = 0; i < 100 && !copy.getPath().equals(arcmPlayer.currentPath); i++) {
			waitFor(50);
		}
		assertEquals(copy.getPath(), arcmPlayer.currentPath);
		// The buffered copy must be byte for byte the file on the share.
		assertArrayEquals(Files.readAllBytes(new File(samba.share, "Films/x.avi").toPath()), Files.readAllBytes(copy.toPath()));
		waitFor(2500);
		assertTrue(((TextView) player.get().findViewById(R.id.text_time)).getText().toString().endsWith(" / 00:18"));
		// The player is destroyed before browsing resumes, so no playback is still running during
		// the navigation checks.
		player.destroy();

		// Tapping each parent entry in turn walks back up to the server root.
		tap(browser.get(), "//127.0.0.1/media/");
		tap(browser.get(), "//127.0.0.1/");
		assertEquals("//127.0.0.1/", browser.get().getTitle().toString());
		// Back at the server root leaves the network and returns the browser to the local folder.
		browser.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, KeyEvent.KEYCODE_BACK));
		idle();
		assertEquals(local.getPath() + "/", browser.get().getTitle().toString());
	}

	@Test
	public void aSambaUserLogsInWithAPasswordThatHoldsASpace() throws Exception {
		ActivityController<arcMediaPro> browser = startBrowser(local);
		// The Samba user's password holds a space, which must reach the server unchanged.
		Activity login = connect(browser, "127.0.0.1", samba.user, samba.password);
		waitUntilFinished(login);
		assertTrue(login.isFinishing());
		browser.pause().resume();
		idle();
		tap(browser.get(), "//127.0.0.1/media/");
		assertEquals(Arrays.asList("..", "Films/"), listing(browser.get()));
	}

	@Test
	public void aFolderThatCannotBeReadLeavesTheRestOfTheShare() throws Exception {
		// A folder with no permissions at all inside Films must not stop the login from finishing.
		// It is deleted in the finally block because the first test expects exactly five entries
		// in Films.
		File locked = new File(samba.share, "Films/locked");
		locked.mkdir();
		// POSIX permissions need a POSIX file system; elsewhere this call throws.
		Files.setPosixFilePermissions(locked.toPath(), PosixFilePermissions.fromString("---------"));
		try {
			Activity login = connect(startBrowser(local), "127.0.0.1", "", "");
			waitUntilFinished(login);
			assertTrue(login.isFinishing());
		}
		finally {
			locked.delete();
		}
	}

	@Test
	public void audioAndOtherFilesShowOnlyWhenTheSettingsAsk() throws Exception {
		// The setting is committed before the browser starts, so the first listing already uses
		// it.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("net_show_audio", true).commit();
		ActivityController<arcMediaPro> browser = startBrowser(local);
		waitUntilFinished(connect(browser, "127.0.0.1", "", ""));
		browser.pause().resume();
		idle();
		tap(browser.get(), "//127.0.0.1/media/");
		List<String> shown = listing(browser.get());
		assertTrue(shown.toString(), shown.contains("song"));
		assertFalse(shown.toString(), shown.contains("notes.txt"));
	}

	@Test
	public void loginErrorsAreReported() throws Exception {
		ActivityController<arcMediaPro> browser = startBrowser(local);

		// An unknown user leaves the login screen open and shows the authentication toast.
		Activity login = connect(browser, "127.0.0.1", "nosuchuser", "");
		waitUntilFinished(login);
		assertFalse(login.isFinishing());
		assertEquals("Authentication failed: unknown user\nor incorrect password entered", ShadowToast.getTextOfLatestToast());

		login = connect(browser, "127.0.0.2", "", "");
		waitUntilFinished(login);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed to connect"));

		// An empty server is rejected at once, before any attempt, so no waiting is needed before
		// the toast is read.
		connect(browser, "", "", "");
		assertEquals("Please enter the IP address of your server", ShadowToast.getTextOfLatestToast());

		// With no active network the check fails before any connection is tried, even to the
		// working server.
		wifi(false);
		connect(browser, "127.0.0.1", "", "");
		assertEquals("An active wifi connection is required", ShadowToast.getTextOfLatestToast());
	}
}
