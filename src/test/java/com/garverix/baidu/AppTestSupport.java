package com.garverix.baidu;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityThread;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Readies the host before the app starts: permissions, the GPS provider, the servers pointed at this machine, and
 * what Robolectric leaves to the caller (embedded activities, started services).
 */
final class AppTestSupport {
	/** Nothing listens on the discard port of this machine. */
	static final String NO_SERVER = "http://127.0.0.1:9/";

	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

	static App prepare() throws Exception {
		// The map is static and outlives a test, so each test builds its services anew.
		services.clear();
		App app = (App) RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
		// By default no test reaches a real server; a test that needs one sets its own URL after
		// prepare.
		app.getSharedPreferences("SysParam", 0).edit().putString("RegisterUrl", NO_SERVER)
				.putString("AddressUrl", NO_SERVER).commit();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		hostEmbeddedActivities(app);
		return app;
	}

	/** The app's own start: the launcher splash, then the MainActivity it opens, with the services it starts. */
	static MainActivity startMain() throws Exception {
		prepare();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// 2000 ms of main-looper time runs the splash's posted work, after which MainActivity has
		// been started.
		idle(2000);
		Intent next = shadowOf(splash).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		runServices();
		return main;
	}

	/** startMain with one "SysParam" server setting (e.g. RegisterUrl) pointed at the test's own server. */
	static MainActivity startMain(String setting, String url) throws Exception {
		prepare();
		// Written after prepare, so it replaces prepare's NO_SERVER value for this setting.
		RuntimeEnvironment.getApplication().getSharedPreferences("SysParam", 0).edit().putString(setting, url).commit();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		idle(2000);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity())
				.setup().get();
		runServices();
		return main;
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Delivers the services the app started (the host does this on a device), keeping one instance each. */
	@SuppressWarnings("unchecked")
	static void runServices() throws Exception {
		Intent intent;
		// Runs until no started service is left, so services started from a startCommand are
		// delivered too.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> controller = services.get(name);
			// One controller per class name, so a second start reaches the same instance through
			// startCommand, as on a device.
			if (controller == null) {
				controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
				services.put(name, controller);
			}
			controller.withIntent(intent).startCommand(0, 0);
		}
		// Runs the work the services posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Service service(Class<? extends Service> type) {
		ServiceController<? extends Service> controller = services.get(type.getName());
		// null for a service that was never started.
		return controller == null ? null : controller.get();
	}

	/**
	 * MainActivity's pages start through ActivityThread.startActivityNow (LocalActivityManager). Robolectric's
	 * thread has no system context, and its package manager lacks the sandbox query that the launch asks for.
	 */
	private static void hostEmbeddedActivities(App app) throws Exception {
		Object robolectricPm = ActivityThread.getPackageManager();
		Class<?> ipm = Class.forName("android.content.pm.IPackageManager");
		// Answers only getSdkSandboxPackageName and passes every other call to Robolectric's
		// package manager.
		Object pm = Proxy.newProxyInstance(ipm.getClassLoader(), new Class<?>[] { ipm }, (p, m, args) -> {
			if (m.getName().equals("getSdkSandboxPackageName")) {
				return "com.android.sdksandbox";
			}
			return m.invoke(robolectricPm, args);
		});
		// A configuration context of the app serves as the system context.
		Context system = app.getBaseContext().createConfigurationContext(app.getResources().getConfiguration());
		Object packageManager = ReflectionHelpers.callConstructor(Class.forName("android.app.ApplicationPackageManager"),
				ClassParameter.from(Class.forName("android.app.ContextImpl"), system),
				ClassParameter.from(ipm, pm));
		// The package manager goes onto the context before that context becomes the thread's
		// system context.
		ReflectionHelpers.setField(system, "mPackageManager", packageManager);
		ReflectionHelpers.setField(RuntimeEnvironment.getActivityThread(), "mSystemContext", system);
	}
}
