/*
 * Gson-mapped comment (点评) on an outfit. matchesId holds the outfit's "col_id", the key
 * Collocation uses as its id. images stays null when the key is absent.
 */
package com.dorvetro.ushow.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 点评
 */
public class Comment {
    @SerializedName("ccm_id")
    public int id;

    @SerializedName("col_id")
    public int matchesId;

    @SerializedName("user_id")
    public int userId;

    @SerializedName("user_name")
    public String userName;

    @SerializedName("user_resource_icon")
    public String userIcon;

    @SerializedName("ccm_content")
    public String content;

    @SerializedName("ccm_imgs")
    public ArrayList<String> images;

    @SerializedName("ccm_createtime")
    public String createTime;
}
