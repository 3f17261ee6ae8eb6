/*
 * Gson-mapped notification linked to an outfit by colId. status stays private, and isRead treats
 * only 2 as read, so 0, 1 or any other value counts as unread.
 */
package com.dorvetro.ushow.bean;

import com.google.gson.annotations.SerializedName;

public class Message {
    @SerializedName("col_id")
    public int colId;

    @SerializedName("un_type")
    public int type;

    @SerializedName("un_title")
    public String title;

    @SerializedName("un_content")
    public String message;

    @SerializedName("un_createtime")
    public String date;

    @SerializedName("un_status")
    private int status;

    public boolean isRead() {
        return status == 2;
    }
}
