/*
 * Handles taps on the stream and download buttons of the Downloader activity. Both buttons are
 * disabled first, then the handler takes one of two paths. If the stream button reads "Play Media"
 * and carries a tag, that tag is used as a file path and played again. Otherwise the clicked
 * view's tag sets streamMode, and a DownloaderThread is started with the activity's handler and
 * mediaUrl. Each refusal (no storage, private content while streaming, or a download already
 * pending) shows a toast and re-enables both buttons.
 */
package sns.arcMediaPro.proInterface.buffer;

import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

final class ButtonClickListener implements View.OnClickListener {
	
	private Downloader downloader;
	
	ButtonClickListener(Downloader activity) { this.downloader = activity; };
	
	@Override
	public final void onClick(View v) {
		try {
// only tagged buttons start a request
			if (v.getTag() != null) {
// disable option buttons while processing
				Button streamButton = (Button) downloader.findViewById(R.id.button_stream);
				streamButton.setEnabled(false);
				Button downloadButton = (Button) downloader.findViewById(R.id.button_download);
				downloadButton.setEnabled(false);
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(downloader);
				// The choice of the CMPlayer activity is the same test MediaLoadHandler makes. On
				// SDK 8 or lower, on a model without optimisation support, "optimised_decoder"
				// defaults to false, so CMPlayer is used unless the user turned the decoder on.
				// Elsewhere it defaults to true, so CMPlayer is used only when the user turned it
				// off.
				boolean usecmplayer = (((Integer.valueOf(Build.VERSION.SDK).intValue() <= 8) && !MediaUtils.modelSupportsOptimisation()) ? !prefs.getBoolean("optimised_decoder", false) : !prefs.getBoolean("optimised_decoder", true));
				// This tests the stream button's own tag, not the clicked view's, so a tap on
				// either button replays the file once "Play Media" is shown.
				if ((streamButton.getText().toString().indexOf("Play Media") >= 0) && (streamButton.getTag() != null)) {
					String filepath = streamButton.getTag().toString();
					Downloader.playMedia(downloader, filepath);
				}
				else {
					if (v.getTag().equals("stream")) {
						downloader.streamMode = true;
					}
					else if (v.getTag().equals("download")) {
						downloader.streamMode = false;
					}
					Downloader.log("i", "downloadactive = " + arcMediaPro.notificationPending);
					// Storage is required for downloads and for CMPlayer streaming; only streaming
					// through the built-in player can go ahead without it.
					if (MediaUtils.isStorageMounted() || (downloader.streamMode && !usecmplayer)) {
						if (downloader.streamMode && Downloader.privateContent) {
							Toast toast = Toast.makeText(downloader.getApplicationContext(), "arcMedia cannot stream private content", Toast.LENGTH_LONG);
							toast.show();
							streamButton.setEnabled(true);
							downloadButton.setEnabled(true);
						}
						else if (!downloader.streamMode && arcMediaPro.notificationPending) {
							Toast toast = Toast.makeText(downloader.getApplicationContext(), "The arcMedia downloader is already active", Toast.LENGTH_LONG);
							toast.show();
							streamButton.setEnabled(true);
							downloadButton.setEnabled(true);
						}
						else {
							downloader.setStatus("Requesting media ..");
// request playable media file
							downloader.downloaderThread = new DownloaderThread();
							downloader.downloaderThread.configure(downloader.handler, downloader.mediaUrl, downloader.streamMode, prefs);
							downloader.downloaderThread.start();
						}
					}
					else {
						Toast toast = Toast.makeText(downloader.getApplicationContext(), "Storage media is not accessible - unable to download / stream content", Toast.LENGTH_LONG);
						toast.show();
						streamButton.setEnabled(true);
						downloadButton.setEnabled(true);
					}
				}
			}
		}
		catch (Exception e) {
			// Any failure is only logged, so buttons disabled above may stay disabled.
			Downloader.log("e", "buttonClick error: " + e.toString());
		}
	}

}
