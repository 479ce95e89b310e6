/*
 * Carries one vote entry as a Parcelable so it can be placed in an Intent. All eight fields are
 * written and read back in the same fixed order. id and type have setters but no getters here.
 */
package com.norvetra.activity.vote;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 投票项，作为 Parcelable 传给 VoteDetailsActivity
 */
public class VoteItem implements Parcelable {
	private String id;
	private String title;
	private String imageUrl;
	private String content;
	private String desc;
	private String date;
	private String shareUrl;
	private int type;

	public VoteItem() {
	}

	/**
	 * The read order must match writeToParcel exactly: seven strings and then the int type.
	 */
	protected VoteItem(Parcel in) {
		id = in.readString();
		title = in.readString();
		imageUrl = in.readString();
		content = in.readString();
		desc = in.readString();
		date = in.readString();
		shareUrl = in.readString();
		type = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(imageUrl);
		dest.writeString(content);
		dest.writeString(desc);
		dest.writeString(date);
		dest.writeString(shareUrl);
		// type is written last and read last. Adding a field anywhere else means changing both
		// methods in the same place.
		dest.writeInt(type);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android uses this creator to rebuild a VoteItem from a Parcel, and it calls the protected
	 * constructor above to do so.
	 */
	public static final Creator<VoteItem> CREATOR = new Creator<VoteItem>() {
		@Override
		public VoteItem createFromParcel(Parcel in) {
			return new VoteItem(in);
		}

		@Override
		public VoteItem[] newArray(int size) {
			return new VoteItem[size];
		}
	};

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public void setType(int type) {
		this.type = type;
	}
}
