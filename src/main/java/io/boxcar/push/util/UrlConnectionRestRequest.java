/*
 * Sends REST calls over HttpURLConnection and stores each outcome as a RestResponse in the
 * inherited response field. execute dispatches on the HTTP method: GET is built inline with its
 * values encoded into the query string, POST and PUT go through sendRequest, and DELETE falls back
 * to the superclass. The url, queryParams, headers, body and timeout fields come from the parent
 * class and are read afresh on every call. Any exception, checked or not, leaves execute through
 * sneakyThrow.
 */
package io.boxcar.push.util;

import android.os.Build;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Iterator;

import org.apache.http.NameValuePair;
import org.apache.commons.io.IoUtils;

final public class UrlConnectionRestRequest extends HttpRestRequest {
    public UrlConnectionRestRequest(String url) {
        super(url);
        // Build.VERSION.SDK is the API level as a string, so it is parsed before comparing; below
        // Froyo, keep-alive is switched off through a system property, which applies to every
        // later connection in the process.
        if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO)
            System.setProperty("http.keepAlive", "false");
    }

    /**
     * Writes either the body or the encoded parameters as the payload and reads the reply; with a
     * body the parameters move into the URL query, without one the parameter string itself becomes
     * the payload.
     */
    private void sendRequest(HttpMethod type) throws IOException {

        HttpURLConnection httpConn = null;
        OutputStream os = null;
        BufferedInputStream is = null;

        try {
            StringBuffer url_reqBody = new StringBuffer();
            // Names and values are both encoded, so pairs a=1 and b="x y" give a=1&b=x+y, with '&'
            // added only when another pair follows.
            for (Iterator<NameValuePair> qIt = queryParams.iterator(); qIt.hasNext();) {
                NameValuePair nvp = qIt.next();

                // build param=value&... parameter list and
                // URL-encode the values
                url_reqBody.append(URLEncoder.encode(nvp.getName(), "UTF-8"));
                url_reqBody.append('=');
                url_reqBody.append(URLEncoder.encode(nvp.getValue(), "UTF-8"));
                if (qIt.hasNext()) {
                    url_reqBody.append('&');
                }
            }

            URL urlObj;
            if (hasBody()) {
                // Inserting '?' and then the base URL at position 0 yields url?params, after which
                // url_reqBody no longer holds just the parameters; the length below therefore uses
                // the body in this branch.
                url_reqBody.insert(0, '?');
                url_reqBody.insert(0, url);
                urlObj = new URL(url_reqBody.toString());
            } else {
                urlObj = new URL(url);
            }

            // Do the HTTP connection and extract the response
            httpConn = (HttpURLConnection) urlObj.openConnection();

            httpConn.setDoOutput(true);
            httpConn.setDoInput(true);
            httpConn.setReadTimeout(timeout);
            httpConn.setConnectTimeout(timeout);

            //need to explicitly set here to PUT since setting DoOutput
            //will default to POST
            if (type.equals(HttpMethod.PUT)) {
                httpConn.setRequestMethod("PUT");
            }

            int reqLength;
            if (hasBody())
                reqLength = body.getBytes("UTF-8").length;
            else
                reqLength = url_reqBody.toString().getBytes("UTF-8").length;
            // The length set here must match the bytes written later exactly; for the payload
            // a=1&b=x+y it is 9.
            httpConn.setFixedLengthStreamingMode(reqLength);

            // Disable keep-alive on newer API levels
            if ((null != Build.VERSION.SDK) && (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2)) {
                // Headers are applied after this, so a caller-supplied Connection header replaces
                // this value.
                httpConn.setRequestProperty("Connection", "close");
            }

            // Add headers
            for (Iterator<NameValuePair> hIt = headers.iterator(); hIt.hasNext();) {
                NameValuePair nvp = hIt.next();
                httpConn.setRequestProperty(nvp.getName(), nvp.getValue());

            }

            // Connect and send it all...
            httpConn.connect();
            os = httpConn.getOutputStream();
            if (hasBody()) {
                os.write(body.getBytes("UTF-8"));
            } else {
                os.write(url_reqBody.toString().getBytes("UTF-8"));
            }
            os.flush();

            String response = "";
            // The status is read before the body so the fallback below can branch on it when no
            // input stream is available.
            int responseCode = httpConn.getResponseCode();

            try {
                is = new BufferedInputStream(httpConn.getInputStream());
                StringWriter buf = new StringWriter();
                IoUtils.copy(is, buf, Charset.forName("UTF-8"));
                response = buf.toString();
            } catch (FileNotFoundException e) {
                // Only FileNotFoundException is handled here; other read errors propagate while
                // the finally block still releases the connection, and a missing body is replaced
                // by a short JSON-like status string.
                Log.w("BXCF", "No input stream from " + type + " request", e);
                if (responseCode == 200 || responseCode == 204)
                    response = "{ok: \"unknown\"}"; // To support empty response (e.g. 204)
                else
                    response = "{error: \"" + httpConn.getResponseMessage() + "\"}";
            }

            StringBuilder builder = new StringBuilder();
            builder.append("HTTP response: \nCode: ").append(responseCode);
            builder.append("\nMessage: ").append(httpConn.getResponseMessage());
            builder.append("\nResponse: ").append(response);

            this.response = new RestResponse(httpConn.getResponseCode(), httpConn.getResponseMessage(), response);
        } finally {
            // Each close runs on its own and its failure is ignored, so one failing close does not
            // skip the rest; if openConnection was never reached, httpConn is null and the
            // resulting NullPointerException is absorbed the same way.
            if (os != null)
                try {
                    os.close();
                } catch (Exception e) {
                }
            if (is != null)
                try {
                    is.close();
                } catch (Exception e) {
                }
            try {
                httpConn.disconnect();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void execute(HttpMethod type) {
        try {
            switch (type) {
                case GET:
                    HttpURLConnection httpConn = null;
                    InputStream in = null;

                    try {
                        StringBuffer qparams = new StringBuffer();
                        // With no parameters no '?' is added and the base URL is used unchanged.
                        if (!queryParams.isEmpty()) {
                            qparams.append('?');
                            for (Iterator<NameValuePair> qIt = queryParams.iterator(); qIt.hasNext();) {
                                NameValuePair nvp = qIt.next();
                                String param = nvp.getName() + "=" + URLEncoder.encode(nvp.getValue(), "UTF-8");
                                // Just after the '?' the length is 1, meaning no pair is written
                                // yet; a=1 and b=2 give ?a=1&b=2. Only values are URL-encoded,
                                // names are appended as given.
                                if (qparams.length() > 1) {
                                    qparams.append('&').append(param);
                                } else {
                                    qparams.append(param);
                                }
                            }
                        }

                        URL urlObj = new URL(url + qparams.toString());

                        // Do the HTTP connection and extract the response
                        httpConn = (HttpURLConnection) urlObj.openConnection();

                        httpConn.setReadTimeout(timeout);
                        httpConn.setConnectTimeout(timeout);

                        if ((null != Build.VERSION.SDK) && (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2)) {
                            httpConn.setRequestProperty("Connection", "close");
                        }

                        // Add headers
                        for (Iterator<NameValuePair> hIt = headers.iterator(); hIt.hasNext();) {
                            NameValuePair nvp = hIt.next();
                            httpConn.setRequestProperty(nvp.getName(), nvp.getValue());
                        }

                        // Connect and send it all...
                        httpConn.connect();
                        // An error status makes getInputStream throw, so the error body is read
                        // and stored instead; an error without a body reads as empty.
                        try {
                            in = new BufferedInputStream(httpConn.getInputStream());
                        } catch (IOException ignored) {
                            InputStream error = httpConn.getErrorStream();
                            in = new BufferedInputStream(error != null ? error : new ByteArrayInputStream(new byte[0]));
                        }

                        StringWriter buf = new StringWriter();
                        IoUtils.copy(in, buf, Charset.forName("UTF-8"));
                        String out = buf.toString();

                        StringBuilder builder = new StringBuilder();
                        builder.append("HTTP response: \nCode: ").append(httpConn.getResponseCode());
                        builder.append("\nMessage: ").append(httpConn.getResponseMessage());
                        builder.append("\nResponse: ").append(out);

                        // Code and message are read after the body, on both the success and the
                        // error-stream path.
                        this.response = new RestResponse(httpConn.getResponseCode(), httpConn.getResponseMessage(), out);
                    } finally {
                        if (in != null)
                            try {
                                in.close();
                            } catch (Exception ignored) {
                            }

                        try {
                            httpConn.disconnect();
                        } catch (Exception ignored) {
                        }
                    }
                    break;
                case POST:
                    sendRequest(HttpMethod.POST);
                    break;
                case PUT:
                    sendRequest(HttpMethod.PUT);
                    break;
                case DELETE:
                    // DELETE is handled by the parent class rather than by this connection code.
                    super.execute(type);
                    break;
            }
        } catch (Throwable thrown) {
            // Checked exceptions such as IOException leave execute unchanged though the method
            // declares none; sneakyThrow never returns, and the throw only satisfies the compiler.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic types are erased, so this cast is not checked at runtime and the original
        // throwable is thrown as it is.
        throw (T) thrown;
    }
}
