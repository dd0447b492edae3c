package com.android.norletra.phone.entity;

import java.util.List;

/**
 * 我的盒子、我的获得 (social/plane/parking-apron); filled by Gson.
 */
public class MyBoxEntity {
    /** set only on the client's failure marker */
    private String result;
    private String next;
    private List<Results> results;

    public String getResult() {
        return result;
    }

    public String getNext() {
        return next;
    }

    public List<Results> getResults() {
        return results;
    }

    public static class Results {
        private int id;
        private PlaneInfos plane_info;
        private int new_message_num;

        public int getId() {
            return id;
        }

        public PlaneInfos getPlane_info() {
            return plane_info;
        }

        public int getNew_message_num() {
            return new_message_num;
        }
    }

    /** the plane of a row, in the shape of a plane of the plane lists */
    public static class PlaneInfos extends AirPlaneGetEntity.AirPlaneResults {
        private static final long serialVersionUID = 1L;
    }
}
