package com.galberex.cn;

import android.os.Looper;

import com.galberex.cn.bean.LoginBean;
import com.galberex.cn.utils.SharedPreferencesUtils;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import canteenserver.ApiServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the canteen API stand-in once on 127.0.0.1, points the app at it through the
 * debo.apiDomain setting, and reseeds its store before every test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static ApiServer server;

    static {
        server = ApiServer.start(0);
        System.setProperty("debo.apiDomain", server.baseUrl());
    }

    @Before
    public void resetServer() {
        server.reset();
    }

    /** Saves a member as login does, from the server's answer for that member. */
    protected static void logIn(String memberId) throws Exception {
        String json = new Scanner(new URL(server.baseUrl() + "member/memberUser/findMemberUserById?id=" + memberId)
                .openStream(), "UTF-8").useDelimiter("\\A").next();
        SharedPreferencesUtils.saveMember(RuntimeEnvironment.getApplication(), new Gson().fromJson(json, LoginBean.class));
    }

    /** Runs the main looper until the condition holds: Volley answers arrive there. */
    protected static void waitFor(Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > deadline) {
                    fail("timed out");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
