/*
 * Builds API URLs by appending a route to the app-wide apiUrl. It also holds one shared HttpUtils
 * client and reads named cookie values from its cookie store.
 */
package com.obvatix.kszs2.util;

import com.lidroid.xutils.HttpUtils;
import com.obvatix.kszs2.MainApp;

import java.net.HttpCookie;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 接口地址：MainApp.apiUrl + 路由 + "&参数=值..."
 */
public class HttpHelper {

	private static HttpUtils httpUtils;

	/**
	 * Created lazily; the method is synchronized, so concurrent first calls still get one shared
	 * instance.
	 */
	public static synchronized HttpUtils getHttpUtils() {
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
		}
		return httpUtils;
	}

	/**
	 * 路由后附加参数，值按UTF-8编码；params可为null
	 */
	public static String buildSignedUrl(String route, HashMap<String, String> params) {
		// Parameters are joined with '&' straight after the route. For example, a route plus
		// {page=2} gives apiUrl + route + "&page=2".
		StringBuilder url = new StringBuilder(buildUrl(route, true));
		if (params != null) {
			try {
				// HashMap order is unspecified, so the order of parameters in the URL can vary.
				// Keys go in as they are, values URL-encoded as UTF-8, and an exception stops the
				// loop, leaving the URL built so far.
				for (Map.Entry<String, String> e : params.entrySet()) {
					url.append('&').append(e.getKey()).append('=')
							.append(URLEncoder.encode(e.getValue(), "UTF-8"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return url.toString();
	}

	/**
	 * 路由(可已带"&参数=值")接在apiUrl之后；调用处第二个参数都为true
	 */
	public static String buildUrl(String route, boolean api) {
		// The api flag is not read; the result is always apiUrl followed by the route.
		return MainApp.apiUrl + route;
	}

	/**
	 * 会话cookie的值，没有时返回空串
	 */
	public static String getCookieValue(String name) {
		// The first cookie whose name matches exactly (case-sensitive) wins.
		for (HttpCookie cookie : HttpUtils.getCookieStore().getCookies()) {
			if (cookie.getName().equals(name)) {
				return cookie.getValue();
			}
		}
		return "";
	}
}
