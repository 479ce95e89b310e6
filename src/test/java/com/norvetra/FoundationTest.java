/*
 * Exercises app-wide basics under Robolectric: what the application sets up at start, the result
 * codes of the guide page, how login state follows the users saved in LoginCache, how MyPerson
 * survives a Parcel, and the login request sent through IhimeeClient and read by LoginParse and
 * ParseJSON. Every test reads the same Robolectric application through app(). The login() helper
 * turns the asynchronous onSuccess callback into a return value by filling a one-slot array and
 * polling it with Tests.waitFor.
 */
package com.norvetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Parcel;
import android.support.v4.view.ViewPager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ihimee.chs.R;
import com.norvetra.base.BasePath;
import com.norvetra.base.model.MyPerson;
import com.norvetra.base.model.UserInfo;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.LoginParse;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.login.database.LoginCache;
import com.norvetra.login.model.LoginModel;
import com.norvetra.util.MD5;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    /**
     * The cast succeeds only while the manifest names MyApplication as the application class; any
     * other class throws ClassCastException here.
     */
    private MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void appStartsWithItsStandIns() {
        MyApplication app = app();
        // Startup must already have initialised both image libraries and left push running, and
        // must have created the cache and chat directories on disk.
        assertTrue(ImageLoader.getInstance().isInited());
        assertTrue(Fresco.hasBeenInitialized());
        assertFalse(JPushInterface.isPushStopped(app));
        assertTrue(new File(BasePath.CACHE_PATH).isDirectory());
        assertTrue(new File(BasePath.CHAT_PATH).isDirectory());
    }

    @Test
    public void guideStartButtonOnLastPageReturnsOk() {
        Tests.grantStorage();
        ActivityController<BaseGuidancePageActivity> controller = Robolectric.buildActivity(BaseGuidancePageActivity.class).setup();
        BaseGuidancePageActivity activity = controller.get();
        ViewPager pager = activity.findViewById(R.id.welcome_vPager);
        // The last page is the adapter count minus one; the start button is clicked there, and the
        // activity must finish with RESULT_OK.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        activity.findViewById(R.id.welcome_start).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // A second, fresh guide page shows that back finishes it with RESULT_CANCELED instead.
        BaseGuidancePageActivity back = Robolectric.buildActivity(BaseGuidancePageActivity.class).setup().get();
        back.onBackPressed();
        assertTrue(back.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
    }

    @Test
    public void loginStateFollowsTheLastSavedUser() {
        // Before anything is saved, the application is logged out, has an empty key and has no
        // person.
        assertFalse(app().isLogin());
        assertEquals("", app().getKey());
        assertNull(app().getPerson());

        LoginCache cache = new LoginCache(app());
        // A saved user with an empty password is not a login, even with its last-login flag set.
        cache.saveUser(user("zhangsan", "", "k1"));
        assertFalse(app().isLogin());
        assertNull(app().getPerson());

        // When two complete users are saved, the later one decides the state: key k2 and its user
        // name, not the first user's.
        cache.saveUser(user("zhangsan", "123456", "k1"));
        cache.saveUser(user("lilaoshi", "654321", "k2"));
        cache.close();
        assertTrue(app().isLogin());
        assertEquals("k2", app().getKey());
        assertEquals("lilaoshi", app().getPerson().getUserName());
    }

    @Test
    public void personKeepsItsHomeStyleThroughAParcelAndHasNoClassesUnset() {
        MyPerson person = new MyPerson();
        // A new person gives an empty class list, not null.
        assertTrue(person.getClassList().isEmpty());
        person.setHomePageStyle(2);
        Parcel parcel = Parcel.obtain();
        person.writeToParcel(parcel, 0);
        // The position is rewound to 0 so that CREATOR reads from the start of what writeToParcel
        // wrote.
        parcel.setDataPosition(0);
        assertEquals(2, MyPerson.CREATOR.createFromParcel(parcel).getHomePageStyle());
        parcel.recycle();
    }

    /**
     * Builds a saved user whose nick name repeats the user name, whose class list is an empty JSON
     * array and whose last-login flag is set.
     */
    private UserInfo user(String name, String password, String key) {
        UserInfo info = new UserInfo();
        info.setUserName(name);
        info.setPassword(password);
        info.setKey(key);
        info.setNickName(name);
        info.setClassList("[]");
        info.setLastLogin(true);
        return info;
    }

    @Test
    public void apiStandInChecksTheLoginHash() throws Exception {
        Tests.api();
        // The hash is the MD5 of the user name joined directly to the password; the right pair
        // gives success, a 32-character key, the nick name and the first class id.
        LoginModel right = login("zhangsan", MD5.encrypt("zhangsan" + "123456"));
        assertTrue(ParseJSON.baseModel(app(), right));
        assertEquals(32, right.getKey().length());
        assertEquals("张三", right.getPerson().getNickName());
        assertEquals("11", right.getPerson().getClassList().get(0).getId());

        // A wrong password makes baseModel return false and leaves the error text in the model.
        LoginModel wrong = login("zhangsan", MD5.encrypt("zhangsan" + "000000"));
        assertFalse(ParseJSON.baseModel(app(), wrong));
        assertEquals("用户名或密码错误", wrong.getErrorInfo());
    }

    private LoginModel login(String user, String hash) throws Exception {
        IhimeeHttpParams params = new IhimeeHttpParams();
        params.put("UserName", user);
        params.put("Hash", hash);
        params.put("ClientType", "0");
        // The anonymous callback can only capture effectively final locals, so the result travels
        // through a one-element array.
        final LoginModel[] result = new LoginModel[1];
        IhimeeClient.get(app(), "http://api.service.example/api/login_7_0.ashx", params, new RequestInterface() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                result[0] = LoginParse.loginValidate(jsonObject);
            }
        });
        // If onSuccess never runs, result[0] stays null and the caller receives null.
        Tests.waitFor(() -> result[0] != null);
        return result[0];
    }
}
