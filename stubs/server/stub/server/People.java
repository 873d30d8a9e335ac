package stub.server;

import com.ibm.icu.text.Transliterator;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Part of the server replacement: who follows whom, the remarks a user gives others and the users
 * a user shields from chatting with them, and the people lists built from them (the people I
 * follow grouped by the first letter of their names). The relations live on the user records in
 * server.users, so every area reads them the same way: "following" (uids the user follows),
 * "remarks" ({uid: remark}) and "shield" (uids the user shields). A user as another user sees it
 * comes from view(). A new follow leaves the followed user an interaction message. Seeds: user 1
 * follows 2 and 3, user 2 follows 1.
 */
public class People implements Server.Area {

    private static final Transliterator PINYIN = Transliterator.getInstance("Han-Latin; Latin-ASCII");

    @Override
    public void register(Server server) {
        try {
            follow(server.user(1), 2);
            follow(server.user(1), 3);
            follow(server.user(2), 1);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        server.on("User", "follow", r -> {
            JSONObject me = r.requireUser();
            int uid = r.intParam("uid", 0);
            if (server.user(uid) == null) return Server.fail("用户不存在");
            if (uid == me.getInt("uid")) return Server.fail("不能关注自己");
            if (following(me).contains(uid)) return Server.fail("已经关注过了");
            follow(me, uid);
            Interactions.followed(server, uid, me.getInt("uid"));
            return Server.ok("关注成功", null);
        });
        server.on("User", "unfollow", r -> {
            JSONObject me = r.requireUser();
            Set<Integer> rest = following(me);
            if (!rest.remove(r.intParam("uid", 0))) return Server.fail("没有关注该用户");
            me.put("following", Server.array(rest));
            return Server.ok("取消关注成功", null);
        });
        // The people the caller follows whose name or remark holds key_word, grouped by letter: one page
        // (page from 1, 20 people) for the chat's friend picker.
        server.on("FindPeople", "followsUser", r -> {
            JSONObject me = r.requireUser();
            List<JSONObject> people = followed(server, me, r.param("key_word", ""));
            int page = Math.max(1, r.intParam("page", 1));
            int from = Math.min(people.size(), (page - 1) * 20);
            return Server.ok("", grouped(people.subList(from, Math.min(people.size(), from + 20))));
        });
        // Every person the caller follows whose name or remark holds keyword, grouped by letter.
        server.on("Follow", "getFollowingList", r -> {
            JSONObject me = r.requireUser();
            return Server.ok("", grouped(followed(server, me, r.param("keyword", ""))));
        });
    }

    static Set<Integer> following(JSONObject user) {
        Set<Integer> uids = new LinkedHashSet<>();
        JSONArray array = user.optJSONArray("following");
        for (int i = 0; array != null && i < array.length(); i++) uids.add(array.optInt(i));
        return uids;
    }

    static void follow(JSONObject user, int uid) throws Exception {
        Set<Integer> uids = following(user);
        uids.add(uid);
        user.put("following", Server.array(uids));
    }

    static boolean shields(JSONObject user, int uid) {
        JSONArray array = user.optJSONArray("shield");
        for (int i = 0; array != null && i < array.length(); i++) if (array.optInt(i) == uid) return true;
        return false;
    }

    /** The user uid as viewer sees it: name, avatar, intro, groups, credit, and the viewer's remark and follow. */
    static JSONObject view(Server server, JSONObject viewer, int uid) throws Exception {
        JSONObject user = server.user(uid);
        if (user == null) return null;
        String face = user.optString("face", "");
        JSONObject view = new JSONObject().put("uid", uid).put("uname", user.optString("uname"))
                .put("face", face).put("intro", user.optString("intro", ""))
                .put("avatar", new JSONObject().put("avatar_original", face).put("avatar_middle", face).put("avatar_small", face))
                .put("user_group", user.optJSONArray("user_group") == null ? new JSONArray() : user.optJSONArray("user_group"))
                .put("score", user.optInt("score")).put("location", user.optString("location", ""));
        if (viewer != null) {
            Set<Integer> mine = following(viewer);
            Set<Integer> common = following(user);
            common.retainAll(mine);
            JSONObject remarks = viewer.optJSONObject("remarks");
            view.put("remark", remarks == null ? "" : remarks.optString(String.valueOf(uid), ""))
                    .put("following", mine.contains(uid) ? 1 : 0)
                    .put("intersection_count", common.size());
        }
        return view;
    }

    /** The people viewer follows (as viewer sees them) whose name or remark holds keyword, by letter then name. */
    private static List<JSONObject> followed(Server server, JSONObject viewer, String keyword) throws Exception {
        TreeMap<String, JSONObject> sorted = new TreeMap<>();
        for (int uid : following(viewer)) {
            JSONObject view = view(server, viewer, uid);
            if (view == null) continue;
            String shown = view.optString("remark").isEmpty() ? view.optString("uname") : view.optString("remark");
            if (shown.contains(keyword) || view.optString("uname").contains(keyword))
                sorted.put(letter(shown) + PINYIN.transliterate(shown) + "\u0000" + uid, view.put("alphabet", letter(shown)));
        }
        return new ArrayList<>(sorted.values());
    }

    /** {"A": [...], ..., "#": [...]}: each person under the letter of the name shown. */
    private static JSONObject grouped(List<JSONObject> people) throws Exception {
        Map<String, JSONArray> groups = new TreeMap<>();
        for (JSONObject person : people) {
            String letter = person.getString("alphabet");
            if (!groups.containsKey(letter)) groups.put(letter, new JSONArray());
            groups.get(letter).put(person);
        }
        JSONObject data = new JSONObject();
        for (Map.Entry<String, JSONArray> group : groups.entrySet()) data.put(group.getKey(), group.getValue());
        return data;
    }

    /** A..Z by the first letter of the name (of its pinyin for a Chinese character), "#" for anything else. */
    static String letter(String name) {
        String latin = name.isEmpty() ? "" : PINYIN.transliterate(name.substring(0, 1)).toUpperCase(Locale.ROOT);
        return !latin.isEmpty() && latin.charAt(0) >= 'A' && latin.charAt(0) <= 'Z' ? latin.substring(0, 1) : "#";
    }
}
