/*
 * Drives login for the game core by choosing between launching a welcome or lead-LINE-login screen
 * and delegating to a LoginConfigure, then reacting to that configure's completion callback. On a
 * successful login the callback sets up push, ranking and present modules, writes auth and profile
 * data into login data through LGCore, and reports to the LGCoreListener with onGameStart or
 * onGameRestart. For LINE logins the profile is fetched on an AsyncTask through the cache helper,
 * and the calling thread waits on a semaphore only until that fetch has entered
 * LazyProfileLoadHelper.withProfile. Flags recording which screen was launched are shared between
 * the login entry points and decide whether the LINE adapter view flag is set.
 */
package com.linecorp.lgcore.login;

import android.content.Intent;
import android.os.AsyncTask;

import com.linecorp.game.authadapter.android.core.AuthAdapterCore;
import com.linecorp.game.cache.android.CacheHelper;
import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;
import com.google.common.base.Function;
import com.google.gson.Gson;
import com.linecorp.game.present.android.core.PresentModule;
import com.linecorp.game.pushadapter.android.core.PushModule;
import com.linecorp.game.ranking.android.core.RankingModule;
import com.linecorp.lgcore.LGCore;
import com.linecorp.lgcore.LGCoreApplication;
import com.linecorp.lgcore.LGCoreConstants;
import com.linecorp.lgcore.enums.LGCoreActivityResult;
import com.linecorp.lgcore.enums.LGCoreCommand;
import com.linecorp.lgcore.enums.LGCoreErrorCode;
import com.linecorp.lgcore.enums.LGCoreErrorMsg;
import com.linecorp.lgcore.enums.LGCoreStatus;
import com.linecorp.lgcore.enums.LGLoginType;
import com.linecorp.lgcore.ext.LGPresent;
import com.linecorp.lgcore.ext.LGPush;
import com.linecorp.lgcore.ext.LGRanking;
import com.linecorp.lgcore.listener.LGCoreListener;
import com.linecorp.lgcore.model.LGErrorResponse;
import com.linecorp.lgcore.model.LGLoginData;
import com.linecorp.lgcore.model.ServerAddress;
import com.linecorp.lgcore.util.LGCoreUtil;
import com.linecorp.lgcore.util.LGResourceUtil;

import java.util.concurrent.Callable;
import java.util.concurrent.Semaphore;

import javax.annotation.Nullable;

import jp.line.android.sdk.LineSdkContext;
import jp.line.android.sdk.LineSdkContextManager;
import jp.line.android.sdk.api.ApiRequestFuture;
import jp.line.android.sdk.exception.LineSdkApiError;
import jp.line.android.sdk.exception.LineSdkApiException;
import jp.line.android.sdk.exception.LineSdkApiServerError;
import jp.line.android.sdk.model.Profile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one LoginConfigure, created in the constructor, and routes every login and logout call to
 * it.
 */
public class LGLogin {
    private static final String TAG = "LGLogin";

    /**
     * Passed as the phase intent extra to both launched activities.
     */
    private final String phase;

    /**
     * Set when the welcome or lead-LINE-login screen is launched and cleared by login(boolean);
     * while either is set, a LINE login also marks the LINE adapter view active.
     */
    private boolean isWelcomeViewActivated = false;
    private boolean isLeadLineLoginViewActivated = false;

    /**
     * Assigned in initialize, which the constructor always calls, so the public methods see a
     * value even though the field is annotated nullable.
     */
    @Nullable
    private LoginConfigure loginConfigure;

    private final LineSdkContext lineSdkContext;

    private LGCoreListener lgCoreListener;

    /**
     * Read and written through the synchronized accessors at the end of the class; initialize
     * resets it to false.
     */
    private volatile boolean isLineAdapterViewActivated = false;

    /**
     * Fields are stored before initialize because LoginConfigure creation reads lineSdkContext;
     * loginConfigureListener is a field initializer, so it is already set when initialize passes
     * it on.
     */
    public LGLogin(LineSdkContext lineSdkContext, String appId, String phase, String loglevel, int connectionTimeout, LGCoreListener lgCoreListener) {
        LGEnsure.logParams(TAG, "new LGLogin",
                "lineSdkContext", lineSdkContext,
                "appId", appId,
                "phase", phase,
                "loglevel", loglevel,
                "connectionTimeout", connectionTimeout,
                "lgCoreListener", lgCoreListener);

        this.lineSdkContext = lineSdkContext;

        this.phase = phase;
        this.lgCoreListener = lgCoreListener;
        initialize(appId, phase, loglevel, connectionTimeout);
    }


    private void initialize(String appId, String phase, String loglevel, int connectionTimeout) {
        LGEnsure.logParams(TAG, "initialize", "appId", appId, "phase", phase, "loglevel", loglevel, "connectionTimeout", connectionTimeout);
        isWelcomeViewActivated = false;
        isLeadLineLoginViewActivated = false;

        setLineAdapterViewActivated(false);

        // The listener is registered before initializeLogin runs, so results from LoginConfigure
        // have somewhere to go from the start.
        loginConfigure = new LoginConfigure(LGResourceUtil.getContext(), lineSdkContext, appId, phase, loglevel, connectionTimeout);
        loginConfigure.setLoginConfigureListener(loginConfigureListener);

        loginConfigure.initializeLogin();
    }

    /**
     * Returns LoginConfigure's raw state; login() compares it with 0 and leadLineLogin() with 2.
     */
    private int checkPreviousLoginType(){

        Log.d(TAG, "is called.");

        int retState;

        retState = loginConfigure.getLoginState();

        Log.d(TAG," returns retState:" + retState);
        return retState;
    }

    /**
     * Launch welcome view or login(auto login).
     */
   public void login() {
        // State 0 opens the welcome screen first; any other state calls loginConfigure.login()
        // directly.
        if(checkPreviousLoginType() == 0) {
            try {
                Log.i(TAG, "welcomeView will be proceeded.");
                // The flag is set before the launch, so it stays true if the launch throws and the
                // exception is only printed below.
                isWelcomeViewActivated = true;
                launchWelcomeActivity();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else{
            Log.i(TAG, "login will be proceeded.");
            Log.i(TAG, "login(): isWelcomeViewActivated:" + isWelcomeViewActivated + ", isLeadLineLoginViewActivated:" + isLeadLineLoginViewActivated);
            loginConfigure.login();
        }
    }

    /**
     * Starts LINE login or guest login.
     * @param isLine
     */
   public void login(boolean isLine) {
       Log.i(TAG, "login(" + isLine + "): isWelcomeViewActivated:" + isWelcomeViewActivated + ", isLeadLineLoginViewActivated:" + isLeadLineLoginViewActivated);
       if(isLine) {
           Log.i(TAG, "line login will be proceeded.");

           // Coming from a launched screen, the flags are consumed and the LINE adapter view is
           // marked active; a direct LINE login leaves that flag unchanged.
           if(isWelcomeViewActivated == true || isLeadLineLoginViewActivated == true){
               isWelcomeViewActivated=false;
               isLeadLineLoginViewActivated=false;
               setLineAdapterViewActivated(true);
           }
           loginConfigure.lineLogin();
      }  else{
           Log.i(TAG, "guest login will be proceeded.");
           // Guest login clears the screen flags but never touches the LINE adapter view flag.
           if(isWelcomeViewActivated == true || isLeadLineLoginViewActivated == true){
               isWelcomeViewActivated=false;
               isLeadLineLoginViewActivated=false;
           }
          loginConfigure.guestLogin();
       }
   }

    /**
     * Launch Lead Line Login View
     */
    public void leadLineLogin() {
        Log.d(TAG, "leadLineLogin is called.");
        // Only state 2 may open the lead screen; any other state logs an error and returns without
        // launching anything.
        if(checkPreviousLoginType() == 2) {
            Log.d(TAG, "leadLineLogin with valid login state(GUEST LOGGED).");
            try {
                Log.i(TAG, "leadLineLoginView will be proceeded.");
                isLeadLineLoginViewActivated = true;
                launchLeadLineLoginActivity();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            Log.e(TAG, "leadLineLogin with invalid login state.");
        }
    }

    /**
     * Remove tokens to logout.
     */
    public void logout(){
        loginConfigure.logout();
    }

    /**
     * Remove tokens to logout.
     */
    public void logout(boolean isLine){

        // Picks the LINE or guest logout, whereas logout() leaves the choice to LoginConfigure.
        if(isLine) {
            loginConfigure.lineLogout();
        } else{
            loginConfigure.guestLogout();
        }
    }

    /**
     * Launch LeadLineViewActivity
     */
    private void launchLeadLineLoginActivity() throws Exception {

        // The intent is built on the calling thread but startActivityForResult runs on the UI
        // thread, so the screen can be opened from a background caller; the request code tells
        // this result apart from the welcome view's.
        Intent intent = new Intent(LGResourceUtil.getActivity(), LeadLineLoginViewActivity.class);
        intent.putExtra("phase", phase);

        LGResourceUtil.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LGResourceUtil.getActivity().startActivityForResult(intent, LGCoreActivityResult.LEAD_LINE_LOGIN_VIEW_RET.getCode());
            }
        });
    }

    /**
     * Launch launchWelcomeViewActivity
     */
    private void launchWelcomeActivity() throws Exception {
        // The welcome activity class is named by the welcome.view.class property; if it names no
        // loadable class, Class.forName throws and login() catches it.
        String welcomeViewClassStr = LGCoreUtil.getInstance().getProperty("welcome.view.class", "");
        Intent intent = new Intent(LGResourceUtil.getActivity(), Class.forName(welcomeViewClassStr));
        intent.putExtra("phase", phase);

        LGResourceUtil.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LGResourceUtil.getActivity().startActivityForResult(intent, LGCoreActivityResult.WELCOME_VIEW_RET.getCode());
            }
        });
    }

    /**
     * Runs inside LGCore.withLoginData: starts from a new LGLoginData for the current phase when
     * none is given, records the login type, and fills the profile. Guests get a profile built at
     * once from the MID; for LINE the function waits until the background profile load has begun
     * and returns without a profile update of its own.
     */
    private void insertAuthAndProfileDataToLogindata(final boolean isLine, final String encryptedInfo, final AuthAdapterCore authAdapterCore) {

        LGCore.withLoginData(new Function<LGLoginData, LGLoginData>() {
            @Nullable
            @Override
            public LGLoginData apply(@Nullable LGLoginData maybe_null_loginData) {
                Log.i(TAG, "=====[insertAuthAndProfileDataToLogindata]=====. maybe_null_loginData:" + maybe_null_loginData);
                LGLoginData loginData;
                if (maybe_null_loginData == null) {
                    loginData = LGLoginData.create(LGCore.getInstance().getPhase());
                } else {
                    loginData = maybe_null_loginData;
                }
                final String empty_string = "";
                // Empty strings go where the later updateAuth call before onGameStart passes the
                // access token and encryptedInfo.
                LGLoginData loginData_with_auth = loginData.updateAuth(isLine, empty_string, empty_string, isLine?LGLoginType.LINE.getCode():LGLoginType.GUEST.getCode());
                if (isLine) {
                    Log.i(TAG, "=====[insertAuthAndProfileDataToLogindata]===== DO GET PROFILE");
                    startProfileAsyncLoad(authAdapterCore);
                    Log.i(TAG, "LOGIN(LINE) SUCCESS loginData.authType:" + loginData.authType());
                } else {
                    // The guest profile is the MID with a fixed display name, saved to
                    // LazyProfileLoadHelper as well as put into the login data.
                    final Profile guestp = new Profile(authAdapterCore.getMID(), "Guest User", "", "");
                    LGLoginData.LazyProfileLoadHelper.saveProfile(guestp);
                    final LGLoginData loginData_with_auth_and_profile = loginData_with_auth.updateProfile(guestp);
                    Log.d(TAG, "LOGIN(GUEST) SUCCESS loginData.authType:" + loginData.authType());
                    loginData_with_auth = loginData_with_auth_and_profile;
                }
                return loginData_with_auth;
            }
        });
    }

    /**
     * Called from within a withLoginData function, so that function's return is held back only
     * until the profile load is under way, not until the network fetch ends.
     */
    private void startProfileAsyncLoad(final AuthAdapterCore authAdapterCore) {

        // Blocks until the background load has entered withProfile.
        final Semaphore withprofile_started = new Semaphore(1);
        // The semaphore starts with one permit and tryAcquire takes it; acquire below then waits
        // for the release made first inside the withProfile function. Example: permits go 1 to 0
        // here, the background release makes 1, and acquire takes it back to 0.
        withprofile_started.tryAcquire();

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                loadProfile(authAdapterCore, withprofile_started);
                return null;
            }

        }.execute();

        try {
            withprofile_started.acquire();
        } catch (InterruptedException e) {
            // On interruption the method returns anyway while the background load keeps running.
            Log.e(TAG,"semaphore (guarding progression until initial withProfile) is engaged got interrupted. Might result in incoherent profile data", e);
        }
    }

    /**
     * Updates profile
     */
    private void loadProfile(final AuthAdapterCore authAdapterCore, final Semaphore withprofile_started ) {
        // Runs on the AsyncTask thread in two steps: a withProfile update whose function fetches
        // the profile through the cache helper, then a withLoginData update that copies that
        // profile, under the auth adapter's MID, into the login data.
        LGLoginData.LazyProfileLoadHelper.withProfile(new Function<Profile, Profile>() {
            @Override
            public Profile apply(Profile profile) {
                // Released before any fetching, so the waiting login thread is freed as soon as
                // this function is entered.
                withprofile_started.release();
                Callable<Profile> make_profile = new Callable<Profile>() {
                    @Override public Profile call() throws Exception {
                        Log.d(TAG, "ProfileData(fetch)");

                        ApiRequestFuture<Profile> resProfile;
                        // getMyProfile returns a future at once; the loop below polls it.
                        resProfile = LineSdkContextManager.getSdkContext().getApiClient().getMyProfile(null);

                        long startTime = System.currentTimeMillis();
                        // Polls every millisecond until the future is done or the cache helper
                        // timeout has passed. Example: with a timeout of 3000 and the future still
                        // pending at 3000 ms, the loop breaks and the switch runs on the status
                        // the future has at that moment.
                        while (!resProfile.isDone()){

                            if((System.currentTimeMillis() - startTime) >= LGCore.getCacheHelper().getTimeout() )
                                break;

                            try {
                                Thread.sleep(1L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        // Only SUCCESS returns the fetched profile and an expired access token
                        // returns a placeholder; every other outcome logs and reaches the null
                        // return.
                        switch (resProfile.getStatus()) {
                            case SUCCESS: {
                                Log.d(TAG, "login after get profile." + resProfile.toString());
                                return resProfile.getResponseObject();
                            }
                            case CANCELED:
                            case FAILED:

                                Throwable cause = resProfile.getCause();
                                if (cause instanceof LineSdkApiException) {

                                    LineSdkApiException apiException = (LineSdkApiException) cause;
                                    if (apiException.isAccessTokenExpired()) {

                                        Log.e(TAG, "The access token was already expired.\nShould logout and remove the access token. [" + apiException.httpStatusCode + "]");
                                        Log.e(TAG, "msg:" + apiException.getMessage());
                                        // The placeholder uses the display name Expired User as a
                                        // marker, the numeric error code as a string in pictureUrl
                                        // and the error message in statusMessage;
                                        // onLoginAsyncComplete checks the name and parses
                                        // pictureUrl back with Integer.parseInt.
                                        return new Profile(authAdapterCore.getMID(),
                                                 "Expired User",
                                                String.valueOf(LGCoreErrorCode.LGCORE_ERROR_EXPIRED_ACCESS_TOKEN.getCode()),
                                                LGCoreErrorMsg.LGCORE_ERROR_MSG_EXPIRED_ACCESS_TOKEN.getCode());

                                    }

                                    LineSdkApiError error = apiException.apiError;
                                    int httpStatusCode = apiException.httpStatusCode;
                                    Log.d(TAG, "profile httpStatusCode:" + httpStatusCode);

                                    // Error kinds not listed here are not logged.
                                    switch (error) {
                                        case ILLEGAL_RESPONSE:
                                            Log.e(TAG, "A format of the response was unusual.");
                                            break;

                                        case SERVER_ERROR:
                                            LineSdkApiServerError serverError = apiException.serverError;
                                            if (null != serverError) {
                                                int statusCode = serverError.statusCode;
                                                String statusMessage = serverError.statusMessage;
                                                Log.e(TAG, "The error was returned from a server. statusCode:" + statusCode + ", statusMessage:" + statusMessage);
                                            }else{
                                                Log.e(TAG, "serverError is empty");
                                            }
                                            break;

                                        case NOT_FOUND_ACCESS_TOKEN:
                                            Log.e(TAG, "Access token not found.");
                                            //APP에서 갖고 있는 Access token이 없음.
                                            break;

                                        case UNKNOWN:
                                            Log.e(TAG, "Unexpected error occurred.");
                                            break;
                                    }
                                }
                                break;
                            default:
                                break;
                        }

                        Log.d(TAG, "login after get profile fail.");
                        return null;
                    }

                };

                // Receives a profile delivered later by the cache helper and replaces the stored
                // one only when it is non-null, so a null result keeps the old profile.
                CacheHelper.CacheHelperCallback<Profile> clbk = new CacheHelper.CacheHelperCallback<Profile>() {

                    @Override
                    public void call(final Profile new_p) {
                        Log.d(TAG, "clbk is called. new_p:" + new_p);
                        LGLoginData.LazyProfileLoadHelper.withProfile(new Function<Profile, Profile>() {

                            @Override
                            public Profile apply(Profile old_p) {
                                Log.d(TAG, "withProfile - apply. old_p:" + old_p);
                                return ((new_p != null) ? new_p : old_p);
                            }
                        });
                    }
                };

                // Keyed as MyProfile, with make_profile supplying fresh data and clbk receiving
                // later results; the value returned from this function is what withProfile gets
                // back.
                Profile cachedProfile = LGCore.getCacheHelper().callFunction("MyProfile", Profile.class, make_profile, clbk);
                // No profile could be obtained: fall back to a placeholder profile
               if(cachedProfile == null){
                     cachedProfile = new Profile(authAdapterCore.getMID(), "Unknown User", "", "");
               }
                return cachedProfile;

            }
        });

        LGCore.withLoginData(new Function<LGLoginData, LGLoginData>() {

            @Override
            public LGLoginData apply(LGLoginData logindata) {
                Log.i(TAG, "=====[BEFORE GET PROFILE]======= logindata:" + logindata);

                // Reads the profile set by the withProfile step above; display name, picture and
                // status are kept, while the MID comes from the auth adapter.
                final Profile profile = LGLoginData.LazyProfileLoadHelper.loadProfile();
                Log.i(TAG, "=====[AFTER GET PROFILE]=======  profile:" + profile.toString());

                return logindata.updateProfile(
                        new Profile(authAdapterCore.getMID(),
                                profile.displayName,
                                profile.pictureUrl,
                                profile.statusMessage));
            }

        });
    }

    /**
     * Handles each LoginConfigure completion. Failure and cancel both send onGameRestart with an
     * error JSON, but only failure sets LGCore's restart flag. Any other state with isLogin set
     * initializes subsystems, stores auth and profile, then either logs out on an expired token or
     * starts the game.
     */
    private LoginConfigureListener loginConfigureListener = new LoginConfigureListener() {
        @Override
        public void onLoginAsyncComplete(final LGCoreStatus state, final String statusMessage, boolean isLine, boolean isLogin, int reservedValue, final String encryptedInfo, final AuthAdapterCore authAdapterCore) {
            LGEnsure.logParams("LGLogin", "loginConfigureListener#onLoginAsyncComplete",
                    "state", state,
                    "statusMessage", statusMessage,
                    "isLine", isLine,
                    "isLogin", isLogin,
                    "reservedValue", reservedValue,
                    "encryptedInfo", encryptedInfo,
                    "authAdapterCore", authAdapterCore);
            JSONObject errJson = null;


            // Login and LINE adapter completion are recorded on LGCore before the state branches,
            // so they are set even when the state is failure or cancel.
            if(isLogin) {
                LGCore.getInstance().setLoginDone();
                if(isLine){
                    LGCore.getInstance().setLineAdapterViewDone();
                }
            }
            // reservedValue 1 marks a lead-LINE-login result. Example: 1 selects the lead-LINE
            // error code and command; 0 or any other value selects the plain login ones.
            int errCode = (reservedValue == 1 ? LGCoreErrorCode.LGCORE_ERROR_LEAD_LINE_LOGIN.getCode() : LGCoreErrorCode.LGCORE_ERROR_LOGIN.getCode());
            int coreCmd = (reservedValue == 1 ? LGCoreCommand.CMD_LEAD_LINE_LOGIN.getCode(): LGCoreCommand.CMD_LOGIN.getCode());

            if (state == LGCoreStatus.STAT_FAILURE) {
                Log.e(TAG, "LOGIN STAT_FAILURE!");
                Log.i(TAG, "check coreCmd:" + coreCmd + ", errorCode:" + errCode);

                Gson gson = new Gson();
                LGErrorResponse lgErrorResponse = LGErrorResponse.create(errCode, statusMessage);
                try {
                    // The error response goes through Gson to JSON text and then into a
                    // JSONObject; if that throws, an empty object is sent instead so the listener
                    // never gets null.
                    errJson = new JSONObject(gson.toJson(lgErrorResponse));
                } catch (JSONException e) {
                    Log.e(TAG, "failed to create error json message", e);
                }
                if (null == errJson) {
                    errJson = new JSONObject();
                }
                // Only the failure path sets the restart flag; the cancel path reports without it.
                LGCore.setRestart(true);
                lgCoreListener.onGameRestart(coreCmd, LGCoreStatus.STAT_FAILURE.getCode(), errJson, new JSONObject());
            } else if (state == LGCoreStatus.STAT_LOGIN_CANCEL){
                Log.d(TAG, "LOGIN CANCELED!");
                Log.i(TAG, "check coreCmd:" + coreCmd + ", errorCode:" + errCode);

                Gson gson = new Gson();
                LGErrorResponse lgErrorResponse = LGErrorResponse.create(errCode, statusMessage);
                try {
                    errJson = new JSONObject(gson.toJson(lgErrorResponse));
                } catch (JSONException e) {
                    Log.e(TAG, "failed to create error json message", e);
                }
                if (null == errJson) {
                    errJson = new JSONObject();
                }
                lgCoreListener.onGameRestart(coreCmd, LGCoreStatus.STAT_LOGIN_CANCEL.getCode(), errJson, new JSONObject());
            } else {

                // A non-failure, non-cancel state with isLogin false sends nothing to the
                // listener.
                if(isLogin){
                    // Subsystems are set up before the login data is updated, using the server
                    // address from the login data loaded at this point.
                    initSubsystems(authAdapterCore, LGCore.loadLoginData().serverAddress());

                    insertAuthAndProfileDataToLogindata(isLine, encryptedInfo, authAdapterCore);

                    // Read after insertAuthAndProfileDataToLogindata returns, which for LINE
                    // logins is once the background profile step has started.
                    final Profile profile = LGCore.loadLoginData().profile();
                    Log.i(TAG, "========[AFTER LOGIN]=========== profile info:" + profile.toString());

                    LGLoginData decryptedLoginData;
                    // Expired User is the placeholder name for an expired access token. Example:
                    // pictureUrl holding the expired-token code as text is parsed back to that int
                    // for the error response, logout removes the login, and onGameRestart reports
                    // STAT_UPDATED_LOGIN_INFO.
                    if("Expired User".equals(profile.displayName)){
                        loginConfigure.logout();
                        Gson gson = new Gson();
                        LGErrorResponse lgErrorResponse = LGErrorResponse.create(Integer.parseInt(profile.pictureUrl), profile.statusMessage);
                        try {
                            errJson = new JSONObject(gson.toJson(lgErrorResponse));
                        } catch (JSONException e) {
                            Log.e(TAG, "failed to create error json message", e);
                        }
                        if (null == errJson) {
                            errJson = new JSONObject();
                        }
                        lgCoreListener.onGameRestart(coreCmd, LGCoreStatus.STAT_UPDATED_LOGIN_INFO.getCode(), errJson, new JSONObject());
                        Log.i(TAG, "=====[AFTER LOGIN]===== sent onGameRestart errJson:" + errJson.toString());
                    }else {
                        final LGLoginData loginData = LGCore.loadLoginData();
                        // The game receives login data carrying the access token and
                        // encryptedInfo, whereas the function given to withLoginData in
                        // insertAuthAndProfileDataToLogindata returned empty strings for them.
                        decryptedLoginData = loginData.updateAuth(
                                isLine,
                                authAdapterCore.getAccessToken(), encryptedInfo,
                                isLine? LGLoginType.LINE.getCode(): LGLoginType.GUEST.getCode());
                        lgCoreListener.onGameStart(coreCmd, LGCoreStatus.STAT_SUCCESS.getCode(), decryptedLoginData);
                    }
                }
            }
        }
    };

    /**
     * Registers the MID with two user-id hooks, then builds optional modules through the
     * application's object graph and saves each on the application keyed by its class.
     */
    private void initSubsystems(AuthAdapterCore authAdapterCore, ServerAddress sa) {
        LGEnsure.logParams(TAG, "initSubsystems", "authAdapterCore", authAdapterCore);
        final LGCoreApplication app = LGResourceUtil.getApplication();
        final LGCore lgc = LGCore.getInstance();

        // Notify current user
        lgc.setUserIdToLitmus(authAdapterCore.getMID());
        lgc.setUserIdToLan(authAdapterCore.getMID());

        // Push depends only on the use.push property being exactly true; it uses the push server
        // address and does not check the authorization state.
        if ("true".equals(LGCoreUtil.getInstance().getProperty("use.push", "false"))) {
            LGPush lgpush =
                    app.extendObjectGraph(new LGPush.Module(),
                            new PushModule(sa.PUSH_SERVER_ADDRESS, LGCoreConstants.LGCORE_CONNECTION_TIMEOUT, app)).daggerGet(LGPush.class);
            Log.d(TAG, "initSubsystems. lgpush created");
            app.save(LGPush.class, lgpush);
        } else {
            Log.d(TAG, "initSubsystes. lgpush is not created.");

        }

        int state = authAdapterCore.getAuthorizationState();
        // Ranking and present are built only when the auth adapter reports authorization state 1;
        // ranking also gets the MID and access token, present does not.
        if (state == 1) {

            if ("true".equals(LGCoreUtil.getInstance().getProperty("use.ranking", "false"))) {
                LGRanking lgranking =
                        app.extendObjectGraph(new LGRanking.Module(),
                                new RankingModule(sa.LGPROXYSERVER_ADDRESS,
                                        LGCoreConstants.LGCORE_CONNECTION_TIMEOUT,
                                        LGCoreConstants.LGCORE_ASYNC_WAIT_TIMEOUT,
                                        authAdapterCore.getMID(),
                                        authAdapterCore.getAccessToken(),
                                        lgc.getAppId(), LGCoreConstants.countryCode, LGCoreConstants.languageCode)).daggerGet(LGRanking.class);
                Log.d(TAG, "initSubsystems. lgranking created");
                app.save(LGRanking.class, lgranking);
            } else {
                Log.d(TAG, "initSubsystems. lgranking is not created");
            }
            if ("true".equals(LGCoreUtil.getInstance().getProperty("use.present", "false"))) {
                LGPresent lgpresent =
                        app.extendObjectGraph(new LGPresent.Module(),
                                new PresentModule(sa.LGPROXYSERVER_ADDRESS,
                                        LGCoreConstants.LGCORE_CONNECTION_TIMEOUT,
                                        LGCoreConstants.LGCORE_ASYNC_WAIT_TIMEOUT,
                                        lgc.getAppId(),  LGCoreConstants.countryCode, LGCoreConstants.languageCode)).daggerGet(LGPresent.class);
                Log.d(TAG, "initSubsystems. lgpresent created");
                app.save(LGPresent.class, lgpresent);
            } else {
                Log.d(TAG, "initSubsystems. lgpresent is not created");
            }
        }
    }

   /**
    * Returns the auth adapter of the current login configuration.
    */
    public AuthAdapterCore getAuthAdapterCore(){
        // Delegates to the LoginConfigure created in initialize.
        return loginConfigure.getAuthAdapterCore();
    }

    // Returns whether the LINE adapter view is active (synchronized)
    public synchronized boolean getLineAdapterViewActivated() {
        Log.i(TAG, "isLineAdapterViewActivated:" + isLineAdapterViewActivated);
        return isLineAdapterViewActivated;
    }

    /**
     * Called from initialize with false and from login(true) with true when a launched screen was
     * showing.
     */
    public synchronized void setLineAdapterViewActivated(boolean isLineAdapterViewActivated) {
        this.isLineAdapterViewActivated = isLineAdapterViewActivated;
        Log.i(TAG, "setLineAdapterViewActivated:" + this.isLineAdapterViewActivated);
    }
}
