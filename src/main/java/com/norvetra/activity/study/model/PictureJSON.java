/*
 * Converts picture books to and from JSON with Gson, creating a fresh Gson per call. Both parse
 * methods catch any exception, print it and return null, so callers must treat null as bad input.
 * Gson also returns null for null or empty input.
 */
package com.norvetra.activity.study.model;

import com.google.gson.Gson;

public class PictureJSON {
	public PictureBook parseJSONPictureBook(String jsonStr) {
		PictureBook mPictureBook = null;
		try {
			Gson gson = new Gson();
			mPictureBook = gson.fromJson(jsonStr, PictureBook.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mPictureBook;
	}
	public CPictureBook parseJSONCPictureBook(String jsonStr) {
		CPictureBook mPictureBook = null;
		try {
			Gson gson = new Gson();
			mPictureBook = gson.fromJson(jsonStr, CPictureBook.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mPictureBook;
	}
	
	public String parseToString(PictureBook mPictureBook){
		Gson gson = new Gson();
		// Gson's default leaves null fields out of the output.
		return gson.toJson(mPictureBook);
	}
	public String parseToStringCustom(CPictureBook mPictureBook){
		Gson gson = new Gson();
		return gson.toJson(mPictureBook);
	}
}
