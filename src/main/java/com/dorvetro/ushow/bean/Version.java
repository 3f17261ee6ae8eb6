/*
 * Gson-mapped app version entry with an id, a version code kept as a String, a url, release text,
 * and integer status and force fields.
 */
package com.dorvetro.ushow.bean;

import com.google.gson.annotations.SerializedName;

public class Version {
    @SerializedName("version_id")
    public int id;

    @SerializedName("version_code")
    public String code;

    @SerializedName("version_url")
    public String url;

    @SerializedName("version_content")
    public String content;

    @SerializedName("version_status")
    public int status;

    @SerializedName("version_force")
    public int force;

}
