/*
 * Closes the Downloader activity whenever any message arrives, ignoring its contents and
 * swallowing any exception from finish.
 */
package sns.arcMediaPro.proInterface.buffer;

import android.os.Handler;
import android.os.Message;

final class FinishHandler extends Handler {
	
	private Downloader downloader;
	
	FinishHandler(Downloader activity) { this.downloader = activity; };
	
	@Override
	public final void handleMessage(Message m) {
		try {
			Downloader.log("i", "terminating downloader ...");
			downloader.finish();
		}
		catch (Exception e) {
		}
	}

}
