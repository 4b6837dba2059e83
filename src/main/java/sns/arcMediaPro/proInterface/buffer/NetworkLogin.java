/*
 * A login screen that runs in one of two modes, picked by the "YOUTUBE" intent extra. YouTube mode
 * loads the stored user and password from default shared preferences and shows only the save and
 * clear buttons. Network mode fills server, domain, user and password from static arcMediaPro
 * fields and shows only the connect button. connect() requires an active wifi network and a
 * non-empty server host. It then starts a NetworkScanThread that is given this activity's handler
 * and the preferences. Every failed check restores the connect button so the user can try again.
 */
package sns.arcMediaPro.proInterface.buffer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

// Login screen for a network server or a YouTube account.
public class NetworkLogin extends Activity {
	private static final String TAG = "NetworkLogin";
	
	/**
	 * Holds the most recent scan thread. Each connect() that passes its checks replaces it with a
	 * new one.
	 */
	NetworkScanThread connectTask = null;
	
	String statusText = "";
    
	/**
	 * The handler is created together with the activity, so it is bound to the looper of the
	 * thread that builds the activity.
	 */
	Handler handler = new ConnectResultHandler(this);
		
	// The following block contains event listeners.
	private View.OnClickListener connectClickListener = new ConnectClickListener(this);
	private View.OnClickListener saveClickListener = new SaveClickListener(this);
	private View.OnClickListener clearClickListener = new ClearClickListener(this);
	
	static void logMessage(String messageType, String message) {
		try {
			if (AppConfig.debugLogging) {
				if (messageType.equals("e")) {
					Log.e(TAG, message);
				} else if (messageType.equals("i")) {
					Log.i(TAG, message);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
    	try {
    		super.onCreate(savedInstanceState);
    		setContentView(R.layout.login);
    		TextView serverView = (TextView) findViewById(R.id.input_server);
    		TextView domainView = (TextView) findViewById(R.id.input_domain);
    		TextView userView = (TextView) findViewById(R.id.input_user);
    		TextView passwordView = (TextView) findViewById(R.id.input_pwd);
    		Button connectButton = (Button) findViewById(R.id.button_connect);
    		Button saveButton = (Button) findViewById(R.id.button_save);
    		Button clearButton = (Button) findViewById(R.id.button_clear);
    		Intent intent = getIntent();
    		// Only the presence of the extra matters. Any non-null value, even an empty string,
    		// selects YouTube mode.
    		String config = intent.getStringExtra("YOUTUBE");
    		if (config != null) {
    			setTitle("YouTube Account");
    			LinearLayout secondaryLayout = (LinearLayout) findViewById (R.id.secondary_layout);
    			secondaryLayout.setVisibility(View.GONE);
    			TextView domainLabel = (TextView) findViewById(R.id.label_domain);
    			domainLabel.setVisibility(View.GONE);
    			domainView.setVisibility(View.GONE);
    			// The "youtube_user" and "youtube_pwd" keys fall back to empty strings when
    			// nothing has been saved yet.
    			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    			String user = prefs.getString("youtube_user", "");
    			String pwd = prefs.getString("youtube_pwd", "");
    			userView.setText(user);
                passwordView.setText(pwd);
                saveButton.setOnClickListener(saveClickListener);
                clearButton.setOnClickListener(clearClickListener);
                // Each mode hides the buttons of the other, so connect never shows in YouTube mode
                // and save/clear never show in network mode.
                connectButton.setVisibility(View.GONE);
    		} else {
    			setTitle("Connect to Network");
                serverView.setText(arcMediaPro.serverHost);
                domainView.setText(arcMediaPro.domainName);
                userView.setText(arcMediaPro.userName);
                passwordView.setText(arcMediaPro.password);
                connectButton.setOnClickListener(connectClickListener);
                saveButton.setVisibility(View.GONE);
                clearButton.setVisibility(View.GONE);
    		}
    	} catch (Exception e) {
    		logMessage("e", e.toString());
    	}
    }
   
    /**
     * Reads the host from arcMediaPro.serverHost, not from the text field, so that static value
     * must be updated before calling. On success the button is left as it is; only the failure
     * paths reset its label and re-enable it.
     */
    void connect() {
    	try {
    		ConnectivityManager connectivity = (ConnectivityManager)
    			getSystemService(Context.CONNECTIVITY_SERVICE);
    		// getActiveNetworkInfo returns null when no network is active, which is handled by the
    		// outer else.
    		NetworkInfo info = connectivity.getActiveNetworkInfo();
    		Button connectButton = (Button) findViewById(R.id.button_connect);
    		if (info != null) {
    			// Any non-wifi type, such as mobile data, takes the "wifi required" path.
    			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
    				if (arcMediaPro.serverHost.length() == 0) {
                		Toast.makeText(getApplicationContext(), "Please enter the IP address of your server", Toast.LENGTH_LONG).show();
                		connectButton.setText("    Connect    ");
                		connectButton.setEnabled(true);
                	} else {
                		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                        connectTask = new NetworkScanThread();
                	    // init must run before start so the thread has the handler and preferences
                	    // when it begins.
                	    connectTask.init(handler, prefs);
            	        connectTask.start();
                	}
    		    } else {
    		    	Toast.makeText(getApplicationContext(), "An active wifi connection is required", Toast.LENGTH_LONG).show();
    		    	connectButton.setText("    Connect    ");
            		connectButton.setEnabled(true);
    		    }
    		} else {
    			Toast.makeText(getApplicationContext(), "An active wifi connection is required", Toast.LENGTH_LONG).show();
    			connectButton.setText("    Connect    ");
        		connectButton.setEnabled(true);
    		}
    	} catch (Exception e) {
    		// Exceptions are logged only when AppConfig.debugLogging is on; otherwise they are
    		// dropped silently.
    		logMessage("e", "accessNetwork error: " + e.toString());
    	}
    }
}
