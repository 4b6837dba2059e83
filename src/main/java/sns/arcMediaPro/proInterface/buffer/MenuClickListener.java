/*
 * Routes a menu choice by comparing the chosen item's label with fixed strings, so items must
 * carry exactly these labels and an unmatched label does nothing. Choices start the login,
 * downloader or info screen, clear the cache, or exit.
 */
package sns.arcMediaPro.proInterface.buffer;

import android.content.DialogInterface;
import android.content.Intent;

final class MenuClickListener implements DialogInterface.OnClickListener {
	private final CharSequence[] items;
	private arcMediaPro activity = null;
	
	MenuClickListener(arcMediaPro activity, CharSequence[] items) {
		this.activity = activity;
		this.items = items;
	}
	
	@Override public final void onClick(DialogInterface dialog, int which) {
		if (items[which].toString().equals("Connect to Network ..."))
		{
			// Login to Network
			arcMediaPro.networkConnect = true;
			activity.previousPath = activity.currentPath;
			Intent i = new Intent(activity, NetworkLogin.class);
			activity.startActivity(i);
		}
		
		else if (items[which].toString().equals("Download Media ..."))
		{
			// Launch Downloader
			Intent i = new Intent(activity, Downloader.class);
			activity.startActivity(i);
		}
		
		else if (items[which].toString().equals("Clear Cache"))
			activity.clearCache();
		
		else if (items[which].toString().equals("About arcMedia"))
		{
			// infoPage is set before the intent starts, choosing "update" when an update is
			// flagged and "about" otherwise.
			if (arcMediaPro.updateAvailable)
				arcMediaPro.infoPage = "update";
			else
				arcMediaPro.infoPage = "about";
			Intent i = new Intent(activity, InfoPanel.class);
			activity.startActivity(i);
		}
		
		// Exit
		else if (items[which].toString().equals("Exit"))
			activity.exitApp();
   }
}
