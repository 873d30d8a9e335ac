/*
 * Holds one note of a day list and is built two ways: by Gson from the server, or from a
 * ModelWeibo when a post changed elsewhere must update its row. The setters cover only what
 * changes after loading: counts, the like and favorite flags, the reposted post and the local
 * first mark. equals and hashCode use feed_id alone. A bean built from a ModelWeibo therefore
 * finds the loaded note with the same id through contains or indexOf.
 */
package com.quareto.sociax.t4.homie.model;

import com.quareto.sociax.t4.model.ModelWeibo;

import java.util.List;

/**
 * A note of a user's day list, filled by Gson: each field name is its JSON key. publish_time is
 * in unix seconds; show_type 3 marks a private note and task_like 1 a task note; source_info is
 * the reposted post.
 */
public class HomieDayBean {

    private int feed_id;
    private String content;
    /**
     * Seconds held in an int. Multiplying by 1000 in int arithmetic overflows, e.g. 1500000000 *
     * 1000 exceeds 2147483647, so use 1000L.
     */
    private int publish_time;
    private int comment_count;
    private int digg_count;
    /**
     * is_digg, is_favorite and is_repost hold 1 or 0 as ints, as the server sends them. The
     * ModelWeibo constructor maps its booleans to the same 1 and 0.
     */
    private int is_digg;
    private int is_favorite;
    private int is_repost;
    private int show_type;
    private int task_like;
    private UserInfoBean user_info;
    private List<AttachInfoBean> attach_info;
    private ModelWeibo source_info;
    /**
     * Local only: the first note of its date, which shows the date label.
     */
    private boolean first;

    /**
     * The note of a post changed elsewhere: its id, text, time, counts and flags.
     */
    public HomieDayBean(ModelWeibo weibo) {
        // Only these eight fields are copied. show_type and task_like stay 0, and user_info,
        // attach_info and source_info stay null, so code showing such a row must allow for those
        // nulls.
        feed_id = weibo.getWeiboId();
        content = weibo.getContent();
        publish_time = weibo.getTimestamp();
        comment_count = weibo.getCommentCount();
        digg_count = weibo.getDiggNum();
        is_digg = weibo.isDigg() ? 1 : 0;
        is_favorite = weibo.isFavorited() ? 1 : 0;
        is_repost = weibo.getIsRepost();
    }

    public int getFeed_id() {
        return feed_id;
    }

    public String getContent() {
        return content;
    }

    public int getPublish_time() {
        return publish_time;
    }

    public int getComment_count() {
        return comment_count;
    }

    /**
     * Updating counts or flags leaves feed_id alone, so equals and hashCode are unchanged and the
     * bean can stay in a HashSet while it changes.
     */
    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public int getDigg_count() {
        return digg_count;
    }

    public void setDigg_count(int digg_count) {
        this.digg_count = digg_count;
    }

    public int getIs_digg() {
        return is_digg;
    }

    public void setIs_digg(int is_digg) {
        this.is_digg = is_digg;
    }

    public int getIs_favorite() {
        return is_favorite;
    }

    public void setIs_favorite(int is_favorite) {
        this.is_favorite = is_favorite;
    }

    public int getIs_repost() {
        return is_repost;
    }

    public int getShow_type() {
        return show_type;
    }

    public int getTask_like() {
        return task_like;
    }

    public UserInfoBean getUser_info() {
        return user_info;
    }

    public List<AttachInfoBean> getAttach_info() {
        return attach_info;
    }

    public ModelWeibo getSource_info() {
        return source_info;
    }

    /**
     * For a bean built from a ModelWeibo this is the only way to set the reposted post, since the
     * constructor leaves it null.
     */
    public void setSource_info(ModelWeibo source_info) {
        this.source_info = source_info;
    }

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    /**
     * One note is equal to another with the same feed id.
     */
    @Override
    public boolean equals(Object o) {
        // No other field is compared, so two beans with feed_id 5 but different counts are equal,
        // and a lookup may find a stale copy.
        return o instanceof HomieDayBean && ((HomieDayBean) o).feed_id == feed_id;
    }

    @Override
    public int hashCode() {
        // The id itself is the hash, which stays consistent with equals.
        return feed_id;
    }

    public static class UserInfoBean {
        private int uid;
        private String uname;
        private String remark;
        private AvatarBean avatar;

        public int getUid() {
            return uid;
        }

        public String getUname() {
            return uname;
        }

        public String getRemark() {
            return remark;
        }

        public AvatarBean getAvatar() {
            return avatar;
        }
    }

    public static class AvatarBean {
        private String avatar_middle;

        public String getAvatar_middle() {
            return avatar_middle;
        }
    }

    /**
     * An image (attach_origin, attach_small) or a video (flashvar the video URL, flashimg its
     * cover).
     */
    public static class AttachInfoBean {
        private String attach_origin;
        private String attach_small;
        private String flashvar;
        private String flashimg;

        public String getAttach_origin() {
            return attach_origin;
        }

        public String getAttach_small() {
            return attach_small;
        }

        public String getFlashvar() {
            return flashvar;
        }

        public String getFlashimg() {
            return flashimg;
        }
    }
}
