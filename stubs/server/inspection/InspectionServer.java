/*
 * STAND-IN for the inspection server, which can't be had here: a small working replacement on the
 * JDK's HTTP server, for the two calls that the app makes.
 *   POST /jsp/tablet/CommonMaintenanceModelSearch.jsp  up_string=VIN: "100[" + the vehicle's 9 fields
 *        joined by ● + "]" when the vehicles file holds the VIN, else "200".
 *   POST /jsp/tablet/SaveMaintenanceSheet.jsp?port_cd=..  multipart ms_string (15 fields), de_cnt and
 *        de_string (rows of 14 fields): "100" once the sheet is appended to the sheets file, "400"
 *        for missing or malformed fields, and then nothing is kept.
 * The vehicles file holds a line a vehicle: the VIN, then MODEL_ID .. MAINTENANCE_DAY, tab-separated.
 * Start: java stubs/server/inspection/InspectionServer.java PORT VEHICLES_FILE SHEETS_FILE
 */
package inspection;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class InspectionServer {
	private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"(; filename=)?");

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]), Paths.get(args[2]));
		System.out.println("Inspection server on http://127.0.0.1:" + server.getAddress().getPort());
	}

	/** Starts on the loopback port (0: a free one). */
	public static HttpServer start(int port, Path vehicles, Path sheets) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/jsp/tablet/CommonMaintenanceModelSearch.jsp", ex -> answer(ex, search(vehicles, ex)));
		server.createContext("/jsp/tablet/SaveMaintenanceSheet.jsp", ex -> answer(ex, save(sheets, ex)));
		server.start();
		return server;
	}

	static String search(Path vehicles, HttpExchange ex) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(ex.getRequestBody().readAllBytes(), UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) form.put(URLDecoder.decode(kv[0], UTF_8), URLDecoder.decode(kv[1], UTF_8));
		}
		for (String line : Files.readAllLines(vehicles, UTF_8)) {
			String[] fields = line.split("\t", -1);
			if (fields.length == 10 && fields[0].equals(form.get("up_string"))) {
				return "100[" + String.join("●", Arrays.copyOfRange(fields, 1, 10)) + "]";
			}
		}
		return "200";
	}

	static synchronized String save(Path sheets, HttpExchange ex) throws IOException {
		Map<String, String> form = multipart(ex);
		String master = form.get("ms_string"), count = form.get("de_cnt"), details = form.get("de_string");
		if (master == null || master.split("●", -1).length != 15 || (count == null) != (details == null)) {
			return "400";
		}
		if (details != null) {
			String[] rows = details.split("◈", -1);
			if (!count.equals(String.valueOf(rows.length))) return "400";
			for (String row : rows) {
				if (row.split("●", -1).length != 14) return "400";
			}
		}
		String query = ex.getRequestURI().getRawQuery();
		String port = query != null && query.startsWith("port_cd=") ? URLDecoder.decode(query.substring(8), UTF_8) : "";
		String line = port + "\t" + master + "\t" + (count == null ? "0" : count) + "\t" + (details == null ? "" : details) + "\n";
		Files.write(sheets, line.getBytes(UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		return "100";
	}

	/** The text fields of a multipart/form-data body; file parts are read past and not kept. */
	static Map<String, String> multipart(HttpExchange ex) throws IOException {
		Map<String, String> fields = new HashMap<>();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		String body = new String(ex.getRequestBody().readAllBytes(), ISO_8859_1);
		if (!type.contains("boundary=")) return fields;
		for (String part : body.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0 || !part.endsWith("\r\n")) continue;
			Matcher name = NAME.matcher(part.substring(0, head));
			if (name.find() && name.group(2) == null) {
				fields.put(name.group(1), new String(part.substring(head + 4, part.length() - 2).getBytes(ISO_8859_1), UTF_8));
			}
		}
		return fields;
	}

	static void answer(HttpExchange ex, String text) throws IOException {
		byte[] body = text.getBytes(UTF_8);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
