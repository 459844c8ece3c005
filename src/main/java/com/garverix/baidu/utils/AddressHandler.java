/*
 * Turns a parsed address into one string on the handler's thread and reports it to the resolver's
 * callback. Message 1, posted by AddressResponseHandler, carries the JSON address object. Message
 * 2 reports a null address.
 */
package com.garverix.baidu.utils;

import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地址请求处理器
 * 
 */
final class AddressHandler extends Handler{
	private AddressResolver resolver;

	AddressHandler(final AddressResolver reverseAddress) {
		resolver = reverseAddress;
	}

	@Override
	public final void handleMessage(final Message msg) {
		JSONObject addrObj = null;
		String strAddr = null;

		switch (msg.what) {
			case 1: // 插入地址
				addrObj = (JSONObject) msg.obj;
				try {
					StringBuilder sb = new StringBuilder();

					// Each part present and non-null is appended in this order with no separator,
					// so region "A", city "B" and no street fields give "AB".
					if (!addrObj.isNull("region")) {
						sb.append(addrObj.getString("region"));
					}

					if (!addrObj.isNull("city")) {
						sb.append(addrObj.getString("city"));
					}

					if (!addrObj.isNull("street")) {
						sb.append(addrObj.getString("street"));
					}

					if (!addrObj.isNull("street_number")) {
						sb.append(addrObj.getString("street_number"));
					}

					strAddr = sb.toString();

					if (resolver.callback != null) {
						resolver.callback.onAddressResolved(strAddr);
					}
				} catch (JSONException e) {
					// A malformed field still falls through to the dialog dismissal below, so the
					// dialog closes on both success and failure.
					resolver.reset();
					AddressResolver.logError("INSERT_ADDR->JSONException:" +
							e.getMessage());
				}

				if (resolver.dialog != null) {
					resolver.dialog.dismiss();
				}

				break;
			case 2: // 网络错误
				resolver.callback.onAddressResolved(null);

				break;
			default:
				break;
		}

		super.handleMessage(msg);

		return;
	}
}
