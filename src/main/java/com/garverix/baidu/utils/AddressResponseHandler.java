/*
 * Reads the reverse-address HTTP response and posts the address object to the resolver's handler
 * as message 1, where AddressHandler formats it. On a communication error, a null response, a
 * status other than 200 or a read or parse exception, it dismisses the resolver's dialog and
 * resets the resolver instead, and no message is posted. Every path returns 1.
 */
package com.garverix.baidu.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地址请求响应
 * 
 */
final class AddressResponseHandler implements ResponseCallback {
	private AddressResolver resolver;

	AddressResponseHandler(final AddressResolver reverseAddress) {
		resolver = reverseAddress;
	}

	@Override
	public final int onResponse(final String reqFlag,
			final ResponseStatus result, final HttpResponse response) {
		String info = null;

		if (result != ResponseStatus.SERVER_RESPONSE) {
			AddressResolver.logInfo("httpResponse-> Comm error");

			if (resolver.dialog != null) {
				resolver.dialog.dismiss();
			}

			resolver.reset();
			return 1;
		}

		if (response == null) {
			AddressResolver.logInfo("httpResponse->Response is null");

			if (resolver.dialog != null) {
				resolver.dialog.dismiss();
			}

			resolver.reset();
			return 1;
		}

		AddressResolver.logInfo("httpResponse->StatusCode:"
				+ response.getStatusLine().getStatusCode());

		if (response.getStatusLine().getStatusCode() != 200) {
			if (resolver.dialog != null) {
				resolver.dialog.dismiss();
			}

			resolver.reset();
			return 1;
		}

		// On success the dialog is left open here; AddressHandler dismisses it after formatting
		// the address.
		HttpEntity entity = response.getEntity();

		BufferedReader reader;
		try {
			reader = new BufferedReader(new InputStreamReader(entity
					.getContent()));
			StringBuffer strBuffer = new StringBuffer();

			String line = null;
			// Lines are joined with no separator, which JSON parsing tolerates, and each line is
			// also logged as it arrives.
			while ((line = reader.readLine()) != null) {
				AddressResolver.logInfo(line);
				strBuffer.append(line);
			}

			reader.close();

			info = strBuffer.toString();
			JSONObject jsonResult = new JSONObject(info);
			// The body must hold a "location" object containing an "address" object; a missing key
			// throws JSONException, which takes the reset path below.
			JSONObject locObj = (JSONObject) jsonResult.get("location");
			JSONObject addrObj = (JSONObject) locObj.get("address");

			resolver.handler.sendMessage(resolver.handler.obtainMessage(
					1, addrObj));
		} catch (IllegalStateException e) {
			AddressResolver.logError("IllegalStateException->" + e.getMessage());

			if (resolver.dialog != null) {
				resolver.dialog.dismiss();
			}

			resolver.reset();
		} catch (IOException e) {
			AddressResolver.logError("IOException->" + e.getMessage());

			if (resolver.dialog != null) {
				resolver.dialog.dismiss();
			}

			resolver.reset();
		} catch (JSONException e) {
			AddressResolver.logError("JSONException->" + e.getMessage());

			if (resolver.dialog != null) {
				resolver.dialog.dismiss();
			}

			resolver.reset();
		}

		return 1;
	}
}
