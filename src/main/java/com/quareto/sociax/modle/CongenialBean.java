/*
 * Carries a page of suggested people to the discover lists and, through DataBean, a message about
 * one person. Gson fills the descriptive fields from the server's answer, while the two
 * constructors build a message with only cardType, uid and what_Type set. Equality and hashing
 * rest on uid alone, so such a message matches the fetched person it refers to.
 */
package com.quareto.sociax.modle;

import java.util.List;

/**
 * People to discover (like-minded or possibly known), filled by Gson from {"data": [{uid, uname,
 * remark, avatar {avatar_original}, user_group (group icon URLs)}, ...]}. A DataBean is also
 * posted on the EventBus to say a user's card changed.
 */
public class CongenialBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int uid;
        private String uname;
        private String remark;
        private AvatarBean avatar;
        private List<String> user_group;
        /**
         * Local only: the card list the user came from (1002 like-minded, 1003 possibly known),
         * and the change posted (7001 followed, 7002 unfollowed).
         */
        private int cardType;
        /**
         * Stays 0 when the bean is built by Gson or by the two-argument constructor.
         */
        private int what_Type;

        /**
         * Leaves what_Type at 0, and the Gson fields (name, remark, avatar, groups) stay null.
         */
        public DataBean(int cardType, int uid) {
            this.cardType = cardType;
            this.uid = uid;
        }

        public DataBean(int cardType, int uid, int whatType) {
            this.cardType = cardType;
            this.uid = uid;
            this.what_Type = whatType;
        }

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

        public List<String> getUser_group() {
            return user_group;
        }

        public int getWhat_Type() {
            return what_Type;
        }

        /**
         * One person is equal to another with the same uid.
         */
        @Override
        public boolean equals(Object o) {
            // Compares only uid and ignores cardType and what_Type, so a message bean built from a
            // uid matches the fetched person in List.indexOf, contains or remove.
            return o instanceof DataBean && ((DataBean) o).uid == uid;
        }

        @Override
        public int hashCode() {
            return uid;
        }

        public static class AvatarBean {
            private String avatar_original;

            public String getAvatar_original() {
                return avatar_original;
            }
        }
    }
}
