/*
 * Holds the record reply as a success flag and a list of records, each with a title, a count and a
 * time.
 */
package com.zenleren.interestingsale.entity;

import java.util.List;

/** Reply of user/game/num/record. */
public class CountRecordList {
    private boolean success;
    private List<DataBean> data;

    public boolean isSuccess() {
        return success;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String title;
        /**
         * count and get_time are both strings, so they are shown exactly as sent. No number
         * parsing or date formatting happens in this type.
         */
        private String count;
        private String get_time;

        public String getTitle() {
            return title;
        }

        public String getCount() {
            return count;
        }

        public String getGet_time() {
            return get_time;
        }
    }
}
