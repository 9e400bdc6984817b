/*
 * Parcelable with no fields: writing stores nothing and reading consumes nothing, so each instance
 * round-trips as a new empty object.
 */
package com.valmerel.ksola2019b.Beacon.UI;

import android.os.Parcel;
import android.os.Parcelable;

public class QuizButtonDAO implements Parcelable {

    public QuizButtonDAO() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    protected QuizButtonDAO(Parcel in) {
    }

    /**
     * Creator required by the Parcelable contract for unparcelling.
     */
    public static final Parcelable.Creator<QuizButtonDAO> CREATOR = new Parcelable.Creator<QuizButtonDAO>() {
        @Override
        public QuizButtonDAO createFromParcel(Parcel source) {
            return new QuizButtonDAO(source);
        }

        @Override
        public QuizButtonDAO[] newArray(int size) {
            return new QuizButtonDAO[size];
        }
    };
}
