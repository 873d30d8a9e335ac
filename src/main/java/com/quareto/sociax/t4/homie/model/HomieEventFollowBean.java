/*
 * Models a reply made of a status code, a message and a data part whose entries are split into
 * lists named A to Z, plus one list read from the JSON key "#". getSortBeans flattens those lists
 * into one list, in A to Z order with "#" last. On the way it writes each entry's group name into
 * that entry's alphabet field, so every item in the flat list carries its section. Each DBean
 * entry holds a uid, uname, score, remark, intro, an AvatarBean of five size strings,
 * intersection_count and a list of user_group strings.
 */
package com.quareto.sociax.t4.homie.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * status and msg are kept as plain values and are not checked here; data has no initial value, so
 * it stays null until set or filled, and callers must check it before calling getSortBeans.
 */
public class HomieEventFollowBean {

    private int status;
    private String msg;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Each letter group starts as an empty list, so a group that is never set stays empty rather
     * than null, and getSortBeans can run on a fresh instance; a setter given null breaks this,
     * and addGroup then throws a NullPointerException when it loops over that group.
     */
    public static class DataBean {
        // Field names match the JSON keys of the alphabetical groups
        private List<DBean> A = new ArrayList<>();
        private List<DBean> B = new ArrayList<>();
        private List<DBean> C = new ArrayList<>();
        private List<DBean> D = new ArrayList<>();
        private List<DBean> E = new ArrayList<>();
        private List<DBean> F = new ArrayList<>();
        private List<DBean> G = new ArrayList<>();
        private List<DBean> H = new ArrayList<>();
        private List<DBean> I = new ArrayList<>();
        private List<DBean> J = new ArrayList<>();
        private List<DBean> K = new ArrayList<>();
        private List<DBean> L = new ArrayList<>();
        private List<DBean> M = new ArrayList<>();
        private List<DBean> N = new ArrayList<>();
        private List<DBean> O = new ArrayList<>();
        private List<DBean> P = new ArrayList<>();
        private List<DBean> Q = new ArrayList<>();
        private List<DBean> R = new ArrayList<>();
        private List<DBean> S = new ArrayList<>();
        private List<DBean> T = new ArrayList<>();
        private List<DBean> U = new ArrayList<>();
        private List<DBean> V = new ArrayList<>();
        private List<DBean> W = new ArrayList<>();
        private List<DBean> X = new ArrayList<>();
        private List<DBean> Y = new ArrayList<>();
        private List<DBean> Z = new ArrayList<>();
        /**
         * The key "#" is not a legal Java field name, so SerializedName maps it onto Special;
         * getSortBeans appends this group after Z.
         */
        @SerializedName("#")
        private List<DBean> Special = new ArrayList<>();


        /**
         * Builds a new list on every call, walking the groups in a fixed order, so items come out
         * grouped by letter and, inside a group, in the order that group's list holds them. The
         * items are the same DBean objects the groups hold, not copies, so the alphabet each one
         * gets is also visible through the group getters. Example: A has two entries, "#" has one
         * and every other group is empty; the result has three items, the first two with alphabet
         * "A" and the last with "#".
         */
        public List<DBean> getSortBeans() {
            List<DBean> sortBeans = new ArrayList<>();
            addGroup(sortBeans, A, "A");
            addGroup(sortBeans, B, "B");
            addGroup(sortBeans, C, "C");
            addGroup(sortBeans, D, "D");
            addGroup(sortBeans, E, "E");
            addGroup(sortBeans, F, "F");
            addGroup(sortBeans, G, "G");
            addGroup(sortBeans, H, "H");
            addGroup(sortBeans, I, "I");
            addGroup(sortBeans, J, "J");
            addGroup(sortBeans, K, "K");
            addGroup(sortBeans, L, "L");
            addGroup(sortBeans, M, "M");
            addGroup(sortBeans, N, "N");
            addGroup(sortBeans, O, "O");
            addGroup(sortBeans, P, "P");
            addGroup(sortBeans, Q, "Q");
            addGroup(sortBeans, R, "R");
            addGroup(sortBeans, S, "S");
            addGroup(sortBeans, T, "T");
            addGroup(sortBeans, U, "U");
            addGroup(sortBeans, V, "V");
            addGroup(sortBeans, W, "W");
            addGroup(sortBeans, X, "X");
            addGroup(sortBeans, Y, "Y");
            addGroup(sortBeans, Z, "Z");
            // Placing "#" after Z makes it the final section of the flat list.
            addGroup(sortBeans, Special, "#");
            return sortBeans;
        }

        /**
         * Tags each entry of group with the given name, then appends the whole group to sortBeans
         * in its own order; an empty group adds nothing, and a null entry inside a group makes
         * setAlphabet throw.
         */
        private void addGroup(List<DBean> sortBeans, List<DBean> group, String alphabet) {
            for (DBean bean : group) {
                // This overwrites any earlier alphabet, such as one read from JSON or passed to
                // the DBean constructor, with the group's name.
                bean.setAlphabet(alphabet);
            }
            sortBeans.addAll(group);
        }


        /**
         * Each letter getter returns the live list rather than a copy, so entries added through it
         * appear in the next getSortBeans call.
         */
        public List<DBean> getA() {
            return A;
        }

        /**
         * Each letter setter stores the given list by reference, replacing the empty default; null
         * must not be passed, since addGroup loops over every group.
         */
        public void setA(List<DBean> a) {
            A = a;
        }

        public List<DBean> getB() {
            return B;
        }

        public void setB(List<DBean> b) {
            B = b;
        }

        public List<DBean> getC() {
            return C;
        }

        public void setC(List<DBean> c) {
            C = c;
        }

        public List<DBean> getD() {
            return D;
        }

        public void setD(List<DBean> d) {
            D = d;
        }

        public List<DBean> getE() {
            return E;
        }

        public void setE(List<DBean> e) {
            E = e;
        }

        public List<DBean> getF() {
            return F;
        }

        public void setF(List<DBean> f) {
            F = f;
        }

        public List<DBean> getG() {
            return G;
        }

        public void setG(List<DBean> g) {
            G = g;
        }

        public List<DBean> getH() {
            return H;
        }

        public void setH(List<DBean> h) {
            H = h;
        }

        public List<DBean> getI() {
            return I;
        }

        public void setI(List<DBean> i) {
            I = i;
        }

        public List<DBean> getJ() {
            return J;
        }

        public void setJ(List<DBean> j) {
            J = j;
        }

        public List<DBean> getK() {
            return K;
        }

        public void setK(List<DBean> k) {
            K = k;
        }

        public List<DBean> getL() {
            return L;
        }

        public void setL(List<DBean> l) {
            L = l;
        }

        public List<DBean> getM() {
            return M;
        }

        public void setM(List<DBean> m) {
            M = m;
        }

        public List<DBean> getN() {
            return N;
        }

        public void setN(List<DBean> n) {
            N = n;
        }

        public List<DBean> getO() {
            return O;
        }

        public void setO(List<DBean> o) {
            O = o;
        }

        public List<DBean> getP() {
            return P;
        }

        public void setP(List<DBean> p) {
            P = p;
        }

        public List<DBean> getQ() {
            return Q;
        }

        public void setQ(List<DBean> q) {
            Q = q;
        }

        public List<DBean> getR() {
            return R;
        }

        public void setR(List<DBean> r) {
            R = r;
        }

        public List<DBean> getS() {
            return S;
        }

        public void setS(List<DBean> s) {
            S = s;
        }

        public List<DBean> getT() {
            return T;
        }

        public void setT(List<DBean> t) {
            T = t;
        }

        public List<DBean> getU() {
            return U;
        }

        public void setU(List<DBean> u) {
            U = u;
        }

        public List<DBean> getV() {
            return V;
        }

        public void setV(List<DBean> v) {
            V = v;
        }

        public List<DBean> getW() {
            return W;
        }

        public void setW(List<DBean> w) {
            W = w;
        }

        public List<DBean> getX() {
            return X;
        }

        public void setX(List<DBean> x) {
            X = x;
        }

        public List<DBean> getY() {
            return Y;
        }

        public void setY(List<DBean> y) {
            Y = y;
        }

        public List<DBean> getZ() {
            return Z;
        }

        public void setZ(List<DBean> z) {
            Z = z;
        }

        /**
         * Special is the group read from the JSON key "#"; its getter and setter follow the same
         * rules as the letter groups.
         */
        public List<DBean> getSpecial() {
            return Special;
        }

        public void setSpecial(List<DBean> special) {
            Special = special;
        }

        /**
         * One entry inside a group; once getSortBeans has run, alphabet holds the name of the
         * group that contains it, whatever it held before.
         */
        public static class DBean {

            /**
             * Null until set by the setter, the constructor or getSortBeans; after getSortBeans it
             * is one of "A" to "Z" or "#".
             */
            private String alphabet;
            private int uid;
            private String uname;
            private int score;
            private String remark;
            private String intro;
            private AvatarBean avatar;
            /**
             * Names such as intersection_count and user_group keep their underscores because Gson
             * matches JSON keys to field names as written unless a SerializedName says otherwise.
             */
            private int intersection_count;
            private List<String> user_group;

            /**
             * Stores each argument as given; avatar and user_group are kept by reference, so later
             * changes to those objects show through this entry.
             */
            public DBean(String alphabet, int uid, String uname, int score, String remark, String intro, AvatarBean avatar, int intersection_count, List<String> user_group) {
                this.alphabet = alphabet;
                this.uid = uid;
                this.uname = uname;
                this.score = score;
                this.remark = remark;
                this.intro = intro;
                this.avatar = avatar;
                this.intersection_count = intersection_count;
                this.user_group = user_group;
            }

            /**
             * Declaring the nine-argument constructor removes the implicit default one, so this
             * constructor is what lets code create an empty DBean and fill it through setters.
             */
            public DBean() {

            }

            public String getAlphabet() {
                return alphabet;
            }

            public void setAlphabet(String alphabet) {
                this.alphabet = alphabet;
            }

            public int getUid() {
                return uid;
            }

            public void setUid(int uid) {
                this.uid = uid;
            }

            public String getUname() {
                return uname;
            }

            public void setUname(String uname) {
                this.uname = uname;
            }

            public int getScore() {
                return score;
            }

            public void setScore(int score) {
                this.score = score;
            }

            public String getRemark() {
                return remark;
            }

            public void setRemark(String remark) {
                this.remark = remark;
            }

            public String getIntro() {
                return intro;
            }

            public void setIntro(String intro) {
                this.intro = intro;
            }

            public AvatarBean getAvatar() {
                return avatar;
            }

            public void setAvatar(AvatarBean avatar) {
                this.avatar = avatar;
            }

            public int getIntersection_count() {
                return intersection_count;
            }

            public void setIntersection_count(int intersection_count) {
                this.intersection_count = intersection_count;
            }

            public List<String> getUser_group() {
                return user_group;
            }

            public void setUser_group(List<String> user_group) {
                this.user_group = user_group;
            }

            /**
             * Five avatar strings, one per size name from original down to tiny; the class sets
             * none of them, so each stays null until set or read from JSON.
             */
            public static class AvatarBean {

                private String avatar_original;
                private String avatar_big;
                private String avatar_middle;
                private String avatar_small;
                private String avatar_tiny;

                public String getAvatar_original() {
                    return avatar_original;
                }

                public void setAvatar_original(String avatar_original) {
                    this.avatar_original = avatar_original;
                }

                public String getAvatar_big() {
                    return avatar_big;
                }

                public void setAvatar_big(String avatar_big) {
                    this.avatar_big = avatar_big;
                }

                public String getAvatar_middle() {
                    return avatar_middle;
                }

                public void setAvatar_middle(String avatar_middle) {
                    this.avatar_middle = avatar_middle;
                }

                public String getAvatar_small() {
                    return avatar_small;
                }

                public void setAvatar_small(String avatar_small) {
                    this.avatar_small = avatar_small;
                }

                public String getAvatar_tiny() {
                    return avatar_tiny;
                }

                public void setAvatar_tiny(String avatar_tiny) {
                    this.avatar_tiny = avatar_tiny;
                }
            }
        }
    }
}
