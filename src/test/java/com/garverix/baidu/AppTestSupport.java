package com.garverix.baidu;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.LocationManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Points the servers at this machine and grants the device permissions before the app starts. */
final class AppTestSupport {
	/** Nothing listens on the discard port of this machine. */
	static final String NO_SERVER = "http://127.0.0.1:9/";

	static App prepare() {
		App app = (App) RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
		app.getSharedPreferences("SysParam", 0).edit().putString("RegisterUrl", NO_SERVER)
				.putString("AddressUrl", NO_SERVER).commit();
		shadowOf((LocationManager) app.getSystemService(App.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// MainActivity's pages start through the ActivityThread, which asks the system context.
		ReflectionHelpers.setField(RuntimeEnvironment.getActivityThread(), "mSystemContext", app.getBaseContext());
		return app;
	}
}
