/*
 * Collects registration input through setters, with no parsing or checks; every field stays 0 or
 * null until set, and the getters return exactly what was stored.
 */
package com.quareto.sociax.t4.model;

/**
 * What a new account is registered with: area, city and province ids, name, hometown text, the SMS
 * code, phone, sex, the uploaded avatar's URL and size, and the schools as a JSON array text.
 */
public class ModelRegister {

    private int area;
    private int city;
    private int province;
    private String username;
    private String location;
    /**
     * Kept as an int, so a code with leading zeros such as 0123 is stored as 123.
     */
    private int code;
    private String phone;
    private int sex;
    /**
     * The avatar's URL, height and width are set separately; nothing here ties them together.
     */
    private String avatarUrl;
    private int avatarH;
    private int avatarW;
    /**
     * Plain text of a JSON array; it is neither parsed nor validated here.
     */
    private String school;

    public int getArea() {
        return area;
    }

    public void setArea(int area) {
        this.area = area;
    }

    public int getCity() {
        return city;
    }

    public void setCity(int city) {
        this.city = city;
    }

    public int getProvince() {
        return province;
    }

    public void setProvince(int province) {
        this.province = province;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getAvatarH() {
        return avatarH;
    }

    public void setAvatarH(int avatarH) {
        this.avatarH = avatarH;
    }

    public int getAvatarW() {
        return avatarW;
    }

    public void setAvatarW(int avatarW) {
        this.avatarW = avatarW;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }
}
