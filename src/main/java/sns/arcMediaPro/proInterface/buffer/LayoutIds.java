/*
 * Lists seven private static layout resource ids, each exactly one above the previous, in resource
 * order. No code in the class reads them, and the annotations silence the unused-field warnings.
 */
package sns.arcMediaPro.proInterface.buffer;

public final class LayoutIds {
	
	/*
	*** Layout resource ids compiled into the app, in resource order
	*/
	
	@SuppressWarnings("unused")
	private static int layout0 = 2130903040;
	@SuppressWarnings("unused")
	private static int layout1 = 2130903041;
	@SuppressWarnings("unused")
	private static int layout2 = 2130903042;
	@SuppressWarnings("unused")
	private static int layout3 = 2130903043;
	@SuppressWarnings("unused")
	private static int layout4 = 2130903044;
	@SuppressWarnings("unused")
	private static int layout5 = 2130903045;
	@SuppressWarnings("unused")
	private static int layout6 = 2130903046;
}
