/*
 * Drives CaramelActivity the way the game does. Each step is one text line passed to
 * UnityHost.call, and the answers the activity sends to the game are read back from
 * UnityPlayer.messages through last(). Before every test the server store is reset, the host
 * started and the platform started with client version 1.0.1, so each test begins logged out
 * against a fresh store. Besides those answers, the tests read the server's store (installs, push
 * clients, friends, rankings, photos, messages) to check that each command reached the server.
 * After each test, LGCore is disposed if one was created.
 */
package com.nhncorp.caramel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPState;
import com.linecorp.lgcore.LGCore;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import jp.naver.common.android.billing.PG;
import jp.naver.common.android.billing.google.BillingManagerGooglePlugin;
import jp.naver.common.android.billing.google.GoogleConfig;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CaramelActivityTest {
    /**
     * The default startup URL; one login case restarts against a path the server does not serve.
     */
    private static final String LNC = StandInServer.HTTPS + "/hsp/lnc";
    private static StandInServer server;
    /**
     * A new host for each test, since JUnit builds a new instance of the class for every test
     * method.
     */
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
        // Every field of the startup line is fixed except the client version and the URL, which
        // are the only ones these tests vary.
        call("nomadStartup 1001 caramel " + version + " GOOGLE_PLAY " + LNC + " en_US");
    }

    @After
    public void dispose() {
        if (LGCore.getInstance() != null) {
            LGCore.getInstance().dispose();
        }
        // Clears the LINE mid override in case a test stopped before clearing it itself.
        System.clearProperty("standin.line.mid");
    }

    private Object call(String line) throws Exception {
        return host.call(line);
    }

    /** The last message the game got for the method, or null. */
    private static String last(String method) {
        // Messages accumulate across calls and the latest match wins, so a call that sends nothing
        // leaves the earlier answer visible. For example, "<CONTROLLER> FinishLogin
        // @LoginCancelled" gives "@LoginCancelled".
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
        // Creating the activity must have bumped the perftest counter.
        assertTrue(com.nhnent.perftest.perftestAPI.created > 0);
        NotificationManager nm = (NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification posted with id 7 must be gone after the resume step that names 7.
        nm.notify(7, new Notification());
        call("!resume 7");
        assertEquals(0, shadowOf(nm).size());
        call("!referrer utm_source=caramel");
        assertEquals("utm_source=caramel", com.mobileapptracker.Tracker.referrer);
        // The referrer is kept both in the tracker and in a file in the external cache directory.
        assertEquals("utm_source=caramel", new String(Files.readAllBytes(Paths.get(
                UnityPlayer.currentActivity.getExternalCacheDir() + "/__temporary_referrer.data"))));
        call("nomadLogin");
        // On login, the first install record carries the member number as sno, together with the
        // stored referrer.
        assertEquals(String.valueOf(HSPCore.getInstance().getMemberNo()), server.store.installs.get(0).get("sno"));
        assertEquals("utm_source=caramel", server.store.installs.get(0).get("referrer"));
        assertTrue(com.nhnent.marketing.sdk.MarketingSDK.getInstance().referrer.startsWith("utm_source"));
        Object plugin = PG.GOOGLE.getPlugin();
        int[] result = new int[1];
        // The Google billing plugin is swapped for one that records the result code, and the
        // original is put back before the assertion.
        PG.GOOGLE.setPlugin(new BillingManagerGooglePlugin() {
            @Override
            public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
                result[0] = resultCode;
                return true;
            }
        });
        // -1 is Activity.RESULT_OK, and the plugin must receive it unchanged.
        call("!result " + GoogleConfig.requestCodePurchase + " -1");
        PG.GOOGLE.setPlugin(plugin);
        assertEquals(-1, result[0]);
    }

    @Test
    public void loginFormsAndLineFriends() throws Exception {
        call("nomadLogin");
        String ok = last("FinishLogin");
        // A successful login answer starts with "@#$", holds the current ticket and the photo URL,
        // and ends in "!3".
        assertTrue(ok, ok.startsWith("@#$") && ok.contains(HSPCore.getInstance().getTicket())
                && ok.contains("=http://127.0.0.1:18080/photo!") && ok.endsWith("!3"));
        // At least one push client whose key begins with "104857600042:" must map to mid u1001.
        assertTrue(server.store.pushClients.keySet().toString(), server.store.pushClients.keySet().stream()
                .anyMatch(id -> id.startsWith("104857600042:") && server.store.pushClients.get(id).get("mid").getAsString().equals("u1001")));
        // Reading friends before any request gives an empty array.
        assertArrayEquals(new long[0], (long[]) call("caramelLong 19,0,8 null"));
        StringBuilder friends = new StringBuilder();
        // Each 19,100,8 read moves on to the next friend until its first element is -2. For each
        // friend, two strings and an int are read, giving "id name value;".
        for (long[] user; (user = (long[]) call("caramelLong 19,100,8 null"))[0] != -2;) {
            friends.append(call("caramelString 19,100,-2 null")).append(' ').append(call("caramelString 19,100,11 null"))
                    .append(' ').append(((int[]) call("caramelInt 19,100,31 null"))[0]).append(';');
        }
        assertEquals("u1003 Carol 0;u1002 Bob 2;", friends.toString());
        // With u1001's friends removed and a fresh LINE login, the same read answers -1 instead of
        // a friend.
        server.store.friends.remove("u1001");
        call("LoginProc false LINE");
        assertArrayEquals(new long[] { -1 }, (long[]) call("caramelLong 19,100,8 null"));
        // A Facebook member is added first, so the Facebook login sees exactly one friend: its
        // member number, then "fb-frank Frank" and the int 2, and then -2 once it has been passed.
        long frank = server.store.newMember("facebook:fb-frank", "Frank", "").get("memberNo").getAsLong();
        call("LoginProc false FACEBOOK");
        call("caramelString 19,0 null");
        assertArrayEquals(new long[0], (long[]) call("caramelLong 19,0,8 null"));
        assertArrayEquals(new long[] { frank }, (long[]) call("caramelLong 19,100,8 null"));
        assertEquals("fb-frank Frank", call("caramelString 19,100,-2 null") + " " + call("caramelString 19,100,11 null"));
        assertArrayEquals(new int[] { 2 }, (int[]) call("caramelInt 19,100,31 null"));
        assertArrayEquals(new long[] { -2 }, (long[]) call("caramelLong 19,100,8 null"));

        call("nomadAuto");
        // Auto login keeps the "!3" ending, while a guest login ends in "!J".
        assertTrue(last("FinishLogin").endsWith("!3"));
        call("LoginProc false GUEST");
        assertTrue(last("FinishLogin").endsWith("!J"));

        // With the LINE mid set to "nobody", the LINE login ends as @LoginCancelled.
        System.setProperty("standin.line.mid", "nobody");
        call("LoginProc false LINE");
        assertEquals("@LoginCancelled", last("FinishLogin"));
        System.clearProperty("standin.line.mid");
        // An older client version gets the mismatch answer with a market link. Startup is run
        // again with 1.0.1 before the maintenance cases.
        startup("0.9");
        call("nomadLogin");
        assertEquals("@ClientVersionMismatch#$$27=market://details?id=com.nhncorp.caramel", last("FinishLogin"));
        startup("1.0.1");
        // The inspection value chooses the answer: 08 gives NowInMaintenance, 91 gives
        // PlatformNotAvailable, and none clears it.
        call("!inspection 08");
        call("nomadLogin");
        assertEquals("@NowInMaintenance#$$2a=http://127.0.0.1:18080/hsp/web/maintenance", last("FinishLogin"));
        call("!inspection 91");
        call("nomadLogin");
        assertEquals("@PlatformNotAvailable#2007$$18=LAUNCHING_BLOCKED_DEVICE", last("FinishLogin"));
        call("!inspection none");
        // Starting up against a path the server does not serve makes the login fail with code
        // 1002.
        call("nomadStartup 1001 caramel 1.0.1 GOOGLE_PLAY " + StandInServer.HTTP + "/none en_US");
        call("nomadLogin");
        assertEquals("@#1002$$d=UNKNOWN_ERROR", last("FinishLogin"));
    }

    @Test
    public void logoutMappingAndStatus() throws Exception {
        call("LoginProc false GUEST");
        // nomadStatus reports maintenance through FinishNomad, with "$" where the login answer had
        // "#$$".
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
        // Keeps the guest member number, so the mapping query after the Facebook login can be
        // checked to answer "2," followed by it.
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
        // nomadLogout false answers "" and returns HSPCore to its init state; with true, it
        // answers "1".
        call("nomadLogout false");
        assertEquals("", last("FinishLogout"));
        assertEquals(HSPState.HSP_STATE_INIT, HSPCore.getInstance().getState());
        call("LoginProc false GOOGLE");
        call("nomadLogout true");
        assertEquals("1", last("FinishLogout"));
    }

    /** A small picture saved in the app's cache, as a photo on the device. */
    private static java.io.File photo(String name) throws java.io.IOException {
        // A 4×4 ARGB bitmap is compressed as PNG at quality 100 and written into the cache
        // directory.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        java.io.File photo = new java.io.File(UnityPlayer.currentActivity.getCacheDir(), name);
        Files.write(photo.toPath(), png.toByteArray());
        return photo;
    }

    private static String dialogText() {
        // Reads the message view of the latest AlertDialog; this throws if no dialog has been
        // shown.
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void installLine() {
        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        shadowOf(UnityPlayer.currentActivity.getPackageManager()).installPackage(line);
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("line://msg/text/Play%20with%20me"));
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = line.packageName;
        handler.activityInfo.name = "LineActivity";
        shadowOf(UnityPlayer.currentActivity.getPackageManager()).addResolveInfoForIntent(view, handler);
    }

    @Test
    public void platformScreensReportChangesAndLineInvites() throws Exception {
        call("nomadLogin");
        long other = server.store.newMember("device:other", "Eve", "").get("memberNo").getAsLong();
        // Nine screens. Each is opened and closed, must answer "" through FinishNomad, and must
        // start one activity.
        String[] screens = { "nomadDefault", "nomadOther " + other, "nomadFriends 0", "nomadFriends 1", "nomadMessages",
            "nomadRankings", "nomadAchievements", "nomadHelp", "nomadWeb Title " + StandInServer.HTTP + "/hsp/web/event" };
        for (String screen : screens) {
            call(screen);
            call("!close");
            assertEquals(screen, "", last("FinishNomad"));
        }
        assertEquals(screens.length, host.started.size());
        // Index 8 is the nomadWeb screen, whose Intent carries the page URL as hsp.ui.url.
        assertEquals(StandInServer.HTTP + "/hsp/web/event", host.started.get(8).getStringExtra("hsp.ui.url"));
        // Nickname and words are set before the profile screen opens; closing it unchanged answers
        // "".
        call("caramelString 11,0 Bobby");
        call("caramelString 13,0 \"sweet day\"");
        call("nomadUser");
        call("!close");
        assertEquals("", last("FinishNomad"));
        call("nomadUser");
        // The profileChanged link reports new profile values. The friend call gets its own answer,
        // and the final close reports the changes as "##$5=Choco$9=sweet day!1!1$0$1".
        call("!link \"hsp://profileChanged?nickname=Choco&todayWords=sweet%20day&photo=1&exposeAge=false&exposeGender=true\"");
        call("nomadFriend 1 " + other);
        assertEquals("##$$!!$$1", last("FinishNomad"));
        call("!close");
        assertEquals("##$5=Choco$9=sweet day!1!1$0$1", last("FinishNomad"));

        installLine();
        // After installLine, the LINE check answers 1.
        assertEquals(1, ((int[]) call("caramelInt -5,3 null"))[0]);
        call("caramelString 1,24 \"Play with me\"");
        call("nomadFriends 2");
        assertEquals("line://msg/text/Play%20with%20me", host.started.get(host.started.size() - 1).getDataString());
        // The broadcast is limited to the app's package. Idling delivers it, after which the
        // activity must be finishing.
        UnityPlayer.currentActivity.sendBroadcast(new Intent(TerminateApplicationReceiver.ACTION_TERMINATE)
                .setPackage(UnityPlayer.currentActivity.getPackageName()));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(UnityPlayer.currentActivity.isFinishing());
    }

    @Test
    public void socialStatisticsGalleryLaunchAndPause() throws Exception {
        call("nomadLogin");
        // After a LINE login and a switch to a guest, the guest follows and then blocks the LINE
        // member; blocking also drops the follow.
        long line = HSPCore.getInstance().getMemberNo();
        call("LoginProc false GUEST");
        long guest = HSPCore.getInstance().getMemberNo();
        call("nomadFriend 1 " + line);
        assertEquals("##$$!!$$1", last("FinishNomad"));
        assertTrue(server.store.follows.get(guest).contains(line));
        call("nomadFriend 2 " + line);
        assertEquals("##$$!!$$1", last("FinishNomad"));
        assertTrue(server.store.blocks.get(guest).contains(line) && !server.store.follows.get(guest).contains(line));
        // An unknown member number, 99, answers #1003.
        call("nomadFriend 1 99");
        assertEquals("#1003", last("FinishNomad"));
        call("LeadLineLogin");
        // Pressing OK on the lead-LINE dialog answers 1310829.
        call("!click lgcore_lead_line_ok");
        assertEquals("1310829", last("FinishLeadLineLogin"));

        call("nomadRecord 7 1250.5");
        call("nomadAchieve first-clear");
        call("nomadReport -1");
        call("nomadReport 5");
        // The record, the achievement and both reports must be in the store: the first report of
        // kind connected, the second one containing 1005.
        assertEquals(1250.5, server.store.rankingEntries.get(0).get("score").getAsDouble(), 0);
        assertTrue(server.store.achievements.get(guest).contains("first-clear"));
        assertEquals("connected", server.store.bipReports.get(0).get("kind").getAsString());
        assertTrue(server.store.bipReports.get(1).toString(), server.store.bipReports.get(1).toString().contains("1005"));
        // The third field packs 3 into the upper 32 bits and 7 into the lower: 3 × 2^32 + 7 =
        // 12884901895.
        call("caramelString 20,0," + (3L << 32 | 7) + "," + guest + " null");
        // The score comes back as a long holding the bits of the double 1250.5, and the string
        // read after it is empty.
        assertArrayEquals(new long[] { Double.doubleToLongBits(1250.5) }, (long[]) call("caramelLong 20 null"));
        assertEquals("", call("caramelString 20,100 null"));

        call("nomadGallery");
        java.io.File photo = photo("pick.png");
        // Picking the photo answers with a path ending in __temporary_photo.png that points at a
        // non-empty file.
        call("!pick " + photo);
        String path = last("FinishGallery");
        assertTrue(path, path.endsWith("/__temporary_photo.png") && new java.io.File(path).length() > 0);

        // The expected message is the trailing text followed by the result of
        // Boolean.parseBoolean("true").
        call("nomadLaunch java.lang.Boolean parseBoolean true Game Launched");
        assertTrue(UnityPlayer.messages.contains("Game Launched true"));
        call("nomadLaunch com.ixrorio.hsp.HSPBip reportConnectedInfo \"\" Game Reported");
        assertTrue(UnityPlayer.messages.contains("Game Reported "));
        // The launched reportConnectedInfo adds a second connected report next to the one from
        // login.
        assertEquals(2, server.store.bipReports.stream().filter(b -> b.get("kind").getAsString().equals("connected")).count());

        // Pause -1 leaves HSPCore offline; pause 4 answers FinishResume 4 and brings it back
        // online.
        call("nomadPause -1");
        assertEquals(HSPState.HSP_STATE_OFFLINE, HSPCore.getInstance().getState());
        call("nomadPause 4");
        assertEquals("4", last("FinishResume"));
        assertEquals(HSPState.HSP_STATE_ONLINE, HSPCore.getInstance().getState());
    }

    @Test
    public void purchasesBoardsAlertsAndWeb() throws Exception {
        call("nomadLogin");
        call("RequestProductInfo item1");
        // A known product answers four tab-separated fields, while an unknown one answers "".
        assertEquals("JPY\tJPY 120.00\t120\tUS", last("FinishRequestProductInfo"));
        call("RequestProductInfo none");
        assertEquals("", last("FinishRequestProductInfo"));
        call("RequestProductInfo item1");
        // The inner call runs first and returns a reservation order id. Without payForTest the
        // purchase answers "", and with it the purchase answers "1".
        call("nomadPurchaseLine CARAMEL_GG item1 " + call("!reserve item1 120 JPY") + " 0");
        assertEquals("", last("FinishPurchase"));
        jp.naver.common.android.billing.InAppBilling.payForTest(true);
        try {
            call("nomadPurchaseLine CARAMEL_GG item1 " + call("!reserve item1 120 JPY") + " 0");
            assertEquals("1", last("FinishPurchase"));
        } finally {
            jp.naver.common.android.billing.InAppBilling.payForTest(false);
        }

        call("LineShowNotice");
        // Each notice, help or terms command shows an AlertDialog, whose message text is checked.
        assertTrue(dialogText().contains("The spring event has started."));
        call("ViewLineNotices");
        assertTrue(dialogText().contains("Server update"));
        call("nomadCustomers");
        assertTrue(dialogText().contains("How to play"));
        call("ShowLineTermsWindow 1 Terms");
        assertEquals("Play fair.", dialogText());

        // Each entry pairs the button pressed with the FinishAlert value expected for it; for
        // example, neutral gives 2.
        for (String button : new String[] { "positive 1", "neutral 2", "negative 0", "cancel 0" }) {
            call("caramelAlert Title Text Cancel One Two");
            call("!dialog " + button.split(" ")[0]);
            assertEquals(button, button.split(" ")[1], last("FinishAlert"));
        }

        // The web view gets id 1. A bare file name loads from the app assets, and the width of 300
        // reaches its layout params.
        call("caramelWeb 10 20 300 200 index.html");
        WebView web = UnityPlayer.currentActivity.findViewById(1);
        assertEquals("file:///android_asset/index.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(300, web.getLayoutParams().width);
        // A link followed inside the view is passed to the game as RedirectWeb.
        call("!link " + StandInServer.HTTP + "/event");
        assertEquals(StandInServer.HTTP + "/event", last("RedirectWeb"));
        call("caramelWeb 0 0 5 5 " + StandInServer.HTTP + "/next");
        assertEquals(StandInServer.HTTP + "/next", shadowOf(web).getLastLoadedUrl());
        // A zero size hides the view's parent, and a width of -1 removes the view entirely.
        call("caramelWeb 0 0 0 0 null");
        assertEquals(android.view.View.GONE, ((android.view.View) web.getParent()).getVisibility());
        call("caramelWeb 0 0 -1 0 null");
        assertNull(UnityPlayer.currentActivity.findViewById(1));

        // The quoted field list carries the text and template id that must reach the server's
        // message store for u1002.
        call("caramelInviteLinkMessage 3 u1002 \"0,come play,2,tmpl1,line://app\"");
        assertEquals("u1002 tmpl1 come play", server.store.messages.get(0).get("to").getAsString() + " "
                + server.store.messages.get(0).get("templateId").getAsString() + " " + server.store.messages.get(0).get("text").getAsString());
        // 100 blocks with 40 free and 40 available, at the 4096-byte block size the checks expect.
        // Free space is 40 × 4096 = 163840, and usage is (100 − 40) × 4096 = 245760.
        ShadowStatFs.registerStats(UnityPlayer.currentActivity.getFilesDir(), 100, 40, 40);
        assertEquals(40L * 4096, call("cacheFreeSpace"));
        assertEquals(60L * 4096, call("cacheSpaceUsage"));
    }

    @Test
    public void caramelKeys() throws Exception {
        // Sets the package signature. The expected key is the Base64 SHA digest of the same two
        // bytes, while the 1,1 variant answers null.
        shadowOf(UnityPlayer.currentActivity.getPackageManager()).getInternalMutablePackageInfo(
                UnityPlayer.currentActivity.getPackageName()).signatures = new Signature[] { new Signature("0a0b") };
        assertEquals(android.util.Base64.encodeToString(java.security.MessageDigest.getInstance("SHA").digest(new byte[] { 10, 11 }),
                android.util.Base64.DEFAULT), call("caramelString -5,1,0 null"));
        assertNull(call("caramelString -5,1,1 null"));
        // These values are set before the guest login, after which the server's member record
        // holds the nickname Hidden.
        call("caramelString 1,27 Hidden");
        call("caramelString 1,28 \"\"");
        call("caramelString 1,26 0");
        call("LoginProc false GUEST");
        long guest = HSPCore.getInstance().getMemberNo();
        assertEquals("Hidden", server.store.hspMembers.get(guest).get("nickname").getAsString());
        String ticket = HSPCore.getInstance().getTicket();
        // Setting 1,26 to 1 replaces the ticket, and 4,0 then answers the new one.
        call("caramelString 1,26 1");
        assertTrue(!ticket.equals(HSPCore.getInstance().getTicket()) && HSPCore.getInstance().getTicket().equals(call("caramelString 4,0 null")));
        // The push setting reaches the member record; 1,29 holds a wake lock and then releases it.
        call("caramelString 1,23 false");
        assertEquals("false", server.store.hspMembers.get(guest).get("pushNotification").getAsString());
        call("caramelString 1,29 true");
        assertTrue(org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock().isHeld());
        call("caramelString 1,29 false");
        assertTrue(!org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock().isHeld());

        call("caramelString 2,0 null");
        call("caramelString 3,0 0");
        // The 2,0 and 3,0 writes must read back as "true 0", and 5 answers the key of a guest
        // account known to the server.
        assertEquals("true 0", call("caramelString 2,100 null") + " " + call("caramelString 3,100 null"));
        assertTrue(server.store.hspAccounts.containsKey("guest:" + call("caramelString 5 null")));

        call("caramelString 11,0 \"Bobby B\"");
        assertEquals("Bobby B", call("caramelString 11,100 null"));
        java.io.File photo = photo("me.png");
        call("caramelString 12,0 " + photo);
        // The uploaded photo is stored under "<guest>/1".
        assertTrue(server.store.photos.keySet().toString(), server.store.photos.containsKey(guest + "/1"));
        call("caramelString 13,0 \"sweet day\"");
        call("caramelString 13,0," + guest + " null");
        assertEquals("sweet day", call("caramelString 13,100 null"));
        call("caramelString 18,0,0," + guest + " null");
        // The photo URL can be read once, and the next read is "".
        String url = (String) call("caramelString 18,100 null");
        assertTrue(url, url.startsWith("http://127.0.0.1:18080/photo"));
        assertEquals("", call("caramelString 18,100 null"));

        call("LoginProc false LINE");
        long line = HSPCore.getInstance().getMemberNo();
        // On LINE, the -2 read answers mid u1001, and 4,3,0 answers a LINE token the server knows.
        call("caramelString -2,0,3 null");
        assertEquals("u1001", call("caramelString -2,100,3 null"));
        assertTrue(server.store.lineTokens.containsKey((String) call("caramelString 4,3,0 null")));
        // Looking up u1001 answers the LINE member number.
        call("caramelLong 17,0 u1001");
        assertArrayEquals(new long[] { line }, (long[]) call("caramelLong 17,100 null"));
        // The int for the pair of the LINE and guest members is Integer.MAX_VALUE.
        call("caramelInt 15,0," + line + "," + guest + " null");
        assertArrayEquals(new int[] { Integer.MAX_VALUE }, (int[]) call("caramelInt 15,100 null"));
    }
}
