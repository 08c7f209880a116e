package com.c4m.sdk.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request to the app's servers: GET with parameters, or POST of a form or of JSON. Returns
 * the response body whatever the status (error bodies are read by BaseApi.parseError), or null
 * when the server cannot be reached.
 * When the system property vlr.api.url is set (e.g. http://127.0.0.1:8001), it replaces the
 * scheme, host and port of every request URL.
 */
public class ApiRequest {

    /**
     * Applied separately to connecting and to each read, in milliseconds.
     */
    private static final int TIMEOUT_MS = 30000;

    private final String url;
    private final Map<String, String> headers;
    /**
     * LinkedHashMap keeps insertion order in the query or form. Adding a name again replaces its
     * earlier value.
     */
    private final Map<String, String> parameters = new LinkedHashMap<String, String>();

    public ApiRequest(String url, Map<String, String> headers) {
        this.url = url;
        this.headers = headers;
    }

    public void addParameter(String name, String value) {
        parameters.put(name, value);
    }

    /**
     * The URL the request goes to, with the vlr.api.url setting applied.
     */
    public String getUrl() {
        String base = System.getProperty("vlr.api.url");
        if (base == null || base.isEmpty()) {
            return url;
        }
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return url.replaceFirst("^[a-zA-Z][a-zA-Z0-9+.-]*://[^/?#]*", base);
    }

    /**
     * GET, with the parameters in the query string.
     */
    public String execute() {
        String target = getUrl();
        String query = formParameters();
        if (query.length() > 0) {
            // Uses '&' when the URL already carries a query.
            target += (target.contains("?") ? "&" : "?") + query;
        }
        return send("GET", target, null, null);
    }

    /**
     * POST of a form body; a null body posts the parameters.
     */
    public String postForm(String form) {
        return send("POST", getUrl(), form != null ? form : formParameters(), "application/x-www-form-urlencoded");
    }

    public String postJson(String json) {
        return send("POST", getUrl(), json, "application/json");
    }

    private String formParameters() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> p : parameters.entrySet()) {
                if (sb.length() > 0) sb.append('&');
                // Both name and value are form-encoded, with a space becoming '+'. A null value
                // sends "name=".
                sb.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=')
                        .append(p.getValue() == null ? "" : URLEncoder.encode(p.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this is not expected to run.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    private String send(String method, String target, String body, String contentType) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(target).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // Set before the caller's headers, so an Accept entry among them replaces it.
            connection.setRequestProperty("Accept", "application/json");
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    if (h.getValue() != null) connection.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            if (body != null) {
                connection.setDoOutput(true);
                // Set after the caller's headers, so it replaces any Content-Type among them.
                connection.setRequestProperty("Content-Type", contentType + "; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes("UTF-8"));
                }
            }
            // Sends the request. Statuses of 400 and up are read as bodies, not thrown.
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            // getErrorStream is null when the error carries no body, and an empty string is
            // returned then.
            if (in == null) {
                return "";
            }
            try (InputStream stream = in) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = stream.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
                return bytes.toString("UTF-8");
            }
        } catch (IOException e) {
            // An unreachable host, a timeout or a malformed URL all end here with null.
            e.printStackTrace();
            return null;
        } finally {
            // Releases the connection whether or not the body was read.
            if (connection != null) connection.disconnect();
        }
    }
}
