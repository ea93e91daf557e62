/*
 * Holds one comment: its author's avatar and nickname, the text, the chosen SKU as a string, a
 * ready-made time string and a list of image strings.
 */
package com.zenleren.interestingsale.entity;

import java.util.List;

/** One product comment. */
public class CommentItem {
    private String avatar;
    private String nickname;
    private String content;
    private String sku;
    private String create_time_str;
    /**
     * image_arr is null when the key is missing, so checking only for an empty list is not enough
     * before showing images.
     */
    private List<String> image_arr;

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public String getContent() {
        return content;
    }

    public String getSku() {
        return sku;
    }

    public String getCreate_time_str() {
        return create_time_str;
    }

    public List<String> getImage_arr() {
        return image_arr;
    }
}
