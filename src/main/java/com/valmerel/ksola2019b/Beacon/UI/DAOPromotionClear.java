/*
 * Gson target whose single field takes the JSON "result" array as strings.
 */
package com.valmerel.ksola2019b.Beacon.UI;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DAOPromotionClear {
    @SerializedName("result")
    ArrayList<String> result;

}
