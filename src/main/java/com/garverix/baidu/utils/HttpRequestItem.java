/*
 * Holds one queued HTTP call: the caller's flag, which is reported back in the callback, its
 * target URI, and the built request.
 */
package com.garverix.baidu.utils;

import org.apache.http.client.methods.HttpUriRequest;

final class HttpRequestItem {
	private HttpManager manager;
	private String flag;
	private String uri;
	private HttpMethod method;
	/**
	 * Set after construction by HttpManager and cleared by close().
	 */
	HttpUriRequest request;
	
	public HttpRequestItem(HttpManager manager, String flag, HttpMethod method, String uri) {
		this.manager = manager;
		this.flag = flag;
		this.uri = uri;
		this.method = method;
	}
	
	public final String getUri(){
		return uri;
	}
	
	public final String getFlag() {
		return flag;
	}
}
