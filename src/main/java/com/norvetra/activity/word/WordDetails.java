/*
 * Holds one word entry as Gson fills it and lets it travel between components as a Parcelable. The
 * parcel carries every field except the practice card, written and read in one fixed order.
 */
package com.norvetra.activity.word;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 单词详情：单词、例句（可无）、释义图片、Tips、易混词、Tips 图片、视频，以及练习卡。
 * 字段名与 JSON 的键一致（Gson 填充）。
 */
public class WordDetails implements Parcelable {
	private WordItem Word;
	private WordItem Example;
	private String ExplainPicture;
	private String Tips;
	private String SimilarWord;
	private String TipsPicture;
	private String VideoUrl;
	private String VideoCover;
	private WordCard Card; //练习卡，只由 Gson 填充，不传给单词详情

	public static final Parcelable.Creator<WordDetails> CREATOR = new Parcelable.Creator<WordDetails>() {
		public WordDetails createFromParcel(Parcel in) {
			return new WordDetails(in);
		}

		public WordDetails[] newArray(int size) {
			return new WordDetails[size];
		}
	};

	public WordDetails() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field in
	 * one method but not the other shifts every later value. Card is never read, so an instance
	 * rebuilt from a parcel returns null from getCard.
	 */
	protected WordDetails(Parcel in) {
		Word = in.readParcelable(WordItem.class.getClassLoader());
		Example = in.readParcelable(WordItem.class.getClassLoader());
		ExplainPicture = in.readString();
		Tips = in.readString();
		SimilarWord = in.readString();
		TipsPicture = in.readString();
		VideoUrl = in.readString();
		VideoCover = in.readString();
	}

	public WordItem getWord() {
		return Word;
	}

	/**
	 * 没有例句时为 null
	 */
	public WordItem getExample() {
		return Example;
	}

	public String getExplainPicture() {
		return ExplainPicture;
	}

	public void setExplainPicture(String explainPicture) {
		ExplainPicture = explainPicture;
	}

	public String getTips() {
		return Tips;
	}

	public String getSimilarWord() {
		return SimilarWord;
	}

	public String getTipsPicture() {
		return TipsPicture;
	}

	public void setTipsPicture(String tipsPicture) {
		TipsPicture = tipsPicture;
	}

	public String getVideoUrl() {
		return VideoUrl;
	}

	/**
	 * 练习卡，没有时为 null
	 */
	public WordCard getCard() {
		return Card;
	}

	public String getVideoCover() {
		return VideoCover;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Nested items, including an Example that is null, go through writeParcelable so the
		// matching readParcelable can give back null.
		dest.writeParcelable(Word, flags);
		dest.writeParcelable(Example, flags);
		dest.writeString(ExplainPicture);
		dest.writeString(Tips);
		dest.writeString(SimilarWord);
		dest.writeString(TipsPicture);
		dest.writeString(VideoUrl);
		dest.writeString(VideoCover);
	}
}
