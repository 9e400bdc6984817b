/*
 * Promotion record returned by the promotion endpoints, parsed by Gson through its SerializedName
 * keys and passed between screens as a Parcelable. It carries the company's text and logo, the
 * promotion type, visit and reward flags, reward details and a list of content items.
 */
package com.valmerel.ksola2019b.Beacon.UI;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PromotionServer implements Parcelable {

    @SerializedName(value = "promotionId")
    public String promotionId;
    @SerializedName(value = "companyName")
    public String companyName;
    @SerializedName(value = "description")
    public String description;
    @SerializedName(value = "companyLogo")
    public String companyLogo;
    @SerializedName(value = "promotionType")
    public String promotionType;
    /**
     * visit decides whether Promotion_Adapter shows the beacon icon as on or off.
     */
    @SerializedName(value = "visit")
    public boolean visit;
    @SerializedName(value = "reward")
    public boolean reward;
    @SerializedName(value = "rewardButton")
    public String rewardButton;
    @SerializedName(value = "rewardNumber")
    public String rewardNumber;
    @SerializedName(value = "rewardInfo")
    public PromotionReward rewardInfo;
    @SerializedName(value = "content")
    public ArrayList<PromotionContent> content;

    public PromotionServer() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The writes must follow the exact order in which the Parcel constructor reads; a new field
     * must go in at the same position on both sides.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.promotionId);
        dest.writeString(this.companyName);
        dest.writeString(this.description);
        dest.writeString(this.companyLogo);
        dest.writeString(this.promotionType);
        // Booleans travel as one byte, 1 for true and 0 for false; reading treats any non-zero
        // byte as true.
        dest.writeByte(this.visit ? (byte) 1 : (byte) 0);
        dest.writeByte(this.reward ? (byte) 1 : (byte) 0);
        dest.writeString(this.rewardButton);
        dest.writeString(this.rewardNumber);
        // writeParcelable also records the class name, so readParcelable can rebuild the object
        // with PromotionReward's class loader. A null is written and read back as null.
        dest.writeParcelable(this.rewardInfo, flags);
        // A null list is written as a marker, and createTypedArrayList turns it back into null.
        dest.writeTypedList(this.content);
    }

    protected PromotionServer(Parcel in) {
        this.promotionId = in.readString();
        this.companyName = in.readString();
        this.description = in.readString();
        this.companyLogo = in.readString();
        this.promotionType = in.readString();
        this.visit = in.readByte() != 0;
        this.reward = in.readByte() != 0;
        this.rewardButton = in.readString();
        this.rewardNumber = in.readString();
        this.rewardInfo = in.readParcelable(PromotionReward.class.getClassLoader());
        this.content = in.createTypedArrayList(PromotionContent.CREATOR);
    }

    public static final Parcelable.Creator<PromotionServer> CREATOR = new Parcelable.Creator<PromotionServer>() {
        @Override
        public PromotionServer createFromParcel(Parcel source) {
            return new PromotionServer(source);
        }

        @Override
        public PromotionServer[] newArray(int size) {
            return new PromotionServer[size];
        }
    };
}
