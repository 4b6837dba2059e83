/*
 * Holds resource identifiers in private static int fields. Six animation ids are read from the
 * generated R class when this class loads; every other field is an integer literal. The class has
 * no methods, and every field is private, so no code outside it can reach these values by name.
 * None of the fields is final, so each value here is only an initial one.
 */
package sns.arcMediaPro.proInterface.buffer;

// Holds resource ids.
public final class ResourceIds {
	/**
	 * Literal ids stay exactly as written whatever the build assigns. Keeping them in step with
	 * the generated resource table is a manual task.
	 */
	private static int layoutMainId = 2130968576;
	private static int layoutAltId = 2130968577;


	/**
	 * These fields take their values from R.anim. Renaming or removing one of these animation
	 * resources stops this class compiling, while a renumbering is picked up automatically.
	 */
	static private int slideLeftId = R.anim.slide_left;

	static private int slideRightId = R.anim.slide_right;

	static private int slideStayId = R.anim.slide_stay;

	static private int slideLeftOutId = R.anim.slide_left_out;

	static private int slideLeftInId = R.anim.slide_left_in;

	static private int slideRightInId = R.anim.slide_right_in;

	/* resource identifiers */

 private static int id7f06000a = 2131099658;
 /**
  * Each field below is an independent literal. Declaration order has no effect, and adding or
  * removing one changes no other value.
  */
 private static int id7f060027 = 2131099687;
 private static int id7f060023 = 2131099683;
 private static int id7f060017 = 2131099671;
 private static int id7f06001d = 2131099677;
 private static int id7f060026 = 2131099686;
 private static int id7f060022 = 2131099682;
 private static int id7f060016 = 2131099670;
 private static int id7f06001c = 2131099676;
 private static int id7f060048 = 2131099720;
 private static int id7f06000d = 2131099661;
 private static int id7f060009 = 2131099657;
 private static int id7f060011 = 2131099665;
 private static int id7f060037 = 2131099703;
 private static int id7f060047 = 2131099719;
 private static int id7f060046 = 2131099718;
 private static int id7f060035 = 2131099701;
 private static int id7f060033 = 2131099699;
 private static int id7f060038 = 2131099704;
 private static int id7f060049 = 2131099721;
 private static int id7f06002a = 2131099690;
 private static int id7f06002c = 2131099692;
 private static int id7f06002b = 2131099691;
 private static int id7f060028 = 2131099688;
 private static int id7f060013 = 2131099667;
 private static int id7f060021 = 2131099681;
 private static int id7f060025 = 2131099685;
 private static int id7f060030 = 2131099696;
 private static int id7f060000 = 2131099648;
 private static int id7f06001e = 2131099678;
 private static int id7f060012 = 2131099666;
 private static int id7f060014 = 2131099668;
 private static int id7f060036 = 2131099702;
 private static int id7f060015 = 2131099669;
 private static int id7f060029 = 2131099689;
 private static int id7f06002f = 2131099695;
 private static int id7f060032 = 2131099698;
 private static int id7f06001a = 2131099674;
 private static int id7f060002 = 2131099650;
 private static int id7f06004a = 2131099722;
 private static int id7f06000b = 2131099659;
 private static int id7f06002e = 2131099694;
 private static int id7f06003a = 2131099706;
 private static int id7f060004 = 2131099652;
 private static int id7f060010 = 2131099664;
 private static int id7f060034 = 2131099700;
 private static int id7f060003 = 2131099651;
 private static int id7f060039 = 2131099705;
 private static int id7f060006 = 2131099654;
 private static int id7f06001b = 2131099675;
 private static int id7f060019 = 2131099673;
 private static int id7f06000f = 2131099663;
 private static int id7f060018 = 2131099672;
 private static int id7f06001f = 2131099679;
 private static int id7f06000e = 2131099662;
 private static int id7f060024 = 2131099684;
 private static int id7f060020 = 2131099680;
 private static int id7f060031 = 2131099697;
 private static int id7f060001 = 2131099649;
 private static int id7f060042 = 2131099714;
 private static int id7f060005 = 2131099653;
 private static int id7f06002d = 2131099693;
 private static int id7f06003d = 2131099709;
 private static int id7f060044 = 2131099716;
 private static int id7f060045 = 2131099717;
 private static int id7f060007 = 2131099655;
 private static int id7f060008 = 2131099656;
 private static int id7f06003b = 2131099707;
 private static int id7f06003f = 2131099711;
 private static int id7f06003c = 2131099708;
 private static int id7f06003e = 2131099710;
 private static int id7f06000c = 2131099660;
 private static int id7f060040 = 2131099712;
 private static int id7f060041 = 2131099713;
 private static int id7f060043 = 2131099715;
}
