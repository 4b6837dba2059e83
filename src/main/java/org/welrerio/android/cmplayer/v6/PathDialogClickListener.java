package org.welrerio.android.cmplayer.v6;

import android.content.DialogInterface;

/**
 * A class that implements a click listener for alert dialogs.
 */
final class PathDialogClickListener implements DialogInterface.OnClickListener {

    // The calling media player object.
    private CMPlayer player = null;
    // The media path.
    private final String path;

    /**
     * Constructor for the alert dialog listener object.
     * @param p reference to the calling activity.
     * @param s the media path.
     */
    PathDialogClickListener(final CMPlayer p, final String s) {
        player = p;
        path = s;
    }

    /**
     * The handler on the dialog click.
     * @param dialog the dialog object.
     * @param whichButton the user click.
     */
    @Override
    public final void onClick(final DialogInterface dialog, final int whichButton) {
        // whichButton is ignored, so every button this listener is attached to selects the stored
        // path.
        player.resolveContentPath(path);
    }
}
