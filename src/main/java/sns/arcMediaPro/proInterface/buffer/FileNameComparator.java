package sns.arcMediaPro.proInterface.buffer;

import java.io.File;
import java.util.Comparator;

/**
 * Raw Comparator. Both arguments must be File objects, or the casts throw ClassCastException.
 */
final class FileNameComparator implements Comparator {

	private arcmPlayer player = null;

	/**
	 * Constructor
	 * 
	 * @param player
	 *            reference to the player
	 */
	FileNameComparator(arcmPlayer player) {

		this.player = player;
	}

	/**
	 * <p>
	 * Compare items by name, in alphabetical order.
	 * </p>
	 * 
	 * @param o1
	 *            first object
	 * @param o2
	 *            second object
	 * @return the comparison value
	 */
	private static int compareNames(Object o1, Object o2) {

		// Lower-casing both names makes the order ignore case. For example, plain compareTo puts
		// "Zeta" before "alpha" because 'Z' < 'a', but lower-cased, "alpha" comes first.
		String text1 = (((File) o1).getName().toLowerCase());

		String text2 = (((File) o2).getName().toLowerCase());

		// compare the filenames, ignoring case
		return text1.compareTo(text2);
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	public int compare(Object o1, Object o2) {

		return compareNames(o1, o2);
	}
}
