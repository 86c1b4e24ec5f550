/*
 * Minimal HTTP client. AddParam collects parameters, Execute appends them to the base URL as a
 * URL-encoded query string, sends the request and stores the reply body, and getResponse returns
 * that body afterwards.
 */
package com.lanrolia.manoj.makemymoney;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class RestClient {

    public enum RequestMethod {
        GET
    }

    private final String url;
    private final ArrayList<String[]> params = new ArrayList<>();
    /**
     * Null until an Execute succeeds; a failed Execute leaves the previous value in place.
     */
    private String response;

    public RestClient(String url) {
        this.url = url;
    }

    public void AddParam(String name, String value) {
        params.add(new String[]{name, value});
    }

    public String getResponse() {
        return response;
    }

    // Sends the request with the parameters in its query string and keeps the reply's body
    public void Execute(RequestMethod method) throws IOException {
        StringBuilder query = new StringBuilder();
        for (String[] param : params) {
            // The first pair opens the query with '?' and later ones join with '&'. For example,
            // name "A B" and os "1" give "?name=A+B&os=1", since URLEncoder turns spaces into '+'.
            query.append(query.length() == 0 ? "?" : "&")
                    .append(URLEncoder.encode(param[0], "UTF-8")).append("=")
                    .append(URLEncoder.encode(param[1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url + query).openConnection();
        connection.setRequestMethod(method.name());
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder body = new StringBuilder();
            String line;
            // readLine strips line breaks, so a multi-line body is joined into one string with no
            // separators.
            while ((line = reader.readLine()) != null) {
                body.append(line);
            }
            reader.close();
            response = body.toString();
        } finally {
            // Runs whether the status check or the read throws.
            connection.disconnect();
        }
    }
}
