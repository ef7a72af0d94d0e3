// Stand-in for the game's ad and statistics backend, which is not here: a small HTTP server
// on 127.0.0.1 that answers both SDKs' JSON posts by "ctrl"/"method" from the catalogue
// beside it (catalogue.json), and serves placeholder icons, big images and apks.
// start() runs one per JVM sandbox and points the JVM property "server.address" at it.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class BackendServer {
	private static BackendServer running = null;

	private final HttpServer server;
	private final String base;
	private final JSONObject catalogue;
	private final List<JSONObject> received = new ArrayList<JSONObject>();
	private final Map<String, Integer> machines = new HashMap<String, Integer>();
	private final Set<String> rewarded = new HashSet<String>();
	private final Map<String, String> testReplies = new HashMap<String, String>();

	public static synchronized BackendServer start() throws Exception {
		if (running == null) {
			running = new BackendServer();
			System.setProperty("server.address", running.base);
		}
		return running;
	}

	private BackendServer() throws Exception {
		catalogue = new JSONObject(new String(BackendServer.class.getResourceAsStream("catalogue.json").readAllBytes(), StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		System.out.println("[backend] listening on " + base);
	}

	public String address() {
		return base;
	}

	/** The posts received so far, oldest first. */
	public synchronized List<JSONObject> received() {
		return new ArrayList<JSONObject>(received);
	}

	/**
	 * Only for a test's own call: posts of this method are still recorded, but answered with this
	 * raw body instead, or, with "", dropped with no answer; null answers them again.
	 */
	public synchronized void replyForTest(String method, String reply) {
		if (reply == null) {
			testReplies.remove(method);
		} else {
			testReplies.put(method, reply);
		}
	}

	private synchronized String testReply(JSONObject request) {
		String reply = testReplies.get(request.optString("method"));
		if (reply != null) {
			received.add(request);
		}
		return reply;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			if ("GET".equals(ex.getRequestMethod()) && ex.getRequestURI().getPath().startsWith("/files/")) {
				serveFile(ex, ex.getRequestURI().getPath().substring("/files/".length()));
				return;
			}
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			JSONObject request = new JSONObject(body);
			String testReply = testReply(request);
			if (testReply != null) {
				if (!testReply.isEmpty()) {
					send(ex, 200, "application/json; charset=utf-8", testReply.getBytes(StandardCharsets.UTF_8));
				}
				return;
			}
			JSONObject reply = answer(request);
			System.out.println("[backend] " + request + " -> " + reply);
			send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			send(ex, 400, "text/plain; charset=utf-8", ("bad request: " + e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private synchronized JSONObject answer(JSONObject req) throws JSONException {
		received.add(req);
		JSONObject reply = new JSONObject();
		String method = req.optString("method");
		if (!"AdSDK".equals(req.optString("ctrl"))) {
			// Center: every event is recorded; it counts only with a machine id given here
			return reply.put("result", machines.containsValue(parseId(req.optString("machine_id"))));
		}
		switch (method) {
		case "getAddress":
			return reply.put("address", base);
		case "isOpen":
			return reply.put("isOpen", catalogue.getBoolean("isOpen"));
		case "initMachine":
			JSONObject me = req.getJSONObject("MeCode");
			String device = me.optString("imei") + "|" + me.optString("imsi") + "|" + me.optString("androidId") + "|" + me.optString("mac");
			if (!machines.containsKey(device)) {
				machines.put(device, 1001 + machines.size());
			}
			return reply.put("machine_id", machines.get(device));
		case "getAppList":
			JSONArray apps = catalogue.getJSONArray("apps");
			JSONArray list = new JSONArray();
			int start = req.optInt("start");
			for (int i = start; i < apps.length() && i < start + req.optInt("offset"); i++) {
				list.put(app(apps.getJSONObject(i)));
			}
			return reply.put("app_list", list);
		case "getAdsList":
			JSONArray ads = new JSONArray();
			for (int i = 0; i < catalogue.getJSONArray("ads").length(); i++) {
				ads.put(new JSONObject().put("AppID", catalogue.getJSONArray("ads").getInt(i)));
			}
			return reply.put("ad_list", ads);
		case "getRecommendApp":
			return app(findApp("AppID", catalogue.getString("recommend")));
		case "activateApp":
			String pkg = req.optString("package");
			boolean known = findApp("package", pkg) != null;
			boolean active = known && rewarded.add(req.optString("machine_id") + "|" + pkg);
			return reply.put("package", pkg).put("active", active);
		default:
			return reply.put("error", "unknown method " + method);
		}
	}

	private static int parseId(String id) {
		try {
			return Integer.parseInt(id);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private JSONObject findApp(String field, String value) throws JSONException {
		JSONArray apps = catalogue.getJSONArray("apps");
		for (int i = 0; i < apps.length(); i++) {
			if (apps.getJSONObject(i).getString(field).equals(value)) {
				return apps.getJSONObject(i);
			}
		}
		return null;
	}

	private JSONObject app(JSONObject entry) throws JSONException {
		JSONObject app = new JSONObject(entry.toString());
		app.remove("color");
		app.put("icon", base + "files/icon/" + entry.getInt("AppID") + ".png");
		app.put("big_icon", base + "files/big/" + entry.getInt("AppID") + ".png");
		app.put("downloadUrl", base + "files/apk/" + entry.getString("apk_name"));
		return app;
	}

	private void serveFile(HttpExchange ex, String path) throws Exception {
		String[] parts = path.split("/", 2);
		JSONObject entry = null;
		byte[] data = null;
		String type = "image/png";
		if (parts.length == 2 && parts[1].endsWith(".png") && (parts[0].equals("icon") || parts[0].equals("big"))) {
			entry = findApp("AppID", parts[1].substring(0, parts[1].length() - 4));
			if (entry != null) {
				boolean icon = parts[0].equals("icon");
				data = solidPng(icon ? 48 : 280, icon ? 48 : 200, Integer.parseInt(entry.getString("color"), 16));
			}
		} else if (parts.length == 2 && parts[0].equals("apk")) {
			entry = findApp("apk_name", parts[1]);
			if (entry != null) {
				data = placeholderApk(entry.getString("package"));
				type = "application/vnd.android.package-archive";
			}
		}
		if (data == null) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
			int from = Integer.parseInt(range.substring(6, range.length() - 1));
			if (from >= data.length) {
				send(ex, 416, type, new byte[0]);
				return;
			}
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
			byte[] rest = new byte[data.length - from];
			System.arraycopy(data, from, rest, 0, rest.length);
			System.out.println("[backend] GET " + path + " from byte " + from);
			send(ex, 206, type, rest);
			return;
		}
		System.out.println("[backend] GET " + path);
		send(ex, 200, type, data);
	}

	/** A placeholder apk of 24 KiB whose bytes follow from the package name. */
	static byte[] placeholderApk(String pkg) {
		byte[] data = new byte[24 * 1024];
		int seed = pkg.hashCode();
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (seed + i * 31);
		}
		data[0] = 'P';
		data[1] = 'K';
		return data;
	}

	/** A PNG of one colour, width x height, colour 0xRRGGBB. */
	static byte[] solidPng(int width, int height, int rgb) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < height; y++) {
			raw.write(0);
			for (int x = 0; x < width; x++) {
				raw.write(rgb >> 16);
				raw.write(rgb >> 8);
				raw.write(rgb);
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw.toByteArray());
		deflater.finish();
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		while (!deflater.finished()) {
			packed.write(buffer, 0, deflater.deflate(buffer));
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		writeInt(header, width);
		writeInt(header, height);
		header.write(new byte[] {8, 2, 0, 0, 0});
		chunk(png, "IHDR", header.toByteArray());
		chunk(png, "IDAT", packed.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		writeInt(out, data.length);
		byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
		out.write(typeBytes);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int value) {
		out.write(value >>> 24);
		out.write(value >>> 16);
		out.write(value >>> 8);
		out.write(value);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
