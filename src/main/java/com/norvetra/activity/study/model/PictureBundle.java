/*
 * Adds what a picture-book screen needs on top of CPictureBook: the book ID, a cover URL, and two
 * flags, auto-play on entry and showing the recording, both false by default. Parceling chains
 * through the parents first, then writes id, coverURL and the two flags as the ints 1 or 0. The
 * Parcel constructor reads them back in exactly that order.
 */
package com.norvetra.activity.study.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PictureBundle extends CPictureBook {
	private String id; //书ID
	private boolean enterAutoPlay = false;
	private String coverURL;
	private boolean showRecord = false;

	public static final Parcelable.Creator<PictureBundle> CREATOR = new Parcelable.Creator<PictureBundle>() {
        public PictureBundle createFromParcel(Parcel in) {
            return new PictureBundle(in);
        }

        public PictureBundle[] newArray(int size) {
            return new PictureBundle[size];
        }
    };
    public PictureBundle(){
    	
    }
    public PictureBundle(Parcel in){
    	super(in);
    	id = in.readString();
    	coverURL = in.readString();
    	// Any int other than 1 reads back as false.
    	enterAutoPlay = in.readInt() == 1;
    	showRecord = in.readInt() == 1;
    }
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCoverURL() {
		return coverURL;
	}
	public void setCoverURL(String coverURL) {
		this.coverURL = coverURL;
	}
	public boolean isEnterAutoPlay() {
		return enterAutoPlay;
	}
	public void setEnterAutoPlay(boolean enterAutoPlay) {
		this.enterAutoPlay = enterAutoPlay;
	}
	
	
	public boolean isShowRecord() {
		return showRecord;
	}
	public void setShowRecord(boolean showRecord) {
		this.showRecord = showRecord;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(id);
		dest.writeString(coverURL);
		dest.writeInt(enterAutoPlay ? 1 : 0);
		dest.writeInt(showRecord ? 1 : 0);
	}
	
}
