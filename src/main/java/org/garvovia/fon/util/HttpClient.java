package org.garvovia.fon.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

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
                return StreamUtils.readUtf8(in);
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
