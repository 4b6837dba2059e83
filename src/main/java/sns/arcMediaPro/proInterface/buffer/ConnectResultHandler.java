/*
 * Receives the outcome of a connection attempt as a Message whose data bundle carries a "status"
 * string and stores that string on the owner. On success it turns on network root mode and
 * finishes the login screen. Otherwise it restores the connect button that ConnectClickListener
 * disabled and may show a toast.
 */
package sns.arcMediaPro.proInterface.buffer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.Toast;

final class ConnectResultHandler extends Handler {

	private NetworkLogin owner = null;

	ConnectResultHandler(NetworkLogin reference) {

		owner = reference;

	}

	@Override
	public final void handleMessage(final Message message) {

		try {

			final Bundle bundle = message.getData();
			owner.statusText = bundle.getString("status");
			// Only the exact status [network_available] counts as success. A null status throws
			// inside the try and is dropped without logging, so the button is not restored.
			if (owner.statusText.equals("[network_available]")) {
				arcMediaPro.networkRootMode = true;
				owner.finish();
			} else {
				final Button button = (Button)owner.findViewById(R.id.button_connect);
				button.setText("    Connect    ");
				button.setEnabled(true);
				// An empty status restores the button without a toast. [bad_pwd] shows the
				// authentication message, and any other text shows the generic connection failure.
				if (owner.statusText.length() > 0) {
					if (owner.statusText.equals("[bad_pwd]")) {
						Toast.makeText(owner.getApplicationContext(), "Authentication failed: unknown user\nor incorrect password entered", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(owner.getApplicationContext(), "Failed to connect: please ensure that\nthe IP address and username / password\n(if required) are entered correctly", Toast.LENGTH_LONG).show();
					}
				}
			}

		} catch (final Exception error) {

		}

	}

}
