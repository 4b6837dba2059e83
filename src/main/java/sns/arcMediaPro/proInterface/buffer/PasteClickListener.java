/*
 * Handles the paste button: it starts a request from the clipboard text, but only while the status
 * line is idle.
 */
package sns.arcMediaPro.proInterface.buffer;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

final class PasteClickListener implements View.OnClickListener {
	
	private Downloader downloader;
	
	PasteClickListener(Downloader activity) { this.downloader = activity; };
	
	@Override
	public final void onClick(View v) {
		try {
			final TextView status = (TextView) downloader.findViewById(R.id.text_status);
			// The status counts as idle when it is empty, starts a "Download c..." message, or
			// reports a parse failure; taps during other statuses are ignored.
			if ((status.getText().toString().length() == 0) || (status.getText().toString().indexOf("Download c") >= 0) || (status.getText().toString().indexOf("Unable to parse media request") >= 0)) {
				ClipboardManager clipboard = (ClipboardManager) downloader.getSystemService(Context.CLIPBOARD_SERVICE);
				if (clipboard.hasText()) {
					// Earlier request state is reset before the new URL is processed.
					Downloader.resetState(downloader);
// start processing download/stream request
					downloader.requestUrl(clipboard.getText().toString());
				}
				else {
					Toast toast = Toast.makeText(downloader.getApplicationContext(), "You have not copied any text data", Toast.LENGTH_LONG);
					toast.show();
				}
			}
		}
		catch (Exception e) {
			Downloader.log("e", "pasteClick error: " + e.toString());
		}
	}

}
