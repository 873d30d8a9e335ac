/*
 * A plain holder of the banner list, with getters only. Nothing here checks type or data, so
 * readers must handle values outside the five named types themselves.
 */
package com.quareto.sociax.t4.homie.model;

import java.util.List;

/**
 * The home screen's banners, filled by Gson from {"banner": [{title, image, type, data}, ...]}.
 * type is "url", "weibo", "user", "event" or "topic"; data is the URL or the id of the target.
 */
public class HomieBannerBean {

    /**
     * This is null, not empty, when the response has no banner key, because Gson then leaves the
     * field unset.
     */
    private List<BannerBean> banner;

    public List<BannerBean> getBanner() {
        return banner;
    }

    public static class BannerBean {
        private String title;
        private String image;
        private String type;
        private String data;

        public String getTitle() {
            return title;
        }

        public String getImage() {
            return image;
        }

        public String getType() {
            return type;
        }

        public String getData() {
            return data;
        }
    }
}
