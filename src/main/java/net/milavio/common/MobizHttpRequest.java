package net.milavio.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class MobizHttpRequest {
	/** True while the device has a connected network. */
	public static boolean IsConnection(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** scheme://address:port from the settings that SettingDialog saves. */
	public static String getHTTPURL(Context context) {
		MobizPrefUtils mp = new MobizPrefUtils(context);
		boolean https = mp.getBoolean("HTTPS", true);
		return (https ? "https://" : "http://") + mp.getString("SERVER_ADDR_URL", "inspection.host.example") + ":"
				+ (https ? mp.getString("SERVER_HTTPS_PORT", "443") : mp.getString("SERVER_PORT", "80"));
	}

	/** A form POST of the "key,value" pairs to the server path; the body, or "" on a failure or time-out. */
	public static String GetHttpPostResponse(String path, String[] params, Context context, int timeout) {
		String url = getHTTPURL(context) + path;
		try {
			Uri.Builder form = new Uri.Builder();
			for (String param : params) {
				String[] pair = param.split(",", 2);
				form.appendQueryParameter(pair[0], pair[1]);
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.build().getEncodedQuery().getBytes(StandardCharsets.UTF_8));
			out.close();
			return read(conn);
		} catch (Exception e) {
			Log.e("MobizHttpRequest", url, e);
			return "";
		}
	}

	static String read(HttpURLConnection conn) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = conn.getInputStream();
		copy(in, body);
		in.close();
		return body.toString("UTF-8");
	}

	static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
	}
}
