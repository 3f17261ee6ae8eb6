/*
 * Serializable pair naming the comment being answered and its author, set through the constructor.
 */
package com.dorvetro.ushow.bean;

import java.io.Serializable;

/**
 * 回复实体类
 */
public class Reply implements Serializable {

    // 回复的评论Id
    public int commentId;

    // 评论的用户名
    public String userName;

    public Reply(int commentId, String userName) {
        this.commentId = commentId;
        this.userName = userName;
    }
}
