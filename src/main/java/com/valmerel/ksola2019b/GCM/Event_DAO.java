/*
 * Gson model for one event record. Each @SerializedName key maps to a public String field, so even
 * is_delete and the timestamps arrive as text. Keys absent from the JSON leave their fields null.
 */
package com.valmerel.ksola2019b.GCM;

import com.google.gson.annotations.SerializedName;

public class Event_DAO {
    @SerializedName("address")
    public String address;
    @SerializedName("color")
    public String color;
    @SerializedName("createdAt")
    public String createdAt;
    @SerializedName("description")
    public String description;
    @SerializedName("eventId")
    public String eventId;
    @SerializedName("id")
    public String id;
    @SerializedName("is_delete")
    public String is_delete;
    @SerializedName("map")
    public String map;
    @SerializedName("place")
    public String place;
    @SerializedName("tel")
    public String tel;
    @SerializedName("title")
    public String title;
    @SerializedName("updatedAt")
    public String updatedAt;
    @SerializedName("user")
    public String user;
}
