/*
 * Downloads a URL to a local file, returning true when the whole body was copied and false on any
 * I/O failure. The constructor replaces the process-wide default HTTPS hostname verifier with one
 * built around this instance, so it applies to every HttpsURLConnection opened afterwards.
 * downloadTo first picks a proxy from the active network, then opens the connection and streams
 * the body to disk.
 */
package com.android.huawei.pay.install;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public final class ApkDownloader {
	private int connectTimeout = 30000;
	private int readTimeout = 30000;
	/**
	 * Once a call on mobile data sets the proxy, it stays set for later calls on the same
	 * instance, even on Wi-Fi.
	 */
	Proxy proxy = null;
	Context context;

	public ApkDownloader(Context context) {
		this.context = context;
		HttpsURLConnection.setDefaultHostnameVerifier(new DownloadHostnameVerifier(this));
	}

	public final boolean downloadTo(String urlStr, String apkSavePath) {

		// APN代理处理
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Only mobile data with a system default proxy host routes through an HTTP proxy; Wi-Fi or
		// no active network chooses none.
		if (info != null && info.isAvailable()) {
			switch (info.getType()) {
			case ConnectivityManager.TYPE_MOBILE:
				String proxyHost = android.net.Proxy.getDefaultHost();
				if (proxyHost != null) {
					int port = android.net.Proxy.getDefaultPort();
					InetSocketAddress proxyInetSocketAddr = new InetSocketAddress(
							proxyHost, port);
					this.proxy = new Proxy(Proxy.Type.HTTP, proxyInetSocketAddr);
				}
				break;
			case ConnectivityManager.TYPE_WIFI:
				break;
			}
		}
		try {
			URL url = new URL(urlStr);
			HttpURLConnection conn = null;
			if (this.proxy != null) {
				conn = (HttpURLConnection) url.openConnection(this.proxy);
			} else {
				conn = (HttpURLConnection) url.openConnection();
			}
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);
			conn.setDoInput(true);
			conn.connect();
			// A non-success HTTP status makes getInputStream throw IOException, so such responses
			// return false.
			try (InputStream is = conn.getInputStream()) {
				File apkFile = new File(apkSavePath);
				// An existing file is kept by createNewFile, then truncated by FileOutputStream,
				// so a rerun overwrites rather than appends.
				apkFile.createNewFile();
				try (FileOutputStream fos = new FileOutputStream(apkFile)) {
					byte[] buf = new byte[1024];
					int len = 0;

					while ((len = is.read(buf)) > 0) {
						fos.write(buf, 0, len);
					}
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}
}
