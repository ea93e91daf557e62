/*
 * Holds a success flag and a list of topic entries, each with a title, icon and url; there are no
 * setters, so the fields are only read through the getters.
 */
package com.zenleren.interestingsale.entity;

import java.util.List;

/** Reply of index/topic. */
public class Topic {
    private boolean success;
    private List<TopicItem> topicList;

    public boolean isSuccess() {
        return success;
    }

    public List<TopicItem> getTopicList() {
        // Returned as stored, with no null check.
        return topicList;
    }

    public static class TopicItem {
        private String title;
        private String icon;
        private String url;

        public String getTitle() {
            return title;
        }

        public String getIcon() {
            return icon;
        }

        public String getUrl() {
            return url;
        }
    }
}
