/*
 * Fields are read per request, so later changes take effect.
 */
package stub.server;

import org.json.JSONObject;

/**
 * Part of the server replacement: the app config the app reads at start (Public/getAppConfig):
 * the most characters a forum (weiba), post (weibo) or event comment may have, as text.
 */
public class AppConfig implements Server.Area {
    public String weibaComment = "500";
    public String weiboComment = "200";
    public String eventComment = "200";

    @Override
    public void register(Server server) {
        server.on("Public", "getAppConfig", r -> Server.ok("", new JSONObject().put("wordLimit", new JSONObject()
                .put("weibaComment", weibaComment).put("weiboComment", weiboComment).put("eventComment", eventComment))));
    }
}
