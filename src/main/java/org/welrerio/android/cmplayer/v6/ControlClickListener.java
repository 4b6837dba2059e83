/*
 * A click calls showHideControls(false) unless seekPending is set. The flag is cleared on every
 * click, so a pending seek swallows only one click.
 */
package org.welrerio.android.cmplayer.v6;

import android.view.View;

final class ControlClickListener implements View.OnClickListener {
  private CMPlayer player;
  
  // constructor 
  ControlClickListener(CMPlayer player) {
    this.player = player;
  }
  
  @Override
  public final void onClick(View v) {
    if (!this.player.seekPending) {
      this.player.showHideControls(false);
    }
    this.player.seekPending = false;
  }
}
