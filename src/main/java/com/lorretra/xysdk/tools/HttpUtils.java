/*
 * Sends a form-encoded POST with fixed connect and read timeouts and returns the answer body as a
 * UTF-8 string. requestHttp builds the body from the RequestParam list, writes it, requires status
 * 200 and reads the whole answer. The connection is disconnected in the finally block whether the
 * call returns or throws.
 */
package com.lorretra.xysdk.tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.util.List;

public class HttpUtils {
    /**
     * Milliseconds allowed to open the connection; past 10 s the call fails with an IOException.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 15000;

    /**
     * Posts the params as a UTF-8 form and returns the answer body. Throws on a network failure
     * or an HTTP status other than 200.
     */
    public static String requestHttp(URI uri, List<RequestParam> params) throws IOException {
        StringBuilder body = new StringBuilder();
        for (RequestParam param : params) {
            // Separators go only between pairs, so two params give "a=1&b=2" and an empty list
            // sends an empty body.
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) uri.toURL().openConnection();
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // Any status but 200, including other 2xx codes, is thrown as an IOException carrying
            // the code and the URI.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " from " + uri);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Copies the body in 4 KB chunks until read returns -1 at the end of the stream.
            while ((n = in.read(buffer)) > 0) {
                result.write(buffer, 0, n);
            }
            in.close();
            return result.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
