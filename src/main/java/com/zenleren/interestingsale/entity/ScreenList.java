/*
 * Holds the reply flag and a list of entries, each a title and a url string.
 */
package com.zenleren.interestingsale.entity;

import java.util.List;

/** Reply of sales/liveRecord/list. */
public class ScreenList {
    public boolean success;
    public List<Screen> list;

    public static class Screen {
        public String title;
        public String url;
    }
}
