/*
 * Read-only holders for a reply list parsed from JSON: a total count and the replies, each with
 * its text, creation time and the replying user's account name. No setters exist, so values come
 * only from parsing into the private fields.
 */
package com.android.norletra.phone.entity;

import java.util.List;

/**
 * 纸飞机的回复 (social/plane/discuss/); filled by Gson.
 */
public class AirPlaneGetReplyEntity {
    private int count;
    private List<ReplyResults> results;

    public int getCount() {
        return count;
    }

    public List<ReplyResults> getResults() {
        return results;
    }

    public static class ReplyResults {
        private String content;
        private String create_time;
        private UserInfo user_info;

        public String getContent() {
            return content;
        }

        public String getCreate_time() {
            return create_time;
        }

        public UserInfo getUser_info() {
            return user_info;
        }
    }

    public static class UserInfo {
        private String account_name;

        public String getAccount_name() {
            return account_name;
        }
    }
}
