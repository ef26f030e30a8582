/*
 * Connection hook that sets one fixed request header just before a connection opens, and leaves
 * connections that are not HTTP untouched.
 */
package SourceFile;

import java.net.HttpURLConnection;
import java.net.URLConnection;

class HeaderPreOpenHook implements ConnectionHook {
    private String headerName, headerValue;

    HeaderPreOpenHook(String headerName, String headerValue) {
        this.headerName = headerName;
        this.headerValue = headerValue;
    }

    @Override
    public void preOpen(URLConnection conn) {
        // HttpsURLConnection extends HttpURLConnection, so HTTPS connections get the header too.
        if (!(conn instanceof HttpURLConnection)) {
            return;
        }

        ((HttpURLConnection) conn).setRequestProperty(headerName, headerValue);
    }
}
