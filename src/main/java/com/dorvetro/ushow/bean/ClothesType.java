/*
 * Gson-mapped clothing category that holds its child items, with a helper that totals images
 * across them.
 */
package com.dorvetro.ushow.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ClothesType implements Serializable {

    @SerializedName("cc_id")
    public int id;

    @SerializedName("cc_name")
    public String name;

    @SerializedName("cc_desc")
    public String desc;

    @SerializedName("cc_color")
    public String bgColor;

    @SerializedName("cc_font_color")
    public String fontColor;

    @SerializedName("cc_icon")
    public String icon;

    @SerializedName("cc_orders")
    public int order;

    /**
     * Has no SerializedName, so Gson matches it by the field name "child".
     */
    public List<Clothes> child;

    /**
     * Counts images, not items: two items with 3 and 2 images give 5. A null child list gives 0,
     * but each item's images list must be non-null.
     */
    public int getClothesCount() {
        int count = 0;
        if (child != null) {
            for (Clothes bean : child) {
                count += bean.images.size();
            }
        }
        return count;
    }
}
