/*
 * Gson-mapped clothing item. Its type field is read from "cc_id", the same key ClothesType uses as
 * its id, which ties each item to a category; ClothesType.getClothesCount reads its images list.
 */
package com.dorvetro.ushow.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Clothes implements Serializable {

    @SerializedName("clothes_id")
    public int id;

    @SerializedName("user_id")
    public int userId;

    @SerializedName("cc_id")
    public int type;

    @SerializedName("clothes_content")
    public String description;

    @SerializedName("clothes_imgs")
    public ArrayList<String> images;

    @SerializedName("clothes_createtime")
    public String createTime;

}
