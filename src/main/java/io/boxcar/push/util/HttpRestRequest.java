/*
 * Builds and sends one HTTP request with the Apache HttpClient and keeps the outcome as a
 * RestResponse. A caller sets the url in the constructor, adds query parameters, headers and an
 * optional body, then calls execute with a method. execute shapes the url and entity for that
 * method and hands the request to performRequest, which runs it on a fresh client and stores the
 * status, reason and body text. getResponse returns null until a request finishes, and an
 * IOException from sending escapes execute unchecked.
 */
package io.boxcar.push.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Executes HTTP REST requests.
 *
 */
public class HttpRestRequest {

    /**
     * Base url; execute for POST or PUT overwrites it with the query string appended when both
     * parameters and a body are present.
     */
    protected String url;
    /**
     * Connect and socket read timeout in milliseconds, set to 30000 by the constructor.
     */
    protected int timeout;
    /**
     * Query parameters in insertion order; repeated names are kept, and each becomes its own
     * name=value pair.
     */
    protected ArrayList<NameValuePair> queryParams;
    protected ArrayList<NameValuePair> headers;
    /**
     * Set only when performRequest completes; a failed request leaves the previous value in place.
     */
    protected RestResponse response = null;
    protected String body = null;


    /**
     * Constructs REST HTTP request.
     *
     * @param url url
     */

    public HttpRestRequest(String url) {
        // These logger levels and system properties are process-wide, so constructing any instance
        // changes logging settings for the whole process, not just for this request.
        Logger.getLogger("org.apache.http.wire").setLevel(Level.FINEST);
        Logger.getLogger("org.apache.http.headers").setLevel(Level.FINEST);
        System.setProperty("org.apache.commons.logging.Log", "org.apache.commons.logging.impl.SimpleLog");
        System.setProperty("org.apache.commons.logging.simplelog.showdatetime", "true");
        System.setProperty("org.apache.commons.logging.simplelog.log.httpclient.wire", "debug");
        System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.http", "debug");
        System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.http.headers", "debug");

        this.url = url;
        this.timeout = 30000;
        this.queryParams = new ArrayList<NameValuePair>();
        this.headers = new ArrayList<NameValuePair>();
    }

    /**
     * Reads input stream, closes it and returns its lines as a string.
     * @param inputStream stream to read
     * @return data read, empty if there is none.
     */
    private static String readStream(InputStream inputStream) throws IOException {
        // InputStreamReader without a charset decodes with the platform default charset.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder stringBuilder = new StringBuilder();

        String line;
        try {
            while ((line = bufferedReader.readLine()) != null) {
                // Each line gets a trailing newline, so the text a\r\nb comes back as a\nb\n, with
                // the final newline added even when the input lacked one.
                stringBuilder.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The read error is printed and then rethrown, after the finally block closes the
            // stream.
            throw e;
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Performs generic REST request.
     * @param request HTTP request object.
     */
    private void performRequest(HttpUriRequest request) throws IOException {
        // The same timeout bounds both connecting and each wait for data; with the default, a
        // stalled server fails after 30 seconds without data.
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
        HttpConnectionParams.setSoTimeout(httpParams, timeout);

        // A new client is made for every request, and its connection manager is shut down in
        // finally, so no connections are reused across calls.
        HttpClient httpClient = new DefaultHttpClient(httpParams);
        try {
            HttpResponse httpResponse = httpClient.execute(request);
            int code = httpResponse.getStatusLine().getStatusCode();
            String message = httpResponse.getStatusLine().getReasonPhrase();
            HttpEntity httpEntity = httpResponse.getEntity();
            // Stays null when the response has no entity, and RestResponse then gets a null body.
            String responseStr = null;

            if (httpEntity != null) {
                InputStream inputStream = httpEntity.getContent();
                responseStr = readStream(inputStream);
                inputStream.close();
            }
            new StringBuilder("HTTP response: \nCode: ").append(code).append("\nMessage: ")
                    .append(message).append("\nResponse: ").append(responseStr);
            // Error statuses such as 404 or 500 are stored like any other status; they do not
            // throw.
            response = new RestResponse(code, message, responseStr);
        } finally {
            httpClient.getConnectionManager().shutdown();
            httpClient.getConnectionManager().closeExpiredConnections();
        }
    }

    /**
     * Returns REST response.
     *
     * @return response
     */
    public final RestResponse getResponse() {
        return response;
    }

    /**
     * Executes request.
     *
     * @param method Http method (GET/POST/PUT/DELETE supported).
     */
    public void execute(HttpMethod method) {
        try {
            HttpEntity httpEntity = null;
            // A null method makes the switch throw NullPointerException.
            switch (method) {
                case GET:
                    StringBuffer query = new StringBuffer();
                    if (!queryParams.isEmpty()) {
                        query.append('?');
                        for (NameValuePair pair : queryParams) {
                            // Names go in as given while values are URL-encoded; for params a=1
                            // and b=x y, the url gets ?a=1&b=x+y.
                            String param = pair.getName() + "=" + URLEncoder.encode(pair.getValue(), "UTF-8");
                            // Right after the '?' the buffer length is 1, so the first pair gets
                            // no '&' before it.
                            if (query.length() > 1) {
                                query.append('&').append(param);
                            } else {
                                query.append(param);
                            }
                        }

                    }
                    HttpGet httpGet = new HttpGet(this.url + query.toString());
                    for (NameValuePair pair : headers) {
                        httpGet.addHeader(pair.getName(), pair.getValue());
                    }
                    performRequest(httpGet);
                    break;
                case POST:
                    // With both parameters and a body, the parameters move into the url query with
                    // names and values encoded, and the body becomes the entity; with parameters
                    // alone, they are sent form-encoded as the entity.
                    if (!queryParams.isEmpty() && hasBody()) {
                        StringBuffer newUrl = new StringBuffer(url);
                        newUrl.append('?');
                        for (Iterator<NameValuePair> iterator = queryParams.iterator(); iterator.hasNext();) {
                            NameValuePair nvp = iterator.next();
                            newUrl.append(URLEncoder.encode(nvp.getName(), "UTF-8"));
                            newUrl.append('=');
                            newUrl.append(URLEncoder.encode(nvp.getValue(), "UTF-8"));
                            if (iterator.hasNext()) {
                                newUrl.append('&');
                            }
                        }
                        url = newUrl.toString();
                    } else if (!queryParams.isEmpty()) {
                        httpEntity = new UrlEncodedFormEntity(queryParams, "UTF-8");
                    }
                    // A non-empty body is sent as UTF-8 bytes; with neither parameters nor body,
                    // the POST has no entity.
                    if (hasBody()) {
                        httpEntity = new ByteArrayEntity(body.getBytes("UTF-8"));
                    }

                    HttpPost httpPost = new HttpPost(url);
                    if (httpEntity != null) {
                        httpPost.setEntity(httpEntity);
                    }
                    for (NameValuePair pair : headers) {
                        httpPost.addHeader(pair.getName(), pair.getValue());
                    }
                    performRequest(httpPost);
                    break;

                case PUT:
                    // PUT shapes its url and entity exactly as POST does.
                    if (!queryParams.isEmpty() && hasBody()) {
                        StringBuffer newUrl = new StringBuffer(url);
                        newUrl.append('?');
                        for (Iterator<NameValuePair> iterator = queryParams.iterator(); iterator.hasNext();) {
                            NameValuePair nvp = iterator.next();
                            newUrl.append(URLEncoder.encode(nvp.getName(), "UTF-8"));
                            newUrl.append('=');
                            newUrl.append(URLEncoder.encode(nvp.getValue(), "UTF-8"));
                            if (iterator.hasNext()) {
                                newUrl.append('&');
                            }
                        }
                        url = newUrl.toString();
                    } else if (!queryParams.isEmpty()) {
                        httpEntity = new UrlEncodedFormEntity(queryParams, "UTF-8");
                    }
                    if (hasBody()) {
                        httpEntity = new ByteArrayEntity(body.getBytes("UTF-8"));
                    }

                    HttpPut httpPut = new HttpPut(url);
                    if (httpEntity != null) {
                        httpPut.setEntity(httpEntity);
                    }
                    for (NameValuePair pair : headers) {
                        httpPut.addHeader(pair.getName(), pair.getValue());
                    }
                    performRequest(httpPut);
                    break;

                // DELETE never gets an entity; parameters always go into the url query, with or
                // without a body.
                case DELETE:
                    String deleteUrl = url;
                    if (!queryParams.isEmpty()) {
                        StringBuffer newUrl = new StringBuffer(url);
                        newUrl.append('?');
                        for (Iterator<NameValuePair> iterator = queryParams.iterator(); iterator.hasNext();) {
                            NameValuePair nvp = iterator.next();
                            newUrl.append(URLEncoder.encode(nvp.getName(), "UTF-8"));
                            newUrl.append('=');
                            newUrl.append(URLEncoder.encode(nvp.getValue(), "UTF-8"));
                            if (iterator.hasNext()) {
                                newUrl.append('&');
                            }
                        }
                        // url itself is left as it is, so a repeated call builds the same query.
                        deleteUrl = newUrl.toString();
                    }
                    HttpDelete httpDelete = new HttpDelete(deleteUrl);
                    for (NameValuePair pair : headers) {
                        httpDelete.addHeader(pair.getName(), pair.getValue());
                    }
                    performRequest(httpDelete);
                    break;
            }
        } catch (IOException e) {
            // The IOException itself is thrown even though execute declares none; callers must
            // catch Exception or Throwable to handle it, since a catch of IOException alone around
            // this call does not compile.
            throw rethrow(e);
        }
    }

    /**
     * Sets body of request.
     *
     * @param body string to be used as body
     */
    public final void setBody(String body) {
        // Only POST and PUT read the body; GET and DELETE ignore it.
        this.body = body;
    }

    /**
     * Adds query parameter.
     *
     * @param name  parameter name
     * @param value parameter value
     */
    public final void addQueryParam(String name, String value) {
        // Duplicates are kept in order; the value is URL-encoded later in execute, not here.
        queryParams.add(new BasicNameValuePair(name, value));
    }

    /**
     * Adds value to header.
     *
     * @param name  name of HTTP header.
     * @param value value of HTTP header.
     */
    public final void addHeader(String name, String value) {
        // Headers are added, not set, so two calls with the same name send both.
        headers.add(new BasicNameValuePair(name, value));
    }

    /**
     * Returns true, if request has body - for PUT and POST methods.
     *
     * @return true, if there is body and length of body is greater than zero.
     */
    protected final boolean hasBody() {
        // An empty string counts as no body, so it neither becomes an entity nor moves parameters
        // into the url.
        return this.body != null && this.body.length() > 0;
    }

    /**
     * Throws a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, so the compiler accepts the throw
        // while the original checked exception propagates unchanged. The method never returns; its
        // RuntimeException return type only lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}
