/*
 * Builds an interaction record from a JSON object. Each key that is present is copied into its
 * field. If a "source" object is present, it becomes either a ModelWeibo or a ModelEventDetail,
 * chosen from the app value. The constructor must set app before it looks at the source, so the
 * order of its steps matters. Parse failures are printed and swallowed, so callers always get an
 * object, perhaps only partly filled. The no-argument constructor leaves every field at its
 * default, for callers that fill it through setters.
 */
package com.quareto.sociax.t4.model;

import com.google.gson.Gson;
import com.quareto.sociax.thinksnsbase.exception.DataInvalidException;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Weibo	public
 * Event	活动
 */
public class InteractSourceBean implements Serializable {

    /**
     * The constructor compares these against app to choose how "source" is parsed; the weibo check
     * also accepts "Public" and a null app.
     */
    public static final String APP_MESSAGE_WEIBO = "public";
    public static final String APP_MESSAGE_EVENT = "Event";
    public static final String APP_MESSAGE_USER = "user";

    /**
     * Each int field stays 0 and each String field stays null when its key is missing from the
     * JSON.
     */
    private int comment_id ;
    private String app ;
    private String table;
    private int row_id ;
    private int uid ;
    private String content ;
    private int to_comment_id ;
    private int to_uid ;
    private String ctime;
    private int is_del ;
    private int is_audit ;
    private int type ;
    /**
     * The JSON constructor sets at most one of weibo and eventDetail, because the source branches
     * are exclusive. Both stay null when there is no "source" key or when app matches neither
     * branch.
     */
    private ModelWeibo weibo;

    public ModelEventDetail getEventDetail() {
        return eventDetail;
    }

    public void setEventDetail(ModelEventDetail eventDetail) {
        this.eventDetail = eventDetail;
    }

    private ModelEventDetail eventDetail;

    public InteractSourceBean(JSONObject jsonObject) {
        try {
            // Each key is read only if present, so a missing key leaves the default. A present key
            // with an unreadable value throws JSONException, which skips every later step, source
            // parsing included.
            if(jsonObject.has("comment_id"))setComment_id(jsonObject.getInt("comment_id"));
            if(jsonObject.has("app"))  setApp(jsonObject.getString("app"));
            if(jsonObject.has("table"))   setTable(jsonObject.getString("table"));
            if(jsonObject.has("row_id")) setRow_id(jsonObject.getInt("row_id"));
            if(jsonObject.has("uid")) setUid(jsonObject.getInt("uid"));
            if(jsonObject.has("content")) setContent(jsonObject.getString("content"));
            if(jsonObject.has("to_comment_id")) setTo_comment_id(jsonObject.getInt("to_comment_id"));
            if(jsonObject.has("to_uid")) setTo_uid(jsonObject.getInt("to_uid"));
            if(jsonObject.has("ctime")) setCtime(jsonObject.getString("ctime"));
            if(jsonObject.has("is_del")) setIs_del(jsonObject.getInt("is_del"));
            if(jsonObject.has("is_audit")) setIs_audit(jsonObject.getInt("is_audit"));
            if(jsonObject.has("type")) setType(jsonObject.getInt("type"));

            // This block has to come after setApp, because the branch is chosen from getApp().
            if(jsonObject.has("source")) {
                JSONObject sourceJson = jsonObject.getJSONObject("source");
                // Null is tested here, before the endsWith call below, which would throw
                // NullPointerException on a null argument. As a result, a record without app is
                // parsed as a weibo.
                if(APP_MESSAGE_WEIBO.equals(getApp()) || getApp() == null || "Public".equals(getApp())){
                    setWeibo(new ModelWeibo(sourceJson));
                }else if(APP_MESSAGE_EVENT.endsWith(getApp())){
                    // The source is turned back into text and mapped by Gson onto ModelEventDetail
                    // fields by name, not through a JSON-taking constructor.
                    setEventDetail(new Gson().fromJson(sourceJson.toString(),ModelEventDetail.class));
                }
            }
        } catch (JSONException e) {
            // Both exception types are only printed. Fields set before the failure keep their
            // values, and later ones stay at their defaults.
            e.printStackTrace();
        } catch (DataInvalidException e) {
            e.printStackTrace();
        }

    }

    public InteractSourceBean(){}


    public int getComment_id() {
        return comment_id;
    }

    public void setComment_id(int comment_id) {
        this.comment_id = comment_id;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public String getTable() {
        return table;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public int getRow_id() {
        return row_id;
    }

    public void setRow_id(int row_id) {
        this.row_id = row_id;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getTo_comment_id() {
        return to_comment_id;
    }

    public void setTo_comment_id(int to_comment_id) {
        this.to_comment_id = to_comment_id;
    }

    public int getTo_uid() {
        return to_uid;
    }

    public void setTo_uid(int to_uid) {
        this.to_uid = to_uid;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public int getIs_del() {
        return is_del;
    }

    public void setIs_del(int is_del) {
        this.is_del = is_del;
    }

    public int getIs_audit() {
        return is_audit;
    }

    public void setIs_audit(int is_audit) {
        this.is_audit = is_audit;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ModelWeibo getWeibo() {
        return weibo;
    }

    public void setWeibo(ModelWeibo weibo) {
        this.weibo = weibo;
    }

    @Override
    public String toString() {
        return "InteractSourceBean{" +
                "comment_id=" + comment_id +
                ", app='" + app + '\'' +
                ", table='" + table + '\'' +
                ", row_id=" + row_id +
                ", uid=" + uid +
                ", content='" + content + '\'' +
                ", to_comment_id=" + to_comment_id +
                ", to_uid=" + to_uid +
                ", ctime='" + ctime + '\'' +
                ", is_del=" + is_del +
                ", is_audit=" + is_audit +
                ", type=" + type +
                ", weibo=" + weibo +
                ", eventDetail=" + eventDetail +
                '}';
    }
}
