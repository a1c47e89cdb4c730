/*
 * Small stand-in for xUtils 2 (com.lidroid.xutils), written for this project from its callers.
 * The reply handed to RequestCallBack.onSuccess: the body as a String, or the downloaded File.
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
