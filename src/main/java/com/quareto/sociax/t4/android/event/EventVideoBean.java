/*
 * Carries a parsed video upload reply; the getters return the fields unchanged.
 */
package com.quareto.sociax.t4.android.event;

/**
 * The reply to a video upload, filled by Gson from the keys video_id, video_path, image_path (the
 * cover), image_width and image_height.
 */
public class EventVideoBean {

    private String video_id;
    private String video_path;
    private String image_path;
    /**
     * Width and height are strings, so callers must parse them before computing sizes; a missing
     * key leaves null.
     */
    private String image_width;
    private String image_height;

    public String getVideoId() {
        return video_id;
    }

    public String getVideoPath() {
        return video_path;
    }

    public String getImagePath() {
        return image_path;
    }

    public String getImageWidth() {
        return image_width;
    }

    public String getImageHeight() {
        return image_height;
    }
}
