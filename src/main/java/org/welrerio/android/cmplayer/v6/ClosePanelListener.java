/*
 * A click on the close-panel button stops the player with stopPlayer(player, true), the only call
 * shown that passes true; a failure is logged, not thrown.
 */
package org.welrerio.android.cmplayer.v6;

import android.view.View;

/**
 * Exit media panel button
 */
final class ClosePanelListener implements View.OnClickListener {
  private CMPlayer player;
  
  // constructor  
  ClosePanelListener(CMPlayer player) {
    this.player = player;
  }
  
  @Override
  public final void onClick(View v) {
    try {
      CMPlayer.stopPlayer(this.player, true);
    }
    catch (Exception ex) {
      CMPlayer.logMessage("e", "closePanel error: " + ex.toString());
    }
  }
}
