/*
 * Plain holder for one saved login account, filled field by field through setters. The only
 * derived value is getClassId, which parses classList through MyPerson and joins the class ids.
 */
package com.norvetra.base.model;

import android.text.TextUtils;

/**
 * 本地保存的登录帐号（login_user 表的一行）
 */
public class UserInfo {
	private String userName;// 登录名
	private String password;// 密码，退出登录后为空
	private String nickName;// 昵称
	private String avatar;// 头像
	private String userId;// 用户编号
	private String classList;// 班级列表（JSON 数组或逗号分隔的班级编号）
	private String brithday;// 生日
	private String key;// 登录返回的 Key
	private int lastId;// 班级圈最新动态ID
	private int firstId;// 班级圈最早动态ID
	private int personType;// 用户类型
	private int recordMaxTime;// 语音录制最大时长
	private boolean lastLogin;// 是否为最后登录的帐号
	private boolean showPicture;// 是否在首页显示我的图片

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getClassList() {
		return classList;
	}

	public void setClassList(String classList) {
		this.classList = classList;
	}

	/**
	 * 班级编号，以逗号连接，如 "3,5"；没有班级时为 ""
	 */
	public String getClassId() {
		if (TextUtils.isEmpty(classList)) {
			return "";
		}
		// A throwaway MyPerson does the parsing; each ClassItem it yields adds its id.
		MyPerson person = new MyPerson();
		person.setClassList(classList);
		StringBuilder ids = new StringBuilder();
		// The loop uses whatever list MyPerson returns, so an empty list gives an empty string
		// even when classList itself was not empty.
		for (ClassItem item : person.getClassList()) {
			// The comma goes before every id except the first, so ids 7, 8 and 12 give "7,8,12"
			// and a single id 7 gives "7" with no trailing comma.
			if (ids.length() > 0) {
				ids.append(",");
			}
			ids.append(item.getId());
		}
		return ids.toString();
	}

	public String getBrithday() {
		return brithday;
	}

	public void setBrithday(String brithday) {
		this.brithday = brithday;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getLastId() {
		return lastId;
	}

	public void setLastId(int lastId) {
		this.lastId = lastId;
	}

	public int getFirstId() {
		return firstId;
	}

	public void setFirstId(int firstId) {
		this.firstId = firstId;
	}

	public int getPersonType() {
		return personType;
	}

	public void setPersonType(int personType) {
		this.personType = personType;
	}

	public int getRecordMaxTime() {
		return recordMaxTime;
	}

	public void setRecordMaxTime(int recordMaxTime) {
		this.recordMaxTime = recordMaxTime;
	}

	public boolean isLastLogin() {
		return lastLogin;
	}

	public void setLastLogin(boolean lastLogin) {
		this.lastLogin = lastLogin;
	}

	public boolean showPicture() {
		return showPicture;
	}

	public void setShowPicture(boolean showPicture) {
		this.showPicture = showPicture;
	}
}
