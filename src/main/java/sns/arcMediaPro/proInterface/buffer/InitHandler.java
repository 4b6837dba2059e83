/*
 * Handles the message sent when arcMediaPro's initialisation has finished. Only a true "success"
 * flag acts, because a missing flag reads as false. The handler then passes
 * arcMediaPro.updateAvailable on to verifyApplication as updateRequired. When no update is pending
 * and storage is mounted, it first deletes a marker file. Exceptions are swallowed, so a failure
 * here shows nothing.
 */
package sns.arcMediaPro.proInterface.buffer;

import android.os.Handler;
import android.os.Message;

import java.io.File;

final class InitHandler extends Handler
{
	
   private arcMediaPro owner;
   
   InitHandler(arcMediaPro owner)
   {
      super();
      this.owner = owner;
      
   }

	@Override
	public final void handleMessage(Message msg)
	{
		arcMediaPro.log("i", "init done [update required = " + arcMediaPro.updateAvailable + "]");
		try
		{
		   boolean status = msg.getData().getBoolean("success");
		    if (status)
		    {
		       boolean updateRequired = false;
		        if (!arcMediaPro.updateAvailable)
		        {
		           if (MediaUtils.isStorageMounted())
		           {
                  /* remove the .amstore marker file */
                  File amsFlag = new File("/sdcard/Android/google/.amstore");
                  if ((amsFlag.exists()) && (amsFlag.isFile()))
                  {
                     amsFlag.delete();
                  }
		           }
		        }
		        else
		           updateRequired = true;
		        owner.verifyApplication(updateRequired);
		    }
		}
		catch (Exception e) {}	
	}

}
