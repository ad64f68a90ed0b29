package com.nhncorp.caramel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPState;
import com.linecorp.lgcore.LGCore;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CaramelActivityTest {
    private static final String LNC = StandInServer.HTTPS + "/hsp/lnc";
    private static StandInServer server;
    private final UnityHost host = new UnityHost();

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @Before
    public void start() throws Exception {
        server.reset();
        host.start();
        startup("1.0.1");
    }

    private void startup(String version) throws Exception {
        call("nomadStartup 1001 caramel " + version + " GOOGLE_PLAY " + LNC + " en_US");
    }

    @After
    public void dispose() {
        if (LGCore.getInstance() != null) {
            LGCore.getInstance().dispose();
        }
        System.clearProperty("standin.line.mid");
    }

    private Object call(String line) throws Exception {
        return host.call(line);
    }

    /** The last message the game got for the method, or null. */
    private static String last(String method) {
        String head = CaramelActivity.CONTROLLER + " " + method + " ";
        String found = null;
        for (String m : UnityPlayer.messages) {
            if (m.startsWith(head)) {
                found = m.substring(head.length());
            }
        }
        return found;
    }

    @Test
    public void activityLifecycleBillingResultAndReferrer() throws Exception {
        assertTrue(com.nhnent.perftest.perftestAPI.created > 0);
        NotificationManager nm = (NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(7, new Notification());
        call("!resume 7");
        assertEquals(0, shadowOf(nm).size());
        call("nomadLogin");
        call("!result " + jp.naver.common.android.billing.google.GoogleConfig.requestCodePurchase + " -1");
        call("!referrer utm_source=caramel");
        assertEquals("utm_source=caramel", com.mobileapptracker.Tracker.referrer);
        assertEquals("utm_source=caramel", new String(Files.readAllBytes(Paths.get(
                UnityPlayer.currentActivity.getExternalCacheDir() + "/__temporary_referrer.data"))));
    }

    @Test
    public void loginFormsAndLineFriends() throws Exception {
        call("nomadLogin");
        String ok = last("FinishLogin");
        assertTrue(ok, ok.startsWith("@#$") && ok.contains(HSPCore.getInstance().getTicket())
                && ok.contains("=http://127.0.0.1:18080/photo!") && ok.endsWith("!3"));
        assertArrayEquals(new long[0], (long[]) call("caramelLong 19,0,8 null"));
        StringBuilder friends = new StringBuilder();
        for (long[] user; (user = (long[]) call("caramelLong 19,100,8 null"))[0] != -2;) {
            friends.append(call("caramelString 19,100,-2 null")).append(' ').append(call("caramelString 19,100,11 null"))
                    .append(' ').append(((int[]) call("caramelInt 19,100,31 null"))[0]).append(';');
        }
        assertEquals("u1003 Carol 0;u1002 Bob 2;", friends.toString());

        call("nomadAuto");
        assertTrue(last("FinishLogin").endsWith("!3"));
        call("LoginProc false GUEST");
        assertTrue(last("FinishLogin").endsWith("!J"));

        System.setProperty("standin.line.mid", "nobody");
        call("LoginProc false LINE");
        assertEquals("@LoginCancelled", last("FinishLogin"));
        System.clearProperty("standin.line.mid");
        startup("0.9");
        call("nomadLogin");
        assertEquals("@ClientVersionMismatch#$$27=market://details?id=com.nhncorp.caramel", last("FinishLogin"));
        startup("1.0.1");
        call("!inspection 08");
        call("nomadLogin");
        assertEquals("@NowInMaintenance#$$2a=http://127.0.0.1:18080/hsp/web/maintenance", last("FinishLogin"));
        call("!inspection 91");
        call("nomadLogin");
        assertEquals("@PlatformNotAvailable#2007$$18=LAUNCHING_BLOCKED_DEVICE", last("FinishLogin"));
        call("!inspection none");
        call("nomadStartup 1001 caramel 1.0.1 GOOGLE_PLAY " + StandInServer.HTTP + "/none en_US");
        call("nomadLogin");
        assertEquals("@#1002$$d=UNKNOWN_ERROR", last("FinishLogin"));
    }

    @Test
    public void logoutMappingAndStatus() throws Exception {
        call("LoginProc false GUEST");
        call("!inspection 08");
        call("nomadStatus");
        assertEquals("@NowInMaintenance$2a=http://127.0.0.1:18080/hsp/web/maintenance", last("FinishNomad"));
        call("!inspection none");
        call("nomadMapping 2");
        assertEquals("0", last("FinishMapping"));
        call("nomadCurMapping");
        assertEquals("2", last("FinishGetCurMapping"));
        call("nomadSignin 3");
        assertEquals("1", last("FinishSignin"));
        long guest = HSPCore.getInstance().getMemberNo();
        call("LoginProc false FACEBOOK");
        call("nomadMapping 1");
        assertEquals("2," + guest, last("FinishMapping"));
        call("nomadSaveCurMapping");
        assertEquals("0", last("FinishSaveCurMapping"));
        call("nomadPreviousMapping");
        assertEquals("0", last("FinishPreviousMapping"));
        call("nomadMapping 0");
        assertEquals("1", last("FinishMapping"));
        call("LoginProc false GOOGLE");
        call("nomadLogout false");
        assertEquals("", last("FinishLogout"));
        assertEquals(HSPState.HSP_STATE_INIT, HSPCore.getInstance().getState());
        call("LoginProc false GOOGLE");
        call("nomadLogout true");
        assertEquals("1", last("FinishLogout"));
    }
}
