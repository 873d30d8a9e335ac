package stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Part of the server replacement: events. Categories; the events of a city (its area_id) and
 * category, newest first; the user's own (posted, signed up to, interesting); one event as a user
 * sees it (the place's names, the organiser, the members, the viewer's sign-up state and interest);
 * comments (newest first, paged by comment id; a comment leaves an interaction message for the
 * organiser, a reply for the replied user); sign-ups (taken at once, or waiting for the organiser's
 * review when the event is audited); interest; publishing, editing, taking down and deleting; the
 * uploads of pictures and of a video with its cover. Events, sign-ups, interest and comments live
 * here; users, follows and credit scores ("score") on the user records. Seeds a few events of the
 * seed users in 北京 and 广州, with sign-ups, and the comments the seeded interaction messages tell
 * of. POIS are the places near which the AMap stand-in of the host answers searches.
 */
public class Events implements Server.Area {

    static final String[] CATEGORIES = {"", "运动", "学习", "聚会", "旅行", "公益", "讲座", "其他"};
    /** Seed events: uid, name, category, city area_id, district area_id, address, days from now to start, days long, people (0 any), audit. */
    private static final Object[][] SEED = {
            {1, "周末读书会", 2, 2, 3, "北京市海淀区颐和园路5号", -1, 7, 0, 0},
            {2, "周末篮球赛", 1, 2, 3, "北京市海淀区中关村大街", -1, 3, 10, 1},
            {3, "香山徒步", 4, 2, 3, "北京市海淀区香山公园", 3, 1, 20, 0},
            {2, "珠江夜游", 3, 10, 11, "广州市天河区珠江新城", -10, 1, 0, 0},
    };
    /** Places near which the AMap stand-in answers searches: name, address, city, district, latitude, longitude. */
    public static final Object[][] POIS = {
            {"北京大学", "海淀区颐和园路5号", "北京市", "海淀区", 39.9928, 116.3055},
            {"清华大学", "海淀区双清路30号", "北京市", "海淀区", 40.0004, 116.3262},
            {"中关村图书大厦", "海淀区北四环西路68号", "北京市", "海淀区", 39.9836, 116.3074},
            {"五道口购物中心", "海淀区成府路28号", "北京市", "海淀区", 39.9925, 116.3378},
            {"圆明园", "海淀区清华西路28号", "北京市", "海淀区", 40.0080, 116.2982},
            {"颐和园", "海淀区新建宫门路19号", "北京市", "海淀区", 39.9999, 116.2755},
            {"三里屯太古里", "朝阳区三里屯路19号", "北京市", "朝阳区", 39.9337, 116.4544},
            {"中山大学", "海珠区新港西路135号", "广州市", "海珠区", 23.0964, 113.2985},
            {"广州塔", "海珠区阅江西路222号", "广州市", "海珠区", 23.1066, 113.3245},
    };
    private static final int PAGE = 10;
    private static final String NOT_OWN = "没有权限操作该活动";

    private Server server;
    private final Map<Integer, JSONObject> events = new LinkedHashMap<>();
    private final Map<Integer, List<JSONObject>> signUps = new LinkedHashMap<>();
    private final Map<Integer, Set<Integer>> stars = new LinkedHashMap<>();
    private final List<JSONObject> comments = new ArrayList<>();
    private final Map<Integer, JSONObject> attachments = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> videos = new LinkedHashMap<>();

    @Override
    public void register(Server server) {
        this.server = server;
        try {
            long now = now();
            for (Object[] e : SEED) {
                long start = now + (Integer) e[6] * 86400L;
                JSONObject event = new JSONObject().put("uid", e[0]).put("name", e[1]).put("cid", e[2]).put("city", e[3])
                        .put("area", e[4]).put("location", e[5]).put("place", "").put("stime", start)
                        .put("etime", start + (Integer) e[7] * 86400L).put("manNumber", e[8]).put("audit", e[9])
                        .put("price", "0").put("tips", "").put("image", "").put("content", e[1] + "，欢迎大家参加！")
                        .put("attach", "").put("video", "").put("latitude", "39.9928").put("longitude", "116.3055");
                add(event);
            }
            signUp(1, 2, 1);
            signUp(2, 3, 0);
            signUp(2, 1, 1);
            // The comments on events that the seeded interaction messages tell of.
            List<JSONObject> messages = server.area(Interactions.class).messages;
            synchronized (messages) {
                for (JSONObject m : messages) {
                    JSONObject c = m.optJSONObject("source");
                    if (!"event".equals(m.optString("app")) || c == null || !events.containsKey(c.optInt("row_id"))) continue;
                    comments.add(new JSONObject().put("comment_id", c.getInt("comment_id")).put("eid", c.getInt("row_id"))
                            .put("uid", c.getInt("uid")).put("content", c.getString("content")).put("to_uid", 0)
                            .put("to_comment_id", c.optInt("to_comment_id")).put("ctime", now()));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        server.on("Event", "getCategories", r -> {
            JSONArray list = new JSONArray();
            for (int i = 1; i < CATEGORIES.length; i++) list.put(new JSONObject().put("cid", i).put("name", CATEGORIES[i]));
            return Server.ok("", list);
        });
        server.on("Event", "getList", this::list);
        server.on("Event", "getMine", this::mine);
        server.on("Event", "getDetail", r -> {
            JSONObject event = event(r);
            return event == null ? Server.fail("活动不存在") : Server.ok("", detail(r.user(), event));
        });
        server.on("Event", "getComments", this::comments);
        server.on("Event", "addComment", r -> {
            JSONObject me = r.requireUser();
            JSONObject event = event(r);
            if (event == null) return Server.fail("活动不存在");
            if (r.param("content", "").trim().isEmpty()) return Server.fail("评论内容不能为空");
            int toCommentId = r.intParam("to_comment_id", 0), toUid = r.intParam("to_uid", 0);
            synchronized (this) {
                for (JSONObject c : comments) if (toUid == 0 && c.getInt("comment_id") == toCommentId) toUid = c.getInt("uid");
            }
            comment(event.getInt("eid"), me.getInt("uid"), r.param("content"), toUid, toCommentId);
            return Server.ok("评论成功", null);
        });
        server.on("Event", "deleteComment", r -> {
            JSONObject me = r.requireUser();
            synchronized (this) {
                for (JSONObject c : comments) {
                    if (c.getInt("comment_id") != r.intParam("comment_id", 0)) continue;
                    if (c.getInt("uid") != me.getInt("uid")) return Server.fail("只能删除自己的评论");
                    comments.remove(c);
                    return Server.ok("删除成功", null);
                }
            }
            return Server.fail("评论不存在");
        });
        server.on("Event", "getMembers", r -> {
            JSONObject event = event(r);
            if (event == null) return Server.fail("活动不存在");
            List<JSONObject> members = members(r.user(), event.getInt("eid"));
            int page = Math.max(1, r.intParam("page", 1));
            JSONArray data = new JSONArray();
            for (int i = (page - 1) * PAGE; i < members.size() && i < page * PAGE; i++) data.put(members.get(i));
            if (data.length() == 0) return Server.fail(page == 1 ? "暂无参与人员" : "没有更多了");
            return Server.ok("", data);
        });
        server.on("Event", "apply", this::apply);
        server.on("Event", "star", r -> star(r, true));
        server.on("Event", "unstar", r -> star(r, false));
        server.on("Event", "delete", r -> {
            JSONObject event = own(r);
            if (event == null) return Server.fail(NOT_OWN);
            synchronized (this) {
                events.remove(event.getInt("eid"));
            }
            return Server.ok("删除成功", null);
        });
        server.on("Event", "remove", r -> {
            JSONObject event = own(r);
            if (event == null) return Server.fail(NOT_OWN);
            event.put("removed", true);
            return Server.ok("操作成功", null);
        });
        server.on("Event", "edit", r -> {
            JSONObject event = own(r);
            if (event == null) return Server.fail(NOT_OWN);
            event.put("content", r.param("content", "")).put("attach", r.param("attach", "")).put("video", r.param("video", ""));
            return Server.ok("修改成功", null);
        });
        server.on("Event", "create", this::create);
        server.on("Event", "uploadImage", r -> {
            r.requireUser();
            if (r.files.isEmpty()) return Server.fail("没有上传图片");
            JSONArray data = new JSONArray();
            for (Server.Upload upload : r.files) {
                BufferedImage image = ImageIO.read(upload.file);
                if (image == null) return Server.fail("上传的文件不是图片");
                JSONObject attach = new JSONObject().put("attach_id", server.nextId("attach")).put("save_path", upload.savePath)
                        .put("save_name", upload.saveName).put("width", image.getWidth()).put("height", image.getHeight())
                        .put("url", upload.url);
                synchronized (this) {
                    attachments.put(attach.getInt("attach_id"), attach);
                }
                data.put(attach);
            }
            return Server.ok("上传成功", data);
        });
        server.on("Event", "uploadVideo", r -> {
            r.requireUser();
            Server.Upload video = null, cover = null;
            for (Server.Upload upload : r.files) {
                if (upload.field.equals("video")) video = upload;
                if (upload.field.equals("pic")) cover = upload;
            }
            if (video == null) return Server.fail("没有上传视频");
            BufferedImage image = cover == null ? null : ImageIO.read(cover.file);
            JSONObject data = new JSONObject().put("video_id", String.valueOf(server.nextId("video"))).put("video_path", video.url)
                    .put("image_path", cover == null ? "" : cover.url).put("image_width", String.valueOf(image == null ? 0 : image.getWidth()))
                    .put("image_height", String.valueOf(image == null ? 0 : image.getHeight()));
            synchronized (this) {
                videos.put(data.getInt("video_id"), data);
            }
            return Server.ok("上传成功", data);
        });
        server.on("Event", "getApplyList", r -> {
            JSONObject event = own(r);
            if (event == null) return Server.fail(NOT_OWN);
            JSONArray data = new JSONArray();
            for (JSONObject s : signUps(event.getInt("eid"))) {
                JSONObject user = People.view(server, r.user(), s.getInt("uid"));
                JSONArray groups = new JSONArray();
                for (int i = 0; i < user.getJSONArray("user_group").length(); i++)
                    groups.put(new JSONObject().put("user_group_icon_url", user.getJSONArray("user_group").get(i)));
                data.put(new JSONObject(s.toString()).put("user", new JSONObject().put("uname", user.get("uname"))
                        .put("remark", user.get("remark")).put("avatar_small", user.get("face")).put("user_group", groups)));
            }
            return Server.ok("", data);
        });
        server.on("Event", "audit", r -> {
            JSONObject event = own(r);
            if (event == null) return Server.fail(NOT_OWN);
            for (JSONObject s : signUps(event.getInt("eid"))) {
                if (s.getInt("uid") != r.intParam("uid", 0)) continue;
                if (s.getInt("aduit") != 0) return Server.fail("该报名已审核");
                s.put("aduit", r.intParam("status", 0) == 1 ? 1 : -1);
                return Server.ok("操作成功", null);
            }
            return Server.fail("报名不存在");
        });
    }

    private Object list(Server.Request r) throws Exception {
        int area = r.intParam("area", -1), cid = r.intParam("cid", 0);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject event : newestFirst()) {
            if (event.optBoolean("removed") || area != -1 && event.getInt("city") != area || cid != 0 && event.getInt("cid") != cid) continue;
            found.add(event);
        }
        JSONArray data = new JSONArray();
        for (JSONObject event : page(found, r)) {
            JSONObject organiser = People.view(server, r.user(), event.getInt("uid"));
            data.put(summary(event).put("uid", event.get("uid")).put("user", organiser)
                    .put("all_intersection", r.user() == null ? 0 : Discover.intersection(server, r.user(), server.user(event.getInt("uid"))).getInt("count")));
        }
        return Server.ok("", data);
    }

    /** The user's events: type posted, enrolled (signed up, not refused) or starred; {count, data} at the top of the reply. */
    private Object mine(Server.Request r) throws Exception {
        int me = r.requireUser().getInt("uid");
        String type = r.param("type", "");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject event : newestFirst()) {
            int eid = event.getInt("eid");
            JSONObject signUp = signUp(eid, me);
            if (type.equals("posted") ? event.getInt("uid") == me : type.equals("enrolled")
                    ? signUp != null && signUp.getInt("aduit") != -1 : stars(eid).contains(me)) found.add(event);
        }
        JSONArray data = new JSONArray();
        for (JSONObject event : page(found, r)) data.put(summary(event));
        return new JSONObject().put("status", 1).put("msg", "").put("count", found.size()).put("data", data);
    }

    private Object comments(Server.Request r) throws Exception {
        int eid = r.intParam("eid", 0), max = r.intParam("max_id", 0), count = 0;
        JSONArray page = new JSONArray();
        synchronized (this) {
            for (int i = comments.size() - 1; i >= 0; i--) {
                JSONObject c = comments.get(i);
                if (eid != 0 && c.getInt("eid") != eid || !events.containsKey(c.getInt("eid"))) continue;
                count++;
                if ((max == 0 || c.getInt("comment_id") < max) && page.length() < PAGE) {
                    JSONObject user = People.view(server, r.user(), c.getInt("uid"));
                    page.put(new JSONObject(c.toString()).put("uname", user.get("uname")).put("remark", user.optString("remark")));
                }
            }
        }
        return Server.ok("", new JSONObject().put("count", count).put("comment_list", page));
    }

    private Object apply(Server.Request r) throws Exception {
        JSONObject me = r.requireUser();
        JSONObject event = event(r);
        if (event == null) return Server.fail("活动不存在");
        int eid = event.getInt("eid"), uid = me.getInt("uid");
        if (event.getInt("uid") == uid) return Server.fail("不能报名自己的活动");
        if (event.getLong("etime") < now()) return Server.fail("活动已结束");
        if (signUp(eid, uid) != null) return Server.fail("你已经报过名了");
        if (event.getInt("manNumber") > 0 && joined(eid) >= event.getInt("manNumber")) return Server.fail("名额已满");
        signUp(eid, uid, event.getInt("audit") == 1 ? 0 : 1).put("name", r.param("name", "")).put("sex", r.intParam("sex", 1))
                .put("phone", r.param("phone", "")).put("num", r.intParam("num", 1)).put("note", r.param("note", ""));
        return Server.ok(event.getInt("audit") == 1 ? "报名成功，等待审核" : "报名成功", null);
    }

    private Object star(Server.Request r, boolean star) throws Exception {
        JSONObject me = r.requireUser();
        JSONObject event = event(r);
        if (event == null) return Server.fail("活动不存在");
        synchronized (this) {
            if (star) stars(event.getInt("eid")).add(me.getInt("uid"));
            else stars(event.getInt("eid")).remove(me.getInt("uid"));
        }
        return Server.ok(star ? "已感兴趣" : "已取消", null);
    }

    private Object create(Server.Request r) throws Exception {
        JSONObject me = r.requireUser();
        String name = r.param("name", "").trim();
        if (name.length() < 2 || name.length() > 25) return Server.fail("活动名称在2-25个字之间");
        long start = r.intParam("stime", 0), end = r.intParam("etime", 0);
        if (start <= 0 || end <= start) return Server.fail("活动时间不正确");
        JSONObject cover;
        synchronized (this) {
            cover = attachments.get(r.intParam("image", 0));
        }
        if (cover == null) return Server.fail("请上传活动封面");
        if (r.intParam("cid", 0) < 1 || r.intParam("cid", 0) >= CATEGORIES.length) return Server.fail("请选择活动类型");
        JSONObject event = new JSONObject().put("uid", me.getInt("uid")).put("name", name).put("stime", start).put("etime", end)
                .put("area", r.intParam("area", 0)).put("city", r.intParam("city", 0)).put("location", r.param("location", ""))
                .put("place", r.param("place", "")).put("image", cover.getString("url")).put("manNumber", r.intParam("manNumber", 0))
                .put("price", r.param("price", "0")).put("tips", r.param("tips", "")).put("cid", r.intParam("cid", 0))
                .put("audit", r.intParam("audit", 0)).put("content", r.param("content", "")).put("attach", r.param("attach", ""))
                .put("video", r.param("video", "")).put("latitude", r.param("latitude", "")).put("longitude", r.param("longitude", ""));
        add(event);
        return Server.ok("发布成功", new JSONObject().put("eid", event.get("eid")));
    }

    /** The event as the viewer (null: a tourist) sees it: ModelEventDetail's keys. */
    private JSONObject detail(JSONObject viewer, JSONObject event) throws Exception {
        int eid = event.getInt("eid"), me = viewer == null ? 0 : viewer.getInt("uid"), people = event.getInt("manNumber");
        JSONObject signUp = signUp(eid, me);
        int state = signUp == null ? 0 : signUp.getInt("aduit") == 1 ? 1 : signUp.getInt("aduit") == 0 ? 2 : 3;
        JSONArray images = new JSONArray(), videoList = new JSONArray();
        synchronized (this) {
            for (String id : event.getString("attach").split(",")) {
                JSONObject a = id.trim().isEmpty() ? null : attachments.get(Integer.parseInt(id.trim()));
                if (a != null) images.put(new JSONObject().put("attach_id", a.get("attach_id")).put("width", a.get("width"))
                        .put("height", a.get("height")).put("url", a.get("url")));
            }
            JSONObject v = event.getString("video").isEmpty() ? null : videos.get(Integer.parseInt(event.getString("video")));
            if (v != null) videoList.put(new JSONObject().put("url", v.get("video_path")).put("imgurl", v.get("image_path"))
                    .put("image_width", v.get("image_width")).put("image_height", v.get("image_height")).put("video_id", v.get("video_id")));
        }
        JSONObject detail = new JSONObject().put("eid", String.valueOf(eid)).put("name", event.get("name"))
                .put("stime", event.get("stime")).put("etime", event.get("etime")).put("area", title(event.getInt("area")))
                .put("city", title(event.getInt("city"))).put("location", event.get("location")).put("place", event.get("place"))
                .put("image", event.get("image")).put("image_url", event.get("image")).put("price", event.get("price"))
                .put("tips", event.get("tips")).put("cid", String.valueOf(event.get("cid"))).put("cate", CATEGORIES[event.getInt("cid")])
                .put("audit", String.valueOf(event.get("audit"))).put("content", html(event.getString("content")))
                .put("content_txt", event.get("content")).put("uid", String.valueOf(event.get("uid")))
                .put("enrollment", state == 1).put("enrollment_status", state).put("star", stars(eid).contains(me))
                .put("star_count", stars(eid).size()).put("latitude", event.get("latitude")).put("longitude", event.get("longitude"))
                .put("imageList", images)
                .put("applyUser", user(viewer, event.getInt("uid"))).put("joinUsers", Server.array(members(viewer, eid)));
        // The detail shows the first video of videoList: without one, the list is left out.
        if (videoList.length() > 0) detail.put("videoList", videoList);
        if (people > 0) detail.put("manNumber", String.valueOf(people)).put("remainder", String.valueOf(people - joined(eid)));
        return detail;
    }

    /** A user as ModelUser reads him, for viewer. */
    private JSONObject user(JSONObject viewer, int uid) throws Exception {
        JSONObject view = People.view(server, viewer, uid);
        return view.put("user_credit", new JSONObject().put("score_value", view.getInt("score")))
                .put("space_privacy", server.user(uid).optInt("space_privacy"));
    }

    /** The event's members (sign-ups taken), as viewer sees them. */
    private List<JSONObject> members(JSONObject viewer, int eid) throws Exception {
        List<JSONObject> members = new ArrayList<>();
        for (JSONObject s : signUps(eid)) if (s.getInt("aduit") == 1) members.add(user(viewer, s.getInt("uid")));
        return members;
    }

    /** An event in a list: EventListModel's and HomieEventBean's keys. */
    private JSONObject summary(JSONObject event) throws Exception {
        return new JSONObject().put("eid", event.get("eid")).put("name", event.get("name")).put("image", event.get("image"))
                .put("stime", event.get("stime")).put("etime", event.get("etime")).put("manNumber", event.get("manNumber"))
                .put("enrollment_count", joined(event.getInt("eid")));
    }

    private synchronized void add(JSONObject event) throws Exception {
        event.put("eid", server.nextId("event")).put("ctime", now());
        events.put(event.getInt("eid"), event);
    }

    private synchronized JSONObject signUp(int eid, int uid, int audit) throws Exception {
        JSONObject s = new JSONObject().put("uid", uid).put("time", now()).put("aduit", audit).put("name", "").put("sex", 1)
                .put("phone", "").put("num", 1).put("note", "");
        signUps(eid).add(s);
        return s;
    }

    /** Stores a comment; the organiser (and the replied user) get an interaction message. */
    private synchronized void comment(int eid, int uid, String content, int toUid, int toCommentId) throws Exception {
        JSONObject event = events.get(eid);
        JSONObject c = new JSONObject().put("comment_id", server.nextId("event_comment")).put("eid", eid).put("uid", uid)
                .put("content", content).put("to_uid", toUid).put("to_comment_id", toCommentId).put("ctime", now());
        comments.add(c);
        JSONObject source = new JSONObject().put("comment_id", c.get("comment_id")).put("app", "Event").put("table", "event")
                .put("row_id", eid).put("uid", uid).put("content", content).put("to_comment_id", toCommentId).put("to_uid", toUid)
                .put("ctime", String.valueOf(c.get("ctime"))).put("source", new JSONObject().put("eid", String.valueOf(eid))
                        .put("name", event.get("name")).put("content", event.get("content")).put("uid", event.get("uid")));
        if (toUid != 0 && toUid != uid) message(toUid, uid, 2, source);
        if (event.getInt("uid") != uid && event.getInt("uid") != toUid) message(event.getInt("uid"), uid, 1, source);
    }

    /** Leaves user to an interaction message (1 a comment on their event, 2 a reply to their comment) from user from. */
    private void message(int to, int from, int type, JSONObject source) throws Exception {
        server.area(Interactions.class).messages.add(new JSONObject().put("id", server.nextId("interaction")).put("uid", from).put("to_uid", to)
                .put("type", type).put("app", "event").put("ctime", now()).put("source", source));
    }

    private JSONObject event(Server.Request r) {
        synchronized (this) {
            return events.get(r.intParam("eid", 0));
        }
    }

    /** The caller's own event; null when it is another's or gone. */
    private JSONObject own(Server.Request r) throws Exception {
        JSONObject event = event(r);
        return event == null || event.getInt("uid") != r.requireUser().getInt("uid") ? null : event;
    }

    private synchronized List<JSONObject> signUps(int eid) {
        if (!signUps.containsKey(eid)) signUps.put(eid, new ArrayList<JSONObject>());
        return signUps.get(eid);
    }

    private synchronized JSONObject signUp(int eid, int uid) {
        for (JSONObject s : signUps(eid)) if (s.optInt("uid") == uid) return s;
        return null;
    }

    private synchronized int joined(int eid) {
        int n = 0;
        for (JSONObject s : signUps(eid)) if (s.optInt("aduit") == 1) n++;
        return n;
    }

    private synchronized Set<Integer> stars(int eid) {
        if (!stars.containsKey(eid)) stars.put(eid, new LinkedHashSet<Integer>());
        return stars.get(eid);
    }

    private synchronized List<JSONObject> newestFirst() {
        List<JSONObject> list = new ArrayList<>(events.values());
        Collections.reverse(list);
        return list;
    }

    /** Page page (from 1) of count (default 10) items. */
    private static List<JSONObject> page(List<JSONObject> list, Server.Request r) {
        int count = Math.max(1, r.intParam("count", PAGE)), from = (Math.max(1, r.intParam("page", 1)) - 1) * count;
        return list.subList(Math.min(from, list.size()), Math.min(from + count, list.size()));
    }

    private static String title(int areaId) throws Exception {
        JSONObject area = Places.area(areaId);
        return area == null ? "" : area.getString("title");
    }

    /** The text as the detail's HTML body. */
    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br/>");
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
