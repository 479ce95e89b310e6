/*
 * Carries one word or example sentence; WordManager swaps AudioUrl for a local file path through
 * setAudioUrl before display, and the three strings are parcelled in a fixed order.
 */
package com.norvetra.activity.word;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 单词或例句：内容、释义、发音地址。字段名与 JSON 的键一致（Gson 填充）。
 */
public class WordItem implements Parcelable {
	private String Content;
	private String Definition;
	private String AudioUrl;

	public static final Parcelable.Creator<WordItem> CREATOR = new Parcelable.Creator<WordItem>() {
		public WordItem createFromParcel(Parcel in) {
			return new WordItem(in);
		}

		public WordItem[] newArray(int size) {
			return new WordItem[size];
		}
	};

	public WordItem() {
	}

	/**
	 * The order must match writeToParcel: Content, Definition, AudioUrl.
	 */
	protected WordItem(Parcel in) {
		Content = in.readString();
		Definition = in.readString();
		AudioUrl = in.readString();
	}

	public String getContent() {
		return Content;
	}

	public String getDefinition() {
		return Definition;
	}

	public String getAudioUrl() {
		return AudioUrl;
	}

	public void setAudioUrl(String audioUrl) {
		AudioUrl = audioUrl;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(Content);
		dest.writeString(Definition);
		dest.writeString(AudioUrl);
	}
}
