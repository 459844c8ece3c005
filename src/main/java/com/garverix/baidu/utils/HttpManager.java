/*
 * Queues HTTP requests (ranged GET downloads and JSON POSTs) and runs them one at a time on a
 * worker thread with its own looper. Message codes 1, 2 and 3, sent through the worker's handler,
 * make HttpRequestHandler send, resend, or drop and advance past the queue head. The value the
 * ResponseCallback returns for each response picks which message follows. The queue and
 * workerThread are changed under this object's lock. When the queue drains the worker quits, and
 * the next queued request starts a new one.
 */
package com.garverix.baidu.utils;

import android.os.Handler;
import android.os.Looper;

import com.garverix.baidu.App;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONObject;

public final class HttpManager {
	private final int bufferSize = 4096;
	/**
	 * Both timeouts are in milliseconds: 50 * 1000 is 50 seconds, for connecting and for each
	 * socket read.
	 */
	private final int connectTimeout = 50 * 1000;
	private final int readTimeout = 50 * 1000;
	/**
	 * These codes match the cases in HttpRequestHandler: 1 sends the queue head, 2 resends it, and
	 * 3 drops it and moves on.
	 */
	private final int msgSend = 1;
	private final int msgResend = 2;
	private final int msgSendNext = 3;

	/**
	 * Set to REQUESTING while a request is in flight; sendRequest refuses to start another until
	 * it is back to NOTHING.
	 */
	RequestStatus status = RequestStatus.NOTHING;
	ResponseCallback resultHandler;
	/**
	 * Raw list of HttpRequestItem. The head is the request being sent and is removed only on
	 * send-next; the list is created lazily and set to null by close().
	 */
	LinkedList requestQueue = null;
	HttpThread workerThread = null;
	Looper looper = null;
	Handler handler = null;

	public HttpManager(ResponseCallback requestResult) {
		this.resultHandler = requestResult;
	}

	// Sends the first queued request and passes its response to the callback.
	final void sendRequest() {
		logDebug("sendReq");
		// Re-entry guard: a send message that arrives while status is REQUESTING is ignored.
		if (status != RequestStatus.NOTHING) {
			logDebug("sendReq->requesting,not request agin.");
			return;
		}
		
		status = RequestStatus.REQUESTING;
		// getFirst reads the head without removing it, so a resend (code 2) reaches the same item
		// again.
		HttpRequestItem item = (HttpRequestItem)requestQueue.getFirst();
		if (item == null) {
			logDebug("sendReq->request list is null");
			status = RequestStatus.NOTHING;
			return;
		}
		
		HttpUriRequest request = item.request;
		// An item whose request was cleared is skipped by sending code 3, which drops it; status
		// stays REQUESTING until the handler resets it.
		if (request == null) {
			logWarn("Request is null, Send next req!");
			if (handler != null) {
				handler.sendMessage(handler.obtainMessage(msgSendNext));
			}
			return;
		}
		
		// A fresh client with its own params is built for each request and shut down at the end,
		// so no connection is reused between requests.
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeout);
		HttpConnectionParams.setSoTimeout(httpParams, readTimeout);
		HttpConnectionParams.setSocketBufferSize(httpParams, bufferSize);
		HttpClientParams.setRedirecting(httpParams, true);
		HttpProtocolParams.setUserAgent(httpParams, "Mozilla/5.0");
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
		
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		HttpResponse httpResponse = null;
		
		ResponseStatus responseStatus;
		try {
			logDebug("httpclient execute");
			// Both exceptions below are reported as COMM_ERROR with a null response, so the
			// callback must cope with httpResponse being null.
			httpResponse = httpClient.execute(request);
			responseStatus = ResponseStatus.SERVER_RESPONSE;
		} catch (ClientProtocolException e) {
			logWarn("ClientProtocolException:"+e.getMessage());
			responseStatus = ResponseStatus.COMM_ERROR;
		} catch (IOException e) {
			logWarn("IOException:"+e.getMessage());	
			responseStatus = ResponseStatus.COMM_ERROR;
		}
		logDebug("httpResponse");
		
		// The callback's return picks the next step: 0 resends the head, 1 drops it and sends the
		// next, and 2 leaves the head queued and goes idle with no message. Any other value sends
		// nothing and leaves status REQUESTING, so later send messages return early.
		switch (resultHandler.onResponse(item.getFlag(), responseStatus, httpResponse)) {
		case 0:
			if (handler != null) {
				handler.sendMessage(handler.obtainMessage(msgResend));
			}
			break;
		case 1:
			if (handler != null) {
				handler.sendMessage(handler.obtainMessage(msgSendNext));
			}
			break;
		case 2:
			status = RequestStatus.NOTHING;
			break;
		default:
			break;
		}
		// Shutdown follows the callback, so the callback must finish reading the response entity
		// before onResponse returns.
		httpClient.getConnectionManager().shutdown();
		logDebug("shutdown");
	}

	final void logDebug(String msg) {
		// Prefixing toString() tells apart messages from different manager instances.
		App.getInstance().getLogger().logDebug(LogTag.HttpComm, this.toString() + "=>" + msg);
	}

	final void logWarn(String msg) {
		App.getInstance().getLogger().logWarn(LogTag.HttpComm, this.toString() + "=>" + msg);
	}

	/** The worker thread's looper runs: send the queued request. */
	final void onThreadStart() {
		handler.sendMessage(handler.obtainMessage(msgSend));
	}

	/**
	 * The worker thread ended (its queue ran dry or close() quit it, and either cleared
	 * workerThread). A newer worker started since keeps its own looper and handler.
	 */
	final synchronized void onThreadStop() {
		if (workerThread == null) {
			handler = null;
			looper = null;
		}
	}

	// Requests are queued under the lock that the worker holds while it drops the finished one, so a
	// new request either follows in the queue or starts a new worker.
	public final synchronized int downloadFile(String reqFlag, String uri, long dataPos) {
		logDebug("downloadFile->reqFlag:" + reqFlag + ", uri:" + uri + ", startPos:"
				+ dataPos);

		if (requestQueue == null) {
			requestQueue = new LinkedList();
		}
		HttpRequestItem item = new HttpRequestItem(this, reqFlag, HttpMethod.GET, uri);
		HttpGet request = new HttpGet(uri);
		request.setHeader("Accept", "*/*");
		// The open-ended range resumes from dataPos: 1024 sends "bytes=1024-", which asks for
		// everything from byte 1024 on, and 0 asks for the whole file.
		request.setHeader("Range", "bytes=" + dataPos + "-");
		item.request = request;
		requestQueue.add(item);

		// Only the request that makes the queue non-empty starts sending; later ones wait until
		// code 3 reaches them. With no live worker, one is started; otherwise the live worker's
		// handler is told to send.
		if (requestQueue.size() == 1) {
			if (workerThread == null) {
				workerThread = new HttpThread(this);
				workerThread.start();
			} else {
				handler.sendMessage(handler.obtainMessage(msgSend));
			}
		}

		// Always returns 0; the outcome arrives later through the callback.
		return 0;
	}

	/**
	 * Queues the same way as downloadFile, but returns -1 without queueing if the JSON text cannot
	 * be encoded as UTF-8.
	 */
	public final synchronized int postJson(String reqFlag, String uri, JSONObject jObj) {
		StringEntity entity = null;
		try {
			entity = new StringEntity(jObj.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return -1;
		}

		if (requestQueue == null) {
			requestQueue = new LinkedList();
		}

		HttpRequestItem item = new HttpRequestItem(this, reqFlag, HttpMethod.POST, uri);
		// The URI is read back from the item, which holds the uri passed in.
		HttpPost request = new HttpPost(item.getUri());
		request.setEntity(entity);
		request.setHeader("Accept", "*/*");
		request.setHeader("Content-Type", "application/json");
		item.request = request;
		requestQueue.add(item);

		if (requestQueue.size() == 1) {
			if (workerThread == null) {
				workerThread = new HttpThread(this);
				workerThread.start();
			} else {
				handler.sendMessage(handler.obtainMessage(msgSend));
			}
		}

		return 0;
	}

	/**
	 * Posts code 1 without touching status, so it takes effect only when the worker is idle, for
	 * example after the callback returned 2. Returns false when nothing was ever queued or no
	 * worker handler exists.
	 */
	public final boolean resendCurrent() {
		logDebug("resendCurReq");
		if (requestQueue == null) {
			return false;
		}
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(msgSend));
			return true;
		}
		return false;
	}

	/**
	 * Matches any queued item, including a head that may be in flight.
	 */
	public final boolean hasRequest(String reqFlag) {
		if (requestQueue != null) {
			Iterator iterator = requestQueue.iterator();
			while (iterator.hasNext()) {
				HttpRequestItem item = (HttpRequestItem) iterator.next();
				if (item.getFlag().equals(reqFlag)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Quits the worker loop, drops its references, then empties and discards the queue; a later
	 * downloadFile or postJson rebuilds the queue and starts a new worker.
	 */
	public final void close() {
		if (status != null) {
			logDebug("Close->mStatus:" + status);
		}
		if (workerThread != null) {
			// The looper is null until the worker has prepared it.
			if (looper != null)
				looper.quit();
			workerThread = null;
			handler = null;
			looper = null;
		}
		status = RequestStatus.NOTHING;
		if (requestQueue != null) {
			Iterator iterator = requestQueue.iterator();
			while (iterator.hasNext()) {
				HttpRequestItem item = (HttpRequestItem) iterator.next();
				item.request = null;
			}
			requestQueue.clear();
			requestQueue = null;
		}
	}
}
