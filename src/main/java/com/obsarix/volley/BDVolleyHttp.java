/*
 * init creates the single RequestQueue, and it must run before any request because add uses sQueue
 * directly. The GET helper appends URL-encoded params to the query, while POST hands the map to a
 * private Request subclass that encodes it as a form body when Volley asks for it. Every request
 * passes through add, which logs the URL, turns off caching and sets the timeout. Replies are
 * decoded with a configured charset and passed to the BDListener, which also serves as Volley's
 * error listener.
 */
package com.obsarix.volley;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * String requests over one Volley queue; replies arrive on the main thread.
 */
public class BDVolleyHttp {

	private static RequestQueue sQueue;

	public static void init(Context context) {
		// Repeated init calls keep the first queue.
		if (sQueue == null) {
			// The application context is used so the queue does not keep the caller's Activity
			// alive.
			sQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
	}

	public static void getString(String url, BDListener<String> listener) {
		add(new StringRequest(Request.Method.GET, url, null, listener));
	}

	/** GET with the params encoded into the query. */
	public static void getString(String url, Map<String, Object> params, BDListener<String> listener) {
		String query = encode(params);
		// With null or empty params the URL is used unchanged.
		if (query.length() > 0) {
			// Example: url "a?x=1" with params {k: "v w"} becomes "a?x=1&k=v+w", since URLEncoder
			// turns a space into '+'.
			url += (url.contains("?") ? "&" : "?") + query;
		}
		getString(url, listener);
	}

	/** POST with the params as a form body. */
	public static void postString(String url, Map<String, Object> params, BDListener<String> listener) {
		// params may be null, in which case getBody returns null and no body is sent.
		add(new StringRequest(Request.Method.POST, url, params, listener));
	}

	private static void add(Request<String> request) {
		Log.d(BDVolleyConfig.TAG, request.getUrl());
		// With caching off, every call goes to the network.
		request.setShouldCache(false);
		// The initial timeout is 15000 ms; Volley's default retry count and backoff multiplier
		// then stretch the timeout on each retry.
		request.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		sQueue.add(request);
	}

	private static String encode(Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		if (params == null) {
			return "";
		}
		try {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				// '&' is written only between pairs, so the result never starts or ends with '&';
				// pairs follow the map's iteration order.
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), BDVolleyConfig.URL_ENCODE_CHARSET_NAME)).append('=');
				// A null value is sent as an empty "k="; any other value goes through
				// String.valueOf, so Integer 5 becomes "5".
				sb.append(URLEncoder.encode(String.valueOf(e.getValue() == null ? "" : e.getValue()),
						BDVolleyConfig.URL_ENCODE_CHARSET_NAME));
			}
		} catch (UnsupportedEncodingException e) {
			// An unsupported charset name is rethrown unchecked, so the request fails when it is
			// built.
			throw new RuntimeException(e);
		}
		return sb.toString();
	}

	private static class StringRequest extends Request<String> {
		private final Map<String, Object> mParams;
		private final BDListener<String> mListener;

		StringRequest(int method, String url, Map<String, Object> params, BDListener<String> listener) {
			super(method, url, listener);
			mParams = params;
			mListener = listener;
		}

		@Override
		public String getBodyContentType() {
			// The declared charset matches the one getBody uses to encode the parameters.
			return "application/x-www-form-urlencoded; charset=" + BDVolleyConfig.URL_ENCODE_CHARSET_NAME;
		}

		@Override
		public byte[] getBody() {
			if (mParams == null) {
				return null;
			}
			try {
				return encode(mParams).getBytes(BDVolleyConfig.URL_ENCODE_CHARSET_NAME);
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
		}

		@Override
		protected Response<String> parseNetworkResponse(NetworkResponse response) {
			try {
				// The body is decoded with RESPONSE_CHARSET_NAME whatever charset the response
				// headers declare.
				String text = new String(response.data, BDVolleyConfig.RESPONSE_CHARSET_NAME);
				return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
			} catch (UnsupportedEncodingException e) {
				// A decoding failure becomes a BDParseError, which Volley delivers to the
				// listener's error side.
				return Response.error(new BDParseError(e));
			}
		}

		@Override
		protected void deliverResponse(String response) {
			// Volley calls this on the main thread, so the listener may update views directly.
			mListener.onResponse(response);
		}
	}
}
