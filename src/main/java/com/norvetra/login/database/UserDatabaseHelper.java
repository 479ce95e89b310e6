/*
 * Opens a separate SQLite database file for each user, creates the login user table in a new file
 * and migrates older files to the current schema. SQLiteOpenHelper calls onCreate for a new file
 * and onUpgrade when the file's stored version is lower; every statement run here comes from
 * UserTable.
 */
package com.norvetra.login.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UserDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Version stored in each file; a file holding a lower number makes SQLiteOpenHelper call
     * onUpgrade with that number and this one.
     */
    private static final int CURRENT_VERSION = 7;
    private static final int OLD_VERSION_1 = 1;
    private static final int OLD_VERSION_2 = 2;
    private static final int OLD_VERSION_3 = 3;
    private static final int OLD_VERSION_4 = 4;
    private static final int OLD_VERSION_5 = 5;
    private static final int OLD_VERSION_6 = 6;

    public UserDatabaseHelper(Context context,String mUserName){
        // A user name of u1 opens u1.db, so each account gets its own database file.
        super(context, mUserName+".db",null, CURRENT_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        try{
            // CREATE_SQL already holds every column of version 7, so a new file needs no upgrade
            // statements; an SQLException is printed and swallowed, which leaves the file without
            // the table.
            db.execSQL(UserTable.CREATE_SQL);
        }catch(SQLException e){
            e.printStackTrace();
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each branch holds the whole chain of statements from its old version to 7, so only one
        // branch runs. For example, a version 4 file gets the usertype, show_picture and
        // max_record_time columns. Only the version 1 branch also resets friend_circle_lastid to 0
        // on every row.
        if(oldVersion <= newVersion){
            if(oldVersion == OLD_VERSION_1){
                db.execSQL(UserTable.UPDATE_LAST_ID);
                db.execSQL(UserTable.ADD_BIRTHDAY_COLUMN_SQL);
                db.execSQL(UserTable.ADD_TAG_COLUMN_SQL);
                db.execSQL(UserTable.ADD_FIRSTID_COLUMN_SQL);
                db.execSQL(UserTable.ADD_USERTYPE_COLUMN_SQL);
                db.execSQL(UserTable.ADD_PICTURE_COLUMN_SQL);
                db.execSQL(UserTable.ADD_RECORD_TIME_COLUMN_SQL);
            }else if(oldVersion == OLD_VERSION_2){
                db.execSQL(UserTable.ADD_BIRTHDAY_COLUMN_SQL);
                db.execSQL(UserTable.ADD_TAG_COLUMN_SQL);
                db.execSQL(UserTable.ADD_FIRSTID_COLUMN_SQL);
                db.execSQL(UserTable.ADD_USERTYPE_COLUMN_SQL);
                db.execSQL(UserTable.ADD_PICTURE_COLUMN_SQL);
                db.execSQL(UserTable.ADD_RECORD_TIME_COLUMN_SQL);
            }else if(oldVersion == OLD_VERSION_3){
                db.execSQL(UserTable.ADD_FIRSTID_COLUMN_SQL);
                db.execSQL(UserTable.ADD_USERTYPE_COLUMN_SQL);
                db.execSQL(UserTable.ADD_PICTURE_COLUMN_SQL);
                db.execSQL(UserTable.ADD_RECORD_TIME_COLUMN_SQL);
            }else if(oldVersion == OLD_VERSION_4){
                db.execSQL(UserTable.ADD_USERTYPE_COLUMN_SQL);
                db.execSQL(UserTable.ADD_PICTURE_COLUMN_SQL);
                db.execSQL(UserTable.ADD_RECORD_TIME_COLUMN_SQL);
            }else if(oldVersion == OLD_VERSION_5){
                db.execSQL(UserTable.ADD_PICTURE_COLUMN_SQL);
                db.execSQL(UserTable.ADD_RECORD_TIME_COLUMN_SQL);
            }else if(oldVersion == OLD_VERSION_6){
                db.execSQL(UserTable.ADD_RECORD_TIME_COLUMN_SQL);
            }
        }
    }
}
