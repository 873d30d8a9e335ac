/*
 * Holds the details of one event, together with nested attachment, video and user data. Most
 * scalar fields have getters only. Gson fills them by matching JSON keys to field names, as
 * InteractSourceBean does. The list and user fields also have setters that parse org.json arrays
 * and objects directly. These JSON-taking setters skip null or empty input and print or log errors
 * instead of throwing checked exceptions, so a list or user may still be null after a call. The
 * nested Attach and ModelVideo classes are Serializable with fixed serialVersionUID values, so
 * serialized forms keep matching while their fields stay compatible.
 */
package com.quareto.sociax.t4.model;

import com.google.gson.Gson;
import com.quareto.sociax.t4.util.LogUtils;
import com.quareto.sociax.thinksnsbase.bean.SociaxItem;
import com.quareto.sociax.thinksnsbase.exception.DataInvalidException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动详情
 */
public class ModelEventDetail extends SociaxItem {

    private String  eid;         //	是	活动id
    private String  name;        //	是	活动名称
    private long  stime;       //	是	开始时间
    private long  etime;      //	是	结束时间
    private String  area;        //	是	区域ID
    private String  city;        //	是	城市ID
    private String  location;    //	是	系统指定地址
    private String  place;       //	是	自定义地址
    private String  image;       //	是	大图
    private String  manNumber;   //	是	总的人数
    private String  remainder;   //	否	剩余人数
    private String  price;       //	是	费用
    private String  tips;        //	否	报名提示
    private String  cid;         //	否	分类ID
    private String  cate;        //	否	分类名
    private String  audit;       //	否	是否需要审核报名
    private String  content;     //	否	内容
    private String  uid;         //    否	用户
    /**
     * Plain booleans, so a key missing from the JSON reads as false. Their setters are the only
     * write path shown besides Gson.
     */
    private boolean enrollment;   //	是否已经报名
    private boolean star;         // 是否已经收藏
    /**
     * Coordinates are kept and returned as strings; nothing here parses or range-checks them.
     */
    private String latitude;
    private String longitude;
    private int star_count;
    /**
     * Both lists stay null until a setter assigns them. The JSON setters below can leave them null
     * for null or empty input, so readers must check for null.
     */
    private List<ModelVideo> videoList;
    private List<Attach> imageList;
    private String image_url;

    public List<ModelVideo> getVideoList() {
        return videoList;
    }

    /**
     * Each call with a non-null array replaces videoList with a fresh list; a null array leaves
     * the previous list as it was. If an element is not a JSON object, the JSONException ends the
     * loop, and the new list keeps only the items before that element.
     */
    public void setVideoList(JSONArray videoArray) {
        if(videoArray != null){
            try {
                videoList = new ArrayList<>();
                for(int i=0; i<videoArray.length(); i++){
                    JSONObject jo = videoArray.getJSONObject(i);
                    videoList.add(new ModelVideo(jo));
                }
            } catch (JSONException e){
                LogUtils.logE("modelEventDetail videoList jsonException");
                e.printStackTrace();
            }
        }
    }

    /**
     * The given list is stored by reference, so later changes made by the caller show through this
     * object.
     */
    public void setVideoList(List<ModelVideo> videoList) {
        this.videoList = videoList;
    }

    public List<Attach> getImageList() {
        return imageList;
    }

    public void setImageList(JSONArray imageArray) {
        // isNull(0) is true for an empty array and also when the first element is JSON null.
        // Either case leaves imageList as it was, possibly null, even if later elements hold data.
        if(imageArray != null && !imageArray.isNull(0)){
            Gson gson = new Gson();
            imageList = new ArrayList<>();
            for(int i=0; i<imageArray.length(); i++){
                // optString gives each element as text, with an object element giving its JSON
                // text, and Gson maps that text onto Attach fields by name. Gson's exceptions are
                // unchecked, so a malformed element propagates to the caller and stops the loop.
                String attachJson = imageArray.optString(i);
                Attach attach = gson.fromJson(attachJson, Attach.class);
                imageList.add(attach);
            }
        }
    }

    public void setImageList(List<Attach> imageList) {
        this.imageList = imageList;
    }

    public ModelUser getApplyUser() {
        return applyUser;
    }

    /**
     * A null argument keeps the previous applyUser. If ModelUser rejects the object, the exception
     * is printed and the previous value is also kept.
     */
    public void setApplyUser(JSONObject applyJo) {
        if(applyJo != null){
            try {
                applyUser = new ModelUser(applyJo);
            } catch (DataInvalidException e) {
                e.printStackTrace();
            }
        }
    }

    private ModelUser applyUser;

    @Override
    public String getUserface() {
        return null;
    }

    /**
     * Gson fills an attachment from the keys attach_id, width, height and url. The fields are also
     * public, so callers can read or write them without the accessors.
     */
    public static class Attach implements Serializable {

        private static final long serialVersionUID = 100000233L;
        public long attach_id;
        public int width;
        public int height;
        public String url;

        public long getAttach_id() {
            return attach_id;
        }

        public void setAttach_id(long attach_id) {
            this.attach_id = attach_id;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }


    public static class ModelVideo implements Serializable {
        private static final long serialVersionUID = 100000234L;
        private String url;
        private String imgurl;
        private int image_width;
        private int image_height;
        private String video_id;

        public ModelVideo() {
        }

        /**
         * Copies only the keys that are present; a null object gives the same all-default video as
         * the no-argument constructor. optInt yields 0 for a value that cannot be read as a
         * number, so a bad width or height becomes 0 rather than an error.
         */
        public ModelVideo(JSONObject jo) {
            if(jo != null) {
                if (jo.has("url")){
                    this.url = jo.optString("url");
                }
                if (jo.has("imgurl")) {
                    this.imgurl = jo.optString("imgurl");
                }
                if (jo.has("image_width")){
                    this.image_width = jo.optInt("image_width");
                }
                if (jo.has("image_height")){
                    this.image_height = jo.optInt("image_height");
                }
                if (jo.has("video_id")){
                    this.setVideo_id(jo.optString("video_id"));
                }
            }
        }

        public String getUrl() {
            return url;
        }

        public String getImgurl() {
            return imgurl;
        }

        public int getImage_width() {
            return image_width;
        }

        public int getImage_height() {
            return image_height;
        }

        public String getVideo_id() {
            return video_id;
        }

        public void setVideo_id(String video_id) {
            this.video_id = video_id;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setImgurl(String imgurl) {
            this.imgurl = imgurl;
        }

        public void setImage_width(int image_width) {
            this.image_width = image_width;
        }

        public void setImage_height(int image_height) {
            this.image_height = image_height;
        }

        @Override
        public String toString() {
            return "ModelVideo{" +
                    "url='" + url + '\'' +
                    ", imgurl='" + imgurl + '\'' +
                    ", image_width=" + image_width +
                    ", image_height=" + image_height +
                    ", video_id='" + video_id + '\'' +
                    '}';
        }
    }

    private List<ModelUser> joinUsers;

    public List<ModelUser> getJoinUsers() {
        return joinUsers;
    }

    /**
     * Unlike setVideoList, this adds to any existing joinUsers instead of replacing it, so calling
     * it twice with the same array repeats the users. An empty array, or one whose first element
     * is JSON null, leaves the list untouched. An element that fails to parse is printed and
     * skipped, and the loop carries on with the next one.
     */
    public void setJoinUsers(JSONArray joinArray) {
        if(joinArray != null && !joinArray.isNull(0)){
            if(joinUsers == null){
                joinUsers = new ArrayList<>();
            }
            for(int i=0; i<joinArray.length(); i++){
                try {
                    joinUsers.add(new ModelUser(joinArray.getJSONObject(i)));
                } catch (DataInvalidException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Null becomes an empty list, so right after this call getJoinUsers returns a non-null list. A
     * non-null argument is stored by reference, not copied.
     */
    public void setJoinUsers(List<ModelUser> joinUsers) {
        if(null == joinUsers){
            this.joinUsers = new ArrayList<>();
        }else {
            this.joinUsers = joinUsers;
        }
    }

    /**
     * content_txt sits beside content with separate accessors; the code shows no link between the
     * two values.
     */
    public String getContent_txt() {
        return content_txt;
    }

    public void setContent_txt(String content_txt) {
        this.content_txt = content_txt;
    }

    private String content_txt;

    public void setStar_count(int star_count) {
        this.star_count = star_count;
    }

    public int getStar_count() {
        return star_count;
    }

    public String getEid() {
        return eid;
    }

    public String getName() {
        return name;
    }

    public long getStime() {
        return stime;
    }

    public long getEtime() {
        return etime;
    }

    public String getArea() {
        return area;
    }

    public String getCity() {
        return city;
    }

    public String getLocation() {
        return location;
    }

    public String getPlace() {
        return place;
    }

    public String getImage() {
        return image;
    }

    public String getManNumber() {
        return manNumber;
    }

    public String getRemainder() {
        return remainder;
    }

    public String getPrice() {
        return price;
    }

    public String getTips() {
        return tips;
    }

    public String getCid() {
        return cid;
    }

    public String getCate() {
        return cate;
    }

    public String getAudit() {
        return audit;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUid() {
        return uid;
    }

    public boolean getEnrollment() {
        return enrollment;
    }

    public boolean getStar() {
        return star;
    }

    public void setStar(boolean star) {
        this.star = star;
    }

    public void setEnrollment(boolean enrollment) {
        this.enrollment = enrollment;
    }

    public void setAudit(String audit) {
        this.audit = audit;
    }

    /**
     * An int status kept separately from the enrollment boolean; nothing here keeps the two in
     * step.
     */
    private int enrollment_status;

    /**
     * 当前用户报名状态
     */
    public int getEnrollment_status() {
        return enrollment_status;
    }

    public void setEnrollment_status(int enrollment_status) {
        this.enrollment_status = enrollment_status;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    /**
     * Dumps most fields as readable text. content_txt, star_count, enrollment_status and image_url
     * are not included, so check the getters for those.
     */
    @Override
    public String toString() {
        return "ModelEventDetail{" +
                "eid='" + eid + '\'' +
                ", name='" + name + '\'' +
                ", stime=" + stime +
                ", etime=" + etime +
                ", area='" + area + '\'' +
                ", city='" + city + '\'' +
                ", location='" + location + '\'' +
                ", place='" + place + '\'' +
                ", image='" + image + '\'' +
                ", manNumber='" + manNumber + '\'' +
                ", remainder='" + remainder + '\'' +
                ", price='" + price + '\'' +
                ", tips='" + tips + '\'' +
                ", cid='" + cid + '\'' +
                ", cate='" + cate + '\'' +
                ", audit='" + audit + '\'' +
                ", content='" + content + '\'' +
                ", uid='" + uid + '\'' +
                ", enrollment=" + enrollment +
                ", star=" + star +
                ", latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                ", videoList=" + videoList +
                ", imageList=" + imageList +
                ", applyUser=" + applyUser +
                ", joinUsers=" + joinUsers +
                '}';
    }

    @Override
    public boolean checkValid() {
        return false;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }
}
