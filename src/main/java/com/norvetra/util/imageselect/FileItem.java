/*
 * Holds one media entry: its store id, file path, optional thumbnail path, name and duration. It
 * is Parcelable so it can be passed between components. The Parcel constructor reads the fields in
 * exactly the order writeToParcel writes them. equals is not overridden, so collections match
 * items by identity.
 */
package com.norvetra.util.imageselect;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 媒体文件：MediaStore 中的 id、路径、缩略图路径、文件名、时长（毫秒，视频）
 */
public class FileItem implements Parcelable {
    private long id;
    private String path;
    private String thumbnailPath;
    private String fileName;
    /**
     * Stays 0 unless set, as for images.
     */
    private int duration;

    public FileItem() {
    }

    /**
     * The read order must mirror writeToParcel field for field; adding a field means changing both
     * methods.
     */
    protected FileItem(Parcel in) {
        id = in.readLong();
        path = in.readString();
        thumbnailPath = in.readString();
        fileName = in.readString();
        duration = in.readInt();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    /**
     * 未设置文件名时取路径最后一段
     */
    public String getFileName() {
        if (fileName == null && path != null) {
            // With no name set, "/a/b/c.jpg" yields "c.jpg"; a path with no "/" is returned whole,
            // since lastIndexOf gives -1 and the substring starts at 0.
            return path.substring(path.lastIndexOf('/') + 1);
        }
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        // writeString and readString carry null through, so a missing thumbnail or name stays null
        // after unparcelling.
        dest.writeString(path);
        dest.writeString(thumbnailPath);
        dest.writeString(fileName);
        dest.writeInt(duration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this creator, and each instance is rebuilt through the protected Parcel
     * constructor.
     */
    public static final Creator<FileItem> CREATOR = new Creator<FileItem>() {
        @Override
        public FileItem createFromParcel(Parcel in) {
            return new FileItem(in);
        }

        @Override
        public FileItem[] newArray(int size) {
            return new FileItem[size];
        }
    };
}
