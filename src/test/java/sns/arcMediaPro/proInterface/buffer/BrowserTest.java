/*
 * Robolectric tests of the file browser. Each test starts from resetApp and a temporary media
 * folder holding a subfolder, two media files and two other files. It launches the browser on that
 * folder and checks the title and the visible texts, sometimes after taps, the Back key or stored
 * preferences. Rows are found by the path in their tag, so a folder is tapped by its path with a
 * trailing slash.
 */
package sns.arcMediaPro.proInterface.buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static sns.arcMediaPro.proInterface.buffer.AppTestSupport.*;

import android.app.Activity;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 1: the file browser. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private File media;

	@Before
	public void setUp() throws Exception {
		resetApp();
		media = temp.newFolder("media");
		// The sizes are chosen to give known size lines, and a.srt and notes.txt are the files
		// that the default listing hides.
		new File(media, "sub").mkdir();
		write(new File(media, "a.avi"), 163840);
		write(new File(media, "b.mp4"), 2048);
		write(new File(media, "a.srt"), 10);
		write(new File(media, "notes.txt"), 10);
	}

	@Test
	public void listsFoldersFirstThenMediaFilesWithTheirSizes() throws Exception {
		Activity browser = startBrowser(media).get();

		assertEquals(media.getPath() + "/", browser.getTitle().toString());
		// The sizes fit division by 1000 with truncation: 163840 gives 163 KB and 2048 gives 2 KB.
		// Extensions are dropped, and the .srt and .txt files are absent.
		assertEquals(Arrays.asList("..", "sub", "a", "163 KB", "b", "2 KB"), listing(browser));
	}

	@Test
	public void displayAllSortOrderAndStoredTitlesChangeTheListing() throws Exception {
		// Four changes are shown at once: display_all brings in the hidden files, name_desc
		// reverses the name order, file_info_size=false removes the size lines, and the stored
		// string for key a replaces that file's name.
		PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putBoolean("display_all", true).putBoolean("file_info_size", false)
				.putString("sort_order", "name_desc").putString("a", "Stored Title").commit();

		Activity browser = startBrowser(media).get();

		// Folders still come first under descending order.
		assertEquals(Arrays.asList("..", "sub", "notes.txt", "b", "a.srt", "Stored Title"), listing(browser));
	}

	@Test
	public void opensSubfolderAndGoesUpByRowAndByBack() throws Exception {
		Activity browser = startBrowser(media).get();

		tap(browser, media.getPath() + "/sub/");
		assertEquals(media.getPath() + "/sub/", browser.getTitle().toString());
		assertEquals(Arrays.asList("..", "[ no media files found ]"), listing(browser));

		// The .. row carries the parent folder's path as its tag, so tapping it goes up one level.
		tap(browser, media.getPath() + "/");
		assertEquals(media.getPath() + "/", browser.getTitle().toString());

		tap(browser, media.getPath() + "/sub/");
		// Sends the key straight to the activity, and idle() then lets the resulting navigation
		// finish.
		browser.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
		idle();
		assertEquals(media.getPath() + "/", browser.getTitle().toString());
	}

	@Test
	public void homeIconOpensTheStorageCardLocationWithHapticFeedback() throws Exception {
		File card = temp.newFolder("card");
		PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putString("sdcard_location", card.getPath()).putBoolean("haptic_feedback", true).commit();
		Activity browser = startBrowser(media).get();

		// The home icon is tagged with the sdcard_location path plus a slash.
		tap(browser, card.getPath() + "/");

		assertEquals(card.getPath() + "/", browser.getTitle().toString());
		assertTrue(org.robolectric.Shadows.shadowOf((android.os.Vibrator) browser.getSystemService(Activity.VIBRATOR_SERVICE)).isVibrating());
	}

	@Test
	public void backTwiceAtTheRootExits() throws Exception {
		Activity browser = startBrowser(new File("/")).get();
		android.view.KeyEvent back = new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK);

		browser.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, back);
		// At the root, the first Back only shows this toast and leaves the activity running.
		assertEquals("Press Back again to exit", ShadowToast.getTextOfLatestToast());
		assertFalse(browser.isFinishing());

		browser.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, back);
		assertTrue(browser.isFinishing());
	}

	@Test
	public void unmountedStorageCardIsReported() throws Exception {
		File card = new File(externalStorage(), "Movies");
		card.mkdirs();
		// resetApp in setUp marked storage as mounted, so it is switched to unmounted before the
		// browser starts.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_UNMOUNTED);

		Activity browser = startBrowser(card).get();

		assertEquals(Arrays.asList("[ storage card is unavailable ]"), listing(browser));
	}
}
