/*
 * Holds the school picker's data: schools with their majors, and a separate education list.
 * SchoolBean and its nested MajorBean are Parcelable, so a picked school can go into a Parcel with
 * its majors included. EducationBean is not Parcelable. Gson fills fields by name, so maior_id
 * must keep that spelling to match its JSON key.
 */
package com.quareto.sociax.t4.homie.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The schools of a city and the education levels, filled by Gson from {"data": {"school": [{id,
 * name, major: [{maior_id, title}, ...]}, ...], "education": [{education_id, title}, ...]}}.
 */
public class HomieSchoolBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<SchoolBean> school;
        private List<EducationBean> education;

        public List<SchoolBean> getSchool() {
            return school;
        }

        public List<EducationBean> getEducation() {
            return education;
        }

        public static class SchoolBean implements Parcelable {
            private int id;
            private String name;
            private List<MajorBean> major;

            /**
             * The read order must mirror writeToParcel: id, name, then the major list.
             */
            protected SchoolBean(Parcel in) {
                id = in.readInt();
                name = in.readString();
                // MajorBean.CREATOR pairs with writeTypedList. A null major list comes back null,
                // not empty.
                major = in.createTypedArrayList(MajorBean.CREATOR);
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(id);
                dest.writeString(name);
                // Each MajorBean writes itself through its own writeToParcel. Adding a MajorBean
                // field means changing both its Parcel constructor and its writeToParcel.
                dest.writeTypedList(major);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Android needs this field to be public, static and named CREATOR to rebuild the
             * object from a Parcel.
             */
            public static final Creator<SchoolBean> CREATOR = new Creator<SchoolBean>() {
                @Override
                public SchoolBean createFromParcel(Parcel in) {
                    return new SchoolBean(in);
                }

                @Override
                public SchoolBean[] newArray(int size) {
                    return new SchoolBean[size];
                }
            };

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public List<MajorBean> getMajor() {
                return major;
            }

            public static class MajorBean implements Parcelable {
                /**
                 * Spelled as the JSON key. Renaming the field would leave it 0 after Gson parsing.
                 */
                private int maior_id;
                private String title;

                /**
                 * Same order as writeToParcel below: maior_id, then title.
                 */
                protected MajorBean(Parcel in) {
                    maior_id = in.readInt();
                    title = in.readString();
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeInt(maior_id);
                    dest.writeString(title);
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                public static final Creator<MajorBean> CREATOR = new Creator<MajorBean>() {
                    @Override
                    public MajorBean createFromParcel(Parcel in) {
                        return new MajorBean(in);
                    }

                    @Override
                    public MajorBean[] newArray(int size) {
                        return new MajorBean[size];
                    }
                };

                public int getMaior_id() {
                    return maior_id;
                }

                public String getTitle() {
                    return title;
                }
            }
        }

        /**
         * Unlike SchoolBean, this is not Parcelable, so it cannot be written to a Parcel as is.
         */
        public static class EducationBean {
            private int education_id;
            private String title;

            public int getEducation_id() {
                return education_id;
            }

            public String getTitle() {
                return title;
            }
        }
    }
}
