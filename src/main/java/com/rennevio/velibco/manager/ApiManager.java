/*
 * Fetches a URL over HTTP and parses the body as a JSON array or a JSON object. Both public
 * methods share one private reader and turn any exception (network, timeout, HTTP error status,
 * bad JSON) into a printed stack trace and a null result, so callers must check for null. When the
 * velibco.api property is set, its value replaces the fixed host before each request.
 */
package com.rennevio.velibco.manager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiManager {

    private static final String API_HOST = "https://api.jcdecaux.com";

    // The system property velibco.api points the calls at another server (the stand-in of a run or test)
    private static String call(String url) throws Exception {
        String host = System.getProperty("velibco.api");
        if (host != null) {
            url = url.replace(API_HOST, host);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connecting and reading each give up after 10 s with an exception, which the public
        // methods turn into null.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the server declares.
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    public static JSONArray callAPIJsonArray(String url) {
        try {
            return new JSONArray(call(url));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static JSONObject callAPI(String url) {
        try {
            return new JSONObject(call(url));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
