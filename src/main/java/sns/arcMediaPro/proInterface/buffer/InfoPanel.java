/*
 * Shows one of several information pages, chosen by the static arcMediaPro.infoPage value:
 * "about", "cupcake", "update", or any value starting with "note_URL". onCreate builds everything
 * in one pass. It picks a background and back-button layout from the screen size in pixels, then
 * sets padding and text size on the three text views through dpToPx. Next it fills the text for
 * the chosen page. The note page fetches its text on a background thread and hands it back to the
 * UI thread. The finally block always resets infoPage to "about", so the next launch shows the
 * about page unless a caller sets the value again.
 */
package sns.arcMediaPro.proInterface.buffer;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class InfoPanel extends Activity {
	private static final String TAG = "InfoPanel";
	
	/**
	 * Default text size, passed to setTextSize, which reads it in scaled pixels. onCreate raises
	 * it to 22 only on density-1 screens that also qualify for the larger padding.
	 */
	private float textSize = 14;
	
	private View.OnClickListener websiteClickListener = new UrlClickListener(this);
	private View.OnClickListener backClickListener = new PanelCloseListener(this);
	
	/**
	 * Converts a dp value to pixels by multiplying by the display density. When both sides are at
	 * least 480 px, the factor is forced to 1.5 whatever the real density. For example, 44 dp on
	 * an 800x480 screen gives 66 px, and 20 dp on a 320x240 screen at density 0.75 gives 15. If
	 * the display lookup throws, the dp value is returned unchanged.
	 */
	private int dpToPx(int dp) {
		  try {
		   DisplayMetrics displayMetrics = new DisplayMetrics();
		   getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		   float d = displayMetrics.density;
		   if ((getWindowManager().getDefaultDisplay().getHeight() >= 480) 
				&& (getWindowManager().getDefaultDisplay().getWidth() >= 480)) {
			   d = 1.5f;
		   }
		   return (int) (dp * d); // margin in pixels
		  } catch (Exception e) {
		   logMessage("e", e.toString());
		  }
		  return dp;
		 }
	
	static void logMessage(String messageType, String message) {
		try {
			// Logs only when AppConfig.debugLogging is set. Message types other than "e" and "i" are
			// dropped.
			if (AppConfig.debugLogging) {
				if (messageType.equals("e")) {
					Log.e(TAG, message);
				} else if (messageType.equals("i")) {
					Log.i(TAG, message);
				}
			}
		} catch (Exception e) {
			// This fallback logs whatever the debug flag says. A null messageType, for example,
			// throws in equals and ends up logged here.
			Log.e(TAG, e.toString());
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
    	try {
    		// setContentView must run before any findViewById call below, or those lookups return
    		// null and the catch block ends setup.
    		super.onCreate(savedInstanceState);
    		setContentView(R.layout.about);
    		RelativeLayout layout = (RelativeLayout) findViewById(R.id.relative_layout_about);
            DisplayMetrics base = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(base);
            WindowManager w = getWindowManager();
            ImageView logoView = (ImageView) findViewById(R.id.img_about);
    		ImageView backButton = (ImageView) findViewById(R.id.img_back);
            // Both sizes are raw pixels in the current orientation, so rotating swaps which checks
            // pass.
            int displayH = w.getDefaultDisplay().getHeight();
    		int displayW = w.getDefaultDisplay().getWidth();
    		// Use the large backgrounds and a back button when either side is 1024 pixels.
    		if ((displayH == 1024) || (displayW == 1024)) {
    			// Only a width strictly greater than the height counts as landscape, so a square
    			// screen gets the portrait background.
    			if (displayW > displayH) {
    				layout.setBackgroundResource(R.drawable.bgd_large_land);
    			} else {
    				layout.setBackgroundResource(R.drawable.bgd_large);
    			}
                RelativeLayout.LayoutParams vLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                vLayout.height = 56;
                vLayout.width = 56;
                // Left margin is half the width rounded up, minus 30. On a 600 px wide screen that
                // is 270, which roughly centres the 56 px button. The top margin is a fixed 420
                // px.
                vLayout.setMargins((int) Math.ceil((double) displayW * 0.5) - 30, 420, 0, 0);
                backButton.setLayoutParams(vLayout);
                backButton.setOnClickListener(backClickListener);
    		} else {
    			if (displayW > displayH) {
    				layout.setBackgroundResource(R.drawable.bgd_land);
     			} else {
    				layout.setBackgroundResource(R.drawable.bgd);
    			}
                // GONE, not INVISIBLE, so the hidden back button takes no space in the layout.
                backButton.setVisibility(View.GONE);
    		}
    		// Padding rule: density-1 screens under 480 px on both sides hide the logo and use 20.
    		// Otherwise the padding starts at 40 and rises to 44 when the density is above 1.5 or
    		// both sides are at least 480. For example, a density-1 800x480 screen gets 44 padding
    		// and text size 22, which dpToPx turns into 66 px.
    		int padding = 40;
            if ((base.density == 1) && (displayH < 480) && (displayW < 480)) {
            	logoView.setVisibility(View.GONE);
            	padding = 20;
            } else {
            	// The URL is stored as the view's tag, and the same listener is attached to every
            	// clickable view on the page.
            	logoView.setTag("http://www.vendor.example");
            	logoView.setOnClickListener(websiteClickListener);
            	if ((base.density > 1.5) || ((displayH >= 480) && (displayW >= 480))) {
                	padding = 44;
                	if (base.density == 1) {
                		textSize = 22;
                	}
            	}
            }
            // After these three blocks, tv is left pointing at text_note, which the cupcake branch
            // and the note thread write to.
            TextView tv = null;
            tv = (TextView) findViewById(R.id.text_about);  // Version
            tv.setPadding(dpToPx(padding), dpToPx(padding), dpToPx(padding), dpToPx(padding));
    		tv.setTextSize(textSize);
    		tv = (TextView) findViewById(R.id.text_tertiary);
            tv.setPadding(dpToPx(padding), dpToPx(padding), dpToPx(padding), dpToPx(padding));
    		tv.setTextSize(textSize);
    		tv = (TextView) findViewById(R.id.text_note);
            tv.setPadding(dpToPx(padding), dpToPx(padding), dpToPx(padding - 5), dpToPx(padding));
    		tv.setTextSize(textSize);
            // A null infoPage throws here, is logged by the catch block, and is still reset to
            // "about" in finally.
            if (arcMediaPro.infoPage.equals("about")) {
            	TextView aboutText = (TextView) findViewById(R.id.text_about);  // Version
                aboutText.setText("arcMedia Pro version 2.000\n\n\n\n\n\n\n\n" + "\n");
                // Screens 480 px tall or less drop the logo to make room for the long about text.
                if (displayH <= 480) {
                	logoView.setVisibility(View.GONE);
                }
                aboutText.setTag("http://www.vendor.example");
                aboutText.setOnClickListener(websiteClickListener);
                TextView tertiaryText = (TextView) findViewById(R.id.text_tertiary);  // a tag for the legal notice
                String arcString = "\n\n\n\n" + "http://www.vendor.example/" +
                		"\n\n\nThis application uses libraries from\n" +
                		"the FFmpeg project under the\nLGPLv2.1";
                // The extra notice appears only on screens taller than 480 px. networkChecked
                // chooses between the licence message and the encoder notice.
                if (displayH > 480) {
                	if (arcMediaPro.networkChecked) {
                		arcString += "\n\n\nUnable to obtain application license\n Please contact support@vendor.example";
                	} else {
                		arcString += "\n\nThe LAME MP3 encoder is included\n" + "http://lame.sourceforge.net/";
                	}
                }
                tertiaryText.setText(arcString);
                tertiaryText.setTag("http://www.vendor.example");
                tertiaryText.setOnClickListener(websiteClickListener);
            } else if (arcMediaPro.infoPage.equals("cupcake")) {
            	// Small density-1 screens, with either side under 480, get the menu path on one
            	// line. Larger screens get it split across two lines.
            	if ((base.density == 1) && ((displayH < 480) || (displayW < 480))) {
            		tv.setText("arcMedia requires Android firmware version 1.6 or higher. Please check your device for a system update:" +
							"\n\nSettings -> About phone -> System software updates -> Check now" +
							"\n\nThe arcMedia codecs will be used with the default media player if an update is unavailable.");
            	} else {
            		tv.setText("arcMedia requires Android firmware version 1.6 or higher. Please check your device for a system update:" +
							"\n\nSettings -> About phone -> System" +
							"\nsoftware updates -> Check now" +
							"\n\nThe arcMedia codecs will be used with the default media player if an update is unavailable.");
            	}
            } else if (arcMediaPro.infoPage.equals("update")) {
            	TextView aboutText = (TextView) findViewById(R.id.text_about);  // Version
                aboutText.setText("arcMedia Pro version 2.000" + "\n\n\n\n\n\nThis version of arcMedia is obsolete,\n" +
                		"please visit the website to download\n" + 
                		"the latest release\n");
                if (displayH <= 480) {
                	logoView.setVisibility(View.GONE);
                }
                aboutText.setTag("http://www.vendor.example");
                aboutText.setOnClickListener(websiteClickListener);
                TextView tertiaryText = (TextView) findViewById(R.id.text_tertiary);  // a tag for the legal notice
                tertiaryText.setText("\n\n\n" + "http://www.vendor.example/" + "\n\n\n\n\n\n\n\n");
                tertiaryText.setTag("http://www.vendor.example");
                tertiaryText.setOnClickListener(websiteClickListener);
            } else if (arcMediaPro.infoPage.startsWith("note_URL")) {
            	final String url = arcMediaPro.streamUrl;
            	if (url.indexOf("http://") >= 0) {
            		// The note is fetched off the UI thread, then shown there, or the page closes.
            		final TextView noteView = tv;
            		new Thread() {
            			public void run() {
            				try {
            					String noteString = "";
            					String xmlString = MediaUtils.httpRequest(url, "GET", "", "", false, 4000, false, null);
            					// Keeps the text of the first <p>…</p> pair and turns each "<br
            					// />" into a blank line. For example, "<p>Hi<br />there</p>"
            					// becomes "Hi\n\nthere".
            					if (xmlString.indexOf("<p>") >= 0) {
            						noteString = xmlString.substring(xmlString.indexOf("<p>") + 3);
            						// a paragraph that is not closed gives no note
            						noteString = noteString.indexOf("</p>") >= 0 ? noteString.substring(0, noteString.indexOf("</p>")) : "";
            						noteString = noteString.replace("<br />", "\n\n");
            					}
            					final String note = noteString;
            					// Views may only be touched on the UI thread, so the result is
            					// posted there. An empty note closes the page with finish(). An
            					// exception in the fetch is only logged, which leaves the page
            					// open with its layout text.
            					runOnUiThread(new Runnable() {
            						public void run() {
            							if (note.length() > 0) {
            								noteView.setText(note);
            							} else {
            								finish();
            							}
            						}
            					});
            				} catch (Exception e) {
            					logMessage("e", e.toString());
            				}
            			}
            		}.start();
            	}
            }
    	} catch (Exception e) {
    		logMessage("e", e.toString());
    	} finally {
    		try {
        		// Runs on every path, including after an exception, so a one-off page never sticks
        		// for later launches.
        		arcMediaPro.infoPage = "about";
    		} catch (Exception e) {
    			// Do nothing - unlikely
    		}
    	}
    }
}
