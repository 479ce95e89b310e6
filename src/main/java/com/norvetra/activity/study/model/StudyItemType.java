package com.norvetra.activity.study.model;

/**
 * 学习项目类型，value 为服务器返回的 FileType
 */
public enum StudyItemType {
	VIDEO(1), //视频
	AUDIO(2), //音频
	WEBPAGE(3), //网页
	CATEGORY(4), //目录
	CLASS(5), //班级/分类标题
	HOMEWORK(6), //作业
	PICTURE_BOOK(7), //绘本
	WORD(8); //单词

	public int value;

	StudyItemType(int value) {
		this.value = value;
	}

	/**
	 * 由 FileType 取得类型，未知的类型返回 null
	 */
	public static StudyItemType getType(int value) {
		for (StudyItemType type : values()) {
			if (type.value == value) {
				return type;
			}
		}
		return null;
	}
}
