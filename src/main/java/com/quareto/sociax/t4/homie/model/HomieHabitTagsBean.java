/*
 * Holds tag groups as Gson reads them. Only the child tags are Parcelable, so a single tag can go
 * into a Parcel but a group cannot. Tags made on the device use the title-only constructors and
 * keep id 0. Equality by title lets a user-typed tag match a server tag with the same text
 * whatever its id.
 */
package com.quareto.sociax.t4.homie.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A group of tags ("兴趣" or "目标"), filled by Gson from {id, title, child: [{id, title, init},
 * ...]}. init is true for a tag the user made.
 */
public class HomieHabitTagsBean {

    private int id;
    private String title;
    private List<ChildBean> child;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<ChildBean> getChild() {
        return child;
    }

    public static class ChildBean implements Parcelable {
        private int id;
        private String title;
        private boolean init;

        public ChildBean(String title) {
            this.title = title;
        }

        public ChildBean(String title, boolean init) {
            this.title = title;
            this.init = init;
        }

        /**
         * Reads in the order writeToParcel writes: int, string, then byte. Changing one side alone
         * shifts every later field.
         */
        protected ChildBean(Parcel in) {
            id = in.readInt();
            title = in.readString();
            init = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(title);
            // The boolean goes as one byte, 1 or 0, and reads back as true for any non-zero byte.
            dest.writeByte((byte) (init ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ChildBean> CREATOR = new Creator<ChildBean>() {
            @Override
            public ChildBean createFromParcel(Parcel in) {
                return new ChildBean(in);
            }

            @Override
            public ChildBean[] newArray(int size) {
                return new ChildBean[size];
            }
        };

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public boolean isInit() {
            return init;
        }

        /**
         * Renaming changes equals and hashCode. Take a tag out of any HashSet or HashMap key
         * before renaming it and put it back after.
         */
        public void changeInitName(String title) {
            this.title = title;
        }

        /**
         * Tags are equal by title.
         */
        @Override
        public boolean equals(Object o) {
            // A null title on this side makes the tag unequal to everything, itself included.
            return o instanceof ChildBean && title != null && title.equals(((ChildBean) o).title);
        }

        @Override
        public int hashCode() {
            return title == null ? 0 : title.hashCode();
        }
    }
}
