/*
 * Sends a form POST and reports the reply. setClient URL-encodes the keys and values as UTF-8 into
 * a body, records the code and starts a PostTask. The task posts on a background thread and reads
 * the whole reply as UTF-8 text, returning null on any exception. onPostExecute then runs on the
 * UI thread and calls dataBack with the text, or erroClient for null; it does nothing when no
 * listener is set.
 */
package com.ixmenia.kuaibu.ddactivity;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts the key/value pairs to a URL on a background thread and hands the reply text, or the
 * failure, to the CallBack on the UI thread.
 */
public class UrlClient {

	Activity context;
	CallBack backListener;
	/**
	 * Overwritten by each setClient call.
	 */
	int code;

	public interface CallBack {
		void dataBack(String data);

		void erroClient();
	}

	public UrlClient(Activity context) {
		this.context = context;
	}

	/**
	 * The listener is read only when a task finishes, so it has to be set before then to receive
	 * that result.
	 */
	public void setBackListener(CallBack backListener) {
		this.backListener = backListener;
	}

	/**
	 * keys[i] is sent with values[i]; code tags the request.
	 */
	public void setClient(String host, int code, String[] keys, String[] values) {
		this.code = code;
		StringBuilder body = new StringBuilder();
		try {
			for (int i = 0; i < keys.length; i++) {
				// For example, keys {"a","b"} with values {"1","x y"} give "a=1&b=x+y", because
				// URLEncoder turns a space into "+".
				if (i > 0) body.append('&');
				body.append(URLEncoder.encode(keys[i], "UTF-8")).append('=').append(URLEncoder.encode(values[i], "UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Each call starts its own task, so several requests can be in flight at once.
		new PostTask(host, body.toString()).execute();
	}

	private class PostTask extends AsyncTask<Void, Integer, String> {

		String url;
		String body;

		PostTask(String url, String body) {
			this.url = url;
			this.body = body;
		}

		protected String doInBackground(Void... params) {
			HttpURLConnection conn = null;
			OutputStream out = null;
			InputStream in = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
				in = conn.getInputStream();
				ByteArrayOutputStream reply = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				// The reply is copied in 4 KB chunks until read returns -1 at the end of the
				// stream.
				for (int n; (n = in.read(buffer)) != -1; ) {
					reply.write(buffer, 0, n);
				}
				in.close();
				return reply.toString("UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				// This runs after both success and failure. closeQuietly skips null streams and
				// only prints close errors, and disconnect releases the connection.
				closeQuietly(out);
				closeQuietly(in);
				if (conn != null) {
					conn.disconnect();
				}
			}
		}

		private void closeQuietly(Closeable c) {
			if (c == null) {
				return;
			}
			try {
				c.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPostExecute(String result) {
			if (backListener == null) {
				return;
			}
			if (result == null) {
				backListener.erroClient();
			} else {
				backListener.dataBack(result);
			}
		}
	}
}
