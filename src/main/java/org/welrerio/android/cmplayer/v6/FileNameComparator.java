package org.welrerio.android.cmplayer.v6;

import java.io.File;
import java.util.Comparator;

/**
 * A class that implements a comparator for files by their names, ignoring case.
 */
final class FileNameComparator implements Comparator {

    // The calling media player object.
    private CMPlayer player = null;

    /**
     * The class constructor.
     * @param p the calling media player.
     */
    FileNameComparator(final CMPlayer p) {
        player = p;
    }
    /**
     * Comparison routine based on file name.
     * @param p1 the first object to compare.
     * @param p2 the second object to compare.
     * @return an integer containing the result of the comparison.
     */
    private static int compareByName(final File p1, final File p2) {
        return (p1.getName().toLowerCase().compareTo(p2.getName().toLowerCase()));
    }
    /**
     * Standard compare function for the comparator template.
     * @param p1 the first object to compare.
     * @param p2 the second object to compare.
     * @return an integer containing the result of the comparison.
     */
    @Override
    public final int compare(final Object p1, final Object p2) {
        // Both arguments must be File objects; anything else throws ClassCastException, and a null
        // argument throws NullPointerException.
        File file1 = (File) p1;
        File file2 = (File) p2;
        // Names are lowercased before comparing, so "Clip.MP4" and "clip.mp4" give 0 and "b.avi"
        // sorts after "A.avi". toLowerCase() uses the default locale.
        return (file1.getName().toLowerCase().compareTo(file2.getName().toLowerCase()));
    }
}
