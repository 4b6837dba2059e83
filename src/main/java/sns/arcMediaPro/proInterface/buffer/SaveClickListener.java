/*
 * Stores the username and password from the login form in the default shared preferences under
 * youtube_user and youtube_pwd, then closes the NetworkLogin screen. These are the same keys that
 * ClearClickListener blanks.
 */
package sns.arcMediaPro.proInterface.buffer;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

final class SaveClickListener implements View.OnClickListener {

	private NetworkLogin owner = null;

	SaveClickListener(NetworkLogin reference) {

		owner = reference;

	}

	public final void onClick(final View view) {

		try {

			final TextView userNameView = (TextView)owner.findViewById(R.id.input_user);
			final TextView passWordView = (TextView)owner.findViewById(R.id.input_pwd);

			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(owner);
			final SharedPreferences.Editor edit = prefs.edit();

			// Uses the same cleanup as ConnectClickListener: the username loses all spaces and
			// line breaks, the password only CR and LF.
			edit.putString("youtube_user", userNameView.getText().toString().replaceAll(" ", "").replaceAll("[\n\r]", ""));
			edit.putString("youtube_pwd", passWordView.getText().toString().replaceAll("[\n\r]", ""));

			edit.commit();
			owner.finish();

		} catch (final Exception error) {

			NetworkLogin.logMessage("e", "saveClick error: " + error.toString());

		}

	}

}
