/*
 * Sends HTTP GET and form POST requests through one shared Apache HttpClient built once when the
 * class loads. The static block registers plain http on port 80 and https on port 443, sets
 * 15-second connect and read timeouts, and backs the client with a thread-safe connection pool so
 * several threads can share it. Each get and first post call sets its own connect timeout from a
 * boolean flag, and the caller must read or consume the returned entity so the connection returns
 * to the pool. shutdownHttpClient closes that pool.
 */
package com.dorrezo.kuaidibang.net;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class LinkHelp {
	private static HttpClient sHttpClient;

	static {
		HttpParams params = new BasicHttpParams();
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		registry.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));

		HttpConnectionParams.setConnectionTimeout(params, 15000);
		HttpConnectionParams.setSoTimeout(params, 15000);
		// The thread-safe manager lets background threads, such as the version check, run requests
		// on this one client at the same time.
		ClientConnectionManager manager = new ThreadSafeClientConnManager(
				params, registry);
		sHttpClient = new DefaultHttpClient(manager, params);
	}

	/**
	 * isFirConnect true gives a 15-second connect timeout, false 3 seconds. A null valuePairs
	 * sends the POST with no body; otherwise the pairs are form-encoded as UTF-8, so a value "a b"
	 * goes out as "a+b".
	 */
	public static HttpResponse post(String uri, List<NameValuePair> valuePairs,
			boolean isFirConnect) throws Exception {
		HttpPost httpPost = new HttpPost(uri);
		if (valuePairs != null) {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(valuePairs,
					"UTF-8");
			httpPost.setEntity(entity);
		}

		// Only the connect timeout is set per request; the 15-second read timeout still comes from
		// the client defaults.
		HttpParams params = new BasicHttpParams();
		if (isFirConnect) {
			HttpConnectionParams.setConnectionTimeout(params, 15000);
		} else {
			HttpConnectionParams.setConnectionTimeout(params, 3000);
		}

		httpPost.setParams(params);

		// Release expire connections
		sHttpClient.getConnectionManager().closeExpiredConnections();

		// Exceptions from execute, such as a connect timeout, pass straight to the caller.
		return sHttpClient.execute(httpPost);
	}

	/**
	 * Runs on the caller's client instead of the shared one, with a fixed 15-second connect
	 * timeout and no clearing of expired connections.
	 */
	public static HttpResponse post(String uri, List<NameValuePair> valuePairs,
			HttpClient client) throws Exception {
		HttpPost httpPost = new HttpPost(uri);
		if (valuePairs != null) {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(valuePairs,
					"UTF-8");
			httpPost.setEntity(entity);
		}

		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 15000);

		httpPost.setParams(params);

		HttpResponse rsp = null;
		if (httpPost != null) {
			rsp = client.execute(httpPost);
		}

		return rsp;
	}

	public static HttpResponse get(String uri, boolean isFirConnect)
			throws Exception {
		HttpGet httpGet = new HttpGet(uri);

		HttpParams params = new BasicHttpParams();
		if (isFirConnect) {
			HttpConnectionParams.setConnectionTimeout(params, 15000);
		} else {
			// false gives a 2-second connect timeout, shorter than the 3 seconds post uses.
			HttpConnectionParams.setConnectionTimeout(params, 2000);
		}

		httpGet.setParams(params);

		return sHttpClient.execute(httpGet);
	}

	/**
	 * Nothing in this class rebuilds sHttpClient after its pool is shut down, so this belongs at
	 * the point where no further get or post calls will be made.
	 */
	public static void shutdownHttpClient() {
		if (sHttpClient != null && sHttpClient.getConnectionManager() != null) {
			sHttpClient.getConnectionManager().shutdown();
		}
	}
}
