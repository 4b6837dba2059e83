/*
 * Static helpers for a media player: fetching pages over HTTP and scraping them for video stream
 * addresses, housekeeping of files on external storage, display formatting, and checks of device
 * and player capabilities. httpRequest is the shared fetch path: getMediaId, the stream finders
 * and the session warm-up all call it, and it reads and writes cookies through
 * arcMediaPro.cookieManager so later requests to the same ".com" host carry them.
 * findYouTubeStreamUrl may first log in through googleLogin, then stores the HttpClient it used in
 * Downloader.httpClient so the download reuses its cookies. Nearly every method catches its own
 * exceptions, logs them through log and returns an empty string, null, false or -1; copyFile alone
 * rethrows.
 */
package sns.arcMediaPro.proInterface.buffer;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public final class MediaUtils {

	private static String userAgent = "Mozilla/5.0 (iPhone; U; CPU like Mac OS X; en) AppleWebKit/420.1 (KHTML, like Gecko) Version/3.0 Mobile/3B48b Safari/419.3";
	/**
	 * Tag used for every line written by log.
	 */
	private static final String LOG_TAG = "Functions";
	
	/**
	 * Copies src into dst with a single channel transfer of the whole source size; dst is created
	 * when absent. An IOException is logged and then rethrown to the caller, and the finally block
	 * closes whichever channels were opened.
	 */
	public static void copyFile(File src, File dst) throws IOException {
    	
    	FileChannel inChannel = null;
    	FileChannel outChannel = null;
    	
    	try {
    		
    		if(!dst.exists()) dst.createNewFile();
		    inChannel = new FileInputStream(src).getChannel();
		    outChannel = new FileOutputStream(dst).getChannel();
		    outChannel.transferFrom(inChannel, 0, inChannel.size());	      
		      
    	} catch (IOException e) {
    		
    		log("e", e.toString());
    		throw e;
    		
    	} finally {
    		
    		if(inChannel != null) inChannel.close();
        	if(outChannel != null)  outChannel.close();
    	}
  }
	
	/**
	 * Writes to the system log only while AppConfig.debugLogging is set, and only for levels "e"
	 * and "i"; any other level is dropped without output. A failure while reading the flag is
	 * itself logged with Log.e regardless of the flag.
	 */
	private static void log(String level, String message) {
		
		try {
			
			if (AppConfig.debugLogging) {
				
				if (level.equals("e")) Log.e(LOG_TAG, message);
				else if (level.equals("i")) Log.i(LOG_TAG, message);
				
			}
			
		} catch (Exception e) { Log.e(LOG_TAG, e.toString()); }
		
	}
	
	/**
	 * Opens the URL, reads it through an 8 KB buffer and decodes it as a bitmap. Returns null on
	 * an IOException and also when the stream cannot be decoded, because BitmapFactory then yields
	 * null.
	 */
	public static Bitmap downloadBitmap(String url) {
		
		Bitmap bm = null;
        
		try {
        	
            URL aURL = new URL(url);
            URLConnection conn = aURL.openConnection();
            conn.connect();
            InputStream is = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is, 8192);
            bm = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();
            
        } catch (IOException e) {
        	
            log("e", "Error getting bitmap" + e.toString());
            
        }
        
        return bm;
        
    }
	
	/**
	 * True only for a non-empty string made entirely of the ASCII digits 0 to 9: "42" passes,
	 * while "-5", "1.0", " 7" and "" fail. A null argument throws inside the try and ends as
	 * false.
	 */
	public static boolean isNumeric(String str) {
		
    	
    	try {
    		
    		if(str.length() > 0) {
    			
    			for (int i=0; i < str.length(); i++) {
    		        if ("1234567890".indexOf(str.charAt(i))==-1) {
    		            return false;
    		        }
    		    }
    			
    		    return true;
    		    
    		} else {
    			
    			return false;
    			
    		}
    		
    		
    	} catch (Exception e) {
    		
    		return false;
    		
    	}
    	
    	
    }
	
	/**
	 * Keeps every digit in order and parses them as one number, so "2.3.4" gives "234" and then
	 * 234. With no digits the result is -1; a digit run too long for an int makes parseInt throw,
	 * and the catch returns -1 as well.
	 */
	private static int versionAsInteger(String str) {
		
		int rtn = -1;
    	
    	try {
    		
    	String res = "";
    	
    	for (int i=0; i < str.length(); i++) {
            if ("1234567890".indexOf(str.charAt(i)) >= 0) {
                res += str.charAt(i);
            }
        }
    	
    	if (res.length() > 0) {
    	
    		rtn = Integer.parseInt(res);
    		
    	}
    	
    	return rtn;
    	
    	} catch (Exception e) {
    		
    		log("e", "versionAsInteger error: " + e.toString());
    		return rtn;	
    		
    	}
		
	}
	
	
	/**
	 * Fetches the page without cookies and with a 3000 ms base timeout, then takes the text after
	 * the first known link pattern, trying plain forms before their percent-encoded forms.
	 * Dailymotion ids get a "[dm]" prefix so callers can tell the source apart; the result is ""
	 * when no pattern matches or the fetch fails.
	 */
	public static String getMediaId(String streamUrl) {
		
		String mediaId = "";
		
		try {
		
			String pageHtml = httpRequest(streamUrl, "GET", "", "", false, 3000, false, null);
			
			if (pageHtml.indexOf("youtube.com/watch?v=") >= 0) {
				
				// Each offset equals the length of its marker (20, 26, 14, 18, 22 and 26
				// characters), so the substring starts right after the marker.
				mediaId = pageHtml.substring(pageHtml.indexOf("youtube.com/watch?v=") + 20);
				
			} else if (pageHtml.indexOf("youtube.com%2Fwatch%3Fv%3D") >= 0) {
				
				mediaId = pageHtml.substring(pageHtml.indexOf("youtube.com%2Fwatch%3Fv%3D") + 26);
				
			} else if (pageHtml.indexOf("youtube.com/v/") >= 0) {
				
				mediaId = pageHtml.substring(pageHtml.indexOf("youtube.com/v/") + 14);
				
			} else if (pageHtml.indexOf("youtube.com%2Fv%2F") >= 0) {
				
				mediaId = pageHtml.substring(pageHtml.indexOf("youtube.com%2Fv%2F") + 18);	
				
			} else if (pageHtml.indexOf("dailymotion.com/video/") >= 0) {
				
				mediaId = "[dm]" + pageHtml.substring(pageHtml.indexOf("dailymotion.com/video/") + 22);

			} else if (pageHtml.indexOf("dailymotion.com%2Fvideo%2F") >= 0) {
				
				mediaId = "[dm]" + pageHtml.substring(pageHtml.indexOf("dailymotion.com%2Fvideo%2F") + 26);
				
			} else {
				
				mediaId = "";
				
			}
			
			// Each cut works on the result of the previous one, so the id ends at the earliest
			// delimiter of any kind, plain or encoded; "abc123?x=1#top" becomes "abc123", and
			// "abc%26feature" becomes "abc".
			if (mediaId.indexOf("&") >= 0) mediaId = mediaId.substring(0, mediaId.indexOf("&"));
			if (mediaId.indexOf("%26") >= 0) mediaId = mediaId.substring(0, mediaId.indexOf("%26"));
			if (mediaId.indexOf("?") >= 0) mediaId = mediaId.substring(0, mediaId.indexOf("?"));
			if (mediaId.indexOf("%3F") >= 0) mediaId = mediaId.substring(0, mediaId.indexOf("%3F"));	
			if (mediaId.indexOf("#") >= 0) mediaId = mediaId.substring(0, mediaId.indexOf("#"));
			if (mediaId.indexOf("%23") >= 0) mediaId = mediaId.substring(0, mediaId.indexOf("%23"));
			if (mediaId.indexOf("\"") >= 0) mediaId = mediaId.substring(0, mediaId.indexOf("\""));
			if (mediaId.indexOf("%22") >= 0) mediaId = mediaId.substring(0, mediaId.indexOf("%22"));			
			// Only ids tagged "[dm]" are cut at the underscore, so "[dm]x1ab2c_some-title" becomes
			// "[dm]x1ab2c" while underscores in other ids are kept.
			if (mediaId.indexOf("[dm]") >= 0 && mediaId.indexOf("_") >= 0) mediaId = mediaId.substring(0, mediaId.indexOf("_"));
			
		
		} catch (Exception e) { log("e", "getMediaId error: " + e.toString()); }
		
		return mediaId;
		
	}
	
	/**
	 * Finds a direct stream URL for a video id, starting at the preferred quality and stepping
	 * down to lower ones until a URL with that format code appears in the info response. Returns
	 * "url|content-type", with "[lower_quality_<label>]" appended when a lower format was used, or
	 * "[login_failed]", "[private_video]", or "" when nothing matched or an error occurred.
	 */
	public static String findYouTubeStreamUrl(String id, SharedPreferences settings, Handler messageHandler) {
		
		String rtn = "", url = "", jsonUrl = "", khtml = "";
		ArrayList<String> al = null, videoTitle = null;
		int n = 0;
		HttpClient youtubeClient = null;
		
		try {
			
			al = new ArrayList<String>();
			al.add("5");															//- 240p
			al.add("18");  														  	//- 360p
			// The 480p entry is added to both lists under the same condition so that one index n
			// addresses a format code and its label; with youtube_mp4 on (the default) the codes
			// are 5, 18, 22, 37 and index 2 means 720p.
			if (!settings.getBoolean("youtube_mp4", true)) al.add("35");			//- 480p
			al.add("22"); 															//- 720p
			al.add("37"); 															//- 1080p
	
			videoTitle = new ArrayList<String>();
			videoTitle.add("240p");
			videoTitle.add("360p");
			if (!settings.getBoolean("youtube_mp4", true)) videoTitle.add("480p");
			videoTitle.add("720p");
			videoTitle.add("1080p");
			
			String youtubeQuality = settings.getString("youtube_quality", "5");
			// A saved quality absent from the list, such as "35" while youtube_mp4 is on, gives n
			// = -1, so the search loop never runs and the result stays "". The default "5" gives n
			// = 0, so only the lowest format is tried.
			n = al.indexOf(youtubeQuality);
			
			// Private content requires a logged-in client: an empty user name or a failed login
			// returns "[login_failed]" before any info request.
			if (Downloader.privateContent) {
				
				String youtubeUser = settings.getString("youtube_user", "");
				String youtubePwd = settings.getString("youtube_pwd", "");
				
				if (youtubeUser.length() > 0) {
					
					youtubeClient = googleLogin(youtubeUser, youtubePwd);
					
				}
				
				if (youtubeClient == null) return "[login_failed]";
				
			}
			
			// Without a login client, this request to the home page is made only for its cookies:
			// httpRequest stores the set-cookie headers in cookieManager for use by the info
			// request. Its result is overwritten on the next line.
			if(youtubeClient == null) url = httpRequest("http://www.youtube.com/?hl=en&persist_hl=1&gl=US&persist_gl=1&opt_out_ackd=1", "GET", "", "", true, 3000, false, youtubeClient);
			
			url = "http://www.youtube.com/get_video_info?&video_id=" + id + "&el=embedded&ps=default&eurl=&gl=US&hl=en";
			// convUTF decodes each line, so the embedded stream URLs and their "|" separators
			// appear in plain text. When a login client is passed, httpRequest ignores keepCookies
			// and the client's own cookie store is used.
			jsonUrl = httpRequest(url, "GET", "", "", true, 3000, true, youtubeClient);
			log("i", "decoded: " + jsonUrl);
				
			// The check is case-insensitive; any response holding that phrase gives
			// "[private_video]" and no stream search.
			if (jsonUrl.toLowerCase().indexOf("video is private") < 0) {
				
				// For private content the title, cut at the next "&" (e.g. "title=Clip&x=1" gives
				// "Clip"), is sent to messageHandler with processed = -5 and an empty filename
				// before the search starts.
				if (jsonUrl.indexOf("title=") >= 0 && Downloader.privateContent) {
					
					String title = "";
					title = jsonUrl.substring(jsonUrl.indexOf("title=") + 6);
					if (title.indexOf("&") >= 0) title = title.substring(0, title.indexOf("&"));
						
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putInt("processed", -5);
					data.putString("filename", "");
					data.putString("title", title);
					msg.setData(data);
					messageHandler.sendMessage(msg); 
						
				}
	
				// Walks n downward, from the preferred format toward index 0, stopping at the
				// first format with a usable URL.
				while (n >= 0) {
								
						log("i", "n = " + n);
					
						khtml = al.get(n);
						
						log("i", "looking for format: " + khtml);
							
						if (jsonUrl.indexOf("http://v") >= 0) {
							
							khtml = jsonUrl;
							
							while (khtml.indexOf("http://v") >= 0) {
								
								url = khtml.substring(khtml.indexOf("http://v"));
				
								if (url.indexOf("|") >= 0) url = url.substring(0, url.indexOf("|"));
												
								// The "&" on both sides keeps "&itag=5&" from matching a URL
								// tagged "&itag=52&".
								if (url.indexOf("&itag=" + al.get(n) + "&") >= 0) {
									
									break;
									
								} else {
									
									khtml = khtml.substring(khtml.indexOf("http://v") + 8);
									url = "";
									
								}
								
							}
							
							// With private content only format "5" is accepted, so higher formats
							// are skipped and the loop falls back to index 0.
							if (!al.get(n).equals("5") && Downloader.privateContent) url = "";
							
							if (url.length() > 0) {
								
								log("i", "video url: " + url);							
								
								String youtubeCookie = "";
								
								if (youtubeClient == null) {
									
									youtubeClient = new DefaultHttpClient();
									youtubeCookie = arcMediaPro.cookieManager.getCookie(url.substring(0, url.indexOf(".com/") + 4));
									log("i", "setting cookie [" + youtubeCookie + "]");
									
								}
												
								HttpGet httpGet = new HttpGet(url);
								if (youtubeCookie != null && youtubeCookie.length() > 0) httpGet.setHeader("cookie", youtubeCookie);
								// The request is made only to learn the content type from the
								// response headers; the body is not read.
								HttpResponse response = youtubeClient.execute(httpGet);
								// toString renders the whole header, name included, so the result
								// carries the header as text; a response with no entity or content
								// type throws, and the catch returns "".
								String mimetype = response.getEntity().getContentType().toString();
								log("i", "content length = " + response.getEntity().getContentLength());
								log("i", "content type = " + mimetype);
								
								// only the type is needed: the client is handed on for the download
								httpGet.abort();
								// Example: preferred "22" with youtube_mp4 on gives n = 2; if only
								// formats 18 and 5 are offered, n = 2 misses, n = 1 matches, and
								// the result ends with "[lower_quality_360p]".
								rtn = url + "|" + mimetype.toLowerCase();
								//- fallback quality selector:
								if (!youtubeQuality.equals(al.get(n))) rtn += "[lower_quality_" + videoTitle.get(n) + "]";
								
								break;
								
							}
			
						}
						
						
					n --;
					
				}
				
				// The client is handed on even when no URL was found, as long as one exists, so
				// the download reuses its cookies and connection.
				if (youtubeClient != null) Downloader.httpClient = youtubeClient;
				
			} else {
				
				//- clip is flagged as private:
				rtn = "[private_video]";
				
			}
			
		} catch (Exception e) {
			
			// Any exception returns whatever rtn held, normally "", so callers cannot tell a
			// failure from a missing stream.
			log("e", "verifyYouTubeContent error: " + e.toString());
			
		}
	
		return rtn;
		
	}
	
	/**
	 * Looks the permalink up with one REST call and returns the low-resolution preview path when
	 * present, else the full preview path, else "". Offsets 24 and 21 are the lengths of the
	 * attribute names with their opening quote, and the value ends at the closing quote.
	 */
	public static String findVeohStreamUrl(String permalink) {
		
		String mediaUrl = "";
		
		try {
		
			String pageHtml = httpRequest("http://www.veoh.com/rest/v2/execute.xml?method=veoh.video.findByPermalink&permalink=" + permalink + "&apiKey=YOUR_VEOH_API_KEY", "GET", "", "", false, 3000, false, null);
			
			if (pageHtml.indexOf("fullPreviewHashLowPath=\"") >= 0) {
										
				mediaUrl = pageHtml.substring(pageHtml.indexOf("fullPreviewHashLowPath=\"") + 24);
				mediaUrl = mediaUrl.substring(0, mediaUrl.indexOf("\""));
				
			} else if (pageHtml.indexOf("fullPreviewHashPath=\"") >= 0) {
				
				mediaUrl = pageHtml.substring(pageHtml.indexOf("fullPreviewHashPath=\"") + 21);
				mediaUrl = mediaUrl.substring(0, mediaUrl.indexOf("\""));
				
			} else {
				
				mediaUrl = "";
				
			}
			
			log("i", "mediaURL: [" + mediaUrl + "]");
		
		} catch (Exception e) { log("e", "verifyVeohContent error: " + e.toString()); }
		
		return mediaUrl;
		
	}
	
	/**
	 * Unless the dailymotion_filter setting is on, a family_filter=off cookie is stored first; the
	 * page is fetched with keepCookies so that cookie is sent. Returns the first cdn URL in the
	 * page, or "" when none is found or the fetch fails.
	 */
	public static String findDailymotionStreamUrl(String permalink, SharedPreferences settings) {
		
		String mediaUrl = "";
		
		try {
		
			if (!settings.getBoolean("dailymotion_filter", false)) arcMediaPro.cookieManager.setCookie("http://www.dailymotion.com", "family_filter=off");
			
			String pageHtml = httpRequest("http://www.dailymotion.com/video/" + permalink + "_get", "GET", "", "", true, 3000, false, null);
			
			pageHtml = pageHtml.replace("%3A", ":");
			pageHtml = pageHtml.replace("%5C%2F", "/");
			pageHtml = pageHtml.replace("%3F", "?");		
			pageHtml = pageHtml.replace("%3D", "=");
			pageHtml = pageHtml.replace("%22", "\"");	

			if (pageHtml.indexOf("http://www.dailymotion.com/cdn/") >= 0) {
										
				mediaUrl = pageHtml.substring(pageHtml.indexOf("http://www.dailymotion.com/cdn/"));
				mediaUrl = mediaUrl.substring(0, mediaUrl.indexOf("\""));
				
			} else {
				
				mediaUrl = "";
				
			}
			
			log("i", "mediaURL: [" + mediaUrl + "]");	
		
		} catch (Exception e) { log("e", "verifyVeohContent error: " + e.toString()); }
		
		return mediaUrl;
		
	}
	
	/**
	 * Performs one GET or POST and returns the body as a single string, or "" on any failure. A
	 * client passed as hc is reused and left open, and keepCookies is then ignored; otherwise a
	 * new client is built whose connect and socket timeouts are timeout + 4000 and timeout + 6000
	 * ms (3000 gives 7000 and 9000) and is shut down afterwards. Set-cookie headers are stored in
	 * cookieManager and also prefixed to the result.
	 */
	public static String httpRequest(String url, String httpRequestType, String postData, String userAgentOverride, boolean keepCookies, int timeout, boolean convUTF, HttpClient hc) {
		
		StringBuilder sb = new StringBuilder();
		String html = "";		
		
		try {
		       
			// Only spaces and square brackets are escaped, so "a b[1]" becomes "a%20b%5B1%5D";
			// every other character is sent as given.
			String myUrl = url.replace(" ", "%20").replace("[", "%5B").replace("]", "%5D");
			log("i", "requesting url [" + myUrl + "] " + keepCookies);
						
	    	HttpClient httpClient = null;
	    	if (hc != null) {
	    		
	    		keepCookies = false;
	    		httpClient = hc;
	    		
	    	} else {
	    		
		       BasicHttpParams myParams = new BasicHttpParams();
		       HttpConnectionParams.setConnectionTimeout(myParams, timeout + 4000);
		       HttpConnectionParams.setSoTimeout(myParams, timeout + 6000);
		       httpClient = new DefaultHttpClient(myParams);
		    	   
	    	}
	    	
	       HttpResponse response = null;
	       
	       if (httpRequestType == "GET") {
	    	   
	    	   HttpGet httpGet = new HttpGet(myUrl);
	    	   
	    	   if (-1L > -1L) {
	    		   
	    		   log("i", "setting content range");	    		   
	    		   httpGet.setHeader("content-range", "bytes 0-" + -1L + "/" + -1L);
	    		   
	    	   }
	    	   
	    	   if (userAgentOverride != "") httpGet.setHeader("user-agent", userAgentOverride);
	    	   if (keepCookies) httpGet.setHeader("cookie", arcMediaPro.cookieManager.getCookie(myUrl.substring(0, myUrl.indexOf(".com/") + 4)));
	           
	    	   try { response = httpClient.execute(httpGet); } 
	    	   catch (SocketTimeoutException e) { log("e", "http request timeout " + httpRequestType + ": " + e.toString());
	    	   	} catch (ClientProtocolException e1) { log("e", "error during " + httpRequestType + ": " + e1.toString());
	    	   	} catch (IOException e2) { log("e", "error during " + httpRequestType + ": " + e2.toString()); }
	           
	       } else if (httpRequestType == "POST") {
	    	   
	    	   HttpPost httpPost = new HttpPost(myUrl);
	    	   
	    	   if (userAgentOverride != "") httpPost.setHeader("user-agent", userAgentOverride);
	    	   if (keepCookies) httpPost.setHeader("cookie", arcMediaPro.cookieManager.getCookie(myUrl.substring(0, myUrl.indexOf(".com/") + 4)));
	           
	           try {
	        	   
				   if (postData != "") {
					
					   List<NameValuePair> nameValuePairs;	    		   
					   
					   // "a=1&b=2" becomes the fields (a, 1) and (b, 2); a lone "a=1" gets "&"
					   // appended so it is split the same way. Segments without "=" are skipped,
					   // and a value may contain "=" because only the first one splits.
					   if (postData.indexOf("=") >= 0) {
						if(postData.indexOf("&") == -1) postData += "&";
							
						String[] kvPairs = postData.split("&");
						nameValuePairs = new ArrayList<NameValuePair>(kvPairs.length);						
						
						for (int i=0; i<kvPairs.length; i++) {								
							
							if (kvPairs[i].indexOf("=") >= 0) {
								
								nameValuePairs.add(new BasicNameValuePair(kvPairs[i].substring(0, kvPairs[i].indexOf("=")), kvPairs[i].substring(kvPairs[i].indexOf("=") + 1)));
								log("i", "postdata: " + kvPairs[i]);								
								
							}
								
							}
							
						} else {
							
							// Post data with no "=" at all is sent as the single field
							// query=<data>.
							nameValuePairs = new ArrayList<NameValuePair>(1);	     
							nameValuePairs.add(new BasicNameValuePair("query", postData));
							log("i", "postdata: query=" + postData);
							
						}
						
						// UrlEncodedFormEntity encodes names and values itself, so callers must
						// pass raw text; text that is already percent-encoded would be encoded
						// twice.
						httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
						
				}
						
				response = httpClient.execute(httpPost);
				
	           } catch (SocketTimeoutException e) { log("e", "http request timeout " + httpRequestType + ": " + e.toString());
	           	} catch (ClientProtocolException e1) { log("e", "error during " + httpRequestType + ": " + e1.toString());
	           	} catch (IOException e2) { log("e", "error during " + httpRequestType + ": " + e2.toString()); }
	                          
	       }
	       
	       if (response != null) {
	    	   
	    	   String cookies = "";
	    	   
	    	   try {

		           // Each cookie is stored in cookieManager as it arrives and also appended, with
		           // no separator, to the text prefixed to the result.
		           for (Header header : response.getHeaders("set-cookie")) {
		        	   
		        	   cookies += header.getValue();
		        	   arcMediaPro.cookieManager.setCookie(myUrl.substring(0, myUrl.indexOf(".com/") + 4), header.getValue());
		        	   log("i", "cookie: " + header.getValue());	        	  
		           
		           }
	           
		           InputStream data = response.getEntity().getContent();
		           BufferedReader in = new BufferedReader(new InputStreamReader(data), 1024);
		           String line = "";
		           
		           // readLine strips line endings, so the result is the whole body on one line,
		           // which the scrapers search with indexOf. With convUTF each line is URL-decoded
		           // on its own, turning "+" into a space; a malformed escape throws, and the
		           // outer catch then returns "".
		           while((line = in.readLine()) != null) {
		        	   
		        	   if (convUTF) {
		        		   
			        	   sb.append(URLDecoder.decode(line, "UTF-8"));
		        		   
		        	   } else {
		        		   
			        	   sb.append(line);
		        		   
		        	   }
		        	   
		           }
		          
		           data.close();
		           // Consuming the entity frees the connection so that a client passed in as hc
		           // can serve its next request.
		           response.getEntity().consumeContent();
		           
		           html = sb.toString();
		           
		           // Example result: "[cookies=SID=1; path=/]<html>...". Callers that search the
		           // text see the cookie prefix too.
		           if (cookies.length() > 0) html = "[cookies=" + cookies + "]" + html;
	    	   
	    	   } catch (ClientProtocolException e1) { log("e", "error during " + httpRequestType + ": " + e1.toString());
	    	   	} catch (IOException e2) { log("e", "error during " + httpRequestType + ": " + e2.toString()); }
	           
	       }
	       
	       // a client made for this request is shut down, closing its connection
	       if (hc == null) httpClient.getConnectionManager().shutdown();
	       
	       log("i", "returning html [" + html + "]");
	       
		} catch (Exception e) { log("e", "httpRequest error: " + e.toString()); }
		
		return html;
		
	}
	
	/**
	 * Deletes files in the app folder on external storage and then in its Downloads subfolder:
	 * only names ending in ".tmp", or every entry when deleteAll is set. It does not recurse;
	 * deleting a non-empty folder fails quietly, and the Downloads folder is visited after its
	 * parent, so it survives unless it was already empty. A folder that cannot be listed ends the
	 * method through the outer catch.
	 */
	public static void deleteTempFiles(boolean deleteAll) {
		
		File f = null, fs = null;
		
		try {
			
			if (isStorageMounted()) {
			
				f = new File(Environment.getExternalStorageDirectory() + "/arcMedia/");
				
				if (f.exists()) {
					
					if (f.isDirectory()) {
						
						fs = null;
						File[] tempFiles = f.listFiles();
						for (int i = tempFiles.length - 1; i >= 0; i--) {
							
							if (tempFiles[i].getAbsolutePath().endsWith(".tmp") || deleteAll) {
								
								fs = new File(tempFiles[i].getAbsolutePath());
								if (fs.exists()) {
									
									try { fs.delete(); 
									} catch (Exception e2) { }
									
								}
								
							} 
							
						}
						
					}
					
				}
				
				f = new File(Environment.getExternalStorageDirectory() + "/arcMedia/Downloads/");
				if (f.exists()) {
					if (f.isDirectory()) {
						fs = null;
						File[] tempFiles = f.listFiles();
						for (int i = tempFiles.length - 1; i >= 0; i--) {
							if (tempFiles[i].getAbsolutePath().endsWith(".tmp") || deleteAll) {
								fs = new File(tempFiles[i].getAbsolutePath());
								if (fs.exists()) {
									try { fs.delete(); 
									} catch (Exception e) { }
								}
							} 
						}
					}
				}
				
			}
			
		} catch (Exception e) { log("e", "deleteTempFiles error: " + e.toString()); }
		
	}
		
	
	/**
	 * Converts milliseconds to "mm:ss", or "hh:mm:ss" when at least one hour, with each part
	 * padded to two digits and partial seconds dropped. Example: 3,725,000 ms is 3725 s, giving h
	 * = 1, m = 2, s = 5 and "01:02:05"; 65,000 ms gives "01:05".
	 */
	public static String formatDuration(long msDuration) {
		
		String rtn = "";
		
		try {
		
			long timeMillis = msDuration / 1000;
			int h = (int) (timeMillis / 3600);
		    int m = (int) ((timeMillis % 3600) / 60);
		    int s = (int) (timeMillis % 60);
		
		    String hours = (h < 10) ? "0" + h : "" + h;
		    String minutes = (m < 10) ? "0" + m : "" + m;
		    String seconds = (s < 10) ? "0" + s : "" + s;
		    
		    if (h > 0) rtn = hours + ":";
		    
		    rtn += minutes + ":" + seconds;
		
		} catch (Exception e) { log("e", "useDefaultPlayer error: " + e.toString()); }
		
		return rtn;		
	    
	}
	
	/**
	 * Groups a decimal byte count with commas, then shows counts under 1,000 as bytes and larger
	 * ones as whole thousands, truncated, in "KB": "999" gives "999 Bytes", "1234" gives "1,234"
	 * and then "1 KB", and "1234567" gives "1,234,567" and then "1,234 KB". If anything throws,
	 * the original string is returned.
	 */
	public static String formatFileSize(String str) {
		
		String rtn = "";
		
		try {
			
			rtn = str;
			
			// The limits 3, 7 and 11 count the commas already inserted, so each step fires only
			// when digits remain left of the last group; beyond three commas the rest stays
			// ungrouped, e.g. "1234567890123" gives "1234,567,890,123".
			if (rtn.length() > 3) {
				
				rtn = rtn.substring(0, rtn.length() - 3) + "," + rtn.substring(rtn.length() - 3);
				
				if (rtn.length() > 7) {
					
					rtn = rtn.substring(0, rtn.length() - 7) + "," + rtn.substring(rtn.length() - 7);
					
					if (rtn.length() > 11) {
						
						rtn = rtn.substring(0, rtn.length() - 11) + "," + rtn.substring(rtn.length() - 11);
						
					}
					
				}
				
			}
			
			// A leading minus would otherwise be followed by a comma: "-123" becomes "-,123" and
			// then "-123", which is under 5 characters and so gives "-123 Bytes".
			rtn = rtn.replace("-,", "-");
			
			try {
			
				if (rtn.length() < 5) {
					
					rtn = rtn + " Bytes"; 
					
				} else {
					
					// Dropping the last four characters removes the final comma and its three
					// digits, so the count is divided by 1000, not 1024.
					rtn = rtn.substring(0, rtn.length() - 4) + " KB";					
					
				}
				
			} catch (Exception e2) { }
				
		} catch (Exception e) { rtn = str; }
			   
	    return rtn;
	    
	}
	
	//- inserts a comma before every group of three digits (up to three separators)
	private static String addThousandsSeparators(String str) {
		
		String rtn = str;
		
		if (rtn.length() > 3) {
			
			rtn = rtn.substring(0, rtn.length() - 3) + "," + rtn.substring(rtn.length() - 3);
			
			if (rtn.length() > 7) {
				
				rtn = rtn.substring(0, rtn.length() - 7) + "," + rtn.substring(rtn.length() - 7);
				
				if (rtn.length() > 11) {
					
					rtn = rtn.substring(0, rtn.length() - 11) + "," + rtn.substring(rtn.length() - 11);
					
				}
				
			}
			
		}
		
		// Example with a sign: "-123456" becomes "-123,456", then "-,123,456", and the replace
		// leaves "-123,456".
		return rtn.replace("-,", "-");
		
	}
	
	/**
	 * Reads the default_override setting as ";"-separated entries of the form "ext" or "ext[path]"
	 * and returns true at the first entry whose ".ext" occurs anywhere in fn, matched
	 * case-sensitively, and whose path occurs in fn, matched case-insensitively. An empty path
	 * matches any file. With the default list, "3gp[/sdcard/dcim/]" matches
	 * "/sdcard/DCIM/clip.3gp" but not "/sdcard/movies/clip.3gp".
	 */
	public static boolean useDefaultPlayer(String fn, SharedPreferences settings) {
		
		boolean rtn = false;
		
		try {
			
	    	String chkFn = "";
	    	String chkPath = "";
	    	
			String tnList = settings.getString("default_override", "aac;3gp[/sdcard/dcim/];mp3;ogg;wav;wma;");
			String[] tnListItems = tnList.split(";");
						
			for (int i=0; i < tnListItems.length; i++) {
				
				if (tnListItems[i].length() > 0) {
					
					chkFn = tnListItems[i];
					
					if (tnListItems[i].indexOf("[") >= 0) {
						
						chkPath = tnListItems[i].substring(tnListItems[i].indexOf("[") + 1);
						// An entry with "[" but no "]" takes the whole rest of the entry as its
						// path.
						if (chkPath.indexOf("]") >= 0) { chkPath = chkPath.substring(0, chkPath.indexOf("]")); }
						chkFn = chkFn.substring(0, chkFn.indexOf("["));
						
					} else {
						
						chkPath = "";
						
					}
					
					// Removing dots lets an entry be written as "mp3" or ".mp3". Because the test
					// is indexOf, "song.mp3.part" matches too, while "SONG.MP3" does not match
					// "mp3".
					if (fn.indexOf("." + chkFn.replace(".", "")) >= 0 && fn.toLowerCase().indexOf(chkPath.toLowerCase()) >= 0) {
						
						rtn = true;
						break;
						
					}
					
				}
				
			}
			
		} catch (Exception e) { log("e", "useDefaultPlayer error: " + e.toString()); }
		
		return rtn;
		
	}
	
	/**
	 * Returns true as soon as the package manager resolves any of three explicit video viewer
	 * activities. A failure on one intent is logged and the next is tried; false means none
	 * resolved.
	 */
	public static boolean hasSystemPlayer(PackageManager pm) {
		
		try {
			
			ArrayList<Intent> intents = new ArrayList<Intent>();
			Intent intent = new Intent("com.android.camera");
			intent.setClassName("com.android.camera", "com.android.camera.MovieView");
			intents.add(intent);
			intent = new Intent("com.htc.album");
			intent.setClassName("com.htc.album", "com.htc.album.ViewVideo");
			intents.add(intent);
			intent = new Intent("com.cooliris.media");
			intent.setClassName("com.cooliris.media", "com.cooliris.media.MovieView");
			intents.add(intent);
			
			for(int i = 0; i < intents.size(); i++) {
				
				try {
					
				    List<ResolveInfo> list = pm.queryIntentActivities(intents.get(i), PackageManager.MATCH_DEFAULT_ONLY);
				    if (list.size() > 0) return true;
					
				} catch (Exception e2) { log("e", "intent failure: " + e2.toString()); }
				
			}
			
			return false;
		    
		} catch (Exception e) { log("e", "hasSystemPlayer error: " + e.toString()); return false; }

	}

	/**
	 * Case-insensitive substring test on Build.MODEL, so longer names containing these also match,
	 * e.g. "HTC Desire HD".
	 */
	public static boolean modelSupportsOptimisation() {
		
		try {
			
			if (
					Build.MODEL.toLowerCase().indexOf("htc desire") >= 0
					|| Build.MODEL.toLowerCase().indexOf("htc evo 4g") >= 0
					|| Build.MODEL.toLowerCase().indexOf("samsung galaxy s") >= 0
			) {
				
				return true;
								
			} else {
				
				return false;
				
			}
			
		} catch (Exception e) { log("e", "modelSupportsOptimisation error: " + e.toString()); return false; }
		
	}

	/**
	 * Free space on external storage is block size times available blocks. The cast to long comes
	 * before the multiplication because, e.g., 4096 × 1,000,000 blocks is 4,096,000,000, past the
	 * int limit. True when at least reqBytes are free; false when the query throws.
	 */
	public static boolean spaceAvailable(long reqBytes) {
		
		try {
			
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			long availBytes = (long) stat.getBlockSize() * stat.getAvailableBlocks();
			if (availBytes >= reqBytes) return true;
			
			return false;
		
		} catch (Exception e) { log("e", "spaceAvailable error: " + e.toString()); return false; }
		
	}

	/**
	 * Only the MEDIA_MOUNTED state counts, so storage mounted read-only gives false.
	 */
	public static boolean isStorageMounted() {
		
		boolean mExternalStorageAvailable = false;
		
		try {
		
			String state = Environment.getExternalStorageState();
		
			if (Environment.MEDIA_MOUNTED.equals(state)) mExternalStorageAvailable = true;
			
		} catch (Exception e) { log("e", "storageAccessible error: " + e.toString()); }
		
		return mExternalStorageAvailable;
		
	}

	/**
	 * Picks a settings key by the lower-cased file extension and returns true when its value is
	 * "download". Defaults differ: the avi, flv and wmv groups default to "undefined" (false), the
	 * mpg and vob groups to "download" (true), and any unlisted extension returns true.
	 */
	public static boolean bufferFullDownload(SharedPreferences settings, String fName) {
	
		boolean rtn = false;
		
		try {
			
			fName = fName.toLowerCase();
			                  
			if (
					fName.endsWith(".avi") || 
					fName.endsWith(".divx") || 
					fName.endsWith(".xvid")
			) {
				
				if (settings.getString("buffer_avi", "undefined").equals("download")) rtn = true;
	
	        } else if (
	        			fName.endsWith(".flv") || 
	        			fName.endsWith(".mov")
	        ) {
	        	
	        	if (settings.getString("buffer_flv", "undefined").equals("download")) rtn = true;
	        	
	        } else if (
	        			fName.endsWith(".mpeg") ||
	        			fName.endsWith(".mpg") || 
	        			fName.endsWith(".mp4")
	        ) {
	        	
	        	if (settings.getString("buffer_mpg", "download").equals("download")) rtn = true;
	        	
	        } else if (
	        			fName.indexOf(".rm") >= 0 ||
	        			fName.endsWith(".vob")
	        ) {
	        	
	        	if (settings.getString("buffer_vob", "download").equals("download")) rtn = true;
	        	
	        } else if (
	        			fName.endsWith(".asf") || 
	        			fName.endsWith(".wmv")
	        ) {
	        	
	        	if (settings.getString("buffer_wmv", "undefined").equals("download")) rtn = true;
	        	
	        } else {
	        	
	        	rtn = true;
	        	
	        }
		        
		} catch (Exception e) { log("e", "bufferFullDownload error: " + e.toString()); }
		
		return rtn;
		
	}
	
	/**
	 * On SDK level 8 or higher, finds ThumbnailUtils.createVideoThumbnail and the MINI_KIND
	 * constant by reflection and calls it with url as the file path. Older levels, a failed lookup
	 * or a thrown call give null, as does a video the platform cannot thumbnail.
	 */
	public static Bitmap getVideoThumbnail(String url) {
		
		Bitmap thumb = null;
		
		try {
			
			if (Integer.valueOf(android.os.Build.VERSION.SDK).intValue() >= 8) {
				
				int thumbnailKind = -1;
				Method m = null;
				boolean verified = false;
				
				try {
					
					Class<?> thumbnailUtils = Class.forName("android.media.ThumbnailUtils");
					Field field = Class.forName("android.provider.MediaStore$Video$Thumbnails").getField("MINI_KIND");
					thumbnailKind = (Integer) field.get(null);
					m = thumbnailUtils.getMethod("createVideoThumbnail", new Class[] { String.class, int.class });
					verified = true; 
					
				} catch (ClassNotFoundException e1) { log("e", "1)getVideoThumbnail error: " + e1.toString());
				} catch (IllegalArgumentException e2) { log("e", "2)getVideoThumbnail error: " + e2.toString());
				} catch (SecurityException e3) { log("e", "3)getVideoThumbnail error: " + e3.toString());
				} catch (IllegalAccessException e4) { log("e", "4)getVideoThumbnail error: " + e4.toString());
				} catch (NoSuchFieldException e5) { log("e", "5)getVideoThumbnail error: " + e5.toString());
				} catch (NoSuchMethodException e6) { log("e", "6)getVideoThumbnail error: " + e6.toString()); }
				
				// The method is static, so invoke gets a null receiver; verified is set only after
				// all three lookups succeed, so m is never null here.
				if (verified) thumb = (Bitmap) m.invoke(null, url, thumbnailKind);
				
			}
			
		} catch (Exception e) { log("e", "getVideoThumbnail error: " + e.toString()); thumb = null; }
		
		return thumb;
		
	}
	
	/**
	 * Builds an SmbFile for the path, with NTLM credentials from arcMediaPro when a user name is
	 * set and a null domain when domainName is empty; without a user name the plain constructor is
	 * used. Returns null if construction throws, e.g. for a malformed path.
	 */
	public static SmbFile getSmbFile(String smbPath) {
		
		NtlmPasswordAuthentication smbAuth = null;
		try {
				
			SmbFile remoteFile = null;
			
			if (arcMediaPro.userName.length() > 0) {
				
				if (arcMediaPro.domainName.length() > 0) {
					
					smbAuth = new NtlmPasswordAuthentication(arcMediaPro.domainName, arcMediaPro.userName, arcMediaPro.password);
					
				} else {
					
					smbAuth = new NtlmPasswordAuthentication(null, arcMediaPro.userName, arcMediaPro.password);
					
				}
				
			}
			
			if (smbAuth != null) {
				
				remoteFile = new SmbFile(smbPath, smbAuth);
				
			} else {
				
				remoteFile = new SmbFile(smbPath);
				
			}
				
			
			return remoteFile;
			
		} catch (Exception e) { log("e", "getSmbFile error: " + e.toString()); return null; }
		
	}
	
	/**
	 * Finds fieldName in the buffer read as text, skips the name and one further byte, and reads
	 * the next 8 bytes as a big-endian double (ByteBuffer's default order). Example: a name found
	 * at index 100 with 8 characters gives bytes 109 to 116. Returns -1 when the name is absent or
	 * too few bytes follow.
	 */
	private static double readMetaDouble(byte[] buf, String fieldName) {	
		
		double rtn = -1;
	
		try {
		
			String tmp = new String(buf);
			int n = tmp.indexOf(fieldName);
			
		    if (n >= 0) {				   
		    	byte[] itemBytes = readMetaBytes(buf, n + fieldName.length() + 1, 8);
		    	ByteBuffer bb = ByteBuffer.wrap(itemBytes);
		    	rtn = bb.getDouble();
		    	bb = null;
		    	itemBytes = null;	    	
		    }
		    
		    tmp = null;
	   	    buf = null;
	   	    
		} catch (Exception e) { log("e", "metaGetDouble error: " + e.toString()); }
	    
	    return rtn;
	  
	}
	
	/**
	 * Copies length bytes starting at offset. Running past the end of buf throws inside the loop
	 * and returns null; readMetaDouble then fails on the null array and returns -1.
	 */
	private static byte[] readMetaBytes(byte[] buf, int offset, int length) {	
		
		byte[] rtn = null;
		
		try {
		
			int n = 0;
		     
	    	rtn = new byte[length];
	    	
	    	while (n < length) {	    		
			   rtn[n] = buf[offset];
			   offset++;
			   n++;	
	    	}
		   	  
		} catch (Exception e) { log("e", "metaGetBytes error: " + e.toString()); rtn = null; }
	   
	    return rtn;
	     
	}
	
	/**
	 * Like readMetaDouble but skips the name plus 3 bytes and reads a fixed 24 bytes as text, so
	 * bytes beyond the actual value are included. Returns null when the name is absent.
	 */
	private static String readMetaString(byte[] buf, String fieldName) {	
		
		String rtn = null;
		
		try {

			String tmp = new String(buf);
			int n = tmp.indexOf(fieldName);
	
		    if (n >= 0) {	   
		    	byte[] itemBytes = readMetaBytes(buf, n + fieldName.length() + 3, 24);
		    	rtn = new String(itemBytes);	    	
		   	  }
		   
		} catch (Exception e) { log("e", "metaGetString error: " + e.toString()); }
	    
	    return rtn;	   
	     	
	}	
	
	/**
	 * A single read fills at most 400 bytes, and fewer may arrive, leaving the rest zero; the
	 * stream's position moves past what was read. Returns the "filesize" value, or -1.
	 */
	private static double readMetaFileSize(InputStream data) {
		
		double rtn = -1;
		
		try {
		
			byte[] buf = new byte[400];		   
		    data.read(buf);
		    rtn = readMetaDouble(buf, "filesize");
		   
		} catch (Exception e) { log("e", "metaGetFileSize error: " + e.toString()); }
	    
	    return rtn;
	     
	}
	
	/**
	 * Logs in by walking the sign-in pages by hand for exactly 9 requests, following Location
	 * headers and form actions and collecting hidden form fields, then posting the credentials
	 * once a GALX cookie appears on a login page. Returns the client with its session cookies, or
	 * null if the credentials post lacks "logindone", if LOGIN_INFO or YT_SID is missing at the
	 * end, or on any exception.
	 */
	private static HttpClient googleLogin(String userName, String password) {
		
		HttpClient hc = null;
		
		try {
			
			log("i", "attempting google login [user = " + userName + "]");
			
			hc = getTolerantClient();
	    	
	    	//-http params:
	    	hc.getParams().setParameter("http.protocol.cookie-policy", "compatibility");
	    	hc.getParams().setParameter("http.useragent", "Mozilla/5.0");
	    	// Automatic redirects are off so that every Location header reaches the loop and the
	    	// cookie store is examined after each hop.
	    	hc.getParams().setParameter("http.protocol.handle-redirects", false);
	    	
	
	     	String googleLocation = "", googleCookies = "", httpHtml = "", httpUrl = "", GALX = "", dsh = "", uilel = "";
	     	int n = 1;
	     	httpUrl = "http://www.youtube.com/";
	     	
	     	//- follow the login pages for at most 9 requests
	     	while (n <= 9) {
	     		
	     		log("i", httpUrl);
	        	
	     		HttpResponse response;
		     	// Requests are GETs until GALX is known; after that the next request posts the
		     	// sign-in form with the collected fields.
		     	if (GALX.length() == 0) {
		     		
		     		response = hc.execute(new HttpGet(httpUrl));
		     		
		     	} else {
	     		   
	    	       HttpPost httpPost = new HttpPost(httpUrl);
		     		
		     	   List<NameValuePair> nameValuePairs = null;
		     	   nameValuePairs = new ArrayList<NameValuePair>();
	    	       
	    	       nameValuePairs.add(new BasicNameValuePair("uilel", uilel));
	    	       nameValuePairs.add(new BasicNameValuePair("dsh", dsh));
	    	       nameValuePairs.add(new BasicNameValuePair("timeStmp", ""));
	    	       nameValuePairs.add(new BasicNameValuePair("secTok", ""));
	    	       nameValuePairs.add(new BasicNameValuePair("GALX", GALX));
	    	       nameValuePairs.add(new BasicNameValuePair("Email", userName));
	    	       nameValuePairs.add(new BasicNameValuePair("Passwd", password));
	    	       nameValuePairs.add(new BasicNameValuePair("PersistentCookie", "yes"));
	    	       nameValuePairs.add(new BasicNameValuePair("rmShown", "1"));
	    	       nameValuePairs.add(new BasicNameValuePair("signIn", "Sign in"));
	    	       nameValuePairs.add(new BasicNameValuePair("asts", ""));
	    	           
	    	       httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	    	       response = hc.execute(httpPost);
    	       
		     	}
	    	
	         for (Header header : response.getAllHeaders()) {
	            	 
	             // googleLocation keeps its value across passes until it is followed, which clears
	             // it.
	             if (header.getName().equals("Location")) { googleLocation = header.getValue(); }
	    		            	 
	         }
	        	      
	    	 java.io.InputStream data = response.getEntity().getContent();
	    	 java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(data), 1024);
	    	 StringBuilder sb = new StringBuilder();
	    	 String line = "";
	    	 
	    	 while((line = in.readLine()) != null) {
	    		 
	    		 sb.append(line);
	    		 
	    	 }
	    	 
	    	 data.close();
	    	 
	    	 httpHtml = sb.toString();
	    	 
	    	 // Only the response to the credentials post is checked; its body must contain
	    	 // "logindone" in any case, or the login fails at once.
	    	 if (httpUrl.toLowerCase().indexOf("serviceloginauth") >= 0) {
	    		 
	    		 if (httpHtml.toLowerCase().indexOf("logindone") == -1) {
	    			 
	    			 log("e", "login failure");
	    			 return null;
	    			 
	    		 }
	    		 
	    	 }
	    	 
	    	googleCookies = "";
	    	
	     	// The cookie text is rebuilt each pass from the whole store as comma-separated
	     	// name=value pairs, and GALX is read from it; the cast requires getTolerantClient to
	     	// return a DefaultHttpClient.
	     	for (Cookie c : ((DefaultHttpClient) hc).getCookieStore().getCookies()) {
	     		
	     		if (googleCookies.length() > 0) googleCookies += ",";
	     		googleCookies += c.getName() + "=" + c.getValue();
	     		if (c.getName().toLowerCase().equals("galx")) GALX = c.getValue();
	     		
	     	}
	    	
	    	// GALX is kept only when the page just fetched was a login page, so a post always
	    	// follows that page and targets the form action read from it below.
	    	if (httpUrl.indexOf("ServiceLogin") == -1) GALX = "";
	    	
	    	// Order of choice: follow a redirect unless it leads back to the home page or to the
	    	// passive login; on the home page, use the link before "Sign In"; from the account
	    	// page, go to the fixed login URL; otherwise use a fixed page once LOGIN_INFO exists,
	    	// or else a scripted redirect or the page's form.
	    	if (googleLocation.length() > 0 && !googleLocation.equals("http://www.youtube.com/") && googleLocation.indexOf("ServiceLogin?passive") == -1) {
	    	
	        	httpUrl = googleLocation;
	        	googleLocation = "";
	        	
	    	} else if (httpUrl.equals("http://www.youtube.com/")) {
	    		
	    		if (httpHtml.indexOf("Sign In") >= 0) {
	    			
	    			String tmpStr = httpHtml.substring(0, httpHtml.indexOf("Sign In"));
	    			
	    			if (tmpStr.indexOf("href=\"") >= 0) {
	    			
	    				// lastIndexOf picks the href nearest before the "Sign In" text, which is
	    				// the link that encloses it.
	    				tmpStr = tmpStr.substring(tmpStr.lastIndexOf("href=\"") + 6);
	    				tmpStr = tmpStr.substring(0, tmpStr.indexOf("\""));
	    				httpUrl = tmpStr;
	    				
	    			}
	    		
	    		}
	    		
	    	} else if (httpUrl.equals("https://www.google.com/accounts/ManageAccount")) {
	    		
	    		httpUrl = "https://www.google.com/accounts/ServiceLogin?service=youtube&passive=true&continue=http%3A%2F%2Fwww.youtube.com%2Fsignin%3Faction_handle_signin%3Dtrue";
	    		
	    	} else {
	    		
	    		if (googleCookies.indexOf("LOGIN_INFO") >= 0) httpUrl = "http://www.youtube.com/watch?v=QihXHv8uwYQ";	    		
	    		else {
		    		
		    		if (httpHtml.indexOf("location.replace(\"") >= 0 && httpHtml.indexOf("url=&#39;") >= 0) {
		    			
		    			// 9 is the length of "url=&#39;"; the URL ends at the next "&#39;", and
		    			// "&amp;" is turned back into "&".
		    			httpUrl = httpHtml.substring(httpHtml.indexOf("url=&#39;") + 9);
		    			httpUrl = httpUrl.substring(0, httpUrl.indexOf("&#39;"));
		    			httpUrl = httpUrl.replace("&amp;", "&");
		    			
		    		} else {
		    			
		    			if (httpHtml.indexOf("action=\"") >= 0) {
		    				
		    				httpUrl = httpHtml.substring(httpHtml.indexOf("action=\"") + 8);
		    				httpUrl = httpUrl.substring(0, httpUrl.indexOf("\""));
		    			
		    			}
		    			
		    			if (httpHtml.indexOf("name=\"uilel\"") >= 0) {
		    				
		    				// Offsets 12 and 10 are the lengths of name="uilel" and name="dsh";
		    				// the value is then read from the following value=" attribute up to
		    				// its closing quote.
		    				uilel = httpHtml.substring(httpHtml.indexOf("name=\"uilel\"") + 12);
		    				uilel = uilel.substring(uilel.indexOf("value=\"") + 7);
		    				uilel = uilel.substring(0, uilel.indexOf("\""));
		    			
		    			}
		    			
		    			if (httpHtml.indexOf("name=\"dsh\"") >= 0) {
		    				
		    				dsh = httpHtml.substring(httpHtml.indexOf("name=\"dsh\"") + 10);
		    				dsh = dsh.substring(dsh.indexOf("value=\"") + 7);
		    				dsh = dsh.substring(0, dsh.indexOf("\""));
		    			
		    			}
		    			
	    			}	    			
	    			
	    		}
	    		
	    	}
	
	    	n ++;
	   	
	     }
	    
	    // The loop never stops early on success, so both cookies are checked only after all nine
	    // requests.
	    if (googleCookies.indexOf("LOGIN_INFO") == -1 || googleCookies.indexOf("YT_SID") == -1) {
	     	
	    	log("e", "failed to log in to youtube account");
			return null;
	    	
	     }
	    	
	   } catch (Exception e) { log("e", "googleLogin error: " + e.toString()); hc = null; }
	       
	   return hc;
	      
	}
	
	/**
	 * Returns a plain DefaultHttpClient; googleLogin depends on that concrete type to read the
	 * cookie store.
	 */
	private static DefaultHttpClient getTolerantClient() {
		
		DefaultHttpClient hc = null;
		
		hc = new DefaultHttpClient();    
		
        return hc;
        
	}
	
}
