/*
 * Parcelable holder for the logged-in user's profile, so it can be passed between Android
 * components in a Parcel. writeToParcel writes the fields, and readFromParcel reads them back in
 * the same fixed order; CREATOR uses the private constructor to rebuild an instance this way.
 * String getters never return null and substitute an empty string instead, while toString prints
 * the raw values, so unset fields show as null there.
 */
package com.android.norletra.phone.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 登陆用户信息
 * 
 */
public class LoginEntity implements Parcelable {
    private String province;
    private int ue_id;
    private String phone;
    private int u_id;
    private String account_name;
    private String icon;
    private String city;
    private String nick_name;
    private int approved_status;
    private int company_id;
    private String real_name;
    private String token;
    private String role;
    private String company_name;
    private int gender;
    private String email;

    public String getProvince() {
        // Null maps to an empty string here and in every other String getter, so callers need no
        // null check; int fields that were never set read as 0.
        return province == null ? "" : province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public int getUe_id() {
        return ue_id;
    }

    public void setUe_id(int ue_id) {
        this.ue_id = ue_id;
    }

    public String getPhone() {
        return phone == null ? "" : phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getU_id() {
        return u_id;
    }

    public void setU_id(int u_id) {
        this.u_id = u_id;
    }

    public String getAccount_name() {
        return account_name == null ? "" : account_name;
    }

    public void setAccount_name(String account_name) {
        this.account_name = account_name;
    }

    public String getIcon() {
        return icon == null ? "" : icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getCity() {
        return city == null ? "" : city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getNick_name() {
        return nick_name == null ? "" : nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public int getApproved_status() {
        return approved_status;
    }

    public void setApproved_status(int approved_status) {
        this.approved_status = approved_status;
    }

    public int getCompany_id() {
        return company_id;
    }

    public void setCompany_id(int company_id) {
        this.company_id = company_id;
    }

    public String getReal_name() {
        return real_name == null ? "" : real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getToken() {
        return token == null ? "" : token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRole() {
        return role == null ? "" : role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getCompany_name() {
        return company_name == null ? "" : company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getEmail() {
        return email == null ? "" : email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public int describeContents() {
        // 0 declares that the flattened contents hold no file descriptors.
        return 0;
    }

    /**
     * Public no-argument constructor for building an entity field by field through the setters.
     */
    public LoginEntity() {
    }

    /**
     * Used only by CREATOR, to rebuild an instance from a parcel.
     */
    private LoginEntity(Parcel in) {
        this.readFromParcel(in);
    }

    // 测试写入读取
    @Override
    public String toString() {
        // Prints each field as name=value followed by a comma and newline, the token included,
        // using the raw fields, so unset strings appear as null.
        StringBuilder builder = new StringBuilder();
        builder.append("province=" + this.province).append(",\n")
                .append("ue_id=" + this.ue_id).append(",\n")
                .append("phone=" + this.phone).append(",\n").append("u_id=" + this.u_id)
                .append(",\n").append("account_name=" + this.account_name).append(",\n")
                .append("icon=" + this.icon).append(",\n").append("city=" + this.city).append(",\n")
                .append("nick_name=" + this.nick_name).append(",\n")
                .append("approved_status=" + this.approved_status).append(",\n")
                .append("company_id=" + this.company_id).append(",\n")
                .append("real_name=" + this.real_name).append(",\n").append("token=" + this.token)
                .append(",\n").append("role=" + this.role).append(",\n")
                .append("company_name=" + this.company_name).append(",\n")
                .append("gender=" + this.gender).append(",\n").append("email=" + this.email)
                .append(",\n");

        return builder.toString();
    }

    /**
     * Reads must mirror writeToParcel exactly: sixteen values, with strings and ints at the same
     * positions. A new field has to go at the same spot in both methods, or every later value
     * shifts into the wrong field.
     */
    public void readFromParcel(Parcel in) {
        // 顺序与下方write相对应
        this.province = in.readString();
        this.ue_id = in.readInt();
        this.phone = in.readString();
        this.u_id = in.readInt();
        this.account_name = in.readString();
        this.icon = in.readString();
        this.city = in.readString();
        this.nick_name = in.readString();
        this.approved_status = in.readInt();
        this.company_id = in.readInt();
        this.real_name = in.readString();
        this.token = in.readString();
        this.role = in.readString();
        this.company_name = in.readString();
        this.gender = in.readInt();
        this.email = in.readString();

    }

    /**
     * flags is not consulted. Null strings pass through Parcel.writeString and come back null, and
     * the getters then turn them into empty strings.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // 顺序与上方read相对应
        out.writeString(this.province);
        out.writeInt(this.ue_id);
        out.writeString(this.phone);
        out.writeInt(this.u_id);
        out.writeString(this.account_name);
        out.writeString(this.icon);
        out.writeString(this.city);
        out.writeString(this.nick_name);
        out.writeInt(this.approved_status);
        out.writeInt(this.company_id);
        out.writeString(this.real_name);
        out.writeString(this.token);
        out.writeString(this.role);
        out.writeString(this.company_name);
        out.writeInt(this.gender);
        out.writeString(this.email);

    }

    /**
     * Framework entry point for unparcelling; newArray lets the framework build typed arrays of
     * entities.
     */
    public static final Parcelable.Creator<LoginEntity> CREATOR = new Parcelable.Creator<LoginEntity>() {

        @Override
        public LoginEntity[] newArray(int size) {
            return new LoginEntity[size];
        }

        @Override
        public LoginEntity createFromParcel(Parcel source) {
            LoginEntity rslt = new LoginEntity(source);
            return rslt;
        }
    };

}
