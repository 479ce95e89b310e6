/*
 * Opens a separate SQLite database for each given name and creates or upgrades its schema.
 * onCreate builds the tables for version 3 directly. onUpgrade applies changes only for an exact
 * jump from version 1 or 2 to version 3.
 */
package com.norvetra.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norvetra.activity.study.database.StudyPictureTable;
import com.norvetra.activity.study.database.StudyTable;
import com.norvetra.chat.database.ChatTable;
import com.norvetra.chat.database.LinkTable;
import com.norvetra.friendcircle.database.DynamicImageTable;
import com.norvetra.friendcircle.database.DynamicTable;
import com.norvetra.friendcircle.database.DynamicVideoTable;
import com.norvetra.util.Helper;

public class DatabaseHelper extends SQLiteOpenHelper {
	
	private static final int CURRENT_VERSION = 3;
	
	private static final int OLD_VERSION_1 = 1;
	
	private static final int OLD_VERSION_2 = 2;
	
	public DatabaseHelper(Context context, String name) {
		// Each name gets its own file; for example, the name "42" opens yzlt_42_norvetra.db.
		super(context, "yzlt_" + name + "_norvetra.db", null, CURRENT_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Helper.log("onCreate");
		// A SQLException stops the batch at the failing statement. It is printed rather than
		// rethrown, so onCreate still returns normally.
		try{
			// The inline statements use IF NOT EXISTS, so they also run cleanly against a file
			// that already holds those tables.
			db.execSQL("CREATE TABLE IF NOT EXISTS friend_table (user_id INTEGER,nick_name VARCHAR,head_url VARCHAR);");
			db.execSQL(DynamicTable.CREATE_SQL);
			db.execSQL("CREATE TABLE IF NOT EXISTS comment_table (_id INTEGER PRIMARY KEY AUTOINCREMENT,dynamic_id INTEGER,comment_id INTEGER,user_id INTEGER,_content VARCHAR,voice_url VARCHAR,voice_duration VARCHAR,create_time VARCHAR,comment_type INTEGER);");
			db.execSQL(DynamicVideoTable.CREATE_SQL);
			db.execSQL(DynamicImageTable.CREATE_SQL);
			db.execSQL("CREATE TABLE IF NOT EXISTS dynamic_category_table (_id INTEGER PRIMARY KEY AUTOINCREMENT,class_id VARCHAR,dynamic_id INTEGER);");
			db.execSQL(ChatTable.CREATE_SQL);
			db.execSQL(LinkTable.CREATE_SQL);
			db.execSQL(StudyTable.CREATE_SQL);
			db.execSQL(StudyPictureTable.CREATE_SQL);
			
		}catch(SQLException e){
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Helper.log("onUpgrade oldVersion:" + oldVersion + ", "+ newVersion);
		// Moving from version 1, the study picture table is created whole, and the chat table gets
		// its book id column.
		if (oldVersion == OLD_VERSION_1 && newVersion == CURRENT_VERSION) {
			db.execSQL(StudyPictureTable.CREATE_SQL);
			db.execSQL(ChatTable.ADD_BOOK_ID_COLUMN_SQL);
		}
		// Moving from version 2, only the share URL column is added to the study picture table,
		// plus the same chat column. Any other version pair passes both checks and changes
		// nothing.
		if (oldVersion == OLD_VERSION_2 && newVersion == CURRENT_VERSION) {
			db.execSQL(StudyPictureTable.ADD_SHARE_URL_COLUMN_SQL);
			db.execSQL(ChatTable.ADD_BOOK_ID_COLUMN_SQL);
		}
	}
}
