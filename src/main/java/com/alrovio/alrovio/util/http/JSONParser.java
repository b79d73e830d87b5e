/*
 * Sends a JSON body by POST over HttpURLConnection and returns the status and body as two strings.
 * LogInActivity reads the same shape from RestClient, so either can serve a request.
 */
package com.alrovio.alrovio.util.http;

import com.alrovio.alrovio.util.https.RestClient;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts JSON to the server through HttpURLConnection.
 */
public class JSONParser {

    /**
     * Posts json to url and returns the status code and the body, as RestClient.sendPostReq does.
     */
    public String[] sendPostReq(String url, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(9000);
            connection.setReadTimeout(9000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream out = connection.getOutputStream();
            out.write(json.getBytes("UTF-8"));
            out.close();
            // A status of 400 or above is read from the error stream, so the body of a failed
            // reply is still returned. A null stream gives an empty body. The connection is closed
            // in finally, whether reading succeeds or throws.
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            return new String[]{String.valueOf(status), in == null ? "" : RestClient.convertStreamToString(in)};
        } finally {
            connection.disconnect();
        }
    }
}
