/*
 * Holds one page of events, each DataBean carrying its organiser's UserBean and AvatarBean nested
 * as in the JSON. Besides what Gson fills, three changes are possible. setData replaces the page
 * list, a single row can be made from an eid alone, and the organiser's name can be changed in
 * place.
 */
package com.quareto.sociax.t4.homie.model;

import java.util.List;

/**
 * A page of the events to discover, filled by Gson from {"data": [{eid, uid, name, image, stime,
 * etime (unix seconds), manNumber (0 = unlimited), enrollment_count, all_intersection, user
 * {uname, remark, score, avatar {avatar_original}, user_group (group icon URLs)}}, ...]}.
 */
public class HomieEventBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Replaces the page list wholesale; the previous list is not kept here.
     */
    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private int eid;
        private int uid;
        private String name;
        private String image;
        /**
         * Seconds held in a long, so stime * 1000 gives milliseconds without overflow.
         */
        private long stime;
        private long etime;
        /**
         * 0 means no cap, so a fullness check such as enrollment_count >= manNumber must skip 0.
         * Otherwise every unlimited event looks full, e.g. 3 >= 0.
         */
        private int manNumber;
        private int enrollment_count;
        private int all_intersection;
        private UserBean user;

        /**
         * A row with eid -1 stands for "no events".
         */
        public DataBean(int eid) {
            // Every other field keeps its default: name, image and user are null, and times and
            // counts are 0. Code showing a row must check eid before reading them.
            this.eid = eid;
        }

        public int getEid() {
            return eid;
        }

        public int getUid() {
            return uid;
        }

        public String getName() {
            return name;
        }

        public String getImage() {
            return image;
        }

        public long getStime() {
            return stime;
        }

        public long getEtime() {
            return etime;
        }

        public int getManNumber() {
            return manNumber;
        }

        public int getEnrollment_count() {
            return enrollment_count;
        }

        public int getAll_intersection() {
            return all_intersection;
        }

        public UserBean getUser() {
            return user;
        }
    }

    public static class UserBean {
        private String uname;
        private String remark;
        private int score;
        private AvatarBean avatar;
        private List<String> user_group;

        public String getUname() {
            return uname;
        }

        /**
         * Changes only this bean's copy of the name.
         */
        public void setUname(String uname) {
            this.uname = uname;
        }

        public String getRemark() {
            return remark;
        }

        public int getScore() {
            return score;
        }

        public AvatarBean getAvatar() {
            return avatar;
        }

        public List<String> getUser_group() {
            return user_group;
        }
    }

    public static class AvatarBean {
        private String avatar_original;

        public String getAvatar_original() {
            return avatar_original;
        }
    }
}
