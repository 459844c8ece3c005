/*
 * Drives the app's launch in Robolectric. SplashActivity is built and the main looper is idled
 * until its hand-off starts MainActivity. The started Intent is then used to build MainActivity,
 * which must open on the map tab with its title bar, tab view and popup toolbar present. Before
 * the splash runs, the SysParam preferences point at a local UpgradeServer and AddressServer. The
 * test waits for registration to store RegisterDate, then draws the window to a PNG with save.
 * NATIVE graphics mode makes that drawing produce real pixels.
 */
package com.garverix.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.AddressServer;
import standin.UpgradeServer;

/**
 * Job 1, the README's start: the launcher splash opens MainActivity on the map page, which registers with the
 * upgrade stand-in; saves target/screens/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void splashOpensMainOnMapPage() throws Exception {
		// The start runs with the register/upgrade and address stand-ins up on this machine, the settings at them.
		UpgradeServer upgrade = new UpgradeServer(0, new File(System.getProperty("upgrade.dir", "target/upgrade")));
		AddressServer address = AddressLookupTest.addressServer();
		// The URLs go into SysParam before the splash is built, so the start finds them already
		// set. RegisterDate, which is checked later, lands in the same preferences file.
		AppTestSupport.prepare().getSharedPreferences("SysParam", 0).edit().putString("RegisterUrl", upgrade.url())
				.putString("AddressUrl", address.url()).commit();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertNotNull(splash.findViewById(R.id.ll_splash));
		// Right after setup nothing has been started yet; the move to MainActivity only happens
		// once the looper runs.
		assertNull(shadowOf(splash).getNextStartedActivity());

		// The splash's hand-off is queued on the main looper. Idling two seconds of virtual time
		// runs it, so the next started activity is no longer null.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// Building from the splash's own Intent gives MainActivity exactly the extras the splash
		// sent.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertEquals(MainTab.MAP, main.getCurrentMode());
		assertNotNull(TrackMapActivity.getInstance());
		assertEquals(View.VISIBLE, main.getTitleBar().getVisibility());
		assertEquals(View.VISIBLE, main.getTabView().getVisibility());
		assertNotNull(main.getPopupToolbar());
		// The app's services run first so that the registration request goes out. The test then
		// waits until RegisterDate is written, so the screenshot shows the registered state.
		AppTestSupport.runServices();
		RegisterUpgradeTest.until(() -> main.getSharedPreferences("SysParam", 0).getString("RegisterDate", null) != null);
		save(main.getWindow().getDecorView(), "main.png");
	}

	/**
	 * Draws the view into an ARGB_8888 bitmap of the view's size and writes it as a PNG under
	 * target/screens, creating that folder first. A view with zero width or height makes
	 * createBitmap throw.
	 */
	static void save(View v, String name) throws Exception {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		new File("target/screens").mkdirs();
		try (FileOutputStream o = new FileOutputStream("target/screens/" + name)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}
}
