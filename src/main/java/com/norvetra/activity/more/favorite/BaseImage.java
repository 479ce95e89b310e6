/*
 * Carries one image's id, small and big addresses, size and creation time between components as a
 * Parcelable. writeToParcel and the Parcel constructor must handle the same fields in the same
 * order: int, string, string, int, int, string. CREATOR connects that constructor to the
 * platform's unparcelling. ImageGridAdapter shows smallImage and falls back to bigImage when
 * smallImage is empty.
 */
package com.norvetra.activity.more.favorite;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一张图片：小图、大图地址，原图尺寸和创建时间（yyyy-MM-dd HH:mm:ss）
 */
public class BaseImage implements Parcelable {
    private int id;
    private String smallImage;
    private String bigImage;
    private int width;
    private int height;
    private String createTime;

    public BaseImage() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. A new field must go at the same
     * position in both methods, or every later field is read from the wrong slot.
     */
    protected BaseImage(Parcel in) {
        id = in.readInt();
        smallImage = in.readString();
        bigImage = in.readString();
        width = in.readInt();
        height = in.readInt();
        createTime = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(smallImage);
        dest.writeString(bigImage);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(createTime);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public static final Creator<BaseImage> CREATOR = new Creator<BaseImage>() {
        @Override
        public BaseImage createFromParcel(Parcel in) {
            return new BaseImage(in);
        }

        @Override
        public BaseImage[] newArray(int size) {
            return new BaseImage[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSmallImage() {
        return smallImage;
    }

    public void setSmallImage(String smallImage) {
        this.smallImage = smallImage;
    }

    public String getBigImage() {
        return bigImage;
    }

    public void setBigImage(String bigImage) {
        this.bigImage = bigImage;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
