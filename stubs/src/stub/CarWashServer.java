/*
 * Stand-in for the car-wash server, which can't be had here: a small working replacement that
 * answers the app's /xc/api/<name>.shtml calls and serves pictures at /xc/<path>, on
 * 127.0.0.1:8080. It keeps workers, members, orders and notices in memory, loaded from a seed
 * file (stubs/seed.json, or the one the system property carwash.seed names), and computes every
 * answer from that state and the request. Uploaded pictures go to a temporary folder.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Requests reach handle on the HTTP server's threads; an api call's form is parsed by Forms, then
 * answer runs under the class lock that start also takes, so a seed reload never interleaves with
 * an update to state. Each api reply is HTTP 200 with {"flag", "data"}: answer returns the flag
 * and fills data. Any other path is looked up first in the current uploads folder, then in
 * stubs/xc, and is a 404 when neither holds it. state and uploads stay null until start has run.
 */
public class CarWashServer {
	private static final File PICTURES = new File("stubs/xc");
	private static final int PAGE_SIZE = 10;
	private static HttpServer server;
	private static File uploads;
	private static JsonObject state;

	/** Starts the server once and (re)loads the seed, dropping earlier changes and uploads. */
	public static synchronized void start() throws IOException {
		String seed = System.getProperty("carwash.seed", "stubs/seed.json");
		state = JsonParser.parseString(new String(Files.readAllBytes(new File(seed).toPath()),
				StandardCharsets.UTF_8)).getAsJsonObject();
		uploads = Files.createTempDirectory("carwash-uploads").toFile();
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
			server.createContext("/xc/", CarWashServer::handle);
			server.start();
		}
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring("/xc/".length());
		if (path.startsWith("api/") && path.endsWith(".shtml")) {
			Map<String, Object> params = Forms.parse(exchange);
			JsonObject answer = new JsonObject();
			synchronized (CarWashServer.class) {
				JsonObject data = new JsonObject();
				answer.addProperty("flag", answer(path.substring(4, path.length() - 6), params, data));
				answer.add("data", data);
			}
			send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8), "application/json;charset=utf-8");
			return;
		}
		File file = new File(uploads, path);
		if (!file.isFile()) {
			file = new File(PICTURES, path);
		}
		if (file.isFile()) {
			send(exchange, 200, Files.readAllBytes(file.toPath()), "image/jpeg");
		} else {
			send(exchange, 404, new byte[0], "text/plain");
		}
	}

	private static void send(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(body);
		}
	}

	/** The flag of the named call; what it answers goes into data. */
	static int answer(String name, Map<String, Object> p, JsonObject data) throws IOException {
		switch (name) {
		case "workerLogin": {
			if (text(p, "w_login") == null || text(p, "w_password") == null) {
				return -1;
			}
			JsonObject worker = find("workers", "w_phone", text(p, "w_login"));
			if (worker == null) {
				return -2;
			}
			if (!text(p, "w_password").equals(worker.get("w_password").getAsString())) {
				return 0;
			}
			worker.addProperty("w_lat", text(p, "w_lat"));
			worker.addProperty("w_long", text(p, "w_long"));
			return info(worker, data);
		}
		case "mobileWorkerInfo": {
			JsonObject worker = find("workers", "w_id", text(p, "w_id"));
			return worker == null ? -2 : info(worker, data);
		}
		case "WorkerState": {
			String w_state = text(p, "w_state");
			if (w_state == null || text(p, "w_id") == null) {
				return -1;
			}
			JsonObject worker = find("workers", "w_id", text(p, "w_id"));
			if (worker == null || !(w_state.equals("0") || w_state.equals("1"))) {
				return 0;
			}
			worker.addProperty("w_state", Integer.parseInt(w_state));
			return info(worker, data);
		}
		case "mobileWorkerOrderList":
			return orderList(p, data);
		case "WokerorderStart": {
			JsonObject order = find("orders", "o_id", text(p, "o_id"));
			if (order == null || order.get("o_state").getAsInt() != 0) {
				return 0;
			}
			order.addProperty("o_state", 1);
			return 1;
		}
		case "WorkerFinishedOrder": {
			if (text(p, "o_id") == null || !(p.get("f_pic1") instanceof Forms.Upload)) {
				return -1;
			}
			JsonObject order = find("orders", "o_id", text(p, "o_id"));
			if (order == null) {
				return 0;
			}
			for (int i = 1; i <= 3; i++) {
				Object pic = p.get("f_pic" + i);
				order.addProperty("f_pic" + i, pic instanceof Forms.Upload
						? store((Forms.Upload) pic, "order", order.get("o_id").getAsString() + "_" + i) : "");
			}
			order.addProperty("f_time_str", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			order.addProperty("o_state", 2);
			return 1;
		}
		case "mobileServiceOrderInfo":
			return orderInfo(text(p, "o_id"), data);
		case "WorkerPassword": {
			String password = text(p, "w_password"), old = text(p, "w_password_old");
			if (text(p, "w_id") == null || password == null || old == null) {
				return -1;
			}
			JsonObject worker = find("workers", "w_id", text(p, "w_id"));
			if (worker == null || password.isEmpty()) {
				return 0;
			}
			if (!old.equals(worker.get("w_password").getAsString())) {
				return -3;
			}
			worker.addProperty("w_password", password);
			return 1;
		}
		case "mobileWorkerUpdate": {
			JsonObject worker = find("workers", "w_id", text(p, "w_id"));
			if (worker == null) {
				return 0;
			}
			if (text(p, "w_name") != null) {
				worker.addProperty("w_name", text(p, "w_name"));
			}
			if (p.get("w_photo") instanceof Forms.Upload) {
				worker.addProperty("w_photo", store((Forms.Upload) p.get("w_photo"), "worker",
						worker.get("w_id").getAsString() + "_" + System.currentTimeMillis()));
			}
			return info(worker, data);
		}
		case "workerGetMessageforList":
			return notices(p, data);
		default:
			return -1;
		}
	}

	private static int orderList(Map<String, Object> p, JsonObject data) {
		String type = String.valueOf(text(p, "type"));
		JsonObject worker = find("workers", "w_id", text(p, "w_id"));
		double[] from = place(text(p, "c_lat"), text(p, "c_long"));
		if (from == null && worker != null) {
			from = place(string(worker, "w_lat"), string(worker, "w_long"));
		}
		JsonArray list = new JsonArray();
		for (JsonElement e : state.getAsJsonArray("orders")) {
			JsonObject order = e.getAsJsonObject();
			int s = order.get("o_state").getAsInt();
			boolean wanted = type.equals("1") ? s == 0 || s == 1 : type.equals("3") ? s == 2 : type.equals("-1") && s == -1;
			if (!wanted || worker == null || !order.get("w_id").equals(worker.get("w_id"))) {
				continue;
			}
			JsonObject member = find("members", "m_id", order.get("m_id").getAsString());
			JsonObject row = new JsonObject();
			for (String key : new String[] { "o_id", "o_state", "t_name", "o_address", "o_time_str" }) {
				row.add(key, order.get(key));
			}
			row.addProperty("m_name", string(member, "m_name"));
			row.addProperty("m_photo", string(member, "m_photo"));
			row.addProperty("m_carcode", string(order, "o_carcode"));
			row.addProperty("distance", from == null ? 0 : distance(from, place(string(order, "o_lat"), string(order, "o_long"))));
			list.add(row);
		}
		data.add("list", list);
		return list.size() == 0 ? 0 : 1;
	}

	/** An order's details; a field that the order or its member doesn't hold is null. */
	private static int orderInfo(String o_id, JsonObject data) {
		JsonObject order = find("orders", "o_id", o_id);
		if (order == null) {
			return 0;
		}
		JsonObject member = find("members", "m_id", order.get("m_id").getAsString());
		JsonObject map = new JsonObject();
		for (String key : new String[] { "o_code", "o_carcode", "o_carcolor", "o_time_str", "o_address", "o_price",
				"t_name", "f_time_str", "f_pic1", "f_pic2", "f_pic3", "e_date_str", "e_pic1", "e_pic2", "e_pic3",
				"e_content", "e_level", "o_state" }) {
			map.add(key, order.get(key));
		}
		map.addProperty("m_name", string(member, "m_name"));
		map.addProperty("m_phone", string(member, "m_phone"));
		map.add("m_photo", member.get("m_photo"));
		data.add("map", map);
		return 1;
	}

	private static int notices(Map<String, Object> p, JsonObject data) {
		int page;
		try {
			page = Math.max(1, Integer.parseInt(String.valueOf(text(p, "page"))));
		} catch (NumberFormatException e) {
			page = 1;
		}
		JsonArray list = new JsonArray();
		int index = 0;
		for (JsonElement e : state.getAsJsonArray("notices")) {
			if (e.getAsJsonObject().get("w_id").getAsString().equals(text(p, "w_id"))
					&& index++ / PAGE_SIZE == page - 1) {
				list.add(e);
			}
		}
		data.add("list", list);
		return list.size() == 0 ? 0 : 1;
	}

	/** {"info": worker} without the password. */
	private static int info(JsonObject worker, JsonObject data) {
		JsonObject copy = worker.deepCopy();
		copy.remove("w_password");
		data.add("info", copy);
		return 1;
	}

	private static String store(Forms.Upload upload, String folder, String name) throws IOException {
		File file = new File(uploads, "upload/" + folder + "/" + name + ".jpg");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), upload.bytes);
		return "upload\\" + folder + "\\" + name + ".jpg";
	}

	private static JsonObject find(String table, String key, String value) {
		for (JsonElement e : state.getAsJsonArray(table)) {
			JsonElement field = e.getAsJsonObject().get(key);
			if (value != null && field != null && field.getAsString().equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static String text(Map<String, Object> params, String key) {
		Object value = params.get(key);
		return value instanceof String ? (String) value : null;
	}

	private static String string(JsonObject object, String key) {
		JsonElement value = object == null ? null : object.get(key);
		return value == null || value.isJsonNull() ? "" : value.getAsString();
	}

	private static double[] place(String lat, String lng) {
		try {
			return new double[] { Double.parseDouble(lat), Double.parseDouble(lng) };
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Great-circle distance in km, to two decimals; 0 when the order has no place. */
	static double distance(double[] a, double[] b) {
		if (b == null) {
			return 0;
		}
		double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
		return Math.round(2 * 6371 * Math.asin(Math.sqrt(h)) * 100) / 100.0;
	}
}
