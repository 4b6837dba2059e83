/*
 * Acts on license-check results for the Downloader activity. When the message asks to terminate or
 * reports that an update is required, it shows a long toast explaining which of the two applies.
 * It then starts a new DelayThread that holds the downloader's timeoutHandler and is set to 10000
 * ms. Any other result does nothing.
 */
package sns.arcMediaPro.proInterface.buffer;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class LicenseFailureHandler extends Handler
{
	private Downloader downloader;
	
	LicenseFailureHandler(Downloader downloader)
	{
		super();
		
		this.downloader = downloader;
	}
    
	@Override
	public final void handleMessage(Message msg)
	{
		try
		{
			boolean terminate = msg.getData().getBoolean("terminate");
			boolean updateRequired = msg.getData().getBoolean("update_required");
			
			if ((terminate) || (updateRequired))
			{
				Downloader.log("i", "license failure ...");
				if (updateRequired)
				{
					Toast.makeText(downloader, "This version of arcMedia Pro is obsolete, please\ndownload the update via the Android Market", Toast.LENGTH_LONG).show();
				}
				else
				{
					Toast.makeText(downloader, "Failed to obtain a license from the Android Market, please ensure you have an active internet connection (contact help@support.example for support)", Toast.LENGTH_LONG).show();
				}
				// The handler and the delay are set before start() so the thread has both when it
				// runs. Each failure replaces the downloader's delayThread reference with a new
				// thread.
				downloader.delayThread = new DelayThread();
				downloader.delayThread.handler = downloader.timeoutHandler;
				downloader.delayThread.setRemainingMs(10000);
				downloader.delayThread.start();
			}
		}
		catch (Exception e) {
			Downloader.log("e", "handler_licenseResolver: " + e.toString());
		}
	}
	
}
