package sns.arcMediaPro.proInterface.buffer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// The following class represents a broadcast receiver for retrieving battery data.
final class BatteryReceiver extends BroadcastReceiver {
	
	// Reference to the main player.
	private arcmPlayer player = null;
	
	// Constructor - initialises the reference to the main player.
	BatteryReceiver(final arcmPlayer p) {
		super();
		player = p;
	}

	// Overriding the onReceive() method will enable us to retrieve the data.
	@Override
	public final void onReceive(final Context context, final Intent intent) {
		// Stores the raw "level" extra, or 0 when it is absent; no scale is applied.
		player.batteryLevel = intent.getIntExtra("level", 0);
    }
}
