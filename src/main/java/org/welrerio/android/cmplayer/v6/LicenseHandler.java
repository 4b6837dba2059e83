/*
 * Handles the license check result using the bundle's "terminate" and "update_required" flags;
 * when neither is set, nothing happens. On failure it shows a toast, with the update message
 * taking precedence when both flags are set. It then starts a DelayThread set to 10000 ms.
 */
package org.welrerio.android.cmplayer.v6;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import sns.arcMediaPro.proInterface.buffer.DelayThread;

/**
 * Check licence result handler
 */
final class LicenseHandler extends Handler {
  private CMPlayer player;
  
  // constructor  
  LicenseHandler(CMPlayer player) {
    super();
    this.player = player;
  }
  
  @Override
  public final void handleMessage(Message msg) { 
    try {
      boolean terminate = msg.getData().getBoolean("terminate");
      boolean shutDown  = msg.getData().getBoolean("update_required");
      
      if (terminate || shutDown) {
        CMPlayer.logMessage("i", "license failure ...");
        if (shutDown) {
          Toast.makeText(this.player, "This version of arcMedia Pro is obsolete, please" +
               "\ndownload the update via the Android Market", Toast.LENGTH_LONG).show();
        }
        else {
          Toast.makeText(this.player, "Failed to obtain a license from the Android Market," +
               " please ensure you have an active internet connection" +
               " (contact help@support.example for support)",Toast.LENGTH_LONG).show();
        }
        
        // The timer is given playerHandler, not this handler, so whatever follows the delay is
        // handled there.
        player.retryTimer = new DelayThread();
        player.retryTimer.handler = player.playerHandler;
        player.retryTimer.setRemainingMs(10000);
        player.retryTimer.start();            
      }
    } 
    catch (Exception ex) {
      CMPlayer.logMessage("e", "handler_licenseResolver: " + ex.toString());
    }
  } 
}
