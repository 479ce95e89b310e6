/*
 * Holds a person's profile and display settings and carries them between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor must keep the same field order, or values
 * land in the wrong fields. That order is six strings, then personType, showPicture as 0 or 1,
 * recordMaxTime and homePageStyle. The class list is stored as a raw string and turned into
 * ClassItem objects only when getClassList is called.
 */
package com.norvetra.base.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyPerson implements Parcelable {
	private int personType;// 我的类型
	private String id;// 编号
	private String nickName;// 昵称
	private String userName;// 姓名
	private String avatar;// 头像
	private String birthday;// 生日
	/**
	 * The defaults here apply only to the no-argument constructor, because the Parcel constructor
	 * overwrites every field.
	 */
	private int homePageStyle = 0;// 首页样式
	private boolean showPicture = false;// 是否在首页显示我的图片
	/**
	 * A raw string: either a JSON array of {Id, Name} objects or comma-separated class numbers.
	 */
	private String classList;// 我的班级

	private int recordMaxTime = 60;// 语音录制最大时长

	/**
	 * Reads fields in exactly the order writeToParcel writes them.
	 */
	public MyPerson(Parcel in) {
		id = in.readString();
		nickName = in.readString();
		userName = in.readString();
		avatar = in.readString();
		birthday = in.readString();
		classList = in.readString();
		personType = in.readInt();
		// Only the value 1 restores true, which matches the 1/0 that writeToParcel writes.
		showPicture = in.readInt() == 1;
		recordMaxTime = in.readInt();
		homePageStyle = in.readInt();
	}

	public MyPerson() {

	}

	/**
	 * @return homePageStyle
	 */
	public int getHomePageStyle() {
		return homePageStyle;
	}

	/**
	 * @param homePageStyle
	 *            要设置的 homePageStyle
	 */
	public void setHomePageStyle(int homePageStyle) {
		this.homePageStyle = homePageStyle;
	}

	/**
	 * @return showPicture
	 */
	public boolean isShowPicture() {
		return showPicture;
	}

	/**
	 * @param showPicture
	 *            要设置的 showPicture
	 */
	public void setShowPicture(boolean showPicture) {
		this.showPicture = showPicture;
	}

	public int getPersonType() {
		return personType;
	}

	public void setPersonType(int personType) {
		this.personType = personType;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	/**
	 * 解析班级列表：JSON 数组，否则按逗号分隔的班级编号处理
	 */
	public ArrayList<ClassItem> getClassList() {
		// A new list is built on every call, so changing it does not alter the stored string.
		ArrayList<ClassItem> mList = new ArrayList<ClassItem>();
		// With no class string set, the result is an empty list.
		if (classList == null) {
			return mList;
		}
		try {
			JSONArray jsonArray = new JSONArray(classList);
			for (int i = 0; i < jsonArray.length(); i++) {
				ClassItem item = new ClassItem();
				JSONObject classObject = jsonArray.getJSONObject(i);
				// optString gives an empty string when a key is missing, not an error.
				item.setId(classObject.optString("Id"));
				item.setName(classObject.optString("Name"));
				mList.add(item);
			}
		} catch (Exception e) {
			// Any parse failure falls back to plain text. For example, "12" gives one item with id
			// and name "12". "12,34" gives two items named 班级编号(12) and 班级编号(34). An empty string
			// becomes one item with an empty id.
			if (!classList.contains(",")) {
				ClassItem item = new ClassItem();
				item.setId(classList);
				item.setName(classList);
				mList.add(item);
			} else {
				// split drops trailing empty parts, so "12," gives just one item.
				String[] list = classList.split(",");
				for (int i = 0; i < list.length; i++) {
					ClassItem item = new ClassItem();
					item.setId(list[i]);
					item.setName("班级编号(" + list[i] + ")");
					mList.add(item);
				}
			}
		}

		return mList;
	}

	/**
	 * @return classList
	 */
	public String getClassStr() {
		// Returns the unparsed string, the same value that is written to the parcel.
		return classList;
	}

	public void setClassList(String classJSONArray) {
		this.classList = classJSONArray;
	}

	public int getRecordMaxTime() {
		return recordMaxTime;
	}

	public void setRecordMaxTime(int recordMaxTime) {
		this.recordMaxTime = recordMaxTime;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeString(nickName);
		out.writeString(userName);
		out.writeString(avatar);
		out.writeString(birthday);
		out.writeString(classList);
		out.writeInt(personType);
		out.writeInt(showPicture ? 1 : 0);
		out.writeInt(recordMaxTime);
		out.writeInt(homePageStyle);
	}

	/**
	 * Android looks up this static CREATOR field by name to rebuild a MyPerson from a Parcel.
	 */
	public static final Parcelable.Creator<MyPerson> CREATOR = new Parcelable.Creator<MyPerson>() {
		public MyPerson createFromParcel(Parcel in) {
			return new MyPerson(in);
		}

		public MyPerson[] newArray(int size) {
			return new MyPerson[size];
		}
	};

}
