package stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Part of the server replacement: the interaction messages, what other users' actions on a user's
 * posts, events and comments made (1 a comment, 2 a reply to their comment, 3 a like, 4 a mention,
 * 5 a follow), newest first and paged by id. The feed area leaves its messages in
 * Feeds.interactions; the others (follows, events) in messages, in the same shape: {id, uid (the
 * sender), to_uid, type, app ("feed", "event" or "user"), ctime, source {comment_id, app ("public"
 * or "Event"), row_id, uid, content, to_comment_id, to_uid, ctime, source (the post or event)}}.
 * Seeds: user 3 commented on an event of user 1.
 */
public class Interactions implements Server.Area {

    public final List<JSONObject> messages = Collections.synchronizedList(new ArrayList<JSONObject>());

    @Override
    public void register(Server server) {
        try {
            long now = System.currentTimeMillis() / 1000;
            JSONObject event = new JSONObject().put("eid", "1").put("name", "周末读书会").put("content", "一起读一本好书").put("uid", 1);
            messages.add(new JSONObject().put("id", server.nextId("interaction")).put("uid", 3).put("to_uid", 1).put("type", 1)
                    .put("app", "event").put("ctime", now).put("source", new JSONObject().put("comment_id", server.nextId("event_comment"))
                            .put("app", "Event").put("table", "event").put("row_id", 1).put("uid", 3).put("content", "我想参加")
                            .put("to_comment_id", 0).put("to_uid", 1).put("ctime", String.valueOf(now)).put("source", event)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // The caller's messages older than max_id (the newest when 0), 20 at a time.
        server.on("Message", "getInteraction", r -> {
            JSONObject me = r.requireUser();
            int maxId = r.intParam("max_id", 0);
            List<JSONObject> all = new ArrayList<>();
            synchronized (messages) {
                all.addAll(messages);
            }
            List<JSONObject> feedMessages = server.area(Feeds.class).interactions;
            synchronized (feedMessages) {
                all.addAll(feedMessages);
            }
            all.sort((a, b) -> b.optInt("id") - a.optInt("id"));
            JSONArray page = new JSONArray();
            for (JSONObject message : all) {
                if (page.length() == 20) break;
                if (message.getInt("to_uid") == me.getInt("uid") && (maxId == 0 || message.getInt("id") < maxId))
                    page.put(new JSONObject(message.toString()).put("user", People.view(server, me, message.getInt("uid"))));
            }
            return Server.ok("", page);
        });
    }

    /** Leaves user to the message that user from follows them now. */
    static void followed(Server server, int to, int from) throws Exception {
        server.area(Interactions.class).messages.add(new JSONObject().put("id", server.nextId("interaction")).put("uid", from).put("to_uid", to).put("type", 5)
                .put("app", "user").put("ctime", System.currentTimeMillis() / 1000));
    }
}
