/*
 * Holds one OkHttpClient, created when the class loads and shared across the process.
 */
package unnamed;

import com.squareup.okhttp.OkHttpClient;

public class HttpClientHolder {

	public static OkHttpClient getClient() {
		return client;
	}

	private static final OkHttpClient client = new OkHttpClient();
}
