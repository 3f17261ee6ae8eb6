/*
 * Gson-mapped account record. The server sends its flags as integers, and the two boolean
 * accessors treat only the value 1 as true; 0, 2 or any other value reads as false.
 */
package com.dorvetro.ushow.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Account implements Serializable {

    public static final int TYPE_USER = 0;
    public static final int TYPE_STYLIST = 1;

    @SerializedName("user_id")
    public int id;

    @SerializedName("user_name")
    public String name;

    @SerializedName("user_icon")
    public String icon;

    @SerializedName("need_rename")
    private int needRename;

    @SerializedName("is_stylist")
    private int isStylist;

    public boolean needRename() {
        return needRename == 1;
    }

    public boolean isStylist() {
        return isStylist == 1;
    }

}
