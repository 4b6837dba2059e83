/*
 * Background thread that fetches a version document and a registration response over HTTP, copies
 * values parsed from bracketed tags into static fields of arcMediaPro, and reports the outcome to
 * the caller's Handler. setResultTarget must be called before start(), because run sends a Message
 * with a "success" boolean to resultHandler. registerDevice returns true only when the response
 * carries a "[deviceId=" tag whose value parses as an integer. All network and parse failures are
 * logged and yield false instead of propagating.
 */
package sns.arcMediaPro.proInterface.buffer;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/************************************************************************************
 * 
 * This class registers a device with the license server :
 * 
 ************************************************************************************/
public final class InitThread extends Thread implements Runnable {

	private static final String TAG = "InitThread";
	private Handler resultHandler = null; 
	private String pendingTag = "";
	
	/**
	 * Conditional debug message logging
	 * 
	 * @param msgType string 'i' for information, 'e' for error
	 * @param message information, warning or error message
	 */
	private static void logMessage(String msgType, String message) {
		
		try {
			
			// Messages are written only when AppConfig.debugLogging is set. Any type other than
			// "e" or "i" is silently ignored.
			if (AppConfig.debugLogging) {
	
				if (msgType.equals("e")) {
					
					Log.e(TAG, message);					
				}
				else if (msgType.equals("i")) {
					
					Log.i(TAG, message);					
				}					
			}
		}
		catch (Exception err) {
			
			Log.e(TAG, err.toString());
		}
	}

	/** 
	 * Get all the device info and register with the authorisation server  
	 */
	private static boolean registerDevice() {
		
		boolean authorised = false;
		
   		try {
   			
			// get the latest client version from the web server
			String urlRef = "http://auth-server.example/arcMedia/arcMediaPro.xml";
			String validationResp = MediaUtils.httpRequest(urlRef, "GET", "", "", false, 3000, false, null);
			// statusText becomes the text between "<version>" and the next "</". For example,
			// "<version>2.1</version>" gives "2.1". If there is a start tag but no "</", substring
			// throws, and the outer catch ends registration with false.
			if (validationResp.indexOf("<version>") >= 0) {
				
				// extract latest client version
				arcMediaPro.statusText = validationResp.substring(validationResp.indexOf("<version>") + "<version>".length());
				arcMediaPro.statusText = arcMediaPro.statusText.substring(0, arcMediaPro.statusText.indexOf("</"));
			}
			
			// get the OS version
			String strOSVERSION = "";
			// The OS version is the SDK number as a string and stays empty when getSdkVersion is
			// negative. It is sent as the owner parameter.
			if (arcmPlayer.getSdkVersion() >= 0)
				strOSVERSION += arcmPlayer.getSdkVersion();
			
			// construct the license acquisiton request URL
			String urlRequest = "http://auth-server.example/auth/appauth.aspx?"; 
			// Builds the query from static arcMediaPro fields: deviceId, lastVersion sent as
			// devInfo, and the screen width and height.
			urlRequest += "app=arcMedia&ver=2.000&key=YOUR_APP_KEY&platform=Android&reg=&devId=" + arcMediaPro.deviceId + "&devInfo=" + arcMediaPro.lastVersion + "&devEmail=&width=" + arcMediaPro.screenWidth + "&height=" + arcMediaPro.screenHeight;
			
			if ("" != "")
				urlRequest += "&ip=" + "";
			if ("" != "")
				urlRequest += "&ipc=" + "";
			if (strOSVERSION != "")
				urlRequest += "&owner=" + strOSVERSION.replace("&", "[amp]").replace("?", "[qm]").replace("'", "`");
			if ("" != "")
				urlRequest += "&email=" + "".replace("&", "[amp]").replace("?", "[qm]").replace("'", "`");
			if ("" != "")
				urlRequest += "&manuf=" + "".replace("&", "[amp]").replace("?", "[qm]").replace("'", "`");
			// Optional values have "&", "?" and "'" replaced by "[amp]", "[qm]" and "`", so they
			// cannot split the query. For example, a model "A&B" is sent as "A[amp]B".
			if (Build.MODEL != "")
				urlRequest += "&model=" + Build.MODEL.replace("&", "[amp]").replace("?", "[qm]").replace("'", "`");
			
			// send the license acquisition request to the license server							
			try {
				
				// The inner try logs a failure of the registration request on its own. Any value
				// already copied into statusText is kept.
				String xmlResp = MediaUtils.httpRequest(urlRequest, "GET", "", "", false, 3000, false, null);

				// An out-of-date response sets updateAvailable and stores the grace value in
				// downloadProgress; for example, "[grace=7]" gives 7, and 0 is used when there is
				// no grace tag. Any other response may instead carry a "[notification=...]" value,
				// which goes into streamUrl.
				if (xmlResp.indexOf("[version_out_of_date]") >= 0) {
					
					arcMediaPro.updateAvailable = true;
					// extract 'grace period' interval from updated license response
					if (xmlResp.indexOf("[grace=") >= 0) {
						
						String tagValue = xmlResp.substring(xmlResp.indexOf("[grace=") + "[grace=".length());					
						arcMediaPro.downloadProgress = Integer.parseInt(tagValue.substring(0, tagValue.indexOf("]")));						
					}
					else {
						
						arcMediaPro.downloadProgress = 0;
					}
				}
				else {
					
					// extract any actions/notifications attached to the latest license response
					if (xmlResp.indexOf("[notification=") >= 0) {
						
						String tagValue = xmlResp.substring(xmlResp.indexOf("[notification=") + "[notification=".length());					
						arcMediaPro.streamUrl = tagValue.substring(0, tagValue.indexOf("]"));	
					}
				}
				
				if (xmlResp.indexOf("[ip=") >= 0) {
					
					String tagValue = xmlResp.substring(xmlResp.indexOf("[ip=") + "[ip=".length());					
					String regionText = tagValue.substring(0, tagValue.indexOf("]"));	
				}
				
				// The "[deviceId=N]" tag is the only success condition. N is parsed into
				// accessLevel and then authorised becomes true. A non-numeric N throws before that
				// assignment, so authorised stays false.
				if (xmlResp.indexOf("[deviceId=") >= 0) {
					
					String tagValue = xmlResp.substring(xmlResp.indexOf("[deviceId=") + "[deviceId=".length());	
					arcMediaPro.accessLevel = Integer.parseInt(tagValue.substring(0, tagValue.indexOf("]")));
					logMessage("i", "deviceId: " + arcMediaPro.accessLevel);
			    	
					authorised = true;
				}	
			}
			catch (Exception err) {

		    	logMessage("e", err.toString());
			}	
   		}
		catch (Exception err) {
			
			logMessage("e", "logExecution error: " + err.toString());
		}	
		
		return authorised;
	}	
	
	
	/** 
	 * Set the notification handler that is invoked when the initialisation process is complete  
	 * @param hndr notification handler instance
	 * @param resTag caller defined identifier tag
	 */
	public final void setResultTarget(Handler hndr, String resTag) { 
		
		// Must be set before start(). run uses resultHandler without a null check, so a null
		// handler ends in the logged exception and no result is sent.
		resultHandler = hndr;
		pendingTag = resTag;
	}  
	
	/** 
	 * Run the initialisation process  
	 */
	@Override
	public final void run() {
		
		try { 	
			
			// register the device
			boolean authorised = registerDevice();
						
    		logMessage("i", "initialisation complete");    		
    		
    		// report back the outcome of the initialisation to the caller
    		Message msg = new Message();
    		// The result Bundle carries only "success". sendMessage delivers it on the thread that
    		// owns the target handler, not on this worker thread.
    		Bundle data = new Bundle();
    		data.putBoolean("success", authorised);
    		msg.setData(data);
    		resultHandler.sendMessage(msg);
		}
		catch (Exception err) {

    		logMessage("e", "execution error: " + err.toString());
		}
  	}
}
