/*
 * Gson model of a session entry that groups its date, room and session details into three nested
 * holders, each with only string fields.
 */
package com.valmerel.ksola2019b.GCM;

import com.google.gson.annotations.SerializedName;

public class SessionInfo_DAO {
    @SerializedName("date")
    public Date date;
    @SerializedName("room")
    public Room room;
    @SerializedName("session")
    public Session session;

    public class Room {
        @SerializedName("id")
        public String id;
        @SerializedName("roomName")
        public String roomName;
    }

    /**
     * Shadows java.util.Date inside this class, so Date here always means this JSON holder.
     */
    public class Date {
        @SerializedName("date")
        public String date;
        @SerializedName("id")
        public String id;
    }

    public class Session {
        @SerializedName("createdAt")
        public String createdAt;
        @SerializedName("endTime")
        public String endTime;
        @SerializedName("id")
        public String id;
        @SerializedName("startTime")
        public String startTime;
        @SerializedName("title")
        public String title;
    }
}
