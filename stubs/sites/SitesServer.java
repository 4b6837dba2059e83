/*
 * Stand-in for the web sites the downloader calls: YouTube (watch info, video, thumbnail, feed),
 * DailyMotion pages and video, the Veoh API and video, the vendor's relay and file size replies,
 * and a page that embeds a video. Every reply is computed from one folder of media files: a
 * video's id is its file name without the extension, its title the same name, its thumbnail
 * ID.jpg; a file ID.private beside it makes the YouTube video private, a file ID.chunked makes
 * the YouTube video host send it chunked, with no length. There is no sign-in.
 * The host names come to 127.0.0.1 through stubs/hosts.
 */
package sites;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Every reply comes from handle, which picks a branch by Host header and path. The cached pool may
 * run requests at once, so relay ids use an atomic counter and a concurrent map.
 */
public final class SitesServer {

	private final File folder;
	private final HttpServer server;
	// relay request id -> video id
	private final Map<Integer, String> relay = new ConcurrentHashMap<Integer, String>();
	/**
	 * Relay ids start at 1 and are never reused while the server runs.
	 */
	private final AtomicInteger nextId = new AtomicInteger(1);

	public SitesServer(File folder, int port) throws IOException {
		this.folder = folder;
		// Binds the loopback interface only; a backlog of 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		// A single context for / sends every path on every host to handle.
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
	}

	public static void main(String[] args) throws IOException {
		// args[0] is the media folder; port 80 lets host names given with no port reach the
		// server.
		new SitesServer(new File(args[0]), 80).start();
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The media file of an id, images left out */
	private File media(String id) {
		// A missing folder lists as null and gives null, the same as no match.
		File[] files = folder.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			String name = files[i].getName();
			// Matches the id plus a dot and an extension, skipping thumbnails and marker files.
			// For id clip, clip.flv is taken but clip.jpg and clip.private are not. An id
			// containing a dot never matches, and with several matches the first one listed wins.
			if (name.startsWith(id + ".") && name.indexOf('.') == id.length() && !name.endsWith(".jpg") && !name.endsWith(".private") && !name.endsWith(".chunked")) {
				return files[i];
			}
		}
		return null;
	}

	private boolean isPrivate(String id) {
		return new File(folder, id + ".private").exists();
	}

	private static String param(String query, String name) {
		// Returns the raw value of the first pair called name, or an empty string when there is no
		// such pair or no query.
		for (String pair : (query == null ? "" : query).split("&")) {
			if (pair.startsWith(name + "=")) {
				return pair.substring(name.length() + 1);
			}
		}
		return "";
	}

	private static String base(String name) {
		// Drops the folder part, then everything from the first dot, so /cdn/clip.flv gives clip.
		name = name.substring(name.lastIndexOf('/') + 1);
		return name.indexOf('.') >= 0 ? name.substring(0, name.indexOf('.')) : name;
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			// The port is cut from the Host header; a request without one throws and gets the 500
			// reply.
			String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":.*", "");
			String path = exchange.getRequestURI().getPath();
			// The whole query is decoded before it is split into pairs.
			String query = exchange.getRequestURI().getRawQuery() == null ? null : URLDecoder.decode(exchange.getRequestURI().getRawQuery(), "UTF-8");
			// The relay is matched by path alone, on any host and in any letter case.
			if (path.toLowerCase().endsWith("/appcomm.aspx")) {
				reply(exchange, 200, relay(query));
			}
			else if (path.startsWith("/page/")) {
				// The text after /page/ is the id, and a known id gets a page embedding the
				// video's player link.
				String id = path.substring(6);
				reply(exchange, 200, media(id) == null ? "<html>nothing to see</html>"
						: "<html><embed src=\"http://www.youtube.com/v/" + id + "&fs=1\"></embed></html>");
			}
			else if (host.equals("www.youtube.com") && path.equals("/get_video_info")) {
				File video = media(param(query, "video_id"));
				String id = param(query, "video_id");
				// A missing or private video fails with a reason. Otherwise the format map has one
				// entry, format 5, whose link carries the id and the file's extension; clip.flv
				// gives ext=flv.
				reply(exchange, 200, video == null || isPrivate(id) ? "status=fail&reason=" + URLEncoder.encode(video == null ? "This video is unavailable" : "This video is private", "UTF-8")
						: "status=ok&title=" + id + "&fmt_url_map=" + URLEncoder.encode("5|http://v1.youtube.com/videoplayback?id=" + id
								+ "&itag=5&ext=" + video.getName().substring(id.length() + 1) + "|", "UTF-8"));
			}
			else if (host.equals("gdata.youtube.com") && path.startsWith("/feeds/api/videos/")) {
				String id = base(path);
				// An unknown id gets a 404 but still a body, and a private one is titled Private
				// video.
				reply(exchange, media(id) == null ? 404 : 200, "<entry><title type='text'>" + (isPrivate(id) ? "Private video" : id) + "</title></entry>");
			}
			else if (host.equals("v1.youtube.com")) {
				// A marker file ID.chunked makes the reply go out without a length.
				send(exchange, media(param(query, "id")), !new File(folder, param(query, "id") + ".chunked").exists());
			}
			else if (host.equals("img.youtube.com") && path.startsWith("/vi/")) {
				// For /vi/clip/0.jpg the split gives an empty first part, so index 2 is the id.
				send(exchange, new File(folder, path.split("/")[2] + ".jpg"), true);
			}
			else if (host.equals("www.dailymotion.com") && path.startsWith("/video/")) {
				String id = path.substring(7);
				// An id ending in _get asks for the info script with the video link; any other id
				// gets the title and thumbnail tags.
				if (id.endsWith("_get")) {
					id = id.substring(0, id.length() - 4);
					reply(exchange, media(id) == null ? 404 : 200, "<script>var info = {\"video_url\":\"http://www.dailymotion.com/cdn/" + id + ".flv\"};</script>");
				}
				else {
					reply(exchange, media(id) == null ? 404 : 200, "<meta property=\"og:title\" content=\"" + id
							+ "\" /><meta property=\"og:image\" content=\"http://www.dailymotion.com/thumbnail/" + id + ".jpg\" />");
				}
			}
			else if (host.equals("www.veoh.com") && path.startsWith("/rest/")) {
				String id = param(query, "permalink");
				File video = media(id);
				// An unknown permalink still answers 200, with an empty video list.
				reply(exchange, 200, "<rsp stat=\"ok\"><videoList>" + (video == null ? "" : "<video title=\"" + id
						+ "\" fullPreviewHashPath=\"http://www.veoh.com/media/" + video.getName()
						+ "\" fullMedResImagePath=\"http://www.veoh.com/media/" + id + ".jpg\" />") + "</videoList></rsp>");
			}
			else if (path.endsWith(".jpg")) {
				// Any other image path, on any host, serves the thumbnail named by the base name
				// of the file.
				send(exchange, new File(folder, base(path) + ".jpg"), true);
			}
			else if (path.startsWith("/cdn/") || path.startsWith("/media/") || path.startsWith("/files/")) {
				// Video paths on any host resolve through media, so the extension given in the
				// path is ignored.
				send(exchange, media(base(path)), true);
			}
			else {
				if (host.equals("www.youtube.com")) {
					// The root page of this host also sets a visitor cookie.
					exchange.getResponseHeaders().add("Set-Cookie", "VISITOR_INFO1_LIVE=stand-in; path=/; domain=.youtube.com");
				}
				// Only / answers 200; every other unknown path gets a 404 with the host name as
				// its body.
				reply(exchange, path.equals("/") ? 200 : 404, "<html>" + host + "</html>");
			}
		}
		catch (Exception e) {
			// Any failure in a branch becomes a 500 whose body is the text of the exception.
			reply(exchange, 500, e.toString());
		}
	}

	/** The vendor's relay: takes a request, reports it processed, and tells file sizes */
	private String relay(String query) {
		String msg = param(query, "msg");
		String size = param(query, "filesize");
		// A filesize request is checked before msg. It answers the byte length of that id's file,
		// or an empty value when there is no file.
		if (size.length() > 0) {
			File video = media(size);
			return "[filesize=" + (video == null ? "" : "" + video.length()) + "]";
		}
		if (msg.startsWith("[AMcheckId~")) {
			// [AMcheckId~ is 11 characters long, so [AMcheckId~3] reads id 3. An unknown number
			// answers [no comm id], a known one reports the file ready under the files path, and a
			// non-number throws.
			String id = relay.get(Integer.parseInt(msg.substring(11, msg.indexOf(']'))));
			return id == null ? "[no comm id]" : "[processed=2|ready][filename=" + id + "][server=http://www.vendor.example/files/]";
		}
		// A new request names the video after ]-, so [get]-clip gives clip. It is registered under
		// the next id only if that file exists.
		String id = msg.indexOf("]-") >= 0 ? msg.substring(msg.indexOf("]-") + 2) : "";
		if (media(id) == null) {
			return "[failed]";
		}
		int n = nextId.getAndIncrement();
		relay.put(n, id);
		return "[success=" + n + "]";
	}

	private static void reply(HttpExchange exchange, int status, String body) throws IOException {
		byte[] data = body.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		// The length is the count of UTF-8 bytes, not of characters, so a non-ASCII body is sized
		// correctly.
		exchange.sendResponseHeaders(status, data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}

	/** A file, from the offset of a "Range: bytes=N-" request; without its length it goes chunked */
	private static void send(HttpExchange exchange, File file, boolean withLength) throws IOException {
		if (file == null || !file.isFile()) {
			reply(exchange, 404, "not found");
			return;
		}
		long start = 0;
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			// Only the start of the range is read, so the reply always runs to the end of the
			// file.
			start = Long.parseLong(range.substring(6, range.indexOf('-')));
		}
		String name = file.getName();
		exchange.getResponseHeaders().set("Content-Type", name.endsWith(".mp4") ? "video/mp4"
				: name.endsWith(".jpg") ? "image/jpeg" : "video/x-flv");
		if (start > 0) {
			// For a 1000-byte file and bytes=400-, Content-Range is bytes 400-999/1000, and the
			// status is 206 with a length of 600.
			exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (file.length() - 1) + "/" + file.length());
		}
		// A length of 0 makes HttpServer send the body chunked.
		exchange.sendResponseHeaders(start > 0 ? 206 : 200, withLength ? file.length() - start : 0);
		InputStream in = new FileInputStream(file);
		OutputStream out = exchange.getResponseBody();
		try {
			in.skip(start);
			byte[] buffer = new byte[16384];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
		}
		finally {
			// Both streams close even if the copy fails, and closing the body ends the exchange.
			in.close();
			out.close();
		}
	}
}
