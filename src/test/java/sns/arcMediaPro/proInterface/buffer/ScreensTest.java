/*
 * Drives the browser activity and the screens it leads to under Robolectric, and checks what each
 * one shows, stores or starts. Each test begins from resetApp and a fresh temporary media folder,
 * then acts through menus, dialogs, preference listeners and buttons. Robolectric does not launch
 * a started screen itself, so the tests take the next started Intent and check its class; where
 * the content of that screen matters, they build the activity from the Intent. Static fields of
 * arcMediaPro, such as settingsScreen and infoPage, are set before Preferences or InfoPanel is
 * built and decide what those screens show. Stored preferences and the options file set up the
 * other states.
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
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2 to 6, 8, 11 and 12: file menu, menus, cache, settings, info panel, resume, account, licence. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * JUnit makes a new folder for each test and deletes it afterwards, so files written in one
	 * test never carry over to the next.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private File media;

	@Before
	public void setUp() throws Exception {
		resetApp();
		media = temp.newFolder("media");
		// Every test begins with this one media file, a.avi of 32000 bytes, in an otherwise empty
		// media folder.
		write(new File(media, "a.avi"), 32000);
	}

	/** Long press on a row: the file menu dialog's items */
	private static AlertDialog fileMenu(Activity browser, String path) {
		// The dialog is taken as the latest one shown, so the long press must already have shown
		// it once idle has run; otherwise an older dialog would come back.
		row(browser, path).performLongClick();
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void fileMenuDeletesAFileAndRefreshesTheListing() throws Exception {
		Activity browser = startBrowser(media).get();
		AlertDialog menu = fileMenu(browser, media.getPath() + "/a.avi");
		// The dialog lists the file name, then only Delete and Cancel. There is no Media info item
		// here, unlike the next test, which stores meta_a_avi before the browser starts.
		assertEquals(Arrays.asList("a.avi", "Delete file", "Cancel"), items(menu));

		choose(menu, "Delete file");

		assertFalse(new File(media, "a.avi").exists());
		// With its only file gone, the listing keeps the parent entry and shows a placeholder row
		// instead of going empty.
		assertEquals(Arrays.asList("..", "[ no media files found ]"), listing(browser));
	}

	@Test
	public void mediaInfoOpensTheDownloaderShowingTheStoredInfo() throws Exception {
		// The key is made from the file name, so a.avi gives meta_a_avi. The value holds the audio
		// and the video description split by '|', and the status text shows each half on its own
		// labelled line.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("meta_a_avi", "mp4a[44100Hz@2ch]|avc1[320*240@25fps]").commit();
		Activity browser = startBrowser(media).get();

		choose(fileMenu(browser, media.getPath() + "/a.avi"), "Media info");

		Intent info = nextStarted();
		assertEquals(Downloader.class.getName(), info.getComponent().getClassName());
		Activity downloader = Robolectric.buildActivity(Downloader.class, info).setup().get();
		assertEquals("a.avi", ((TextView) downloader.findViewById(R.id.text_title)).getText().toString());
		assertEquals("Audio: mp4a[44100Hz@2ch]\nVideo: avc1[320*240@25fps]", ((TextView) downloader.findViewById(R.id.text_status)).getText().toString());
	}

	@Test
	public void optionsMenuAndFeaturesDialogOpenTheirScreens() throws Exception {
		Activity browser = startBrowser(media).get();

		optionsMenu(browser, "Settings");
		assertEquals(Preferences.class.getName(), nextStarted().getComponent().getClassName());

		optionsMenu(browser, "Features");
		AlertDialog features = ShadowAlertDialog.getLatestAlertDialog();
		// Features opens a dialog rather than a screen, so each of its items is checked through
		// the Intent it starts.
		assertEquals(Arrays.asList("Connect to Network ...", "Download Media ...", "Clear Cache", "About arcMedia", "Exit"), items(features));
		choose(features, "Download Media ...");
		assertEquals(Downloader.class.getName(), nextStarted().getComponent().getClassName());

		optionsMenu(browser, "Features");
		choose(ShadowAlertDialog.getLatestAlertDialog(), "About arcMedia");
		assertEquals(InfoPanel.class.getName(), nextStarted().getComponent().getClassName());

		// Exit starts nothing; it only finishes the browser.
		optionsMenu(browser, "Exit");
		assertTrue(browser.isFinishing());
	}

	@Test
	public void clearCacheDeletesTempFilesOrEverythingWhenAsked() throws Exception {
		// Only .tmp files count as cache: they are removed from both the arcMedia folder and its
		// Downloads folder, while kept.mp4 stays.
		File tmp = write(new File(externalStorage(), "arcMedia/x.tmp"), 10);
		File downloadTmp = write(new File(externalStorage(), "arcMedia/Downloads/y.tmp"), 10);
		File kept = write(new File(externalStorage(), "arcMedia/Downloads/kept.mp4"), 10);
		Activity browser = startBrowser(media).get();

		optionsMenu(browser, "Features");
		choose(ShadowAlertDialog.getLatestAlertDialog(), "Clear Cache");
		assertFalse(tmp.exists());
		assertFalse(downloadTmp.exists());
		assertTrue(kept.exists());
		assertEquals("Cached cleared successfully", ShadowToast.getTextOfLatestToast());

		// With cache_delete_all on, Clear Cache asks first instead of clearing at once, and the
		// delete-all choice also removes downloaded media.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("cache_delete_all", true).commit();
		optionsMenu(browser, "Features");
		choose(ShadowAlertDialog.getLatestAlertDialog(), "Clear Cache");
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Arrays.asList("Delete all downloaded files", "Clear temp files only", "Cancel"), items(choice));
		choose(choice, "Delete all downloaded files");
		assertFalse(kept.exists());
	}

	/** Opens the sub-screen of an entry of the main settings list */
	private static ActivityController<Preferences> openEntry(Preferences main, String key) {
		Preference entry = main.findPreference(key);
		// A checkbox entry is switched on before its click is replayed, so the listener sees the
		// option enabled.
		if (entry instanceof CheckBoxPreference) {
			((CheckBoxPreference) entry).setChecked(true);
		}
		// The click listener is called directly, without a view, and the sub-screen is built from
		// the Intent it started. An entry with no listener throws here.
		entry.getOnPreferenceClickListener().onPreferenceClick(entry);
		Intent sub = nextStarted();
		assertEquals(Preferences.class.getName(), sub.getComponent().getClassName());
		return Robolectric.buildActivity(Preferences.class, sub).setup();
	}

	@Test
	public void settingsOpenEverySubScreen() throws Exception {
		Preferences main = Robolectric.buildActivity(Preferences.class).setup().get();
		assertNotNull(main.findPreference("optimised_decoder"));

		// Each pair is a key of the main list's entry and a preference key that must exist on the
		// sub-screen that entry opens.
		String[][] screens = {
				{ "decoder_settings", "local_samplerate_avi" }, { "streaming", "buffer_avi" },
				{ "downloader", "youtube_quality" }, { "osdconfig", "osd_fps" }, { "enable_srt", "subtitle_fontsize" },
				{ "file_info", "sort_order" }, { "save_state", "save_mode" } };
		for (String[] screen : screens) {
			ActivityController<Preferences> opened = openEntry(main, screen[0]);
			// a rotation builds the same sub-screen again
			opened.recreate();
			assertNotNull(screen[0], opened.get().findPreference(screen[1]));
			// Destroyed before the next entry, so only one sub-screen is alive at a time.
			opened.destroy();
		}
	}

	@Test
	public void summariesShowStoredValuesAndFileInfoChangesRelistTheBrowser() throws Exception {
		// notes.txt is not a media file, so it stays out of the listing until display_all is
		// checked.
		write(new File(media, "notes.txt"), 10);
		// Stored before any screen is built, so the sort_order summary checked below is made from
		// the stored date_desc value.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("sort_order", "date_desc").commit();
		ActivityController<arcMediaPro> browser = startBrowser(media);
		assertFalse(listing(browser.get()).contains("notes.txt"));

		// These Preferences are built with no Intent, and the static settingsScreen set just
		// before picks the screen they show.
		arcMediaPro.settingsScreen = "fileinfo";
		Preferences fileInfo = Robolectric.buildActivity(Preferences.class).setup().get();
		assertEquals("Sort by: Date modified descending", fileInfo.findPreference("sort_order").getSummary().toString());
		((CheckBoxPreference) fileInfo.findPreference("display_all")).setChecked(true);

		arcMediaPro.settingsScreen = "subtitle";
		Preferences subtitles = Robolectric.buildActivity(Preferences.class).setup().get();
		((ListPreference) subtitles.findPreference("subtitle_fontsize")).setValueIndex(2);
		assertEquals("18 pixels", subtitles.findPreference("subtitle_fontsize").getSummary().toString());

		// Pausing and resuming makes the browser list the folder again with display_all now on, so
		// notes.txt appears.
		browser.pause().resume();
		idle();
		assertTrue(listing(browser.get()).contains("notes.txt"));
	}

	@Test
	public void aboutPageShowsTheLicenceNoteOnATallScreenAndLinksOpenTheBrowser() throws Exception {
		// Qualifiers for a tall screen, the size at which the licence note is expected to show.
		RuntimeEnvironment.setQualifiers("w480dp-h800dp");
		startBrowser(media);
		// Starting the browser must have set networkChecked before the about panel is built.
		assertTrue("the licence stand-in refuses", arcMediaPro.networkChecked);

		Activity about = Robolectric.buildActivity(InfoPanel.class).setup().get();
		TextView legal = (TextView) about.findViewById(R.id.text_tertiary);
		assertTrue(((TextView) about.findViewById(R.id.text_about)).getText().toString().startsWith("arcMedia Pro version 2.000"));
		// The tertiary text carries the refusal message of the licence check.
		assertTrue(legal.getText().toString().contains("Unable to obtain application license"));

		// Tapping the note starts a VIEW Intent for a web page, not another screen of the app.
		legal.performClick();
		Intent link = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://www.vendor.example", link.getDataString());
	}

	@Test
	public void updateAndNotePagesShowWhenFlagged() throws Exception {
		arcMediaPro.infoPage = "update";
		Activity update = Robolectric.buildActivity(InfoPanel.class).setup().get();
		assertTrue(((TextView) update.findViewById(R.id.text_about)).getText().toString().contains("This version of arcMedia is obsolete"));
		// Showing the update page resets infoPage to about, so the next panel built shows the
		// about page.
		assertEquals("about", arcMediaPro.infoPage);
	}

	@Test
	public void pendingPlayStatesAreActedOnWhenTheBrowserResumes() throws Exception {
		String path = media.getPath() + "/a.avi";
		// The options file holds one key=value pair per line: prevpath, lastplayed and playstate.
		// A [source_failed] state shows a toast.
		writeOptions("prevpath=" + media.getPath() + "/\nlastplayed=[source_failed]\nplaystate=_\n");
		Robolectric.buildActivity(arcMediaPro.class).setup();
		assertEquals("Unable to stream: media quality too high", ShadowToast.getTextOfLatestToast());

		// A [buffering] state with bufferpos=0 starts arcmPlayer on lastplayed, and the stored
		// playstate becomes resuming.
		writeOptions("prevpath=" + media.getPath() + "/\nlastplayed=" + path + "\nplaystate=[buffering]\nbufferpos=0\n");
		Robolectric.buildActivity(arcMediaPro.class).setup();
		Intent player = nextStarted();
		assertEquals(arcmPlayer.class.getName(), player.getComponent().getClassName());
		assertEquals(path, player.getStringExtra("EXT_FILE_PATH"));
		assertEquals("resuming", arcmPlayer.readOption(app(), "playstate"));

		// An [opening] state starts the other player class and turns optimised_decoder off in the
		// preferences; the default of true proves the false was written.
		writeOptions("prevpath=" + media.getPath() + "/\nlastplayed=" + path + "\nplaystate=[opening]\n");
		Robolectric.buildActivity(arcMediaPro.class).setup();
		assertEquals(org.welrerio.android.cmplayer.v6.CMPlayer.class.getName(), nextStarted().getComponent().getClassName());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("optimised_decoder", true));
	}

	@Test
	public void youTubeAccountIsSavedAndCleared() throws Exception {
		// The YOUTUBE extra, even though it is empty, makes the login screen the account form,
		// titled YouTube Account.
		Intent account = new Intent(app(), NetworkLogin.class).putExtra("YOUTUBE", "");
		Activity login = Robolectric.buildActivity(NetworkLogin.class, account).setup().get();
		assertEquals("YouTube Account", login.getTitle().toString());
		((EditText) login.findViewById(R.id.input_user)).setText("someone");
		((EditText) login.findViewById(R.id.input_pwd)).setText("secret");
		login.findViewById(R.id.button_save).performClick();
		assertEquals("someone", PreferenceManager.getDefaultSharedPreferences(app()).getString("youtube_user", ""));
		assertEquals("secret", PreferenceManager.getDefaultSharedPreferences(app()).getString("youtube_pwd", ""));

		// A second build reads the saved account back into the form.
		login = Robolectric.buildActivity(NetworkLogin.class, account).setup().get();
		assertEquals("someone", ((EditText) login.findViewById(R.id.input_user)).getText().toString());
		login.findViewById(R.id.button_clear).performClick();
		// The default x would come back if the key had been removed. An empty string proves that
		// Clear wrote the key as empty, and the screen then finishes.
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(app()).getString("youtube_user", "x"));
		assertTrue(login.isFinishing());
	}

	@Test
	public void registrationFindsNoServerAndShowsNothing() throws Exception {
		Activity browser = startBrowser(media).get();
		// Waits 1.5 seconds for the registration check. With no server reachable, no update is
		// flagged, no screen starts and the browser stays open.
		waitFor(1500);
		assertFalse(arcMediaPro.updateAvailable);
		assertEquals(null, nextStarted());
		assertFalse(browser.isFinishing());
	}
}
