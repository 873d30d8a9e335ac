/*
 * Holds a page of the user's own events. The JSON count key has no field, so Gson drops it and the
 * page size must come from data.size(). Unlike HomieEventBean rows, these rows carry no organiser.
 */
package com.quareto.sociax.t4.model;

import java.util.List;

/**
 * A page of the user's events, filled by Gson from {"count": n, "data": [{eid, name, image, stime,
 * etime (unix seconds), manNumber (0 = unlimited), enrollment_count}, ...]}.
 */
public class EventListModel {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int eid;
        private String name;
        private String image;
        private long stime;
        private long etime;
        /**
         * 0 means no cap, so a check like enrollment_count >= manNumber must skip 0; otherwise
         * every unlimited event reads as full.
         */
        private int manNumber;
        private int enrollment_count;

        public int getEid() {
            return eid;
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
    }
}
