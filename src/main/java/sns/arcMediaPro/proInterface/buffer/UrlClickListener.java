package sns.arcMediaPro.proInterface.buffer;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class UrlClickListener implements View.OnClickListener {

	private InfoPanel panel = null;

	/**
	 * Constructor
	 * 
	 * @param panel
	 *            reference to the panel
	 */
	UrlClickListener(InfoPanel panel) {

		this.panel = panel;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public final void onClick(View v) {

		try {

			// the URL to open is stored in the view's tag
			if (v.getTag() != null) {

				String url = v.getTag().toString();

				if ((url.indexOf("http://") >= 0)
						|| (url.indexOf("market://") >= 0)) {

					// open up the URL in the browser
					Intent intent = new Intent(Intent.ACTION_VIEW);

					intent.setData(Uri.parse(url));

					// Errors such as no activity being able to handle the URL are logged, not
					// thrown.
					this.panel.startActivity(intent);
				}
			}
		} catch (Exception e) {

			// log the error
			InfoPanel.logMessage("e", "browseURL error: " + e.toString());
		}
	}
}
