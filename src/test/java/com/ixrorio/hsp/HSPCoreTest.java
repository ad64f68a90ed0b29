/*
 * Robolectric tests that run HSPCore logins against StandInServer. One test changes the game's
 * inspection state and the client version to check which dialog each launching state shows. The
 * other checks the welcome toast, a server message alert, the rejected ID mapping, a cancelled
 * lead LINE login, the suspended-account screen and a lost account. The helpers wait for a dialog,
 * press a button, then run the main looper so the login can go on. Each test starts from a reset
 * server and a fresh HSPCore, and any LGCore left over is disposed afterwards.
 */
package com.ixrorio.hsp;

import static com.ixrorio.hsp.HSPFeaturesTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.ixrorio.hsp.ui.HSPUiActivity;
import com.linecorp.lgcore.LGCore;
import com.linecorp.lgcore.login.LeadLineLoginViewActivity;
import com.toastgame.hsp.auth.linelogin.LineLoginUtil;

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
        // Tests change the server's store, for example inspection, message, punished or cleared
        // accounts, so a reset keeps them from leaking into each other.
        server.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        start(StandInServer.HTTPS + "/hsp/lnc", "1.0.1");
    }

    /**
     * Creates a fresh HSPCore for game 1001 with the version and launching address given. The
     * version-check and maintenance dialogs are off by default so plain logins don't stop on them;
     * the tests that want them turn them back on.
     */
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
        // LGCore outlives a test, so it is disposed so that the next test's login builds a new
        // one.
        if (LGCore.getInstance() != null) {
            LGCore.getInstance().dispose();
        }
    }

    private HSPResult login(HSPOAuthProvider provider) throws InterruptedException {
        AtomicReference<HSPResult> result = new AtomicReference<>();
        // A null provider chooses the automatic-login overload, which the lost-account case uses.
        if (provider == null) {
            core.login(activity, false, (r, playable) -> result.set(r));
        } else {
            core.login(activity, provider, (r, playable) -> result.set(r));
        }
        return await(result);
    }

    /** Waits for the next dialog and clicks its button. */
    private static Dialog click(int button) throws InterruptedException {
        Dialog dialog = shown();
        ((AlertDialog) dialog).getButton(button).performClick();
        // Running the main looper lets the work the click posts happen before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
        // Resetting makes the next shown() wait for a new dialog instead of finding this one again
        // as the latest.
        ShadowDialog.reset();
        return dialog;
    }

    /** Waits for the next dialog to show. */
    private static Dialog shown() throws InterruptedException {
        // An array is used because the lambda cannot assign a local variable.
        Dialog[] shown = new Dialog[1];
        await(() -> (shown[0] = ShadowDialog.getLatestDialog()) != null && shown[0].isShowing());
        return shown[0];
    }

    /** Presses back on the alert now shown: it stays, as only its button frees the login. */
    private static void pressBack() throws InterruptedException {
        Dialog dialog = shown();
        // The assertion below checks that back does not close the alert, so the login stays
        // blocked until a button is pressed.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }

    private static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void launchingStatesShowTheirDialogs() throws Exception {
        // A plain HTTP launching address must fail with UNSECURE_LAUNCHING before any dialog
        // appears.
        start(StandInServer.HTTP + "/hsp/lnc", "1.0.1");
        HSPResult unsecure = login(HSPOAuthProvider.GUEST);
        assertEquals(HSPResult.UNSECURE_LAUNCHING, unsecure.getCode());
        assertEquals(HSPResult.UNSECURE_LAUNCHING_DETAIL, unsecure.getDetailCode());
        start(StandInServer.HTTPS + "/hsp/lnc", "1.0.1");
        core.getConfiguration().setShowUiMaintenance(true);
        core.getConfiguration().setShowUiVersionCheck(true);
        // Each case pairs an inspection code with the message its dialog must show.
        String[][] cases = { { "01", "The game information could not be loaded." },
                { "08", "The game is under maintenance." }, { "91", "This device is blocked." },
                { "FF", "The service has closed." } };
        for (String[] c : cases) {
            server.store.hspGames.get("1001").addProperty("inspection", c[0]);
            AtomicReference<HSPResult> loaded = new AtomicReference<>();
            core.getServiceProperties().loadServiceProperties(loaded::set);
            assertTrue(await(loaded).isSuccess());
            AtomicReference<Boolean> loginable = new AtomicReference<>();
            // checkState runs on its own thread so the test thread can press the dialog it shows;
            // it must then report that login is not possible.
            new Thread(() -> loginable.set(LncInfoManager.checkState(activity))).start();
            // The maintenance code "08" is closed with the negative button and every other code
            // with the positive one.
            assertEquals(c[1], message(click(c[0].equals("08") ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE)));
            assertFalse(await(loginable));
        }
        server.store.hspGames.get("1001").remove("inspection");
        AtomicReference<HSPResult> loaded = new AtomicReference<>();
        // With version 1.0.0 instead of 1.0.1 and no inspection set, the version check offers an
        // update.
        start(StandInServer.HTTPS + "/hsp/lnc", "1.0.0");
        core.getConfiguration().setShowUiVersionCheck(true);
        core.getServiceProperties().loadServiceProperties(loaded::set);
        await(loaded);
        AtomicReference<Boolean> loginable = new AtomicReference<>();
        new Thread(() -> loginable.set(LncInfoManager.checkState(activity))).start();
        assertEquals("A new version of the game is available.", message(click(DialogInterface.BUTTON_NEGATIVE)));
        assertFalse(await(loginable));
        // Pressing the negative button of the update dialog starts an ACTION_VIEW activity.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void serverAlertsAndBridgeToast() throws Exception {
        assertTrue(login(HSPOAuthProvider.GUEST).isSuccess());
        String nick = core.getNickname();
        // The welcome toast names the member's nickname in the view tagged
        // hsp.auth.bridge.toast.description.
        assertEquals("Welcome back, " + nick + "!", ((TextView) ShadowToast.getLatestToast().getView()
                .findViewWithTag("hsp.auth.bridge.toast.description")).getText());
        JsonObject member = server.store.hspMembers.get(core.getMemberNo());
        // A message on the member makes the next login show it in an alert before the login
        // finishes.
        member.addProperty("message", "Double coins today");
        AtomicReference<HSPResult> told = new AtomicReference<>();
        core.login(activity, HSPOAuthProvider.GUEST, (r, p) -> told.set(r));
        pressBack();
        assertEquals("Double coins today", message(click(DialogInterface.BUTTON_POSITIVE)));
        assertTrue(await(told).isSuccess());
        AtomicReference<HSPResult> id = new AtomicReference<>();
        core.requestMappingToAccount(HSPMappingType.ID, false, (r, prev) -> id.set(r));
        // Mapping to HSPMappingType.ID is rejected with INVALID_ARGUMENT.
        assertEquals(HSPResult.INVALID_ARGUMENT, await(id).getCode());
        AtomicReference<HSPResult> cancelled = new AtomicReference<>();
        LineLoginUtil.requestLeadLineLogin(cancelled::set);
        // Pressing back on the lead LINE login screen must reach the caller as IDP_LOGIN_CANCELED.
        lead().onBackPressed();
        assertEquals(HSPResult.IDP_LOGIN_CANCELED, await(cancelled).getCode());

        member.addProperty("punished", true);
        AtomicReference<HSPResult> banned = new AtomicReference<>();
        core.login(activity, HSPOAuthProvider.GUEST, (r, p) -> banned.set(r));
        assertEquals("This account is suspended.", message(click(DialogInterface.BUTTON_NEGATIVE)));
        ActivityController<HSPUiActivity> punish = screen();
        // After the suspended alert, a web screen opens the punish page on the server.
        assertTrue(shadowOf(findWeb(punish.get())).getLastLoadedUrl().startsWith(StandInServer.HTTP + "/hsp/web/punish?sno="));
        close(punish);
        // The banned result comes only after the punish screen has been closed.
        assertEquals(HSPResult.ID_WAS_BANNED, await(banned).getCode());

        // Without server accounts, the automatic login fails with CANNOT_FOUND_ACCOUNT after its
        // alert.
        server.store.hspAccounts.clear();
        AtomicReference<HSPResult> again = new AtomicReference<>();
        core.login(activity, false, (r, p) -> again.set(r));
        pressBack();
        assertEquals("The automatic login failed. Please log in again.", message(click(DialogInterface.BUTTON_POSITIVE)));
        assertEquals(HSPResult.CANNOT_FOUND_ACCOUNT, await(again).getCode());
    }

    private ActivityController<HSPUiActivity> screen() throws InterruptedException {
        Intent[] intent = new Intent[1];
        // Waits until the login has started another activity, then builds that screen from its
        // intent.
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
        // The page's WebView is taken as the first child of the content view.
        return (WebView) ((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    private LeadLineLoginViewActivity lead() throws InterruptedException {
        Intent[] intent = new Intent[1];
        // Builds the lead LINE login screen from the intent the lead login started.
        await(() -> (intent[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(LeadLineLoginViewActivity.class, intent[0]).setup().get();
    }
}
