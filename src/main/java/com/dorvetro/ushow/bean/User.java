/*
 * Gson-mapped user profile with follow state, counters and unread flags. Integer flags are private
 * and read through boolean accessors that accept only 1, so null, 0 or any other value gives
 * false. The count getters turn a count of zero or less into an empty string for display.
 */
package com.dorvetro.ushow.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 用户
 */
public class User implements Serializable {

    @SerializedName("user_id")
    public int uid;

    @SerializedName("user_name")
    public String name;

    @SerializedName("user_icon")
    public String icon;

    /**
     * Boxed so that a missing "is_follow" key stays null, which isFollow reads as false.
     */
    @SerializedName("is_follow")
    private Integer isFollow;

    @SerializedName("uf_fllow_each")
    private Integer followEach;

    @SerializedName("cv_option")
    public String option;

    @SerializedName("user_fans_count")
    public int fansCount;

    @SerializedName("user_fllow_count")
    public int followCount;

    @SerializedName("is_stylist")
    private int isStylist;

    /**
     * Filled from the server key "discussCount", even though the field is named for selections.
     */
    @SerializedName("discussCount")
    public int selectionCount;

    // 点评统计
    public int commentCount;

    // 消息统计
    @SerializedName("notice_count")
    public int messageCount;

    // 是否有新的粉丝
    @SerializedName("unread_fans")
    private Integer unreadFans;

    // 是否有未读的关注
    @SerializedName("unread_follow")
    private Integer unreadFollow;

    public boolean isStylist() {
        return isStylist == 1;
    }

    /**
     * For example, 12 gives "12人" and 0 gives "", so an empty label hides the count.
     */
    public String getFollowCount() {
        return followCount > 0 ? followCount + "人" : "";
    }

    public String getFansCount() {
        return fansCount > 0 ? fansCount + "人" : "";
    }

    /**
     * Formats commentCount; 3 gives "3条", and 0 gives "".
     */
    public String getCollocationCount() {
        return commentCount > 0 ? commentCount + "条" : "";
    }

    public String getSelectionCount() {
        return selectionCount > 0 ? selectionCount + "条" : "";
    }

    /**
     * Returns -1 when "uf_fllow_each" was not sent, so callers can tell a missing value from 0.
     */
    public int getFollowEach() {
        return followEach == null ? -1 : followEach;
    }

    /**
     * These setters store the raw status code, and only 1 later reads as true in isFollowEach or
     * isFollow.
     */
    public void setFollowEach(int status) {
        followEach = status;
    }

    public void setFollow(int status) {
        isFollow = status;
    }

    public boolean isFollowEach() {
        return followEach != null && followEach == 1;
    }

    public boolean isFollow() {
        return isFollow != null && isFollow == 1;
    }

    public boolean hasUnreadFans() {
        return unreadFans != null && unreadFans == 1;
    }

    public boolean hasUnreadFollow() {
        return unreadFollow != null && unreadFollow == 1;
    }
}
