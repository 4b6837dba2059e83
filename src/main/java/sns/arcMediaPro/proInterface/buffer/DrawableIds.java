/*
 * Holds a fixed list of private static int drawable resource ids, in which each value is exactly
 * one greater than the one before. No code in the class reads these fields, and the
 * SuppressWarnings annotations silence the unused-field warnings this would otherwise raise.
 */
package sns.arcMediaPro.proInterface.buffer;

/**
 * Final, with no methods and no instance members. Because every field is private and static, no
 * other class can read the ids directly.
 */
public final class DrawableIds {
	
	/*
	*** Drawable resource ids compiled into the app, in resource order
	*/

	@SuppressWarnings("unused")
	private static int drawable00 = 2130837504;
	/**
	 * Each entry steps up by one from the previous entry. A new drawable has to be inserted at its
	 * resource position, with the values after it shifted to keep the step of one.
	 */
	@SuppressWarnings("unused")
	private static int drawable01 = 2130837505;
	@SuppressWarnings("unused")
	private static int drawable02 = 2130837506;
	@SuppressWarnings("unused")
	private static int drawable03 = 2130837507;
	@SuppressWarnings("unused")
	private static int drawable04 = 2130837508;
	@SuppressWarnings("unused")
	private static int drawable05 = 2130837509;
	@SuppressWarnings("unused")
	private static int drawable06 = 2130837510;
	@SuppressWarnings("unused")
	private static int drawable07 = 2130837511;
	@SuppressWarnings("unused")
	private static int drawable08 = 2130837512;
	@SuppressWarnings("unused")
	private static int drawable09 = 2130837513;
	@SuppressWarnings("unused")
	private static int drawable10 = 2130837514;
	@SuppressWarnings("unused")
	private static int drawable11 = 2130837515;
	@SuppressWarnings("unused")
	private static int drawable12 = 2130837516;
	@SuppressWarnings("unused")
	private static int drawable13 = 2130837517;
	@SuppressWarnings("unused")
	private static int drawable14 = 2130837518;
	@SuppressWarnings("unused")
	private static int drawable15 = 2130837519;
	@SuppressWarnings("unused")
	private static int drawable16 = 2130837520;
	@SuppressWarnings("unused")
	private static int drawable17 = 2130837521;
	@SuppressWarnings("unused")
	private static int drawable18 = 2130837522;
	/**
	 * Names use two-digit suffixes, so drawableNN sits NN steps above drawable00. For example,
	 * drawable19 is 19 above it.
	 */
	@SuppressWarnings("unused")
	private static int drawable19 = 2130837523;
	@SuppressWarnings("unused")
	private static int drawable20 = 2130837524;
	@SuppressWarnings("unused")
	private static int drawable21 = 2130837525;
	@SuppressWarnings("unused")
	private static int drawable22 = 2130837526;
	@SuppressWarnings("unused")
	private static int drawable23 = 2130837527;
	@SuppressWarnings("unused")
	private static int drawable24 = 2130837528;
	@SuppressWarnings("unused")
	private static int drawable25 = 2130837529;
	@SuppressWarnings("unused")
	private static int drawable26 = 2130837530;
	@SuppressWarnings("unused")
	private static int drawable27 = 2130837531;
	@SuppressWarnings("unused")
	private static int drawable28 = 2130837532;
	@SuppressWarnings("unused")
	private static int drawable29 = 2130837533;
	@SuppressWarnings("unused")
	private static int drawable30 = 2130837534;
	@SuppressWarnings("unused")
	private static int drawable31 = 2130837535;
	@SuppressWarnings("unused")
	private static int drawable32 = 2130837536;
	@SuppressWarnings("unused")
	private static int drawable33 = 2130837537;
	@SuppressWarnings("unused")
	private static int drawable34 = 2130837538;
	@SuppressWarnings("unused")
	private static int drawable35 = 2130837539;
	/**
	 * This is the last entry: drawable36 is 36 above drawable00, which gives 37 ids in total.
	 */
	@SuppressWarnings("unused")
	private static int drawable36 = 2130837540;
}
