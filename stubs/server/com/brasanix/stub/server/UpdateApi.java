// Stands in for the forum server's app update check and its pay state (billing) answer.
package com.brasanix.stub.server;

import org.json.JSONObject;

/**
 * The newest app version the server holds (the app's own, 1 / "1.0", until a test sets a newer one
 * with its apk) and the forum's pay state (unpaid until a test sets it).
 */
public class UpdateApi {

    private static UpdateApi instance;

    private final ForumServer server;

    private int versionCode;
    private String versionName;
    private String description;
    private String link;

    private boolean loadingPage;
    private String loadingPageImage;

    public UpdateApi(ForumServer server) {
        this.server = server;
        reset();
        instance = this;
        server.route("update/version", request -> new JSONObject()
                .put("version_code", versionCode)
                .put("version_name", versionName)
                .put("app_name", "Forum")
                .put("description", description)
                .put("link", link));
        server.route("pay/state", request -> new JSONObject()
                .put("loadingpage", loadingPage)
                .put("loadingpage_image", loadingPageImage)
                .put("img_url", ForumServer.BASE_URL + "files/"));
    }

    /** The stand-in of this process's server. */
    public static UpdateApi get() {
        ForumServer.start();
        return instance;
    }

    /** Back to the app's own version and an unpaid forum. */
    public void reset() {
        synchronized (server.state) {
            versionCode = 1;
            versionName = "1.0";
            description = "";
            link = "";
            loadingPage = false;
            loadingPageImage = "";
        }
    }

    /** Holds a newer version, its apk served for download. */
    public void setNewest(int versionCode, String versionName, String description, byte[] apk) {
        String url = server.putFile("forum-" + versionName + ".apk", apk);
        synchronized (server.state) {
            this.versionCode = versionCode;
            this.versionName = versionName;
            this.description = description;
            this.link = url;
        }
    }

    /** The forum pays for its own loading page, showing the given images (names under files/). */
    public void payLoadingPage(String images) {
        synchronized (server.state) {
            loadingPage = true;
            loadingPageImage = images;
        }
    }
}
