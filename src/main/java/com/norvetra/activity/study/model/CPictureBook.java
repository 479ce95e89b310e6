/*
 * Extends the parcelable picture book with a resource ID. Parceling writes the parent's fields
 * first and ResID last, and the Parcel constructor reads them in that same order. The two must
 * stay in step, or every field read after a mismatch gets the wrong data.
 */
package com.norvetra.activity.study.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CPictureBook extends PictureBook{

	private String ResID;
	/**
	 * Subclasses declare their own CREATOR so that unparceling builds this type rather than the
	 * parent.
	 */
	public static final Parcelable.Creator<CPictureBook> CREATOR = new Parcelable.Creator<CPictureBook>() {
        public CPictureBook createFromParcel(Parcel in) {
            return new CPictureBook(in);
        }

        public CPictureBook[] newArray(int size) {
            return new CPictureBook[size];
        }
    };
    public CPictureBook(){
    	
    }
    public CPictureBook(Parcel in){
    	super(in);
    	ResID = in.readString();
    }
    
	public String getResID() {
		return ResID;
	}

	public void setResID(String resID) {
		ResID = resID;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(ResID);
	}
	
}
