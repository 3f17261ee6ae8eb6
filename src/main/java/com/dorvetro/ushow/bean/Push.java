/*
 * Push payload; msg has no SerializedName, so it maps to the key "msg".
 */
package com.dorvetro.ushow.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 推送信息
 */
public class Push {
    public String msg;

    @SerializedName("push_type")
    public int type;

    @SerializedName("unread_count")
    public int unreadCount;

    @SerializedName("col_id")
    public int colId;
}
