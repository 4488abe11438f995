/*
 * Reads the logged-in worker from the JSON text that SPUtils keeps under "userinfo". Each getter
 * parses that text afresh, takes its "info" object and returns one field as a string. Missing or
 * unparsable data gives "" rather than an exception, and ifLogin counts a non-empty w_id as logged
 * in. The avatar has a fixed local file and a server address built from w_photo.
 */
package com.eldaria.carwasher.net;

import android.content.Context;

import com.eldaria.utils.SPUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;

/** The worker saved under "userinfo": the server's data object, whose "info" is the worker. */
public class LocalDateManager {

	public static String getUserInfo(Context context) {
		return SPUtils.get(context, "userinfo");
	}

	private static JsonObject worker(Context context) {
		try {
			return JsonParser.parseString(getUserInfo(context)).getAsJsonObject().getAsJsonObject("info");
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static String field(Context context, String name) {
		JsonObject worker = worker(context);
		JsonElement value = worker == null ? null : worker.get(name);
		return value == null || value.isJsonNull() ? "" : value.getAsString();
	}

	public static boolean ifLogin(Context context) {
		return getUserID(context).length() > 0;
	}

	/** w_id as the server sent it */
	public static String getUserID(Context context) {
		return field(context, "w_id");
	}

	public static String getUserName(Context context) {
		return field(context, "w_name");
	}

	/** 本地头像文件 */
	public static String getIconPath(Context context) {
		return new File(context.getFilesDir(), "icon.jpg").getAbsolutePath();
	}

	/** 服务器上的头像地址, "" when there is none */
	public static String getIconNetPath(Context context) {
		String photo = field(context, "w_photo");
		// Backslashes in the stored path become forward slashes before the path is appended to the
		// server base.
		return photo.length() == 0 ? "" : "http://server.example:8080/xc/" + photo.replace("\\", "/");
	}
}
