/*
 * Builds a post from either a raw feed object or a HomieDayBean from the day list into the same
 * flat fields, and keeps state that screens change after loading: counts, like and favorite flags,
 * follow state, comment and digg lists, and EventBus bookkeeping. The JSON constructor recurses
 * into source_info to build the reposted post, and isNullForTranspond reports a repost whose
 * source is missing. Identity is the post id alone, so a changed copy matches the older one in a
 * list.
 */
package com.quareto.sociax.t4.model;

import android.text.TextUtils;

import com.quareto.sociax.t4.homie.model.HomieDayBean;
import com.quareto.sociax.thinksnsbase.bean.ListData;
import com.quareto.sociax.thinksnsbase.exception.DataInvalidException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A post (feed). Read from the same keys as HomieDayBean: feed_id, content, publish_time (unix
 * seconds), comment_count, digg_count, is_digg, is_favorite, is_repost (0/1), user_info {uid,
 * uname, remark, avatar {avatar_middle}, user_group (group icon URLs)}, attach_info [{attach_origin,
 * attach_small} for images, or {flashvar (video URL), flashimg (cover URL)} for a video] and
 * source_info (the reposted post); and besides: following (1 when the viewer follows the poster),
 * intersection_count, is_anonymous (0/1), can_comment (0/1), address, latitude, longitude,
 * comment_info (ModelComment objects, newest first) and digg_users (ModelUser objects).
 * Field names differ from the keys so that Gson, which fills HomieDayBean's source_info, leaves
 * them alone.
 */
public class ModelWeibo implements Serializable {

    private int weiboId;
    private String content;
    private int timestamp;
    private int commentCount;
    private int diggNum;
    private boolean isDigg;
    private boolean favorited;
    private int isRepost;
    private int uid;
    private String username;
    private String remark;
    private String userface;
    private UserApprove usApprove;
    private int following;
    private int intersectionCount;
    private int isAnonymous;
    private boolean canComment;
    private String address;
    private String latitude;
    private String longitude;
    /**
     * The attachment, comment and digg lists start empty rather than null, so their getters return
     * null only after a setter passes null.
     */
    private List<ModelImageAttach> attachImage = new ArrayList<ModelImageAttach>();
    private VideoAttach attachVideo;
    private ListData<ModelComment> commentList = new ListData<ModelComment>();
    private ListData<ModelUser> diggUsers = new ListData<ModelUser>();
    private ModelWeibo sourceWeibo;
    /**
     * Local only: the EventBus code of a change (1234 follow, 1235 like, 1236 comments, 1237
     * reload, 1238 removed).
     */
    private int whatType;
    /**
     * Local only: made from a note of the day list, not from the feed.
     */
    private boolean isNote;
    /**
     * Local only: 1 for the stand-in of a reposted post that is gone.
     */
    private int weiboIsDelete;

    public ModelWeibo() {
    }

    /**
     * A null object (no source_info) gives an empty post, with weibo id 0.
     */
    public ModelWeibo(JSONObject data) throws DataInvalidException {
        if (data == null) {
            // With every field at its default, isRepost is 0, so isNullForTranspond reports false
            // and hasVideo is false.
            return;
        }
        weiboId = data.optInt("feed_id");
        content = data.optString("content", null);
        // Unix seconds held in an int.
        timestamp = data.optInt("publish_time");
        commentCount = data.optInt("comment_count");
        diggNum = data.optInt("digg_count");
        // These flags become true only for exactly 1; a missing key reads as 0 and gives false.
        isDigg = data.optInt("is_digg") == 1;
        favorited = data.optInt("is_favorite") == 1;
        isRepost = data.optInt("is_repost");
        following = data.optInt("following");
        intersectionCount = data.optInt("intersection_count");
        isAnonymous = data.optInt("is_anonymous");
        canComment = data.optInt("can_comment") == 1;
        address = data.optString("address", null);
        latitude = data.optString("latitude", null);
        longitude = data.optString("longitude", null);
        // Without user_info, uid stays 0 and the name, remark, avatar and group data stay null.
        JSONObject user = data.optJSONObject("user_info");
        if (user != null) {
            uid = user.optInt("uid");
            username = user.optString("uname", null);
            remark = user.optString("remark", null);
            JSONObject avatar = user.optJSONObject("avatar");
            if (avatar != null) {
                userface = avatar.optString("avatar_middle", null);
            }
            if (user.optJSONArray("user_group") != null) {
                usApprove = new UserApprove(user.optJSONArray("user_group"));
            }
        }
        JSONArray attaches = data.optJSONArray("attach_info");
        if (attaches != null) {
            for (int i = 0; i < attaches.length(); i++) {
                JSONObject attach = attaches.optJSONObject(i);
                // An entry whose flashvar is missing or empty is treated as an image; each entry
                // with a flashvar replaces attachVideo, so only the last video is kept. Example:
                // [{attach_origin:a, attach_small:b}, {flashvar:v, flashimg:c}] gives one image
                // (a, b) and the video (v, c).
                if (!TextUtils.isEmpty(attach.optString("flashvar"))) {
                    attachVideo = new VideoAttach(attach.optString("flashvar"), attach.optString("flashimg"));
                } else {
                    // optString without a default gives an empty string, not null, for a missing
                    // attach_origin or attach_small.
                    attachImage.add(new ModelImageAttach(attach.optString("attach_origin"), attach.optString("attach_small")));
                }
            }
        }
        JSONArray comments = data.optJSONArray("comment_info");
        if (comments != null) {
            for (int i = 0; i < comments.length(); i++) {
                // Comments keep the array's order, so the newest stays first.
                commentList.add(new ModelComment(comments.optJSONObject(i)));
            }
        }
        JSONArray diggs = data.optJSONArray("digg_users");
        if (diggs != null) {
            for (int i = 0; i < diggs.length(); i++) {
                // ModelUser throws DataInvalidException for an entry without uid, and the
                // exception leaves this constructor, so one such digg user fails the whole post.
                diggUsers.add(new ModelUser(diggs.optJSONObject(i)));
            }
        }
        if (data.optJSONObject("source_info") != null) {
            // Recurses with the same rules, so a reposted post is parsed fully, including its own
            // comments, digg users and source.
            sourceWeibo = new ModelWeibo(data.optJSONObject("source_info"));
        }
    }

    /**
     * The post of a note from the day list. Its source post is not copied.
     */
    public ModelWeibo(HomieDayBean bean) {
        // Copies only the keys HomieDayBean shares; following, intersection count, anonymity,
        // can-comment, address, coordinates, group data, comments and digg users stay at defaults,
        // so canComment is false and isNullForTranspond is true for any repost built here.
        weiboId = bean.getFeed_id();
        content = bean.getContent();
        timestamp = bean.getPublish_time();
        commentCount = bean.getComment_count();
        diggNum = bean.getDigg_count();
        isDigg = bean.getIs_digg() == 1;
        favorited = bean.getIs_favorite() == 1;
        isRepost = bean.getIs_repost();
        if (bean.getUser_info() != null) {
            uid = bean.getUser_info().getUid();
            username = bean.getUser_info().getUname();
            remark = bean.getUser_info().getRemark();
            if (bean.getUser_info().getAvatar() != null) {
                userface = bean.getUser_info().getAvatar().getAvatar_middle();
            }
        }
        if (bean.getAttach_info() != null) {
            for (HomieDayBean.AttachInfoBean attach : bean.getAttach_info()) {
                // Same rule as the JSON constructor: a non-empty flashvar means a video, and the
                // last one wins.
                if (!TextUtils.isEmpty(attach.getFlashvar())) {
                    attachVideo = new VideoAttach(attach.getFlashvar(), attach.getFlashimg());
                } else {
                    attachImage.add(new ModelImageAttach(attach.getAttach_origin(), attach.getAttach_small()));
                }
            }
        }
    }

    public int getWeiboId() {
        return weiboId;
    }

    public String getContent() {
        return content;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        // Setters like this change only this object; nothing is sent from here.
        this.commentCount = commentCount;
    }

    public int getDiggNum() {
        return diggNum;
    }

    public void setDiggNum(int diggNum) {
        this.diggNum = diggNum;
    }

    public boolean isDigg() {
        return isDigg;
    }

    public void setIsDigg(boolean isDigg) {
        this.isDigg = isDigg;
    }

    public boolean isFavorited() {
        return favorited;
    }

    public void setFavorited(boolean favorited) {
        this.favorited = favorited;
    }

    public int getIsRepost() {
        return isRepost;
    }

    public void setIsRepost(int isRepost) {
        this.isRepost = isRepost;
    }

    /**
     * A repost whose source post did not come with it.
     */
    public boolean isNullForTranspond() {
        // Example: isRepost 1 with no source_info gives true; isRepost 0 gives false whatever the
        // source.
        return isRepost > 0 && sourceWeibo == null;
    }

    public int getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getRemark() {
        return remark;
    }

    public String getUserface() {
        return userface;
    }

    public UserApprove getUsApprove() {
        return usApprove;
    }

    public int getFollowing() {
        return following;
    }

    public void setFollowing(int following) {
        this.following = following;
    }

    public int getIntersection_count() {
        return intersectionCount;
    }

    public int getIs_anonymous() {
        return isAnonymous;
    }

    public boolean isCan_comment() {
        return canComment;
    }

    public String getAddress() {
        return address;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public List<ModelImageAttach> getAttachImage() {
        // Returns the list itself, not a copy, so a caller's changes change this post.
        return attachImage;
    }

    /**
     * The small URLs of the attached images.
     */
    public List<String> getPhotoList() {
        // A new list on each call, in the same order as getAttachImage.
        List<String> photos = new ArrayList<String>();
        for (ModelImageAttach attach : attachImage) {
            photos.add(attach.getSmall());
        }
        return photos;
    }

    public boolean hasVideo() {
        // True when any attachment had a non-empty flashvar.
        return attachVideo != null;
    }

    public VideoAttach getAttachVideo() {
        return attachVideo;
    }

    public ListData<ModelComment> getCommentList() {
        return commentList;
    }

    public void setCommentList(ListData<ModelComment> commentList) {
        // Replaces the list object; a reference taken earlier from getCommentList no longer
        // follows this post.
        this.commentList = commentList;
    }

    public ListData<ModelUser> getDiggUsers() {
        return diggUsers;
    }

    public void setDiggUsers(ListData<ModelUser> diggUsers) {
        this.diggUsers = diggUsers;
    }

    public ModelWeibo getSourceWeibo() {
        return sourceWeibo;
    }

    public void setSourceWeibo(ModelWeibo sourceWeibo) {
        this.sourceWeibo = sourceWeibo;
    }

    public int getWhat_type() {
        return whatType;
    }

    public void setWhat_type(int whatType) {
        this.whatType = whatType;
    }

    public boolean isNote() {
        return isNote;
    }

    public void setIsNote(boolean isNote) {
        this.isNote = isNote;
    }

    public void setWeiboIsDelete(int weiboIsDelete) {
        this.weiboIsDelete = weiboIsDelete;
    }

    /**
     * One post is equal to another with the same weibo id.
     */
    @Override
    public boolean equals(Object o) {
        // Any post with the same id is equal whatever its content, so an updated copy matches the
        // stale one in a list; all empty posts with id 0 also compare equal.
        return o instanceof ModelWeibo && ((ModelWeibo) o).weiboId == weiboId;
    }

    @Override
    public int hashCode() {
        // Returns the id, so equal posts always hash alike.
        return weiboId;
    }

    /**
     * A video attachment: the playable URL and its cover image URL, stored as given.
     */
    public static class VideoAttach implements Serializable {
        private String videoUrl;
        private String videoImgUrl;

        public VideoAttach(String videoUrl, String videoImgUrl) {
            this.videoUrl = videoUrl;
            this.videoImgUrl = videoImgUrl;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public String getVideoImgUrl() {
            return videoImgUrl;
        }
    }
}
