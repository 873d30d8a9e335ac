/*
 * Holds the full user card as one tree. data carries the user's own profile, counts, credit and
 * tags, and intersection groups what the viewer shares with them, down to each friend's follow
 * state. The small beans (AvatarBean, TitleBean, the credit chain, FollowStatusBean) sit at the
 * top level and are reused by several parents. A JSON shape change there affects every place that
 * uses them. Only FollowStatusBean has a setter; everything else stays as Gson read it.
 */
package com.quareto.sociax.t4.homie.model;

import com.quareto.sociax.t4.model.SchoolModel;

import java.util.List;

/**
 * A user's card, filled by Gson from {"data": {uid, uname, sex (2 = female), avatar
 * {avatar_small, avatar_middle}, user_group (group icon URLs), user_data {follower_count,
 * following_count}, user_credit {credit {score {value}}}, tags [HomieHabitTagsBean], intersection
 * {count, school [SchoolModel], home {province {title}, city {title}} or null, tags
 * [HomieHabitTagsBean: "兴趣" then "目标"], friend [{uid, uname, remark, score, intersection_count,
 * avatar, user_group, follow_status {following}}]}}}. intersection is what the viewer shares with
 * the user.
 */
public class HomieUserCardBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int uid;
        private String uname;
        /**
         * Only 2 has a meaning here, so a check like sex == 2 treats 0 and 1 alike.
         */
        private int sex;
        /**
         * The same AvatarBean type serves FriendBean, so avatar_small and avatar_middle must be
         * the keys in both places.
         */
        private AvatarBean avatar;
        private List<String> user_group;
        private UserDataBean user_data;
        /**
         * The score sits three levels down, at getUser_credit().getCredit().getScore().getValue().
         * Each step is null when its key is missing, so check every link.
         */
        private UserCreditBean user_credit;
        /**
         * These are the user's own tags; the tags shared with the viewer are the separate
         * intersection.getTags().
         */
        private List<HomieHabitTagsBean> tags;
        private IntersectionBean intersection;

        public int getUid() {
            return uid;
        }

        public String getUname() {
            return uname;
        }

        public int getSex() {
            return sex;
        }

        public AvatarBean getAvatar() {
            return avatar;
        }

        public List<String> getUser_group() {
            return user_group;
        }

        public UserDataBean getUser_data() {
            return user_data;
        }

        public UserCreditBean getUser_credit() {
            return user_credit;
        }

        public List<HomieHabitTagsBean> getTags() {
            return tags;
        }

        public IntersectionBean getIntersection() {
            return intersection;
        }

        public static class IntersectionBean {
            /**
             * count comes straight from the JSON. Nothing here derives it from the lists, so it is
             * not checked against their sizes.
             */
            private int count;
            private List<SchoolModel> school;
            /**
             * Check for null first, since the JSON may send null. Then read names as
             * getHome().getCity().getTitle() or getHome().getProvince().getTitle().
             */
            private HomeBean home;
            /**
             * Index 0 is the interests group and index 1 the goals group, in the order the server
             * sends; code that reads by index relies on that order.
             */
            private List<HomieHabitTagsBean> tags;
            private List<FriendBean> friend;

            public int getCount() {
                return count;
            }

            public List<SchoolModel> getSchool() {
                return school;
            }

            public HomeBean getHome() {
                return home;
            }

            public List<HomieHabitTagsBean> getTags() {
                return tags;
            }

            public List<FriendBean> getFriend() {
                return friend;
            }

            public static class HomeBean {
                private TitleBean province;
                private TitleBean city;

                public TitleBean getProvince() {
                    return province;
                }

                public TitleBean getCity() {
                    return city;
                }
            }

            public static class FriendBean {
                private int uid;
                private String uname;
                private String remark;
                private int score;
                private int intersection_count;
                private AvatarBean avatar;
                private List<String> user_group;
                /**
                 * The only friend field that can change after parsing, through
                 * FollowStatusBean.setFollowing.
                 */
                private FollowStatusBean follow_status;

                public int getUid() {
                    return uid;
                }

                public String getUname() {
                    return uname;
                }

                public String getRemark() {
                    return remark;
                }

                public int getScore() {
                    return score;
                }

                public int getIntersection_count() {
                    return intersection_count;
                }

                public AvatarBean getAvatar() {
                    return avatar;
                }

                public List<String> getUser_group() {
                    return user_group;
                }

                public FollowStatusBean getFollow_status() {
                    return follow_status;
                }
            }
        }
    }

    public static class AvatarBean {
        private String avatar_small;
        private String avatar_middle;

        public String getAvatar_small() {
            return avatar_small;
        }

        public String getAvatar_middle() {
            return avatar_middle;
        }
    }

    /**
     * Shared by province and city, each a bare object with one title key.
     */
    public static class TitleBean {
        private String title;

        public String getTitle() {
            return title;
        }
    }

    public static class UserDataBean {
        private int follower_count;
        private int following_count;

        public int getFollower_count() {
            return follower_count;
        }

        public int getFollowing_count() {
            return following_count;
        }
    }

    public static class UserCreditBean {
        private CreditBean credit;

        public CreditBean getCredit() {
            return credit;
        }
    }

    public static class CreditBean {
        private ScoreBean score;

        public ScoreBean getScore() {
            return score;
        }
    }

    public static class ScoreBean {
        private int value;

        public int getValue() {
            return value;
        }
    }

    /**
     * following is 1 when the viewer follows the friend, 0 when not.
     */
    public static class FollowStatusBean {
        private int following;

        public int getFollowing() {
            return following;
        }

        /**
         * Changes only the local value. Nothing here checks it, so set 1 or 0 to keep the server's
         * meaning.
         */
        public void setFollowing(int following) {
            this.following = following;
        }
    }
}
