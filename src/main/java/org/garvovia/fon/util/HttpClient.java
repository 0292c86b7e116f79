package org.garvovia.fon.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.garvovia.fon.util.Preferences.PrefKey;

public class HttpClient {

    /**
     * GET returning the body as UTF-8 text. A failed request or an error status throws
     * IOException.
     */
    public static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(throughWebHost(url)).openConnection();
        try {
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) >= 0) {
                    body.write(buffer, 0, count);
                }
                return new String(body.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * With WEBHOST_KEY set, the request goes to that base URL, the original host becoming the
     * first path segment: https://a.b/c?d gives WEBHOST/a.b/c?d.
     */
    private static String throughWebHost(String url) {
        String webHost = (String) Preferences.getValue(PrefKey.WEBHOST_KEY);
        if (StringUtils.isBlank(webHost)) {
            return url;
        }
        if (webHost.endsWith("/")) {
            webHost = webHost.substring(0, webHost.length() - 1);
        }
        return webHost + "/" + url.substring(url.indexOf("://") + 3);
    }
}
