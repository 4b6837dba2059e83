package org.welrerio.android.cmplayer.v6;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Hide seek bar & associated controller layout
 */
final class HideControlsHandler extends Handler {
  private CMPlayer player;
  
  // constructor
  HideControlsHandler(CMPlayer player) {
    super();
    this.player = player;
  }
  
  @Override
  public final void handleMessage(Message msg) { 
    try {
      // Controls stay up while a seek is in progress. Both layouts are hidden only when seekLayout
      // exists and is visible, and any error is swallowed.
      if (!player.seeking) {
        if (player.seekLayout != null) {
          if (player.seekLayout.getVisibility() == View.VISIBLE) {
            
            player.seekLayout.setVisibility(View.GONE);
            player.controlLayout.setVisibility(View.GONE);
          }
        }
      }
    } 
    catch (Exception ex) { }
  } 
}
