/*
 * Looks up a street address for a coordinate by posting a JSON request through HttpManager, which
 * is built with an AddressResponseHandler. A separate AddressHandler receives status messages, and
 * an optional dialog shows while a request is out. Call requestAddress after construction and
 * release when done; release closes the HTTP task and drops the handler.
 */
package com.garverix.baidu.utils;

import android.content.Context;
import android.os.Handler;

import com.garverix.baidu.AddressCallback;
import com.garverix.baidu.App;
import com.garverix.baidu.R;
import com.garverix.baidu.view.GeneralDialog;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地址获取工具类
 */
public final class AddressResolver {

	/**
	 * Message codes sent to handler; statusFailure is used by reset.
	 */
	private  final int statusSuccess = 1;
	private  final int statusFailure = 2;
	private  final int statusTimeout = 3;
	private HttpManager addressTask = null;
	Handler handler = null;
	AddressCallback callback = null;
	GeneralDialog dialog = null;

	public AddressResolver() {
		addressTask = new HttpManager(new AddressResponseHandler(this));
		handler = new AddressHandler(this);
	}

	/** With a Context, a "getting address" dialog shows while a lookup runs. */
	public AddressResolver(Context context) {
		this();
		// When the dialog is null, lookups run without one.
		dialog = GeneralDialog.create("GET_ADDRESS", context);
		if (dialog != null) {
			dialog.setMessage(R.string.address_getting);
			dialog.setRightButton(R.string.address_hide, new DismissClickListener(this, dialog));
		}
	}

	static void logError(String logData){
		App.getInstance().getLogger().logError(LogTag.GetAddress,logData);
	}

	static void logInfo(String logData){
		App.getInstance().getLogger().log(LogTag.GetAddress,logData);
	}
	
	
	final void reset(){
		// After release the handler is null, so reset sends nothing.
		if(handler != null)
			handler.sendMessage(handler.obtainMessage(statusFailure));
	}

	/**
	 * 释放资源
	 */
	public final void release() {
		if (addressTask != null) {
			addressTask.close();
			addressTask = null;
		}
		handler = null;
	}

	/** 获取路线地址 */
	public final void requestAddress(double latitude,
			double longitude, AddressCallback callback) {
		
		// Only one callback is kept, so a second request replaces the first caller's callback.
		this.callback=callback;

		// When the network is not available the callback gets null at once, on the calling thread.
		if (!App.getInstance().getStorageManager().isAvailable()) {
			this.callback.onAddressResolved(null);
			return;
		}

		JSONObject remoteData = new JSONObject();
		try {
			remoteData.put("version", "1.1.0");
			remoteData.put("host", "maps.google.com");
			remoteData.put("request_address", true);

			// The address language follows the default locale's country. CN and TW get Chinese
			// variants, and every other country gets English.
			if (Locale.getDefault().getCountry().toUpperCase().equals("CN")) {
				remoteData.put("address_language", "zh_CN");
			} else if (Locale.getDefault().getCountry().toUpperCase().equals("TW")) {
				remoteData.put("address_language", "zh_TW");
			} else {
				remoteData.put("address_language", "en_US");
			}
			
			JSONObject location = new JSONObject();
			location.put("longitude", longitude);
			location.put("latitude", latitude);
			remoteData.put("location", location);
			// The endpoint comes from the AddressUrl entry of the SysParam preferences, with a
			// built-in default when that entry is unset.
			addressTask.postJson("GetAddress", App.getInstance().getSharedPreferences("SysParam", Context.MODE_PRIVATE)
					.getString("AddressUrl", "http://www.google.com/loc/json"), remoteData);
			if (dialog != null) {
				dialog.show();
			}

		} catch (JSONException e) {
			// A JSON build failure reports failure through the handler instead of throwing. The
			// dialog is not shown in that case.
			reset();
			logInfo("getAddr->JSONException:" + e.getMessage());
		}
	}
}
