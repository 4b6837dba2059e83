/*
 * Any message stops the player through stopPlayer(player, false), the same call the buffer
 * restarts use. Exceptions are dropped without logging.
 */
package org.welrerio.android.cmplayer.v6;

import android.os.Handler;
import android.os.Message;

/**
 * Exits the application
 */
final class ExitHandler extends Handler {
  private CMPlayer player;
  
  // constructor  
  ExitHandler(CMPlayer player) {
    super();
    this.player = player;
  }
  
  @Override
  public final void handleMessage(Message msg) { 
    try {
      CMPlayer.logMessage("i", "terminating application ...");
      CMPlayer.stopPlayer(this.player, false);
    } 
    catch (Exception ex) { }
  } 
}
