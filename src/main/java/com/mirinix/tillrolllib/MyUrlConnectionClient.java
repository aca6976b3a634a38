/*
 * Retrofit client that gives each connection it opens 5000 ms (five second) connect and read
 * timeouts; an IOException while opening is printed and rethrown.
 */
package com.mirinix.tillrolllib;

import java.io.IOException;
import java.net.HttpURLConnection;

import retrofit.client.Request;
import retrofit.client.UrlConnectionClient;

class MyUrlConnectionClient extends UrlConnectionClient {
	@Override
	protected HttpURLConnection openConnection(Request request) throws IOException {
		HttpURLConnection connection = null;
		try {
			connection = super.openConnection(request);
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		if (connection != null) {
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
		}
		return connection;
	}
}
