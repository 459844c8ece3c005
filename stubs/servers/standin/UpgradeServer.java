// Stand-in for the register and upgrade server (setting "SysParam" RegisterUrl), written for this project from
// what SoftUpgradeManager sends and reads. It keeps each registration, offers the newest APK of its folder when its
// versionCode (read by Debian's aapt) is above the app's VerCode, and serves that APK with HTTP Range. The ad flag is
// a plain stand-in: ads shown, as for a copy with no paid state.
// By hand: java stubs/servers/standin/UpgradeServer.java [port, 8000] [APK folder, target/upgrade]
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UpgradeServer {
	/** Each registration as the app sent it (SoftCode, IMEI, VerCode, VerName, PhoneModel, SoftType). */
	public final List<String> registrations = new CopyOnWriteArrayList<>();
	private final HttpServer http;
	private final File apkDir;

	public UpgradeServer(int port, File apkDir) throws IOException {
		this.apkDir = apkDir;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::register);
		http.createContext("/apk/", this::download);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	/** Answers the newest version it holds when it is newer than the app's VerCode, and the ad flag. */
	private void register(HttpExchange ex) throws IOException {
		String sent = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		registrations.add(sent);
		System.out.println("register: " + sent);
		StringBuilder reply = new StringBuilder("{\"DisplayAD\":true");
		Matcher verCode = Pattern.compile("\"VerCode\"\\s*:\\s*(\\d+)").matcher(sent);
		String[] newest = newest();
		if (newest != null && verCode.find() && Integer.parseInt(newest[1]) > Integer.parseInt(verCode.group(1))) {
			reply.append(",\"NewVer\":\"").append(newest[2]).append("\",\"NewAPK\":\"").append(url()).append("apk/")
					.append(newest[0]).append('"');
		}
		send(ex, 200, reply.append('}').toString().getBytes(StandardCharsets.UTF_8));
	}

	/** The newest APK of the folder as {file name, versionCode, versionName}, or null when it holds none. */
	private String[] newest() throws IOException {
		String[] newest = null;
		File[] files = apkDir.listFiles((dir, name) -> name.endsWith(".apk"));
		for (File apk : files == null ? new File[0] : files) {
			Process aapt = new ProcessBuilder("aapt", "dump", "badging", apk.getPath()).redirectErrorStream(true).start();
			Matcher m = Pattern.compile("versionCode='(\\d+)' versionName='([^']*)'")
					.matcher(new String(aapt.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
			if (m.find() && (newest == null || Integer.parseInt(m.group(1)) > Integer.parseInt(newest[1]))) {
				newest = new String[] { apk.getName(), m.group(1), m.group(2) };
			}
		}
		return newest;
	}

	/** Sends the APK from the asked "bytes=N-" on, so that a broken download resumes. */
	private void download(HttpExchange ex) throws IOException {
		File apk = new File(apkDir, new File(ex.getRequestURI().getPath()).getName());
		if (!apk.isFile()) {
			send(ex, 404, new byte[0]);
			return;
		}
		String range = ex.getRequestHeaders().getFirst("Range");
		// Only the start N of "bytes=N-M" is read. M is ignored, the rest of the file is sent, and
		// Content-Range then states that span. A start past the end is clamped to the length,
		// giving 206 with an empty body.
		long from = range == null ? 0
				: Math.min(apk.length(), Long.parseLong(range.substring(range.indexOf('=') + 1, range.indexOf('-'))));
		byte[] part = new byte[(int) (apk.length() - from)];
		try (RandomAccessFile in = new RandomAccessFile(apk, "r")) {
			in.seek(from);
			in.readFully(part);
		}
		if (range != null) {
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (apk.length() - 1) + "/" + apk.length());
		}
		send(ex, range == null ? 200 : 206, part);
	}

	private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		UpgradeServer server = new UpgradeServer(args.length > 0 ? Integer.parseInt(args[0]) : 8000,
				new File(args.length > 1 ? args[1] : "target/upgrade"));
		System.out.println("RegisterUrl " + server.url() + ", APKs from " + server.apkDir.getAbsolutePath());
	}
}
