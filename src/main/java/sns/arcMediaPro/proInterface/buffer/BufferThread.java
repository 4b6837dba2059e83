/*
 * Fetches one remote media source, either an HTTP URL or an SMB file, into a file under the
 * external-storage "arcMedia" folder, writing 16 KB chunks and sending progress Bundles to the
 * handler. configure must run before start; run then takes the HTTP or the SMB branch, opens the
 * output in append or overwrite mode, and reads until the known total is reached, cancelled is
 * set, or a partial-copy request breaks the read. For HTTP, while the source may still be growing,
 * it polls a size service and reopens the stream with a Range header at the current file length.
 * Errors, termination and completion are reported with "percent" set to "-1" plus a flag, and
 * notifyHandler gets short notes.
 */
package sns.arcMediaPro.proInterface.buffer;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Downloads an HTTP URL or buffers an SMB file into external storage, resuming from the existing
 * file length. Progress goes to the handler under "percent", and "-1" marks a special or final
 * event.
 */
public final class BufferThread extends Thread {
	private static final String TAG = "BufferThread";
	/**
	 * Checked at the top of each outer pass and after each written chunk; when set, the loop stops
	 * and the finally block sends a "terminated" message.
	 */
	public boolean cancelled = false;
	/**
	 * Set during a large first transfer; it breaks the read loop so the partial file is copied to
	 * a .tmp file and announced, then is reset.
	 */
	private boolean cacheRequested = false;
	public boolean finished = false;

	private Handler handler = null;
	
	private Handler notifyHandler = null;
	
	private SmbFile remoteFile = null;
	private String url = "";
	/**
	 * When false, an existing file is truncated and the transfer starts again at byte 0.
	 */
	private boolean append = false;
	/**
	 * Taken from streamOnly: reports progress more often, never requests the partial copy, and for
	 * HTTP URLs without "&mediaId=" sleeps after each chunk.
	 */
	private boolean streaming = false;
	/**
	 * Key handed to the cookie manager; an empty value means no cookie header is sent.
	 */
	private String cookie = "";
	
	/**
	 * Once true it stays true, so the partial copy happens at most once per thread.
	 */
	private boolean cacheDone = false;
	
	/**
	 * Set when the resumed length already equals the size from the size service or response;
	 * reading is skipped and the final "complete" note is not sent.
	 */
	private boolean alreadyComplete = false;
	
	private HttpClient httpClient = null;
	
	/**
	 * Sends the note under "note"; any exception, including a null notifyHandler, is logged
	 * instead of thrown.
	 */
	private void sendNotification(String note) {
		try {
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("note", note);
			msg.setData(data);
			notifyHandler.sendMessage(msg);
		} catch (Exception ex) {
			log("e", "sendNotification error: " + ex.toString());
		}
	}
	
	/**
	 * Writes only when AppConfig.debugLogging is on; priorities other than "e" and "i" are
	 * dropped.
	 */
	private static void log(String priority, String msg) {
		try {
			if (AppConfig.debugLogging) {
				if (priority.equals("e")) {
					Log.e(TAG, msg);
				} else if (priority.equals("i")) {
					Log.i(TAG, msg);
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.toString());
		}
	}
	
	/**
	 * Compares canonical paths, so ".." segments or links that leave the folder give false; the
	 * trailing separator stops a sibling such as "Downloads2" from matching "Downloads".
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String folderPath = folder.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(folderPath);
	}
	
	public BufferThread() {}
	
	/**
	 * Replaces only the progress handler; the notification handler and the source stay as
	 * configured.
	 */
	public final void setHandler(Handler h) {
		handler = h;
	}
	
	/**
	 * When remoteFile is not null it is used instead of url. A given activeClient is reused with
	 * its state; otherwise a new DefaultHttpClient is made.
	 */
	public final void configure(Handler handler, Handler notifyHandler, SmbFile remoteFile, String url, boolean append, boolean streamOnly, String cookie, HttpClient activeClient) {
		this.handler = handler;
		this.notifyHandler = notifyHandler;
		this.remoteFile = remoteFile;
		this.url = url;
		this.append = append;
		this.streaming = streamOnly;
		this.cookie = cookie;
		
		if (activeClient != null) {
			log("i", "<<using active client>>");
			httpClient = activeClient;
			this.cookie = cookie;
		} else {
			httpClient = new DefaultHttpClient();
		}
	}
	
	@Override
	public final void run() {
		String filename = "";
		
		InputStream streamIn = null;
		SmbFileInputStream smbInput = null;
		File checkFile = null;
		
		String mediaId = "";
		
		long current = 0;
		long total = 0;
		long previousTotal = 0;
		long abstotal = -1;
		
		FileOutputStream fileOut = null;
		
		try {
			log("i", "buffer_thread started");
			
			// mkdir creates only the last folder level.
			String currPath = Environment.getExternalStorageDirectory().toString() + "/arcMedia";
			File bufferPath = new File(currPath);
			if (!bufferPath.exists()) {
				bufferPath.mkdir();
			}
			log("i", "buffer path: " + currPath);
			
			String targetURL = url;
			if (remoteFile != null) {
				targetURL = remoteFile.getPath();
			}
			
			if (targetURL.length() > 0) {
				log("i", "downloading: " + targetURL);
				
				cacheRequested = false;
					
				if (targetURL.startsWith("http://") && url.length() > 0) {
					currPath += "/Downloads";
					File downloadFolder = new File(currPath);
					if (!downloadFolder.exists()) {
						downloadFolder.mkdir();
					}
					
					// 9 is the length of "&mediaId=", so ".../v?x=1&mediaId=abc" gives "abc"; for
					// the two named hosts the parameter is removed from the request URL.
					if (targetURL.indexOf("&mediaId=") >= 0) {
						mediaId = targetURL.substring(targetURL.indexOf("&mediaId=") + 9);
					
						if (targetURL.indexOf("dailymotion.com") >= 0 || targetURL.indexOf("veoh.com") >= 0) {
							targetURL = targetURL.substring(0, targetURL.indexOf("&mediaId="));
						}
					
					} else {
						// Without the parameter the id is the last path segment up to its first
						// dot, so ".../clip.part.flv" gives "clip".
						mediaId = targetURL.substring(targetURL.lastIndexOf("/") + 1);
						
						if (mediaId.indexOf(".") >= 0) {
							mediaId = mediaId.substring(0, mediaId.indexOf("."));
						}
					}
					
					if (targetURL.indexOf("&type=video/mp4") >= 0) {
						filename = currPath + "/" + mediaId + ".mp4";
					
					} else {
						filename = currPath + "/" + mediaId + ".flv";
					}
					
					log("i", "mediaId: [" + mediaId + "]");
					
					log("i", targetURL);
					
					checkFile = new File(filename);
					// Refuses a media id whose resulting path escapes the Downloads folder.
					if (!isInsideFolder(downloadFolder, checkFile)) {
						throw new IOException("invalid media id: " + mediaId);
					}
					// The resume point is the length already on disk.
					current = checkFile.length();

					if (!append) {
						current = 0;
					}
					
					HttpGet getRequest = new HttpGet(targetURL);
					
					if (cookie.length() > 0) {
						getRequest.setHeader("cookie", arcMediaPro.cookieManager.getCookie(cookie));
					}
					
					// Requests only the missing tail, so 5000 bytes on disk send "bytes=5000-".
					if (current > 0) {
						getRequest.setHeader("Range", "bytes=" + current + "-");
					} 
					
					HttpResponse response = httpClient.execute(getRequest);
					
					// An unknown length (-1, a chunked reply) counts as 0, the size still unknown.
					total = Math.max(response.getEntity().getContentLength(), 0) + current;
					// Kept to detect later whether the source's size has changed.
					previousTotal = total;
					
					fileOut = new FileOutputStream(checkFile, append);
					
					// URLs containing ".com/" take the response size as the absolute total; others
					// ask the size service, whose reply is parsed between "[filesize=" (10
					// characters) and the next "]". An empty "[filesize=]" leaves abstotal at -1.
					if (targetURL.indexOf(".com/") >= 0) {
						abstotal = total;
					
					} else {								
						String strURL = "http://www.vendor.example/Comm/appcomm.aspx?devId=" + arcMediaPro.deviceId + "&filesize=" + mediaId;
						
						String turl = MediaUtils.httpRequest(strURL, "GET", "", "", false, 3000, false, null);
						
						if (turl.toLowerCase().indexOf("[filesize=") >= 0 && turl.toLowerCase().indexOf("[filesize=]") == -1) {
							String ftmp = turl.substring(turl.toLowerCase().indexOf("[filesize=") + 10);
							ftmp = ftmp.substring(0, ftmp.indexOf("]"));
							
							abstotal = Long.parseLong(ftmp);
							
							log("i", "abstotal = " + abstotal);
						}
					}
					
					if (current == abstotal && abstotal > 0) {
						log("i", "already completed");
						alreadyComplete = true;
					} else {
						streamIn = response.getEntity().getContent();
					}
					
				} else {					
					if (remoteFile != null) {
						// SMB files are saved under their last path segment in the arcMedia
						// folder.
						filename = currPath + "/" + targetURL.substring(targetURL.lastIndexOf("/") + 1);
						log("i", "buffering to: " + filename);
						
						checkFile = new File(filename);
						current = checkFile.length();
						
						// As for HTTP, without append the file is rewritten from byte 0.
						if (!append) {
							current = 0;
						}
						
						fileOut = new FileOutputStream(checkFile, append);
						
						smbInput = new SmbFileInputStream(remoteFile);
					
						total = remoteFile.length();
						
					} else {
						log("e", "[ target invalid ]");
					}
				}
				
				if (!alreadyComplete && (streamIn != null || smbInput != null)) {					
					log("i", "...");
					log("i", "current = " + current + ", total = " + total);
					
					// Extra delay added to each poll wait; it grows by 2000 ms per polling round
					// up to 6000 ms.
					int offset = 0;
							
					// Starts true so a first pass with current above 0 positions the input: SMB
					// skips ahead, HTTP is requested again with a Range header.
					boolean streamReopened = true;
							
					// Also runs when both are 0, so a reply of unknown length is still read.
					while (current < total || current == 0 && total == 0) {
						if (cancelled) {
							break;
						}
						
						log("i", "resuming buffer from position: " + current);
						
						if (current > 0 && streamReopened) {
							log("i", "NEW input, skipping to required file pos");
							
							if (smbInput != null) {
								
								log("i", ">> " + smbInput.skip(current));
							
							} else {
								log("i", "[re-opening http stream at pos = " + current + "]");
								
								// Up to 8 attempts, waiting i*2 seconds after each failed one (2
								// s, 4 s, ... 14 s); the eighth failure does not wait.
								for (int i = 1; i <= 8; i++) {
									try {
										// The stamp is Date.toString with spaces, colons and plus
										// signs removed, so requests made in different seconds use
										// different URLs; URLs with "veoh.com" get no stamp.
										Date now = new Date();
										String sstamp = now.toString();
										sstamp = sstamp.replaceAll(" ", "");
										sstamp = sstamp.replaceAll(":", "");
										sstamp = sstamp.replaceAll("\\+", "");
										
										String preurl = "?stamp=" + sstamp;
										
										if (targetURL.indexOf("veoh.com") >= 0) {
											preurl = "";
										}
										
										log("i", targetURL + preurl);
										
										HttpGet getRequest = new HttpGet(targetURL + preurl);
										if (cookie.length() > 0) {
											getRequest.setHeader("cookie", arcMediaPro.cookieManager.getCookie(cookie));
										}
										getRequest.setHeader("Range", "bytes=" + current
												+ "-");

										// the previous stream is released before it is replaced
										streamIn.close();
										HttpResponse response = httpClient.execute(getRequest);
										streamIn = response.getEntity().getContent();

										// The ranged response covers only the remainder, so the
										// total is its length plus the bytes already held.
										total = response.getEntity().getContentLength() + current;

										log("i", "current stream size = " + total);

										break;

									} catch (Exception ex) {
										if (i < 8) {
											log("e", "re-open error: " + ex.toString() + " [retrying after " + (i*2) + " seconds ...]");
											
											Thread.sleep(i * 2000);
								
										} else {
											log("e", "re-open error: " + ex.toString() + " [all 5 attempts failed]");
										}

										try {
											streamIn.close();
										} catch (Exception ex2) {
										}
									}
								}
							}							
						}
						
						streamReopened = false;
						
						byte data[] = new byte[16384];
						int count = 0;

						// starts above the report threshold so the first read is reported
						int bufferReadsCount = 100;
						
						// Counts bytes on disk during this pass, starting from the resume point.
						long written = current;
						
						if (streamIn != null) {
							while ((count = streamIn.read(data)) > 0) {
								bufferReadsCount += 1;
								
								// Reports on the first read, then on every 41st read, or every 6th
								// when streaming; with full 16 KB chunks that is about every 656
								// KB or 96 KB.
								if (bufferReadsCount > 40 || (streaming && bufferReadsCount > 5)) {
									bufferReadsCount = 0;
									
									log("i", "read " + count + " bytes (" + written + ")");
									
									// The partial copy is requested once more than 1,000,000 bytes
									// are on disk.
									if (written > 1000000 && !cacheDone && !streaming) {
										cacheRequested = true;
									}
									
									Message msg = new Message();
									Bundle bundle = new Bundle();

									// With a known total the value is "written/total", such as
									// "2048000/10240000"; otherwise only the byte count.
									if (abstotal > 0) {						
										bundle.putString("percent", "" + written + "/" + abstotal);
										
									} else {
										bundle.putString("percent", "" + written);
									}
									
									msg.setData(bundle);
									handler.sendMessage(msg);
								}
								
								fileOut.write(data, 0, count);
								written += count;
								
								if (cancelled || cacheRequested) {
									break;
								}
								
								// 20 ms per chunk when the total matches the absolute size, 100 ms
								// otherwise.
								if (streaming && targetURL.indexOf("&mediaId=") == -1) {
									if (total == abstotal) {
										Thread.sleep(20);
										
									} else {
										Thread.sleep(100);
									}
								}
							}
							
						} else {
							while ((count = smbInput.read(data)) > 0) {
								bufferReadsCount += 1;
								
								// SMB reports an integer percent on the first read and on every
								// 101st read after.
								if (bufferReadsCount > 100) {
									bufferReadsCount = 0;
									double currpercent = 1.0 * written / total;
									log("i", "read " + count + " bytes (" + Math.round(100.0 * currpercent) + "%)");
									
									// Needs over 5 MB plus either over 10% or over 15 MB: 6 MB of
									// 100 MB is too little, 11 MB of 100 MB or 16 MB of 500 MB
									// qualify.
									if (written > 5000000 && (currpercent > 0.1 || written > 15000000) && !cacheDone && !streaming) {
										cacheRequested = true;
									}
									
									Message msg = new Message();
									Bundle bundle = new Bundle();
									bundle.putString("percent", "" + Math.round(currpercent * 100.0));
									msg.setData(bundle);
									handler.sendMessage(msg);
								}
								fileOut.write(data, 0, count);
								written += count;
								
								if (cancelled || cacheRequested) {
									break;
								}
							}
						}
						
						double percent = 1.0 * written / total;
						
						// HTTP passes always use 0, so the HTTP output is always reopened below.
						if (streamIn != null) {
							percent = 0.0;
						}
						
						log("i", "written = " + written + ", total = " + total + " [" + (100.0 * percent) + "%] cachefile = " + cacheRequested);
						
						// An unfinished SMB fraction is scaled by 0.35, so 40% becomes 0.14 and is
						// sent as "factor".
						if (percent < 1.0 && smbInput != null) {
							percent *= 0.35; // throttle
							
							log("i", "factor = " + percent);
						}
						
						if (cacheRequested) {
							cacheRequested = false;
							cacheDone = true;
							
							fileOut.close();
							
							String copyName = checkFile.getAbsolutePath();
							
							log("i", "last buffered: " + arcMediaPro.bufferFileName);
							
							// The copy name alternates: after a last name ending "_.tmp" it uses
							// ".tmp", otherwise "_.tmp".
							if (arcMediaPro.bufferFileName.endsWith("_.tmp")) {
								copyName = copyName + ".tmp";
							} else {
								copyName = copyName + "_.tmp";
							}
							
							log("i", "copying... " + checkFile.getAbsolutePath() + " to " + copyName);
							
							MediaUtils.copyFile(checkFile, new File(copyName));
							
							Message msg = new Message();
							Bundle bundle = new Bundle();
							// "percent" of "-1" with a filename tells the handler a partial copy
							// is ready to use.
							bundle.putString("percent", "-1");
							bundle.putString("filename", copyName);
							bundle.putDouble("factor", percent);
							msg.setData(bundle);
							handler.sendMessage(msg);
						}
						
						// The actual length on disk becomes the position for the next pass.
						current = checkFile.length();
						
						// Reopened in append mode so the next pass writes after the bytes already
						// saved.
						if (percent < 1) {
							fileOut.close();
							fileOut = new FileOutputStream(checkFile, true);
						} 
						
						if (streamIn != null) {
							// Unless the absolute size is reached, polls up to 15 times, each
							// after offset plus 2000 ms.
							if (written < abstotal || abstotal < 1) {
								// wait for the source to grow, then refresh the known total size
								for (int attempt = 1; attempt <= 15; attempt++) {
									Thread.sleep(offset + 2000);
									
									// A known absolute size ends polling; the next pass reopens at
									// current with total set to it.
									if (abstotal > 0) {
										streamReopened = true;
										total = abstotal;
										break;
									}
									
									String strURL = "http://www.vendor.example/Comm/appcomm.aspx?devId=" + arcMediaPro.deviceId + "&filesize=" + mediaId;

									String turl = MediaUtils.httpRequest(strURL, "GET", "", "",
											false, 3000, false, null);

									if (turl.toLowerCase().indexOf("[filesize=") >= 0 && turl.toLowerCase().indexOf("[filesize=]") == -1) {
										String ftmp = turl.substring(turl.toLowerCase().indexOf("[filesize=") + 10);
										ftmp = ftmp.substring(0, ftmp.indexOf("]"));

										total = Long.parseLong(ftmp);
										
										log("i", "abstotal: " + total);
										
										abstotal = total;
										streamReopened = true;
										
									} else {
										// Polling stops when the download server address lacks
										// ".com" and asking for the media id's ".part" file
										// returns "http error 404".
										if (arcMediaPro.downloadServer.indexOf(".com") == -1
												&& MediaUtils.httpRequest(arcMediaPro.downloadServer + mediaId + ".part", "GET", "", "", false, 3000, false, null)
														.toLowerCase().indexOf("http error 404") >= 0) {
											break;
										}
										
										Date now = new Date();
										String sstamp = now.toString();
										sstamp = sstamp.replaceAll(" ", "");
										sstamp = sstamp.replaceAll(":", "");
										sstamp = sstamp.replaceAll("\\+", "");
										
										String preurl = "?stamp=" + sstamp;
										
										if (targetURL.indexOf("veoh.com") >= 0) {
											preurl = "";
										}
										
										log("i", targetURL + preurl);
										
										HttpGet getRequest = new HttpGet(targetURL + preurl);
										
										if (cookie.length() > 0) {
											getRequest.setHeader("cookie", arcMediaPro.cookieManager.getCookie(cookie));
										}
										
										streamIn.close();
										HttpResponse response = httpClient.execute(getRequest);
										streamIn = response.getEntity().getContent();
										// This new stream starts at byte 0, so the next pass reopens
										// it at the current length.
										streamReopened = true;
										
										// No Range header was sent, so this is the full current
										// length.
										total = response.getEntity().getContentLength();
									}
									
									log("i", "updating total size of http stream to " + total);
									
									// A change in size ends polling so the new data can be read.
									if (total != previousTotal) {
										break;
									}
								}
								
								offset += 2000;

								if (offset > 6000) {
									offset = 6000;
								}
								
								log("i", "sleepoffset set to " + offset);
							}
							
							// An unchanged size is taken as final, so the loop ends once the file
							// reaches it; a changed size reopens at the current length.
							if (total == previousTotal) {
								abstotal = total;
							} else {
								streamReopened = true;
							}
							
							previousTotal = total;
							continue;
						}
					}
				}

				// finished is set only when the loop ended without cancellation.
				if (cancelled) {
					log("i", "download terminated");
					
				} else {
					log("i", "download complete");
					finished = true;
				}
			}

		} catch (Exception ex) {
			log("e", "ERROR: " + ex.toString());
			
			try {
				// SMB errors, detected by the exception text, send a read error and then, after 10
				// seconds, a cancelled message; other errors send only the read error; both then
				// send the "interrupted" note.
				if (ex.toString().indexOf("SmbException") >= 0) {	
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("percent", "-1");
					bundle.putBoolean("readerror", true);
					msg.setData(bundle);
					handler.sendMessage(msg);
					
					Thread.sleep(10000);
					
					msg = new Message();
					bundle = new Bundle();
					bundle.putString("percent", "-1");
					bundle.putBoolean("cancelled", true);
					msg.setData(bundle);
					handler.sendMessage(msg);
					
				} else {
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("percent", "-1");
					bundle.putBoolean("readerror", true);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
				
				sendNotification("interrupted");
				
			} catch (Exception ex2) {}
			
		} finally {
			// Each stream is closed separately and close errors are ignored, so one failure does
			// not stop the others closing.
			if (streamIn != null) {
				try {
					log("i", "closing input stream");
					streamIn.close();
				} catch (Exception ex) {
				}
				streamIn = null;
			}

			if (smbInput != null) {
				try {
					log("i", "closing input file");
					smbInput.close();
				} catch (Exception ex) {
				}
				smbInput = null;
			}
			
			if (fileOut != null) {
				try {
					log("i", "closing output file");
					fileOut.close();
				} catch (Exception ex) {
				}
				fileOut = null;
			}
			
			try {
				// Nothing is sent when the app is exiting. A completed message needs total equal
				// to current and above 0, and is sent only for SMB sources, streaming, or files
				// already complete.
				if (!arcMediaPro.exiting) {
					if (cancelled) {
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("percent", "-1");
						bundle.putBoolean("terminated", true);
						msg.setData(bundle);
						handler.sendMessage(msg);	
						
					} else if (total == current && total > 0) {
						if (url.length() == 0 || streaming || alreadyComplete) {
							Message msg = new Message();
							Bundle bundle = new Bundle();
							bundle.putString("percent", "-1");
							bundle.putBoolean("completed", true);
							bundle.putString("filename", filename);
							msg.setData(bundle);
							handler.sendMessage(msg);	
							
							if (!alreadyComplete) {
								sendNotification("complete");
							}
						}
					}
				}
			} catch (Exception ex) {}
		}
	}
}
