/*
 * Sends POST requests over HttpURLConnection, either form-encoded (doPostRequest) or as multipart
 * with one file (uploadFile). Both build the whole body in memory and pass it to post. post
 * attaches the cookie string stored in a private SharedPreferences file under a "host:port" key.
 * It merges any Set-Cookie headers into that string and saves it back before reading the response.
 * Exceptions are logged and turn into null, and a status of 400 or more returns the server's error
 * body text. clearCookie removes the entry under the same key that post uses.
 */
package com.brasanix.forum.android.api.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.brasanix.forum.android.util.MCLogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Posts requests to the forum server and keeps the cookie it sets, per host, across restarts.
 * Every call answers the server's text, or null when the server could not be reached.
 */
public class HttpClientUtil {

    private static final String TAG = "HttpClientUtil";

    /**
     * The name of the SharedPreferences file that holds one merged cookie string per "host:port"
     * key.
     */
    private static final String COOKIE_PREFS = "mc_forum_cookies";

    /**
     * Written into the Content-Type header and into every part delimiter, so the two must stay
     * identical.
     */
    private static final String BOUNDARY = "----mcForumBoundary7d4a6d158c9";

    /**
     * Timeouts are in milliseconds: 15 seconds to connect and 30 seconds to read.
     */
    private static final int CONNECT_TIMEOUT = 15000;

    private static final int READ_TIMEOUT = 30000;

    /**
     * Posts the parameters form-encoded.
     */
    public static String doPostRequest(String urlString, Map<String, String> params,
            Context context) {
        StringBuilder body = new StringBuilder();
        try {
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // An entry with a null value is skipped entirely, key included. Pairs follow
                    // the map's iteration order.
                    if (entry.getValue() == null) {
                        continue;
                    }
                    // '&' goes only between pairs. For example, {a:"1", b:"x y"} becomes
                    // "a=1&b=x+y", because URLEncoder turns a space into '+'.
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
            }
            // Any exception is caught below, from encoding or from post (including a timeout or an
            // unreachable host), and the method returns null.
            return post(urlString, "application/x-www-form-urlencoded; charset=UTF-8",
                    body.toString().getBytes("UTF-8"), context);
        } catch (Exception e) {
            MCLogUtil.e(TAG, "post " + urlString + " failed: " + e);
            return null;
        }
    }

    /**
     * Posts the parameters and one file as multipart form data, the file under fileField.
     */
    public static String uploadFile(String urlString, Map<String, String> params,
            String fileField, File file, Context context) {
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (entry.getValue() == null) {
                        continue;
                    }
                    // Each text part is a delimiter line, its Content-Disposition header, a blank
                    // line, then the value and CRLF.
                    body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
                            + entry.getKey() + "\"\r\n\r\n" + entry.getValue() + "\r\n")
                            .getBytes("UTF-8"));
                }
            }
            // The file part's header carries the file's own name and the octet-stream type, and
            // its bytes are copied raw after the blank line.
            body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fileField
                    + "\"; filename=\"" + file.getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(file);
            try {
                copy(in, body);
            } finally {
                // The file is closed even when copying fails; the failure still reaches the catch
                // below.
                in.close();
            }
            // The leading CRLF ends the file data, and the trailing "--" marks the final boundary.
            body.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
            return post(urlString, "multipart/form-data; boundary=" + BOUNDARY,
                    body.toByteArray(), context);
        } catch (Exception e) {
            MCLogUtil.e(TAG, "upload " + urlString + " failed: " + e);
            return null;
        }
    }

    /**
     * Forgets the cookie kept for the url's host, so the next request carries no login.
     */
    public static void clearCookie(Context context, String url) {
        // The key is built by hostOf, exactly as post builds it, so the removal hits the stored
        // entry.
        getCookiePrefs(context).edit().remove(hostOf(url)).commit();
    }

    private static String post(String urlString, String contentType, byte[] body,
            Context context) throws Exception {
        // openConnection does not connect yet, so the timeouts and request headers below must be
        // set before getOutputStream.
        HttpURLConnection conn = (HttpURLConnection) new URL(urlString).openConnection();
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", contentType);
            String host = hostOf(urlString);
            String cookie = getCookiePrefs(context).getString(host, null);
            if (cookie != null) {
                conn.setRequestProperty("Cookie", cookie);
            }
            // getOutputStream opens the connection and sends the headers; the body follows, and
            // the stream is closed before any response is read.
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            List<String> setCookies = conn.getHeaderFields().get("Set-Cookie");
            if (setCookies != null && !setCookies.isEmpty()) {
                // Pairs are keyed by cookie name, and a LinkedHashMap keeps first-seen order, so a
                // new value replaces the old one in place. For example, stored "a=1; b=2" plus
                // Set-Cookie "b=3; Path=/" and "c=4" gives "a=1; b=3; c=4".
                Map<String, String> merged = new LinkedHashMap<String, String>();
                if (cookie != null) {
                    for (String pair : cookie.split("; ")) {
                        merged.put(pair.split("=", 2)[0].trim(), pair);
                    }
                }
                for (String setCookie : setCookies) {
                    // Only name=value is kept; attributes such as Path or Expires are dropped.
                    String pair = setCookie.split(";", 2)[0];
                    merged.put(pair.split("=", 2)[0].trim(), pair);
                }
                StringBuilder kept = new StringBuilder();
                for (String pair : merged.values()) {
                    if (kept.length() > 0) {
                        kept.append("; ");
                    }
                    kept.append(pair);
                }
                getCookiePrefs(context).edit().putString(host, kept.toString()).commit();
            }
            // For a status of 400 or above, the error stream is read so the server's error text is
            // still returned. If that stream is null, the result is null.
            InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream()
                    : conn.getInputStream();
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            try {
                copy(in, text);
            } finally {
                in.close();
            }
            // The body is decoded as UTF-8 whatever charset the response declares.
            return new String(text.toByteArray(), "UTF-8");
        } finally {
            // Runs on success and on failure, so the connection is always released.
            conn.disconnect();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buf = new byte[8192];
        int n;
        // read returns -1 at end of stream, and data moves in chunks of at most 8192 bytes.
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }

    private static String hostOf(String url) {
        Uri uri = Uri.parse(url);
        return uri.getHost() + ":" + uri.getPort();
    }

    private static SharedPreferences getCookiePrefs(Context context) {
        // Using the application context means the lookup never holds on to an activity.
        return context.getApplicationContext().getSharedPreferences(COOKIE_PREFS,
                Context.MODE_PRIVATE);
    }
}
