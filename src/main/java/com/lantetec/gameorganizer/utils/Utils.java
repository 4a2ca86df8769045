/*
 * Holds a shared HTTP form-post helper and a check on the system's notification listener setting.
 * postUrl builds a URL-encoded body, sends it, and returns the body of a 200 response as UTF-8
 * text. Every failure returns null and leaves a reason in lastError, which callers read afterwards
 * through getLastError. lastError is a single field shared by all callers, so a later failure
 * overwrites an earlier reason.
 */
package com.lantetec.gameorganizer.utils;

import android.content.Context;
import android.provider.Settings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class Utils {

	private static final Utils instance = new Utils();

	/**
	 * Reason of the last failed postUrl call.
	 */
	private volatile String lastError;

	public static Utils getInstance() {
		return instance;
	}

	private Utils() {
	}

	/**
	 * Sends the params form-encoded in an HTTP POST. Returns the response body, or null when the
	 * request fails; getLastError then tells why.
	 */
	public String postUrl(String url, Map<String, String> params) {
		HttpURLConnection connection = null;
		try {
			StringBuilder body = new StringBuilder();
			// Pairs are joined with '&' and both key and value are encoded, so {a=1, b=x y}
			// becomes a=1&b=x+y. An empty map sends an empty body.
			for (Map.Entry<String, String> param : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			// setDoOutput must be set before getOutputStream, which throws a ProtocolException
			// otherwise.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// Any status other than 200, other 2xx codes included, counts as a failure.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				lastError = "HTTP " + connection.getResponseCode() + " from " + url;
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream response = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// read returns -1 at the end of the stream, and that ends the loop.
			for (int read; (read = in.read(buffer)) > 0; ) {
				response.write(buffer, 0, read);
			}
			in.close();
			return response.toString("UTF-8");
		} catch (IOException e) {
			lastError = e.toString();
			return null;
		} finally {
			// disconnect runs on every path, after success and after failure alike.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	public String getLastError() {
		return lastError;
	}

	/**
	 * Whether this app is among the enabled notification listeners that the system keeps.
	 */
	public static boolean isContainedInNotificationListeners(Context ctx) {
		// This secure setting holds a colon-separated list of component names of the form
		// package/class. Matching the package name followed by a slash finds a listener of this
		// app.
		String listeners = Settings.Secure.getString(ctx.getContentResolver(), "enabled_notification_listeners");
		return listeners != null && listeners.contains(ctx.getPackageName() + "/");
	}
}
