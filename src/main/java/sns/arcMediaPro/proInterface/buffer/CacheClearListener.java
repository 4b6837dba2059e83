/*
 * Handles a choice in a cache-clearing dialog: index 0 calls MediaUtils.deleteTempFiles(true) and
 * index 1 passes false. Either choice then shows a toast and relists activity.currentPath so the
 * listing reflects the deletion.
 */
package sns.arcMediaPro.proInterface.buffer;

import android.content.DialogInterface;
import android.widget.Toast;

final class CacheClearListener implements DialogInterface.OnClickListener {
	private arcMediaPro activity = null;
      
	CacheClearListener(arcMediaPro activity) {
		this.activity = activity;
	}

	@Override public final void onClick(DialogInterface dialog, int which) {
		// Any other index, such as a third dialog button, does nothing.
		if (which==0) {
			//Clear all files
			arcMediaPro.log("i", "deleteing all files");
			MediaUtils.deleteTempFiles(true);
			Toast.makeText(activity.getApplicationContext(), "Cached cleared successfully", Toast.LENGTH_SHORT).show();
			activity.listDirectory(activity.currentPath);
		} else if (which==1) {
			//Clear cache files
			arcMediaPro.log("i", "deleteing temp files");
			MediaUtils.deleteTempFiles(false);
			Toast.makeText(activity.getApplicationContext(), "Cached cleared successfully", Toast.LENGTH_SHORT).show();
			activity.listDirectory(activity.currentPath);
		}
	}
}
