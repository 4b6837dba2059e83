/*
 * Wipes the stored credentials when clicked. It blanks the youtube_user and youtube_pwd
 * preferences, commits them, then closes the owning NetworkLogin screen; any failure is only
 * logged.
 */
package sns.arcMediaPro.proInterface.buffer;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

final class ClearClickListener implements View.OnClickListener {

	private NetworkLogin owner = null;

	ClearClickListener(NetworkLogin reference) {

		owner = reference;

	}

	public final void onClick(final View view) {

		try {

			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(owner);
			final SharedPreferences.Editor edit = prefs.edit();
			edit.putString("youtube_user", "");
			edit.putString("youtube_pwd", "");

			// commit writes synchronously, so the blanked values are stored before the screen
			// closes.
			edit.commit();
			owner.finish();

		} catch (final Exception error) {

			NetworkLogin.logMessage("e", "clearClick error: " + error.toString());

		}

	}

}
