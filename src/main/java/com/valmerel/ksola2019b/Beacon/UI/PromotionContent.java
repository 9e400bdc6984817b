/*
 * Holds one page of a promotion: Gson fills it through the SerializedName keys, and a Parcel
 * carries it so it can travel in Bundles and Intents. Frag_VideoPromotion reads its contentUrl,
 * desc1 and desc2.
 */
package com.valmerel.ksola2019b.Beacon.UI;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PromotionContent implements Parcelable{

    @SerializedName(value = "contentType")
    public String contentType;
    @SerializedName(value = "contentUrl")
    public String contentUrl;
    @SerializedName(value = "desc1")
    public String desc1;
    @SerializedName(value = "desc2")
    public String desc2;
    @SerializedName(value = "quizType")
    public int quizType;
    @SerializedName(value = "quiz")
    public String quiz;
    @SerializedName(value = "correctAnswer")
    public int correctAnswer;
    @SerializedName(value = "answers")
    public ArrayList<Answers> answers;

    public PromotionContent() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in exactly the order the Parcel constructor reads them, since Parcel
        // values come back by position, not by name.
        dest.writeString(this.contentType);
        dest.writeString(this.contentUrl);
        dest.writeString(this.desc1);
        dest.writeString(this.desc2);
        dest.writeInt(this.quizType);
        dest.writeString(this.quiz);
        dest.writeInt(this.correctAnswer);
        dest.writeTypedList(this.answers);
    }

    protected PromotionContent(Parcel in) {
        this.contentType = in.readString();
        this.contentUrl = in.readString();
        this.desc1 = in.readString();
        this.desc2 = in.readString();
        this.quizType = in.readInt();
        this.quiz = in.readString();
        this.correctAnswer = in.readInt();
        // Rebuilds the answers list with Answers.CREATOR, pairing with writeTypedList; a null list
        // written there reads back as null.
        this.answers = in.createTypedArrayList(Answers.CREATOR);
    }

    public static final Parcelable.Creator<PromotionContent> CREATOR = new Parcelable.Creator<PromotionContent>() {
        @Override
        public PromotionContent createFromParcel(Parcel source) {
            return new PromotionContent(source);
        }

        @Override
        public PromotionContent[] newArray(int size) {
            return new PromotionContent[size];
        }
    };
}
