/*
 * Carries picture data through an Android Parcel: writeToParcel and the Parcel constructor must
 * handle id, url and oriUrl in the same order. Instances are otherwise built empty and filled by
 * the setters.
 */
package com.quareto.sociax.t4.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture handed to the photo viewer: its index in the list, its display URL and its
 * original URL.
 */
public class ModelPhoto implements Parcelable {

    private int id;
    private String url;
    private String oriUrl;

    public ModelPhoto() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; swapping two reads would put a URL into the
     * wrong field.
     */
    protected ModelPhoto(Parcel in) {
        id = in.readInt();
        url = in.readString();
        oriUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(url);
        dest.writeString(oriUrl);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * Android needs this public static CREATOR field to rebuild the object and its arrays from a
     * Parcel.
     */
    public static final Creator<ModelPhoto> CREATOR = new Creator<ModelPhoto>() {
        @Override
        public ModelPhoto createFromParcel(Parcel in) {
            return new ModelPhoto(in);
        }

        @Override
        public ModelPhoto[] newArray(int size) {
            return new ModelPhoto[size];
        }
    };

    public void setId(int id) {
        this.id = id;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setOriUrl(String oriUrl) {
        this.oriUrl = oriUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getOriUrl() {
        return oriUrl;
    }
}
