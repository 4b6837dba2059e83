/*
 * Starts a connection when clicked. It disables the connect button and gives it a progress label,
 * then copies the form fields into static fields on arcMediaPro and calls owner.connect(). The
 * button stays disabled until ConnectResultHandler restores its label and enables it again after a
 * failed attempt.
 */
package sns.arcMediaPro.proInterface.buffer;

import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

final class ConnectClickListener implements View.OnClickListener {

	private NetworkLogin owner = null;

	ConnectClickListener(NetworkLogin reference) {

		owner = reference;

	}

	public final void onClick(final View view) {

		try {

			final Button button = (Button)owner.findViewById(R.id.button_connect);
			final TextView serverHostView = (TextView)owner.findViewById(R.id.input_server);
			final TextView domainNameView = (TextView)owner.findViewById(R.id.input_domain);
			final TextView userNameView = (TextView)owner.findViewById(R.id.input_user);
			final TextView passWordView = (TextView)owner.findViewById(R.id.input_pwd);

			final Display display = owner.getWindowManager().getDefaultDisplay();
			// Displays 320 pixels wide or narrower get the label without the trailing dots.
			if (display.getWidth() <= 320) {
				button.setText("Connecting");
			} else {
				button.setText("Connecting ...");
			}

			// Disabling the button stops repeated taps while a connection is pending; only the
			// result handler turns it back on.
			button.setEnabled(false);
			
			// Host, domain and user lose every space and line break. The password keeps its spaces
			// and loses only CR and LF, so " my pass\n" is stored as " my pass".
			arcMediaPro.serverHost = serverHostView.getText().toString().replaceAll(" ", "").replaceAll("[\n\r]", "");
			arcMediaPro.domainName = domainNameView.getText().toString().replaceAll(" ", "").replaceAll("[\n\r]", "");
			arcMediaPro.userName = userNameView.getText().toString().replaceAll(" ", "").replaceAll("[\n\r]", "");
			arcMediaPro.password = passWordView.getText().toString().replaceAll("[\n\r]", "");

			owner.connect();

		} catch (final Exception error) {

			NetworkLogin.logMessage("e", "connectClick error: " + error.toString());

		}

	}

}
