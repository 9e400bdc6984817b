/*
 * A numbered answer that Gson parses through the SerializedName keys and that travels between
 * components as a Parcelable.
 */
package com.valmerel.ksola2019b.Beacon.UI;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Answers implements Parcelable {

    @SerializedName(value = "number")
    public int number;
    @SerializedName(value = "answer")
    public String answer;

    public Answers() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, number then answer, must match the read order in the Parcel
        // constructor; changing one side alone corrupts both fields.
        dest.writeInt(this.number);
        dest.writeString(this.answer);
    }

    protected Answers(Parcel in) {
        this.number = in.readInt();
        this.answer = in.readString();
    }

    public static final Parcelable.Creator<Answers> CREATOR = new Parcelable.Creator<Answers>() {
        @Override
        public Answers createFromParcel(Parcel source) {
            return new Answers(source);
        }

        @Override
        public Answers[] newArray(int size) {
            return new Answers[size];
        }
    };
}
