/*
 * Gson-mapped outfit post (搭配) as sent by the server, carrying its author, stylist details,
 * counters, status and image lists. Two integer flags stay private behind accessors that convert
 * them to booleans: is_liked counts only 1 as liked, and col_is_read counts only an explicit 0 as
 * new. The setters write the same 1 or 0 encoding back, so values changed locally read the same
 * way as values parsed from the server.
 */
package com.dorvetro.ushow.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 搭配
 */
public class Collocation implements Serializable {

    public static final int TYPE_COLLOCATION = 1;
    public static final int TYPE_SELECTION = 2;

    // 等待造型师回复
    public static final int STATE_WAIT_RESPONSE = 1;
    // 造型师已回复
    public static final int STATE_STYLIST_RESPONSE = 2;
    // 造型师已确认
    public static final int STATE_STYLIST_CONFIRM = 3;
    // 用户已确认
    public static final int STATE_USER_CONFIRM = 4;

    // 已关闭
    public static final int STATE_CLOSE = 0;

    @SerializedName("col_id")
    public int id;

    @SerializedName("user_id")
    public int userId;

    @SerializedName("user_name")
    public String userName;

    @SerializedName("user_resource_icon")
    public String userResIcon;

    @SerializedName("col_type")
    public int colType;

    @SerializedName("col_imgs")
    public ArrayList<String> images;

    @SerializedName("col_content")
    public String content;

    @SerializedName("col_share_url")
    public String shareUrl;

    @SerializedName("col_stylist_id")
    public int stylistId;

    @SerializedName("col_stylist_name")
    public String stylistName;

    @SerializedName("col_stylist_icon")
    public String stylistIcon;

    @SerializedName("col_stylist_level_name")
    public String stylistLevelName;

    @SerializedName("col_like_count")
    public int likeCount;

    @SerializedName("col_discuss_count")
    public int discussCount;

    @SerializedName("col_comment_count")
    public int commentCount;

    @SerializedName("col_status")
    public int status;

    @SerializedName("col_vote_count")
    public int voteCount;

    /**
     * Kept as a raw int from "is_vote", with no boolean accessor, unlike liked.
     */
    @SerializedName("is_vote")
    public int vote;

    @SerializedName("is_liked")
    private int liked;

    @SerializedName("col_createtime")
    public String createTime;

    @SerializedName("col_updatetime")
    public String updateTime;

    /**
     * Boxed so that a missing "col_is_read" key stays null, which isNew reads as not new.
     */
    @SerializedName("col_is_read")
    private Integer isRead;

    /**
     * Nested list, with one inner list of image strings for each entry of the server's
     * "col_selection_imgs" array.
     */
    @SerializedName("col_selection_imgs")
    public List<ArrayList<String>> selections;

    public boolean isLike() {
        return liked == 1;
    }

    /**
     * Stores 1 or 0, the same encoding that Gson reads from "is_liked".
     */
    public void setLike(boolean like) {
        liked = like ? 1 : 0;
    }

    /**
     * Only an explicit 0 counts as new; null or 1 both give false.
     */
    public boolean isNew() {
        return isRead != null && isRead == 0;
    }

    /**
     * setRead(false) stores 0, which makes isNew return true.
     */
    public void setRead(boolean isRead) {
        this.isRead = isRead ? 1 : 0;
    }

}
