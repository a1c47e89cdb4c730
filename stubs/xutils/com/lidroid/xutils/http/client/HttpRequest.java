/*
 * Small stand-in for xUtils 2 (com.lidroid.xutils), written for this project from its callers.
 * Holds the request methods the app sends with HttpUtils.send.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		GET, POST
	}
}
