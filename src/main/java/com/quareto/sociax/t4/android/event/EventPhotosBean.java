/*
 * Holds a parsed upload reply. Field names mirror the JSON keys so Gson can fill them by
 * reflection, and the getters expose them under camel-case names.
 */
package com.quareto.sociax.t4.android.event;

import java.util.List;

/**
 * The reply to a picture upload, filled by Gson: {"data": [{attach_id, save_path, save_name,
 * width, height}, ...]}, one entry per uploaded picture in upload order.
 */
public class EventPhotosBean {

    /**
     * Null when the reply has no data key.
     */
    private List<PhotoItem> data;

    public List<PhotoItem> getData() {
        return data;
    }

    public static class PhotoItem {
        /**
         * Renaming these fields would stop Gson from matching the keys; a missing key leaves 0 or
         * null.
         */
        private int attach_id;
        private String save_path;
        private String save_name;
        private int width;
        private int height;

        public int getAttachId() {
            return attach_id;
        }

        public String getSavePath() {
            return save_path;
        }

        public String getSaveName() {
            return save_name;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
