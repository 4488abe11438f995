package com.eldaria.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** The server's envelope {"flag": n, "data": {...}}. */
public class ResultManager {
	private int flag = -1;
	private String data = "";

	public ResultManager(String response) {
		try {
			JsonObject object = JsonParser.parseString(response).getAsJsonObject();
			JsonElement element = object.get("data");
			data = element == null ? "" : element.toString();
			flag = object.get("flag").getAsInt();
		} catch (RuntimeException e) {
			flag = -1;
		}
	}

	/** flag, -1 when the body is not such an object */
	public int getFlag() {
		return flag;
	}

	/** data as JSON text */
	public String getData() {
		return data;
	}
}
