/*
 * Maps UserInfo objects to rows of the login_user table and back, working on a SQLiteDatabase that
 * is opened elsewhere and passed to the constructor. Writes go through getValuesByUserInfo, which
 * turns each field into a column value, and reads go through getUserByCursor, which rebuilds a
 * UserInfo from one cursor row. Every single-user lookup, update and delete matches on user_name.
 * The last_login flag marks the logged-in account: resetLoginState clears it on every row, and
 * queryLastLoginUser returns the first row that has it set. The class also holds the CREATE and
 * ALTER statements that UserDatabaseHelper runs.
 */
package com.norvetra.login.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.norvetra.base.model.UserInfo;

import java.util.ArrayList;

public class UserTable {

    /**
     * Owned by the caller; no method here opens or closes it.
     */
    private SQLiteDatabase database;

    /**
     * Projection used by every query. getUserByCursor finds columns by name, so their order here
     * does not matter, but each column it reads must be listed or getColumnIndexOrThrow throws.
     */
    private String[] COLUMNS = {
            UserEntry._ID,
            UserEntry.USER_NAME,
            UserEntry.PASSWORD,
            UserEntry.NICK_NAME,
            UserEntry.AVATAR,
            UserEntry.LAST_LOGIN,
            UserEntry.USER_ID,
            UserEntry.CLASS_ID,
            UserEntry.FRIEND_CIRCLE_LAST_ID,
            UserEntry.FRIEND_BIRTHDAY,
            UserEntry.FRIEND_TAG,
            UserEntry.FRIEND_CIRCLE_FIRST_ID,
            UserEntry.USERTYPE,
            UserEntry.SHOW_PICTRUE,
            UserEntry.RECORD_TIME,
    } ;

    UserTable(SQLiteDatabase database){
        this.database = database;
    }

    /**
     * 新增一个用户
     */
    long insert(UserInfo userInfo){
        ContentValues values = getValuesByUserInfo(userInfo);
        // Returns the new row id, or -1 if the insert failed. user_name has no UNIQUE constraint,
        // so inserting a name that is already stored adds a second row.
        return database.insert(UserEntry.TABLE_NAME,null,values);
    }

    /**
     * 删除用户
     */
    long delete(UserInfo mUserInfo){
        String whereClause  =  UserEntry.USER_NAME + "=?";
        String[] whereArgs = {mUserInfo.getUserName() };
        // Removes every row with this user name and returns how many were removed, which is 0 when
        // the name is unknown.
        return database.delete(UserEntry.TABLE_NAME, whereClause, whereArgs);
    }

    /**
     * 删除所有用户
     */
    long deleteAll(){
        // A null where clause deletes all rows; the count of deleted rows is returned.
        return database.delete(UserEntry.TABLE_NAME,null,null);
    }

    /**
     * 更新用户信息
     */
    long update(UserInfo userInfo){
        // Every column of each row with this user name is overwritten, including last_login and
        // show_picture, so the whole stored record becomes what userInfo holds. The method returns
        // the number of rows changed, which is 0 when the name is not stored.
        ContentValues values = getValuesByUserInfo(userInfo);
        String whereClause = UserEntry.USER_NAME+ "=?";
        String[] whereArgs = {userInfo.getUserName() };
        return database.update(UserEntry.TABLE_NAME,values,whereClause,whereArgs);
    }

    /**
     * 重新设置登录状态
     */
    long resetLoginState(){
        ContentValues values = new ContentValues();
        values.put(UserEntry.LAST_LOGIN,0);
        // A null where clause sets last_login to 0 on every row and returns how many rows were
        // updated.
        return database.update(UserEntry.TABLE_NAME,values,null,null);
    }

    boolean isExist(String username){
        String selection = UserEntry.USER_NAME+"=?";
        String[] selectionArgs = { username } ;
        Cursor cursor = database.query(UserEntry.TABLE_NAME,COLUMNS,selection,selectionArgs,
                null,null,null);
        boolean isExist = false;
        // Only whether at least one matching row exists matters; none of the projected columns is
        // read.
        if (cursor.moveToNext()) {
            isExist = true;
        }
        cursor.close();
        return isExist;
    }

    /**
     * 查询登陆的用户
     */
    UserInfo queryLastLoginUser(){
        String selection = UserEntry.LAST_LOGIN + "=?";
        // getValuesByUserInfo stores last_login as 1 or 0, so matching "1" selects logged-in rows.
        // When several rows match, only the first is used; when none does, null is returned.
        String[] selectionArgs = {"1"};
        Cursor cursor = database.query(UserEntry.TABLE_NAME,COLUMNS,selection,selectionArgs,
                null, null, null);
        UserInfo mUserInfo = null;
        if (cursor.moveToNext()) {
            mUserInfo = getUserByCursor(cursor);
        }
        cursor.close();
        return mUserInfo;
    }

    /**
     * 查询所有用户
     */
    ArrayList<UserInfo> queryAll(){
        ArrayList<UserInfo> userList = new ArrayList<UserInfo>();
        Cursor cursor = database.query(UserEntry.TABLE_NAME,COLUMNS,null,null,
                null ,null,null);
        // Builds one UserInfo per row in the order SQLite returns the rows; an empty table gives
        // an empty list, not null.
        while (cursor.moveToNext()){
            UserInfo user = getUserByCursor(cursor);
            userList.add(user);
        }
        cursor.close();
        return userList;
    }

    /**
     * 查询某用户
     */
    UserInfo query(String userName){
        String selection = UserEntry.USER_NAME + "=?";
        String[] selectionArgs = {userName};
        Cursor cursor = database.query(UserEntry.TABLE_NAME,COLUMNS,
                selection,selectionArgs,null,null,null);
        UserInfo user = null;
        // Loops over all matches and keeps the last, so when a user name is stored twice, the row
        // returned last wins. Returns null when no row matches.
        while(cursor.moveToNext()){
            user = getUserByCursor(cursor);
        }
        cursor.close();
        return user;
    }

    /**
     * 根据userinfo获取ContentValues
     */
    private ContentValues getValuesByUserInfo(UserInfo userInfo){
        ContentValues values = new ContentValues();
        values.put(UserEntry.USER_NAME,userInfo.getUserName());
        values.put(UserEntry.PASSWORD,userInfo.getPassword());
        values.put(UserEntry.NICK_NAME,userInfo.getNickName());
        values.put(UserEntry.AVATAR,userInfo.getAvatar());
        // Booleans are stored as integers: true becomes 1 and false becomes 0, and getUserByCursor
        // maps them back by comparing with 1.
        values.put(UserEntry.LAST_LOGIN,userInfo.isLastLogin()?1:0);
        values.put(UserEntry.USER_ID,userInfo.getUserId());
        values.put(UserEntry.CLASS_ID,userInfo.getClassList());
        values.put(UserEntry.FRIEND_CIRCLE_LAST_ID,userInfo.getLastId());
        values.put(UserEntry.FRIEND_CIRCLE_FIRST_ID,userInfo.getFirstId());
        values.put(UserEntry.FRIEND_BIRTHDAY,userInfo.getBrithday());
        values.put(UserEntry.FRIEND_TAG,userInfo.getKey());
        values.put(UserEntry.USERTYPE,userInfo.getPersonType());
        values.put(UserEntry.SHOW_PICTRUE,userInfo.showPicture()?1:0);
        values.put(UserEntry.RECORD_TIME,userInfo.getRecordMaxTime());
        return values ;
    }

    /**
     * 根据cursor获取UserInfo
     */
    private UserInfo getUserByCursor(Cursor cursor){
        UserInfo user = new UserInfo() ;
        // Each column is looked up by name in a cursor built from COLUMNS, so these names and that
        // projection must stay in step.
        user.setUserName(cursor.getString(cursor.getColumnIndexOrThrow(UserEntry.USER_NAME)));
        user.setPassword(cursor.getString(cursor.getColumnIndexOrThrow(UserEntry.PASSWORD)));
        user.setNickName(cursor.getString(cursor.getColumnIndexOrThrow(UserEntry.NICK_NAME)));
        user.setAvatar(cursor.getString(cursor.getColumnIndexOrThrow(UserEntry.AVATAR)));
        // Any stored value other than 1, including 0, reads back as false.
        user.setLastLogin(cursor.getInt(cursor.getColumnIndexOrThrow(UserEntry.LAST_LOGIN))==1);
        user.setUserId(cursor.getString(cursor.getColumnIndexOrThrow(UserEntry.USER_ID)));
        user.setClassList(cursor.getString(cursor.getColumnIndexOrThrow(UserEntry.CLASS_ID)));
        user.setLastId(cursor.getInt(cursor.getColumnIndexOrThrow(UserEntry.FRIEND_CIRCLE_LAST_ID)));
        user.setFirstId(cursor.getInt(cursor.getColumnIndexOrThrow(UserEntry.FRIEND_CIRCLE_FIRST_ID)));
        user.setBrithday(cursor.getString(cursor.getColumnIndexOrThrow(UserEntry.FRIEND_BIRTHDAY)));
        user.setKey(cursor.getString(cursor.getColumnIndexOrThrow(UserEntry.FRIEND_TAG)));
        user.setPersonType(cursor.getInt(cursor.getColumnIndexOrThrow(UserEntry.USERTYPE)));
        user.setShowPicture(cursor.getInt(cursor.getColumnIndexOrThrow(UserEntry.SHOW_PICTRUE))==1);
        user.setRecordMaxTime(cursor.getInt(cursor.getColumnIndexOrThrow(UserEntry.RECORD_TIME)));
        return user;
    }


    /**
     * Full schema for version 7, including the columns that older files gain through the ALTER
     * statements, so a new file matches an upgraded one.
     */
    static final String CREATE_SQL =
            "CREATE TABLE IF NOT EXISTS "+ UserEntry.TABLE_NAME
            + " ("
            +  UserEntry._ID            + " "+            " INTEGER"+" PRIMARY KEY"+" AUTOINCREMENT"+","
            +  UserEntry.USER_NAME       + " VARCHAR"  +","
            +  UserEntry.PASSWORD        + " VARCHAR"            +","
            +  UserEntry.NICK_NAME       + " VARCHAR"    +","
            +  UserEntry.AVATAR          + " VARCHAR"+","
            +  UserEntry.LAST_LOGIN      + " INTEGER"      +","
            +  UserEntry.USER_ID          + " VARCHAR"            +","
            +  UserEntry.CLASS_ID          + " VARCHAR"            +","
            +  UserEntry.FRIEND_CIRCLE_LAST_ID + " INTEGER"            +","
            +  UserEntry.FRIEND_BIRTHDAY + " VARCHAR"            +","
            +  UserEntry.FRIEND_TAG      + " VARCHAR"            +","
            +  UserEntry.FRIEND_CIRCLE_FIRST_ID + " INTEGER"            +","
            +  UserEntry.USERTYPE    + " INTEGER"            +","
            +  UserEntry.SHOW_PICTRUE + " INTEGER"            +","
            +  UserEntry.RECORD_TIME + " INTEGER"            +");" ;

    /**
     * Each ADD statement appends one column that older files lack; UserDatabaseHelper.onUpgrade
     * runs the ones a given old version is missing.
     */
    public static final String ADD_BIRTHDAY_COLUMN_SQL = "ALTER  TABLE  " + UserEntry.TABLE_NAME + " ADD COLUMN  "+ UserEntry.FRIEND_BIRTHDAY + " VARCHAR";

    public static final String ADD_TAG_COLUMN_SQL = "ALTER  TABLE  " + UserEntry.TABLE_NAME + " ADD COLUMN  "+ UserEntry.FRIEND_TAG + " VARCHAR";

    public static final String ADD_FIRSTID_COLUMN_SQL = "ALTER  TABLE  " + UserEntry.TABLE_NAME + " ADD COLUMN  "+ UserEntry.FRIEND_CIRCLE_FIRST_ID + " INTEGER";

    public static final String ADD_USERTYPE_COLUMN_SQL = "ALTER  TABLE  " + UserEntry.TABLE_NAME + " ADD COLUMN  "+ UserEntry.USERTYPE + " INTEGER";

    public static final String ADD_PICTURE_COLUMN_SQL = "ALTER  TABLE  " + UserEntry.TABLE_NAME + " ADD COLUMN  "+ UserEntry.SHOW_PICTRUE + " INTEGER";

    public static final String ADD_RECORD_TIME_COLUMN_SQL = "ALTER  TABLE  " + UserEntry.TABLE_NAME + " ADD COLUMN  "+ UserEntry.RECORD_TIME + " INTEGER";

    /**
     * Sets friend_circle_lastid to 0 on every row; it runs only when upgrading from version 1.
     */
    static final String UPDATE_LAST_ID = "UPDATE "+UserEntry.TABLE_NAME + " SET "+ UserEntry.FRIEND_CIRCLE_LAST_ID +"="+ 0;

    /**
     * Table and column names for login_user; _ID repeats the BaseColumns value, and the birthday
     * and tag columns begin with an underscore.
     */
    private class UserEntry implements BaseColumns{
        static final String TABLE_NAME = "login_user";
        static final String _ID = "_id";
        static final String USER_NAME = "user_name";
        static final String PASSWORD = "password";
        static final String NICK_NAME = "nick_name";
        static final String AVATAR = "avatar";
        static final String LAST_LOGIN = "last_login";
        static final String USER_ID = "user_id";
        static final String CLASS_ID = "class_id";
        static final String FRIEND_CIRCLE_LAST_ID = "friend_circle_lastid";
        static final String FRIEND_BIRTHDAY = "_birthday";
        static final String FRIEND_TAG = "_user_tag";
        static final String FRIEND_CIRCLE_FIRST_ID = "friend_circle_firstid";
        static final String USERTYPE = "usertype";
        static final String SHOW_PICTRUE = "show_picture";
        static final String RECORD_TIME = "max_record_time";
    }
}
