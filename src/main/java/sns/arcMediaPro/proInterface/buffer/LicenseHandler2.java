/*
 * Applies license-check results to arcMediaPro. The "terminate" flag is stored in the static
 * networkChecked field. When an update is required, the InfoPanel activity opens on its "update"
 * page, unless the owner is buffering. Errors are logged and not rethrown.
 */
package sns.arcMediaPro.proInterface.buffer;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class LicenseHandler2 extends Handler
{
   
   private arcMediaPro owner;
	
   LicenseHandler2(arcMediaPro owner)
	{
		super();
		this.owner = owner;
		
	}
    
    @Override
    public final void handleMessage(Message msg)
    {
      try
      {
         
         arcMediaPro.networkChecked = msg.getData().getBoolean("terminate");
         boolean updateRequired = msg.getData().getBoolean("update_required");
         if ((updateRequired) && (!owner.buffering))
         {
            arcMediaPro.infoPage = "update";
            Intent infoIntent = new Intent(owner, InfoPanel.class);
            owner.startActivity(infoIntent);

         }
      }
      catch (Exception e) {
         arcMediaPro.log("e", "handler_licenseResolver: " + e.toString());
      }   
    }
    
 }
