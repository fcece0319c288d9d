/*
 * Fetches a JSON object over HTTP GET off the calling thread and reports it through one listener.
 * sendGetRequestTo starts a worker that checks connectivity, appends the query, then reads and
 * parses the reply. The worker hands either the JSONObject or the failure to deliverResult or
 * deliverError, each of which reads the shared volatile listener once. The timeout and context are
 * fixed at construction; the listener may change at any time.
 */
package com.ixvevik.utils.network;

import android.content.Context;
import android.util.Log;

import net.zenroria.todayinthecity.functions.ixvevikConnection;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Asynchronous JSON-over-HTTP GET. Every request runs on a fresh worker thread, and exactly one
 * callback of the listener is called on that thread (never on the UI thread, which has to be
 * reached with runOnUiThread). The listener is read when the reply is delivered, so setting it to
 * null drops a pending reply.
 */
public class jsonReq {

	private static final String TAG = "jsonReq";

	/** Message of the error given when no network is connected; callers compare it verbatim. */
	public static final String NO_INTERNET = "شما به اینترنت وصل نمی باشید";

	private static final int DEFAULT_TIMEOUT = 10000;

	public interface responseEventListner {
		void onComplet(JSONObject result);

		void onError(Throwable throwable);
	}

	private Context mContext;
	private int mTimeout;
	private volatile responseEventListner mListener;

	public jsonReq(Context ctx) {
		this(ctx, DEFAULT_TIMEOUT);
	}

	/**
	 * @param timeoutMs connect timeout and read timeout, each in milliseconds
	 */
	public jsonReq(Context ctx, int timeoutMs) {
		// Keeps the application context when there is one, so a worker thread never holds on to an
		// Activity.
		Context app = (ctx == null) ? null : ctx.getApplicationContext();
		mContext = (app != null) ? app : ctx;
		// Zero or negative values fall back to 10 seconds.
		mTimeout = timeoutMs > 0 ? timeoutMs : DEFAULT_TIMEOUT;
	}

	public void setResponsListner(responseEventListner listener) {
		mListener = listener;
	}

	/**
	 * Returns at once. params (may be null) are appended to the URL as an encoded query.
	 */
	public void sendGetRequestTo(final String url, final Map<String, String> params) {
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject result;
				try {
					if (!haveInternet()) {
						deliverError(new Exception(NO_INTERNET));
						return;
					}
					result = get(withQuery(url, params));
				} catch (Throwable t) {
					deliverError(t);
					return;
				}
				// Outside the try, so an exception from onComplet never turns into an onError
				// call.
				deliverResult(result);
			}
		}, "jsonReq");
		// Daemon, so a request that is still running does not by itself keep the JVM from exiting.
		worker.setDaemon(true);
		worker.start();
	}

	//##############################################################################################

	private boolean haveInternet() {
		if (mContext == null)
			return true;
		return new ixvevikConnection(mContext).HaveInternet();
	}

	private JSONObject get(String address) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		try {
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(mTimeout);
			connection.setReadTimeout(mTimeout);
			connection.setUseCaches(false);
			connection.setRequestProperty("Accept", "application/json");

			int code = connection.getResponseCode();
			// Any status outside 2xx becomes an IOException carrying the code, the address and up
			// to 200 characters of the error body.
			if (code < 200 || code > 299) {
				String body = "";
				try {
					body = readAll(connection.getErrorStream());
				} catch (IOException ignored) {
				}
				if (body.length() > 200)
					body = body.substring(0, 200);
				throw new IOException("HTTP " + code + " from " + address + (body.length() > 0 ? ": " + body : ""));
			}

			String body = readAll(connection.getInputStream()).trim();
			// A UTF-8 byte order mark would make the parser fail.
			if (body.startsWith("\uFEFF"))
				body = body.substring(1);
			return new JSONObject(body);
		} finally {
			// Disconnects on every path, including a failed parse.
			connection.disconnect();
		}
	}

	private static String readAll(InputStream in) throws IOException {
		if (in == null)
			return "";
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
			// Buffers the whole body before decoding, so multi-byte UTF-8 characters split across
			// reads stay intact.
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}

	private static String withQuery(String url, Map<String, String> params) throws IOException {
		if (params == null || params.isEmpty())
			return url;
		StringBuilder sb = new StringBuilder(url);
		// Continues an existing query with '&': "/list?id=1" plus page=2 gives
		// "/list?id=1&page=2". URLEncoder turns spaces into '+'.
		boolean first = !url.contains("?");
		for (Map.Entry<String, String> e : params.entrySet()) {
			sb.append(first ? '?' : '&');
			first = false;
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	private void deliverResult(JSONObject result) {
		// Read once into a local, so a concurrent setResponsListner cannot swap it between the
		// null check and the call.
		responseEventListner listener = mListener;
		if (listener == null)
			return;
		try {
			listener.onComplet(result);
		} catch (Throwable t) {
			// A listener failure is not a request failure: no second callback.
			Log.e(TAG, "onComplet threw", t);
		}
	}

	private void deliverError(Throwable error) {
		responseEventListner listener = mListener;
		if (listener == null) {
			Log.w(TAG, "request failed without a listener", error);
			return;
		}
		try {
			listener.onError(error);
		} catch (Throwable t) {
			Log.e(TAG, "onError threw", t);
		}
	}
}
