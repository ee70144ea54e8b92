/*
 * Creates Apache HttpClient objects set up for HTTP/1.1, the configured charset and user agent,
 * one timeout used for both connecting and reading, plain http on port 80 and https on port 443.
 * getHttpClient() builds one shared client with the default timeout the first time it is called.
 * getHttpClient(int) builds a new client on every call.
 */
package so.laji.android.dev.httpclient;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import so.laji.android.dev.BaseConfig;

/**
 * HttpUtils 共用的 HttpClient
 */
public class CustomerHttpClient {

	private static HttpClient customerHttpClient;

	/**
	 * synchronized so that threads racing on the first call still end up with a single shared
	 * client.
	 */
	public static synchronized HttpClient getHttpClient() {
		if (customerHttpClient == null) {
			customerHttpClient = getHttpClient((int) BaseConfig.DEFAULT_TIME_OUT);
		}
		return customerHttpClient;
	}

	/**
	 * @param timeout 连接与读取的超时（毫秒）
	 */
	public static HttpClient getHttpClient(int timeout) {
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, BaseConfig.UTF_8_CONTENT_CHARSET);
		HttpProtocolParams.setUserAgent(params, BaseConfig.DEFAULT_USER_AGENT);
		HttpConnectionParams.setConnectionTimeout(params, timeout);
		HttpConnectionParams.setSoTimeout(params, timeout);
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		// ThreadSafeClientConnManager lets several threads use the client at once but pools a
		// small number of connections per route. A connection stays taken until its response
		// entity is consumed or released, so callers must release every response, error replies
		// included.
		return new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
	}
}
