/*
 * Holds the message reply as a flag and a list of entries. Each entry has avatar, title, update
 * time and content, all as strings.
 */
package com.zenleren.interestingsale.entity;

import java.util.List;

/** Reply of information/list. */
public class MessageList {
    private boolean success;
    private List<ListBean> list;

    public boolean isSuccess() {
        return success;
    }

    public List<ListBean> getList() {
        return list;
    }

    /**
     * update_time is kept as a string, so no time conversion happens in this type. Each field is
     * null when its key is missing.
     */
    public static class ListBean {
        private String avatar;
        private String title;
        private String update_time;
        private String content;

        public String getAvatar() {
            return avatar;
        }

        public String getTitle() {
            return title;
        }

        public String getUpdate_time() {
            return update_time;
        }

        public String getContent() {
            return content;
        }
    }
}
