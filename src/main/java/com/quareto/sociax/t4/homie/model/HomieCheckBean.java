/*
 * A read-only holder of event applications, except that the review status can be changed in place.
 * Each DataBean pairs the applicant's form (name, phone, head count, note) with a UserBean for
 * their account, whose group list reuses ModleUserGroup.
 */
package com.quareto.sociax.t4.homie.model;

import com.quareto.sociax.t4.model.ModleUserGroup;

import java.util.List;

/**
 * The applications to an event, filled by Gson from {"data": [{uid, name, sex (0 female, 1 male),
 * phone, num (people), note, time (unix seconds), aduit (0 pending, 1 passed, -1 refused), user
 * {uname, remark, avatar_small, user_group [{user_group_icon_url}]}}, ...]}.
 */
public class HomieCheckBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int uid;
        private String name;
        private int sex;
        private String phone;
        private int num;
        private String note;
        /**
         * The time is in seconds, not milliseconds: widen and multiply before building a Date,
         * e.g. 1500000000 becomes 1500000000000L.
         */
        private long time;
        private int aduit;
        private UserBean user;

        public int getUid() {
            return uid;
        }

        public String getName() {
            return name;
        }

        public int getSex() {
            return sex;
        }

        public String getPhone() {
            return phone;
        }

        public int getNum() {
            return num;
        }

        public String getNote() {
            return note;
        }

        public long getTime() {
            return time;
        }

        public int getAduit() {
            return aduit;
        }

        /**
         * Changes only this copy. Nothing here sends the new status to the server, so the value
         * holds only until the list is reloaded.
         */
        public void setAduit(int aduit) {
            this.aduit = aduit;
        }

        public UserBean getUser() {
            return user;
        }
    }

    public static class UserBean {
        private String uname;
        private String remark;
        private String avatar_small;
        /**
         * Null when the response has no user_group key, because Gson then leaves the field unset.
         */
        private List<ModleUserGroup> user_group;

        public String getUname() {
            return uname;
        }

        public String getRemark() {
            return remark;
        }

        public String getAvatar_small() {
            return avatar_small;
        }

        public List<ModleUserGroup> getUser_group() {
            return user_group;
        }
    }
}
