/*
 * Exercises LGCore under Robolectric against the StandInServer, which is started and reset once
 * for the whole class. Store changes made by one test therefore remain for later tests unless a
 * finally block undoes them. Each test gets a fresh LGCore whose listener turns every callback
 * into a line such as "start 200 0 1" (kind, command, status, extra) and queues it. next() drains
 * that queue while idling the main looper, and the tests assert the exact order of these lines.
 * Other checks read the server's store, or call SDK methods that return their results directly.
 */
package com.linecorp.lgcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.google.common.collect.ImmutableList;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.linecorp.game.authadapter.android.domain.InnerResError;
import com.linecorp.game.authadapter.android.domain.VerifyData;
import com.linecorp.game.network.android.http.domain.HttpReqParams;
import com.linecorp.game.network.android.service.ServerCommunicator;
import com.linecorp.game.ranking.android.domain.ReqFactor;
import com.linecorp.game.ranking.android.domain.ReqScoreDataWithFactorType;
import com.linecorp.game.ranking.android.domain.ScoreWithId;
import com.linecorp.lgcore.ext.LGAuth;
import com.linecorp.lgcore.listener.LGChannelAPIListener;
import com.linecorp.lgcore.listener.LGCoreListener;
import com.linecorp.lgcore.login.WelcomeViewActivity;
import com.linecorp.lgcore.model.LGAcceptPresentModel;
import com.linecorp.lgcore.model.LGAggregateRequest;
import com.linecorp.lgcore.model.LGGetScoreModel;
import com.linecorp.lgcore.model.LGGetSortedScoreModel;
import com.linecorp.lgcore.model.LGInAppBillingModel;
import com.linecorp.lgcore.model.LGLanBoardModel;
import com.linecorp.lgcore.model.LGLoginData;
import com.linecorp.lgcore.model.LGNeloModel;
import com.linecorp.lgcore.model.LGPendingListModel;
import com.linecorp.lgcore.model.LGPushRegisterModel;
import com.linecorp.lgcore.model.LGReserveReqModel;
import com.linecorp.lgcore.model.LGSendMessageModel;
import com.linecorp.lgcore.model.LGSendPresentModel;
import com.linecorp.lgcore.model.LGSetScoreModel;
import com.linecorp.lgcore.model.LGTxidModel;
import com.linecorp.lgcore.model.LGUserDefaultInfoModel;
import com.linecorp.lgcore.model.MergeData;
import com.linecorp.lgcore.util.LGResourceUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import jp.line.android.sdk.model.Profile;
import jp.line.android.sdk.model.Users;
import jp.naver.common.android.billing.InAppBilling;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LGCoreTest {
    private static StandInServer server;
    /**
     * An unbounded queue that the listener callbacks fill and next() drains one item at a time.
     */
    private final BlockingQueue<String> heard = new LinkedBlockingQueue<>();
    /**
     * Set by each onGameStart; tests read its verifyToken after logging in.
     */
    private LGLoginData loginData;
    private Activity activity;
    private LGCore core;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
        server.reset();
    }

    @Before
    public void create() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        core = LGCore.createInstance(activity, "LGCARAMEL", 10000, "", "", new LGCoreListener() {
            public void onGameStart(int command, int status, LGLoginData data) {
                loginData = data;
                // The last field is the login type: 1 after the LINE welcome button or a LINE
                // login without the view, 2 after the guest button.
                heard.add("start " + command + " " + status + " " + data.loginType());
            }

            public void onGamePause(int command, int status, JSONObject errJson, JSONObject rstData) {
                heard.add("pause " + command + " " + status);
            }

            public void onGameResume(int command, int status, JSONObject errJson, JSONObject rstData) {
                heard.add("resume " + command + " " + status);
            }

            public void onGameRestart(int command, int status, JSONObject errJson, JSONObject rstData) {
                heard.add("restart " + command + " " + status);
            }

            public void onGameExit(int command, int status, JSONObject errJson, JSONObject rstData) {
                heard.add("exit " + command + " " + status);
            }

            public void onInAppBillingResult(int command, int status, JSONObject errJson, JSONObject rstData) {
                // optInt gives 0 when errJson has no code, so a missing code reads as "billing ...
                // 0".
                heard.add("billing " + command + " " + status + " " + errJson.optInt("code"));
            }

            public void onNoticeResult(int command, int status, JSONObject errJson, JSONObject rstData) {
                // optJSONArray gives null when there is no notices array, which prints as "null",
                // as in "notice 500 1 null".
                heard.add("notice " + command + " " + status + " " + rstData.optJSONArray("notices"));
            }
        });
    }

    @After
    public void dispose() {
        // dispose has to clear the singleton so that the next test's createInstance starts from
        // scratch.
        core.dispose();
        assertNull(LGCore.getInstance());
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    private static boolean await(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of idle plus a 10 ms sleep bound the wait at about five seconds. Idling runs
        // the callbacks posted to the main looper, which would otherwise never reach the listener.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /** The next thing the listener hears. */
    private String next() throws InterruptedException {
        String[] got = new String[1];
        // Polling inside the condition removes exactly one item per call; the one-element array
        // lets the lambda hand that item out.
        await(() -> (got[0] = heard.poll()) != null);
        // On timeout this returns "nothing", which lets tests assert that no callback arrived, at
        // the cost of a full five-second wait.
        return got[0] == null ? "nothing" : got[0];
    }

    private <T extends Activity> T started(Class<T> type) throws InterruptedException {
        Intent[] intent = new Intent[1];
        // Waits for the Intent the activity started and checks that it targets the expected class.
        // It then builds that activity from the same Intent, so its views exist for clicks.
        await(() -> (intent[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(type.getName(), intent[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, intent[0]).setup().get();
    }

    private static void click(Activity a, String id) {
        // Resolves the view id from its resource name in the activity's package, then clicks that
        // view.
        a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName())).performClick();
    }

    /** Logs in with LINE and takes a game token. */
    private String lineLoginAndVerify() throws Exception {
        // Expects a LINE start first. It then waits for doVerify's callback and checks that the
        // token it gives matches getGameToken.
        core.loginWithoutView(activity, true);
        assertEquals("start 200 0 1", next());
        String[] token = new String[1];
        core.doVerify(t -> token[0] = t);
        assertTrue(await(() -> token[0] != null));
        assertEquals(core.getGameToken(), token[0]);
        return token[0];
    }

    @Test
    public void welcomeViewLogsInOrCancels() throws Exception {
        core.login(activity);
        // Clicking the LINE button on the welcome screen must yield a start with login type 1.
        click(started(WelcomeViewActivity.class), "lgcore_welcome_line");
        assertEquals("start 200 0 1", next());
        // When already logged in with LINE, leadLineLogin answers resume 201 3 rather than
        // starting a new login.
        core.leadLineLogin(activity);
        assertEquals("resume 201 3", next());

        // deleteAuthInfo reports restart 202 0. The logins that follow go through the welcome
        // screen again, where Back gives exit 200 2 and the guest button gives a start with type
        // 2.
        core.deleteAuthInfo(true);
        assertEquals("restart 202 0", next());
        core.login(activity);
        started(WelcomeViewActivity.class).onBackPressed();
        assertEquals("exit 200 2", next());
        core.login(activity);
        click(started(WelcomeViewActivity.class), "lgcore_welcome_guest");
        assertEquals("start 200 0 2", next());
    }

    @Test
    public void aggregatedInfoAndExpiredToken() throws Exception {
        lineLoginAndVerify();
        // a verify whose reply comes after the wait answers absent, and the reply comes later
        ServerCommunicator network = ReflectionHelpers.getField(
                ReflectionHelpers.getField(core.getLGLogin().getAuthAdapterCore(), "server"), "network");
        // The private network of the auth adapter's server is reached by field name so that its
        // wait can be set to 0, making verify return empty before the reply arrives. The finally
        // block restores the normal wait so that later calls in this test are not affected.
        network.setAsyncWaitTimeout(0);
        VerifyData[] late = new VerifyData[1];
        try {
            assertFalse(LGResourceUtil.getApplication().load(LGAuth.class).verify(v -> late[0] = v).isPresent());
            assertTrue(await(() -> late[0] != null));
        } finally {
            network.setAsyncWaitTimeout(LGCoreConstants.LGCORE_ASYNC_WAIT_TIMEOUT);
        }

        MergeData[] heardData = new MergeData[1];
        // The returned MergeData is checked part by part: error code 0, a friends list with a
        // total of 2, and one present-meta entry. The listener must also receive the result.
        MergeData data = core.getUserDefaultInfo(LGUserDefaultInfoModel.create("tx", 1, 20, 1, "gem10",
                loginData.verifyToken()), m -> heardData[0] = m);
        assertFalse(data.error());
        assertEquals(0, ((InnerResError) data.data().get("error")).code());
        assertEquals(2, ((com.linecorp.game.authadapter.android.domain.InnerFriendsList) data.data().get("getFriends")).getTotal());
        assertEquals(1, ((List<?>) data.data().get("getPresentMeta")).size());
        assertTrue(await(() -> heardData[0] != null));
        MergeData heart = core.getUserDefaultInfo(LGUserDefaultInfoModel.create("tx", 1, 20, 1, "heart",
                loginData.verifyToken()), m -> { });
        com.linecorp.game.authadapter.android.domain.InnerPresentMeta<?> meta =
                (com.linecorp.game.authadapter.android.domain.InnerPresentMeta<?>) ((List<?>) heart.data().get("getPresentMeta")).get(0);
        // The heart item's meta prints as "heart {} {}": content id heart, with empty source-data
        // and text maps.
        assertEquals("heart {} {}", meta.getContentId() + " " + meta.getSourceData() + " " + meta.getText());

        // a part that the server refuses keeps its typed empty value
        server.store.lineTokens.values().removeIf("u1001"::equals);
        // With every LINE token mapped to u1001 removed, the server refuses the friends part. The
        // result still holds an InnerFriendsList with a total of 0, not null.
        MergeData refused = core.getAggregatedInfo(new LGAggregateRequest().withFriends(1, 20), m -> { });
        assertEquals(0, ((com.linecorp.game.authadapter.android.domain.InnerFriendsList) refused.data().get("getFriends")).getTotal());

        // After the game tokens of u1001 expire, the whole request is reported as an error
        // carrying code 131584.
        server.store.expireGameTokens("u1001");
        MergeData expired = core.getAggregatedInfo(new LGAggregateRequest().withRankingMeta(), m -> { });
        assertTrue(expired.error());
        assertEquals(131584, ((InnerResError) expired.data().get("error")).code());
    }

    @Test
    public void rankingPresentsAndPush() throws Exception {
        lineLoginAndVerify();
        assertTrue(core.setMyScore(LGSetScoreModel.create("tx", ImmutableList.of(new ReqScoreDataWithFactorType(2, "best", 77))), b -> { }));
        // A delta of 0 demands exactly 77.0 back for factor 2.
        assertEquals(77.0, core.getMyScore(LGGetScoreModel.create("tx", ImmutableList.of(new ReqFactor(2))), null).get(0).getCurScoreBest(), 0);
        List<ScoreWithId> first = core.getRankingScoreList(LGGetSortedScoreModel.create("tx", 2, 1, 10), null);
        assertEquals("u1001", first.get(first.size() - 1).getMid());
        assertEquals("u1002", core.getPrevRankingScoreList(LGGetSortedScoreModel.create("tx", 1, 1, 1), null).get(0).getMid());
        assertEquals(2, core.getRankingMeta(LGTxidModel.create("tx"), null).size());

        assertTrue(core.sendPresent(LGSendPresentModel.create("tx", "gem10", "u1002"), b -> { }));
        // The pending count is read first, so the check after accepting is relative: the count
        // must drop by exactly one, whatever the shared store held before.
        int pending = core.getPendingCount(LGTxidModel.create("tx"), null).getAdmin();
        assertTrue(pending >= 1);
        // Takes the id of the first present on the first page of ten and accepts it.
        String id = core.getPendingList(LGPendingListModel.create("tx", 1, 10), null).getPresents().get(0).getId();
        assertTrue(core.acceptPresent(LGAcceptPresentModel.create("tx", id), b -> { }));
        assertEquals(pending - 1, core.getPendingCount(LGTxidModel.create("tx"), null).getAdmin());
        List<?> meta = core.getPresentMeta(LGTxidModel.create("tx"), m -> { });
        assertEquals(Collections.singletonMap("en", "10 gems"), ((com.linecorp.game.present.android.domain.PresentMeta<?>) meta.get(0)).getText());

        core.setClientInfoToPush(LGPushRegisterModel.create("device-c"));
        // Push registration completes in the background, so the test waits for the store to show
        // device-c and then checks that it was filed under u1001.
        assertTrue(await(() -> server.store.pushClients.containsKey("device-c")));
        assertEquals("u1001", server.store.pushClients.get("device-c").get("mid").getAsString());

        List<String> got = new ArrayList<>();
        // Only the send-message callback is recorded; the others are left empty.
        LGChannelAPIListener listener = new LGChannelAPIListener() {
            public void onGetProfilesAsyncComplete(int status, String msg, Users users) {
            }

            public void onGetMyFriendsAsyncComplete(int status, String msg, Users users) {
            }

            public void onGetMyGameFriendsAsyncComplete(int status, String msg, Users users) {
            }

            public void onGetMyProfileAsyncComplete(int status, String msg, Profile profile) {
            }

            public void onSendMessageAsyncComplete(int status, String msg) {
                got.add("message " + status);
            }
        };
        Map<String, String> text = Collections.singletonMap("text", "join me");
        core.sendMessage(LGSendMessageModel.create(ImmutableList.of("u1004"), "invite", text, text, text, text), listener);
        // sendMessage answers through the listener, and status 1 is expected for the invite to
        // u1004.
        assertTrue(await(() -> got.size() == 1));
        assertEquals("message 1", got.get(0));
    }

    @Test
    public void maintenanceHoldsLoginUnlessWhitelisted() throws Exception {
        // With no notice for this term, the board answers notice 500 1 without a notices array.
        core.showBoardWithTermId(LGLanBoardModel.create("terms", "9", "Terms"));
        assertEquals("notice 500 1 null", next());
        JsonObject maintenance = JsonParser.parseString("{\"id\":200,\"type\":\"maintenance\",\"title\":\"Down\",\"body\":\"Back soon\"}").getAsJsonObject();
        // The maintenance notice is added to the shared store and removed in finally, so later
        // tests can still log in.
        server.store.notices.add(maintenance);
        try {
            core.loginWithoutView(activity, true);
            // Login is held: a pause 200 21 arrives, and then no start at all.
            assertEquals("pause 200 21", next());
            assertEquals("nothing", next());
            // Once the LAN user id is set to u1004, the same login reports resume 200 24 and goes
            // on to a normal LINE start.
            core.setUserIdToLan("u1004");
            core.loginWithoutView(activity, true);
            assertEquals("resume 200 24", next());
            assertEquals("start 200 0 1", next());
        } finally {
            server.store.notices.remove(maintenance);
        }
    }

    @Test
    public void purchasesAnswerUnpaidPaidOrRefused() throws Exception {
        lineLoginAndVerify();
        // With payForTest on, a purchase at 120 against a reservation made at 99 reports code 2.
        InAppBilling.payForTest(true);
        try {
            assertEquals("billing 400 1 2", purchase("item1", "CARAMEL_GG", "120", reserve("item1", "99")));
        } finally {
            InAppBilling.payForTest(false);
        }
        String order = reserve("item1", "120");
        // This call passes "1" where purchase passes "0". With payForTest off, it expects code
        // 131457.
        core.doInAppPurchase(LGInAppBillingModel.create("tx", "CARAMEL_GG", "item1", "JPY", "120", order, "1", false));
        assertEquals("billing 400 1 131457", next());
        // Each of the next three purchases reuses that order and changes one field from it: the cp
        // id, then the product, then the price.
        assertEquals("billing 400 1 131458", purchase("item1", "OTHER_GG", "120", order));
        assertEquals("billing 400 1 131459", purchase("none", "CARAMEL_GG", "120", order));
        assertEquals("billing 400 1 131460", purchase("item1", "CARAMEL_GG", "100", order));
        // With test-keys in the build tags, a purchase that otherwise matches its reservation
        // fails with the litmus error code. The tags are set back to release-keys in finally.
        ShadowBuild.setTags("test-keys");
        try {
            assertEquals("billing 400 1 " + com.linecorp.lgcore.enums.LGCoreErrorCode.LGCORE_ERROR_LITMUS.getCode(),
                    purchase("item1", "CARAMEL_GG", "120", reserve("item1", "120")));
        } finally {
            ShadowBuild.setTags("release-keys");
        }
    }

    private String purchase(String product, String cpId, String price, String order) throws Exception {
        // Uses a fixed txid and JPY, and returns the next listener line. Each purchase therefore
        // has to produce its callback within five seconds, or the result is "nothing".
        core.doInAppPurchase(LGInAppBillingModel.create("tx", cpId, product, "JPY", price, order, "0", false));
        return next();
    }

    /** Posts the reservation form the SDK builds, as the game does, and gives the order id. */
    private String reserve(String product, String price) throws Exception {
        HttpReqParams form = core.getBillingReservationHttpReqParams(LGReserveReqModel.create(product, "JPY", price, "shop-1", 1));
        // Posts the SDK-built form straight to the server's /BGW/purchase with HttpURLConnection,
        // copying every form header. A reply status of 400 or above would make getInputStream
        // throw.
        HttpURLConnection c = (HttpURLConnection) new URL(StandInServer.HTTP + "/BGW/purchase").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        form.getHeaders().forEach(c::setRequestProperty);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getEntity().getBytes("UTF-8"));
        }
        // The reply is read as UTF-8 JSON, and only its reservationOrderId is returned.
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), "UTF-8")).getAsJsonObject()
                .get("reservationOrderId").getAsString();
    }

    @Test
    public void litmusLogsAndLifecycle() throws Exception {
        core.detectRootingAndGameCheating();
        // With release-keys, the rooting check stays silent.
        assertEquals("nothing", next());
        ShadowBuild.setTags("test-keys");
        core.detectRootingAndGameCheating();
        // test-keys makes the same check report pause 600 13.
        assertEquals("pause 600 13", next());
        ShadowBuild.setTags("release-keys");

        core.sendNeloLogWithLogLevel(LGNeloModel.create("ERROR", "E7", "lost connection", "stage 3", "1"));
        // Nelo logs are sent in the background, so the test waits for the store to hold one with
        // this message.
        assertTrue(await(() -> server.store.neloLogs.stream().anyMatch(l -> l.get("message").getAsString().equals("lost connection"))));

        core.pause(activity, true);
        // Idling between pause and resume lets the pause work posted to the main looper run first.
        shadowOf(Looper.getMainLooper()).idle();
        core.resume(activity);
        assertEquals("resume 300 11", next());
        ShadowBuild.setTags("test-keys");
        core.pause(activity, true);
        shadowOf(Looper.getMainLooper()).idle();
        core.resume(activity);
        // With test-keys, resume reports pause 300 13 instead of resume 300 11. The tags are put
        // back to release-keys afterwards.
        assertEquals("pause 300 13", next());
        ShadowBuild.setTags("release-keys");
    }
}
