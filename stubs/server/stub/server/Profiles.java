package stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Part of the server replacement: profiles. A user as another sees him (profile(): his record,
 * the viewer's remark, follow and block, the counts of his fans and follows, his credit score and
 * his verification; his own with his tokens), his fans and follows, the remarks a user gives
 * others (on his record under "remarks", as People reads them) and his own tags (the card is
 * Discover's). A user saves his own data field by field (by the app's codes), keeps an album and
 * a black list (uids on his record under "blacklist"; blocking ends the follows both ways). The
 * achievement tasks count a user's posts for each task and the likes they got (30 certify one); a
 * user's notes are his posts, newest first. Feedback is kept; the real-name verification keeps the
 * card pictures uploaded for it and the details posted, and waits (verified 0) for the staff, who
 * set 1 (approved) or 2 (refused, with a reason) on the record.
 */
public class Profiles implements Server.Area {

    /** The tasks: task_id, name, desc. */
    static final Object[][] TASKS = {
            {1, "运动达人", "发布你运动健身的新鲜事"}, {2, "学霸", "发布你学习成果的新鲜事"},
            {3, "摄影师", "发布你拍下的照片"}, {4, "吃货", "发布你发现的美食"},
            {5, "旅行家", "发布你旅行途中的见闻"}, {6, "文艺青年", "发布你读书观影的感受"},
            {7, "志愿者", "发布你参加公益活动的新鲜事"},
    };
    /** The kinds of feedback: type_id, type_name. */
    static final Object[][] FEEDBACK_TYPES = {{1, "功能建议"}, {2, "程序错误"}, {3, "内容举报"}, {4, "其他"}};
    /** The likes that certify a task. */
    static final int TASK_LIKES = 30;

    private Server server;
    /** The feedback sent: uid, content, attach_ids, type_id, ctime. */
    private final List<JSONObject> feedback = new ArrayList<>();
    /** The card pictures uploaded for verification, by attach id: their URLs. */
    private final Map<Integer, String> verifyImages = new LinkedHashMap<>();

    @Override
    public void register(Server server) {
        this.server = server;
        server.on("User", "show", r -> {
            JSONObject viewer = r.requireUser();
            JSONObject user = r.intParam("uid", 0) != 0 ? server.user(r.intParam("uid", 0)) : byName(r.param("uname", ""));
            return user == null ? Server.fail("用户不存在") : Server.ok("", profile(server, viewer, user));
        });
        server.on("User", "saveUserInfo", this::saveUserInfo);
        server.on("User", "getTags", r -> Server.ok("", Discover.tags(r.requireUser(), null)));
        server.on("User", "getFollowUsers", r -> {
            JSONObject viewer = r.requireUser(), user = server.user(r.intParam("uid", 0));
            if (user == null) return Server.fail("用户不存在");
            JSONArray list = new JSONArray();
            for (int other : "following".equals(r.param("type")) ? People.following(user) : fans(server, user.getInt("uid"))) {
                JSONObject view = People.view(server, viewer, other);
                if (view != null) list.put(view);
            }
            return Server.ok("", list);
        });
        server.on("User", "setRemark", r -> {
            JSONObject me = r.requireUser();
            if (server.user(r.intParam("uid", 0)) == null) return Server.fail("用户不存在");
            JSONObject remarks = me.optJSONObject("remarks");
            if (remarks == null) me.put("remarks", remarks = new JSONObject());
            remarks.put(String.valueOf(r.intParam("uid", 0)), r.param("remark", "").trim());
            return Server.ok("修改成功", null);
        });
        server.on("User", "addBlackList", r -> {
            JSONObject me = r.requireUser();
            JSONObject other = server.user(r.intParam("uid", 0));
            if (other == null) return Server.fail("用户不存在");
            Set<Integer> blacklist = uids(me, "blacklist");
            if (!blacklist.add(other.getInt("uid"))) return Server.fail("已经拉黑了");
            me.put("blacklist", Server.array(blacklist));
            unfollow(me, other.getInt("uid"));
            unfollow(other, me.getInt("uid"));
            return Server.ok("拉黑成功", null);
        });
        server.on("User", "removeBlackList", r -> {
            JSONObject me = r.requireUser();
            Set<Integer> blacklist = uids(me, "blacklist");
            if (!blacklist.remove(r.intParam("uid", 0))) return Server.fail("没有拉黑该用户");
            me.put("blacklist", Server.array(blacklist));
            return Server.ok("解除成功", null);
        });
        server.on("Photo", "getUserPhotos", r -> {
            JSONObject user = server.user(r.intParam("uid", 0));
            JSONArray photos = user == null ? null : user.optJSONArray("photos");
            int count = Math.max(1, r.intParam("count", 20)), from = (Math.max(1, r.intParam("page", 1)) - 1) * count;
            JSONArray page = new JSONArray();
            for (int i = from; photos != null && i < photos.length() && i < from + count; i++) page.put(photos.get(i));
            return Server.ok("", page);
        });
        server.on("Photo", "uploadPhoto", r -> {
            JSONObject me = r.requireUser();
            if (r.files.isEmpty()) return Server.fail("没有上传图片");
            JSONArray added = new JSONArray(), photos = new JSONArray();
            for (Server.Upload file : r.files) {
                if (ImageIO.read(file.file) == null) return Server.fail("上传的文件不是图片");
                added.put(new JSONObject().put("attach_id", server.nextId("attach")).put("path", file.url)
                        .put("save_path", file.savePath).put("save_name", file.saveName));
            }
            for (int i = 0; i < added.length(); i++) photos.put(added.get(i));
            JSONArray old = me.optJSONArray("photos");
            for (int i = 0; old != null && i < old.length(); i++) photos.put(old.get(i));
            me.put("photos", photos);
            return Server.ok("上传成功", added);
        });
        server.on("Photo", "deletePhotos", r -> {
            JSONObject me = r.requireUser();
            List<String> ids = Arrays.asList(r.param("attach_ids", "").split(","));
            JSONArray photos = me.optJSONArray("photos"), kept = new JSONArray();
            for (int i = 0; photos != null && i < photos.length(); i++) {
                if (!ids.contains(String.valueOf(photos.getJSONObject(i).getInt("attach_id")))) kept.put(photos.get(i));
            }
            if (photos == null || kept.length() == photos.length()) return Server.fail("图片不存在");
            me.put("photos", kept);
            return Server.ok("删除成功", null);
        });
        server.on("Homie", "getUserTasks", r -> {
            JSONObject viewer = r.user();
            JSONArray tasks = new JSONArray();
            List<JSONObject> posts = posts(viewer, r.intParam("uid", 0));
            for (Object[] t : TASKS) {
                int feeds = 0, likes = 0;
                for (JSONObject post : posts) {
                    if (post.optInt("task_id") != (Integer) t[0]) continue;
                    feeds++;
                    likes += post.optInt("digg_count");
                }
                tasks.put(new JSONObject().put("task_id", t[0]).put("name", t[1]).put("desc", t[2]).put("icon", "")
                        .put("progress_rate", Math.min(likes, TASK_LIKES) + "/" + TASK_LIKES).put("feed_count", feeds));
            }
            return Server.ok("", tasks);
        });
        server.on("Homie", "getUserDayNotes", r -> {
            JSONObject user = r.intParam("uid", 0) != 0 ? server.user(r.intParam("uid", 0)) : byName(r.param("uname", ""));
            if (user == null) return Server.fail("用户不存在");
            int maxId = r.intParam("max_id", 0), count = Math.max(1, r.intParam("count", 10));
            JSONArray notes = new JSONArray();
            for (JSONObject post : posts(r.user(), user.getInt("uid"))) {
                if (maxId != 0 && post.getInt("feed_id") >= maxId) continue;
                if (notes.length() == count) break;
                notes.put(post.put("show_type", 0).put("task_like", post.optInt("task_id") != 0 ? 1 : 0));
            }
            return Server.ok("", notes);
        });
        server.on("User", "getFeedbackTypes", r -> {
            JSONArray types = new JSONArray();
            for (Object[] t : FEEDBACK_TYPES) types.put(new JSONObject().put("type_id", t[0]).put("type_name", t[1]));
            return Server.ok("", types);
        });
        server.on("User", "feedback", r -> {
            JSONObject me = r.requireUser();
            if (r.param("content", "").trim().isEmpty()) return Server.fail("反馈内容不能为空");
            synchronized (feedback) {
                feedback.add(new JSONObject().put("uid", me.getInt("uid")).put("content", r.param("content"))
                        .put("attach_ids", r.param("attach_ids", "")).put("type_id", r.intParam("type_id", 0))
                        .put("ctime", System.currentTimeMillis() / 1000));
            }
            Server.log("feedback from " + me.getInt("uid") + ": " + r.param("content"));
            return Server.ok("反馈成功，感谢您的支持", null);
        });
        server.on("Verify", "getDetails", r -> Server.ok("", verified(r.requireUser())));
        server.on("Verify", "uploadImages", r -> {
            r.requireUser();
            List<String> ids = new ArrayList<>();
            JSONArray images = new JSONArray();
            for (Server.Upload file : r.files) {
                if (ImageIO.read(file.file) == null) return Server.fail("上传的文件不是图片");
                int id = server.nextId("attach");
                synchronized (verifyImages) {
                    verifyImages.put(id, file.url);
                }
                ids.add(String.valueOf(id));
                images.put(file.url);
            }
            return new JSONObject().put("status", 1).put("msg", "上传成功").put("attach_ids", String.join("|", ids)).put("images", images);
        });
        server.on("Verify", "post", this::postVerify);
    }

    /** The user as viewer sees him (the app's ModelUser); his own record with his tokens. */
    public static JSONObject profile(Server server, JSONObject viewer, JSONObject user) throws Exception {
        int uid = user.getInt("uid");
        JSONObject remarks = viewer == null ? null : viewer.optJSONObject("remarks");
        String admin = user.optString("is_admin", "0");
        JSONObject rights = new JSONObject().put("feed_post", "1").put("send_message", "1").put("comment_del", "1");
        JSONObject profile = new JSONObject().put("uid", uid).put("uname", user.optString("uname"))
                .put("remark", remarks == null ? "" : remarks.optString(String.valueOf(uid), ""))
                .put("face", user.optString("face", "")).put("sex", user.optString("sex", ""))
                .put("emotion", user.optInt("emotion")).put("location", user.optString("location", ""))
                .put("intro", user.optString("intro", ""))
                .put("following", viewer != null && People.following(viewer).contains(uid) ? 1 : 0)
                .put("is_in_blacklist", viewer != null && uids(viewer, "blacklist").contains(uid) ? 1 : 0)
                .put("followed_count", fans(server, uid).size()).put("followers_count", People.following(user).size())
                .put("user_group", user.has("user_group") ? user.getJSONArray("user_group") : new JSONArray())
                .put("user_credit", new JSONObject().put("score_value", user.optInt("score")))
                .put("is_admin", admin)
                .put("user_permissions", user.has("user_permissions") ? user.get("user_permissions")
                        : new JSONObject().put("core", new JSONObject().put("normal", rights)
                        .put("admin", new JSONObject().put("comment_del", admin))))
                .put("verified", verified(user))
                .put("school", user.has("school") ? user.getJSONArray("school") : new JSONArray());
        if (viewer != null && viewer.getInt("uid") == uid) {
            profile.put("oauth_token", user.get("oauth_token")).put("oauth_token_secret", user.get("oauth_token_secret"));
        }
        return profile;
    }

    /** The user's verification: {verified: -1} until he posts one. */
    static JSONObject verified(JSONObject user) throws Exception {
        return user.has("verified") ? user.getJSONObject("verified") : new JSONObject().put("verified", -1);
    }

    /** The uids of users who follow uid. */
    static List<Integer> fans(Server server, int uid) {
        List<Integer> fans = new ArrayList<>();
        synchronized (server) {
            for (JSONObject user : server.users.values()) {
                if (People.following(user).contains(uid)) fans.add(user.optInt("uid"));
            }
        }
        return fans;
    }

    /** The uids of a list on the user's record. */
    static Set<Integer> uids(JSONObject user, String key) {
        Set<Integer> uids = new LinkedHashSet<>();
        JSONArray array = user.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) uids.add(array.optInt(i));
        return uids;
    }

    private static void unfollow(JSONObject user, int uid) throws Exception {
        Set<Integer> following = People.following(user);
        if (following.remove(uid)) user.put("following", Server.array(following));
    }

    private JSONObject byName(String name) {
        synchronized (server) {
            for (JSONObject user : server.users.values()) {
                if (user.optString("uname").equals(name)) return user;
            }
        }
        return null;
    }

    /** The user's posts as viewer sees them, newest first, each with its task. */
    private List<JSONObject> posts(JSONObject viewer, int uid) throws Exception {
        return server.area(Feeds.class).postsOf(viewer, uid);
    }

    /** Saves one field of the caller's data: code 122 name, 123 home town (an area id), 124 intro, 125 schools, 204 sex, 1241 emotion. */
    private Object saveUserInfo(Server.Request r) throws Exception {
        JSONObject me = r.requireUser();
        String value = r.param("value", "");
        switch (r.intParam("code", 0)) {
            case 122:
                if (value.trim().length() < 2 || value.length() > 10) return Server.fail("昵称必须在2-10个字之间");
                JSONObject other = byName(value);
                if (other != null && other != me) return Server.fail("该昵称已被使用");
                me.put("uname", value);
                break;
            case 123:
                JSONObject area = Places.area(r.intParam("value", 0));
                if (area == null) return Server.fail("地区不存在");
                List<JSONObject> chain = new ArrayList<>();
                for (JSONObject a = area; a != null; a = Places.area(a.getInt("pid"))) chain.add(0, a);
                String location = "";
                String[] keys = {"province", "city", "area"};
                for (int i = 0; i < keys.length; i++) {
                    me.put(keys[i], i < chain.size() ? chain.get(i).getInt("area_id") : 0);
                    if (i < chain.size()) location += (i == 0 ? "" : " ") + chain.get(i).getString("title");
                }
                me.put("location", location);
                break;
            case 124:
                if (value.length() > 140) return Server.fail("简介不能超过140个字");
                me.put("intro", value);
                break;
            case 125:
                JSONArray sent = new JSONArray(value), schools = new JSONArray();
                if (sent.length() == 0 || sent.length() > 2) return Server.fail("请填写一到两所学校");
                for (int i = 0; i < sent.length(); i++) {
                    JSONObject record = Places.schoolRecord(sent.getJSONObject(i));
                    if (record == null) return Server.fail("学校不存在");
                    int id = sent.getJSONObject(i).optInt("id");
                    schools.put(record.put("id", id != 0 ? id : server.nextId("school_record")));
                }
                me.put("school", schools);
                break;
            case 204:
                if (!"男".equals(value) && !"女".equals(value)) return Server.fail("性别只能是男或女");
                me.put("sex", value);
                break;
            case 1241:
                int emotion = r.intParam("value", 0);
                if (emotion < 1 || emotion > 3) return Server.fail("请选择情感状态");
                me.put("emotion", emotion);
                break;
            default:
                return Server.fail("不能修改该项");
        }
        return Server.ok("修改成功", null);
    }

    /** The caller's verification, waiting for the staff: his real name, the school and the card pictures. */
    private Object postVerify(Server.Request r) throws Exception {
        JSONObject me = r.requireUser();
        int state = verified(me).optInt("verified");
        if (state == 0 || state == 1) return Server.fail(state == 0 ? "认证正在审核中" : "已经认证过了");
        String realname = r.param("realname", "").trim();
        if (realname.isEmpty()) return Server.fail("请填写真实姓名");
        JSONObject verification = new JSONObject().put("id", me.getInt("uid")).put("verified", 0).put("realname", realname)
                .put("usergroup_id", r.intParam("usergroup_id", 0)).put("info", r.param("info", "")).put("reason", "");
        boolean hasCard = false;
        for (String key : new String[]{"student_card", "one_card"}) {
            int id = r.intParam(key, 0);
            String url;
            synchronized (verifyImages) {
                url = verifyImages.get(id);
            }
            if (url == null) continue;
            verification.put(key, new JSONObject().put("attach_id", id).put("url", url));
            hasCard = true;
        }
        if (!hasCard) return Server.fail("请至少上传一张附件");
        JSONArray schools = me.optJSONArray("school");
        for (int i = 0; schools != null && i < schools.length(); i++) {
            if (schools.getJSONObject(i).optInt("school_id") == r.intParam("school_id", 0)) {
                verification.put("school", new JSONArray().put(schools.get(i)));
            }
        }
        me.put("verified", verification);
        Server.log("verification of " + me.getInt("uid") + " waits for the staff");
        return Server.ok("提交成功，请等待审核", null);
    }
}
