/*
 * Builds a multipart body by hand on an HttpURLConnection: all text fields, then each non-null
 * file, then the closing boundary, and reads the reply as text. The call blocks for the whole
 * upload and reply, so it must run off the main thread.
 */
package com.quareto.sociax.unit;

import com.quareto.sociax.thinksnsbase.utils.FormFile;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/** A multipart/form-data POST of text fields and files; returns the reply's text. */
public class FormPost {
    /**
     * Opens each part; the body ends with it followed by "--".
     */
    private static final String BOUNDARY = "----FormBoundary7MA4YWxkTrZu0gW";

    public static String post(String url, Map<String, String> params, FormFile... files) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setDoOutput(true);
        // Waits 15 s to connect and 60 s for reply data.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(60000);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        DataOutputStream out = new DataOutputStream(conn.getOutputStream());
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Each field part is the boundary line, a header naming the field, a blank line,
                // the UTF-8 value and CRLF.
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                        + "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
            }
        }
        if (files != null) {
            for (FormFile f : files) {
                if (f == null) continue;
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + f.getParameterName()
                        + "\"; filename=\"" + f.getFileName() + "\"\r\nContent-Type: " + f.getContentType()
                        + "\r\n\r\n").getBytes("UTF-8"));
                // getData may read the file's whole stream into memory here.
                out.write(f.getData());
                out.write("\r\n".getBytes("UTF-8"));
            }
        }
        // The closing boundary tells the server no parts follow; close sends the body.
        out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        out.flush();
        out.close();
        return read(conn);
    }

    /** Reads a connection's reply (the error stream when the status is not 2xx) as UTF-8 text. */
    public static String read(HttpURLConnection conn) throws IOException {
        // Any status below 400, redirects included, reads the normal stream; a null error stream
        // gives an empty string.
        InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; in != null && (n = in.read(chunk)) != -1; ) buffer.write(chunk, 0, n);
        if (in != null) in.close();
        conn.disconnect();
        return buffer.toString("UTF-8");
    }
}
