package sns.arcMediaPro.proInterface.buffer;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

/**
 * Dispatches clicks by comparing the displayed title text exactly, so a changed title no longer
 * reaches its branch.
 */
final class PreferenceClickListener implements Preference.OnPreferenceClickListener {

	private Preferences preferences = null;

	/**
	 * Constructor
	 * 
	 * @param preferences
	 *            reference to the preferences activity
	 */
	PreferenceClickListener(Preferences preferences) {

		this.preferences = preferences;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.preference.Preference.OnPreferenceClickListener#
	 *      onPreferenceClick(android.preference.Preference)
	 */
	public final boolean onPreferenceClick(Preference preference) {

		try {

			Preferences.log("i", "prefClick: " + preference.getTitle());

			if (preference.getTitle().equals("Pre-Buffer Media")) {

				// preBufferSize may be null. The size option is enabled only while pre-buffering
				// is checked.
				if (this.preferences.preBufferSize != null) {

					CheckBoxPreference pref = (CheckBoxPreference) preference;

					this.preferences.preBufferSize.setEnabled(pref.isChecked());
				}
			} else if (preference.getTitle().equals("Streaming Preference")) {

				// Each sub-screen is the same Preferences activity started again with no extras.
				// The static settingsScreen is set first because it is the only thing here that
				// tells the screens apart.
				arcMediaPro.settingsScreen = "streaming";

				Intent intent = new Intent(this.preferences, Preferences.class);

				this.preferences.startActivity(intent);

				return true;
			} else if (preference.getTitle().equals("Downloader Preference")) {

				arcMediaPro.settingsScreen = "downloader";

				Intent intent = new Intent(this.preferences, Preferences.class);

				this.preferences.startActivity(intent);

				return true;
			} else if (preference.getTitle().equals("YouTube Account")) {

				// This branch also sets settingsScreen to "downloader". It opens NetworkLogin with a
				// YOUTUBE extra whose value is empty, so only the key's presence is passed.
				arcMediaPro.settingsScreen = "downloader";

				Intent intent = new Intent(this.preferences,
						NetworkLogin.class);

				intent.putExtra("YOUTUBE", "");

				this.preferences.startActivity(intent);

				return true;
			} else if (preference.getTitle().equals("On Screen Display")) {

				arcMediaPro.settingsScreen = "osdconfig";

				Intent intent = new Intent(this.preferences, Preferences.class);

				this.preferences.startActivity(intent);

				return true;
			} else if (preference.getTitle().equals("Decoder Settings")) {

				arcMediaPro.settingsScreen = "decoding";

				Intent intent = new Intent(this.preferences, Preferences.class);

				this.preferences.startActivity(intent);

				return true;
			} else if (preference.getTitle().equals("Enable Subtitles")) {

				// The checkbox has already toggled when this listener runs. The sub-screen
				// therefore opens only when the box is being turned on.
				CheckBoxPreference pref = (CheckBoxPreference) preference;

				if (pref.isChecked()) {

					arcMediaPro.settingsScreen = "subtitle";

					Intent intent = new Intent(this.preferences,
							Preferences.class);

					this.preferences.startActivity(intent);

					return true;
				}
			} else if (preference.getTitle().equals("Show File Details")) {

				CheckBoxPreference pref = (CheckBoxPreference) preference;

				if (pref.isChecked()) {

					arcMediaPro.settingsScreen = "fileinfo";

					Intent intent = new Intent(this.preferences,
							Preferences.class);

					this.preferences.startActivity(intent);

					return true;
				}
			} else if (preference.getTitle().equals("Save Media State")) {

				CheckBoxPreference pref = (CheckBoxPreference) preference;

				if (pref.isChecked()) {

					arcMediaPro.settingsScreen = "savestate";

					Intent intent = new Intent(this.preferences,
							Preferences.class);

					this.preferences.startActivity(intent);

					return true;
				}
			}
		} catch (Exception e) {

			// ignore exceptions here
		}

		// Returns false for unmatched titles, for boxes being turned off and after any exception,
		// which is swallowed.
		return false;
	}
}
