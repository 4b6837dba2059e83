package sns.arcMediaPro.proInterface.buffer;

// Holds two resource ids.
public final class ResourceIds {
	/**
	 * Literal ids, so they do not follow changes to the generated R values.
	 */
	private static int layoutMainId = 2130968576;
	private static int layoutAltId = 2130968577;
}
