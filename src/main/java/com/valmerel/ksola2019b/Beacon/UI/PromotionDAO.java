/*
 * Parcelable holder of a promotion's titles, flags, type, video URL and quiz fields, with no Gson
 * annotations. writeToParcel and the Parcel constructor copy every field in the same order.
 */
package com.valmerel.ksola2019b.Beacon.UI;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PromotionDAO implements Parcelable {
    String title, subTitle;
    int imageProfile;

    boolean isPromotion;
    boolean isDone; // 이벤트 완료 유무
    int type;

    String videoUrl;

    String quizTitle;
    int quizImage;
    int quizCnt;
    ArrayList<QuizButtonDAO> mQuizButtonDAOs;

    public PromotionDAO() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.subTitle);
        dest.writeInt(this.imageProfile);
        // Booleans travel as one byte, 1 for true and 0 for false, and reading treats any non-zero
        // byte as true.
        dest.writeByte(this.isPromotion ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isDone ? (byte) 1 : (byte) 0);
        dest.writeInt(this.type);
        dest.writeString(this.videoUrl);
        dest.writeString(this.quizTitle);
        dest.writeInt(this.quizImage);
        dest.writeInt(this.quizCnt);
        // Must stay paired with createTypedArrayList and QuizButtonDAO.CREATOR in the constructor;
        // a null list written here reads back as null.
        dest.writeTypedList(this.mQuizButtonDAOs);
    }

    protected PromotionDAO(Parcel in) {
        this.title = in.readString();
        this.subTitle = in.readString();
        this.imageProfile = in.readInt();
        this.isPromotion = in.readByte() != 0;
        this.isDone = in.readByte() != 0;
        this.type = in.readInt();
        this.videoUrl = in.readString();
        this.quizTitle = in.readString();
        this.quizImage = in.readInt();
        this.quizCnt = in.readInt();
        this.mQuizButtonDAOs = in.createTypedArrayList(QuizButtonDAO.CREATOR);
    }

    public static final Parcelable.Creator<PromotionDAO> CREATOR = new Parcelable.Creator<PromotionDAO>() {
        @Override
        public PromotionDAO createFromParcel(Parcel source) {
            return new PromotionDAO(source);
        }

        @Override
        public PromotionDAO[] newArray(int size) {
            return new PromotionDAO[size];
        }
    };
}
