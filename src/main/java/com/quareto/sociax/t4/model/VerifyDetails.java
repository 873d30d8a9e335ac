/*
 * Holds the details of one verification record, built from a JSON object and then read or adjusted
 * through plain getters and setters. The JSON constructor is the only parser. It copies each
 * top-level key only when present and descends into the nested "usergroup",
 * "user_verified_category", "one_card" and "student_card" objects and the "school" array. Absent
 * keys keep Java defaults, and the attachment list starts empty. The local-card flags and
 * attach_type are never read from JSON; callers set them. toString prints every field.
 */
package com.quareto.sociax.t4.model;

import com.google.gson.Gson;
import com.quareto.sociax.thinksnsbase.bean.SociaxItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @类名: VerifyDetails
 * @描述: 认证详情实体类。
 * */
public class VerifyDetails extends SociaxItem {
    private int id;
    private int verified;

    /**
     * Can be written twice during parsing: first from the top-level "usergroup_id" key, then from
     * "usergroup.user_group_id".
     */
    private int usergroup_id;
    private String user_group_name;
    private String user_group_icon;
    private int is_authenticate;

    private String company;
    private String realname;
    private String idcard;
    private String phone;
    private String info;
    /**
     * Despite the name, this holds ModelAttach objects rather than raw ids. The list is created
     * here, so the JSON constructor appends to an empty list.
     */
    private List<ModelAttach> attach_id = new ArrayList<ModelAttach>();//attach的id
    private String reason;
    private VerifyModel user_verified_category;

    /**
     * Filled from "one_card.attach_id". It stays 0 when that object is missing or has no numeric
     * id.
     */
    private int mOneCardId;//一卡通
    private String mOneCardUrl;
    /**
     * Never set by the JSON constructor, so it stays false until setLocalOneCard is called. The
     * same holds for isLocalStudentCard and attach_type.
     */
    private boolean isLocalOneCard;

    private int mStudentCardId;//学生证
    private String mStudentCardUrl;
    private boolean isLocalStudentCard;

    private int attach_type;//附件类型


    /**
     * Parsed only from the first element of the "school" array.
     */
    private SchoolModel schoolModel;

    @Override
    public boolean checkValid() {
        return false;
    }

    @Override
    public String getUserface() {
        return null;
    }

    public VerifyDetails() {
        super();
    }

    /**
     * A null argument leaves every field at its default. Otherwise each key is copied only when
     * present, so a partial object updates only the matching fields.
     */
    public VerifyDetails(JSONObject jsonObject) {
        if (jsonObject != null) {
            if (jsonObject.has("id")) {
                setId(jsonObject.optInt("id"));
            }

            if (jsonObject.has("verified")) {
                setVerified(jsonObject.optInt("verified"));
            }

            if (jsonObject.has("usergroup_id")) {
                setUsergroup_id(jsonObject.optInt("usergroup_id"));
            }

            // This block runs after the top-level "usergroup_id" read, so the nested id wins. For
            // example, {"usergroup_id":3,"usergroup":{"user_group_id":5}} ends with usergroup_id
            // 5. A "usergroup" value that is JSON null or not an object is skipped.
            if (jsonObject.has("usergroup")) {
                if (jsonObject.optJSONObject("usergroup") != null) {
                    JSONObject group = jsonObject.optJSONObject("usergroup");
                    if (group.has("user_group_id")) {
                        setUsergroup_id(group.optInt("user_group_id"));
                    }

                    if (group.has("user_group_name")) {
                        setUser_group_name(group.optString("user_group_name"));
                    }

                    if (group.has("user_group_icon")) {
                        setUser_group_icon(group.optString("user_group_icon"));
                    }

                    if (group.has("is_authenticate")) {
                        setIs_authenticate(group.optInt("is_authenticate"));
                    }
                }
            }

            if (jsonObject.has("company")) {
                setCompany(jsonObject.optString("company"));
            }

            if (jsonObject.has("realname")) {
                setRealname(jsonObject.optString("realname"));
            }

            if (jsonObject.has("idcard")) {
                setIdcard(jsonObject.optString("idcard"));
            }

            if (jsonObject.has("phone")) {
                setPhone(jsonObject.optString("phone"));
            }

            if (jsonObject.has("info")) {
                setInfo(jsonObject.optString("info"));
            }

            // Each element is wrapped in a ModelAttach and appended to the list created with the
            // field. A JSON null or any value that is no array leaves the list empty.
            if (jsonObject.has("attach_id")) {
                if (jsonObject.optJSONArray("attach_id") != null) {
                    JSONArray array = jsonObject.optJSONArray("attach_id");
                    for (int i = 0; i < array.length(); i++) {
                        attach_id.add(new ModelAttach(array.optJSONObject(i)));
                    }
                }
            }

            if (jsonObject.has("reason")) {
                setReason(jsonObject.optString("reason"));
            }

            // A VerifyModel is created whenever the key holds anything but JSON null. If the value
            // is not an object, verify is null and is still passed to the VerifyModel constructor.
            if (jsonObject.has("user_verified_category")) {
                if (!jsonObject.isNull("user_verified_category")) {
                    JSONObject verify = jsonObject.optJSONObject("user_verified_category");
                    user_verified_category = new VerifyModel(verify);
                    // Applies the category id as a string after construction, replacing whatever
                    // the VerifyModel constructor stored in that property.
                    if (verify != null&&verify.has("user_verified_category_id")) {
                        user_verified_category.setVerify_id(verify.optString("user_verified_category_id"));
                    }
                }
            }

            // No has() check is needed here, because optJSONObject returns null both when the key
            // is absent and when the value is not an object. Inside the block, a missing
            // "attach_id" gives 0 and a missing "url" gives an empty string.
            if (jsonObject.optJSONObject("one_card") != null) {
                JSONObject oneCard = jsonObject.optJSONObject("one_card");
                setOneCardId(oneCard.optInt("attach_id"));
                setOneCardUrl(oneCard.optString("url"));
            }

            // Follows the same rules as "one_card", filling the student-card id and URL.
            if (jsonObject.optJSONObject("student_card") != null) {
                JSONObject studentCard = jsonObject.optJSONObject("student_card");
                setStudentCardId(studentCard.optInt("attach_id"));
                setStudentCardUrl(studentCard.optString("url"));
            }

            // Only index 0 is used, and later elements are ignored. optString(0) turns that
            // element back into JSON text for Gson to map onto SchoolModel. An empty array hands
            // Gson an empty string.
            if (jsonObject.optJSONArray("school") != null) {
                JSONArray schools = jsonObject.optJSONArray("school");
                setSchoolModel(new Gson().fromJson(schools.optString(0), SchoolModel.class));
            }

        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getVerified() {
        return verified;
    }

    public void setVerified(int verified) {
        this.verified = verified;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    /**
     * Returns the field itself, so changes made through the returned list change this object.
     */
    public List<ModelAttach> getAttach_id() {
        return attach_id;
    }

    /**
     * Replaces the list reference outright; nothing is copied or merged with the existing entries.
     */
    public void setAttach_id(List<ModelAttach> attach_id) {
        this.attach_id = attach_id;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public VerifyModel getUser_verified_category() {
        return user_verified_category;
    }

    public void setUser_verified_category(VerifyModel user_verified_category) {
        this.user_verified_category = user_verified_category;
    }

    public int getUsergroup_id() {
        return usergroup_id;
    }

    public void setUsergroup_id(int usergroup_id) {
        this.usergroup_id = usergroup_id;
    }

    public String getUser_group_name() {
        return user_group_name;
    }

    public void setUser_group_name(String user_group_name) {
        this.user_group_name = user_group_name;
    }

    public String getUser_group_icon() {
        return user_group_icon;
    }

    public void setUser_group_icon(String user_group_icon) {
        this.user_group_icon = user_group_icon;
    }

    public int getIs_authenticate() {
        return is_authenticate;
    }

    public void setIs_authenticate(int is_authenticate) {
        this.is_authenticate = is_authenticate;
    }

    /**
     * Returns the id read from "one_card", or whatever setOneCardId last stored.
     */
    public int getOneCardId() {
        return mOneCardId;
    }

    public void setOneCardId(int mOneCardId) {
        this.mOneCardId = mOneCardId;
    }

    public String getOneCardUrl() {
        return mOneCardUrl;
    }

    public void setOneCardUrl(String mOneCardUrl) {
        this.mOneCardUrl = mOneCardUrl;
    }

    public int getStudentCardId() {
        return mStudentCardId;
    }

    public void setStudentCardId(int mStudentCardId) {
        this.mStudentCardId = mStudentCardId;
    }

    public String getStudentCardUrl() {
        return mStudentCardUrl;
    }

    public void setStudentCardUrl(String mStudentCardUrl) {
        this.mStudentCardUrl = mStudentCardUrl;
    }

    public SchoolModel getSchoolModel() {
        return schoolModel;
    }

    public void setSchoolModel(SchoolModel schoolModel) {
        this.schoolModel = schoolModel;
    }

    public int getAttach_type() {
        return attach_type;
    }

    public void setAttach_type(int attach_type) {
        this.attach_type = attach_type;
    }

    /**
     * Only setLocalOneCard changes this flag; parsing leaves it false.
     */
    public boolean isLocalOneCard() {
        return isLocalOneCard;
    }

    public void setLocalOneCard(boolean localOneCard) {
        isLocalOneCard = localOneCard;
    }

    public boolean isLocalStudentCard() {
        return isLocalStudentCard;
    }

    public void setLocalStudentCard(boolean localStudentCard) {
        isLocalStudentCard = localStudentCard;
    }

    /**
     * Lists every field, including the ID card number and phone number. The attachments and nested
     * models appear through their own toString output.
     */
    @Override
    public String toString() {
        return "VerifyDetails{" +
                "id=" + id +
                ", verified=" + verified +
                ", usergroup_id=" + usergroup_id +
                ", user_group_name='" + user_group_name + '\'' +
                ", user_group_icon='" + user_group_icon + '\'' +
                ", is_authenticate=" + is_authenticate +
                ", company='" + company + '\'' +
                ", realname='" + realname + '\'' +
                ", idcard='" + idcard + '\'' +
                ", phone='" + phone + '\'' +
                ", info='" + info + '\'' +
                ", attach_id=" + attach_id +
                ", reason='" + reason + '\'' +
                ", user_verified_category=" + user_verified_category +
                ", mOneCardId=" + mOneCardId +
                ", mOneCardUrl='" + mOneCardUrl + '\'' +
                ", isLocalOneCard=" + isLocalOneCard +
                ", mStudentCardId=" + mStudentCardId +
                ", mStudentCardUrl='" + mStudentCardUrl + '\'' +
                ", isLocalStudentCard=" + isLocalStudentCard +
                ", attach_type=" + attach_type +
                ", schoolModel=" + schoolModel +
                '}';
    }
}
