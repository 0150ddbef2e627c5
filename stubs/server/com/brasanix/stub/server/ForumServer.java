// Stand-in for the forum's web server: a small HTTP server on loopback that keeps the forum in
// memory and answers the app's requests, each area registering its actions.
package com.brasanix.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Stand-in for the forum's web server, which cannot be had here: a small HTTP server on
 * 127.0.0.1 (the port of the app's mc_discuz_base_request_url) that keeps the forum in memory and
 * answers each request the app's requesters send ("api/" + action) from that state. Uploaded files
 * are kept too and served back under "files/".
 *
 * Each area of the forum registers its actions in its own class (UserApi …), and the web pages
 * the app shows ("web/" + path) beside them.
 */
public class ForumServer {

    public static final int PORT = 8731;

    public static final String BASE_URL = "http://127.0.0.1:" + PORT + "/";

    private static ForumServer running;

    /** Answers one action; the answer's "rs" is set by the server when the handler leaves it out. */
    public interface Handler {
        JSONObject handle(Request request) throws Exception;
    }

    /** Answers a web page the app shows in its web view ("web/" + path): the page's HTML. */
    public interface Page {
        String handle(Request request) throws Exception;
    }

    /** A failed action: answered as rs 0 with the error code. */
    public static class ApiError extends Exception {
        public final String code;

        public ApiError(String code) {
            super(code);
            this.code = code;
        }
    }

    public final ForumState state = new ForumState();

    private final Map<String, Handler> routes = new HashMap<String, Handler>();

    private final Map<String, Page> pages = new HashMap<String, Page>();

    private final Map<String, byte[]> files = new HashMap<String, byte[]>();

    private HttpServer server;

    /**
     * The server of this process, started on first use. When another process holds the port,
     * it waits for it to be freed.
     */
    public static synchronized ForumServer start() {
        if (running == null) {
            ForumServer forumServer = new ForumServer();
            forumServer.bind();
            // each area registers its actions here
            new PeopleApi(forumServer);
            new BoardApi(forumServer);
            new MessageApi(forumServer);
            new TopicApi(forumServer);
            new UpdateApi(forumServer);
            new HomeApi(forumServer);
            new UserApi(forumServer);
            new PortalApi(forumServer);
            new ActivityApi(forumServer);
            running = forumServer;
        }
        return running;
    }

    public void route(String action, Handler handler) {
        routes.put(action, handler);
    }

    public void page(String path, Page page) {
        pages.put(path, page);
    }

    /** Keeps an uploaded file and answers the url it is served at. */
    public synchronized String putFile(String name, byte[] data) {
        String key = files.size() + 1 + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(key, data);
        return BASE_URL + "files/" + key;
    }

    private void bind() {
        long deadline = System.currentTimeMillis() + 15 * 60 * 1000L;
        while (true) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
                break;
            } catch (BindException e) {
                if (System.currentTimeMillis() > deadline) {
                    throw new IllegalStateException("port " + PORT + " stays in use", e);
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ie) {
                    throw new IllegalStateException(ie);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "forum-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        try {
            if (path.startsWith("files/")) {
                byte[] data;
                synchronized (this) {
                    data = files.get(path.substring("files/".length()));
                }
                send(exchange, data == null ? 404 : 200, data == null ? new byte[0] : data,
                        "application/octet-stream");
                return;
            }
            Page page = path.startsWith("web/") ? pages.get(path.substring(4)) : null;
            if (page != null) {
                String html;
                synchronized (state) {
                    html = page.handle(new Request(exchange, readAll(exchange.getRequestBody())));
                }
                send(exchange, 200, html.getBytes("UTF-8"), "text/html; charset=utf-8");
                return;
            }
            Handler handler = path.startsWith("api/") ? routes.get(path.substring(4)) : null;
            if (handler == null) {
                send(exchange, 404, "{}".getBytes("UTF-8"), "application/json");
                return;
            }
            Request request = new Request(exchange, readAll(exchange.getRequestBody()));
            JSONObject answer;
            try {
                synchronized (state) {
                    answer = handler.handle(request);
                }
                if (!answer.has("rs")) {
                    answer.put("rs", 1);
                }
            } catch (ApiError e) {
                answer = new JSONObject().put("rs", 0).put("errcode", e.code);
            }
            if (request.newCookie != null) {
                exchange.getResponseHeaders().add("Set-Cookie", request.newCookie + "; Path=/");
            }
            send(exchange, 200, answer.toString().getBytes("UTF-8"), "application/json");
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, new byte[0], "text/plain");
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }
}
