/*
 * Holds a live session's title, room id, stream URL and quality. It is Parcelable so it can pass
 * between Android components: writeToParcel writes the four fields, and CREATOR rebuilds them
 * through the Parcel constructor.
 */
package com.norvetra.live;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 直播信息：标题、房间号、推流地址、视频质量
 */
public class LiveInfo implements Parcelable {
    private String title;
    private String roomID;
    private String liveUrl;
    private int videoQuality;

    public LiveInfo(String title, String roomID, String liveUrl, int videoQuality) {
        this.title = title;
        this.roomID = roomID;
        this.liveUrl = liveUrl;
        this.videoQuality = videoQuality;
    }

    /**
     * Fields must be read in the same order writeToParcel writes them: three strings, then the
     * int. Reordering either side shifts every value.
     */
    protected LiveInfo(Parcel in) {
        title = in.readString();
        roomID = in.readString();
        liveUrl = in.readString();
        videoQuality = in.readInt();
    }

    public String getTitle() {
        return title;
    }

    public String getRoomID() {
        return roomID;
    }

    public String getLiveUrl() {
        return liveUrl;
    }

    public int getVideoQuality() {
        return videoQuality;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(roomID);
        dest.writeString(liveUrl);
        dest.writeInt(videoQuality);
    }

    @Override
    public int describeContents() {
        // 0 means no special contents such as file descriptors.
        return 0;
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild objects and arrays from a
     * Parcel.
     */
    public static final Creator<LiveInfo> CREATOR = new Creator<LiveInfo>() {
        @Override
        public LiveInfo createFromParcel(Parcel in) {
            return new LiveInfo(in);
        }

        @Override
        public LiveInfo[] newArray(int size) {
            return new LiveInfo[size];
        }
    };
}
