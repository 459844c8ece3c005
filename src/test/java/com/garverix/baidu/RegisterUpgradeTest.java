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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Job 25: at start the upgrade service registers with the server (device, version), stores the ad flag, offers the
 * newer version; "update" downloads the APK with a progress notification and hands it to the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterUpgradeTest {

	/** The upgrade server: answers the registration and serves the APK from the asked range. */
	static final class Server {
		final HttpServer http;
		final String base;
		final byte[] apk = new byte[40000];
		final List<String> registrations = new CopyOnWriteArrayList<>();
		final List<String> ranges = new CopyOnWriteArrayList<>();
		final CountDownLatch rest = new CountDownLatch(1);
		String reply;
		/** The first download breaks off at the middle, as when the network goes away. */
		boolean dropFirst;

		Server() throws Exception {
			for (int i = 0; i < apk.length; i++) {
				apk[i] = (byte) (i * 31);
			}
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
			http.createContext("/", this::register);
			http.createContext("/app.apk", this::download);
			http.setExecutor(Executors.newCachedThreadPool());
			http.start();
		}

		private void register(HttpExchange ex) throws java.io.IOException {
			registrations.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] body = reply.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		}

		/** Sends up to the middle, then the rest once the test lets it. */
		private void download(HttpExchange ex) throws java.io.IOException {
			String range = ex.getRequestHeaders().getFirst("Range");
			ranges.add(range);
			int from = Integer.parseInt(range.replaceAll("[^0-9]", ""));
			ex.sendResponseHeaders(206, apk.length - from);
			OutputStream out = ex.getResponseBody();
			int half = Math.max(from, apk.length / 2);
			out.write(apk, from, half - from);
			out.flush();
			try {
				rest.await();
			} catch (InterruptedException e) {
				throw new java.io.IOException(e);
			}
			if (dropFirst && ranges.size() == 1) {
				throw new java.io.IOException("connection lost");
			}
			out.write(apk, half, apk.length - half);
			ex.close();
		}
	}

	private Server server;

	@After
	public void stopServer() {
		if (server != null) {
			server.rest.countDown();
			server.http.stop(0);
		}
	}

	static void until(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			AppTestSupport.idle(250);
		}
		assertTrue(done.getAsBoolean());
	}

	static CharSequence text(NotificationManager nm, int id) {
		Notification n = shadowOf(nm).getNotification(id);
		return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TEXT);
	}

	/** Starts with the server offering version 2.0 and waits for the upgrade dialog. */
	private MainActivity startWithOffer() throws Exception {
		server.reply = "{\"NewVer\":\"2.0\",\"NewAPK\":\"" + server.base + "app.apk\",\"DisplayAD\":true}";
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = AppTestSupport.startMain("RegisterUrl", server.base);
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return main;
	}

	/** Waits for the installer to be handed the downloaded APK, and checks the file. */
	private void installed(Context app) throws Exception {
		Intent install = null;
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
		assertArrayEquals(server.apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void registersOffersUpgradeAndInstallsDownload() throws Exception {
		server = new Server();
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		MainActivity main = startWithOffer();
		JSONObject sent = new JSONObject(server.registrations.get(0));
		assertEquals("356938035643809", sent.getString("IMEI"));
		assertEquals("1.0", sent.getString("VerName"));
		assertEquals(7, sent.getInt("VerCode"));
		assertTrue(main.getSharedPreferences("SysParam", 0).getBoolean("DisplayAD", false));

		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.main_upgrade_title) + "V2.0",
				((TextView) offer.findViewById(R.id.tv_dialog_title)).getText().toString());
		offer.findViewById(R.id.bt_dialog_left).performClick();
		AppTestSupport.runServices();

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		String downloading = main.getString(R.string.upgrade_downloading);
		until(() -> text(nm, 100) != null && text(nm, 100).toString().startsWith(downloading));
		assertEquals("bytes=0-", server.ranges.get(0));

		server.rest.countDown();
		installed(app);
		assertEquals(null, shadowOf(nm).getNotification(100));
	}

	@Test
	public void downloadSuspendsWithoutNetworkAndResumesFromItsPart() throws Exception {
		server = new Server();
		server.dropFirst = true;
		Context app = RuntimeEnvironment.getApplication();
		MainActivity main = startWithOffer();
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_left).performClick();
		AppTestSupport.runServices();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// All of the first half is in before the network goes.
		until(() -> text(nm, 100) != null && text(nm, 100).toString().endsWith(" 50%"));

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		server.rest.countDown();
		String suspended = main.getString(R.string.upgrade_download_suppend);
		until(() -> suspended.equals(String.valueOf(text(nm, 100))));

		shadowOf(cm).setActiveNetworkInfo(wifi);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		installed(app);
		assertEquals("bytes=" + server.apk.length / 2 + "-", server.ranges.get(1));
	}

	@Test
	public void brokenDownloadIsRetriedFromItsPart() throws Exception {
		server = new Server();
		server.dropFirst = true;
		Context app = RuntimeEnvironment.getApplication();
		startWithOffer();
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_left).performClick();
		AppTestSupport.runServices();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		until(() -> text(nm, 100) != null && text(nm, 100).toString().endsWith(" 50%"));
		server.rest.countDown();
		// The connection breaks off; the retry comes 30 s later.
		Thread.sleep(500);
		AppTestSupport.idle(31000);
		installed(app);
		assertEquals("bytes=" + server.apk.length / 2 + "-", server.ranges.get(1));
	}
}
