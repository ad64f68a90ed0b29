/*
 * Holds the one platform core of a game, made by createInstance only when the configuration has a
 * launching address. Login is delegated to LoginService, which passes the member back through
 * loggedIn; loggedIn stores the member and ticket, moves the state from INIT to ONLINE and
 * notifies the after-login listeners. memberParams puts the game number and ticket into each
 * member call, so calls made before a login send a null ticket. A successful logout or withdrawal
 * clears the member and returns to INIT, while suspend only takes an ONLINE session OFFLINE.
 */
package com.ixrorio.hsp;

import android.app.Activity;

import com.ixrorio.hsp.auth.login.LoginService;
import com.ixrorio.hsp.core.HSPApi;
import com.ixrorio.hsp.mashup.HSPMashupService;
import com.ixrorio.hsp.nelo.NeloService;
import com.ixrorio.hsp.referrer.InstallReceiver;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.StringUtil;
import com.ixrorio.hspls.api.AuthDataManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nullable;

import org.json.JSONObject;

/**
 * The platform SDK of one game: its login, member and session.
 */
public final class HSPCore {
    private static final String TAG = "HSPCore";
    /**
     * Volatile so that a core stored under the class lock in createInstance is seen by
     * getInstance, which reads without locking.
     */
    @Nullable
    private static volatile HSPCore instance;

    private final Activity gameActivity;
    private final int gameNo;
    private final String gameId;
    private final String gameVersion;
    private final HSPServiceProperties serviceProperties = new HSPServiceProperties();
    /**
     * Volatile, like the member fields below, so that a change made on one thread is seen by reads
     * on any other.
     */
    private volatile HSPState state = HSPState.HSP_STATE_INIT;
    /**
     * -1 marks that no member is logged in; setMember also stores -1 when the server's member
     * lacks memberNo.
     */
    private volatile long memberNo = -1;
    @Nullable
    private volatile String memberId;
    @Nullable
    private volatile String ticket;
    @Nullable
    private volatile String nickname;
    private volatile int memberAge;
    @Nullable
    private volatile HSPSetLoginProfileCB loginProfileHandler;
    /**
     * Copy-on-write lists let listeners be added while a notification loop runs; the loop keeps
     * iterating the snapshot it began with.
     */
    private final List<HSPAfterLoginListener> afterLogin = new CopyOnWriteArrayList<HSPAfterLoginListener>();
    private final List<HSPAfterLogoutListener> afterLogout = new CopyOnWriteArrayList<HSPAfterLogoutListener>();
    private final List<HSPAfterResetAccountListener> afterReset = new CopyOnWriteArrayList<HSPAfterResetAccountListener>();
    private final List<HSPAfterWithdrawAccountListener> afterWithdraw = new CopyOnWriteArrayList<HSPAfterWithdrawAccountListener>();

    public interface HSPLoginCB {
        void onLogin(HSPResult result, boolean playable);
    }

    public interface HSPLogoutCB {
        void onLogout(HSPResult result);
    }

    public interface HSPWithdrawAccountCB {
        void onAccountWithdraw(HSPResult result);
    }

    public interface HSPRequestMappingToAccountCB {
        void onIdpIDMap(HSPResult result);
    }

    public interface HSPReMappingAndMemberNoCB {
        /** @param prevMemberNo the member the account already belongs to, for ALREADY_MAPPED */
        void onIdpIDMap(HSPResult result, long prevMemberNo);
    }

    public interface HSPSuspendCB {
        void onSuspend(HSPResult result);
    }

    public interface HSPAfterLoginListener {
        void onAfterLogin();
    }

    public interface HSPAfterLogoutListener {
        void onAfterLogout();
    }

    public interface HSPAfterResetAccountListener {
        void onAfterResetAccount();
    }

    public interface HSPAfterWithdrawAccountListener {
        void onAfterWithdrawAccount();
    }

    /** The profile a login starts the member with; the game may change it before the login is sent. */
    public static final class HSPLoginProfile {
        private String nickname;
        private String profileImageUrl;

        public HSPLoginProfile(String nickname, String profileImageUrl) {
            this.nickname = nickname;
            this.profileImageUrl = profileImageUrl;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getProfileImageUrl() {
            return profileImageUrl;
        }

        public void setProfileImageUrl(String profileImageUrl) {
            this.profileImageUrl = profileImageUrl;
        }
    }

    public interface HSPSetLoginProfileCB {
        void onSetLoginProfile(HSPLoginProfile profile);
    }

    private HSPCore(Activity activity, int gameNo, String gameId, String gameVersion) {
        this.gameActivity = activity;
        this.gameNo = gameNo;
        this.gameId = gameId;
        this.gameVersion = gameVersion;
    }

    /**
     * Creates the core of the game; without a launching address in the configuration no core is
     * made.
     */
    public static synchronized void createInstance(Activity activity, int gameNo, String serviceId, String clientVer) {
        // Set before the launching check, so the resource activity is updated even when no core is
        // made.
        ResourceUtil.setActivity(activity);
        if (StringUtil.isEmpty(HSPConfiguration.getInstance(activity).getAddressLaunching())) {
            Log.e(TAG, "no launching address in the configuration");
            // Clearing the instance drops any earlier core, so isInitialized returns false after a
            // failed call.
            instance = null;
            return;
        }
        instance = new HSPCore(activity, gameNo, serviceId, clientVer);
        // Both initializers get the application context rather than the activity.
        InstallReceiver.initialize(activity.getApplicationContext());
        NeloService.getInstance(activity.getApplicationContext()).initialize();
    }

    @Nullable
    public static HSPCore getInstance() {
        return instance;
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    public HSPState getState() {
        return state;
    }

    public HSPConfiguration getConfiguration() {
        // Looked up on each call, so it follows HSPConfiguration's rule of one instance per
        // application context.
        return HSPConfiguration.getInstance(gameActivity);
    }

    public HSPServiceProperties getServiceProperties() {
        return serviceProperties;
    }

    public Activity getGameActivity() {
        return gameActivity;
    }

    public int getGameNo() {
        return gameNo;
    }

    public String getGameID() {
        return gameId;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    /** -1 when no member is logged in. */
    public long getMemberNo() {
        return memberNo;
    }

    @Nullable
    public String getMemberID() {
        return memberId;
    }

    @Nullable
    public String getTicket() {
        return ticket;
    }

    public int getMemberAge() {
        return memberAge;
    }

    @Nullable
    public String getNickname() {
        return nickname;
    }

    @Nullable
    public HSPSetLoginProfileCB getLoginProfileHandler() {
        return loginProfileHandler;
    }

    public void setLoginProfileHandler(HSPSetLoginProfileCB handler) {
        this.loginProfileHandler = handler;
    }

    /** Logs in again as the member of the last login ("auto" login); the flag is not used. */
    public void login(Activity activity, boolean manual, HSPLoginCB callback) {
        // Passing a null provider is what asks LoginService for the login as the last member.
        LoginService.getLoginService().login(activity, null, callback);
    }

    public void login(Activity activity, HSPOAuthProvider provider, HSPLoginCB callback) {
        LoginService.getLoginService().login(activity, provider, callback);
    }

    /** Takes the member the server answered a login with, or none for null. */
    public void setMember(@Nullable JSONObject member) {
        // The org.json opt methods give defaults instead of throwing: memberNo -1, text "" and age
        // 0. For example {"memberNo":7} stores 7 with an empty id, ticket and nickname, while a
        // null member stores -1, null text and age 0.
        memberNo = member != null ? member.optLong("memberNo", -1) : -1;
        memberId = member != null ? member.optString("memberId") : null;
        ticket = member != null ? member.optString("ticket") : null;
        nickname = member != null ? member.optString("nickname") : null;
        memberAge = member != null ? member.optInt("age") : 0;
    }

    /** Called by the login with the member the server logged in. */
    public void loggedIn(JSONObject member) {
        // The member must be stored first, because the ticket saved below is the field setMember
        // has just set.
        setMember(member);
        // The state moves to ONLINE before the listeners run, so they see a logged-in core.
        state = HSPState.HSP_STATE_ONLINE;
        AuthDataManager.saveLoginAuthData(ticket);
        HSPMashupService.initialize();
        HSPGameMate.registerGameMateHandlers();
        for (HSPAfterLoginListener l : afterLogin) {
            l.onAfterLogin();
        }
    }

    private void loggedOut() {
        HSPMashupService.disconnect();
        // The mashup is disconnected before the member is cleared, and then the stored login data
        // is overwritten with null.
        setMember(null);
        state = HSPState.HSP_STATE_INIT;
        AuthDataManager.saveLoginAuthData(null);
    }

    /** Parameters of a platform call for the logged-in member. */
    public Map<String, String> memberParams() {
        // A new insertion-ordered map is built for each call, so callers may add their own
        // parameters without affecting other calls.
        Map<String, String> params = new java.util.LinkedHashMap<String, String>();
        params.put("gameNo", String.valueOf(gameNo));
        // Null when no member is logged in.
        params.put("ticket", ticket);
        return params;
    }

    public void logout(final HSPLogoutCB callback) {
        HSPApi.call("logout", memberParams(), new HSPApi.Callback() {
            @Override
            public void onResult(JSONObject data, HSPResult result) {
                // Cleanup runs before the callback, so the game already sees a logged-out core
                // inside it; on failure the member and state stay as they were.
                if (result.isSuccess()) {
                    loggedOut();
                }
                if (callback != null) {
                    callback.onLogout(result);
                }
                // Listeners hear only of a successful logout, and only after the game's callback
                // has returned.
                if (result.isSuccess()) {
                    for (HSPAfterLogoutListener l : afterLogout) {
                        l.onAfterLogout();
                    }
                }
            }
        });
    }

    public void withdrawAccount(final HSPWithdrawAccountCB callback) {
        HSPApi.call("withdraw", memberParams(), new HSPApi.Callback() {
            @Override
            public void onResult(JSONObject data, HSPResult result) {
                // Same order as logout: clear the member, call the game's callback, then notify
                // the withdraw listeners, with the first and last steps only on success.
                if (result.isSuccess()) {
                    loggedOut();
                }
                if (callback != null) {
                    callback.onAccountWithdraw(result);
                }
                if (result.isSuccess()) {
                    for (HSPAfterWithdrawAccountListener l : afterWithdraw) {
                        l.onAfterWithdrawAccount();
                    }
                }
            }
        });
    }

    /** Maps the member's account to its LINE account. */
    public void requestMappingToAccount(final HSPRequestMappingToAccountCB callback) {
        // Overwrite is false here, so this path never fires the reset listeners, and a conflict
        // with another member comes back only as the result, without that member's number.
        requestMappingToAccount(HSPMappingType.LINE, false, new HSPReMappingAndMemberNoCB() {
            @Override
            public void onIdpIDMap(HSPResult result, long prevMemberNo) {
                if (callback != null) {
                    callback.onIdpIDMap(result);
                }
            }
        });
    }

    /**
     * Maps the member's account to the IdP account. An IdP account of another member gives
     * ALREADY_MAPPED with that member, unless overwrite moves it here (which resets the account).
     */
    public void requestMappingToAccount(final HSPMappingType type, final boolean overwrite,
            final HSPReMappingAndMemberNoCB callback) {
        // The mapping runs against the game activity held by the core, not an activity of the
        // caller.
        LoginService.getLoginService().map(gameActivity, type, overwrite, new HSPReMappingAndMemberNoCB() {
            @Override
            public void onIdpIDMap(HSPResult result, long prevMemberNo) {
                if (callback != null) {
                    callback.onIdpIDMap(result, prevMemberNo);
                }
                // Reset listeners run only after an overwriting mapping succeeded, and after the
                // caller's callback.
                if (result.isSuccess() && overwrite) {
                    for (HSPAfterResetAccountListener l : afterReset) {
                        l.onAfterResetAccount();
                    }
                }
            }
        });
    }

    /** Takes the session offline until the next login. */
    public void suspend(HSPSuspendCB callback) {
        // Only an ONLINE session changes; in INIT or OFFLINE the state is left as it is.
        if (state == HSPState.HSP_STATE_ONLINE) {
            state = HSPState.HSP_STATE_OFFLINE;
            HSPMashupService.disconnect();
        }
        if (callback != null) {
            // Success is reported whatever the state was, and the callback runs at once on the
            // calling thread.
            callback.onSuspend(HSPResult.getSuccessResult("HSPSERVICE"));
        }
    }

    public void addAfterLoginListener(HSPAfterLoginListener l) {
        // The same listener added twice is called twice, and this class offers no way to remove
        // one.
        afterLogin.add(l);
    }

    public void addAfterLogoutListener(HSPAfterLogoutListener l) {
        afterLogout.add(l);
    }

    public void addAfterResetAccountListener(HSPAfterResetAccountListener l) {
        afterReset.add(l);
    }

    public void addAfterWithdrawAccountListener(HSPAfterWithdrawAccountListener l) {
        afterWithdraw.add(l);
    }
}
