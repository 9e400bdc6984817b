/*
 * Five string values that Gson fills from the matching JSON keys; the class carries data, no
 * behaviour.
 */
package com.valmerel.ksola2019b.Beacon.UI;

import com.google.gson.annotations.SerializedName;

public class DAOAppTour {
    @SerializedName("id")
    String id;

    @SerializedName("registrationCode")
    String registrationCode;

    @SerializedName("event")
    String event;

    @SerializedName("token")
    String token;

    @SerializedName("device")
    String device;


}
