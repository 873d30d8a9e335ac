/*
 * Holds one multipart file part, either as bytes given up front or as a stream read into memory
 * the first time getData is called; the names and content type are fixed at construction.
 */
package com.quareto.sociax.thinksnsbase.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** One file of a multipart form: its bytes (or a stream read when sent), file name, field name and type. */
public class FormFile {
    private byte[] data;
    private InputStream inStream;
    private final String fileName;
    private final String parameterName;
    private final String contentType;

    public FormFile(byte[] data, String fileName, String parameterName, String contentType) {
        this.data = data;
        this.fileName = fileName;
        this.parameterName = parameterName;
        this.contentType = contentType;
    }

    public FormFile(InputStream inStream, String fileName, String parameterName, String contentType) {
        this.inStream = inStream;
        this.fileName = fileName;
        this.parameterName = parameterName;
        this.contentType = contentType;
    }

    public byte[] getData() throws IOException {
        // Reads only once: the bytes are kept in data and the stream is closed, so later calls
        // return the same array without touching the stream.
        if (data == null && inStream != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read reports the end with -1; with neither bytes nor
            // stream, getData returns null.
            for (int n; (n = inStream.read(buffer)) != -1; ) out.write(buffer, 0, n);
            inStream.close();
            data = out.toByteArray();
        }
        return data;
    }

    public String getFileName() {
        return fileName;
    }

    public String getParameterName() {
        return parameterName;
    }

    public String getContentType() {
        return contentType;
    }
}
