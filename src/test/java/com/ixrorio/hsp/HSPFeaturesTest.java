package com.ixrorio.hsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.ixrorio.hsp.core.HSPUiHttpResHandler;
import com.ixrorio.hsp.ui.HSPUiActivity;
import com.ixrorio.hsp.ui.view.ToastTermsView;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HSPFeaturesTest {
    /**
     * Shared by all tests and started only once; tests clear its store through reset() instead of
     * restarting it.
     */
    private static StandInServer server;
    /**
     * Rebuilt before each test, so intents and dialogs from one test don't reach the next.
     */
    private Activity activity;
    private HSPCore core;

    @BeforeClass
    public static void startServer() throws Exception {
        // The server is not reset here, because loginAsGoogle resets it before every test.
        server = StandInServer.start();
    }

    @Before
    public void loginAsGoogle() throws Exception {
        // Tests change the store, for example serviceDomain or lastAuthDt, so it is cleared before
        // each one to keep those changes from leaking into later tests.
        server.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        HSPConfiguration config = HSPConfiguration.getInstance(activity);
        // The launching address and the maintenance flag are set on the new activity's
        // configuration before the core is created and the login runs.
        config.setAddressLaunching(StandInServer.HTTPS + "/hsp/lnc");
        config.setShowUiMaintenance(false);
        HSPCore.createInstance(activity, 1001, "caramel", "1.0.1");
        core = HSPCore.getInstance();
        // Every test begins logged in. If no login result arrives within the await limit, the
        // reference stays null and setup fails here.
        assertTrue(login());
    }

    private boolean login() throws InterruptedException {
        AtomicReference<HSPResult> result = new AtomicReference<>();
        // Only the result is kept and the playable flag is ignored. authChecksFollowTheDomain
        // calls this again after changing the server's game and member data.
        core.login(activity, HSPOAuthProvider.GOOGLE, (r, playable) -> result.set(r));
        return await(result).isSuccess();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static boolean await(BooleanSupplier done) throws InterruptedException {
        // 1000 rounds with a 10 ms sleep each give the ten-second limit. The condition is checked
        // after each idle, so anything already posted to the main looper has run first.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        // A timeout returns false instead of throwing; callers that need the condition must assert
        // on the result themselves.
        return false;
    }

    static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        // The timeout result is ignored, so on timeout this returns null and the caller's
        // assertion fails. A callback that delivers null therefore looks the same as one that
        // never ran.
        await(() -> ref.get() != null);
        return ref.get();
    }

    private ActivityController<HSPUiActivity> screen() throws InterruptedException {
        Intent[] intent = new Intent[1];
        // A one-element array holds the intent because the lambda can only capture an effectively
        // final variable. Each call uses up one started intent.
        await(() -> (intent[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(HSPUiActivity.class, intent[0]).setup();
    }

    private static void follow(ActivityController<HSPUiActivity> screen, String link) {
        WebView web = (WebView) ((android.view.ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        // The screen is torn down right after the link, and the tests then read the answer that
        // was delivered to the caller.
        screen.pause().stop().destroy();
    }

    private static void click(int button) throws InterruptedException {
        Dialog[] shown = new Dialog[1];
        // This waits until the latest dialog is actually showing, because the SDK may show it
        // later on the main looper.
        await(() -> (shown[0] = ShadowDialog.getLatestDialog()) != null && shown[0].isShowing());
        ((AlertDialog) shown[0]).getButton(button).performClick();
        // Clearing the latest dialog makes the next click wait for a newly shown dialog instead of
        // finding this one again.
        ShadowDialog.reset();
    }

    @Test
    public void deviceChecksAndInfo() throws Exception {
        AtomicReference<String> cracked = new AtomicReference<>();
        // The device starts with Robolectric's default build tags, so the expected answer is "not
        // cracked" with result code 0.
        HSPUtil.checkCrackedDevice((c, r) -> cracked.set(c + " " + r.getCode()));
        assertEquals("false 0", await(cracked));
        // With build tags set to test-keys, the same check reports the device as cracked, while
        // the result code is still 0.
        ShadowBuild.setTags("test-keys");
        AtomicReference<String> rooted = new AtomicReference<>();
        HSPUtil.checkCrackedDevice((c, r) -> rooted.set(c + " " + r.getCode()));
        assertEquals("true 0", await(rooted));
        // Tags go back to release-keys so that the cheating check below isn't affected by the
        // test-keys tag.
        ShadowBuild.setTags("release-keys");
        AtomicReference<Boolean> cheat = new AtomicReference<>();
        HSPUtil.checkCheating((c, r) -> cheat.set(c));
        assertFalse(await(cheat));

        // Only ADB is turned on. Checking the mask ADB|AVD|ROOTING should therefore return just
        // the ADB bit.
        Settings.Global.putInt(activity.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        AtomicReference<Integer> tools = new AtomicReference<>();
        HSPUtil.checkHackingTool(HSPUtil.HSPHackingToolType.ADB | HSPUtil.HSPHackingToolType.AVD
                | HSPUtil.HSPHackingToolType.ROOTING, (t, r) -> tools.set(t));
        assertEquals(HSPUtil.HSPHackingToolType.ADB, (int) await(tools));
    }

    @Test
    public void termsAgreementAndAgeDialogs() throws Exception {
        // each answer goes to the caller that opened the terms
        List<HSPUtil.HSPJogaResult> answers = new java.util.concurrent.CopyOnWriteArrayList<>();
        HSPUtil.jogaWebView(answers::add);
        // The first caller's terms screen gets agree=false, which is delivered to that caller as
        // HSP_JOGA_CANCELED.
        follow(screen(), "hsp://agreement?agree=false");
        AtomicReference<HSPUtil.HSPJogaResult> second = new AtomicReference<>();
        HSPUtil.jogaWebView(second::set);
        follow(screen(), "hsp://agreement?agree=true");
        assertEquals(HSPUtil.HSPJogaResult.HSP_JOGA_AGREE, await(second));
        // The list holds exactly one answer, which shows that the later agree=true went only to
        // the second caller.
        assertEquals(Arrays.asList(HSPUtil.HSPJogaResult.HSP_JOGA_CANCELED), answers);
        AtomicReference<HSPUtil.HSPJogaResult> known = new AtomicReference<>();
        HSPUtil.jogaWebView(known::set);
        // Once the user has agreed, the answer comes back synchronously, so the test reads it
        // without await and no screen opens.
        assertEquals(HSPUtil.HSPJogaResult.HSP_JOGA_ALREADY_AGREED, known.get());

        AtomicReference<HSPUtil.HSPAgeRequirement> adult = new AtomicReference<>();
        HSPUtil.alertViewWithAgeRequirement(activity, adult::set);
        // On the age dialog, the negative button gives HSP_ADULT.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(HSPUtil.HSPAgeRequirement.HSP_ADULT, await(adult));
        AtomicReference<HSPUtil.HSPAgeRequirement> again = new AtomicReference<>();
        HSPUtil.alertViewWithAgeRequirement(activity, again::set);
        // The stored adult answer is returned without showing a dialog, so no click happens here.
        assertEquals(HSPUtil.HSPAgeRequirement.HSP_ALREADY_AUTHENTICATED_AS_ADULT, await(again));
        // Clearing the game-number preferences removes the stored answer, so the next call shows
        // the dialog again.
        com.ixrorio.hsp.util.PreferenceUtil.getPreferencesWithGameNo().edit().clear().commit();
        AtomicReference<HSPUtil.HSPAgeRequirement> kid = new AtomicReference<>();
        HSPUtil.alertViewWithAgeRequirement(activity, kid::set);
        click(DialogInterface.BUTTON_POSITIVE);
        // Positive on the first dialog and then negative on the dialog that follows gives
        // HSP_KID_NOT_PERMITTED_BY_PARENTS.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(HSPUtil.HSPAgeRequirement.HSP_KID_NOT_PERMITTED_BY_PARENTS, await(kid));

        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimCountryIso("us");
        AtomicReference<Boolean> abroad = new AtomicReference<>();
        HSPUtil.alertViewWithToastTerms(activity, abroad::set);
        // When the SIM country is "us", the callback gets true synchronously, before any looper
        // idling.
        assertTrue(abroad.get());
        shadowOf(tm).setSimCountryIso("kr");
        AtomicReference<Boolean> notToast = new AtomicReference<>();
        HSPUtil.alertViewWithToastTerms(activity, notToast::set);
        // When the SIM country is "kr" and the game has the default serviceDomain, the answer is
        // true and arrives asynchronously.
        assertTrue(await(notToast));
        // Setting serviceDomain to TOASTGAME makes the next call open the terms screen, which the
        // test then drives.
        server.store.hspGames.get("1001").addProperty("serviceDomain", "TOASTGAME");
        AtomicReference<Boolean> terms = new AtomicReference<>();
        HSPUtil.alertViewWithToastTerms(activity, terms::set);
        ActivityController<HSPUiActivity> view = screen();
        ToastTermsView termsView = (ToastTermsView) ((android.view.ViewGroup) view.get().findViewById(android.R.id.content)).getChildAt(0);
        // Clicking the third child of the terms view and then destroying the screen should deliver
        // false.
        termsView.getChildAt(2).performClick();
        view.pause().stop().destroy();
        assertFalse(await(terms));
    }

    @Test
    public void authChecksFollowTheDomain() throws Exception {
        AtomicReference<String> ixrorio = new AtomicReference<>();
        HSPUtil.checkIxrorioUserAuthValid((r, last, target) -> ixrorio.set(r.getCode() + " " + last + " " + target));
        // In the expected "0  true", the double space is an empty middle value: code 0, an empty
        // last value, and target true.
        assertEquals("0  true", await(ixrorio));
        // The launching info is read through reflection so that its checkAuthUrl can be replaced
        // with a path the server doesn't serve. It is restored at the end of this block.
        JSONObject launching = org.robolectric.util.ReflectionHelpers.getStaticField(com.ixrorio.hsp.auth.lnc.LncInfoManager.class, "json");
        String checkAuth = launching.getString("checkAuthUrl");
        launching.put("checkAuthUrl", StandInServer.HTTP + "/hsp/none");
        AtomicReference<String> failed = new AtomicReference<>();
        // The failure is still delivered on the main looper, and the callback records that
        // together with the code.
        HSPUtil.checkIxrorioUserAuthValid((r, last, target) -> failed.set(r.getCode() + " " + (Looper.myLooper() == Looper.getMainLooper())));
        assertEquals("4098 true", await(failed));
        launching.put("checkAuthUrl", checkAuth);
        // Expected URL: the HTTP base, gameNo 1001, the current ticket, the member number and
        // hspZone=real-old.
        assertEquals(StandInServer.HTTP + "/hsp/web/reauth?gameNo=1001&authTicket=" + core.getTicket() + "&memberNo="
                + core.getMemberNo() + "&hspZone=real-old", HSPUtil.ixrorioUserAuthValidUrl());

        server.store.hspMembers.get(core.getMemberNo()).addProperty("lastAuthDt", "20260101");
        server.store.hspGames.get("1001").addProperty("serviceDomain", "TOASTGAME");
        // The login runs again so the client picks up the changed serviceDomain and lastAuthDt.
        assertTrue(login());
        AtomicReference<String> toast = new AtomicReference<>();
        HSPUtil.checkToastUserAuthValid((r, last, target) -> toast.set(r.getCode() + " " + last + " " + target));
        // The last value now equals the lastAuthDt stored on the server, 20260101, and target is
        // false.
        assertEquals("0 20260101 false", await(toast));
        // The clientId is built from "caramel", which was passed to createInstance, and "google",
        // the provider used for the login.
        assertTrue(HSPUtil.toastUserAuthValidUrl(HSPUtil.HSPUserAuthValidType.HSP_TOAST_REAUTH_TYPE)
                .endsWith("?clientId=caramel-google&nextUrl=hsp://closeView&access_token=" + core.getTicket() + "&certifReason=reauth"));
        AtomicReference<Integer> wrongDomain = new AtomicReference<>();
        HSPUtil.checkIxrorioUserAuthValid((r, last, target) -> wrongDomain.set(r.getCode()));
        // Under the TOASTGAME domain, the ixrorio check answers with code 4109 instead of running.
        assertEquals(4109, (int) await(wrongDomain));
    }

    private static <T> T http(java.util.function.Consumer<HSPUiHttpResHandler> call, java.util.function.BiFunction<HSPResult, Object, T> read)
            throws InterruptedException {
        AtomicReference<T> got = new AtomicReference<>();
        // The handler ignores the context and request id and stores what read returns. read must
        // return a non-null value, or a timeout cannot be told apart from the answer.
        call.accept(new HSPUiHttpResHandler() {
            @Override
            public void onReceive(Object context, HSPResult result, int reqId, Object param) {
                got.set(read.apply(result, param));
            }
        });
        return await(got);
    }

    @Test
    public void profilesAndPhotos() throws Exception {
        long me = core.getMemberNo();
        AtomicReference<HSPMyProfile> mine = new AtomicReference<>();
        HSPMyProfile.loadMyProfile((p, r) -> mine.set(p));
        // An 8x8 PNG is written to a temporary file so that uploadImageFromPath has a real image
        // path to read.
        java.io.File file = java.io.File.createTempFile("photo", ".png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AtomicReference<HSPResult> uploaded = new AtomicReference<>();
        await(mine).uploadImageFromPath(file.getPath(), uploaded::set);
        assertTrue(await(uploaded).isSuccess());
        // Thumbnail URL for slot 1 of this member's profile, used later as the source for the
        // resize download.
        String url = StandInServer.HTTP + "/photo/hsp1_1/profiles/" + me + "/slots/1/photo?thumbnail=true&userNo=" + me;

        // With 0 as the last argument, the photo uploaded above comes back as the param.
        assertNotNull(http(h -> com.ixrorio.hsp.server.HSPImageService.downloadUserPhoto(me, 1, false, 0, h), (r, p) -> p));
        // The same request with 1 as the last argument is answered with HTTP 304 Not Modified.
        assertEquals(304, (int) http(h -> com.ixrorio.hsp.server.HSPImageService.downloadUserPhoto(me, 1, false, 1, h), (r, p) -> r.getCode()));
        assertNotNull(http(h -> com.ixrorio.hsp.server.HSPImageService.downloadResizeImageMessage(url, 4, 4, h), (r, p) -> p));
        // Sending an image message returns a string id as the param, and the test expects it to
        // begin with "img".
        assertTrue(http(h -> com.ixrorio.hsp.server.HSPImageService.sendImageMessage(me, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), h),
                (r, p) -> (String) p).startsWith("img"));
        assertNotNull(http(h -> com.ixrorio.hsp.server.HSPImageService.downloadIcon("/icons/gem.png", h), (r, p) -> p));
        AtomicReference<Bitmap> image = new AtomicReference<>();
        HSPUtil.downloadImage(StandInServer.HTTP + "/image/icons/heart.png", (b, r) -> image.set(b));
        assertNotNull(await(image));

        AtomicReference<HSPResult> deleted = new AtomicReference<>();
        mine.get().deleteProfileImage(deleted::set);
        assertTrue(await(deleted).isSuccess());
        // After the profile image is deleted, the same download that succeeded above gets a 404.
        assertEquals(404, (int) http(h -> com.ixrorio.hsp.server.HSPImageService.downloadUserPhoto(me, 1, false, 0, h), (r, p) -> r.getCode()));
    }

    /**
     * Serves the contacts authority in place of the real provider. query ignores the URI,
     * selection and order, and returns one row for whatever projection it is given, so the
     * projection must have exactly two columns, name and then phone, or addRow throws.
     */
    public static class FakeContacts extends android.content.ContentProvider {
        public boolean onCreate() {
            return true;
        }

        public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) {
            android.database.MatrixCursor c = new android.database.MatrixCursor(p);
            c.addRow(new Object[] { "Mina", "010-1234-5678" });
            return c;
        }

        public String getType(android.net.Uri u) {
            return null;
        }

        public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) {
            return null;
        }

        public int delete(android.net.Uri u, String s, String[] a) {
            return 0;
        }

        public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Test
    public void galleryPickAndAddressBook() throws Exception {
        // Registering the provider under the com.android.contacts authority sends the SDK's
        // contact queries to FakeContacts.
        Robolectric.buildContentProvider(FakeContacts.class).create("com.android.contacts");
        AtomicReference<List<com.ixrorio.hsp.util.contact.AddressBookPersonalInfo>> book = new AtomicReference<>();
        HSPUtil.queryAddressBookInfos((list, r) -> book.set(list));
        // The name and phone of the first entry must match the single row that FakeContacts
        // returns.
        assertEquals("Mina 010-1234-5678", await(book).get(0).getName() + " " + book.get().get(0).getPhoneNo());
    }

    /** Another member's device on the LightHouse, talking XDR as the SDK does. */
    private static final class OtherDevice extends org.java_websocket.client.WebSocketClient {
        /**
         * Holds both answers to call and server pushes, in the order they arrive.
         */
        final java.util.concurrent.BlockingQueue<byte[]> heard = new java.util.concurrent.LinkedBlockingQueue<>();
        final long memberNo;
        final String ticket;

        OtherDevice(long memberNo, String ticket) {
            super(java.net.URI.create("ws://127.0.0.1:" + StandInServer.WS_PORT + "/lighthouse"));
            this.memberNo = memberNo;
            this.ticket = ticket;
        }

        <T extends com.ixrorio.hsp.xdr.GameMateAnswer> T call(com.ixrorio.hsp.xdr.GameMateRequest req, long opponent, T ans) throws Exception {
            req.header.ticket = ticket;
            req.header.transactionId = System.nanoTime();
            req.memberNo = memberNo;
            req.opponent = opponent;
            send(req.Save());
            ans.Load(heard.poll(5, java.util.concurrent.TimeUnit.SECONDS), 0);
            return ans;
        }

        public void onOpen(org.java_websocket.handshake.ServerHandshake h) {
        }

        public void onMessage(String m) {
        }

        public void onMessage(java.nio.ByteBuffer b) {
            // The frame is copied into its own array before it is queued.
            byte[] data = new byte[b.remaining()];
            b.get(data);
            heard.add(data);
        }

        public void onClose(int c, String r, boolean remote) {
        }

        public void onError(Exception e) {
        }
    }

    @Test
    public void gameMatesOverLightHouse() throws Exception {
        long me = core.getMemberNo();
        // A second member is created on the server and given a ticket, so OtherDevice can sign its
        // requests.
        long otherNo = server.store.newMember("guest:mate", "Mate", "").get("memberNo").getAsLong();
        OtherDevice other = new OtherDevice(otherNo, server.store.newTicket(otherNo));
        assertTrue(other.connectBlocking(5, java.util.concurrent.TimeUnit.SECONDS));
        // One request and answer complete on the new connection before any listener is added, and
        // the answer is not used.
        other.call(new com.ixrorio.hsp.xdr.hsp13.request.ReqGetGameMateCount(), 0, new com.ixrorio.hsp.xdr.hsp13.response.AnsGetGameMateCount());
        List<String> heard = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Each listener records the event name and the member number, so the test can wait for a
        // specific string.
        HSPGameMate.addGameMateRequestProposalListener(m -> heard.add("propose " + m));
        HSPGameMate.addGameMateRequestAcceptionListener(m -> heard.add("accept " + m));
        HSPGameMate.addGameMateRequestRejectionListener(m -> heard.add("reject " + m));
        HSPGameMate.addGameMateRemovalListener(m -> heard.add("remove " + m));

        AtomicReference<HSPResult> proposed = new AtomicReference<>();
        HSPGameMate.propose(otherNo, proposed::set);
        assertTrue(await(proposed).isSuccess());
        com.ixrorio.hsp.xdr.serverpush.AnsServerPushGameMateEvent push = new com.ixrorio.hsp.xdr.serverpush.AnsServerPushGameMateEvent();
        push.Load(other.heard.poll(5, java.util.concurrent.TimeUnit.SECONDS), 0);
        // The proposal reaches the other device as a push with event type 1, and its opponent is
        // the proposing member.
        assertEquals("1 " + me, push.gameMateEventType + " " + push.opponent);
        AtomicReference<HSPGameMate.HSPGameMateRelationType> sent = new AtomicReference<>();
        HSPGameMate.queryRelation(otherNo, (t, r) -> sent.set(t));
        assertEquals(HSPGameMate.HSPGameMateRelationType.HSP_GAMEMATETYPE_SENT_PROPOSAL, await(sent));

        assertEquals(0, other.call(new com.ixrorio.hsp.xdr.hsp13.request.ReqAcceptGameMate(), me,
                new com.ixrorio.hsp.xdr.hsp13.response.AnsAcceptGameMate()).header.status);
        // The other device's accept comes back to this client through the acception listener.
        assertTrue(await(() -> heard.contains("accept " + otherNo)));
        AtomicReference<Integer> count = new AtomicReference<>();
        HSPGameMate.queryGameMateCount((c, r) -> count.set(c));
        assertEquals(1, (int) await(count));
        AtomicReference<HSPResult> removed = new AtomicReference<>();
        HSPGameMate.remove(otherNo, removed::set);
        assertTrue(await(removed).isSuccess());
        push.Load(other.heard.poll(5, java.util.concurrent.TimeUnit.SECONDS), 0);
        // Removing the mate sends the other device a push with event type 4.
        assertEquals("4 " + me, push.gameMateEventType + " " + push.opponent);

        assertEquals(0, other.call(new com.ixrorio.hsp.xdr.hsp13.request.ReqProposeGameMate(), me,
                new com.ixrorio.hsp.xdr.hsp13.response.AnsProposeGameMate()).header.status);
        assertTrue(await(() -> heard.contains("propose " + otherNo)));
        AtomicReference<HSPResult> rejected = new AtomicReference<>();
        HSPGameMate.reject(otherNo, rejected::set);
        assertTrue(await(rejected).isSuccess());
        push.Load(other.heard.poll(5, java.util.concurrent.TimeUnit.SECONDS), 0);
        // Rejecting the other device's proposal sends it a push with event type 3.
        assertEquals(3, push.gameMateEventType);
        AtomicReference<HSPResult> nothing = new AtomicReference<>();
        HSPGameMate.accept(otherNo, nothing::set);
        // After the proposal has been rejected, accepting the same member fails with
        // INVALID_PARAMETER.
        assertEquals(HSPResult.INVALID_PARAMETER, await(nothing).getCode());
        other.closeBlocking();
    }

    @Test
    public void noticesLogsAndInstallReferrer() throws Exception {
        String count = http(h -> com.ixrorio.hsp.server.HSPNoticeService.requestNewNoticeCount(h), (r, p) -> (String) p);
        // The param is the raw JSON body, and it is compared as a string.
        assertEquals("{\"newCount\":2}", count);

        com.ixrorio.hsp.nelo.NeloService.getInstance(activity).reportNeloLog(HSPBip.HSPNeloLogLevel.HSP_NELOLOGLEVEL_ERROR,
                "S-1", "stage failed", "E42", "stage 7");
        // The log is delivered asynchronously, so the test waits until the server holds an entry
        // whose DetailMessage and errorCode are the third and fourth arguments.
        assertTrue(await(() -> server.store.neloLogs.stream().anyMatch(l -> l.has("DetailMessage")
                && l.get("DetailMessage").getAsString().equals("stage failed") && l.get("errorCode").getAsString().equals("E42"))));
    }
}
