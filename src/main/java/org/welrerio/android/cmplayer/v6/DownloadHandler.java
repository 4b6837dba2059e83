/*
 * Any message starts a new BufferThread for player.preparingPath that reports back through
 * player.streamHandler. The message content is ignored, and a failure is only logged.
 */
package org.welrerio.android.cmplayer.v6;

import android.os.Handler;
import android.os.Message;

import sns.arcMediaPro.proInterface.buffer.BufferThread;

/**
 * Starts downloading youtube content
 */
final class DownloadHandler extends Handler {
  private CMPlayer player;
  
  // constructor
  DownloadHandler(CMPlayer player) {
    super();    
    this.player = player;
  }
  
  @Override
  public final void handleMessage(Message msg) {
    try {
      CMPlayer.logMessage("i", "downloading youtube content ...");
      // The new thread replaces the streamThread reference; nothing is called on an earlier
      // thread.
      player.streamThread = new BufferThread();
      player.streamThread.configure(player.streamHandler, null, null,
              player.preparingPath, true, false, "", null);
      player.streamThread.start();   
    } 
    catch (Exception ex) {
      CMPlayer.logMessage("e", "handler_downloadThread error: " + ex.toString());
    }
  } 
}
