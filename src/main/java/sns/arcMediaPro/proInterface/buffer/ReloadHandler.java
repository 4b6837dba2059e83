/*
 * On any message, clears AppConfig.reloadPending and relaunches the player for the owner's
 * selectedPath with false as the second argument. Exceptions are silently ignored.
 */
package sns.arcMediaPro.proInterface.buffer;

import android.os.Handler;
import android.os.Message;

final class ReloadHandler extends Handler
{

   private arcMediaPro owner;
   
   ReloadHandler(arcMediaPro owner)
   {
      super();
      this.owner = owner;
   }
  
   @Override
   public final void handleMessage(Message msg)
   {
      try
      {
         AppConfig.reloadPending = false; // reset the flag
         owner.launchPlayer(owner.selectedPath, false);
      }
      catch (Exception e) {}   
   }
      
}
