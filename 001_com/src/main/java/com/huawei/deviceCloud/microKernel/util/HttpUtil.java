/*
 * Sends HTTP POST requests through an Apache HttpClient held per instance, with 30-second connect
 * and socket timeouts set in the constructor. post hands the request, client and URL to ProxyUtil,
 * adds headers and a UTF-8 body, and reads the whole response body as text. It then aborts the
 * request and shuts down the client's connection manager. It returns 1 when the URL is empty or no
 * readable answer arrives, and otherwise returns the HTTP status code. The static closeQuietly
 * helpers log errors rather than throw them.
 */
package com.huawei.deviceCloud.microKernel.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpUtil {

    private static final EXLogger logger = EXLogger.getInstance();

    private Context context = null;
    /**
     * Every post call on this instance uses this client, and post shuts down its connection
     * manager in its finally block.
     */
    private HttpClient httpClient = new DefaultHttpClient();

    public HttpUtil(Context context) {
        this.context = context;
        // Both timeouts are 30000 ms, one for connecting and one for waiting on socket data.
        this.httpClient.getParams().setParameter("http.connection.timeout", 1000 * 30);
        this.httpClient.getParams().setParameter("http.socket.timeout", 1000 * 30);
    }

    public static void closeQuietly(HttpClient httpClient) {
        if (httpClient != null) {
            try {
                httpClient.getConnectionManager().shutdown();
            } catch (Exception e) {
                logger.e("close input stream failed.", e);
            }
        }
    }

    public static void closeQuietly(HttpPost httpPost) {
        if (httpPost != null) {
            try {
                httpPost.abort();
            } catch (Exception e) {
                logger.e("close input stream failed.", e);
            }
        }
    }

    /**
     * Post.
     */
    @SuppressWarnings({"unchecked"})
    public int post(String url, Map headers, String data, StringBuffer output) {
        // 1 is returned for an empty URL and also when no response could be read; HTTP status
        // codes start at 100, so 1 cannot be mistaken for one.
        if (TextUtils.isEmpty(url)) {
            return 1;
        }
        HttpPost httpPost = new HttpPost(url);
        ProxyUtil proxyUtil = new ProxyUtil(this.context);
        proxyUtil.setHttpProxy(httpPost, this.httpClient, url);
        if (headers != null && headers.size() > 0) {
            // The raw map is cast to String entries, so a key or value of another type throws
            // ClassCastException before the request is sent.
            for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) headers.entrySet()) {
                httpPost.setHeader(entry.getKey(), entry.getValue());
            }
        }

        HttpResponse response = null;
        String outputStr = null;
        try {
            if (data != null) {
                // The request body is sent in UTF-8. The response is decoded with the charset the
                // entity declares, falling back to UTF-8.
                StringEntity reqEntity = new StringEntity(data, "utf-8");
                httpPost.setEntity(reqEntity);
            }

            response = httpClient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            // The body is read fully into a String here, before the finally block aborts the
            // request, so the text and status line stay usable afterwards.
            outputStr = EntityUtils.toString(entity, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            // an answer that could not be read fails like no answer
            response = null;
        } finally {
            closeQuietly(httpPost);
            closeQuietly(httpClient);

            if (response != null && response.getEntity() != null) {
                try {
                    response.getEntity().consumeContent();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        if (response == null) {
            return 1;
        }

        // The output buffer is appended to, not cleared, so a reused buffer keeps its earlier
        // text.
        if (output != null && outputStr != null) {
            output.append(outputStr);
        }
        StatusLine statusLine = response.getStatusLine();

        return statusLine.getStatusCode();
    }
}
