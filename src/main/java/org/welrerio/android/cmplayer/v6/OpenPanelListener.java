/*
 * Each click calls playPause(true) on the owning player and does nothing else.
 */
package org.welrerio.android.cmplayer.v6;

import android.view.View;

final class OpenPanelListener implements View.OnClickListener {
  private CMPlayer player;
  
  // constructor
  OpenPanelListener(CMPlayer player) {
    this.player = player;
  }
  
  @Override
  public final void onClick(View v) {
    this.player.playPause(true);
  }
}
