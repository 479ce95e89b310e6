package com.norvetra;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetra.api.ApiServer;
import com.norvetra.login.LoginHelper;
import com.norvetra.login.model.LoginModel;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/** Shared by the tests: the API stand-in on a free loopback port, waiting for main-thread results, permissions. */
public class Tests {
    private static ApiServer server;
    private static Object serverTest;

    /** The API stand-in of the running test: each test (each has its own Application) gets a fresh one. */
    public static synchronized ApiServer api() throws IOException {
        if (server == null || serverTest != RuntimeEnvironment.getApplication()) {
            if (server != null) {
                server.stop();
            }
            server = ApiServer.start();
            serverTest = RuntimeEnvironment.getApplication();
        }
        System.setProperty("norvetra.api", server.getAddress());
        return server;
    }

    /** Runs the main looper until done() is true (HTTP results are posted to it), at most 10 s. */
    public static void waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in through the app's own LoginHelper against the API stand-in, as the login screen does. */
    public static LoginModel login(String userName, String password) throws Exception {
        api();
        final LoginModel[] result = new LoginModel[1];
        final String[] error = new String[1];
        LoginHelper.requestLoginServer((MyApplication) RuntimeEnvironment.getApplication(), userName, password,
                new LoginHelper.LoginListener() {
                    @Override
                    public void onSuccess(LoginModel model) {
                        result[0] = model;
                    }

                    @Override
                    public void onError(String errorStr) {
                        error[0] = errorStr;
                    }
                });
        waitFor(() -> result[0] != null || error[0] != null);
        if (result[0] == null) {
            throw new AssertionError("login refused: " + error[0]);
        }
        return result[0];
    }

    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** What the screen shows: each visible text, input and picture, one line each, in layout order. */
    public static String screen(Activity activity) {
        StringBuilder sb = new StringBuilder("== " + activity.getClass().getSimpleName() + " ==\n");
        describe(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void describe(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof EditText) {
            sb.append("[输入 ").append(id).append("] ").append(((EditText) view).getText()).append('\n');
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(view.isClickable() ? "[按钮] " : "").append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null && !id.isEmpty()) {
            sb.append("[图片 ").append(id).append("]\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    public interface Condition {
        boolean done();
    }
}
