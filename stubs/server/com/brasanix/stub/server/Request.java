// Stand-in for the forum server's request reading: the parameters, uploaded files and cookie of
// one request to the server stand-in.
package com.brasanix.stub.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * One request to the forum server stand-in: its parameters (query, form or multipart fields), its
 * uploaded files, and the cookie it carries.
 */
public class Request {

    public final Map<String, String> params = new HashMap<String, String>();

    /** Uploaded files by field name: the file name and its bytes. */
    public final Map<String, String> fileNames = new HashMap<String, String>();
    public final Map<String, byte[]> files = new HashMap<String, byte[]>();

    public final String cookie;

    /** A cookie to set on the answer, e.g. at login. */
    String newCookie;

    Request(HttpExchange exchange, byte[] body) throws IOException {
        params.putAll(ForumServer.parseForm(exchange.getRequestURI().getRawQuery()));
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, "--" + type.substring(type.indexOf("boundary=") + 9));
        } else {
            params.putAll(ForumServer.parseForm(new String(body, StandardCharsets.UTF_8)));
        }
        cookie = exchange.getRequestHeaders().getFirst("Cookie");
    }

    public String get(String name) {
        return params.get(name);
    }

    public String get(String name, String fallback) {
        String value = params.get(name);
        return value == null ? fallback : value;
    }

    public long getLong(String name, long fallback) {
        try {
            return Long.parseLong(params.get(name));
        } catch (Exception e) {
            return fallback;
        }
    }

    public int getInt(String name, int fallback) {
        return (int) getLong(name, fallback);
    }

    public void setCookie(String cookie) {
        newCookie = cookie;
    }

    private void parseMultipart(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int pos = text.indexOf(boundary);
        while (pos >= 0) {
            int headerStart = pos + boundary.length() + 2;
            int headerEnd = text.indexOf("\r\n\r\n", headerStart);
            int next = text.indexOf(boundary, headerStart);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = text.substring(headerStart, headerEnd);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            byte[] content = text.substring(headerEnd + 4, next - 2)
                    .getBytes(StandardCharsets.ISO_8859_1);
            if (fileName != null) {
                fileNames.put(name, fileName);
                files.put(name, content);
            } else if (name != null) {
                params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attribute(String headers, String key) {
        String marker = " " + key + "=\"";
        int start = headers.indexOf(marker);
        if (start < 0) {
            marker = ";" + key + "=\"";
            start = headers.indexOf(marker);
        }
        if (start < 0) {
            return null;
        }
        start += marker.length();
        return headers.substring(start, headers.indexOf('"', start));
    }
}
