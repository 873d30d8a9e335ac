package stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the server replacement: the public places and lists the app reads before anyone logs in.
 * Areas (provinces, their cities, each city's districts, as one flat list in that order), the
 * schools of each city with their majors, the education levels, the tag groups (兴趣 and 目标), the
 * terms of use and the current app version. The seed is small and fixed; other areas look schools,
 * majors and places up here.
 */
public class Places implements Server.Area {

    /**
     * area_id, title, pid: each province (pid 0) is followed by its cities, each city by its districts.
     * A province's title has no 省/市 (the discover tab finds the located province by the name AMap
     * gives less that suffix).
     */
    static final Object[][] AREAS = {
            {1, "北京", 0}, {2, "北京市", 1}, {3, "海淀区", 2}, {4, "朝阳区", 2},
            {5, "上海", 0}, {6, "上海市", 5}, {7, "杨浦区", 6}, {8, "徐汇区", 6},
            {9, "广东", 0}, {10, "广州市", 9}, {11, "天河区", 10}, {12, "番禺区", 10},
            {13, "深圳市", 9}, {14, "南山区", 13}, {15, "福田区", 13},
            {16, "湖北", 0}, {17, "武汉市", 16}, {18, "洪山区", 17}, {19, "武昌区", 17},
    };
    /** id, name, city area_id, major ids. */
    static final Object[][] SCHOOLS = {
            {1, "北京大学", 2, new int[]{1, 2, 3}}, {2, "清华大学", 2, new int[]{1, 4, 5}},
            {3, "北京师范大学", 2, new int[]{2, 6}}, {4, "复旦大学", 6, new int[]{1, 2, 7}},
            {5, "同济大学", 6, new int[]{4, 5}}, {6, "中山大学", 10, new int[]{1, 3, 7}},
            {7, "华南理工大学", 10, new int[]{4, 5}}, {8, "深圳大学", 13, new int[]{1, 7}},
            {9, "武汉大学", 17, new int[]{2, 3, 6}}, {10, "华中科技大学", 17, new int[]{1, 4, 5}},
    };
    static final String[] MAJORS = {"", "计算机科学与技术", "汉语言文学", "法学", "土木工程", "机械工程", "教育学", "新闻学"};
    static final String[] EDUCATIONS = {"", "专科", "本科", "硕士", "博士"};
    /** Tag groups: id, title, then the tags' ids and titles. */
    static final Object[][] TAGS = {
            {1, "兴趣", 101, "篮球", 102, "摄影", 103, "旅行", 104, "音乐", 105, "电影", 106, "读书"},
            {2, "目标", 201, "考研", 202, "出国", 203, "创业", 204, "找工作", 205, "交朋友"},
    };
    static final String USE_RULE = "<html><body><h3>用户使用条款</h3>"
            + "<p>一、注册用户须使用本人手机号码，并保证所填写的学校、专业等资料真实。</p>"
            + "<p>二、用户发布的内容不得违反法律法规，不得侵害他人合法权益。</p>"
            + "<p>三、用户应妥善保管自己的账号，因个人原因造成的损失由用户自行承担。</p>"
            + "<p>四、我们会保护用户的个人信息，未经用户同意不会向第三方提供。</p>"
            + "</body></html>";
    /** The version the server offers; a newer one than the installed app's is announced at start. */
    public int versionCode = 1;
    public String versionName = "1.0";

    @Override
    public void register(Server server) {
        server.on("Public", "getUseRule", r -> Server.ok("", USE_RULE));
        server.on("Public", "getVersion", r -> Server.ok("", new JSONObject().put("version_code", versionCode).put("version_name", versionName)));
        server.on("Public", "getAreas", r -> {
            JSONArray areas = new JSONArray();
            for (Object[] a : AREAS) areas.put(area((Integer) a[0]));
            return Server.ok("", areas);
        });
        server.on("Public", "getSchoolsByCity", r -> {
            JSONArray schools = new JSONArray();
            for (Object[] s : SCHOOLS) {
                if (AREAS[(Integer) s[2] - 1][1].equals(r.param("city"))) schools.put(school((Integer) s[0]));
            }
            JSONArray educations = new JSONArray();
            for (int i = 1; i < EDUCATIONS.length; i++) {
                educations.put(new JSONObject().put("education_id", i).put("title", EDUCATIONS[i]));
            }
            return Server.ok("", new JSONObject().put("school", schools).put("education", educations));
        });
        server.on("Public", "getTags", r -> {
            JSONArray groups = new JSONArray();
            for (Object[] g : TAGS) {
                JSONArray child = new JSONArray();
                for (int i = 2; i + 1 < g.length; i += 2) child.put(new JSONObject().put("id", g[i]).put("title", g[i + 1]));
                groups.put(new JSONObject().put("id", g[0]).put("title", g[1]).put("child", child));
            }
            return Server.ok("", groups);
        });
    }

    /** An area as the app reads it: area_id, title, pid; null for an unknown id. */
    public static JSONObject area(int id) throws Exception {
        if (id < 1 || id > AREAS.length) return null;
        Object[] a = AREAS[id - 1];
        return new JSONObject().put("area_id", a[0]).put("title", a[1]).put("pid", a[2]);
    }

    /** A school with its majors (maior_id, title); null for an unknown id. */
    public static JSONObject school(int id) throws Exception {
        if (id < 1 || id > SCHOOLS.length) return null;
        Object[] s = SCHOOLS[id - 1];
        JSONArray majors = new JSONArray();
        for (int m : (int[]) s[3]) majors.put(new JSONObject().put("maior_id", m).put("title", MAJORS[m]));
        return new JSONObject().put("id", s[0]).put("name", s[1]).put("major", majors);
    }

    /**
     * A user's school record from the ids the app sends (school_id, year, major_id, education_id,
     * class), with the names filled in: school {name, province {title}, city {title}}, major {title},
     * education {title}. Null when the school is unknown.
     */
    public static JSONObject schoolRecord(JSONObject ids) throws Exception {
        JSONObject school = school(ids.optInt("school_id"));
        if (school == null) return null;
        JSONObject city = area((Integer) SCHOOLS[ids.optInt("school_id") - 1][2]);
        JSONObject province = area(city.getInt("pid"));
        int major = ids.optInt("major_id"), education = ids.optInt("education_id");
        return new JSONObject().put("school_id", school.get("id")).put("major_id", major).put("education_id", education)
                .put("year", ids.optInt("year")).put("class", ids.optInt("class"))
                .put("school", new JSONObject().put("name", school.get("name"))
                        .put("province", new JSONObject().put("title", province.get("title")))
                        .put("city", new JSONObject().put("title", city.get("title"))))
                .put("major", new JSONObject().put("title", major > 0 && major < MAJORS.length ? MAJORS[major] : ""))
                .put("education", new JSONObject().put("title", education > 0 && education < EDUCATIONS.length ? EDUCATIONS[education] : ""));
    }
}
