/*
 * Builds an Android settings screen whose contents are chosen from the shared static string
 * arcMediaPro.settingsScreen, and keeps each list's summary showing its stored choice. onCreate
 * builds the screen once, and onDestroy then moves settingsScreen between "", "default" and a
 * sub-screen name, which decides what the next launch shows. Entries on the main list, and a few
 * on sub-screens, send their clicks to one PreferenceClickListener built with this activity.
 * Between onResume and onPause the activity listens to the shared preferences. Each stored change
 * then reaches onSharedPreferenceChanged, which rewrites the changed list's summary, shows notices
 * and sets arcMediaPro.updateRequired for keys that touch the file browser.
 */
package sns.arcMediaPro.proInterface.buffer;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.widget.Toast;

/**
 * Settings screen whose contents depend on arcMediaPro.settingsScreen. An empty value builds the
 * main list, and a sub-screen name builds that sub-screen. Any other value, "default" included,
 * gives an empty screen. It also rewrites list summaries so they show the stored choice.
 */
public class Preferences extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Tag for every line written by log, including the line its own catch writes when logging
	 * itself fails.
	 */
	private static final String TAG = "PreferenceActivity";
	
	/**
	 * Package-private, unlike the other list fields, and assigned only when the main list is
	 * built, so it stays null on every sub-screen.
	 */
	ListPreference preBufferSize = null;
		
	// arcMedia configuration elements
	private ListPreference localAviSampleRate = null;
	/**
	 * Each of these list fields starts null and is assigned only by the branch that builds its own
	 * sub-screen. That is why onResume must null-check each one before refreshing its summary.
	 */
	private ListPreference localFlvSampleRate = null;
	private ListPreference localMpgSampleRate = null;
	private ListPreference streamAviSampleRate = null;
	private ListPreference streamFlvSampleRate = null;
	private ListPreference streamMpgSampleRate = null;	
	private ListPreference bufferAvi = null;
	private ListPreference bufferFlv = null;
	private ListPreference bufferMpg = null;
	private ListPreference bufferVob = null;
	private ListPreference bufferWmv = null;
	private ListPreference youtubeQuality = null;
	private ListPreference sortOrder = null;
	
	/**
	 * One instance is shared by every preference below that is given a click listener, and it is
	 * handed this activity when the activity is constructed.
	 */
	private Preference.OnPreferenceClickListener clickListener = new PreferenceClickListener(this);
	
	/**
	 * Builds a fresh screen on each call. It reads settingsScreen and may change it. Preferences are
	 * added in display order.
	 */
	private PreferenceScreen buildPreferenceScreen() {
		
		// The screen comes from this activity's preference manager, so each preference added to it
		// reads and writes that manager's shared preferences under its key.
		PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
		
		// An exception in any branch ends the build at that point. The empty catch below swallows
		// it, and the screen is returned holding whatever had been added before the throw.
		try {
			
			if(arcMediaPro.settingsScreen.length() == 0) {
				
				// This marks the main list as built. onDestroy turns "default" back into "" on
				// every destroy, so a main screen that is recreated, for example after rotation,
				// is built as the main list again.
				arcMediaPro.settingsScreen = "default";
				
				CheckBoxPreference keepAspect = new CheckBoxPreference(this);
				keepAspect.setKey("keep_aspect");
				keepAspect.setTitle("Keep Aspect Ratio");
				keepAspect.setDefaultValue(true);
				keepAspect.setSummary("Ensure aspect ratio is maintained whilst displaying full-screen");
				screen.addPreference(keepAspect);

				CheckBoxPreference optimised = new CheckBoxPreference(this);
				optimised.setKey("optimised_decoder");
				optimised.setTitle("Optimised Decoder");
				// The SDK string is parsed as a number. A non-numeric value throws, and the outer
				// catch then returns a screen holding only keepAspect.
				// On API level 9 and above the optimised decoder defaults to on. Below that, the
				// default depends on the device model.
				boolean optVal = (Integer.valueOf(Build.VERSION.SDK).intValue() > 8) ? true : MediaUtils.modelSupportsOptimisation();				
				optimised.setDefaultValue(optVal);
				optimised.setSummary("Play media files with the optimised decoder (uncheck for core decoder)");
				
				screen.addPreference(optimised);
				
				// The next four entries are NoDialogPreference items wired to the shared
				// clickListener, and they differ only in key, title and summary.
				NoDialogPreference decoderPref = new NoDialogPreference(this);
				decoderPref.setKey("decoder_settings");
				decoderPref.setTitle("Decoder Settings");
				decoderPref.setDefaultValue("");
				decoderPref.setSummary("Configure the default arcMedia decoder settings (eg. audio sample rate)");
				decoderPref.setOnPreferenceClickListener(clickListener);
				screen.addPreference(decoderPref);
				
				NoDialogPreference streamPref = new NoDialogPreference(this);
				streamPref.setKey("streaming");
				streamPref.setTitle("Streaming Preference");
				streamPref.setSummary("Set how each media type is streamed across the wireless network");
				streamPref.setOnPreferenceClickListener(clickListener);
				screen.addPreference(streamPref);
				
				NoDialogPreference downloadPref = new NoDialogPreference(this);
				downloadPref.setKey("downloader");
				downloadPref.setTitle("Downloader Preference");
				downloadPref.setSummary("Settings relating to the arcMedia Downloader");
				downloadPref.setOnPreferenceClickListener(clickListener);
				screen.addPreference(downloadPref);	
				
				NoDialogPreference osdPref = new NoDialogPreference(this);
				osdPref.setKey("osdconfig");
				osdPref.setTitle("On Screen Display");
				osdPref.setSummary("Configure the elements over-laying the screen during media play back");
				osdPref.setOnPreferenceClickListener(clickListener);
				screen.addPreference(osdPref);		
				
				CheckBoxPreference enableSubtitles = new CheckBoxPreference(this);
				enableSubtitles.setKey("enable_srt");
				enableSubtitles.setTitle("Enable Subtitles");
				enableSubtitles.setSummary("Subtitles must be in srt format and have the same filename as the media");
				enableSubtitles.setOnPreferenceClickListener(clickListener); 
				screen.addPreference(enableSubtitles);	
				
				CheckBoxPreference showFileInfo = new CheckBoxPreference(this);
				showFileInfo.setKey("file_info");
				showFileInfo.setTitle("Show File Details");
				showFileInfo.setDefaultValue(true);
				showFileInfo.setSummary("Display file details in the arcMedia browser (file size and date modified)");
				showFileInfo.setOnPreferenceClickListener(clickListener);
				screen.addPreference(showFileInfo);
				
				CheckBoxPreference saveState = new CheckBoxPreference(this);
				saveState.setKey("save_state");
				saveState.setTitle("Save Media State");
				saveState.setSummary("Seek to the last position viewed when loading a media file");
				saveState.setOnPreferenceClickListener(clickListener); 
				screen.addPreference(saveState);
				
				CheckBoxPreference haptic = new CheckBoxPreference(this);
				haptic.setKey("haptic_feedback");
				haptic.setTitle("Haptic Feedback");
				haptic.setSummary("Vibrate the device during folder navigation / media file selection");
				screen.addPreference(haptic);
				
				CheckBoxPreference continuousPlay = new CheckBoxPreference(this);
				continuousPlay.setKey("continuous_play");
				continuousPlay.setTitle("Continuous Playback");
				continuousPlay.setSummary("Play each media file within the selected directory consecutively");
				screen.addPreference(continuousPlay);
				
				CheckBoxPreference reverseLandscape = new CheckBoxPreference(this);
				reverseLandscape.setKey("reverse_landscape");
				reverseLandscape.setTitle("Reverse Orientation");
				reverseLandscape.setSummary("Display the media player in reverse landscape orientation (requires Android version 2.3 or later)");
				reverseLandscape.setDefaultValue(false);
				// This is the same SDK parse as for the optimised default. Below API level 9 the
				// box stays visible but cannot be toggled, and it reads its stored or default
				// value.
				int sdkVal = Integer.valueOf(Build.VERSION.SDK).intValue();				
				if(sdkVal < 9) {				
					reverseLandscape.setEnabled(false);
				}
				screen.addPreference(reverseLandscape);
		
				/**
				 * Default override (exclusion list)
				 */
				EditTextPreference defOverride = new EditTextPreference(this);
				defOverride.setDialogTitle("Default Override");
				defOverride.setKey("default_override");
				defOverride.setTitle("Default Override");
				// A default value is applied only when nothing is stored under the key yet, so
				// changing this string does not affect users who already have a value.
				defOverride.setDefaultValue("aac;3gp[/sdcard/dcim/];mp3;ogg;wav;wma;");
				defOverride.setSummary("Media files that should be loaded with the default system intent");
				screen.addPreference(defOverride);
				
				EditTextPreference sdCard = new EditTextPreference(this);
				sdCard.setDialogTitle("SD Card Location");
				sdCard.setKey("sdcard_location");
				sdCard.setTitle("SD Card Location");
				sdCard.setDefaultValue("/sdcard/");
				sdCard.setSummary("Path loaded when the SD Card shortcut button is pressed");
				screen.addPreference(sdCard);
			
				final CheckBoxPreference preBuffer = new CheckBoxPreference(this);
				preBuffer.setKey("pre_buffer");
				preBuffer.setTitle("Pre-Buffer Media");
				preBuffer.setDefaultValue(false);
				preBuffer.setSummary("Extends the initial buffer to improve audio / video synchronisation");
				preBuffer.setOnPreferenceClickListener(clickListener); 
				screen.addPreference(preBuffer);
				
				preBufferSize = new ListPreference(this);
				preBufferSize.setKey("buffer_size");

				CharSequence[] buffEntries = {
				       "2 seconds", "3 seconds (default)", "4 seconds", "5 seconds", "10 seconds"};
				// Each value is the entry's seconds times 1000, stored as a string. For example "3
				// seconds (default)" pairs with "3000", which is also the default below.
				CharSequence[] buffValues = {
						"2000", "3000", "4000", "5000", "10000"};
				
				preBufferSize.setEntries(buffEntries);
				preBufferSize.setEntryValues(buffValues);
				preBufferSize.setDialogTitle("Pre-Buffer Size");
				preBufferSize.setTitle("Pre-Buffer Size");
				preBufferSize.setDefaultValue("3000");
				// This fixed text lasts until the value changes. onSharedPreferenceChanged then
				// reaches its last branch, and choosing "4 seconds" sets the summary to "4
				// seconds". onResume never refreshes this list.
				preBufferSize.setSummary("Size of pre-buffer (media load delay)");
				// Enabled state is taken once, from the checkbox as it stands at build time.
				// Nothing in this class changes it when the box is toggled later.
				preBufferSize.setEnabled(preBuffer.isChecked());
				screen.addPreference(preBufferSize);

			} else if(arcMediaPro.settingsScreen.equals("subtitle")) {
				
				PreferenceCategory subPref = new PreferenceCategory(this);
				subPref.setTitle("Subtitle Settings");
				screen.addPreference(subPref);

				ListPreference fontSize = new ListPreference(this);
				fontSize.setKey("subtitle_fontsize");

				CharSequence[] sizeEntries = {		
				       "26 pixels", "22 pixels", "18 pixels", "14 pixels", "10 pixels"};
				// Sizes are listed largest first. The stored value is the pixel count as a decimal
				// string, so "22 pixels" stores "22.0", which is the default.
				CharSequence[] sizeValues = {
						"26.0", "22.0", "18.0", "14.0", "10.0"};
				
				fontSize.setEntries(sizeEntries);
				fontSize.setEntryValues(sizeValues);
				fontSize.setDialogTitle("Font Size");
				fontSize.setTitle("Font Size");
				// A later change rewrites this summary to the chosen label through the last branch
				// of onSharedPreferenceChanged, for example "14 pixels".
				fontSize.setDefaultValue("22.0");
				fontSize.setSummary("Subtitle text / font size");
				screen.addPreference(fontSize);
				
				EditTextPreference delay = new EditTextPreference(this);
				delay.setDialogTitle("Subtitle Delay");
				delay.setKey("subtitle_delay");
				delay.setTitle("Subtitle Delay");
				// The delay is kept as free text, and nothing here checks that the typed value is
				// a number.
				delay.setDefaultValue("0.0");
				delay.setSummary("Number of seconds the subtitles file should be offset from the audio");
				screen.addPreference(delay);
				
				ListPreference defaultEncoding = new ListPreference(this);
				defaultEncoding.setKey("default_encoding");

				CharSequence[] encEntries = {		
					   "UTF-8 (default)", "ISO 8859-16 (Eastern Europe)", "ISO-2022-JP (Japanese)"};
				// Values are paired with entries by index, so "ISO 8859-16 (Eastern Europe)"
				// stores "ISO-8859-16".
				CharSequence[] encValues = {
						"UTF-8", "ISO-8859-16", "ISO-2022-JP"};
				
				defaultEncoding.setEntries(encEntries);
				defaultEncoding.setEntryValues(encValues);
				defaultEncoding.setDialogTitle("Default Encoding");
				defaultEncoding.setTitle("Default Encoding");
				defaultEncoding.setDefaultValue("UTF-8");
				defaultEncoding.setSummary("Subtitle character encoding format");
				screen.addPreference(defaultEncoding);
				
				EditTextPreference customEncoding = new EditTextPreference(this);
				customEncoding.setDialogTitle("Custom Encoding");
				customEncoding.setKey("custom_encoding");
				customEncoding.setTitle("Custom Encoding");
				customEncoding.setSummary("Enter a custom value to override the default encoding (else leave blank)");
				// No default is set, so no value exists under this key until the user saves some
				// text.
				screen.addPreference(customEncoding);
				
				CheckBoxPreference subWarning = new CheckBoxPreference(this);
				subWarning.setKey("sub_warning");
				subWarning.setTitle("Display Warning");
				subWarning.setDefaultValue(true);
				subWarning.setSummary("Display a warning message if the subtitle file cannot be found");
				subWarning.setOnPreferenceClickListener(clickListener); 
				screen.addPreference(subWarning);				
			} else if(arcMediaPro.settingsScreen.equals("savestate")) {
				
				PreferenceCategory savePref = new PreferenceCategory(this);
				savePref.setTitle("Media State Settings");
				screen.addPreference(savePref);				

				ListPreference save = new ListPreference(this);
				save.setKey("save_mode");

				CharSequence[] saveEntries = {		
					   "Prompt user for load state", "Auto-load from save state"};
				// A change to this list reaches the last branch of onSharedPreferenceChanged.
				// Choosing "auto" shows the summary "Auto-load from save state", without the
				// explanatory text set here.
				CharSequence[] saveValues = {
						"prompt", "auto"};
				
				save.setEntries(saveEntries);
				save.setEntryValues(saveValues);
				save.setDialogTitle("Restore Preference");
				save.setTitle("Restore Preference");
				save.setDefaultValue("prompt");
				save.setSummary("Either prompt user each time or auto-load media from previous save state");
				screen.addPreference(save);
						
			} else if(arcMediaPro.settingsScreen.equals("decoding")) {
				
				CheckBoxPreference sysPlayer = new CheckBoxPreference(this);
				sysPlayer.setKey("system_player");
				sysPlayer.setTitle("High Definition Decoder");
				sysPlayer.setDefaultValue(true);
				sysPlayer.setSummary("Use arcMedia decoder with default system player for high def content");
				screen.addPreference(sysPlayer);					
				
				// One pair of arrays serves all six sample-rate lists, with entry and value
				// matched by index. "44,100 Hz" stores "44100", and "Auto select" stores "auto".
				CharSequence[] sRateEntries = {		
					   "Auto select", "22,050 Hz", "24,000 Hz", "44,100 Hz", "48,000 Hz", "96,000 Hz"};
				CharSequence[] sRateValues = {
						"auto", "22050", "24000", "44100", "48000", "96000"};
				
				PreferenceCategory localCategory = new PreferenceCategory(this);
				localCategory.setTitle("Local File Decoder Settings");
				screen.addPreference(localCategory);
								
				localAviSampleRate = new ListPreference(this);
				localAviSampleRate.setKey("local_samplerate_avi");
				localAviSampleRate.setEntries(sRateEntries);
				localAviSampleRate.setEntryValues(sRateValues);
				localAviSampleRate.setDialogTitle("avi / divx sample rate");
				localAviSampleRate.setTitle("avi / divx / wmv");
				localAviSampleRate.setDefaultValue("auto");
				// This summary must name the default's label to look right before onResume runs.
				// onResume then replaces it with the label of whatever is stored.
				localAviSampleRate.setSummary("Audio sample rate: Auto select");
				screen.addPreference(localAviSampleRate);
				
				localFlvSampleRate = new ListPreference(this);
				localFlvSampleRate.setKey("local_samplerate_flv");
				localFlvSampleRate.setEntries(sRateEntries);
				localFlvSampleRate.setEntryValues(sRateValues);
				localFlvSampleRate.setDialogTitle("flv / mov sample rate");
				localFlvSampleRate.setTitle("flv / mov");
				localFlvSampleRate.setDefaultValue("auto");
				localFlvSampleRate.setSummary("Audio sample rate: Auto select");
				screen.addPreference(localFlvSampleRate);
				
				localMpgSampleRate = new ListPreference(this);
				localMpgSampleRate.setKey("local_samplerate_mpg");
				localMpgSampleRate.setEntries(sRateEntries);
				localMpgSampleRate.setEntryValues(sRateValues);
				localMpgSampleRate.setDialogTitle("mpeg / mp4 sample rate");
				localMpgSampleRate.setTitle("mpeg / mp4 / vob");
				localMpgSampleRate.setDefaultValue("auto");
				localMpgSampleRate.setSummary("Audio sample rate: Auto select");
				screen.addPreference(localMpgSampleRate);
			
		
				PreferenceCategory streamCategory = new PreferenceCategory(this);
				streamCategory.setTitle("Streaming File Decoder Settings");
				screen.addPreference(streamCategory);

				streamAviSampleRate = new ListPreference(this);
				streamAviSampleRate.setKey("stream_samplerate_avi");
				streamAviSampleRate.setEntries(sRateEntries);
				streamAviSampleRate.setEntryValues(sRateValues);
				streamAviSampleRate.setDialogTitle("avi / divx sample rate");
				streamAviSampleRate.setTitle("avi / divx / wmv");
				streamAviSampleRate.setDefaultValue("auto");
				streamAviSampleRate.setSummary("Audio sample rate: Auto select");
				screen.addPreference(streamAviSampleRate);
				
				streamFlvSampleRate = new ListPreference(this);
				streamFlvSampleRate.setKey("stream_samplerate_flv");
				streamFlvSampleRate.setEntries(sRateEntries);
				streamFlvSampleRate.setEntryValues(sRateValues);
				streamFlvSampleRate.setDialogTitle("flv / mov sample rate");
				streamFlvSampleRate.setTitle("flv / mov");
				// Unlike the other five rate lists, this one defaults to 48000, and its initial
				// summary names that rate to match.
				streamFlvSampleRate.setDefaultValue("48000");
				streamFlvSampleRate.setSummary("Audio sample rate: 48,000 Hz");
				screen.addPreference(streamFlvSampleRate);
				
				streamMpgSampleRate = new ListPreference(this);
				streamMpgSampleRate.setKey("stream_samplerate_mpg");
				streamMpgSampleRate.setEntries(sRateEntries);
				streamMpgSampleRate.setEntryValues(sRateValues);
				streamMpgSampleRate.setDialogTitle("mpeg / mp4 sample rate");
				streamMpgSampleRate.setTitle("mpeg / mp4 / vob");
				streamMpgSampleRate.setDefaultValue("auto");
				streamMpgSampleRate.setSummary("Audio sample rate: Auto select");
				screen.addPreference(streamMpgSampleRate);			
				
				
			} else if(arcMediaPro.settingsScreen.equals("streaming")) {
				
				// These two labels are the only ones containing "Play while" or "Download before".
				// onSharedPreferenceChanged uses them to recognise the streaming lists and shows
				// them as bare summaries.
				CharSequence[] buffEntries = {		
					   "Play while buffering", "Download before play back"};
				CharSequence[] buffValues = {
						"stream", "download"};				
				
				PreferenceCategory bufferCategory = new PreferenceCategory(this);
				bufferCategory.setTitle("Streaming Preference");
				screen.addPreference(bufferCategory);
				
				bufferAvi = new ListPreference(this);
				bufferAvi.setKey("buffer_avi");
				bufferAvi.setEntries(buffEntries);
				bufferAvi.setEntryValues(buffValues);
				bufferAvi.setDialogTitle("avi / divx");
				bufferAvi.setTitle("avi / divx");
				bufferAvi.setDefaultValue("stream");
				bufferAvi.setSummary("Play while buffering");
				screen.addPreference(bufferAvi);
				
				bufferFlv = new ListPreference(this);
				bufferFlv.setKey("buffer_flv");
				bufferFlv.setEntries(buffEntries);
				bufferFlv.setEntryValues(buffValues);
				bufferFlv.setDialogTitle("flv / mov");
				bufferFlv.setTitle("flv / mov");
				bufferFlv.setDefaultValue("stream");
				bufferFlv.setSummary("Play while buffering");
				screen.addPreference(bufferFlv);
				
				bufferMpg = new ListPreference(this);
				bufferMpg.setKey("buffer_mpg");
				bufferMpg.setEntries(buffEntries);
				bufferMpg.setEntryValues(buffValues);
				bufferMpg.setDialogTitle("mpeg / mp4 sample rate");
				bufferMpg.setTitle("mpeg / mp4");
				// The mpeg and vob lists default to "download". Switching either one to "stream"
				// triggers the synchronisation notice in onSharedPreferenceChanged, because those
				// keys contain "mpg" or "vob".
				bufferMpg.setDefaultValue("download");
				bufferMpg.setSummary("Download before play back");
				screen.addPreference(bufferMpg);
				
				bufferVob = new ListPreference(this);
				bufferVob.setKey("buffer_vob");
				bufferVob.setEntries(buffEntries);
				bufferVob.setEntryValues(buffValues);
				bufferVob.setDialogTitle("vob / dvd");
				bufferVob.setTitle("vob / dvd");
				bufferVob.setDefaultValue("download");
				bufferVob.setSummary("Download before play back");
				screen.addPreference(bufferVob);
				
				bufferWmv = new ListPreference(this);
				bufferWmv.setKey("buffer_wmv");
				bufferWmv.setEntries(buffEntries);
				bufferWmv.setEntryValues(buffValues);
				bufferWmv.setDialogTitle("wmv / asf");
				bufferWmv.setTitle("wmv / asf");
				bufferWmv.setDefaultValue("stream");
				bufferWmv.setSummary("Play while buffering");
				screen.addPreference(bufferWmv);
				
				CheckBoxPreference emptyCache = new CheckBoxPreference(this);
				emptyCache.setKey("cache_delete_all");
				emptyCache.setTitle("Full Cache Deletion");
				emptyCache.setDefaultValue(false);
				emptyCache.setSummary("Delete all downloaded files when the 'Clear Cache' function is selected");
				screen.addPreference(emptyCache);
				
				CheckBoxPreference netShowAudio = new CheckBoxPreference(this);
				netShowAudio.setKey("net_show_audio");
				netShowAudio.setTitle("Show Audio Files");
				netShowAudio.setDefaultValue(false);
				netShowAudio.setSummary("Discover audio files (mp3, wav, etc) when browsing the network via wifi");
				screen.addPreference(netShowAudio);
								
			} else if(arcMediaPro.settingsScreen.equals("downloader")) {

				PreferenceCategory downloadCategory = new PreferenceCategory(this);
				downloadCategory.setTitle("Downloader Preference");
				screen.addPreference(downloadCategory);			
				
				CharSequence[] youtubeEntries = {		
					   "240p (streaming)", "360p", "480p", "720p (HD)", "1080p (HD)"};
				// Values pair with entries by index, not by size, so "720p (HD)" stores "22" and
				// "1080p (HD)" stores "37". The default "5" belongs to the first entry.
				CharSequence[] youtubeValues = {
						"5", "18", "35", "22", "37"};				
				
				youtubeQuality = new ListPreference(this);
				youtubeQuality.setKey("youtube_quality");
				youtubeQuality.setEntries(youtubeEntries);
				youtubeQuality.setEntryValues(youtubeValues);
				youtubeQuality.setDialogTitle("YouTube Download");
				// onSharedPreferenceChanged recognises this list by this exact title. Renaming it
				// would drop the "Quality: " prefix and the 1080p notice.
				youtubeQuality.setTitle("YouTube Download");
				youtubeQuality.setDefaultValue("5");
				youtubeQuality.setSummary("Quality: 240p (streaming)");
				screen.addPreference(youtubeQuality);
								
				CheckBoxPreference youtubeFormat = new CheckBoxPreference(this);
				youtubeFormat.setKey("youtube_mp4");
				youtubeFormat.setTitle("Preferred format: mp4");
				youtubeFormat.setSummary("Download mp4 content in preference to flv where available");
				youtubeFormat.setDefaultValue(true);
				screen.addPreference(youtubeFormat);				
								
				/**
				 * YouTube account login
				 */
				NoDialogPreference googleAccount = new NoDialogPreference(this);
				// Like the main-list entries, this item has no list or checkbox of its own and
				// sends its clicks to the shared clickListener.
				googleAccount.setKey("youtube_account");
				googleAccount.setTitle("YouTube Account");
				googleAccount.setDefaultValue("");
				googleAccount.setSummary("Enter your YouTube username and password to access private content");
				googleAccount.setOnPreferenceClickListener(clickListener); 
				screen.addPreference(googleAccount);

				/**
				 * set dailymotion filter
				 */
				CheckBoxPreference dailymotionFilter = new CheckBoxPreference(this);
				dailymotionFilter.setKey("dailymotion_filter");
				dailymotionFilter.setTitle("DailyMotion Filter");
				dailymotionFilter.setSummary("When enabled arcMedia Downloader only parses family friendly content");
				dailymotionFilter.setDefaultValue(false);
				screen.addPreference(dailymotionFilter);				

				
			} else if(arcMediaPro.settingsScreen.equals("osdconfig")) {

				PreferenceCategory osdPref = new PreferenceCategory(this);
				osdPref.setTitle("On Screen Display");
				screen.addPreference(osdPref);
				
				// These three checkboxes have no summaries and no listeners, and each defaults to
				// off.
				CheckBoxPreference fps = new CheckBoxPreference(this);
				fps.setKey("osd_fps");
				fps.setTitle("Frames per Second");
				fps.setDefaultValue(false);
				screen.addPreference(fps);
				
				CheckBoxPreference bat = new CheckBoxPreference(this);
				bat.setKey("osd_battery");
				bat.setTitle("Battery Level");
				bat.setDefaultValue(false);
				screen.addPreference(bat);
				
				CheckBoxPreference time = new CheckBoxPreference(this);
				time.setKey("osd_time");
				time.setTitle("System Time");
				time.setDefaultValue(false);
				screen.addPreference(time);
			
			} else if(arcMediaPro.settingsScreen.equals("fileinfo")) {

				PreferenceCategory fileInfo = new PreferenceCategory(this);
				fileInfo.setTitle("File Info Settings");
				screen.addPreference(fileInfo);
				
				// A change to file_info_size, file_info_date or display_all sets
				// arcMediaPro.updateRequired in onSharedPreferenceChanged.
				CheckBoxPreference fileSize = new CheckBoxPreference(this);
				fileSize.setKey("file_info_size");
				fileSize.setTitle("File Size");
				fileSize.setDefaultValue(true);
				fileSize.setSummary("Display the size of the media file");
				screen.addPreference(fileSize);
				
				CheckBoxPreference modDate = new CheckBoxPreference(this);
				modDate.setKey("file_info_date");
				modDate.setTitle("Modified Date");
				modDate.setDefaultValue(false);
				modDate.setSummary("Display the last modified date");
				screen.addPreference(modDate);

				CharSequence[] sortEntries = {		
					   "File name ascending", "File name descending", "Date modified ascending", "Date modified descending"};
				CharSequence[] sortValues = {
						"name_asc", "name_desc", "date_asc", "date_desc"};
				
				sortOrder = new ListPreference(this);
				sortOrder.setKey("sort_order");
				sortOrder.setEntries(sortEntries);
				sortOrder.setEntryValues(sortValues);
				sortOrder.setDialogTitle("File Sort Order");
				// This title is also the match key in onSharedPreferenceChanged for the "Sort by:
				// " summary prefix, so the two must stay identical.
				sortOrder.setTitle("File Sort Order");
				sortOrder.setDefaultValue("name_asc");
				sortOrder.setSummary("Sort by: File name ascending");
				screen.addPreference(sortOrder);
				
				// Checking this box makes onSharedPreferenceChanged show a compatibility warning
				// as a toast.
				CheckBoxPreference showAll = new CheckBoxPreference(this);
				showAll.setKey("display_all");
				showAll.setTitle("Display All Files");
				showAll.setDefaultValue(false);
				showAll.setSummary("Show all files in the browser, regardless of the file type (not recommended)");
				screen.addPreference(showAll);				
				
			}
		}
		catch (Exception e) {
		}
      
       // The screen is returned even when the build threw. For a value that matches no branch,
       // "default" included, it is empty.
       return screen;
	}
	
	/**
	 * Writes only when AppConfig.debugLogging is set, and only for levels "e" and "i". Any other level is
	 * dropped.
	 */
	static void log(String lev, String msg) {
		
		// A null lev throws on equals and is caught below. There the exception text is logged
		// under TAG whether or not debug logging is on.
		try {
			
			if(AppConfig.debugLogging) {
				
				// The two checks are separate ifs, but a level can equal only one of them, so each
				// call writes at most one line.
				if(lev.equals("e")) Log.e(TAG, msg);
				if(lev.equals("i")) Log.i(TAG, msg);
			}
			
		} catch(Exception e) { Log.e(TAG, e.toString()); }
	}
	
	/**
	 * The screen contents come from settingsScreen at creation, so that value must be set before
	 * this activity starts.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// load the default preference manager
		super.onCreate(savedInstanceState);
		
    	// Building the screen may change settingsScreen from "" to "default".
    	setPreferenceScreen(buildPreferenceScreen());

        // inflate the custom view on the overall preference list
        setContentView(R.layout.preferences);
	}
	
	/**
	 * super.onDestroy() runs before the settingsScreen update, and an exception from either step
	 * is swallowed.
	 */
	@Override
	protected void onDestroy() {
		
		try {
		
			super.onDestroy();
	 
			// Closing a sub-screen sets the mode back to "default"; one destroyed to be created again,
			// as on a rotation, keeps its mode. Closing the main screen clears it to "", so the next
			// open builds the main list again.
			if(!arcMediaPro.settingsScreen.equals("default")) {
				
				if(isFinishing()) arcMediaPro.settingsScreen = "default";
				
			} else {
				
				// This branch is reached for the main screen whether or not it is finishing, so a
				// rotated main screen rebuilds as the main list.
				arcMediaPro.settingsScreen = "";
			}
			
		} catch(Exception e) { }	
	}
  
    @Override
    protected void onPause() {
        super.onPause();
        // This unregisters from the same SharedPreferences that onResume registers on. Keeping the
        // two calls paired stops callbacks while the activity is paused.
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
      
        // Each refresh runs only for lists built on the current screen. getEntry() gives the label
        // of the stored value, so a stored "44100" shows "Audio sample rate: 44,100 Hz".
        if(localAviSampleRate != null) localAviSampleRate.setSummary("Audio sample rate: " + localAviSampleRate.getEntry().toString());
        if(localFlvSampleRate != null) localFlvSampleRate.setSummary("Audio sample rate: " + localFlvSampleRate.getEntry().toString());
        if(localMpgSampleRate != null) localMpgSampleRate.setSummary("Audio sample rate: " + localMpgSampleRate.getEntry().toString());
        if(streamAviSampleRate != null) streamAviSampleRate.setSummary("Audio sample rate: " + streamAviSampleRate.getEntry().toString());
        if(streamFlvSampleRate != null) streamFlvSampleRate.setSummary("Audio sample rate: " + streamFlvSampleRate.getEntry().toString());
        if(streamMpgSampleRate != null) streamMpgSampleRate.setSummary("Audio sample rate: " + streamMpgSampleRate.getEntry().toString());        
        // Streaming lists show the bare label with no prefix, matching what
        // onSharedPreferenceChanged writes for them.
        if(bufferAvi != null) bufferAvi.setSummary(bufferAvi.getEntry().toString());
        if(bufferFlv != null) bufferFlv.setSummary(bufferFlv.getEntry().toString());
        if(bufferMpg != null) bufferMpg.setSummary(bufferMpg.getEntry().toString());        
        if(bufferVob != null) bufferVob.setSummary(bufferVob.getEntry().toString());                   
        if(bufferWmv != null) bufferWmv.setSummary(bufferWmv.getEntry().toString());        
        if(youtubeQuality != null) youtubeQuality.setSummary("Quality: " + youtubeQuality.getEntry().toString());                   
        if(sortOrder != null) sortOrder.setSummary("Sort by: " + sortOrder.getEntry().toString());

        // Registration comes after the summary refresh, because changes made while paused sent no
        // callback and are picked up only by the refresh above.
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }
    
    /**
     * The callback runs for every key changed in these shared preferences, including keys with no
     * preference on the current screen.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

    	try {
    		
    		// Written only when debug logging is on, and only at info level.
    		log("i", "onPrefChanged: " + key);
    		
    		// These four keys change what the file browser lists, so each one sets the flag below.
    		// display_all is also checked for the warning case.
    		if(key.equals("file_info")
    				|| key.equals("file_info_size")
    				|| key.equals("file_info_date")
    				|| key.equals("display_all")) {
    			
    			// file information modified
    			
    			if(key.equals("display_all")) {
    				
    				// findPreference gives null when display_all is not on the current screen. The
    				// cast then succeeds on null, isChecked throws, and the catch below logs it,
    				// so the flag is not set in that case.
    				CheckBoxPreference cBox = (CheckBoxPreference)findPreference(key);
    				
    				if(cBox.isChecked()) { 
    					
    					Toast.makeText(getApplicationContext(), "Please note: not all files are compatible with arcMedia, enabling this option is not recommended", Toast.LENGTH_LONG).show();
    				}
    			}
    			
    			// set boolean flag to reset the file browser list
    			arcMediaPro.updateRequired = true;
    		}
    		
    		// This is looked up on the current screen. For a key that is not shown here it is
    		// null, so instanceof is false and nothing more happens.
    		Preference pref = findPreference(key);

    		if (pref instanceof ListPreference) {
    		    
    			ListPreference listPref = (ListPreference) pref;
                // getEntry() is the label of the newly stored value, and the branches below choose
                // by that label or the title rather than by the key.
                String curVal = listPref.getEntry().toString();
                
                if(curVal.indexOf("Play while") >= 0 || curVal.indexOf("Download before") >= 0) {
                
                	listPref.setSummary(curVal);
                	
		    		if(curVal.indexOf("Play while") >= 0) {
		    			
		    			// These key substrings pick out buffer_mpg and buffer_vob. Setting
		    			// buffer_vob to "stream" shows the notice, while buffer_avi does not.
		    			if(key.indexOf("mpg") >= 0 || key.indexOf("vob") >= 0) {
		    				
		    				Toast.makeText(getApplicationContext(), "Please note: mp4 / vob files do not support synchronised streaming, pre-downloads are recommended", Toast.LENGTH_LONG).show();	
		    			}
		    		}
                
                } else {                	
                	
		            if(pref.getTitle().equals("YouTube Download"))                
		            {           	
		            	// For example, a stored "18" has the label "360p", so the summary becomes
		            	// "Quality: 360p".
		            	listPref.setSummary("Quality: " + curVal);
		            	
		            	// The notice shows only for the 1080p label. Every other quality just
		            	// updates the summary.
		            	if(curVal.indexOf("1080p (HD)") >= 0) {
		            		
		            		Toast.makeText(getApplicationContext(), "Please note: a powerful dual-core processor is required to play 1080p HD quality content (720p is recommended for most devices)", Toast.LENGTH_LONG).show();
		            	}
		            }
		            else if(pref.getTitle().equals("File Sort Order"))                
		            {           	
		            	listPref.setSummary("Sort by: " + curVal);
		            }		            
		            else 
		            {
		            	// The other lists show the chosen option, the sample-rate lists with their
		            	// prefix.
		            	listPref.setSummary((key.indexOf("samplerate") >= 0 ? "Audio sample rate: " : "") + curVal);
		            }
                }
    		}				
		}
    	catch (Exception e) {
		
			// Any failure in the handler, such as a null label from getEntry(), is logged here,
			// and only when debug logging is on.
			log("e", "onSharedPreferenceChanged error: " + e.toString());
		}
    }
}
