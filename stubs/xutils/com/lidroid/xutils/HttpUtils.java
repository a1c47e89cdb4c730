/*
 * Small stand-in for xUtils 2 (com.lidroid.xutils), written for this project from its callers.
 * Sends requests through HttpURLConnection on a few background threads and reports back on
 * the main thread. One process-wide cookie store keeps the session: Set-Cookie of every reply
 * is stored and sent back as Cookie on later requests to the same host.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {

	private static final CookieStore COOKIES = new CookieManager().getCookieStore();

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "HttpUtils");
			t.setDaemon(true);
			return t;
		}
	});

	/** The session's cookies, shared by every HttpUtils of the process. */
	public static CookieStore getCookieStore() {
		return COOKIES;
	}

	public <T> void send(HttpMethod method, String url, RequestCallBack<T> callBack) {
		send(method, url, null, callBack);
	}

	/** The reply body is handed to onSuccess as a String decoded as UTF-8. */
	public <T> void send(final HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		start(main, callBack);
		EXECUTOR.execute(new Runnable() {
			@Override
			@SuppressWarnings("unchecked")
			public void run() {
				try {
					HttpURLConnection conn = open(method, url, params, 0);
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					read(conn, out, 0, callBack, main);
					succeed(main, callBack, (T) new String(out.toByteArray(), "UTF-8"));
				} catch (Exception e) {
					fail(main, callBack, e);
				}
			}
		});
	}

	/**
	 * Saves the reply to target (creating its folders). autoResume continues a file already
	 * there with a Range request; autoRename renames the file to the name the server gives in
	 * Content-Disposition.
	 */
	public void download(final String url, final String target, final boolean autoResume,
			final boolean autoRename, final RequestCallBack<File> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		start(main, callBack);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					File file = new File(target);
					File dir = file.getAbsoluteFile().getParentFile();
					dir.mkdirs();
					long have = autoResume && file.isFile() ? file.length() : 0;
					HttpURLConnection conn = open(HttpMethod.GET, url, null, have);
					if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL)
						have = 0;
					String disposition = conn.getHeaderField("Content-Disposition");
					OutputStream out = new FileOutputStream(file, have > 0);
					try {
						read(conn, out, have, callBack, main);
					} finally {
						out.close();
					}
					int at = disposition == null ? -1 : disposition.indexOf("filename=");
					if (autoRename && at >= 0) {
						String name = disposition.substring(at + 9).split(";")[0].trim().replace("\"", "");
						File renamed = new File(dir, new File(name).getName());
						if (!renamed.exists() && file.renameTo(renamed))
							file = renamed;
					}
					succeed(main, callBack, file);
				} catch (Exception e) {
					fail(main, callBack, e);
				}
			}
		});
	}

	/** Sends the request (with the stored cookies), stores the reply's cookies, checks for 2xx. */
	private static HttpURLConnection open(HttpMethod method, String url, RequestParams params, long from)
			throws IOException, HttpException {
		URL u = new URL(url);
		URI host = URI.create(u.getProtocol() + "://" + u.getHost() + "/");
		HttpURLConnection conn = (HttpURLConnection) u.openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		conn.setRequestMethod(method.name());
		StringBuilder cookie = new StringBuilder();
		for (HttpCookie c : COOKIES.get(host)) {
			if (cookie.length() > 0)
				cookie.append("; ");
			cookie.append(c.getName()).append('=').append(c.getValue());
		}
		if (cookie.length() > 0)
			conn.setRequestProperty("Cookie", cookie.toString());
		if (from > 0)
			conn.setRequestProperty("Range", "bytes=" + from + "-");
		if (params != null) {
			byte[] body = params.toFormBody().getBytes("UTF-8");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream os = conn.getOutputStream();
			os.write(body);
			os.close();
		}
		int code = conn.getResponseCode();
		for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
			if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
				for (String value : header.getValue())
					for (HttpCookie c : HttpCookie.parse(value))
						COOKIES.add(host, c);
			}
		}
		if (code < 200 || code >= 300) {
			String message = "HTTP " + code + " " + conn.getResponseMessage();
			conn.disconnect();
			throw new HttpException(message);
		}
		return conn;
	}

	/** Copies the reply body to out, reporting progress about every 100 ms and at the end. */
	private static void read(HttpURLConnection conn, OutputStream out, long done,
			final RequestCallBack<?> callBack, Handler main) throws IOException {
		int length = conn.getContentLength();
		final long total = length < 0 ? 0 : done + length;
		InputStream in = conn.getInputStream();
		try {
			byte[] buf = new byte[8192];
			long last = System.nanoTime();
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				done += n;
				if (System.nanoTime() - last >= 100000000L) {
					last = System.nanoTime();
					progress(main, callBack, total, done);
				}
			}
			progress(main, callBack, total, done);
		} finally {
			in.close();
			conn.disconnect();
		}
	}

	/** onStart runs on the main thread once the caller's code has returned, before the reply's callbacks. */
	private static void start(Handler main, final RequestCallBack<?> callBack) {
		main.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
	}

	private static void progress(Handler main, final RequestCallBack<?> callBack, final long total,
			final long current) {
		main.post(new Runnable() {
			@Override
			public void run() {
				callBack.onLoading(total, current, false);
			}
		});
	}

	private static <T> void succeed(Handler main, final RequestCallBack<T> callBack, final T result) {
		main.post(new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess(new ResponseInfo<T>(result));
			}
		});
	}

	private static void fail(Handler main, final RequestCallBack<?> callBack, Exception e) {
		final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
		main.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, error.getMessage());
			}
		});
	}
}
