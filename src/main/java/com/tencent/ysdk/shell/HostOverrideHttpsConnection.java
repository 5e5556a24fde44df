/*
 * Opens an HTTPS connection to a URL whose address may differ from the server's name. It sends the
 * given host in the Host header, uses a host-aware socket factory, and checks the certificate
 * against that host rather than the URL's hostname.
 */
package com.tencent.ysdk.shell;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

public class HostOverrideHttpsConnection extends HttpConnectionBase {
	private HttpsURLConnection connection = null;

	public HostOverrideHttpsConnection(String url, final String host) {
		try {
			// Setup errors are only printed, so getConnection returns null if the connection was
			// never opened.
			CertTrustManager.getInstance();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try {
			URL mURL = new URL(url);
			connection = (HttpsURLConnection)mURL.openConnection();
			HostnameVerifier hnv = new HostnameVerifier() {

				@Override
				public boolean verify(String hostname, SSLSession session) {
					// The hostname argument is ignored; the session is verified against the fixed
					// host.
					return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
				}
			};
			SSLSocketFactory hssf = new HostSslSocketFactory(host);
			connection.setSSLSocketFactory(hssf);
			connection.setRequestProperty("Host", host);
			connection.setHostnameVerifier(hnv);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected HttpURLConnection getConnection() {
		return connection;
	}

}
