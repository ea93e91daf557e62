/*
 * Pairs the reply flag with the comment entries. list is null rather than empty if the key is
 * missing.
 */
package com.zenleren.interestingsale.entity;

import java.util.List;

/** Reply of comment/list. */
public class CommentList {
    private boolean success;
    private List<CommentItem> list;

    public boolean isSuccess() {
        return success;
    }

    public List<CommentItem> getList() {
        return list;
    }
}
