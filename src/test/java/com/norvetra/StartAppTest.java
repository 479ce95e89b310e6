package com.norvetra;

import static org.junit.Assert.assertTrue;

import com.norvetra.api.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The README's start command: launches the launcher under Robolectric with the API stand-in and prints each screen. */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Test
    public void start() throws Exception {
        ApiServer api = Tests.api();
        System.out.println("API stand-in: " + api.getAddress());
        Tests.grantStorage();
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        String splash = Tests.screen(logo);
        System.out.println(splash);
        assertTrue(splash.contains("LogoActivity"));
    }
}
