package com.quanelor.bruceleeinchpowerpunchtrain;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

/**
 * Fetches demo GIFs from the demo server. Its address is the system property demoServer, by
 * default the demo server on this machine.
 */
public class GetGifsRestClient {

	static String BASE_URL = System.getProperty("demoServer", "http://127.0.0.1:8000/");

	private static final AsyncHttpClient client = new AsyncHttpClient();

	public static RequestHandle get(String url, AsyncHttpResponseHandler responseHandler) {
		return client.get(BASE_URL + url, responseHandler);
	}
}
