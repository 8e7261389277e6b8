/*
 * Opens HTTP GET connections with fixed headers and 10-second timeouts, following redirects and
 * retrying some status codes within three attempts, then reads the body as text, JSON or a file.
 * open is the entry point for the read helpers: fetchJson goes through fetchString and readString,
 * and downloadToFile streams the body to disk. Gzip bodies are decoded in getStream because the
 * gzip Accept-Encoding header is set by hand. throttle spaces retries two seconds apart using
 * lastRequestTime, which only it updates.
 */
package com.PrileNex.artworkprovider;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpFetcher {
    /**
     * Sent as the User-Agent header on every request; setting it to null or empty leaves the
     * header off.
     */
    private String userAgent = "Mozilla/5.0 (Windows NT 6.3; WOW64) "
            + "AppleWebKit/537.36 (KHTML, like Gecko) "
            + "Chrome/37.0.2062.124 Safari/537.36";
    private long lastRequestTime = 0;

    public void setUserAgent(String agent) {
        this.userAgent = agent;
    }

    /**
     * Follows redirects and retries only on 502.
     */
    public HttpURLConnection open(String url) throws IOException,
            InterruptedException {
        return connectWithRetry(url, true, null);
    }

    /**
     * Three attempts in all are shared between redirects and retries. Example: 302, then 502, then
     * 200 returns the 200 connection; three 502s, or three redirects in a row, end in an
     * IOException. Statuses other than 200, redirects and retry codes are returned to the caller
     * as they are.
     */
    public HttpURLConnection connectWithRetry(String url, boolean followRedirect,
            int[] statusToRetry) throws IOException, InterruptedException {
        HttpURLConnection connection = null;
        int retries = 3;
        while (retries > 0) {
            retries--;
            // Each attempt opens a new connection, so the previous one is released first.
            if (connection != null) {
                connection.disconnect();
            }
            // With the property set to e.g. http://127.0.0.1:8080, http(s)://host/path is fetched
            // from http://127.0.0.1:8080/host/path; URLs already under that base are left alone.
            String base = System.getProperty("mosaicplayer.web.base");
            if (base != null && !url.startsWith(base)) {
                url = base + url.substring(url.indexOf("//") + 1);
            }
            URL targetURL = new URL(url);
            connection = (HttpURLConnection) targetURL.openConnection();
            // Connect and read each time out after 10 seconds, which surfaces as an IOException.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoInput(true);
            connection.setRequestMethod("GET");
            if (!TextUtils.isEmpty(userAgent)) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            // Once Accept-Encoding is set by hand, HttpURLConnection leaves gzip bodies
            // compressed, which getStream handles.
            connection.setRequestProperty("Accept-Encoding", "gzip");
            connection
                    .setRequestProperty(
                            "Accept",
                            "text/html,application/json,"
                                    + "application/xhtml+xml,application/xml;q=0.9,"
                                    + "image/webp,*/*;q=0.8");
            connection.setRequestProperty("Accept-Language", "en-US,en;q=0.8");

            int code = connection.getResponseCode();

            if (code == HttpURLConnection.HTTP_OK) {
                return connection;
            } else if (code == HttpURLConnection.HTTP_MOVED_TEMP
                    || code == HttpURLConnection.HTTP_MOVED_PERM
                    || code == HttpURLConnection.HTTP_SEE_OTHER
                    || code == 307
                    || code == 308) {
                if (followRedirect) {
                    // The Location header replaces url and the next attempt requests it, using up
                    // one of the three attempts.
                    url = connection.getHeaderField("Location");
                    continue;
                } else {
                    // Without followRedirect the redirect response itself is returned, so the
                    // caller can read its headers.
                    return connection;
                }
            }

            // check retry codes
            boolean retry = false;
            // 502 is always retried; statusToRetry adds more codes.
            if (code == HttpURLConnection.HTTP_BAD_GATEWAY) {
                retry = true;
            }
            if (statusToRetry != null) {
                for (int i = 0; i < statusToRetry.length; i++) {
                    if (statusToRetry[i] == code) {
                        retry = true;
                        break;
                    }
                }
            }

            // throttle waits until two seconds have passed since the last throttled attempt before
            // the next one.
            if (retry) {
                // wait before retrying the request
                throttle(2000);
                continue;
            }
            // Any other status, such as 404 or 500, is returned for the caller to handle;
            // readString turns 404 into null.
            return connection;
        }
        // Reached only when all three attempts were used by redirects or retries.
        connection.disconnect();
        throw new IOException("Too many redirects");
    }

    public InputStream getStream(HttpURLConnection connection)
            throws IOException {
        InputStream in;
        // Matches the header exactly; any other encoding is returned undecoded.
        if ("gzip".equals(connection.getContentEncoding())) {
            in = new GZIPInputStream(connection.getInputStream());
        } else {
            in = connection.getInputStream();
        }
        return in;
    }

    /**
     * Streams the body to the file in 4 KB chunks. On any failure both streams are closed and the
     * partial file is deleted before the error is rethrown. The connection is disconnected either way.
     */
    public File downloadToFile(File file, String url) throws IOException,
            InterruptedException {
        // Opened before the try, so a failed connection never creates or deletes the target file.
        HttpURLConnection connection = open(url);
        InputStream in = null;
        FileOutputStream fos = null;
        try {
            in = getStream(connection);
            fos = new FileOutputStream(file);
            byte[] buf = new byte[4096];
            int numRead;
            while ((numRead = in.read(buf, 0, buf.length)) != -1) {
                fos.write(buf, 0, numRead);
            }
        } catch (Throwable e) {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ex) {
                    // Ignore this
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ex) {
                    // Ignore this
                }
            }
            // In case of error, we don't want to leave
            // the truncated picture, so remove it
            file.delete();
            connection.disconnect();
            // Rethrowing a Throwable compiles here because the try block can only throw
            // IOException or unchecked exceptions.
            throw e;
        }
        if (in != null) {
            try {
                in.close();
            } catch (Exception ex) {
                // Ignore this
            }
        }
        if (fos != null) {
            try {
                fos.close();
            } catch (IOException ex) {
                // Ignore this
            }
        }
        connection.disconnect();
        return file;
    }

    public JSONObject fetchJson(String url) throws IOException,
            InterruptedException, JSONException {
        String result = fetchString(url);
        // A 404 makes readString return null, which passes through as null instead of a parse
        // error.
        if (result == null) {
            return null;
        } else {
            return new JSONObject(result);
        }
    }

    public String fetchString(String url) throws IOException,
            InterruptedException {
        return readString(open(url));
    }

    /**
     * Disconnects in the finally block whatever the outcome. Lines are appended without
     * separators, so line breaks are removed from the returned text.
     */
    public String readString(HttpURLConnection connection)
            throws IOException {
        try {
            if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                return null;
            }
            InputStreamReader ir = new InputStreamReader(getStream(connection));
            BufferedReader br = new BufferedReader(ir);
            String line;
            StringBuilder res = new StringBuilder();
            while ((line = br.readLine()) != null) {
                res.append(line);
            }
            br.close();
            return res.toString();
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Sleeps only for what is left of the interval. Example: with the last throttled call 500 ms
     * ago and an interval of 2000, it sleeps 1500 ms; the first call, with lastRequestTime 0,
     * never sleeps.
     */
    protected void throttle(long interval) throws InterruptedException {
        long diff = System.currentTimeMillis() - lastRequestTime;
        if (diff < interval) {
            Thread.sleep(interval - diff);
        }
        lastRequestTime = System.currentTimeMillis();
    }

}
