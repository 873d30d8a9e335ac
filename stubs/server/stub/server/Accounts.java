/*
 * register must run first: it keeps the Server, seeds USERS through Places.schoolRecord and
 * create, and only then binds the handlers. create takes the next "user" id and files the record
 * in server.users by uid and in server.tokens by oauth_token while holding the server's lock. The
 * codes map, used only under its own lock, keeps one code per phone: a new request replaces the
 * old one, and 1000 + nextInt(9000) gives 1000 to 9999. Login and registration remove the code
 * only on success, so each code works once while failed tries leave it. Registration checks the
 * format, the code, a free phone and then the name, and fails whole if Places.schoolRecord gives
 * null for any school sent.
 */
package stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Part of the server replacement: accounts. SMS login codes (issued per phone number and printed
 * to the server's log, since no SMS can be sent), login, the name check, registration, the user's
 * own record, avatar uploads and saving the user's data (tags). Seeds a few users; every user has
 * its oauth_token pair from the start, handed out at login, and is an ordinary user (is_admin "0")
 * whose rights (user_permissions: feed_post, send_message, comment_del) are all granted.
 */
public class Accounts implements Server.Area {

    /** phone, name, sex, hometown, school id, major id, education id, year. */
    static final Object[][] USERS = {
            {"13800000001", "林晓", "女", "北京 北京市 海淀区", 1, 1, 2, 2016},
            {"13800000002", "陈默", "男", "广东 广州市 天河区", 6, 3, 2, 2017},
            {"13800000003", "周雨", "女", "湖北 武汉市 洪山区", 9, 6, 3, 2018},
    };

    private final Map<String, String> codes = new HashMap<>();
    private final Random random = new Random();
    private Server server;

    @Override
    public void register(Server server) {
        this.server = server;
        try {
            for (Object[] u : USERS) {
                JSONObject school = Places.schoolRecord(new JSONObject().put("school_id", u[4]).put("major_id", u[5])
                        .put("education_id", u[6]).put("year", u[7]).put("class", 1));
                create((String) u[0], (String) u[1], (String) u[2], (String) u[3], new JSONArray().put(school));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        server.on("Oauth", "sendSmsCode", this::sendSmsCode);
        server.on("Oauth", "login", this::login);
        server.on("Oauth", "checkUserName", r -> {
            String problem = nameProblem(r.param("uname", ""));
            return problem == null ? Server.ok("该昵称可以使用", null) : Server.fail(problem);
        });
        server.on("Oauth", "register", this::registerUser);
        server.on("User", "loadUserInfo", r -> Server.ok("", Profiles.profile(server, r.requireUser(), r.requireUser())));
        server.on("User", "uploadFace", this::uploadFace);
        server.on("User", "saveUserData", r -> {
            JSONObject user = r.requireUser();
            JSONObject data = new JSONObject(r.param("data", "{}"));
            for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                String key = keys.next();
                user.put(key, data.getString(key));
            }
            return Server.ok("保存成功", null);
        });
    }

    private Object sendSmsCode(Server.Request r) throws Exception {
        String phone = r.param("phone", "");
        if (!phone.matches("1\\d{10}")) return new JSONObject().put("status", 0).put("message", "invalid mobile number");
        // Four digits without a leading zero: registration sends the code back as a number.
        String code = String.valueOf(1000 + random.nextInt(9000));
        synchronized (codes) {
            codes.put(phone, code);
        }
        Server.log("SMS code " + code + " for " + phone);
        return new JSONObject().put("status", 1).put("message", "验证码已发送");
    }

    private Object login(Server.Request r) throws Exception {
        String phone = r.param("phone", "");
        if (!codeMatches(phone, r.param("code", ""))) return Server.fail("验证码错误");
        JSONObject user = byPhone(phone);
        if (user == null) return Server.fail("未注册");
        synchronized (codes) {
            codes.remove(phone);
        }
        return Server.ok("登录成功", new JSONObject().put("uid", user.get("uid")).put("uname", user.get("uname"))
                .put("oauth_token", user.get("oauth_token")).put("oauth_token_secret", user.get("oauth_token_secret")));
    }

    private Object registerUser(Server.Request r) throws Exception {
        String phone = r.param("phone", "");
        String problem = !phone.matches("1\\d{10}") ? "手机号格式不正确"
                : !codeMatches(phone, r.param("code", "")) ? "验证码错误"
                : byPhone(phone) != null ? "该手机号已注册" : nameProblem(r.param("uname", ""));
        if (problem != null) return new JSONObject().put("status", 0).put("message", problem);
        JSONArray schools = new JSONArray();
        JSONArray sent = new JSONArray(r.param("school", "[]"));
        for (int i = 0; i < sent.length(); i++) {
            JSONObject record = Places.schoolRecord(sent.getJSONObject(i));
            if (record == null) return new JSONObject().put("status", 0).put("message", "学校不存在");
            schools.put(record);
        }
        synchronized (codes) {
            codes.remove(phone);
        }
        JSONObject user = create(phone, r.param("uname"), "1".equals(r.param("sex")) ? "男" : "女", r.param("location"), schools);
        for (String key : new String[]{"province", "city", "area"}) user.put(key, r.intParam(key, 0));
        if (r.param("avatar_url") != null) user.put("face", r.param("avatar_url"));
        Server.log("registered " + user.get("uname") + " (" + phone + ") as uid " + user.get("uid"));
        return new JSONObject().put("status", 1).put("message", "注册成功").put("uid", user.get("uid"))
                .put("oauth_token", user.get("oauth_token")).put("oauth_token_secret", user.get("oauth_token_secret"));
    }

    private Object uploadFace(Server.Request r) throws Exception {
        if (r.files.isEmpty()) return Server.fail("没有上传图片");
        Server.Upload upload = r.files.get(0);
        BufferedImage image = ImageIO.read(upload.file);
        if (image == null) return Server.fail("上传的文件不是图片");
        JSONObject user = r.user();
        if (user != null) user.put("face", upload.url);
        return Server.ok("上传成功", new JSONObject().put("picurl", upload.url).put("big", upload.url)
                .put("picwidth", image.getWidth()).put("picheight", image.getHeight()));
    }

    /** Why a name can't be taken, or null when it can. */
    private String nameProblem(String name) {
        if (name.trim().length() < 2 || name.length() > 10) return "昵称必须在2-10个字之间";
        for (JSONObject user : server.users.values()) {
            if (user.optString("uname").equals(name)) return "该昵称已被使用";
        }
        return null;
    }

    private boolean codeMatches(String phone, String code) {
        synchronized (codes) {
            return code.equals(codes.get(phone));
        }
    }

    private JSONObject byPhone(String phone) {
        for (JSONObject user : server.users.values()) {
            if (phone.equals(user.optString("phone"))) return user;
        }
        return null;
    }

    private JSONObject create(String phone, String name, String sex, String location, JSONArray schools) throws Exception {
        int uid = server.nextId("user");
        JSONObject user = new JSONObject().put("uid", uid).put("uname", name).put("phone", phone).put("sex", sex)
                .put("location", location).put("school", schools)
                .put("oauth_token", UUID.randomUUID().toString().replace("-", ""))
                .put("oauth_token_secret", UUID.randomUUID().toString().replace("-", ""))
                .put("is_admin", "0").put("user_permissions", new JSONObject().put("core", new JSONObject()
                        .put("normal", new JSONObject().put("feed_post", "1").put("send_message", "1").put("comment_del", "1"))
                        .put("admin", new JSONObject().put("feed_post", "1").put("send_message", "1").put("comment_del", "1"))));
        synchronized (server) {
            server.users.put(uid, user);
            server.tokens.put(user.getString("oauth_token"), user);
        }
        return user;
    }
}
