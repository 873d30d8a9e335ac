/*
 * Keeps every post, topic and banner in memory and answers the Weibo, Topic and Homie calls from
 * them. register first seeds data through the same create, comment, digg and banner helpers the
 * handlers use, so the seed posts also make their topics and the seed comment and like leave
 * interaction messages, and then binds one handler per call with server.on. The list handlers
 * gather stored posts: newestFirst copies the map under its lock and reverses it, and inCircle
 * filters that copy for the viewer. They may reorder it with HOTTEST, and then page cuts out one
 * page and passes each post through show. show builds a new object for each viewer, so is_digg,
 * is_favorite, can_comment and the names shown depend on who asks. Likes and comments change the
 * arrays stored on the post itself, and favourites change the array on the JSONObject that
 * requireUser returns. Topic ids come only from topicId, which gives back the id of an equal name
 * or else takes the next topic id.
 */
package stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the server replacement: posts (feeds) and what hangs on them. The circles of the home
 * feed (type 6 the people the viewer follows, 1 the viewer's school, 4 classmates, 5 people from
 * the same home town, 2 the same school year, 3 the same major) are computed from the users'
 * school records, home towns and follows; each lists newest first (cate_type 0) or hottest first
 * (1: likes plus comments). Likes, comments and replies, favourites, deleting, publishing with
 * pictures or a video (multipart: video, pic (its cover), pic0..pic8), topics (#name# in a post's
 * text; the hot ones are those with most posts in the circle), and the home banners.
 * A user may not comment on the posts of a user who has them in his "blacklist" (uids on his
 * record). Comments, replies and likes leave interaction messages for the other user in
 * interactions, where the messages area reads them: {id, uid (sender), to_uid (receiver), type
 * (1 comment on a post, 2 reply to a comment, 3 like), app "feed", ctime, user (the sender as the
 * receiver sees him), source {comment_id, app "public", row_id (the post), uid, content,
 * to_comment_id, to_uid, ctime, type, source (the post as the receiver sees it)}}.
 * Seeds a few posts of the seed users, with topics, a comment and a like, and five banners.
 */
public class Feeds implements Server.Area {

    /** The interaction messages comments, replies and likes made, oldest first. */
    public final List<JSONObject> interactions = Collections.synchronizedList(new ArrayList<JSONObject>());

    private static final Pattern TOPIC = Pattern.compile("#([^#\\s]+)#");
    /** Seed posts: uid, text, hours ago. */
    private static final Object[][] POSTS = {
            {1, "周末有人一起去打篮球吗？#篮球#", 30},
            {2, "第一次来北京，#校园风景# 真的很美", 20},
            {3, "樱花开了，武大的 #校园风景# 名不虚传", 10},
            {1, "图书馆占座成功，今天继续复习 #考研#", 2},
    };

    private Server server;
    /** Posts by id, oldest first. */
    private final Map<Integer, JSONObject> posts = new LinkedHashMap<>();
    private final Map<Integer, String> topics = new LinkedHashMap<>();
    private final List<JSONObject> banners = new ArrayList<>();

    @Override
    public void register(Server server) {
        this.server = server;
        try {
            long now = System.currentTimeMillis() / 1000;
            for (Object[] p : POSTS) {
                create(server.user((Integer) p[0]), (String) p[1], new JSONArray(), 0, now - (Integer) p[2] * 3600);
            }
            comment(server.user(2), posts.get(1), "我去！几点？", 0);
            digg(server.user(3), posts.get(2));
            String page = server.url() + "/index.php?app=api&mod=Homie&act=bannerPage&id=";
            banner("新学期活动周", "url", page + 1);
            banner("热门动态", "weibo", "2");
            banner("认识一下新同学", "user", "3");
            banner("周末篮球赛", "event", "1");
            banner("校园风景", "topic", String.valueOf(topicId("校园风景")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        server.on("Weibo", "getFreshList", r -> {
            JSONObject viewer = viewer(r);
            List<JSONObject> list = inCircle(viewer, r.intParam("type", 1));
            if (r.intParam("cate_type", 0) == 1) Collections.sort(list, HOTTEST);
            return Server.ok("", page(viewer, list, r));
        });
        server.on("Weibo", "getWeibo", r -> {
            JSONObject post = post(r);
            return post == null ? Server.fail("动态不存在") : Server.ok("", show(viewer(r), post));
        });
        server.on("Weibo", "digg", r -> {
            JSONObject me = r.requireUser(), post = post(r);
            if (post == null) return Server.fail("动态不存在");
            return digg(me, post) ? Server.ok("点赞成功", null) : Server.fail("已经赞过了");
        });
        server.on("Weibo", "cancelDigg", r -> {
            JSONObject me = r.requireUser(), post = post(r);
            if (post == null) return Server.fail("动态不存在");
            JSONArray diggs = post.getJSONArray("diggs");
            for (int i = 0; i < diggs.length(); i++) {
                if (diggs.getInt(i) == me.getInt("uid")) {
                    diggs.remove(i);
                    return Server.ok("取消赞成功", null);
                }
            }
            return Server.fail("还没有赞过");
        });
        server.on("Weibo", "comment", r -> {
            JSONObject me = r.requireUser(), post = post(r);
            if (post == null) return Server.fail("动态不存在");
            if (!canComment(me, post)) return Server.fail("您没有权限发表评论");
            if (r.param("content", "").trim().isEmpty()) return Server.fail("评论不能为空");
            JSONObject comment = comment(me, post, r.param("content"), r.intParam("to_comment_id", 0));
            return new JSONObject().put("status", 1).put("msg", "评论成功").put("cid", comment.getInt("comment_id"));
        });
        server.on("Weibo", "deleteComment", r -> {
            JSONObject me = r.requireUser();
            int cid = r.intParam("comment_id", 0);
            for (JSONObject post : posts.values()) {
                JSONArray comments = post.getJSONArray("comments");
                for (int i = 0; i < comments.length(); i++) {
                    if (comments.getJSONObject(i).getInt("comment_id") != cid) continue;
                    if (comments.getJSONObject(i).getInt("uid") != me.getInt("uid")) return Server.fail("只能删除自己的评论");
                    comments.remove(i);
                    return Server.ok("删除成功", null);
                }
            }
            return Server.fail("评论不存在");
        });
        server.on("Weibo", "favorite", r -> favorite(r, true));
        server.on("Weibo", "unfavorite", r -> favorite(r, false));
        server.on("Weibo", "getFavoriteList", r -> {
            JSONObject me = r.requireUser();
            List<JSONObject> list = new ArrayList<>();
            JSONArray favorites = me.optJSONArray("favorites");
            for (int i = favorites == null ? -1 : favorites.length() - 1; i >= 0; i--) {
                JSONObject post = posts.get(favorites.getInt(i));
                if (post != null) list.add(post);
            }
            return Server.ok("", page(me, list, r));
        });
        server.on("Weibo", "delete", r -> {
            JSONObject me = r.requireUser(), post = post(r);
            if (post == null) return Server.fail("动态不存在");
            if (post.getInt("uid") != me.getInt("uid")) return Server.fail("只能删除自己的动态");
            synchronized (posts) {
                posts.remove(post.getInt("feed_id"));
            }
            return Server.ok("删除成功", null);
        });
        server.on("Weibo", "upload", r -> {
            JSONObject me = r.requireUser();
            JSONArray attach = new JSONArray();
            JSONObject video = null;
            String cover = "";
            for (Server.Upload file : r.files) {
                if (file.field.equals("video")) video = new JSONObject().put("flashvar", file.url);
                else if (file.field.equals("pic")) cover = file.url;
                else if (file.field.startsWith("pic") && attach.length() < 9)
                    attach.put(new JSONObject().put("attach_origin", file.url).put("attach_small", file.url));
            }
            if (video != null) attach = new JSONArray().put(video.put("flashimg", cover));
            String content = r.param("content", "").trim();
            if (content.isEmpty() && attach.length() == 0) return Server.fail("内容不能为空");
            JSONObject post = create(me, content, attach, r.intParam("task_id", 0), System.currentTimeMillis() / 1000);
            return Server.ok("发布成功", new JSONObject().put("feed_id", post.getInt("feed_id")));
        });
        server.on("Topic", "getHotTopics", r -> {
            Map<Integer, Integer> counts = topicCounts(inCircle(viewer(r), r.intParam("type", 1)));
            List<Integer> ids = new ArrayList<>(counts.keySet());
            Collections.sort(ids, (a, b) -> counts.get(b) - counts.get(a));
            return Server.ok("", topicList(ids.subList(0, Math.min(6, ids.size()))));
        });
        server.on("Topic", "getTopicList", r -> {
            Map<Integer, Integer> counts = topicCounts(new ArrayList<>(posts.values()));
            List<Integer> ids = new ArrayList<>(topics.keySet());
            Collections.sort(ids, (a, b) -> (counts.containsKey(b) ? counts.get(b) : 0) - (counts.containsKey(a) ? counts.get(a) : 0));
            return Server.ok("", topicList(ids));
        });
        server.on("Topic", "getTopicWeibo", r -> {
            String name = topics.get(r.intParam("topic_id", 0));
            if (name == null) return Server.fail("话题不存在");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject post : newestFirst()) if (topicsOf(post.getString("content")).contains(name)) list.add(post);
            return Server.ok("", page(viewer(r), list, r));
        });
        server.on("Homie", "getBanners", r -> Server.ok("", new JSONObject().put("banner", Server.array(banners))));
        server.on("Homie", "bannerPage", r -> {
            int i = r.intParam("id", 0) - 1;
            String title = i >= 0 && i < banners.size() ? banners.get(i).getString("title") : "";
            return "<html><body><h3>" + title + "</h3></body></html>";
        });
    }

    private static final Comparator<JSONObject> HOTTEST = (a, b) -> {
        int hot = heat(b) - heat(a);
        return hot != 0 ? hot : b.optInt("publish_time") - a.optInt("publish_time");
    };

    private static int heat(JSONObject post) {
        return post.optJSONArray("diggs").length() + post.optJSONArray("comments").length();
    }

    /** The calling user, or the user named by uid when the call came without tokens; null for a tourist. */
    private JSONObject viewer(Server.Request r) {
        JSONObject user = r.user();
        return user != null ? user : server.user(r.intParam("uid", 0));
    }

    private JSONObject post(Server.Request r) {
        synchronized (posts) {
            return posts.get(r.intParam("feed_id", 0));
        }
    }

    /** The posts of user uid as viewer sees them, newest first. */
    List<JSONObject> postsOf(JSONObject viewer, int uid) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject post : newestFirst()) if (post.getInt("uid") == uid) list.add(show(viewer, post));
        return list;
    }

    private List<JSONObject> newestFirst() {
        List<JSONObject> list;
        synchronized (posts) {
            list = new ArrayList<>(posts.values());
        }
        Collections.reverse(list);
        return list;
    }

    /** The posts of a circle as viewer sees it, newest first. A tourist sees the whole campus circle and no other. */
    private List<JSONObject> inCircle(JSONObject viewer, int type) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject post : newestFirst()) {
            JSONObject author = server.user(post.getInt("uid"));
            if (viewer == null ? type == 1 : author != null && inCircle(viewer, author, type)) list.add(post);
        }
        return list;
    }

    private boolean inCircle(JSONObject viewer, JSONObject author, int type) {
        if (viewer.optInt("uid") == author.optInt("uid")) return true;
        if (type == 6) return People.following(viewer).contains(author.optInt("uid"));
        if (type == 5) return home(viewer) != null && home(viewer).equals(home(author));
        JSONArray mine = viewer.optJSONArray("school"), theirs = author.optJSONArray("school");
        for (int i = 0; mine != null && i < mine.length(); i++) {
            for (int j = 0; theirs != null && j < theirs.length(); j++) {
                JSONObject a = mine.optJSONObject(i), b = theirs.optJSONObject(j);
                if (a.optInt("school_id") != b.optInt("school_id")) continue;
                boolean sameYear = a.optInt("year") == b.optInt("year"), sameMajor = a.optInt("major_id") == b.optInt("major_id");
                if (type == 1 || type == 2 && sameYear || type == 3 && sameMajor
                        || type == 4 && sameYear && sameMajor && a.optInt("class") == b.optInt("class")) return true;
            }
        }
        return false;
    }

    /** The province and city of a user's home town. */
    private static String home(JSONObject user) {
        String[] parts = user.optString("location").trim().split("\\s+");
        return parts.length < 2 ? null : parts[0] + " " + parts[1];
    }

    /** One page (page from 1, count posts) of the list, as viewer sees each post. */
    private JSONArray page(JSONObject viewer, List<JSONObject> list, Server.Request r) throws Exception {
        int count = Math.max(1, r.intParam("count", 20)), from = (Math.max(1, r.intParam("page", 1)) - 1) * count;
        JSONArray page = new JSONArray();
        for (int i = from; i < list.size() && i < from + count; i++) page.put(show(viewer, list.get(i)));
        return page;
    }

    /** A post as the app reads it (ModelWeibo), for viewer (null for a tourist). */
    private JSONObject show(JSONObject viewer, JSONObject post) throws Exception {
        int viewerUid = viewer == null ? 0 : viewer.getInt("uid");
        JSONObject author = People.view(server, viewer, post.getInt("uid"));
        JSONArray comments = new JSONArray(), diggUsers = new JSONArray();
        JSONArray stored = post.getJSONArray("comments");
        for (int i = stored.length() - 1; i >= 0; i--) {
            JSONObject c = stored.getJSONObject(i);
            JSONObject by = People.view(server, viewer, c.getInt("uid"));
            comments.put(new JSONObject(c.toString()).put("uname", by == null ? "" : by.optString("uname"))
                    .put("remark", by == null ? "" : by.optString("remark")));
        }
        JSONArray diggs = post.getJSONArray("diggs");
        boolean liked = false;
        for (int i = diggs.length() - 1; i >= 0; i--) {
            liked |= diggs.getInt(i) == viewerUid;
            JSONObject user = People.view(server, viewer, diggs.getInt(i));
            if (user != null) diggUsers.put(user);
        }
        JSONArray favorites = viewer == null ? null : viewer.optJSONArray("favorites");
        boolean favorite = false;
        for (int i = 0; favorites != null && i < favorites.length(); i++) favorite |= favorites.getInt(i) == post.getInt("feed_id");
        return new JSONObject().put("feed_id", post.get("feed_id")).put("content", post.get("content"))
                .put("publish_time", post.get("publish_time")).put("comment_count", stored.length())
                .put("digg_count", diggs.length()).put("is_digg", liked ? 1 : 0).put("is_favorite", favorite ? 1 : 0)
                .put("is_repost", 0).put("is_anonymous", 0).put("task_id", post.optInt("task_id"))
                .put("user_info", author == null ? JSONObject.NULL : author)
                .put("following", author == null ? 0 : author.optInt("following"))
                .put("intersection_count", author == null ? 0 : author.optInt("intersection_count"))
                .put("can_comment", viewer != null && canComment(viewer, post) ? 1 : 0)
                .put("attach_info", post.get("attach")).put("comment_info", comments).put("digg_users", diggUsers);
    }

    private boolean canComment(JSONObject user, JSONObject post) throws Exception {
        JSONObject author = server.user(post.getInt("uid"));
        JSONArray blacklist = author == null ? null : author.optJSONArray("blacklist");
        for (int i = 0; blacklist != null && i < blacklist.length(); i++) {
            if (blacklist.optInt(i) == user.optInt("uid")) return false;
        }
        return true;
    }

    private JSONObject create(JSONObject user, String content, JSONArray attach, int taskId, long time) throws Exception {
        JSONObject post = new JSONObject().put("feed_id", server.nextId("feed")).put("uid", user.getInt("uid"))
                .put("content", content).put("publish_time", time).put("attach", attach).put("task_id", taskId)
                .put("diggs", new JSONArray()).put("comments", new JSONArray());
        for (String name : topicsOf(content)) topicId(name);
        synchronized (posts) {
            posts.put(post.getInt("feed_id"), post);
        }
        return post;
    }

    private boolean digg(JSONObject user, JSONObject post) throws Exception {
        JSONArray diggs = post.getJSONArray("diggs");
        for (int i = 0; i < diggs.length(); i++) if (diggs.getInt(i) == user.getInt("uid")) return false;
        diggs.put(user.getInt("uid"));
        interact(user, post.getInt("uid"), 3, post, null);
        return true;
    }

    private JSONObject comment(JSONObject user, JSONObject post, String content, int toCommentId) throws Exception {
        JSONObject comment = new JSONObject().put("comment_id", server.nextId("feed_comment")).put("feed_id", post.get("feed_id"))
                .put("uid", user.getInt("uid")).put("content", content).put("to_comment_id", toCommentId)
                .put("to_uid", 0).put("ctime", System.currentTimeMillis() / 1000);
        JSONArray comments = post.getJSONArray("comments");
        for (int i = 0; i < comments.length(); i++) {
            if (toCommentId != 0 && comments.getJSONObject(i).getInt("comment_id") == toCommentId)
                comment.put("to_uid", comments.getJSONObject(i).getInt("uid"));
        }
        comments.put(comment);
        interact(user, post.getInt("uid"), 1, post, comment);
        if (comment.getInt("to_uid") != 0 && comment.getInt("to_uid") != post.getInt("uid"))
            interact(user, comment.getInt("to_uid"), 2, post, comment);
        return comment;
    }

    /** Leaves the user toUid a message that user commented on, replied on or liked the post. */
    private void interact(JSONObject user, int toUid, int type, JSONObject post, JSONObject comment) throws Exception {
        JSONObject receiver = server.user(toUid);
        if (receiver == null || toUid == user.getInt("uid")) return;
        long now = System.currentTimeMillis() / 1000;
        JSONObject source = new JSONObject().put("app", "public").put("table", "feed").put("row_id", post.get("feed_id"))
                .put("uid", user.get("uid")).put("ctime", String.valueOf(now)).put("type", type)
                .put("source", show(receiver, post));
        if (comment != null) {
            source.put("comment_id", comment.get("comment_id")).put("content", comment.get("content"))
                    .put("to_comment_id", comment.get("to_comment_id")).put("to_uid", comment.get("to_uid"));
        }
        interactions.add(new JSONObject().put("id", server.nextId("interaction")).put("uid", user.get("uid"))
                .put("to_uid", toUid).put("type", type).put("app", "feed").put("ctime", now)
                .put("user", People.view(server, receiver, user.getInt("uid"))).put("source", source));
    }

    private Object favorite(Server.Request r, boolean add) throws Exception {
        JSONObject me = r.requireUser(), post = post(r);
        if (post == null) return Server.fail("动态不存在");
        JSONArray favorites = me.optJSONArray("favorites");
        if (favorites == null) me.put("favorites", favorites = new JSONArray());
        for (int i = 0; i < favorites.length(); i++) {
            if (favorites.getInt(i) != post.getInt("feed_id")) continue;
            if (add) return Server.fail("已经收藏过了");
            favorites.remove(i);
            return Server.ok("取消收藏成功", null);
        }
        if (!add) return Server.fail("还没有收藏");
        favorites.put(post.getInt("feed_id"));
        return Server.ok("收藏成功", null);
    }

    private static List<String> topicsOf(String content) {
        List<String> names = new ArrayList<>();
        Matcher m = TOPIC.matcher(content);
        while (m.find()) if (!names.contains(m.group(1))) names.add(m.group(1));
        return names;
    }

    /** The id of the topic, made when it is new. */
    private synchronized int topicId(String name) {
        for (Map.Entry<Integer, String> topic : topics.entrySet()) if (topic.getValue().equals(name)) return topic.getKey();
        int id = server.nextId("topic");
        topics.put(id, name);
        return id;
    }

    /** How many of the posts name each topic. */
    private Map<Integer, Integer> topicCounts(List<JSONObject> list) {
        Map<Integer, Integer> counts = new LinkedHashMap<>();
        for (JSONObject post : list) {
            for (String name : topicsOf(post.optString("content"))) {
                int id = topicId(name);
                counts.put(id, counts.containsKey(id) ? counts.get(id) + 1 : 1);
            }
        }
        return counts;
    }

    private JSONArray topicList(List<Integer> ids) throws Exception {
        JSONArray list = new JSONArray();
        for (int id : ids) list.put(new JSONObject().put("topic_id", id).put("topic_name", topics.get(id)));
        return list;
    }

    private void banner(String title, String type, String data) throws Exception {
        banners.add(new JSONObject().put("title", title).put("image", "").put("type", type).put("data", data));
    }
}
