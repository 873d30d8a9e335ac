/*
 * Carries one school record between screens: the JSON parser fills the fields, and as a Parcelable
 * the record is flattened into a Parcel and rebuilt through CREATOR. The Parcel constructor must
 * read values in exactly the order writeToParcel writes them: six ints, then three Serializable
 * beans. Any new field has to sit at the same position in both. The nested beans implement
 * Serializable because they travel inside the parcel as Serializable objects.
 */
package com.quareto.sociax.t4.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One school record of a user, filled by Gson from the keys id, school_id, major_id,
 * education_id, year, class, school {name, province {title}, city {title}}, major {title} and
 * education {title}.
 */
public class SchoolModel implements Parcelable, Serializable {

    private int id;
    private int school_id;
    private int major_id;
    private int education_id;
    private int year;
    /**
     * The JSON key is class, a Java keyword, so the field has another name and the annotation maps
     * it back.
     */
    @SerializedName("class")
    private int classX;
    private SchoolBean school;
    private TitleBean major;
    private TitleBean education;

    public SchoolModel() {
    }

    protected SchoolModel(Parcel in) {
        id = in.readInt();
        school_id = in.readInt();
        major_id = in.readInt();
        education_id = in.readInt();
        year = in.readInt();
        classX = in.readInt();
        // readSerializable returns null where null was written, so a record with no school, major
        // or education comes back with that bean null.
        school = (SchoolBean) in.readSerializable();
        major = (TitleBean) in.readSerializable();
        education = (TitleBean) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(school_id);
        dest.writeInt(major_id);
        dest.writeInt(education_id);
        dest.writeInt(year);
        dest.writeInt(classX);
        dest.writeSerializable(school);
        dest.writeSerializable(major);
        dest.writeSerializable(education);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    public static final Creator<SchoolModel> CREATOR = new Creator<SchoolModel>() {
        @Override
        public SchoolModel createFromParcel(Parcel in) {
            return new SchoolModel(in);
        }

        @Override
        public SchoolModel[] newArray(int size) {
            return new SchoolModel[size];
        }
    };

    public int getId() {
        return id;
    }

    public int getSchool_id() {
        return school_id;
    }

    public int getMajor_id() {
        return major_id;
    }

    public int getEducation_id() {
        return education_id;
    }

    public int getYear() {
        return year;
    }

    public int getClassX() {
        return classX;
    }

    public SchoolBean getSchool() {
        return school;
    }

    public TitleBean getMajor() {
        return major;
    }

    public TitleBean getEducation() {
        return education;
    }

    /**
     * The school's name with its province and city, each read through a TitleBean.
     */
    public static class SchoolBean implements Serializable {
        private String name;
        private TitleBean province;
        private TitleBean city;

        public String getName() {
            return name;
        }

        public TitleBean getProvince() {
            return province;
        }

        public TitleBean getCity() {
            return city;
        }
    }

    /**
     * A major, an education level, a province or a city: only its title is shown.
     */
    public static class TitleBean implements Serializable {
        private String title;

        public String getTitle() {
            return title;
        }
    }
}
