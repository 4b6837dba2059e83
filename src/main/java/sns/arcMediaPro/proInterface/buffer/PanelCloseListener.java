package sns.arcMediaPro.proInterface.buffer;

import android.view.View;

final class PanelCloseListener implements View.OnClickListener {

	private InfoPanel panel = null;

	/**
	 * Constructor
	 * 
	 * @param panel
	 *            reference to the panel
	 */
	PanelCloseListener(InfoPanel panel) {

		this.panel = panel;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public final void onClick(View v) {

		try {

			// Any exception from closing the panel is logged and swallowed, so the click never
			// throws into the UI.
			this.panel.finish();
		} catch (Exception e) {

			// log the error
			InfoPanel.logMessage("e", "closePanel error: " + e.toString());
		}
	}
}
