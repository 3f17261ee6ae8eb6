/*
 * Voters grouped by option under "option_1" to "option_3"; all has no annotation, so it maps to
 * the key "all".
 */
package com.dorvetro.ushow.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Vote {
    @SerializedName("option_1")
    public List<User> option1;

    @SerializedName("option_2")
    public List<User> option2;

    @SerializedName("option_3")
    public List<User> option3;

    public List<User> all;
}
