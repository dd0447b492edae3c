/*
 * Parcelable holder for the data used when sharing a piece of content: host and URL, descriptive
 * texts, counts stored as strings and ids that locate the shared item. writeToParcel and
 * readFromParcel move its fourteen string fields in one fixed order. CREATOR rebuilds an instance
 * from a parcel through the private constructor, which calls readFromParcel. Unlike LoginEntity,
 * the getters return fields as stored, so unset values come back null.
 */
package com.android.norletra.phone.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 分享实体
 * 
 * 
 */
public class SharedEntity implements Parcelable {
    private String host;
    private String url;
    private String timeInfo;// 时间信息
    private String dimenInfo;// 维度信息
    private String videoImg;// 视频图片
    private String mediaName;// 目录标题
    private String productName;// 产品标题
    private String star;// 收藏多少
    /**
     * Kept as a string, like star, so any numeric use needs parsing by the caller.
     */
    private String clickNum;// 点击量
    private String detail;// 详情
    private String objectId; // 分享图片objectId
    private String courseId; // 分享图片courseId
    private String curVideoPos; // 当前目录视频位置
    private String contentType; // 内容类型

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTimeInfo() {
        return timeInfo;
    }

    public void setTimeInfo(String timeInfo) {
        this.timeInfo = timeInfo;
    }

    public String getDimenInfo() {
        return dimenInfo;
    }

    public void setDimenInfo(String dimenInfo) {
        this.dimenInfo = dimenInfo;
    }

    public String getVideoImg() {
        return videoImg;
    }

    public void setVideoImg(String videoImg) {
        this.videoImg = videoImg;
    }

    public String getMediaName() {
        return mediaName;
    }

    public void setMediaName(String mediaName) {
        this.mediaName = mediaName;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getStar() {
        return star;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getClickNum() {
        return clickNum;
    }

    public void setClickNum(String clickNum) {
        this.clickNum = clickNum;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCurVideoPos() {
        return curVideoPos;
    }

    public void setCurVideoPos(String curVideoPos) {
        this.curVideoPos = curVideoPos;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * 0 means the parcelled data holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Empty constructor for filling the entity through setters.
     */
    public SharedEntity() {
    }

    /**
     * Reached through CREATOR.createFromParcel.
     */
    private SharedEntity(Parcel in) {
        this.readFromParcel(in);
    }

    // 测试写入读取
    @Override
    public String toString() {
        // Joins fields as name=value separated by a comma and newline, with no separator after the
        // last field; null fields print as null.
        StringBuilder builder = new StringBuilder();
        builder.append("host=" + this.host).append(",\n").append("url=" + this.url).append(",\n")
                .append("timeInfo=" + this.timeInfo).append(",\n")
                .append("dimenInfo=" + this.dimenInfo).append(",\n")
                .append("videoImg=" + this.videoImg).append(",\n")
                .append("mediaName=" + this.mediaName).append(",\n")
                .append("productName=" + this.productName).append(",\n")
                .append("star=" + this.star).append(",\n")
                .append("clickNum=" + this.clickNum).append(",\n").append("detail=" + this.detail)
                .append(",\n").append("objectId=" + this.objectId).append(",\n")
                .append("courseId=" + this.courseId).append(",\n")
                .append("curVideoPos=" + this.curVideoPos).append(",\n")
                .append("contentType=" + this.contentType);

        return builder.toString();
    }

    /**
     * Reads the fourteen strings in the order writeToParcel wrote them. Every entry is a plain
     * string, so reordering one side without the other silently swaps values between fields with
     * nothing to detect the mismatch.
     */
    public void readFromParcel(Parcel in) {
        // 顺序与下方write相对应
        this.host = in.readString();
        this.url = in.readString();
        this.timeInfo = in.readString();
        this.dimenInfo = in.readString();
        this.videoImg = in.readString();
        this.mediaName = in.readString();
        this.productName = in.readString();
        this.star = in.readString();
        this.clickNum = in.readString();
        this.detail = in.readString();
        this.objectId = in.readString();
        this.courseId = in.readString();
        this.curVideoPos = in.readString();
        this.contentType = in.readString();

    }

    /**
     * flags is unused. Null fields round-trip as null through writeString and readString.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // 顺序与上方read相对应
        out.writeString(this.host);
        out.writeString(this.url);
        out.writeString(this.timeInfo);
        out.writeString(this.dimenInfo);
        out.writeString(this.videoImg);
        out.writeString(this.mediaName);
        out.writeString(this.productName);
        out.writeString(this.star);
        out.writeString(this.clickNum);
        out.writeString(this.detail);
        out.writeString(this.objectId);
        out.writeString(this.courseId);
        out.writeString(this.curVideoPos);
        out.writeString(this.contentType);

    }

    /**
     * Used by the Android framework to unparcel SharedEntity instances and to build arrays of
     * them.
     */
    public static final Parcelable.Creator<SharedEntity> CREATOR = new Parcelable.Creator<SharedEntity>() {

        @Override
        public SharedEntity[] newArray(int size) {
            return new SharedEntity[size];
        }

        @Override
        public SharedEntity createFromParcel(Parcel source) {
            SharedEntity rslt = new SharedEntity(source);
            return rslt;
        }
    };

}
