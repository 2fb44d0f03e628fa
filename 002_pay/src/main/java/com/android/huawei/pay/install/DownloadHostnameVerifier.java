/*
 * Host name check for the pay app download that hands every call to Apache's strict verifier,
 * under which a wildcard name matches only one level of subdomain.
 */
package com.android.huawei.pay.install;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import org.apache.http.conn.ssl.SSLSocketFactory;

// Checks the host name of the download server strictly, like TradeServerClient
final class DownloadHostnameVerifier implements HostnameVerifier {
	final ApkDownloader downloader;

	DownloadHostnameVerifier(ApkDownloader downloader) {
		this.downloader = downloader;
	}

	@Override
	public final boolean verify(String hostname, SSLSession session) {
		return SSLSocketFactory.STRICT_HOSTNAME_VERIFIER.verify(hostname, session);
	}
}
