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
	
	NetworkScanThread connectTask = null;
	
	String statusText = "";
    
	Handler handler = new ConnectResultHandler(NetworkLogin.this);
		
	// The following block contains event listeners.
	private View.OnClickListener connectClickListener = new ConnectClickListener(NetworkLogin.this);
	private View.OnClickListener saveClickListener = new SaveClickListener(NetworkLogin.this);
	private View.OnClickListener clearClickListener = new ClearClickListener(NetworkLogin.this);
	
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
    		TextView et1 = (TextView) findViewById(R.id.input_server);
    		TextView et2 = (TextView) findViewById(R.id.input_domain);
    		TextView et3 = (TextView) findViewById(R.id.input_user);
    		TextView et4 = (TextView) findViewById(R.id.input_pwd);
    		Button btn0 = (Button) findViewById(R.id.button_connect);
    		Button btn1 = (Button) findViewById(R.id.button_save);
    		Button btn2 = (Button) findViewById(R.id.button_clear);
    		Intent in = getIntent();
    		// A "YOUTUBE" extra of any value shows the account form. The domain fields and Connect
    		// are hidden, and user and password come from "youtube_user" and "youtube_pwd", empty
    		// if unset. Without the extra, the fields are filled from arcMediaPro and only Connect
    		// is shown.
    		String config = in.getStringExtra("YOUTUBE");
    		if (config != null) {
    			setTitle("YouTube Account");
    			LinearLayout l = (LinearLayout) findViewById (R.id.secondary_layout);
    			l.setVisibility(View.GONE);
    			TextView et5 = (TextView) findViewById(R.id.label_domain);
    			et5.setVisibility(View.GONE);
    			et2.setVisibility(View.GONE);
    			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(NetworkLogin.this);
    			String user = prefs.getString("youtube_user", "");
    			String pwd = prefs.getString("youtube_pwd", "");
    			et3.setText(user);
                et4.setText(pwd);
                btn1.setOnClickListener(saveClickListener);
                btn2.setOnClickListener(clearClickListener);
                btn0.setVisibility(View.GONE);
    		} else {
    			setTitle("Connect to Network");
                et1.setText(arcMediaPro.serverHost);
                et2.setText(arcMediaPro.domainName);
                et3.setText(arcMediaPro.userName);
                et4.setText(arcMediaPro.password);
                btn0.setOnClickListener(connectClickListener);
                btn1.setVisibility(View.GONE);
                btn2.setVisibility(View.GONE);
    		}
    	} catch (Exception e) {
    		logMessage("e", e.toString());
    	}
    }
   
    /**
     * Needs an active wifi network and a non-empty server host. Otherwise it shows a toast,
     * restores the Connect label and re-enables the button.
     */
    void connect() {
    	try {
    		ConnectivityManager connectivity = (ConnectivityManager)
    			getSystemService(Context.CONNECTIVITY_SERVICE);
    		NetworkInfo info = connectivity.getActiveNetworkInfo();
    		Button btn1 = (Button) findViewById(R.id.button_connect);
    		if (info != null) {
    			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
    				// The host is read from arcMediaPro.serverHost, not from the on-screen field.
    				if (arcMediaPro.serverHost.length() == 0) {
                		Toast.makeText(getApplicationContext(), "Please enter the IP address of your server", Toast.LENGTH_LONG).show();
                		btn1.setText("    Connect    ");
                		btn1.setEnabled(true);
                	} else {
                		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(NetworkLogin.this);
                        connectTask = new NetworkScanThread();
                	    // init must come before start so the thread already has the handler and
                	    // preferences when it runs.
                	    connectTask.init(handler, prefs);
            	        connectTask.start();
                	}
    		    } else {
    		    	Toast.makeText(getApplicationContext(), "An active wifi connection is required", Toast.LENGTH_LONG).show();
    		    	btn1.setText("    Connect    ");
            		btn1.setEnabled(true);
    		    }
    		} else {
    			Toast.makeText(getApplicationContext(), "An active wifi connection is required", Toast.LENGTH_LONG).show();
    			btn1.setText("    Connect    ");
        		btn1.setEnabled(true);
    		}
    	} catch (Exception e) {
    		logMessage("e", "accessNetwork error: " + e.toString());
    	}
    }
}
