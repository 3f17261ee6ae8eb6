/*
 * Carries only the outfit id returned under "col_id".
 */
package com.dorvetro.ushow.bean;

import com.google.gson.annotations.SerializedName;

public class PostResult {
    @SerializedName("col_id")
    public int colId;
}
