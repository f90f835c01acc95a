/*
 * ReplacementServer: a small stand-in for the app's web hosts (www.temple-portal.example,
 * audio.temple-portal.example, www.chant-register.example, www.temple-media.example,
 * audio.temple-media.example), for the tests and the start command. It is NOT the real service.
 *
 * It answers every call the app makes (common/Webservices and the screens) on 127.0.0.1 port 80, all hosts
 * sharing one state. The catalogue comes from stubs/data/catalog.json, the media it names from
 * stubs/media (served at /media/NAME on every host). Ids filter the catalogue; users, playlists,
 * mantra counts and push registrations live in memory and change with the requests.
 * stubs/hosts, given to the JVM as -Djdk.net.hosts.file, points the host names at this machine.
 * Paths are relative to the working directory (the project root), or to -Dstubs.dir.
 *
 * Test hook, on every host: GET /_stub/state (users, playlists, mantra counts, devices).
 */
package org.syvilor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class ReplacementServer {

	public static final int PORT = 80;
	private static final String BASE = System.getProperty("stubs.dir", "stubs");

	private static HttpServer server;

	// ---- state (guarded by the class lock) ----
	private static JSONObject catalog;
	private static final Map<String, User> usersByEmail = new LinkedHashMap<>();
	private static final Map<String, User> usersById = new LinkedHashMap<>();
	private static final Map<String, String> devices = new LinkedHashMap<>(); // device_id -> register_id
	private static int nextUserId, nextPlayId;

	private static class User {
		String id, email, password, firstName, lastName, address, phone, status;
		long mantraTotal, dayCount;
		LocalDate day = LocalDate.now();
		final Map<String, List<String[]>> playlists = new LinkedHashMap<>(); // name -> [play_id, song_id]

		long today() {
			if (!LocalDate.now().equals(day)) { day = LocalDate.now(); dayCount = 0; }
			return dayCount;
		}
	}

	/** Starts the server once per JVM; if the port is already bound it is taken to be running. */
	public static synchronized void start() {
		if (server != null) return;
		try {
			HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50); // binds first
			try { load(); } catch (Exception e) { s.stop(0); throw e; }
			s.createContext("/", ReplacementServer::handle);
			s.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "replacement-server");
				t.setDaemon(true);
				return t;
			}));
			Thread starter = new Thread(s::start); // the dispatcher thread inherits daemon status from its starter
			starter.setDaemon(true);
			starter.start();
			starter.join();
			server = s;
		} catch (BindException already) {
			// another class loader (another Robolectric sandbox) or process already serves the port
		} catch (Exception e) {
			throw new RuntimeException("replacement server failed to start", e);
		}
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Replacement server on 127.0.0.1:" + PORT + " (Ctrl-C to stop)");
		Thread.currentThread().join();
	}

	/** The push registrations kept by the running server (device_id -> register_id), read over HTTP
	 *  so it works from any class loader. */
	public static Map<String, String> registeredDevices() {
		try {
			JSONObject d = new JSONObject(call("GET", "/_stub/state")).getJSONObject("devices");
			Map<String, String> m = new LinkedHashMap<>();
			for (Iterator<String> it = d.keys(); it.hasNext();) { String k = it.next(); m.put(k, d.getString(k)); }
			return m;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static String call(String method, String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + path).openConnection();
		c.setRequestMethod(method);
		try (InputStream in = c.getInputStream()) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
	}

	// ---------------------------------------------------------------- loading

	private static synchronized void load() throws Exception {
		catalog = new JSONObject(new String(Files.readAllBytes(new File(BASE, "data/catalog.json").toPath()),
				StandardCharsets.UTF_8));
		usersByEmail.clear(); usersById.clear(); devices.clear();
		nextUserId = 1; nextPlayId = 1;
		JSONArray us = catalog.getJSONArray("users");
		for (int i = 0; i < us.length(); i++) {
			JSONObject o = us.getJSONObject(i);
			User u = new User();
			u.id = o.getString("id"); u.email = o.getString("email"); u.password = o.getString("password");
			u.firstName = o.getString("first_name"); u.lastName = o.optString("last_name");
			u.address = o.optString("address"); u.phone = o.optString("phone");
			u.status = o.optString("status", "active"); u.mantraTotal = o.optLong("mantra_total");
			addUser(u);
			nextUserId = Math.max(nextUserId, Integer.parseInt(u.id) + 1);
		}
		JSONArray pls = catalog.getJSONArray("playlists");
		for (int i = 0; i < pls.length(); i++) {
			JSONObject p = pls.getJSONObject(i);
			List<String[]> songs = new ArrayList<>();
			JSONArray ids = p.getJSONArray("songs");
			for (int j = 0; j < ids.length(); j++) songs.add(new String[] {String.valueOf(nextPlayId++), ids.getString(j)});
			usersById.get(p.getString("user_id")).playlists.put(p.getString("name"), songs);
		}
	}

	private static void addUser(User u) {
		usersByEmail.put(u.email.toLowerCase(), u);
		usersById.put(u.id, u);
	}

	// ---------------------------------------------------------------- HTTP

	private static void handle(HttpExchange ex) {
		try {
			String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).toLowerCase().replaceAll(":\\d+$", "");
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/media/")) { media(ex, path.substring(7)); return; }
			Map<String, String> q = parse(ex.getRequestURI().getRawQuery());
			if ("POST".equals(ex.getRequestMethod()))
				q.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			JSONObject answer;
			synchronized (ReplacementServer.class) { answer = route(host, path, q); }
			if (answer == null) send(ex, 404, "application/json; charset=utf-8", error("Not found: " + host + path).toString());
			else send(ex, 200, "application/json; charset=utf-8", answer.toString());
		} catch (Exception e) {
			e.printStackTrace();
			try { send(ex, 500, "text/plain", String.valueOf(e)); } catch (Exception ignored) { }
		} finally {
			ex.close();
		}
	}

	private static Map<String, String> parse(String s) {
		Map<String, String> m = new HashMap<>();
		if (s == null || s.isEmpty()) return m;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			m.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
		return m;
	}

	private static String decode(String s) {
		try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; } // the app sends values unencoded
	}

	private static void send(HttpExchange ex, int code, String type, String body) throws Exception {
		send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(code, head ? -1 : body.length);
		if (!head) try (OutputStream out = ex.getResponseBody()) { out.write(body); }
	}

	private static void media(HttpExchange ex, String name) throws Exception {
		File f = new File(BASE, "media/" + name);
		if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".") || !f.isFile()) {
			send(ex, 404, "text/plain", "no such media: " + name);
			return;
		}
		String n = name.toLowerCase();
		String type = n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") ? "image/jpeg" : n.endsWith(".wav") ? "audio/wav"
				: n.endsWith(".mp3") ? "audio/mpeg" : n.endsWith(".pdf") ? "application/pdf" : n.endsWith(".mp4") ? "video/mp4"
				: "application/octet-stream";
		send(ex, 200, type, Files.readAllBytes(f.toPath()));
	}

	// ---------------------------------------------------------------- routing

	private static JSONObject route(String host, String path, Map<String, String> q) throws Exception {
		if (path.equals("/_stub/state")) return state();
		switch (host) {
			case "www.temple-portal.example":
			case "www.temple-media.example":
				if (!path.startsWith("/api/")) return null;
				return api(path.substring(5).replaceAll("/+$", ""), q);
			case "audio.temple-portal.example":
			case "audio.temple-media.example":
				return path.equals("/index.php") || path.equals("/") ? audio(q.getOrDefault("mo", ""), q) : null;
			case "www.chant-register.example":
				return chant(path, q);
			default:
				return null;
		}
	}

	private static JSONObject api(String call, Map<String, String> q) throws Exception {
		String id = q.getOrDefault("id", "");
		switch (call) {
			case "magazine/magazine":
				return list(filter("magazines", "category", id), "id", "title");
			case "magazine/magazine_year_list":
				return list(filter("magazine_years", "magazine", id), "id", "year");
			case "magazine/magazine_pdf_list":
				return list(filter("magazine_pdfs", "year_id", id), "id", "title", "image_download", "hits", "filename");
			case "svg/ringtone_list":
				return list(all("ringtones"), "file_id", "file_title", "url_download", "downloads");
			case "photogallery/photo_maincategory_list":
				return photoCategories("");
			case "photogallery/photo_category_list":
				return photoCategories(id);
			case "photogallery/photo_list":
				return list(filter("photos", "category", id), "id", "title", "image");
			case "svg/wallpaper_list":
				return ok().put("wallpaper", catalog.getJSONArray("wallpapers"));
			case "audiogallery/audio_category_list":
				return albums("katha", q.getOrDefault("alb_id", ""));
			case "audiogallery/audio_songs_list": {
				List<JSONObject> songs = filter("songs", "alb_id", q.getOrDefault("alb_id", ""));
				return ok().put("totalsongs", String.valueOf(songs.size()))
						.put("songslist", pick(songs, "song_id", "song_title", "song_track", "hits"));
			}
			case "svg/upcoming_events":
				return list(all("events"), "imgpath");
			case "videogallery/video_maincategory_list":
				return list(filter("video_categories", "parent", ""), "id", "title");
			case "videogallery/video_subcategory_list": {
				JSONArray r = new JSONArray();
				for (JSONObject c : filter("video_categories", "parent", q.getOrDefault("catid", "")))
					r.put(new JSONObject().put("id", c.getString("id")).put("name", c.getString("title"))
							.put("image", c.getString("image"))
							.put("hasCategory", filter("video_categories", "parent", c.getString("id")).isEmpty() ? "No" : "Yes"));
				return ok().put("result", r);
			}
			case "videogallery/video_gallery_list":
				return list(filter("videos", "catid", q.getOrDefault("catid", "")), "id", "title", "description", "thumb", "video", "views");
			case "svg/svg_live_mobile": {
				JSONObject live = catalog.getJSONObject("live");
				return ok().put("title", live.getString("title")).put("content", live.getString("content"))
						.put("result", live.getJSONArray("result"));
			}
			case "svg/svg_android_push_register": {
				String reg = q.getOrDefault("register_id", ""), dev = q.getOrDefault("device_id", "");
				if (reg.isEmpty() || dev.isEmpty()) return error("register_id and device_id are required");
				devices.put(dev, reg);
				return ok().put("message", "Device registered");
			}
			default:
				return null;
		}
	}

	/** audio.temple-*.example/index.php?mo=...&json=1 */
	private static JSONObject audio(String mo, Map<String, String> q) throws Exception {
		String email = q.getOrDefault("email", ""), pwd = q.getOrDefault("pwd", "");
		switch (mo) {
			case "jsonkathakirtan":
				return albums("kirtan", "");
			case "jsonlogin": {
				User u = usersByEmail.get(email.toLowerCase());
				if (u == null || !u.password.equals(pwd)) return error("Wrong email or password");
				return ok().put("result", new JSONArray().put(new JSONObject().put("user_id", u.id)
						.put("first_name", u.firstName).put("last_name", u.lastName).put("email", u.email)));
			}
			case "jsonsignup": {
				String fn = q.getOrDefault("first_name", ""), ln = q.getOrDefault("last_name", "");
				if (email.isEmpty() || pwd.isEmpty() || fn.isEmpty()) return error("Email, password and first name are required");
				if (usersByEmail.containsKey(email.toLowerCase())) return error("This email is already registered");
				User u = newUser(email, pwd, fn);
				u.lastName = ln;
				return ok().put("message", "Registration successful").put("result", new JSONArray().put(new JSONObject()
						.put("user_id", u.id).put("first_name", u.firstName).put("last_name", u.lastName).put("email", u.email)));
			}
			case "jsonmyplaylist": {
				User u = usersById.get(q.getOrDefault("user_id", ""));
				if (u == null) return message("error", "No such user");
				JSONObject songlist = new JSONObject();
				for (Map.Entry<String, List<String[]>> e : u.playlists.entrySet()) {
					JSONArray a = new JSONArray();
					for (String[] ps : e.getValue()) {
						JSONObject s = find("songs", "song_id", ps[1]);
						a.put(new JSONObject().put("song_title", s.getString("song_title")).put("play_id", ps[0])
								.put("song", s.getString("song_track")));
					}
					songlist.put(e.getKey(), a);
				}
				return ok().put("result", new JSONObject().put("songlist", songlist));
			}
			case "jsoncreateplaylist":
			case "jsonaddtoplaylist": {
				User u = usersById.get(q.getOrDefault("user_id", ""));
				String name = q.getOrDefault("playlist", "").trim(), songId = q.getOrDefault("songid", "");
				if (u == null) return message("error", "No such user");
				if (name.isEmpty()) return message("error", "Playlist name is empty");
				boolean create = mo.equals("jsoncreateplaylist");
				if (create && u.playlists.containsKey(name)) return message("error", "Playlist " + name + " already exists");
				if (!create && !u.playlists.containsKey(name)) return message("error", "No playlist " + name);
				List<String> ids = new ArrayList<>(); // songid may be one id or a comma-separated list
				for (String s : songId.split(","))
					if (find("songs", "song_id", s.trim()) != null) ids.add(s.trim());
				if (!create && ids.isEmpty()) return message("error", "No such song");
				List<String[]> list = u.playlists.computeIfAbsent(name, k -> new ArrayList<>());
				int added = 0;
				for (String s : ids) {
					boolean there = false;
					for (String[] ps : list) there |= ps[1].equals(s);
					if (!there) { list.add(new String[] {String.valueOf(nextPlayId++), s}); added++; }
				}
				if (create) return message("ok", "Playlist " + name + " created");
				return added == 0 ? message("error", "The song is already in " + name) : message("ok", "Added to " + name);
			}
			case "jsondeletesong": {
				User u = usersById.get(q.getOrDefault("user_id", ""));
				String playId = q.getOrDefault("play_id", "");
				if (u != null)
					for (List<String[]> list : u.playlists.values())
						if (list.removeIf(ps -> ps[0].equals(playId))) return message("ok", "Song deleted");
				return message("error", "No such song in your playlists");
			}
			case "jsondelplaylist": {
				User u = usersById.get(q.getOrDefault("user_id", ""));
				if (u == null || u.playlists.remove(q.getOrDefault("playlist", "").trim()) == null)
					return message("error", "No such playlist");
				return message("ok", "Playlist deleted");
			}
			default:
				return null;
		}
	}

	/** www.chant-register.example: mantra writing accounts and counts. */
	private static JSONObject chant(String path, Map<String, String> q) throws Exception {
		String email = q.getOrDefault("email", ""), pass = q.getOrDefault("pass", "");
		User u = usersById.get(q.getOrDefault("uid", ""));
		switch (path) {
			case "/jsonlogin.php": {
				User l = usersByEmail.get(email.toLowerCase());
				if (l == null || !l.password.equals(pass)) return error("Wrong email or password");
				return ok().put("result", chantUser(l));
			}
			case "/jsonregistration.php": {
				String fname = q.getOrDefault("fname", "");
				if (email.isEmpty() || pass.isEmpty() || fname.isEmpty()) return error("Email, password and name are required");
				if (usersByEmail.containsKey(email.toLowerCase())) return error("This email is already registered");
				User n = newUser(email, pass, fname);
				n.address = q.getOrDefault("address", ""); n.phone = q.getOrDefault("phone", "");
				return ok().put("message", "Registration successful").put("result", chantUser(n));
			}
			case "/jsonmantracount.php":
				return u == null ? error("No such user") : counts(u);
			case "/jsonofflinemantra.php": {
				if (u == null) return error("No such user");
				long n;
				try { n = Long.parseLong(q.getOrDefault("counter", "").trim()); } catch (NumberFormatException e) { n = -1; }
				if (n < 0) return error("counter must be a whole number");
				u.today(); u.dayCount += n; u.mantraTotal += n;
				return counts(u);
			}
			case "/jsonmantra.php": { // one written mantra
				if (u == null) return error("No such user");
				if (q.getOrDefault("mantra", "").trim().isEmpty()) return error("mantra is empty");
				u.today(); u.dayCount++; u.mantraTotal++;
				return counts(u);
			}
			default:
				return null;
		}
	}

	private static JSONObject chantUser(User u) throws Exception {
		return new JSONObject().put("uid", u.id).put("fname", u.firstName).put("status", u.status).put("email", u.email);
	}

	private static JSONObject counts(User u) throws Exception {
		long overall = 0;
		for (User o : usersById.values()) overall += o.mantraTotal;
		return ok().put("overall_mantra", String.valueOf(overall)).put("daily", String.valueOf(u.today()))
				.put("total", String.valueOf(u.mantraTotal));
	}

	private static User newUser(String email, String password, String firstName) {
		User u = new User();
		u.id = String.valueOf(nextUserId++); u.email = email; u.password = password; u.firstName = firstName;
		u.lastName = ""; u.address = ""; u.phone = ""; u.status = "active";
		addUser(u);
		return u;
	}

	private static JSONObject state() throws Exception {
		JSONArray us = new JSONArray();
		for (User u : usersById.values()) {
			JSONObject pl = new JSONObject();
			for (Map.Entry<String, List<String[]>> e : u.playlists.entrySet()) {
				JSONArray a = new JSONArray();
				for (String[] ps : e.getValue()) a.put(new JSONObject().put("play_id", ps[0]).put("song_id", ps[1]));
				pl.put(e.getKey(), a);
			}
			us.put(new JSONObject().put("id", u.id).put("email", u.email).put("first_name", u.firstName)
					.put("last_name", u.lastName).put("mantra_total", u.mantraTotal).put("mantra_today", u.today())
					.put("playlists", pl));
		}
		return ok().put("users", us).put("devices", new JSONObject(devices));
	}

	// ---------------------------------------------------------------- catalogue helpers

	private static JSONObject albums(String section, String parent) throws Exception {
		JSONArray r = new JSONArray();
		for (JSONObject a : filter("albums", "parent", parent)) {
			if (parent.isEmpty() && !a.getString("section").equals(section)) continue;
			r.put(new JSONObject().put("alb_id", a.getString("alb_id")).put("alb_title", a.getString("alb_title"))
					.put("alb_photo", a.getString("alb_photo"))
					.put("hassubcategory", filter("albums", "parent", a.getString("alb_id")).isEmpty() ? "No" : "Yes"));
		}
		return ok().put("result", r);
	}

	private static JSONObject photoCategories(String parent) throws Exception {
		JSONArray r = new JSONArray();
		for (JSONObject c : filter("photo_categories", "parent", parent))
			r.put(new JSONObject().put("id", c.getString("id")).put("title", c.getString("title")).put("image", c.getString("image"))
					.put("hasSubCategory", filter("photo_categories", "parent", c.getString("id")).isEmpty() ? "No" : "Yes"));
		return ok().put("result", r);
	}

	private static List<JSONObject> all(String table) throws Exception {
		JSONArray a = catalog.getJSONArray(table);
		List<JSONObject> r = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) r.add(a.getJSONObject(i));
		return r;
	}

	private static List<JSONObject> filter(String table, String key, String value) throws Exception {
		List<JSONObject> r = new ArrayList<>();
		for (JSONObject o : all(table)) if (o.optString(key).equals(value.trim())) r.add(o);
		return r;
	}

	private static JSONObject find(String table, String key, String value) throws Exception {
		List<JSONObject> r = filter(table, key, value);
		return r.isEmpty() ? null : r.get(0);
	}

	private static JSONArray pick(List<JSONObject> rows, String... keys) throws Exception {
		JSONArray r = new JSONArray();
		for (JSONObject o : rows) {
			JSONObject p = new JSONObject();
			for (String k : keys) p.put(k, o.getString(k));
			r.put(p);
		}
		return r;
	}

	private static JSONObject list(List<JSONObject> rows, String... keys) throws Exception {
		return ok().put("result", pick(rows, keys));
	}

	private static JSONObject ok() throws Exception {
		return new JSONObject().put("status", "ok");
	}

	private static JSONObject error(String msg) throws Exception {
		return new JSONObject().put("status", "error").put("message", msg);
	}

	/** The playlist calls' shape: status plus result{message}. */
	private static JSONObject message(String status, String msg) throws Exception {
		return new JSONObject().put("status", status).put("result", new JSONObject().put("message", msg));
	}
}
