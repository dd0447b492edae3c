/*
 * Read-only holders for one page of a note list parsed from JSON: the next and previous page
 * values plus the notes, each with id, text, creation time, type, media url, screenshot and share
 * url.
 */
package com.android.norletra.phone.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 我的说说 (note/notelist); filled by Gson.
 */
public class MineSayEntity {
    private String next;
    private String previous;
    private List<MineSayResults> results;

    public String getNext() {
        return next;
    }

    public String getPrevious() {
        return previous;
    }

    public List<MineSayResults> getResults() {
        return results;
    }

    /**
     * Each note is Serializable with a fixed serialVersionUID, so a single note can be put into an
     * Intent or Bundle extra, while the page wrapper, which is not Serializable, cannot.
     */
    public static class MineSayResults implements Serializable {
        private static final long serialVersionUID = 1L;
        private int id;
        private String content;
        private String create_time;
        /** 1 for a PDF note, else a video note */
        private int type;
        private String url;
        private String screenshot;
        private String share_url;

        public int getId() {
            return id;
        }

        public String getContent() {
            return content;
        }

        public String getCreate_time() {
            return create_time;
        }

        public int getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public String getScreenshot() {
            return screenshot;
        }

        public String getShare_url() {
            return share_url;
        }
    }
}
