/*
 * Copies the "level" extra of each received broadcast into the player's batteryLevel, or 0 when
 * the extra is missing.
 */
package org.welrerio.android.cmplayer.v6;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Monitor battery level
 */
final class BatteryReceiver extends BroadcastReceiver {
  private CMPlayer player;
  
  // constructor
  BatteryReceiver(CMPlayer player) {
    this.player = player;
  }
  
  @Override
  public final void onReceive(Context context, Intent intent) {
    player.batteryLevel = intent.getIntExtra("level", 0);
  }
}
