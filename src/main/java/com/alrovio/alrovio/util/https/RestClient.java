/*
 * Sends JSON POST requests and plain GET requests through Apache HttpClient and returns the
 * response body as one string, with one variant also returning the HTTP status. Each request
 * method gets a new client from HTTPUtils, chosen by whether the URL starts with "https", and
 * reads the entity through convertStreamToString. Exceptions are caught inside each request
 * method, so callers get an empty body instead of an exception. getInstance hands out one lazily
 * created shared instance, which holds no state of its own.
 */
package com.alrovio.alrovio.util.https;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONStringer;

/**
 * https client to connect to server
 *
 */
public class RestClient {

    private static final String HTTPS_STRING = "https";
    private static RestClient instance = null;

    /**
     * To get instance of http client
     *
     * @return
     */
    public static RestClient getInstance() {
        // Created on the first call and reused afterwards; the object has no fields, so sharing it
        // carries no per-request state.
        if (instance == null)
            instance = new RestClient();

        return instance;
    }

    /**
     * To send http post request to server
     *
     * @param url
     * @return
     */
    public String postRequestToServer(String url, JSONStringer jsonStringer) {
        String responseString = "";
        // The prefix test is case-sensitive, so a URL starting with "HTTPS" does not count as
        // https when the client is chosen.
        HttpClient httpClient = HTTPUtils.getNewHttpClient(url.startsWith(HTTPS_STRING));
        URI newURI = URI.create(url);
        HttpPost postMethod = new HttpPost(newURI);
        try {
            // The JSON text is encoded as UTF-8 and labelled application/json; any exception from
            // here through the read below leaves responseString empty.
            postMethod.setEntity(new StringEntity(jsonStringer.toString(), "UTF-8"));
            postMethod.setHeader("Content-Type", "application/json");
            HttpResponse response = httpClient.execute(postMethod);
            HttpEntity responseEntity = response.getEntity();
            InputStream in = responseEntity.getContent();
            responseString = convertStreamToString(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseString;
    }

    /**
     * Send post request to server
     *
     * @param url
     * @param jsonStringer
     * @return
     */
    public String[] sendPostReq(String url, JSONStringer jsonStringer) {
        String responseString = "";
        HttpClient httpClient = HTTPUtils.getNewHttpClient(url.startsWith(HTTPS_STRING));
        HttpResponse response = null;
        URI newURI = URI.create(url);
        HttpPost postMethod = new HttpPost(newURI);
        try {
            postMethod.setEntity(new StringEntity(jsonStringer.toString(), "UTF-8"));
            postMethod.setHeader("Content-Type", "application/json");
            response = httpClient.execute(postMethod);
            HttpEntity responseEntity = response.getEntity();
            InputStream in = responseEntity.getContent();
            responseString = convertStreamToString(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns {status, body}. If execute throws, response stays null and the result is {"0",
        // ""}; if a 500 reply arrives but reading its body fails, the result is {"500", ""}.
        return new String[]{String.valueOf(response == null ? 0 : response.getStatusLine().getStatusCode()), responseString};
    }

    /**
     * To convert stream data to string
     *
     * @param is
     * @return
     * @throws Exception
     */
    public static String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            // readLine drops line terminators, so a body of "a\nb" comes back as "ab"; the reader
            // decodes with the platform default charset.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } finally {
            // Closing in finally releases the stream even when reading throws.
            is.close();
        }
        return sb.toString();
    }

    /**
     * To send http get request to server
     *
     * @param url
     * @return
     */
    public String postRequestToServer(String url) {
        // Issues a GET with no body, unlike the two-argument method of the same name; any failure
        // yields an empty string and nothing is printed.
        String responseString = "";
        HttpClient httpClient = HTTPUtils.getNewHttpClient(url.startsWith(HTTPS_STRING));
        URI newURI = URI.create(url);
        HttpGet getMethod = new HttpGet(newURI);
        try {
            HttpResponse response = httpClient.execute(getMethod);
            HttpEntity responseEntity = response.getEntity();
            InputStream in = responseEntity.getContent();
            responseString = convertStreamToString(in);
        } catch (Exception e) {

        }
        return responseString;
    }
}
