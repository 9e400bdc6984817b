/*
 * Gson model of the reply to the token post in BudUtil.postData. postData compares the top-level
 * version with the nested apps.version. When the nested one is greater as a float, it passes
 * apps.url to the caller's CallVerCheck. All other fields are plain strings that keep whatever
 * text the JSON carries, or null when the key is absent.
 */
package com.valmerel.ksola2019b.GCM;

import com.google.gson.annotations.SerializedName;

public class GcmCall_DAO {
    @SerializedName("apps")
    public Apps apps;
    @SerializedName("bundle")
    public String bundle;
    @SerializedName("createdAt")
    public String createdAt;
    @SerializedName("device")
    public String device;
    @SerializedName("event")
    public String event;
    @SerializedName("os")
    public String os;
    @SerializedName("regDate")
    public String regDate;
    @SerializedName("token")
    public String token;
    @SerializedName("type")
    public String type;
    @SerializedName("updatedAt")
    public String updatedAt;
    @SerializedName("version")
    public String version;

    public class Apps {
        @SerializedName("bundle")
        public String bundle;
        @SerializedName("createdAt")
        public String createdAt;
        @SerializedName("id")
        public String id;
        @SerializedName("type")
        public String type;
        @SerializedName("updatedAt")
        public String updatedAt;
        @SerializedName("url")
        public String url;
        @SerializedName("version")
        public String version;
    }
}
