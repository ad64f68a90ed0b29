package com.ixrorio.hsp;

import static com.ixrorio.hsp.HSPFeaturesTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.HSPUiActivity;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ViewEventManager;
import com.ixrorio.hsp.util.DeviceInfoUtil;
import com.linecorp.lgcore.LGCore;
import com.linecorp.lgcore.login.LeadLineLoginViewActivity;
import com.toastgame.hsp.auth.linelogin.LineLoginUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HSPCoreTest {
    private static StandInServer server;
    private Activity activity;
    private HSPCore core;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @Before
    public void create() throws Exception {
        server.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        start(StandInServer.HTTPS + "/hsp/lnc", "1.0.1");
    }

    private void start(String launching, String version) {
        HSPConfiguration config = HSPConfiguration.getInstance(activity);
        config.setAddressLaunching(launching);
        config.setShowUiVersionCheck(false);
        config.setShowUiMaintenance(false);
        HSPCore.createInstance(activity, 1001, "caramel", version);
        core = HSPCore.getInstance();
    }

    @After
    public void disposeGameCore() {
        if (LGCore.getInstance() != null) {
            LGCore.getInstance().dispose();
        }
    }

    private HSPResult login(HSPOAuthProvider provider) throws InterruptedException {
        AtomicReference<HSPResult> result = new AtomicReference<>();
        if (provider == null) {
            core.login(activity, false, (r, playable) -> result.set(r));
        } else {
            core.login(activity, provider, (r, playable) -> result.set(r));
        }
        return await(result);
    }

    /** Waits for the next dialog and clicks its button. */
    private static Dialog click(int button) throws InterruptedException {
        Dialog[] shown = new Dialog[1];
        await(() -> (shown[0] = ShadowDialog.getLatestDialog()) != null && shown[0].isShowing());
        ((AlertDialog) shown[0]).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.reset();
        return shown[0];
    }

    private static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void logsInWithEachProviderAndAgain() throws Exception {
        List<String> heard = new ArrayList<>();
        core.addAfterLoginListener(() -> heard.add("login"));
        assertEquals(HSPState.HSP_STATE_INIT, core.getState());
        assertTrue(login(HSPOAuthProvider.LINE).isSuccess());
        long line = core.getMemberNo();
        assertEquals("Alice", core.getNickname());
        assertTrue(LGCore.getInstance() != null && LineLoginUtil.getLineCore() != null);
        assertTrue(login(HSPOAuthProvider.GUEST).isSuccess());
        long guest = core.getMemberNo();
        assertTrue(login(HSPOAuthProvider.GOOGLE).isSuccess());
        long google = core.getMemberNo();
        assertTrue(login(HSPOAuthProvider.FACEBOOK).isSuccess());
        long facebook = core.getMemberNo();
        assertEquals(4, new java.util.HashSet<>(java.util.Arrays.asList(line, guest, google, facebook)).size());
        assertTrue(login(null).isSuccess());
        assertEquals(facebook, core.getMemberNo());
        assertEquals(HSPState.HSP_STATE_ONLINE, core.getState());
        assertEquals(5, heard.size());

        core.suspend(null);
        assertEquals(HSPState.HSP_STATE_OFFLINE, core.getState());
        assertTrue(login(null).isSuccess());
        assertEquals(HSPState.HSP_STATE_ONLINE, core.getState());
    }

    @Test
    public void loginResultsFollowTheLaunchingInfo() throws Exception {
        start(StandInServer.HTTP + "/hsp/lnc", "1.0.1");
        HSPResult unsecure = login(HSPOAuthProvider.GUEST);
        assertEquals(4107, unsecure.getCode());
        assertEquals(24577, unsecure.getDetailCode());

        start(StandInServer.HTTPS + "/hsp/lnc", "0.9");
        assertEquals(0x2002, login(HSPOAuthProvider.GUEST).getCode());
        assertEquals("02", core.getServiceProperties().getServicePropertiesMap().get("state"));
        start(StandInServer.HTTPS + "/hsp/lnc", "1.0.1");
        server.store.hspGames.get("1001").addProperty("inspection", "08");
        assertEquals(0x2005, login(HSPOAuthProvider.GUEST).getCode());
        server.store.hspGames.get("1001").remove("inspection");
        server.store.blockedDevices.add(DeviceInfoUtil.getUdid(activity));
        assertEquals(0x2007, login(HSPOAuthProvider.GUEST).getCode());
    }

    @Test
    public void launchingStatesShowTheirDialogs() throws Exception {
        core.getConfiguration().setShowUiMaintenance(true);
        core.getConfiguration().setShowUiVersionCheck(true);
        String[][] cases = { { "01", "The game information could not be loaded." },
                { "08", "The game is under maintenance." }, { "91", "This device is blocked." },
                { "FF", "The service has closed." } };
        for (String[] c : cases) {
            server.store.hspGames.get("1001").addProperty("inspection", c[0]);
            AtomicReference<HSPResult> loaded = new AtomicReference<>();
            core.getServiceProperties().loadServiceProperties(loaded::set);
            assertTrue(await(loaded).isSuccess());
            AtomicReference<Boolean> loginable = new AtomicReference<>();
            new Thread(() -> loginable.set(LncInfoManager.checkState(activity))).start();
            assertEquals(c[1], message(click(c[0].equals("08") ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE)));
            assertFalse(await(loginable));
        }
        server.store.hspGames.get("1001").remove("inspection");
        AtomicReference<HSPResult> loaded = new AtomicReference<>();
        start(StandInServer.HTTPS + "/hsp/lnc", "1.0.0");
        core.getConfiguration().setShowUiVersionCheck(true);
        core.getServiceProperties().loadServiceProperties(loaded::set);
        await(loaded);
        AtomicReference<Boolean> loginable = new AtomicReference<>();
        new Thread(() -> loginable.set(LncInfoManager.checkState(activity))).start();
        assertEquals("A new version of the game is available.", message(click(DialogInterface.BUTTON_NEGATIVE)));
        assertFalse(await(loginable));
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void logoutWithdrawAndAutoLoginError() throws Exception {
        List<String> heard = new ArrayList<>();
        core.addAfterLogoutListener(() -> heard.add("logout"));
        core.addAfterWithdrawAccountListener(() -> heard.add("withdraw"));
        assertTrue(login(HSPOAuthProvider.GOOGLE).isSuccess());
        AtomicReference<HSPResult> out = new AtomicReference<>();
        core.logout(out::set);
        assertTrue(await(out).isSuccess());
        assertEquals(-1, core.getMemberNo());
        assertEquals(HSPState.HSP_STATE_INIT, core.getState());
        assertTrue(login(null).isSuccess());
        AtomicReference<HSPResult> gone = new AtomicReference<>();
        core.withdrawAccount(gone::set);
        assertTrue(await(gone).isSuccess());
        assertEquals(java.util.Arrays.asList("logout", "withdraw"), heard);

        AtomicReference<HSPResult> again = new AtomicReference<>();
        core.login(activity, false, (r, p) -> again.set(r));
        assertEquals("The automatic login failed. Please log in again.", message(click(DialogInterface.BUTTON_POSITIVE)));
        assertEquals(HSPResult.CANNOT_FOUND_ACCOUNT, await(again).getCode());
    }

    @Test
    public void mapsAccountsOrReportsTheirOwner() throws Exception {
        assertTrue(login(HSPOAuthProvider.LINE).isSuccess());
        long lineMember = core.getMemberNo();
        assertTrue(login(HSPOAuthProvider.GUEST).isSuccess());
        long guest = core.getMemberNo();
        AtomicReference<String> mapped = new AtomicReference<>();
        core.requestMappingToAccount(HSPMappingType.GOOGLE, false, (r, prev) -> mapped.set(r.getCode() + " " + prev));
        assertEquals("0 -1", await(mapped));
        assertTrue(login(HSPOAuthProvider.GOOGLE).isSuccess());
        assertEquals(guest, core.getMemberNo());

        AtomicReference<String> owned = new AtomicReference<>();
        core.requestMappingToAccount(HSPMappingType.LINE, false, (r, prev) -> owned.set(r.getCode() + " " + prev));
        assertEquals(HSPResult.ALREADY_MAPPED + " " + lineMember, await(owned));
        List<String> reset = new ArrayList<>();
        core.addAfterResetAccountListener(() -> reset.add("reset"));
        AtomicReference<HSPResult> moved = new AtomicReference<>();
        core.requestMappingToAccount(HSPMappingType.LINE, true, (r, prev) -> moved.set(r));
        assertTrue(await(moved).isSuccess());
        assertEquals(1, reset.size());
        assertTrue(login(HSPOAuthProvider.LINE).isSuccess());
        assertEquals(guest, core.getMemberNo());
        AtomicReference<HSPResult> id = new AtomicReference<>();
        core.requestMappingToAccount(HSPMappingType.ID, false, (r, prev) -> id.set(r));
        assertEquals(HSPResult.INVALID_ARGUMENT, await(id).getCode());
    }

    @Test
    public void serverAlertsAndBridgeToast() throws Exception {
        assertTrue(login(HSPOAuthProvider.GUEST).isSuccess());
        String nick = core.getNickname();
        assertEquals("Welcome back, " + nick + "!", ((TextView) ShadowToast.getLatestToast().getView()
                .findViewWithTag("hsp.auth.bridge.toast.description")).getText());
        JsonObject member = server.store.hspMembers.get(core.getMemberNo());
        member.addProperty("message", "Double coins today");
        AtomicReference<HSPResult> told = new AtomicReference<>();
        core.login(activity, HSPOAuthProvider.GUEST, (r, p) -> told.set(r));
        assertEquals("Double coins today", message(click(DialogInterface.BUTTON_POSITIVE)));
        assertTrue(await(told).isSuccess());

        member.addProperty("punished", true);
        AtomicReference<HSPResult> banned = new AtomicReference<>();
        core.login(activity, HSPOAuthProvider.GUEST, (r, p) -> banned.set(r));
        assertEquals("This account is suspended.", message(click(DialogInterface.BUTTON_NEGATIVE)));
        ActivityController<HSPUiActivity> punish = screen();
        assertTrue(shadowOf(findWeb(punish.get())).getLastLoadedUrl().startsWith(StandInServer.HTTP + "/hsp/web/punish?sno="));
        close(punish);
        assertEquals(HSPResult.ID_WAS_BANNED, await(banned).getCode());
    }

    private ActivityController<HSPUiActivity> screen() throws InterruptedException {
        Intent[] intent = new Intent[1];
        await(() -> (intent[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(HSPUiActivity.class, intent[0]).setup();
    }

    /** The page goes to hsp://closeView, and the system then ends the screen. */
    private static void close(ActivityController<HSPUiActivity> screen) {
        WebView web = findWeb(screen.get());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "hsp://closeView"));
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
    }

    private static WebView findWeb(Activity a) {
        return (WebView) ((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void platformScreenOpensAndCloses() throws Exception {
        assertTrue(login(HSPOAuthProvider.GUEST).isSuccess());
        List<String> heard = new ArrayList<>();
        HSPUiLauncher.HSPUiEventListener listener = new HSPUiLauncher.HSPUiEventListener() {
            public void onShow() {
                heard.add("show");
            }

            public void onHide() {
                heard.add("hide");
            }

            public void onClose() {
                heard.add("close");
            }

            public void onUserInteraction() {
                heard.add("touch");
            }

            public void onRotate(int orientation) {
                heard.add("rotate");
            }
        };
        HSPUiLauncher.getInstance().addUiEventListener(listener);
        AtomicReference<HSPUiUri> closed = new AtomicReference<>();
        ViewEventManager.CloseViewEventListener closeListener = closed::set;
        ViewEventManager.addCloseViewEventListener(closeListener);
        HSPUiUri uri = HSPUiFactory.getUiUri("profile.myprofile");
        uri.setParameter("memberNo", "7");
        HSPUiLauncher.getInstance().launch(uri);
        ActivityController<HSPUiActivity> screen = screen();
        assertEquals(StandInServer.HTTP + "/hsp/web/profile.myprofile?gameNo=1001&memberNo=7&ticket=" + core.getTicket(),
                shadowOf(findWeb(screen.get())).getLastLoadedUrl());
        close(screen);
        HSPUiLauncher.getInstance().removeUiEventListener(listener);
        ViewEventManager.removeCloseViewEventListener(closeListener);
        assertEquals(java.util.Arrays.asList("show", "hide", "close"), heard.subList(0, 3));
        assertEquals(uri, closed.get());
    }

    @Test
    public void dialogManagerShowsProgressAndAlerts() throws Exception {
        DialogManager.showProgressDialog();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        DialogManager.closeProgressDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progress.isShowing());
        List<String> pressed = new ArrayList<>();
        DialogManager.showAlertDialogWithOkCancelButtonWithActivity(activity, "Are you over 19?", "Yes",
                (d, w) -> pressed.add("yes"), "No", (d, w) -> pressed.add("no"));
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(java.util.Arrays.asList("yes"), pressed);
    }

    @Test
    public void leadLineLoginMapsTheGuestToLine() throws Exception {
        assertTrue(login(HSPOAuthProvider.GUEST).isSuccess());
        long guest = core.getMemberNo();
        AtomicReference<HSPResult> cancelled = new AtomicReference<>();
        LineLoginUtil.requestLeadLineLogin(cancelled::set);
        lead().onBackPressed();
        assertEquals(HSPResult.IDP_LOGIN_CANCELED, await(cancelled).getCode());

        AtomicReference<HSPResult> moved = new AtomicReference<>();
        LineLoginUtil.requestLeadLineLogin(moved::set);
        LeadLineLoginViewActivity view = lead();
        view.findViewById(view.getResources().getIdentifier("lgcore_lead_line_ok", "id", view.getPackageName())).performClick();
        assertTrue(await(moved).isSuccess());
        assertTrue(login(HSPOAuthProvider.LINE).isSuccess());
        assertEquals(guest, core.getMemberNo());
    }

    private LeadLineLoginViewActivity lead() throws InterruptedException {
        Intent[] intent = new Intent[1];
        await(() -> (intent[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(LeadLineLoginViewActivity.class, intent[0]).setup().get();
    }
}
