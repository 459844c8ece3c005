// Stand-in for the address server (setting "SysParam" AddressUrl), written for this project from what
// AddressResolver sends and parses. It answers the place of places.csv nearest to the asked longitude and latitude,
// in Chinese when the request asks for zh_CN or zh_TW, else in English.
// By hand: java stubs/servers/standin/AddressServer.java [port, 8001] [places, stubs/servers/standin/places.csv]
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AddressServer {
	private final List<String[]> places = new ArrayList<>();
	private final HttpServer http;

	public AddressServer(int port, File placeFile) throws IOException {
		for (String line : Files.readAllLines(placeFile.toPath(), StandardCharsets.UTF_8)) {
			if (!line.startsWith("#") && !line.isBlank()) {
				places.add(line.split(","));
			}
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::lookUp);
		http.start();
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/loc/json";
	}

	public void stop() {
		http.stop(0);
	}

	private void lookUp(HttpExchange ex) throws IOException {
		String sent = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Matcher lat = Pattern.compile("\"latitude\"\\s*:\\s*([-0-9.Ee+]+)").matcher(sent);
		Matcher lon = Pattern.compile("\"longitude\"\\s*:\\s*([-0-9.Ee+]+)").matcher(sent);
		byte[] answer = new byte[0];
		if (lat.find() && lon.find()) {
			String[] place = nearest(Double.parseDouble(lat.group(1)), Double.parseDouble(lon.group(1)));
			int name = sent.contains("\"zh_") ? 2 : 5;
			answer = ("{\"location\":{\"latitude\":" + place[0] + ",\"longitude\":" + place[1]
					+ ",\"address\":{\"region\":\"" + place[name] + "\",\"city\":\"" + place[name + 1]
					+ "\",\"street\":\"" + place[name + 2] + "\"}}}").getBytes(StandardCharsets.UTF_8);
		}
		ex.sendResponseHeaders(answer.length == 0 ? 400 : 200, answer.length == 0 ? -1 : answer.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(answer);
		}
	}

	/** The place with the shortest great-circle distance to the point. */
	private String[] nearest(double latitude, double longitude) {
		String[] nearest = null;
		double shortest = Double.MAX_VALUE;
		for (String[] place : places) {
			double lat1 = Math.toRadians(latitude), lat2 = Math.toRadians(Double.parseDouble(place[0]));
			double dLat = lat2 - lat1, dLon = Math.toRadians(Double.parseDouble(place[1]) - longitude);
			double a = Math.pow(Math.sin(dLat / 2), 2)
					+ Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
			if (a < shortest) {
				shortest = a;
				nearest = place;
			}
		}
		return nearest;
	}

	public static void main(String[] args) throws IOException {
		AddressServer server = new AddressServer(args.length > 0 ? Integer.parseInt(args[0]) : 8001,
				new File(args.length > 1 ? args[1] : "stubs/servers/standin/places.csv"));
		System.out.println("AddressUrl " + server.url());
	}
}
