/*
 * Posts small JSON requests to the trade server over the Apache HTTP client and returns the
 * response body as a string. The constructor builds a TLS context over DelegatingTrustManager and
 * installs it, with the strict hostname verifier, as the process-wide HttpsURLConnection defaults.
 * Whichever constructor runs last, this one or ApkDownloader's, sets the default verifier;
 * ApkUrlDownloadRunnable creates this client first. Each executePost builds a fresh client and
 * connection manager and shuts them down when it finishes.
 */
package com.android.huawei.pay.install;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.security.SecureRandom;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class TradeServerClient {

	/**
	 * Ports used only when the request URL names none: 58080 for http and 38080 for https.
	 */
	private final int httpPort = 58080;
	private final int httpsPort = 38080;
	/**
	 * Read by TlsSocketFactory after connecting. The strict verifier lets a wildcard cover a
	 * single name label only.
	 */
	X509HostnameVerifier hostnameVerifier = SSLSocketFactory.STRICT_HOSTNAME_VERIFIER;
	/**
	 * Stays null if building the context fails, and then the default HttpsURLConnection socket
	 * factory is left unchanged.
	 */
	SSLContext sslContext = null;

	public TradeServerClient() {
		try {
			TrustManager[] tm = { new DelegatingTrustManager() };
			sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, tm, new SecureRandom());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (sslContext != null) {
			HttpsURLConnection
					.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
		}

		HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
	}

	/**
	 * Returns the body text on status 200. Any other status yields a JSON object with the status
	 * as a string, so a 404 gives {"returnCode":"404"}. Network errors propagate as IOException.
	 */
	private String executePost(HttpPost httpPost)
			throws ClientProtocolException, SocketTimeoutException, IOException {
		SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http",PlainSocketFactory.getSocketFactory(),httpPort));
        schemeRegistry.register(new Scheme("https",new TlsSocketFactory(this),httpsPort));
        
        HttpParams httpParams = new BasicHttpParams();
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
        // Connect timeout 10 s and read timeout 5 s, in milliseconds; TlsSocketFactory reads both
        // from these params.
        HttpConnectionParams.setSoTimeout(httpParams, 5000);
        HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
        // Without expect-continue, the body goes out with the headers instead of waiting for a 100
        // Continue reply.
        httpParams.setBooleanParameter("http.protocol.expect-continue", false);
        
        ClientConnectionManager manager = new ThreadSafeClientConnManager(httpParams,schemeRegistry);
        
		DefaultHttpClient defaultHttpClient = new DefaultHttpClient(manager,httpParams);
		
		String resultData = "";
		try {
			HttpResponse httpResp = defaultHttpClient.execute(httpPost);
			int statusCode = httpResp.getStatusLine().getStatusCode();

			if (statusCode != HttpStatus.SC_OK) {
				String returnCode = "" + statusCode;
				JSONObject errorJSON = new JSONObject();
				try {
					errorJSON.put("returnCode", returnCode);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return errorJSON.toString();
			}
			HttpEntity resEntity = httpResp.getEntity();
			// EntityUtils decodes with the charset the response declares, or ISO-8859-1 when it
			// declares none.
			resultData = EntityUtils.toString(resEntity);
			resEntity.consumeContent();
		} finally {
			// Runs on every exit, including the non-200 return. It aborts the request and shuts
			// down this call's connection manager so no sockets stay open.
			if (httpPost != null)
				httpPost.abort();
			defaultHttpClient.getConnectionManager().shutdown();
		}
		return resultData;
	}

	/**
	 * 查询服务器信息，JSON请求示例：{"infoType":"0001"}
	 * 
	 * @param tradeServerUrl
	 * 
	 * @param infoType
	 * 
	 * @return resp
	 * @throws IOException
	 * @throws ClientProtocolException
	 * @throws TimeoutException
	 * 
	 * @throws JSONException
	 */
	public String queryOtherInfo(String tradeServerUrl, String infoType)
			throws JSONException, ClientProtocolException, IOException,
			TimeoutException {

		// The body is {"infoType": infoType}, UTF-8 encoded; the reply is returned unparsed for
		// the caller to read.
		HttpPost httpPost = new HttpPost(tradeServerUrl);
		JSONObject requestJsonObj = new JSONObject();
		requestJsonObj.put("infoType", infoType);
		StringEntity requestEntity = new StringEntity(requestJsonObj.toString(),
				HTTP.UTF_8);
		httpPost.setEntity(requestEntity);

		return executePost(httpPost);
	}
}
