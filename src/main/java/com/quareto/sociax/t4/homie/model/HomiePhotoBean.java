/*
 * Wraps the whole album response rather than just its list, so status and msg can be checked
 * before data is read. data is null when the response has no data key.
 */
package com.quareto.sociax.t4.homie.model;

import java.util.List;

/**
 * A user's album photos, filled by Gson from {"status": 1, "msg": text, "data": [{attach_id,
 * path (full URL), save_path, save_name}, ...]}.
 */
public class HomiePhotoBean {

    private int status;
    private String msg;
    private List<DataBean> data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int attach_id;
        /**
         * path is already a full URL and can be loaded directly; save_path and save_name are kept
         * as the server sent them.
         */
        private String path;
        private String save_path;
        private String save_name;

        public int getAttach_id() {
            return attach_id;
        }

        public String getPath() {
            return path;
        }

        public String getSave_path() {
            return save_path;
        }

        public String getSave_name() {
            return save_name;
        }
    }
}
