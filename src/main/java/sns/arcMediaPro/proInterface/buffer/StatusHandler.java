/*
 * Routes status text to the UI by the marker it contains. "[credentials_failed]" opens
 * NetworkLogin, "[network_available]" lists the server's root share, and any other non-empty text
 * appears as a long toast. Empty text does nothing, and a missing "status" value throws and is
 * ignored.
 */
package sns.arcMediaPro.proInterface.buffer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class StatusHandler extends Handler
{
	
   private arcMediaPro owner;
   
   StatusHandler(arcMediaPro owner)
   {
      super();
      this.owner = owner;
      
   }
   
	@Override
	public final void handleMessage(Message msg)
	{
		try
		{
			Bundle b = msg.getData();
			String statusMsg = b.getString("status");
			
			if (statusMsg.indexOf("[credentials_failed]") >= 0)
			{
	         /* start NetworkLogin activity */
	         arcMediaPro.networkConnect = true;
	         Intent intent = new Intent(owner, NetworkLogin.class);
	         owner.startActivity(intent);
			}
			else if (statusMsg.indexOf("[network_available]") >= 0)
			{
				// For example, serverHost "nas" gives the path "//nas/".
				StringBuilder pathBuilder = new StringBuilder("//");
				pathBuilder.append(arcMediaPro.serverHost).append("/");
				owner.listDirectory(pathBuilder.toString());
			}
			else if (statusMsg.length() > 0)
			{
				Toast.makeText(owner.getApplicationContext(), statusMsg, Toast.LENGTH_LONG).show();

			}
		}
		catch (Exception e) {}	
	}
	
}
