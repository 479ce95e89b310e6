/*
 * Sets up process-wide services once at startup and holds the login state that activities share.
 * onCreate starts the image loaders, push, analytics settings, the HTTP client and file
 * directories, and logs how many milliseconds each step took. The key and person are read lazily
 * from LoginCache's last user and then cached in fields. The activities list lets callers finish
 * every registered screen at once.
 */
package com.norvetra;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.norvetra.activity.more.INorvetraImageLoader;
import com.norvetra.base.BasePath;
import com.norvetra.base.model.MyPerson;
import com.norvetra.base.model.UserInfo;
import com.norvetra.http.IhimeeClient;
import com.norvetra.login.database.LoginCache;
import com.norvetra.service.NorvetraPush;
import com.norvetra.util.CustomImageLoader;
import com.norvetra.util.DeviceUtil;
import com.norvetra.util.Helper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MyApplication extends Application {

    private ArrayList<Activity> activities;
    private String key;

	private MyPerson person;

	@Override
	public void onCreate() {
		super.onCreate();
        // Forces AsyncTask's class to be loaded and initialised on the main thread during
        // application start.
        try {
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
		Helper.log(getClass().getName()+"onCreate - Pid:"+System.currentTimeMillis());
        activities = new ArrayList<Activity>();
		// Each runTimeN log is the difference between two timestamps around one step; runTime1,
		// for example, covers only the image loader setup.
		Long time1 = System.currentTimeMillis();
		CustomImageLoader.getInstance().initImageLoader(getApplicationContext());
		Long time2 = System.currentTimeMillis();
		Helper.log("runTime1: "+(time2 - time1));
		NorvetraPush.getInstance().init(this);
		Long time3 = System.currentTimeMillis();
		Helper.log("runTime2: "+(time3 - time2));
		MobclickAgent.setDebugMode(false);
		MobclickAgent.openActivityDurationTrack(false);
		Helper.log("<<" + DeviceUtil.getUmengDeviceInfo(this));
		Long time4 = System.currentTimeMillis();
		Helper.log("runTime3: "+(time4 - time3));
		IhimeeClient.init();
		Long time5 = System.currentTimeMillis();
		Helper.log("runTime4: "+(time5 - time4));

		BasePath.createFileDirectory();
		Long time6 = System.currentTimeMillis();
		Helper.log("runTime5: "+(time6 - time5));
		INorvetraImageLoader.getInstance().init(this);
	}

    public String getKey() {
        // While no user is logged in, the key stays an empty string, so each call reads the cache
        // again.
        if (TextUtils.isEmpty(key)){
            LoginCache cache=new LoginCache(this);
            UserInfo userInfo=cache.getLastLoginUser();
            // The cache is closed right after the read; userInfo is used only afterwards.
            cache.close();
            key=isLogin(userInfo)?userInfo.getKey():"";
        }
        return key;
    }

	public void setKey(String key){
		this.key = key;
	}

	public boolean isLogin(){
		LoginCache cache=new LoginCache(this);
		UserInfo userInfo=cache.getLastLoginUser();
        cache.close();
        return isLogin(userInfo);
	}

	private boolean isLogin(UserInfo userInfo){
		// Logged in means a stored last user exists and has a non-empty password.
		return userInfo!=null&&!TextUtils.isEmpty(userInfo.getPassword());
	}

	public MyPerson getPerson() {
		// Returns null when nobody is logged in and does not cache that null, so the next call
		// tries again. On success it also sets key as a side effect.
		if(person == null){
            LoginCache cache=new LoginCache(this);
            UserInfo userInfo=cache.getLastLoginUser();
            cache.close();
            if (!isLogin(userInfo)){
                return null;
            }
            key=userInfo.getKey();
            person=new MyPerson();
            person.setNickName(userInfo.getNickName());
            person.setAvatar(userInfo.getAvatar());
            person.setBirthday(userInfo.getBrithday());
            person.setId(userInfo.getUserId());
            person.setUserName(userInfo.getUserName());
            person.setClassList(userInfo.getClassList());
            person.setPersonType(userInfo.getPersonType());
            person.setShowPicture(userInfo.showPicture());
        }
		return person;
	}

    public void setPerson(MyPerson person) {
        this.person = person;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void clearActivity() {
        // Finishes each registered activity but does not empty the list; entries leave it only
        // through removeActivity.
        for (Activity activity : activities) {
            activity.finish();
        }
    }

	/**
	 * Application has no such framework callback, so these two run only when a caller passes a
	 * Bundle in. A restored null key makes getKey reload it from the cache.
	 */
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("Key", key);
		outState.putParcelable("PersonInfo", person);
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			key = savedInstanceState.getString("Key");
			person = savedInstanceState.getParcelable("PersonInfo");
		}
	}

}
