/*
 * Part of the server stand-in (see CarWashServer): reads a request's form fields, url-encoded or
 * multipart, into a map of text values and uploaded files.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

class Forms {
	/** A file part of a multipart body. */
	static class Upload {
		final byte[] bytes;

		Upload(byte[] bytes) {
			this.bytes = bytes;
		}
	}

	static Map<String, Object> parse(HttpExchange exchange) throws IOException {
		Map<String, Object> params = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			urlEncoded(query, params);
		}
		// ISO-8859-1 keeps one char per byte, so file parts come back byte for byte.
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		int at = type.indexOf("boundary=");
		if (at < 0) {
			urlEncoded(body, params);
			return params;
		}
		String boundary = "--" + type.substring(at + "boundary=".length()).replace("\"", "");
		for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String headers = part.substring(0, split);
			String value = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
			String name = attribute(headers, "name");
			if (name == null) {
				continue;
			}
			if (attribute(headers, "filename") != null) {
				params.put(name, new Upload(value.getBytes(StandardCharsets.ISO_8859_1)));
			} else {
				params.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static void urlEncoded(String text, Map<String, Object> params) {
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	private static String attribute(String headers, String key) {
		int at = headers.indexOf("; " + key + "=\"");
		if (at < 0) {
			return null;
		}
		int start = at + key.length() + 4;
		return headers.substring(start, headers.indexOf('"', start));
	}
}
