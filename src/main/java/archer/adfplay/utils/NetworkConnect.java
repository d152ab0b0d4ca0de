/*
 * Three blocking network helpers: a JSON POST that answers the body or null, a check for a
 * connected active network, and an image fetch decoded into a Bitmap or null. None of them
 * retries. Every failure inside a request or download is printed and turned into null rather than
 * thrown.
 */
package archer.adfplay.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;

public class NetworkConnect {

	/**
	 * Posts the JSON body and answers the response body, or null when the request fails.
	 */
	public static String sendHTTPPostRequest(String url, String json, Integer timeout) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// A null timeout keeps the connection's defaults; otherwise the same value in
			// milliseconds bounds both connecting and each read.
			if (timeout != null) {
				connection.setConnectTimeout(timeout);
				connection.setReadTimeout(timeout);
			}
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(json.getBytes("UTF-8"));
			out.close();
			// Any status other than 200, including other 2xx codes, answers null without reading
			// the body.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			try {
				return IOUtils.toString(in, "UTF-8");
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// This runs on every path, the early null return included, so the connection is
			// released however the request ends.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// With no active network the info is null, which counts as unavailable.
		return info != null && info.isConnected();
	}

	public static Bitmap download_Image(String url) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				// Data that can't be decoded also gives null from decodeStream, the same result a
				// failed download gives.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
