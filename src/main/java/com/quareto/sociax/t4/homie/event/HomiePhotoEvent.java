/*
 * Bundles a list of photo entries, a position and a title, all fixed at construction. Only the
 * list has a getter, and it returns the same reference that was passed in.
 */
package com.quareto.sociax.t4.homie.event;

import com.quareto.sociax.t4.homie.model.HomiePhotoBean;

import java.util.List;

public class HomiePhotoEvent {

    private List<HomiePhotoBean.DataBean> photos;
    private int position;
    private String title;

    public HomiePhotoEvent(List<HomiePhotoBean.DataBean> photos, int position, String title) {
        this.photos = photos;
        this.position = position;
        this.title = title;
    }

    public List<HomiePhotoBean.DataBean> getPhotos() {
        return photos;
    }

}
