/*
 * Stand-in for the provincial exam centre's server, which can't be had here.
 * A small HTTP server on the JDK's com.sun.net.httpserver, listening on 127.0.0.1 and seeded from
 * seed.json beside it. It serves the routes the app calls (../shared/API.md), ThinkPHP style:
 * /index.php?s=/Api/...&a=1, answering {"status","message","data"} computed from its data and from
 * what the app sent: a PHPSESSID session per client, captcha codes, users, questions, tokens and
 * saved aspirations. Files (images, the update package) are served under /files/.
 * Start: main(port); tests start it in-process on a free port.
 */
package com.obvatix.examserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ExamServer {

	/** One request as a route sees it. */
	public static class Request {
		public final Map<String, String> params = new HashMap<>();
		public Session session;
		public ExamServer server;

		public String get(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}
	}

	/** A route answers a request with a reply object (see ok / fail) or raw bytes. */
	public interface Route {
		Object handle(Request req) throws Exception;
	}

	/** A PHPSESSID session: its captcha codes by codekey. */
	public static class Session {
		public final String id;
		public final Map<String, String> codes = new ConcurrentHashMap<>();

		Session(String id) {
			this.id = id;
		}
	}

	/** Raw bytes with their content type. */
	public static class Raw {
		final String type;
		final byte[] body;

		public Raw(String type, byte[] body) {
			this.type = type;
			this.body = body;
		}
	}

	public static final Gson GSON = new Gson();

	public final JsonObject seed;
	private final HttpServer http;
	private final Map<String, Route> routes = new ConcurrentHashMap<>();
	private final Map<String, Session> sessions = new ConcurrentHashMap<>();
	private final Random random = new Random();

	public ExamServer(int port) throws IOException {
		try (InputStream in = ExamServer.class.getResourceAsStream("/seed.json")) {
			seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		route("/Api/code", this::captcha);
		StartRoutes.register(this);
		QueryRoutes.register(this);
		UserRoutes.register(this);
		ZhiyuanRoutes.register(this);
	}

	public ExamServer start() {
		http.start();
		return this;
	}

	public void stop() {
		http.stop(0);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The address the app takes as MainApp.baseUrl. */
	public String baseUrl() {
		return "http://127.0.0.1:" + port();
	}

	public void route(String path, Route route) {
		routes.put(path.toLowerCase(), route);
	}

	public static Map<String, Object> ok(Object data) {
		Map<String, Object> reply = new LinkedHashMap<>();
		reply.put("status", "y");
		reply.put("message", "");
		reply.put("data", data);
		return reply;
	}

	public static Map<String, Object> fail(String message) {
		Map<String, Object> reply = new LinkedHashMap<>();
		reply.put("status", "n");
		reply.put("message", message);
		reply.put("data", "");
		return reply;
	}

	/** The code last drawn for a session and codekey (what a person reads off the picture). */
	public String captchaCode(String sessionId, String codekey) {
		Session s = sessions.get(sessionId);
		return s == null ? null : s.codes.get(codekey);
	}

	/** Checks the form's yzm against the session's code for codekey; a code is used once. */
	public static boolean checkCaptcha(Request req, String codekey) {
		String code = req.session.codes.remove(codekey);
		return code != null && code.equalsIgnoreCase(req.get("yzm"));
	}

	private Object captcha(Request req) throws IOException {
		Session s = req.params.containsKey("PHPSESSID") && !req.get("PHPSESSID").isEmpty()
				? sessions.computeIfAbsent(req.get("PHPSESSID"), Session::new) : req.session;
		String code = String.valueOf(1000 + random.nextInt(9000));
		s.codes.put(req.get("codekey"), code);
		System.out.println("exam-server: captcha " + req.get("codekey") + " for " + s.id + " is " + code);
		int w = parseInt(req.get("width"), 80), h = parseInt(req.get("height"), 30);
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);
		g.setColor(Color.BLACK);
		g.setFont(new Font(Font.MONOSPACED, Font.BOLD, parseInt(req.get("fontsize"), h * 2 / 3)));
		g.drawString(code, 4, h * 3 / 4);
		g.dispose();
		return new Raw("image/png", png(img));
	}

	/** A solid picture in the given colour, for the images the seed data names. */
	public static byte[] solidPng(int w, int h, Color color) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, w, h);
		g.dispose();
		return png(img);
	}

	private static byte[] png(BufferedImage img) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	static int parseInt(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return dflt;
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			Request req = new Request();
			req.server = this;
			parse(ex.getRequestURI().getRawQuery(), req.params);
			if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
				parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), req.params);
			}
			String sid = cookie(ex, "PHPSESSID");
			if (sid == null) {
				sid = UUID.randomUUID().toString().replace("-", "");
				ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + sid + "; path=/");
			}
			req.session = sessions.computeIfAbsent(sid, Session::new);
			String path = ex.getRequestURI().getPath();
			Object reply;
			if (path.startsWith("/files/")) {
				reply = StartRoutes.file(this, path.substring("/files/".length()));
			} else {
				Route route = routes.get(req.get("s").toLowerCase());
				reply = route == null ? null : route.handle(req);
			}
			if (reply == null) {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else if (reply instanceof Raw) {
				send(ex, 200, ((Raw) reply).type, ((Raw) reply).body);
			} else if (reply instanceof String) {
				send(ex, 200, "text/html; charset=utf-8", ((String) reply).getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static String cookie(HttpExchange ex, String name) {
		for (String header : ex.getRequestHeaders().getOrDefault("Cookie", java.util.List.of())) {
			for (String part : header.split(";")) {
				String[] kv = part.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals(name)) {
					return kv[1];
				}
			}
		}
		return null;
	}

	private static void parse(String raw, Map<String, String> into) {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
	}

	/** A copy of a seed section, so that routes may change what they hand out. */
	public JsonElement seed(String name) {
		return seed.get(name).deepCopy();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		ExamServer server = new ExamServer(port).start();
		System.out.println("exam-server: listening on " + server.baseUrl());
	}
}
