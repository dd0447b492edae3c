/*
 * Holds one parsed response of social/plane/: result, next and a list of entries, each with owner
 * info and images in nested classes. Fields are private with getters only, so only
 * reflection-based parsing such as Gson fills them.
 */
package com.android.norletra.phone.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 纸飞机列表 (social/plane/); filled by Gson, so each field is named after its JSON key.
 */
public class AirPlaneGetEntity implements Serializable {
    /**
     * A fixed serialVersionUID lets Java serialization read stored objects as long as the fields
     * stay compatible.
     */
    private static final long serialVersionUID = 1L;
    /** set only on the client's failure marker */
    private String result;
    private String next;
    private List<AirPlaneResults> results;

    public String getResult() {
        return result;
    }

    public String getNext() {
        return next;
    }

    public List<AirPlaneResults> getResults() {
        return results;
    }

    @Override
    public String toString() {
        // result is left out of the text form.
        return "AirPlaneGetEntity{next=" + next + ", results=" + results + "}";
    }

    public static class AirPlaneResults implements Serializable {
        private static final long serialVersionUID = 1L;
        private int id;
        private String content;
        private String create_time;
        /**
         * Kept as the JSON string; nothing here converts it to a boolean.
         */
        private String is_inPlaneApron;
        private OwnerInfo owner_info;
        private List<AirPlaneImages> images;

        public int getId() {
            return id;
        }

        public String getContent() {
            return content;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getIs_inPlaneApron() {
            return is_inPlaneApron;
        }

        public OwnerInfo getOwner_info() {
            return owner_info;
        }

        public List<AirPlaneImages> getImages() {
            return images;
        }

        @Override
        public String toString() {
            // owner_info, images and is_inPlaneApron are not shown.
            return "{id=" + id + ", content=" + content + ", create_time=" + create_time + "}";
        }
    }

    public static class OwnerInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        private String icon;
        private String account_name;

        public String getIcon() {
            return icon;
        }

        public String getAccount_name() {
            return account_name;
        }
    }

    /**
     * Wraps the single image field of one element of images.
     */
    public static class AirPlaneImages implements Serializable {
        private static final long serialVersionUID = 1L;
        private String image;

        public String getImage() {
            return image;
        }
    }
}
