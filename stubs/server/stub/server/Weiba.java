package stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the server replacement: the forum (weiba). Its posts (sent with the keys of a feed post:
 * feed_id is the post's id), their comments and replies, and their likes, newest first and paged by
 * the like's id. Seeds one post of user 2, liked by users 1 and 3 and commented on by user 3.
 */
public class Weiba implements Server.Area {

    private static class Post {
        int id, uid;
        String content;
        long time;
        final List<JSONObject> comments = new ArrayList<>();
        /** like id -> uid, oldest first. */
        final Map<Integer, Integer> diggs = new LinkedHashMap<>();
    }

    private final Map<Integer, Post> posts = new LinkedHashMap<>();
    private Server server;

    @Override
    public void register(Server server) {
        this.server = server;
        Post seed = new Post();
        seed.id = server.nextId("weiba_post");
        seed.uid = 2;
        seed.content = "有人一起组队参加数学建模比赛吗？";
        seed.time = System.currentTimeMillis() / 1000;
        posts.put(seed.id, seed);
        seed.diggs.put(server.nextId("weiba_digg"), 1);
        seed.diggs.put(server.nextId("weiba_digg"), 3);
        try {
            comment(seed, 3, "算我一个", 0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        server.on("Weiba", "getPostDetail", r -> {
            JSONObject me = r.requireUser();
            Post post = post(r);
            return post == null ? Server.fail("帖子不存在") : Server.ok("", json(post, me));
        });
        server.on("Weiba", "commentPost", r -> {
            JSONObject me = r.requireUser();
            Post post = post(r);
            if (post == null) return Server.fail("帖子不存在");
            if (r.param("content", "").trim().isEmpty()) return Server.fail("评论内容不能为空");
            comment(post, me.getInt("uid"), r.param("content"), r.intParam("to_comment_id", 0));
            return Server.ok("评论成功", null);
        });
        server.on("Weiba", "digg", r -> {
            JSONObject me = r.requireUser();
            Post post = post(r);
            if (post == null) return Server.fail("帖子不存在");
            synchronized (this) {
                if (post.diggs.containsValue(me.getInt("uid"))) return Server.fail("已经赞过了");
                post.diggs.put(server.nextId("weiba_digg"), me.getInt("uid"));
            }
            return Server.ok("点赞成功", null);
        });
        server.on("Weiba", "unDigg", r -> {
            JSONObject me = r.requireUser();
            Post post = post(r);
            if (post == null) return Server.fail("帖子不存在");
            synchronized (this) {
                if (!post.diggs.values().remove(me.getInt("uid"))) return Server.fail("还没有赞过");
            }
            return Server.ok("已取消赞", null);
        });
        // Who liked the post, newest first, 20 older than max_id (the newest when 0).
        server.on("Weiba", "getDiggUsers", r -> {
            JSONObject me = r.requireUser();
            Post post = post(r);
            if (post == null) return Server.fail("帖子不存在");
            List<Map.Entry<Integer, Integer>> diggs;
            synchronized (this) {
                diggs = new ArrayList<>(post.diggs.entrySet());
            }
            JSONArray page = new JSONArray();
            int maxId = r.intParam("max_id", 0);
            for (int i = diggs.size() - 1; i >= 0 && page.length() < 20; i--) {
                if (maxId != 0 && diggs.get(i).getKey() >= maxId) continue;
                JSONObject user = People.view(server, me, diggs.get(i).getValue());
                page.put(user.put("id", diggs.get(i).getKey()).put("following", String.valueOf(user.getInt("following"))));
            }
            return Server.ok("", page);
        });
    }

    private synchronized Post post(Server.Request r) {
        return posts.get(r.intParam("post_id", 0));
    }

    private synchronized void comment(Post post, int uid, String content, int toCommentId) throws Exception {
        JSONObject user = server.user(uid);
        post.comments.add(0, new JSONObject().put("comment_id", server.nextId("weiba_comment")).put("uid", String.valueOf(uid))
                .put("uname", user.optString("uname")).put("content", content).put("feed_id", post.id)
                .put("to_comment_id", toCommentId).put("ctime", System.currentTimeMillis() / 1000));
    }

    private synchronized JSONObject json(Post post, JSONObject viewer) throws Exception {
        JSONArray comments = new JSONArray();
        for (JSONObject comment : post.comments) {
            JSONObject view = People.view(server, viewer, Integer.parseInt(comment.getString("uid")));
            comments.put(new JSONObject(comment.toString()).put("remark", view.getString("remark")));
        }
        JSONArray diggUsers = new JSONArray();
        for (int uid : post.diggs.values()) diggUsers.put(People.view(server, viewer, uid));
        return new JSONObject().put("feed_id", post.id).put("content", post.content).put("publish_time", post.time)
                .put("comment_count", post.comments.size()).put("digg_count", post.diggs.size())
                .put("is_digg", post.diggs.containsValue(viewer.getInt("uid")) ? 1 : 0).put("can_comment", 1)
                .put("user_info", People.view(server, viewer, post.uid)).put("comment_info", comments).put("digg_users", diggUsers);
    }
}
