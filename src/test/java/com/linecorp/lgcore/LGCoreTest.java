package com.linecorp.lgcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.linecorp.lgcore.listener.LGCoreListener;
import com.linecorp.lgcore.login.WelcomeViewActivity;
import com.linecorp.lgcore.model.LGLoginData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LGCoreTest {
    private static StandInServer server;
    private final BlockingQueue<String> heard = new LinkedBlockingQueue<>();
    private Activity activity;
    private LGCore core;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @Before
    public void create() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        core = LGCore.createInstance(activity, "LGCARAMEL", 10000, "", "", new LGCoreListener() {
            public void onGameStart(int command, int status, LGLoginData data) {
                heard.add("start " + command + " " + status + " " + data.loginType());
            }

            public void onGamePause(int command, int status, JSONObject errJson, JSONObject rstData) {
                heard.add("pause " + command + " " + status + " " + errJson);
            }

            public void onGameResume(int command, int status, JSONObject errJson, JSONObject rstData) {
                heard.add("resume " + command + " " + status + " " + errJson);
            }

            public void onGameRestart(int command, int status, JSONObject errJson, JSONObject rstData) {
                heard.add("restart " + command + " " + status + " " + errJson);
            }

            public void onGameExit(int command, int status, JSONObject errJson, JSONObject rstData) {
                heard.add("exit " + command + " " + status + " " + errJson);
            }

            public void onInAppBillingResult(int command, int status, JSONObject errJson, JSONObject rstData) {
                heard.add("billing " + command + " " + status + " " + errJson);
            }

            public void onNoticeResult(int command, int status, JSONObject errJson, JSONObject rstData) {
                heard.add("notice " + command + " " + status + " " + rstData);
            }
        });
    }

    @After
    public void dispose() {
        core.dispose();
    }

    /** The next thing the listener hears, running the main looper meanwhile. */
    private String next() throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String s = heard.poll(10, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (s != null) {
                return s;
            }
        }
        return "nothing";
    }

    @Test
    public void welcomeViewLogsInWithLine() throws Exception {
        core.login(activity);
        Intent welcome = null;
        for (int i = 0; i < 500 && welcome == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            welcome = shadowOf(activity).getNextStartedActivity();
            Thread.sleep(10);
        }
        assertNotNull(welcome);
        WelcomeViewActivity view = Robolectric.buildActivity(WelcomeViewActivity.class, welcome).setup().get();
        view.findViewById(view.getResources().getIdentifier("lgcore_welcome_line", "id", view.getPackageName())).performClick();
        assertEquals("start 200 0 1", next());
    }
}
