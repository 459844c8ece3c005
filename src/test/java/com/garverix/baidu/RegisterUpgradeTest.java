/*
 * Tests the upgrade flow against local HTTP servers: the JSON sent at registration, the stored
 * settings, the offer dialog, and the APK download up to the install intent. Server is a JDK
 * HttpServer on a free loopback port. Its register handler answers with a version 2.0 offer
 * pointing at its own /app.apk. Its download handler sends half the file and then blocks on the
 * rest latch; after the latch opens, the first request fails, so a second ranged request has to
 * resume it. Tests poll with until, which alternates real sleeps for the server threads with
 * idling the Robolectric looper.
 */
package com.garverix.baidu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.UpgradeServer;

/**
 * Job 25: at start the upgrade service registers with the server (device, version), stores the ad flag, offers the
 * newer version; "update" downloads the APK with a progress notification and hands it to the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterUpgradeTest {

	/** An upgrade server whose first download breaks off at the middle, as when the network goes away. */
	static final class Server {
		final HttpServer http;
		final String base;
		/**
		 * 40000 bytes, so the first request breaks off at 20000.
		 */
		final byte[] apk = new byte[40000];
		/**
		 * Range headers in arrival order. Handler threads add to it while the test thread reads
		 * it, hence the copy-on-write list.
		 */
		final List<String> ranges = new CopyOnWriteArrayList<>();
		/**
		 * Opened once by the test; it holds every download handler until then.
		 */
		final CountDownLatch rest = new CountDownLatch(1);

		Server() throws Exception {
			for (int i = 0; i < apk.length; i++) {
				// A position-dependent fill, so bytes written at a wrong offset make the install
				// comparison fail.
				apk[i] = (byte) (i * 31);
			}
			// Port 0 binds a free port, and base is built from the port actually bound.
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
			// The "/" context catches every path that the longer /app.apk context does not, so
			// registration can be posted anywhere under base.
			http.createContext("/", this::register);
			http.createContext("/app.apk", this::download);
			// A cached pool keeps a blocked download from holding up other requests.
			http.setExecutor(Executors.newCachedThreadPool());
			http.start();
		}

		private void register(HttpExchange ex) throws java.io.IOException {
			ex.getRequestBody().readAllBytes();
			byte[] body = ("{\"NewVer\":\"2.0\",\"NewAPK\":\"" + base + "app.apk\"}").getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		}

		/** Sends up to the middle, then the rest once the test lets it. */
		private void download(HttpExchange ex) throws java.io.IOException {
			String range = ex.getRequestHeaders().getFirst("Range");
			ranges.add(range);
			// Keeps only the digits of the Range header, so "bytes=20000-" gives 20000; the client
			// must send a Range header.
			int from = Integer.parseInt(range.replaceAll("[^0-9]", ""));
			ex.sendResponseHeaders(206, apk.length - from);
			OutputStream out = ex.getResponseBody();
			// From 0 it sends bytes 0 to 20000 before waiting. A resumed request from 20000 gets
			// half = 20000 and sends nothing before the latch.
			int half = Math.max(from, apk.length / 2);
			out.write(apk, from, half - from);
			out.flush();
			try {
				rest.await();
			} catch (InterruptedException e) {
				throw new java.io.IOException(e);
			}
			// Only when a single request has arrived does the handler break after the latch; a
			// later request writes the rest and completes.
			if (ranges.size() == 1) {
				throw new java.io.IOException("connection lost");
			}
			out.write(apk, half, apk.length - half);
			ex.close();
		}
	}

	private Server server;
	private UpgradeServer standIn;

	@After
	public void stopServer() {
		if (standIn != null) {
			standIn.stop();
		}
		// The latch is released before stopping so no handler thread stays blocked.
		if (server != null) {
			server.rest.countDown();
			server.http.stop(0);
		}
	}

	static void until(BooleanSupplier done) throws Exception {
		// Up to 100 rounds of 50 ms real sleep plus 250 ms of looper time, about 5 s real and 25 s
		// virtual, before the final assert fails.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			AppTestSupport.idle(250);
		}
		assertTrue(done.getAsBoolean());
	}

	static CharSequence text(NotificationManager nm, int id) {
		Notification n = shadowOf(nm).getNotification(id);
		// The notification's EXTRA_TEXT, or null when nothing is posted under that id.
		return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TEXT);
	}

	/** Starts with the register setting on the given server and waits for the upgrade dialog. */
	private MainActivity startWithOffer(String registerUrl) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = AppTestSupport.startMain("RegisterUrl", registerUrl);
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return main;
	}

	/** Waits for the installer to be handed the downloaded APK, and checks the file. */
	private void installed(Context app, byte[] apk) throws Exception {
		Intent install = null;
		// Each round drains every started activity and keeps the last ACTION_VIEW one, which must
		// carry the APK MIME type and point at a file equal to the served bytes.
		for (int i = 0; i < 100 && install == null; i++) {
			Thread.sleep(50);
			AppTestSupport.idle(250);
			Intent next;
			while ((next = shadowOf((android.app.Application) app).getNextStartedActivity()) != null) {
				if (Intent.ACTION_VIEW.equals(next.getAction())) {
					install = next;
				}
			}
		}
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void registersOffersUpgradeAndInstallsDownload() throws Exception {
		// The stand-in serves a version 8 "2.0" APK, made with aapt as the build makes the app's own.
		File dir = Files.createTempDirectory("upgrade").toFile();
		File manifest = new File(dir, "AndroidManifest.xml");
		Files.writeString(manifest.toPath(), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
				+ " package=\"com.garverix.baidu\" android:versionCode=\"8\" android:versionName=\"2.0\"/>");
		File apk = new File(dir, "app.apk");
		// Builds a real APK with versionCode 8 and versionName 2.0; aapt must be on the path and
		// the framework resource APK at the given location.
		new ProcessBuilder("aapt", "package", "-M", manifest.getPath(), "-I",
				"/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).start().waitFor();
		standIn = new UpgradeServer(0, dir);
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		ShadowBuild.setModel("红米 Note");
		MainActivity main = startWithOffer(standIn.url());
		// The first registration body. VerName 1.0 and VerCode 7 are the installed app's own
		// values.
		JSONObject sent = new JSONObject(standIn.registrations.get(0));
		assertEquals("356938035643809", sent.getString("IMEI"));
		assertEquals("1.0", sent.getString("VerName"));
		assertEquals(7, sent.getInt("VerCode"));
		assertEquals("红米 Note", sent.getString("PhoneModel"));
		// Registration leaves DisplayAD true and RegisterDate set to today as yyyy-MM-dd.
		assertTrue(main.getSharedPreferences("SysParam", 0).getBoolean("DisplayAD", false));
		assertEquals(App.formatNow("yyyy-MM-dd"), main.getSharedPreferences("SysParam", 0).getString("RegisterDate", null));

		Dialog offer = ShadowDialog.getLatestDialog();
		// The title is the upgrade title string followed by "V" and the offered version name.
		assertEquals(main.getString(R.string.main_upgrade_title) + "V2.0",
				((TextView) offer.findViewById(R.id.tv_dialog_title)).getText().toString());
		// The left button accepts the update, and running the services starts the download.
		offer.findViewById(R.id.bt_dialog_left).performClick();
		AppTestSupport.runServices();
		installed(app, Files.readAllBytes(apk.toPath()));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Once the install intent is sent, progress notification 100 is gone.
		assertEquals(null, shadowOf(nm).getNotification(100));
	}

	@Test
	public void downloadSuspendsWithoutNetworkAndResumesFromItsPart() throws Exception {
		server = new Server();
		Context app = RuntimeEnvironment.getApplication();
		MainActivity main = startWithOffer(server.base);
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_left).performClick();
		AppTestSupport.runServices();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// All of the first half is in before the network goes.
		until(() -> text(nm, 100) != null && text(nm, 100).toString().endsWith(" 50%"));

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getActiveNetworkInfo();
		// The network is removed and announced before the latch opens, so the first request fails
		// while offline and the notification shows the suspended text.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		server.rest.countDown();
		String suspended = main.getString(R.string.upgrade_download_suppend);
		until(() -> suspended.equals(String.valueOf(text(nm, 100))));

		// Restoring the network and broadcasting again resumes the download, whose second Range
		// starts at 20000.
		shadowOf(cm).setActiveNetworkInfo(wifi);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		installed(app, server.apk);
		assertEquals("bytes=" + server.apk.length / 2 + "-", server.ranges.get(1));
	}

	@Test
	public void brokenDownloadIsRetriedFromItsPart() throws Exception {
		server = new Server();
		Context app = RuntimeEnvironment.getApplication();
		startWithOffer(server.base);
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_left).performClick();
		AppTestSupport.runServices();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		until(() -> text(nm, 100) != null && text(nm, 100).toString().endsWith(" 50%"));
		server.rest.countDown();
		// The connection breaks off; the retry comes 30 s later.
		Thread.sleep(500);
		// 31000 ms of looper time passes the 30 s retry delay.
		AppTestSupport.idle(31000);
		installed(app, server.apk);
		assertEquals("bytes=" + server.apk.length / 2 + "-", server.ranges.get(1));
	}

	/** Answers the download with the given handler instead of the resumable one. */
	private void serveDownload(com.sun.net.httpserver.HttpHandler download) throws Exception {
		server = new Server();
		// Removing the context first lets a new handler take /app.apk.
		server.http.removeContext("/app.apk");
		server.http.createContext("/app.apk", download);
		startWithOffer(server.base);
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_left).performClick();
		AppTestSupport.runServices();
	}

	@Test
	public void downloadWithNoContentLengthIsReadToItsEnd() throws Exception {
		serveDownload(ex -> {
			// A length of 0 makes the JDK server send the body chunked, without a Content-Length.
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write(server.apk);
			ex.close();
		});
		installed(RuntimeEnvironment.getApplication(), server.apk);
	}

	@Test
	public void errorStatusFailsTheDownloadInsteadOfInstallingItsBody() throws Exception {
		serveDownload(ex -> {
			// Recording the Range header lets the test see that the request arrived.
			server.ranges.add(ex.getRequestHeaders().getFirst("Range"));
			byte[] body = "server error".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(500, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		Context app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The test waits until the request was made and notification 100 is gone, then idles 1 s
		// more; no ACTION_VIEW may have been started by then.
		until(() -> !server.ranges.isEmpty() && text(nm, 100) == null);
		AppTestSupport.idle(1000);
		Intent next;
		while ((next = shadowOf((android.app.Application) app).getNextStartedActivity()) != null) {
			assertTrue(!Intent.ACTION_VIEW.equals(next.getAction()));
		}
	}
}
