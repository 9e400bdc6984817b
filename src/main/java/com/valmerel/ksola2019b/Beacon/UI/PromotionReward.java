/*
 * Gson-mapped reward entry, a contentUrl and a name, that can travel through a Parcel.
 */
package com.valmerel.ksola2019b.Beacon.UI;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PromotionReward implements Parcelable {

    @SerializedName(value = "contentUrl")
    String contentUrl;
    @SerializedName(value = "name")
    String name;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the order the Parcel constructor reads them back: contentUrl, then name.
        dest.writeString(this.contentUrl);
        dest.writeString(this.name);
    }

    public PromotionReward() {
    }

    protected PromotionReward(Parcel in) {
        this.contentUrl = in.readString();
        this.name = in.readString();
    }

    public static final Parcelable.Creator<PromotionReward> CREATOR = new Parcelable.Creator<PromotionReward>() {
        @Override
        public PromotionReward createFromParcel(Parcel source) {
            return new PromotionReward(source);
        }

        @Override
        public PromotionReward[] newArray(int size) {
            return new PromotionReward[size];
        }
    };
}
