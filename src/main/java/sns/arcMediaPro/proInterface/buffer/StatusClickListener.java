/*
 * Opens the NetworkLogin screen with a "YOUTUBE" extra, but only when the status line shows the
 * account prompt MediaLoadHandler sets for private content. Taps on any other status do nothing.
 */
package sns.arcMediaPro.proInterface.buffer;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

final class StatusClickListener implements View.OnClickListener {
	
	private Downloader downloader;
	
	StatusClickListener(Downloader activity) { this.downloader = activity; };
	
	@Override
	public final void onClick(View v) {
		try {
			TextView status = (TextView) downloader.findViewById(R.id.text_status);
			if (status.getText().toString().indexOf("Tap here to specify your YouTube account") >= 0) {
				Intent youtubelogin = new Intent(downloader, NetworkLogin.class);
				youtubelogin.putExtra("YOUTUBE", "");
				downloader.startActivity(youtubelogin);
			}
		}
		catch (Exception e) {
			Downloader.log("e", "statusClick error: " + e.toString());
		}
	}

}
