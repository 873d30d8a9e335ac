/*
 * An immutable pair of image URLs stored as given without checks; ModelWeibo builds one per
 * non-video attachment and reads the small URL for its photo list.
 */
package com.quareto.sociax.t4.model;

import java.io.Serializable;

/**
 * An image attached to a post: its original and small URLs (attach_origin, attach_small).
 */
public class ModelImageAttach implements Serializable {

    private String origin;
    private String small;

    public ModelImageAttach(String origin, String small) {
        this.origin = origin;
        this.small = small;
    }

    public String getOrigin() {
        return origin;
    }

    public String getSmall() {
        return small;
    }
}
