/*
 * Sends every request as a POST form through the application's shared Volley queue. The reply body
 * goes to the listener as text, and any Volley error goes to the error listener. getParams copies
 * the caller's map, and parseNetworkResponse decodes the body in the charset named by the response
 * headers, or UTF-8 when none is named. log writes to logcat only while MyApplication.isdebug is
 * set.
 */
package cn.melvirio.colorfulflower.utils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import android.util.Log;

import cn.melvirio.colorfulflower.application.MyApplication;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

/**
 * 网络请求：以表单提交参数，把返回的正文原样交给监听
 */
public class MyHttpUtils {
	private static final String TAG = "MyHttpUtils";

	public static void request(String url, final Map<String, String> params,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		StringRequest request = new StringRequest(Request.Method.POST, url, listener, errorListener) {
			@Override
			protected Map<String, String> getParams() {
				// Volley refuses null values, so a missing value is sent empty.
				Map<String, String> form = new HashMap<String, String>();
				for (Map.Entry<String, String> entry : params.entrySet()) {
					form.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
				}
				return form;
			}

			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				String body;
				try {
					body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					// Falls back to the platform's default charset when the named charset is
					// unknown.
					body = new String(response.data);
				}
				return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
			}
		};
		// A form is sent once: no retry that could store it twice.
		request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
		// Replies are never cached, so each call reaches the server.
		request.setShouldCache(false);
		MyApplication.queue.add(request);
	}

	public static void log(String msg) {
		if (MyApplication.isdebug) {
			// String.valueOf writes a null message as the word null.
			Log.d(TAG, String.valueOf(msg));
		}
	}
}
