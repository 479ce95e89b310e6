/*
 * Carries one feed post between components through Android parcels: author, text, voice clip,
 * location, time, visibility, share link, images, comments, an optional video and a page number.
 * The public constructor starts with empty image and comment lists. The private parcel constructor
 * reads fields in exactly the order writeToParcel writes them, and CREATOR links the two. Getters
 * and setters expose the fields directly, and the two lists are returned by reference, so callers
 * edit the item's own lists.
 */
package com.norvetra.friendcircle.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvetra.activity.more.favorite.BaseImage;

import java.util.ArrayList;

public class DynamicItem implements Parcelable{
	private int type ;
	private int dynamicID;
	
	private int userID;
	private String userHeadURL;
	private String nickName;
	
	private String content ;
	
	private String voiceURL ;
	private String voiceDuration ;
	
	private String createLocation ;
	private String createTime ;
	private String visibleRange ;
	private String shareUrl;
	
	/**
	 * Written with writeList, so each element must be a type Parcel can write, such as a
	 * Parcelable.
	 */
	private ArrayList<BaseImage> imagesURL ;
	private ArrayList<DynamicComment> comments ;
	/**
	 * May be null, because writeParcelable and readParcelable both carry a null value through.
	 */
	private DynamicVideo videoItem;
	private int pageID;
	
	public DynamicItem(){
		imagesURL = new ArrayList<BaseImage>();
		comments = new ArrayList<DynamicComment>();
	}
	
	/**
	 * Reads must match writeToParcel field for field: four ints (dynamicID, pageID, type, userID),
	 * then eight strings, then the video, then images and comments. Changing the order on only one
	 * side shifts every later read and corrupts the item.
	 */
	private DynamicItem(Parcel source){
		dynamicID = source.readInt();
		pageID = source.readInt();
		type = source.readInt();
		userID = source.readInt();
		userHeadURL = source.readString();
		nickName = source.readString() ;
		
		content = source.readString() ;
		
		voiceURL = source.readString() ;
		voiceDuration = source.readString();
		
		createLocation = source.readString() ;
		createTime = source.readString();
		visibleRange = source.readString();
		shareUrl = source.readString();
		// The class loader is passed so the nested parcelable class can be found when the parcel
		// is read in another context.
		videoItem = source.readParcelable(DynamicVideo.class.getClassLoader());
		
		// A list written as null by writeList is read back here as null, not as an empty list.
		imagesURL = source.readArrayList(BaseImage.class.getClassLoader());
		comments = source.readArrayList(DynamicComment.class.getClassLoader());
		
	}
	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(dynamicID);
		dest.writeInt(pageID);
		dest.writeInt(type);
		dest.writeInt(userID);
		dest.writeString(userHeadURL);
		dest.writeString(nickName);
		
		dest.writeString(content);
		
		dest.writeString(voiceURL);
		dest.writeString(voiceDuration);
		
		dest.writeString(createLocation);
		dest.writeString(createTime);
		dest.writeString(visibleRange);
		dest.writeString(shareUrl);
		// Passes the caller's flags on so the nested video is written under the same rules.
		dest.writeParcelable(videoItem, flags);
		
		dest.writeList(imagesURL);
		dest.writeList(comments);
		
	}
	
	/**
	 * The Parcelable contract requires this static field, and Android looks it up by name to
	 * rebuild items.
	 */
	public static final Parcelable.Creator<DynamicItem> CREATOR =new Parcelable.Creator<DynamicItem>() {     
		public DynamicItem createFromParcel(Parcel source) {     
	         return new DynamicItem(source);  
	     }     
	     public DynamicItem[] newArray(int size) {     
	         return new DynamicItem[size];     
	     }     
	}; 

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getDynamicID() {
		return dynamicID;
	}

	public void setDynamicID(int dynamicID) {
		this.dynamicID = dynamicID;
	}

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public String getUserHeadURL() {
		return userHeadURL;
	}

	public void setUserHeadURL(String userHeadURL) {
		this.userHeadURL = userHeadURL;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getVoiceURL() {
		return voiceURL;
	}

	public void setVoiceURL(String voiceURL) {
		this.voiceURL = voiceURL;
	}

	public String getVoiceDuration() {
		return voiceDuration;
	}

	public void setVoiceDuration(String voiceDuration) {
		this.voiceDuration = voiceDuration;
	}

	public String getCreateLocation() {
		return createLocation;
	}

	public void setCreateLocation(String createLocation) {
		this.createLocation = createLocation;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getVisibleRange() {
		return visibleRange;
	}

	public void setVisibleRange(String visibleRange) {
		this.visibleRange = visibleRange;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public ArrayList<BaseImage> getImagesURL() {
		return imagesURL;
	}

	public void setImagesURL(ArrayList<BaseImage> imagesURL) {
		// Stores the list as given, with no copy and no null check.
		this.imagesURL = imagesURL;
	}

	public ArrayList<DynamicComment> getComments() {
		return comments;
	}

	public void setComments(ArrayList<DynamicComment> comments) {
		this.comments = comments;
	}

	public DynamicVideo getVideoItem() {
		return videoItem;
	}

	public void setVideoItem(DynamicVideo videoItem) {
		this.videoItem = videoItem;
	}

	public int getPageID() {
		return pageID;
	}

	public void setPageID(int pageID) {
		this.pageID = pageID;
	}
	
}
