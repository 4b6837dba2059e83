package sns.arcMediaPro.proInterface.buffer;

/**
 * Holds the slide animation resource ids in private static fields.
 */
public final class ResourceIds2 {

	static private int firstResourceId = R.anim.slide_left;

	static private int secondResourceId = R.anim.slide_right;

	static private int thirdResourceId = R.anim.slide_stay;

	static private int fourthResourceId = R.anim.slide_left_out;

	static private int fifthResourceId = R.anim.slide_left_in;

	static private int sixthResourceId = R.anim.slide_right_in;
}
