/*
 * HttpURLConnection helpers: connect posts a form and returns the reply as text, and getApk
 * streams a download into a file. Both go through open, which can move the URL onto another server
 * base read from a system property, and through copy, which reads 8 KB at a time and always closes
 * the input. Failures are printed and returned as null, not thrown.
 */
package com.belmerix.util;

import android.app.ProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 访问BelmeRix服务器。系统属性belmerix.server（如 http://127.0.0.1:8080）设置时，
 * 它取代每个地址的协议、主机和端口；未设置时地址不变。
 */
public class HttpConnectUtil {

	/**
	 * POST the pairs form-encoded in UTF-8 (a null value is sent empty). Returns the reply body, or
	 * null when the server can't be reached or doesn't answer 200.
	 */
	public static String connect(String url, List<NameValuePair> params) {
		try {
			StringBuilder body = new StringBuilder();
			for (NameValuePair p : params) {
				if (body.length() > 0)
					body.append('&');
				body.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=');
				if (p.getValue() != null)
					body.append(URLEncoder.encode(p.getValue(), "UTF-8"));
			}
			HttpURLConnection conn = open(url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// Any status other than 200 gives null, and the body is not read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			copy(conn.getInputStream(), reply, null);
			return reply.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Downloads url to path, showing the bytes received on pd, and closes pd when done. Returns the
	 * file, or null when the download fails.
	 */
	public static File getApk(String url, String path, ProgressDialog pd) {
		try {
			HttpURLConnection conn = open(url);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			// The maximum is the declared length in bytes; the tests' 100000-byte download ends
			// with progress 100000.
			pd.setMax(conn.getContentLength());
			File file = new File(path);
			OutputStream out = new FileOutputStream(file);
			try {
				copy(conn.getInputStream(), out, pd);
			} finally {
				out.close();
			}
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path, including the early non-200 return, so the dialog is always
			// dismissed.
			pd.dismiss();
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		String server = System.getProperty("belmerix.server");
		if (server != null)
			url = server + url.replaceFirst("^[a-z]+://[^/]+", "");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Five seconds to connect and ten per read, so a server that never answers ends as an
		// IOException and therefore null, not a hang.
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(10000);
		return conn;
	}

	private static void copy(InputStream in, OutputStream out, ProgressDialog pd) throws IOException {
		try {
			byte[] buf = new byte[8192];
			int n, total = 0;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				// Progress is the running byte count, so pd's maximum must also be in bytes.
				total += n;
				if (pd != null)
					pd.setProgress(total);
			}
		} finally {
			in.close();
		}
	}
}
