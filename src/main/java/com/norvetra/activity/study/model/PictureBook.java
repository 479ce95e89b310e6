/*
 * Holds one picture book (version, name, share link, audio link and a list of page items) and
 * moves it through Android Parcels. writeToParcel and the Parcel constructor handle the fields in
 * one fixed order. Subclasses append their own fields after these, so reordering here shifts every
 * subclass. Gson matches JSON keys against the capitalised field names when PictureJSON reads or
 * writes this type.
 */
package com.norvetra.activity.study.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

public class PictureBook implements Parcelable{
	private String Ver;
	private String Name;
	private String ShareUrl;
	private String AudioUrl;
	private List<PictureItem> Content;
	
	public static final Parcelable.Creator<PictureBook> CREATOR = new Parcelable.Creator<PictureBook>() {
		public PictureBook createFromParcel(Parcel in) {  
			  return new PictureBook(in);  
			 }  

			 public PictureBook[] newArray(int size) {  
			  return new PictureBook[size];  
			 }
    };
	public PictureBook(){
		
	}
	/**
	 * Protected so subclasses can chain to it before reading their own trailing fields.
	 */
	protected PictureBook(Parcel in) {  
		 Ver = in.readString();
		 Name = in.readString();
		 ShareUrl = in.readString();
		 AudioUrl = in.readString();
		 // Pairs with writeTypedList below: a null list is written as a null marker and comes back
		 // as null, not as an empty list.
		 Content = in.createTypedArrayList(PictureItem.CREATOR);
	 }
	public String getVer() {
		// An absent or empty version reads as "0", so callers get no null here, while setVer still
		// stores the raw value.
		return TextUtils.isEmpty(Ver) ? "0" : Ver;
	}
	public void setVer(String ver) {
		Ver = ver;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getShareUrl() {
		return ShareUrl;
	}
	public void setShareUrl(String shareUrl) {
		ShareUrl = shareUrl;
	}
	public String getAudioUrl() {
		return AudioUrl;
	}
	public void setAudioUrl(String audioUrl) {
		AudioUrl = audioUrl;
	}
	public List<PictureItem> getContent() {
		return Content;
	}
	public void setContent(List<PictureItem> content) {
		Content = content;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(Ver);
		dest.writeString(Name);
		dest.writeString(ShareUrl);
		dest.writeString(AudioUrl);
		dest.writeTypedList(Content);
	}
}
