package com.garverix.baidu.utils;

import org.apache.http.HttpResponse;

/**
 * Gets each HTTP response of an HttpManager. Return 0 to resend the request at once, 1 when it is
 * done (the next one is sent), 2 to keep it at the head of the queue until it is resent.
 */
public interface ResponseCallback {
	/**
	 * Return 1 unless the same request should be sent again.
	 */
	int onResponse(String reqFlag, ResponseStatus result, HttpResponse response);
}
