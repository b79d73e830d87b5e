/*
 * Builds a fresh Apache DefaultHttpClient on every call, with a single-connection manager and one
 * registered scheme. Only https on 443 or http on 80 is registered, so a client built for one
 * scheme cannot fetch URLs of the other.
 */
package com.alrovio.alrovio.util.https;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Makes the HttpClient that RestClient sends its requests with.
 */
public class HTTPUtils {

    /**
     * A client for https URLs (the platform's trusted certificates, host names checked) or for
     * plain http ones, with 9000 ms connect and read timeouts.
     */
    public static HttpClient getNewHttpClient(boolean https) {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 9000);
        HttpConnectionParams.setSoTimeout(params, 9000);
        SchemeRegistry registry = new SchemeRegistry();
        if (https) {
            registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        } else {
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        }
        // SingleClientConnManager holds one connection at a time, so the returned client suits one
        // request at a time from one thread.
        return new DefaultHttpClient(new SingleClientConnManager(params, registry), params);
    }
}
