package stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Part of the server replacement: finding people. What two users share (the intersection: the same
 * school, and there the same major, year and class; the same home town; the same tags; the people
 * both follow), a user's card as another user sees it, the like-minded (sharing tags) and the
 * possibly known (the same school or home town, or followed by someone the user follows) among the
 * users the caller doesn't follow yet, searching users by name, and the users ranked by their
 * credit score. Tags are the titles saved on the user record under tags_1 (兴趣) and tags_2 (目标).
 * Seeds three more students, and the seed users' tags and credit scores.
 */
public class Discover implements Server.Area {

    /** phone, name, sex, hometown, school id, major id, education id, year, class, 兴趣, 目标, score. */
    private static final Object[][] USERS = {
            {"13800000004", "王磊", "男", "北京 北京市 朝阳区", 1, 1, 2, 2016, 1, "足球,电影", "找工作", 68},
            {"13800000005", "赵敏", "女", "湖北 武汉市 洪山区", 9, 2, 2, 2017, 2, "摄影,旅行", "出国", 77},
            {"13800000006", "孙悦", "女", "北京 北京市 海淀区", 2, 4, 3, 2018, 1, "篮球,音乐", "考研", 81},
    };
    /** The seed users' tags and credit scores: uid, 兴趣, 目标, score. */
    private static final Object[][] TAGS = {{1, "篮球,摄影", "考研", 85}, {2, "篮球,旅行", "出国", 72}, {3, "音乐,读书", "考研", 90}};

    @Override
    public void register(Server server) {
        try {
            for (Object[] t : TAGS) {
                JSONObject user = server.user((Integer) t[0]);
                if (user != null && !user.has("tags_1")) user.put("tags_1", t[1]).put("tags_2", t[2]);
                if (user != null && !user.has("score")) user.put("score", t[3]);
            }
            for (Object[] u : USERS) {
                JSONObject user = new JSONObject().put("uid", server.nextId("user")).put("phone", u[0]).put("uname", u[1])
                        .put("sex", u[2]).put("location", u[3]).put("tags_1", u[9]).put("tags_2", u[10]).put("score", u[11])
                        .put("school", new JSONArray().put(Places.schoolRecord(new JSONObject().put("school_id", u[4])
                                .put("major_id", u[5]).put("education_id", u[6]).put("year", u[7]).put("class", u[8]))))
                        .put("oauth_token", UUID.randomUUID().toString().replace("-", ""))
                        .put("oauth_token_secret", UUID.randomUUID().toString().replace("-", ""));
                synchronized (server) {
                    server.users.put(user.getInt("uid"), user);
                    server.tokens.put(user.getString("oauth_token"), user);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        server.on("User", "getUserCard", r -> {
            JSONObject user = server.user(r.intParam("uid", 0));
            return user == null ? Server.fail("用户不存在") : Server.ok("", card(server, r.user(), user));
        });
        server.on("Congenial", "getInclinationList", r -> people(server, r, true));
        server.on("Congenial", "getPossibleKnowList", r -> people(server, r, false));
        server.on("Congenial", "getRelyTopList", r -> {
            List<JSONObject> users = new ArrayList<>(server.users.values());
            Collections.sort(users, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return b.optInt("score") - a.optInt("score");
                }
            });
            JSONArray data = new JSONArray();
            for (JSONObject user : page(users, r)) {
                JSONObject view = People.view(server, r.user(), user.getInt("uid"));
                data.put(view.put("user_credit", new JSONObject().put("score_value", view.getInt("score"))));
            }
            return Server.ok("", data);
        });
        // Users whose name holds key, by uid after max_id, 20 at a time.
        server.on("User", "searchUser", r -> {
            String key = r.param("key", "").trim();
            JSONArray data = new JSONArray();
            for (JSONObject user : new ArrayList<>(server.users.values())) {
                if (key.isEmpty() || !user.optString("uname").contains(key) || user.getInt("uid") <= r.intParam("max_id", 0)) continue;
                if (data.length() < 20) data.put(People.view(server, r.user(), user.getInt("uid")));
            }
            return Server.ok("", data);
        });
    }

    /** The like-minded (or the possibly known) among the users the caller doesn't follow, most shared first. */
    private static Object people(Server server, Server.Request r, boolean likeMinded) throws Exception {
        final JSONObject me = r.requireUser();
        Set<Integer> followed = People.following(me);
        final List<JSONObject> found = new ArrayList<>();
        final List<Integer> shared = new ArrayList<>();
        for (JSONObject user : new ArrayList<>(server.users.values())) {
            int uid = user.getInt("uid");
            if (uid == me.getInt("uid") || followed.contains(uid)) continue;
            JSONObject common = intersection(server, me, user);
            int tags = 0;
            for (int i = 0; i < common.getJSONArray("tags").length(); i++) tags += common.getJSONArray("tags").getJSONObject(i).getJSONArray("child").length();
            boolean friendOfFriend = false;
            for (int f : followed) friendOfFriend |= server.user(f) != null && People.following(server.user(f)).contains(uid);
            boolean known = common.getJSONArray("school").length() > 0 || !common.isNull("home") || friendOfFriend;
            if (likeMinded ? tags > 0 : known) {
                found.add(user);
                shared.add(likeMinded ? tags : common.getInt("count"));
            }
        }
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < found.size(); i++) order.add(i);
        Collections.sort(order, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return shared.get(b) - shared.get(a);
            }
        });
        List<JSONObject> sorted = new ArrayList<>();
        for (int i : order) sorted.add(found.get(i));
        JSONArray data = new JSONArray();
        for (JSONObject user : page(sorted, r)) data.put(People.view(server, me, user.getInt("uid")));
        return Server.ok("", data);
    }

    /** The user's card as viewer (null: a tourist) sees it: HomieUserCardBean's keys. */
    static JSONObject card(Server server, JSONObject viewer, JSONObject user) throws Exception {
        int uid = user.getInt("uid"), followers = 0;
        for (JSONObject other : new ArrayList<>(server.users.values())) if (People.following(other).contains(uid)) followers++;
        JSONObject view = People.view(server, viewer, uid);
        return new JSONObject().put("uid", uid).put("uname", user.optString("uname")).put("sex", "女".equals(user.optString("sex")) ? 2 : 1)
                .put("avatar", view.get("avatar")).put("user_group", view.get("user_group"))
                .put("user_data", new JSONObject().put("follower_count", followers).put("following_count", People.following(user).size()))
                .put("user_credit", new JSONObject().put("credit", new JSONObject().put("score", new JSONObject().put("value", user.optInt("score")))))
                .put("tags", tags(user, user)).put("intersection", viewer == null ? new JSONObject().put("count", 0)
                        .put("school", new JSONArray()).put("home", JSONObject.NULL).put("tags", tags(user, null)).put("friend", new JSONArray())
                        : intersection(server, viewer, user));
    }

    /** What viewer and user share, and how many things that is. */
    static JSONObject intersection(Server server, JSONObject viewer, JSONObject user) throws Exception {
        JSONArray schools = new JSONArray();
        JSONArray mine = viewer.optJSONArray("school"), theirs = user.optJSONArray("school");
        for (int i = 0; mine != null && i < mine.length(); i++) {
            for (int j = 0; theirs != null && j < theirs.length(); j++) {
                JSONObject a = mine.getJSONObject(i), b = theirs.getJSONObject(j);
                if (a.optInt("school_id") != b.optInt("school_id")) continue;
                boolean major = a.optInt("major_id") == b.optInt("major_id"), year = a.optInt("year") == b.optInt("year");
                JSONObject same = new JSONObject().put("school_id", b.get("school_id")).put("school", b.get("school"))
                        .put("year", year ? b.optInt("year") : 0).put("class", major && year && a.optInt("class") == b.optInt("class") ? b.optInt("class") : 0);
                if (major) same.put("major_id", b.get("major_id")).put("major", b.get("major"));
                if (a.optInt("education_id") == b.optInt("education_id")) same.put("education", b.get("education"));
                schools.put(same);
            }
        }
        String[] home = user.optString("location").trim().split("\\s+"), myHome = viewer.optString("location").trim().split("\\s+");
        boolean sameHome = home.length >= 2 && myHome.length >= 2 && home[0].equals(myHome[0]) && home[1].equals(myHome[1]);
        JSONArray tags = tags(viewer, user);
        int count = schools.length() + (sameHome ? 1 : 0);
        for (int i = 0; i < tags.length(); i++) count += tags.getJSONObject(i).getJSONArray("child").length();
        JSONArray friends = new JSONArray();
        Set<Integer> common = People.following(user);
        common.retainAll(People.following(viewer));
        for (int uid : common) {
            JSONObject friend = People.view(server, viewer, uid);
            if (friend != null) friends.put(friend.put("follow_status", new JSONObject().put("following", friend.getInt("following"))));
        }
        return new JSONObject().put("count", count + friends.length()).put("school", schools).put("tags", tags).put("friend", friends)
                .put("home", sameHome ? new JSONObject().put("province", new JSONObject().put("title", home[0]))
                        .put("city", new JSONObject().put("title", home[1])) : JSONObject.NULL);
    }

    /** The tag groups 兴趣 and 目标 with the tags of user that other also has (all of them when other is null). */
    static JSONArray tags(JSONObject user, JSONObject other) throws Exception {
        JSONArray groups = new JSONArray();
        for (Object[] g : Places.TAGS) {
            Set<String> titles = titles(user, (Integer) g[0]);
            if (other != null) titles.retainAll(titles(other, (Integer) g[0]));
            JSONArray child = new JSONArray();
            for (String title : titles) {
                int id = 0;
                for (int i = 2; i + 1 < g.length; i += 2) if (g[i + 1].equals(title)) id = (Integer) g[i];
                child.put(new JSONObject().put("id", id).put("title", title));
            }
            groups.put(new JSONObject().put("id", g[0]).put("title", g[1]).put("child", child));
        }
        return groups;
    }

    private static Set<String> titles(JSONObject user, int group) {
        Set<String> titles = new LinkedHashSet<>();
        for (String title : user.optString("tags_" + group).split(",")) if (!title.trim().isEmpty()) titles.add(title.trim());
        return titles;
    }

    /** Page page (from 1) of count (default 20) items. */
    private static List<JSONObject> page(List<JSONObject> list, Server.Request r) {
        int count = Math.max(1, r.intParam("count", 20)), from = (Math.max(1, r.intParam("page", 1)) - 1) * count;
        return list.subList(Math.min(from, list.size()), Math.min(from + count, list.size()));
    }
}
