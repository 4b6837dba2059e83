package sns.arcMediaPro.proInterface.buffer;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public final class DownloaderThread extends Thread {
	private static final String TAG = "DownloaderThread";
	
	/**
	 * Read by run between steps and during each 100 ms sleep slice; once true, the polling loop
	 * exits and the relay result and final title message are not sent, while info, direct and
	 * login messages are sent regardless.
	 */
	public boolean cancelled = false;
	private Handler handler = null;
	private String request = "";
	/**
	 * When false, run first tries to resolve a stream URL itself before using the relay; it also
	 * decides whether a relay filename gets the lower-quality marker.
	 */
	private boolean directAccess = false;
	private SharedPreferences prefs = null;
	
	/**
	 * Messages are dropped unless AppConfig.debugLogging is set; type "e" and "i" are the only types
	 * written.
	 */
	private static void log(String strType, String strMsg) {
	    // Writes log messages when debug logging is enabled
	    try {
	        if (AppConfig.debugLogging) {
	            if (strType.equals("e"))
	                Log.e(TAG, strMsg);
	            else if (strType.equals("i"))
	                Log.i(TAG, strMsg);
	        }
	    } catch (Exception e) {
	        Log.e(TAG, e.toString());
	    }
	}

	/**
	 * Fetches the page and scrapes a title and thumbnail URL with plain string searches, returning
	 * "title|image|" for run to split on the first two pipes; a URL matching neither site yields
	 * "||".
	 */
	private String getMediaInfo(String strUrl) {
		String strReturn = "";
		
		try {
			log("i", "parsing: [" + strUrl + "]");
			
			String strHtml = "";
			boolean blnFamilyFilter = false;
			// Turn family filter off unless enabled in preferences
			if (strUrl.indexOf("dailymotion.com") >= 0 && prefs.getBoolean("dailymotion_filter", false) == false) {
				arcMediaPro.cookieManager.setCookie("http://www.dailymotion.com", "family_filter=off");
				blnFamilyFilter = true;
			}
			
			strHtml = MediaUtils.httpRequest(strUrl, "GET", "", "", blnFamilyFilter, 3000, false, null);
			
			String strTitle = "";
			String strImage = "";
			if (strUrl.indexOf("dailymotion.com") >= 0) {
				
				// Extract media title. Some characters are still encoded e.g. &#039;
				if (strHtml.indexOf("og:title") >= 0) {
					// Offsets equal the marker lengths: +8 skips og:title and +9 skips content=".
					// E.g. og:title" content="It&#039;s here"> yields It&#039;s here; without
					// content=" the whole rest of the page is kept.
					strTitle = strHtml.substring(strHtml.indexOf("og:title") + 8);
					if (strTitle.indexOf("content=\"") >= 0) {
						strTitle = strTitle.substring(strTitle.indexOf("content=\"") + 9);
						strTitle = strTitle.substring(0, strTitle.indexOf("\""));
					}
					log("i", "title: [" + strTitle + "]");
				}
				
				// Extract media image url
				if (strHtml.indexOf("og:image") >= 0) {
					strImage = strHtml.substring(strHtml.indexOf("og:image") + 8);
					if (strImage.indexOf("content=\"") >= 0) {
						strImage = strImage.substring(strImage.indexOf("content=\"") + 9);
						strImage = strImage.substring(0, strImage.indexOf("\""));
					}
					log("i", "thumb: [" + strImage + "]");
				}
				
			} else if (strUrl.indexOf("veoh.com") >= 0) {
				
				// Extract media title
				if (strHtml.indexOf("title=\"") >= 0) {
					// +7 skips title="; the first title attribute in the response wins.
					strTitle = strHtml.substring(strHtml.indexOf("title=\"") + 7);
					strTitle = strTitle.substring(0, strTitle.indexOf("\""));
					log("i", "title: [" + strTitle + "]");
				}
				// Video unavailable
				if (strHtml.indexOf("fullPreviewHashLowPath") == -1 && strHtml.indexOf("fullPreviewHashPath") == -1)
					strTitle = "[unavailable]" + strTitle;
				
				// Extract media image url
				if (strHtml.indexOf("fullMedResImagePath=\"") >= 0) {
					// Markers are tried in this order and the first match wins; each offset is the
					// marker length, e.g. fullMedResImagePath=" is 21 characters.
					strImage = strHtml.substring(strHtml.indexOf("fullMedResImagePath=\"") + 21);
					strImage = strImage.substring(0, strImage.indexOf("\""));
				} else if (strHtml.indexOf("fullHighResImagePath=\"") >= 0) { 
					strImage = strHtml.substring(strHtml.indexOf("fullHighResImagePath=\"") + 22);
					strImage = strImage.substring(0, strImage.indexOf("\""));
				} else if (strHtml.indexOf("medResImage=\"") >= 0) { 
					strImage = strHtml.substring(strHtml.indexOf("medResImage=\"") + 13);
					strImage = strImage.substring(0, strImage.indexOf("\""));
				} else if (strHtml.indexOf("highResImage=\"") >= 0) { 
					strImage = strHtml.substring(strHtml.indexOf("highResImage=\"") + 14);
					strImage = strImage.substring(0, strImage.indexOf("\""));
				}
				log("i", "thumb: [" + strImage + "]");
			}
			
			// Only &#039; is decoded; other entities stay in the title.
			strReturn = strTitle.replace("&#039;", "'") + "|" + strImage + "|";
			
		} catch (Exception e) {
			Log.e(TAG, "getMediaInfo error: " + e.toString());
			// Keeps the two-pipe shape so run's substring splitting still finds both separators
			// and yields an empty title and image URL.
			strReturn = "||";
		}
		return strReturn;
	}
	
	public final void configure(Handler handler, String request, boolean directAccess, SharedPreferences prefs) {
		this.handler = handler;
		this.request = request;
		this.directAccess = directAccess;
		this.prefs = prefs;
	}
	
	@Override
	public final void run() {
		try {
			
			// Variable declaration
			String strSitePrefix = "";
			String strTitle = "";
			Bitmap bmpImage;
			String strId = "";
			String strFilename = "";
			String strResponse = "";
			int intCheckId = 0;
			int processed = -1;
			int intWaitTime = 0;
			String strServer = "";
			
			log("i", "request: [" + request + "]");
			
			// A [parse] request is first reduced to an id by getMediaId, then the id's [dm] or
			// [ve] marker picks the site; an id with neither sends -4 with an empty title and no
			// thumbnail.
			if (request.startsWith("[parse]") || request.startsWith("[dm]") || request.startsWith("[ve]")) {
				
				if (request.startsWith("[parse]"))
					strId = MediaUtils.getMediaId(request.replace("[parse]", ""));
				else
					strId = request;
				
				// Populate media information based on site prefix 
				if (strId.indexOf("[dm]") >= 0) {
					strSitePrefix = "[dm]";
					String strInfo = getMediaInfo("http://www.dailymotion.com/video/" + strId.replace(strSitePrefix, ""));
					// Splits "title|image|": the first pipe ends the title, and the text up to the
					// next pipe is the thumbnail URL.
					strTitle = strInfo.substring(0, strInfo.indexOf("|"));
					strInfo = strInfo.substring(strInfo.indexOf("|") + 1);
					bmpImage = MediaUtils.downloadBitmap(strInfo.substring(0, strInfo.indexOf("|")));
				} else if (strId.indexOf("[ve]") >= 0) {
					strSitePrefix = "[ve]";
					String strInfo = getMediaInfo("http://www.veoh.com/rest/v2/execute.xml?method=veoh.video.findByPermalink&permalink=" + strId.replace(strSitePrefix, "") + "&apiKey=YOUR_VEOH_API_KEY");
					strTitle = strInfo.substring(0, strInfo.indexOf("|"));
					strInfo = strInfo.substring(strInfo.indexOf("|") + 1);
					bmpImage = MediaUtils.downloadBitmap(strInfo.substring(0, strInfo.indexOf("|")));
				} else
					bmpImage = null;
				
				// Display media information
				Message msg2 = new Message();
				Bundle b2 = new Bundle();
				// -4 marks an information-only result; the thumbnail key is left out rather than
				// set when no image was downloaded.
				b2.putInt("processed", -4);
				b2.putString("filename", strId);
				b2.putString("title", strTitle);
				if (bmpImage != null)
					b2.putParcelable("thumbnail", bmpImage);
				msg2.setData(b2);
				handler.sendMessage(msg2);
				
			} else if (request.startsWith("http://")) {
				
				String strStreamUrl = "";
				boolean blnLoginFailed = false;
				boolean blnPrivate = false;
				boolean blnDirect = false;
				
				// Direct download
				if (directAccess == false) {
					
					log("i", "attempting direct access ...");
					// The lookup is keyed by a "[yt]-", "[dm]-" or "[ve]-" marker, and the text
					// after its five characters is the id; a request without any of them goes to
					// the relay.
					strId = request;
					
					if (strId.indexOf("[yt]-") >= 0) {
						strId = strId.substring(strId.indexOf("[yt]-")+5);
						strStreamUrl = MediaUtils.findYouTubeStreamUrl(strId, prefs, handler);
						
						// Invalid username or password
						if (strStreamUrl.indexOf("[login_failed]") >= 0) {
							log("i", "login failed");
							blnLoginFailed = true;
						
						// Video is private content
						} else if (strStreamUrl.indexOf("[private_video]") >= 0) {
							log("i", "private video (unaccessible)");
							blnPrivate = true;
						
						// Content is directly accessible
						} else if (strStreamUrl.indexOf("|content-type: ") >= 0) {
							log("i", "content accessible directly");
							strFilename = strStreamUrl.replace("|content-type: ", "&type=");
							log("i", "filename: [" + strFilename + "]");
							// Return result to user
							blnDirect = true;
						}
						
					} else if (strId.indexOf("[dm]-") >= 0) {
						strId = strId.substring(strId.indexOf("[dm]-")+5);
						strStreamUrl = MediaUtils.findDailymotionStreamUrl(strId, prefs);
						
						// Provide direct access to content
						if (strStreamUrl.length() > 0) {
							log("i", "content accessible directly");
							strFilename = strStreamUrl;
							log("i", "filename: [" + strFilename + "]");
							blnDirect = true;
						}
						
					} else if (strId.indexOf("[ve]-") >= 0) {
						strId = strId.substring(strId.indexOf("[ve]-")+5);
						strStreamUrl = MediaUtils.findVeohStreamUrl(strId);
						
						// Provide direct access to content
						if (strStreamUrl.length() > 0) {
							log("i", "content accessible directly");
							strFilename = strStreamUrl;
							log("i", "filename: [" + strFilename + "]");
							blnDirect = true;
						}
					}
				}
				
				// Do not continue remote processing if login failed or video is private
				if (blnLoginFailed || blnPrivate) {
					Message msg = new Message();
					Bundle b = new Bundle();
					// The failure marker goes in filename so the receiver can tell the two cases
					// apart; a relay failure sends -1 with an empty filename instead.
					b.putInt("processed", -1);
					if (blnLoginFailed == true)
						b.putString("filename", "[login_failed]");
					else
						b.putString("filename", "[private_video]");
					b.putString("title", "");
					msg.setData(b);
					handler.sendMessage(msg);
				
				// Video is directly accessible
				} else if (blnDirect == true)
					{
					Message msg = new Message();
					Bundle b = new Bundle();
					// 8 carries a directly usable URL and no title.
					b.putInt("processed", 8);
					b.putString("filename", strFilename);
					msg.setData(b);
					handler.sendMessage(msg);
				
				// Connection to relay server required
				} else {
					// Read once up front; any value other than "5" later appends the lower-quality
					// marker to a relay filename when direct access was attempted.
					String strQuality = prefs.getString("youtube_quality", "5");
					// Submit media request to server
					strResponse = MediaUtils.httpRequest(request, "GET", "", "", false, 3000, false, null);
					// The server acknowledges with [success=N], and N becomes the check id in
					// every poll; without it -1 is sent with empty filename and title.
					if (strResponse.indexOf("[success=") >= 0) {
						strResponse = strResponse.substring(strResponse.indexOf("[success=") + 9);
						intCheckId = Integer.parseInt(strResponse.substring(0, strResponse.indexOf("]")));
						// Cleared so the loop's [no comm id] test starts from an empty string.
						strResponse = "";
						
						if (cancelled == false)
							// Display as busy
							while (processed < 6 && intWaitTime < 32 && strResponse.indexOf("[no comm id]") == -1 && cancelled == false) {
								if (cancelled == false)
								{
									Message msg2 = new Message();
									Bundle b2 = new Bundle();
									// -3 tells the receiver the relay is still busy; one is sent
									// per poll.
									b2.putInt("processed", -3);
									b2.putString("filename", "");
									b2.putString("title", "");
									msg2.setData(b2);
									handler.sendMessage(msg2);
								}
								intWaitTime++;
								// Check whether Media is processed
								strResponse = MediaUtils.httpRequest("http://www.media-relay.example/comm/appcomm.aspx?devId=" + arcMediaPro.deviceId + "&msg=[AMcheckId~" + intCheckId + "]", "GET", "", "", false, 3000, false, null);
								
								if (strResponse.indexOf("[processed=") >= 0) {
									// The code runs from [processed= to the first pipe, e.g.
									// [processed=5|... gives 5.
									strResponse = strResponse.substring(strResponse.indexOf("[processed=") + 11);
									processed = Integer.parseInt(strResponse.substring(0, strResponse.indexOf("|")));
									
									// Server ready for connection
									if (processed == 2 || processed == 5)
									{
										// Format URL
										strServer = "";
										if (strResponse.indexOf("[filename=") >= 0) {
											strResponse = strResponse.substring(strResponse.indexOf("[filename=") + 10);
											strFilename = strResponse.substring(0, strResponse.indexOf("]"));
										}
										if (strResponse.indexOf("[server=") >= 0) {
											strResponse = strResponse.substring(strResponse.indexOf("[server=") + 8);
											strServer = strResponse.substring(0, strResponse.indexOf("]"));
										}
										strFilename = strServer + strFilename;
										// Force lower quality
										if (directAccess == false && strQuality.equals("5") == false)
											strFilename += "[lower_quality_240p]";
										processed = 7;
									}
									else if (processed == 6)
										log("i", "media unavailable from server");
								}
								
								// Sleep for two seconds
								if (processed < 6) {
									// Two seconds in 20 slices of 100 ms so a cancel is noticed
									// quickly; 32 polls bound the wait to roughly 64 seconds plus
									// request time.
									for (int i=1; i<=20; i++)
									{
										if (cancelled) break;
										Thread.sleep(100);
									}
								}
							}
						
						// Sends the code the loop ended with: 7 with the built filename, 6 when
						// unavailable, or the last lower value after a timeout.
						if (cancelled == false) {
							Message msg = new Message();
							Bundle b = new Bundle();
							b.putInt("processed", processed);
							b.putString("filename", strFilename);
							msg.setData(b);
							handler.sendMessage(msg);
						}
					} else {
						if (cancelled == false) {
							Message msg = new Message();
							Bundle b = new Bundle();
							b.putInt("processed", -1);
							b.putString("filename", "");
							b.putString("title", "");
							msg.setData(b);
							handler.sendMessage(msg);
						}
					}
				}
			} else {
				// Get Thumbnail Image from YouTube servers
				bmpImage = MediaUtils.downloadBitmap("http://img.youtube.com/vi/" + request + "/2.jpg");
				
				// Display media thumbnail ASAP
				Message msg1 = new Message();
				Bundle b1 = new Bundle();
				b1.putInt("processed", -2);
				b1.putString("filename", request);
				b1.putString("title", "");
				b1.putParcelable("thumbnail", bmpImage);
				msg1.setData(b1);
				handler.sendMessage(msg1);
				
				// Retrieve media details
				strTitle = "";
				strResponse = MediaUtils.httpRequest("http://gdata.youtube.com/feeds/api/videos/" + request, "GET", "", "", false, 3000, false, null);
				
				// Isolate media title
				if (strResponse.indexOf("<title") >= 0) {
					// Takes the text between the first <title tag's closing > and the next </; if
					// any part is missing the title stays empty.
					strResponse = strResponse.substring(strResponse.indexOf("<title") + 6);
					if (strResponse.indexOf(">") >= 0) {
						strResponse = strResponse.substring(strResponse.indexOf(">") + 1);
						if (strResponse.indexOf("</") >= 0)
							strTitle = strResponse.substring(0, strResponse.indexOf("</"));
					}
				}
				
				// Retrieve whether video is private
				Downloader.privateContent = false;
				if (strTitle.toLowerCase().equals("private video")) {
					log("i", "private content");
					Downloader.privateContent = true;
				}
				
				// Return data to UI Thread
				if (cancelled == false) {
					Message msg2 = new Message();
					Bundle b2 = new Bundle();
					// A second -2 message for the same id, now with the title, so the receiver
					// normally sees two -2 messages per id.
					b2.putInt("processed", -2);
					b2.putString("filename", request);
					b2.putString("title", strTitle);
					b2.putParcelable("thumbnail", bmpImage);
					msg2.setData(b2);
					handler.sendMessage(msg2);
				}
			}
			if (cancelled)
				log("i", "download terminated");
		} catch (Exception e) {
			// Any failure, including an unparsable relay reply, ends the thread here without a
			// message for the failed step.
			log("e", e.toString());
		}
	}
}
