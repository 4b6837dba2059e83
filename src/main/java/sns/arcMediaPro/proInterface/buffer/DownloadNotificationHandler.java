/*
 * Turns download status messages into the status-bar notification with id 1, using static state
 * held on arcMediaPro. Each message first clears notificationPending. If notificationActive is
 * set, id 1 is cancelled and nothing is posted. Otherwise the "note" text chooses the icon and
 * title: text containing "complete" or "interrupted" posts id 1 when a notification object exists,
 * and any other text posts nothing.
 */
package sns.arcMediaPro.proInterface.buffer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

final class DownloadNotificationHandler extends Handler
{
	
	@Override
	public final void handleMessage(Message msg)
	{
		try
		{
			arcMediaPro.notificationPending = false;
			if (arcMediaPro.notificationActive)
			{
				/* don't create notification if playback has started */
				arcMediaPro.notificationManager.cancel(1);
				return;
			}
			
         Bundle b = msg.getData();
         String note = b.getString("note");
			// A missing "note" value throws here, and the catch below only logs it.
			if (note.indexOf("complete") >= 0)
			{
				/* download complete */
				if (arcMediaPro.notification != null)
				{
					arcMediaPro.notification.icon = R.drawable.icon;
					arcMediaPro.notification.setLatestEventInfo(arcMediaPro.appContext, "Download complete", arcMediaPro.notificationText, arcMediaPro.notificationIntent);
					arcMediaPro.notificationManager.notify(1, arcMediaPro.notification);
				}
			}
			else if (note.indexOf("interrupted") >= 0)
			{
				/* download interrupted */
				if (arcMediaPro.notification != null)
				{
					arcMediaPro.notification.icon = R.drawable.note_paused;
					arcMediaPro.notification.setLatestEventInfo(arcMediaPro.appContext, "Download interrupted", arcMediaPro.notificationText, arcMediaPro.notificationIntent);
					arcMediaPro.notificationManager.notify(1, arcMediaPro.notification);
				}
			}
		}
		catch (Exception e) {
			arcMediaPro.log("e", "handler_downloadNotification error: " + e.toString());
		}	

	}

}
