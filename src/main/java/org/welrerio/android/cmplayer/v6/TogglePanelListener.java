/*
 * Each click calls setZoomLevel(true), while PlayInfoHandler passes false after flipping
 * keepAspect.
 */
package org.welrerio.android.cmplayer.v6;

import android.view.View;

final class TogglePanelListener implements View.OnClickListener {
  private CMPlayer player;
  
  // constructor
  TogglePanelListener(CMPlayer player) {
    this.player = player;
  }
  
  @Override
  public final void onClick(View v) {
    this.player.setZoomLevel(true);
  }
}
