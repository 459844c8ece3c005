package com.garverix.baidu;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityThread;
import android.content.Context;
import android.location.LocationManager;

import java.lang.reflect.Proxy;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Points the servers at this machine and readies the host before the app starts. */
final class AppTestSupport {
	/** Nothing listens on the discard port of this machine. */
	static final String NO_SERVER = "http://127.0.0.1:9/";

	static App prepare() throws Exception {
		App app = (App) RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
		app.getSharedPreferences("SysParam", 0).edit().putString("RegisterUrl", NO_SERVER)
				.putString("AddressUrl", NO_SERVER).commit();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		hostEmbeddedActivities(app);
		return app;
	}

	/**
	 * MainActivity's pages start through ActivityThread.startActivityNow (LocalActivityManager). Robolectric's
	 * thread has no system context, and its package manager lacks the sandbox query that the launch asks for.
	 */
	private static void hostEmbeddedActivities(App app) throws Exception {
		Object robolectricPm = ActivityThread.getPackageManager();
		Class<?> ipm = Class.forName("android.content.pm.IPackageManager");
		Object pm = Proxy.newProxyInstance(ipm.getClassLoader(), new Class<?>[] { ipm }, (p, m, args) -> {
			if (m.getName().equals("getSdkSandboxPackageName")) {
				return "com.android.sdksandbox";
			}
			return m.invoke(robolectricPm, args);
		});
		Context system = app.getBaseContext().createConfigurationContext(app.getResources().getConfiguration());
		Object packageManager = ReflectionHelpers.callConstructor(Class.forName("android.app.ApplicationPackageManager"),
				ClassParameter.from(Class.forName("android.app.ContextImpl"), system),
				ClassParameter.from(ipm, pm));
		ReflectionHelpers.setField(system, "mPackageManager", packageManager);
		ReflectionHelpers.setField(RuntimeEnvironment.getActivityThread(), "mSystemContext", system);
	}
}
