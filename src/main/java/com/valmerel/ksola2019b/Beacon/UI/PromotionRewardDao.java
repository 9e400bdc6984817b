/*
 * Gson target of the reward API response; Frag_VideoPromotion maps the result.error code to a
 * message.
 */
package com.valmerel.ksola2019b.Beacon.UI;

import com.google.gson.annotations.SerializedName;

public class PromotionRewardDao {
    @SerializedName(value = "result")
    Error result;

    class Error {
        @SerializedName(value = "error")
        String error;
    }
}
