/*
 * getHttpResponce calls setHttpProxy and then executes the request on the same client. Because of
 * this, a proxy set once stays in the client's parameters for its later requests.
 */
package com.huawei.deviceCloud.microKernel.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;

/**
 * Routes http requests through the mobile APN proxy when the active network is mobile and a proxy
 * is set.
 */
public class ProxyUtil {
    private static final EXLogger logger = EXLogger.getInstance();

    private Context context;

    public ProxyUtil(Context context) {
        this.context = context;
    }

    public void setHttpProxy(HttpUriRequest request, HttpClient client, String url) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = (cm == null) ? null : cm.getActiveNetworkInfo();
        // Wi-Fi, other network types and the case with no active network all leave the client
        // untouched.
        if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return;
        }
        String proxyHost = android.net.Proxy.getDefaultHost();
        // A null default host means no proxy is configured, and the client connects directly.
        if (proxyHost != null) {
            logger.d("use proxy ", proxyHost, " for ", url);
            // The proxy is set on the client's parameters, not on the request, so it applies to
            // every request that client sends.
            client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
                    new HttpHost(proxyHost, android.net.Proxy.getDefaultPort()));
        }
    }

    /**
     * @return the response, or null when the request fails
     */
    public HttpResponse getHttpResponce(String url, HttpClient client, HttpUriRequest request) {
        setHttpProxy(request, client, url);
        try {
            return client.execute(request);
        } catch (IOException e) {
            logger.e("Fail to request ", url, e);
            return null;
        }
    }
}
