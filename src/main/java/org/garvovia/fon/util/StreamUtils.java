package org.garvovia.fon.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Stream helpers. Text on sockets is UTF-8 both ways.
 */
public class StreamUtils {

    /**
     * Closes quietly: null is ignored and a failing close is swallowed.
     */
    public static void closeStream(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Ends a file upload: the data was sent and the output shut down before this, so the socket
     * is closed quietly. Null is ignored.
     */
    public static void endUpload(Socket socket) {
        closeStream(socket);
    }

    public static PrintStream openPrintStream(OutputStream out) throws UnsupportedEncodingException {
        return new PrintStream(out, false, "UTF-8");
    }

    public static BufferedReader openUtf8Reader(InputStream in) {
        return new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
    }

    /**
     * The UTF-8 bytes of the text, gzip-compressed.
     */
    public static byte[] gzipBytes(String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bytes);
        try {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        } finally {
            gzip.close();
        }
        return bytes.toByteArray();
    }

    /**
     * Reverses gzipBytes on raw bytes. Null gives null.
     */
    public static byte[] gunzip(byte[] data) throws IOException {
        if (data == null) {
            return null;
        }
        GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data));
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            copy(gzip, bytes);
            return bytes.toByteArray();
        } finally {
            gzip.close();
        }
    }

    /**
     * Copies what is left of in to out. Neither is closed.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) >= 0) {
            out.write(buffer, 0, count);
        }
    }

    /**
     * What is left of in, as UTF-8 text. The stream is not closed.
     */
    public static String readUtf8(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        copy(in, bytes);
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
