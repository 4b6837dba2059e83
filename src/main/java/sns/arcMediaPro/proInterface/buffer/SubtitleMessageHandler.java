package sns.arcMediaPro.proInterface.buffer;

import android.os.Handler;
import android.os.Message;

/**
 * <p>
 * Handles incoming subtitle messages and stores their data in the
 * {@link SubtitleThread}.
 * </p>
 */
final class SubtitleMessageHandler extends Handler {

	private SubtitleThread subtitleData = null;

	/**
	 * Constructor
	 * 
	 * @param subtitleData
	 *            subtitle loader thread
	 */
	SubtitleMessageHandler(SubtitleThread subtitleData) {

		this.subtitleData = subtitleData;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	public final void handleMessage(Message msg) {

		try {

			// A missing load_complete key reads as false, so the message is treated as a single
			// subtitle field.
			boolean complete = msg.getData().getBoolean("load_complete");

			if (complete) {

				// subtitle load complete, set the flag accordingly
				this.subtitleData.loadComplete = true;
			} else {

				// determine the field and value of the item
				String field = msg.getData().getString("subfield");

				// Texts and cue times go to separate lists, so each cue's entries match only by
				// position. Unknown field names are dropped. A missing field or a non-numeric cue
				// time throws into the catch below, and that item is lost.
				String value = msg.getData().getString("subvalue");

				// add the item to the proper collection
				if (field.equals("subtitleText")) {

					subtitleData.texts.add(value);
				} else if (field.equals("cueStart")) {

					subtitleData.cueStarts.add(Long.parseLong(value));
				} else if (field.equals("cueEnd")) {

					subtitleData.cueEnds.add(Long.parseLong(value));
				}
			}
		} catch (Exception e) {

			// do not process, error message could not be handled
		}
	}
};
