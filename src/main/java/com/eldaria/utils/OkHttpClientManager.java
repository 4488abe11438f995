/*
 * Sends form and multipart POST requests through one shared OkHttpClient and hands the result to a
 * ResultCallback on the main thread. Both request builders end in deliver, which enqueues the
 * call. OkHttp runs it on its own thread, and deliver then posts either the body text or the
 * IOException to a Handler on the main looper. getInstance creates the singleton lazily under a
 * lock, so the client and the handler are built only once.
 */
package com.eldaria.utils;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;

/** POSTs to the server; the callbacks run on the main thread. */
public class OkHttpClientManager {
	private static OkHttpClientManager instance;
	private final OkHttpClient client = new OkHttpClient();
	private final Handler delivery = new Handler(Looper.getMainLooper());

	public static synchronized OkHttpClientManager getInstance() {
		if (instance == null) {
			instance = new OkHttpClientManager();
		}
		return instance;
	}

	/** 表单POST */
	public static void postAsyn(String url, ResultCallback<String> callback, Param... params) {
		FormEncodingBuilder builder = new FormEncodingBuilder();
		for (Param param : params) {
			builder.add(param.key, param.value);
		}
		// The static form route goes through the singleton, so callers need no instance of their
		// own.
		getInstance().deliver(new Request.Builder().url(url).post(builder.build()).build(), callback);
	}

	/** 带文件的POST: each file under the key at the same index. */
	public void _postAsyn(String url, ResultCallback<String> callback, File[] files, String[] fileKeys, Param... params)
			throws IOException {
		MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
		for (Param param : params) {
			builder.addFormDataPart(param.key, param.value);
		}
		// fileKeys needs at least as many entries as files. Each file is sent as
		// application/octet-stream under its own file name.
		for (int i = 0; i < files.length; i++) {
			builder.addFormDataPart(fileKeys[i], files[i].getName(),
					RequestBody.create(MediaType.parse("application/octet-stream"), files[i]));
		}
		deliver(new Request.Builder().url(url).post(builder.build()).build(), callback);
	}

	private void deliver(final Request request, final ResultCallback<String> callback) {
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(final Request failed, final IOException e) {
				delivery.post(new Runnable() {
					public void run() {
						callback.onError(failed, e);
					}
				});
			}

			@Override
			public void onResponse(Response response) {
				try {
					// The body is read here, off the main thread. A read failure is passed to
					// onFailure, so the callback still hears about it on the main thread.
					final String body = response.body().string();
					delivery.post(new Runnable() {
						public void run() {
							callback.onResponse(body);
						}
					});
				} catch (IOException e) {
					onFailure(request, e);
				}
			}
		});
	}

	public static abstract class ResultCallback<T> {
		public abstract void onError(Request request, Exception e);

		public abstract void onResponse(T response);
	}

	public static class Param {
		String key;
		String value;

		public Param(String key, String value) {
			this.key = key;
			this.value = value;
		}
	}
}
