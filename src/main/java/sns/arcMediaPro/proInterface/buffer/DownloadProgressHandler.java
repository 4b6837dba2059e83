/*
 * Turns download progress messages into the Downloader's two-line status and reacts to the
 * readerror and completed flags. Each update rebuilds the status from its own first line, so
 * progress lines never pile up.
 */
package sns.arcMediaPro.proInterface.buffer;

import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.TextView;

/**
 * Rewrites the status as the filename line plus a progress line.
 */
final class DownloadProgressHandler extends Handler {
	
	private Downloader downloader;
	
	DownloadProgressHandler(Downloader activity) { this.downloader = activity; };
	
	@Override
	public final void handleMessage(Message m) {
		try {
			String msg = m.getData().getString("percent");
			// The current status supplies the first line, up to and including the three dots;
			// without dots in it, the progress value is not shown.
			String baseFileName = ((TextView) downloader.findViewById(R.id.text_status)).getText().toString();
// translate percentages / byte sizes to file sizes
			if (!msg.equals("-1") && (baseFileName.indexOf("...") >= 0)) {
				// A value under four characters is a percentage. For example, status "clip.mp4
				// ...\n10%" with "42" becomes "clip.mp4 ...\n42%". Longer values are byte sizes,
				// either "done/total" or a single one, passed through formatFileSize.
				if (msg.length() < 4) {
					msg = baseFileName.substring(0, baseFileName.indexOf("...") + 3) + "\n" + msg + "%";
				}
				else if (msg.indexOf("/") >= 0) {
					// KB and Bytes units are removed from the done size, so those appear only
					// after the total.
					msg = baseFileName.substring(0, baseFileName.indexOf("...") + 3) + "\n" + 
						MediaUtils.formatFileSize(msg.substring(0, msg.indexOf("/"))).replace("KB", "").replace("Bytes", "") + " of " + 
						MediaUtils.formatFileSize(msg.substring(msg.indexOf("/") + 1));
				}
				else {
					// A value of four or more characters with no slash is one size.
					msg = baseFileName.substring(0, baseFileName.indexOf("...") + 3) + "\n" + MediaUtils.formatFileSize(msg);
				}
// build notification text {requesting/filebase + fraction}
				downloader.setStatus(msg);
			}
			// readerror is checked first and wins over completed.
			if (m.getData().getBoolean("readerror", false)) {
// notify connection lost
				downloader.setStatus("Download interrupted\nPlease try again");
				// Both buttons come back enabled so the user can start again.
				final Button streamButton = (Button) downloader.findViewById(R.id.button_stream);
				final Button downloadButton = (Button) downloader.findViewById(R.id.button_download);
				streamButton.setEnabled(true);
				downloadButton.setEnabled(true);
			}
			else if (m.getData().getBoolean("completed", false)) {
				downloader.setStatus("Download complete");
				// The file name becomes the stream button's tag in onDownloadComplete.
				downloader.onDownloadComplete(m.getData().getString("filename"));
			}
		}
		catch (Exception e) {
			Downloader.log("e", "handler_bufferThread error: " + e.toString());
		}
	}

}
