/*
 * Makes a new DefaultHttpClient on each call; ServiceOperation takes one per request, so no
 * connection state is shared.
 */
package com.obrinia.lib;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpSSLSocket {

	/**
	 * The client for the server, for both http and https URLs.
	 */
	public static HttpClient NewHttpClient() {
		return new DefaultHttpClient();
	}
}
