package sns.arcMediaPro.proInterface.buffer;

import android.content.DialogInterface;

/**
 * Dialog button handler that resumes playback. The position and URL are fixed when the dialog is
 * built.
 */
final class ResumeConfirmListener implements
		android.content.DialogInterface.OnClickListener {

	private final long startPosition;

	private final String mediaUrl;

	private arcmPlayer player = null;

	/**
	 * Constructor
	 * 
	 * @param player
	 *            reference to the player
	 * @param startPosition
	 *            desired start position
	 * @param mediaUrl
	 *            URL of the item to be played
	 */
	ResumeConfirmListener(arcmPlayer player, long startPosition, String mediaUrl) {

		this.player = player;
		this.startPosition = startPosition;
		this.mediaUrl = mediaUrl;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.content.DialogInterface.OnClickListener#
	 *      onClick(android.content.DialogInterface, int)
	 */
	public final void onClick(DialogInterface dialog, int which) {

		// The start position is set before resolveContentPath runs, so it is already in place
		// during that call. The pressed button is not checked, so any button using this listener
		// resumes.
		this.player.startPosition = startPosition;
		arcmPlayer.logMessage("i", "[" + this.player.resumeKey
				+ "]: startpos = " + this.player.startPosition + " (confirmed)");
		this.player.resolveContentPath(mediaUrl);
	}
}
