/*
 * Central facade of the game SDK. It is a process-wide singleton that builds and owns the
 * integrity check (LGLitmus), the notice service (LGLan), login, social graph and in-app billing,
 * and it reports outcomes to the app through one LGCoreListener as pause, resume, exit, restart,
 * notice or billing callbacks. Login, lead login and purchases are gated: each start runs a Litmus
 * check on a cached thread pool, and login also runs a LAN option notice there. The listener
 * fields below turn those results into app callbacks and then into the actual login or purchase.
 * Cached login data is read and written through three helpers that share one static lock, and
 * pause and resume track whether the app left mid-session so that resume can rerun the checks.
 */
package com.linecorp.lgcore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.text.TextUtils;

import com.linecorp.game.authadapter.android.domain.InnerResError;
import com.linecorp.game.cache.android.CacheHelper;
import com.linecorp.game.cache.android.CacheManager;
import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.LGTxid;
import com.linecorp.game.commons.android.Log;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.reflect.TypeToken;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.linecorp.game.network.android.http.domain.HttpReqParams;
import com.linecorp.game.network.android.http.domain.ParsedResponse;
import com.linecorp.game.present.android.domain.PendingCount;
import com.linecorp.game.present.android.domain.PendingList;
import com.linecorp.game.present.android.domain.PresentMeta;
import com.linecorp.game.ranking.android.domain.RankingMetaInfo;
import com.linecorp.game.ranking.android.domain.Score;
import com.linecorp.game.ranking.android.domain.ScoreWithId;
import com.linecorp.lgapi.ext.CallByExternal;
import com.linecorp.lgcore.api.LGCoreAPI;
import com.linecorp.lgcore.enums.LGCoreCommand;
import com.linecorp.lgcore.enums.LGCoreErrorCode;
import com.linecorp.lgcore.enums.LGCoreErrorMsg;
import com.linecorp.lgcore.enums.LGCoreStatus;
import com.linecorp.lgcore.enums.LGLanCommand;
import com.linecorp.lgcore.enums.LGLitmusStatus;
import com.linecorp.lgcore.enums.LGLoginType;
import com.linecorp.lgcore.ext.LGAuth;
import com.linecorp.lgcore.ext.LGPresent;
import com.linecorp.lgcore.ext.LGPush;
import com.linecorp.lgcore.ext.LGRanking;
import com.linecorp.lgcore.lan.LGLan;
import com.linecorp.lgcore.listener.LGChannelAPIListener;
import com.linecorp.lgcore.listener.LGCoreListener;
import com.linecorp.lgcore.listener.LGLanListener;
import com.linecorp.lgcore.listener.LGLitmusListener;
import com.linecorp.lgcore.login.LGLogin;
import com.linecorp.lgcore.model.InternalAggregateRequestHelper;
import com.linecorp.lgcore.model.LGAcceptPresentModel;
import com.linecorp.lgcore.model.LGAggregateRequest;
import com.linecorp.lgcore.model.LGCoreInfoModel;
import com.linecorp.lgcore.model.LGErrorResponse;
import com.linecorp.lgcore.model.LGGetFriendsRequestModel;
import com.linecorp.lgcore.model.LGGetProfilesRequestModel;
import com.linecorp.lgcore.model.LGGetScoreModel;
import com.linecorp.lgcore.model.LGGetSortedScoreModel;
import com.linecorp.lgcore.model.LGInAppBillingModel;
import com.linecorp.lgcore.model.LGLanBoardModel;
import com.linecorp.lgcore.model.LGLanReadConfirmModel;
import com.linecorp.lgcore.model.LGLoginData;
import com.linecorp.lgcore.model.LGNeloModel;
import com.linecorp.lgcore.model.LGPendingListModel;
import com.linecorp.lgcore.model.LGProductInfoModel;
import com.linecorp.lgcore.model.LGPushRegisterModel;
import com.linecorp.lgcore.model.LGReservationClientModel;
import com.linecorp.lgcore.model.LGReservationServerModel;
import com.linecorp.lgcore.model.LGReserveReqModel;
import com.linecorp.lgcore.model.LGSendMessageModel;
import com.linecorp.lgcore.model.LGSendPresentModel;
import com.linecorp.lgcore.model.LGSetScoreModel;
import com.linecorp.lgcore.model.LGTxidModel;
import com.linecorp.lgcore.model.LGUserDefaultInfoModel;
import com.linecorp.lgcore.model.MergeData;
import com.linecorp.lgcore.util.LGCoreUtil;
import com.linecorp.lgcore.util.LGLocaleUtil;
import com.linecorp.lgcore.util.LGNetworkUtil;
import com.linecorp.lgcore.util.LGResourceUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import javax.annotation.Nullable;

import jp.line.android.sdk.LineSdkContextManager;
import jp.line.android.sdk.model.Profile;
import jp.line.android.sdk.model.Users;
import jp.naver.common.android.billing.BillingListener;
import jp.naver.common.android.billing.BillingResult;
import jp.naver.common.android.billing.BillingShopApiHandler;
import jp.naver.common.android.billing.PurchaseInfo;
import jp.naver.common.android.billing.ReservationResult;

import org.json.JSONException;
import org.json.JSONObject;

public class LGCore implements LGCoreAPI {
    private static final String TAG = "LGCore";
    /**
     * Guards creation and lookup of sInstance. The empty array only serves as a monitor object.
     */
    private static final Object sInstanceLock = new Object[0];
    private static final Gson gson = new Gson();
    /**
     * Set by createInstance: sAppId comes from the caller; sPhase and sWhitelist come from the
     * precondition file only when it matches, and are REAL and an empty string otherwise.
     */
    private static @Nullable String sAppId;
    private static @Nullable String sPhase;
    private static @Nullable String sWhitelist;
    /**
     * Starts as HIGH, but createInstance overwrites it with NONE or the configured log.level
     * before building the instance. It is then passed to LAN, login and billing.
     */
    private static String sLoglevel = "HIGH";
    /**
     * The single live instance. staticDispose clears it and createInstance replaces it.
     */
    private static @Nullable LGCore sInstance = null;
    /**
     * When true, the next createInstance disposes the current instance and builds a new one
     * instead of returning it. It is set through setRestart on initialization and
     * Litmus-initialization failures.
     */
    private static boolean isRestart = false;

    /**
     * Set when the app is taken to the background by pause, or when an app notice answers
     * MOVE_TASK_TO_BACK. The next resume clears it and reruns the Litmus and LAN checks as
     * CMD_INTERNAL_CHECK.
     */
    private boolean isSccPaused = false;
    /**
     * True from showNotice, showBoard or showBoardWithTermId until the next resume. While set,
     * pause does not mark the app as left and the whitelisted internal check does not clear
     * isSccPaused.
     */
    private boolean isLanActivated = false;
    /**
     * True from preparePurchase until setBillingDone. While it is set, pause ignores
     * backgrounding.
     */
    private boolean isBillingActivated = false;
    /**
     * True from prepareLogin or prepareLeadLineLogin until setLoginDone. While it is set, pause
     * ignores backgrounding.
     */
    private boolean isLoginActivated = false;
    /**
     * Set only when a rooting result paused a non-billing flow. A later CLEAR result sends
     * onGameResume and restarts login only while this is true.
     */
    private boolean isPausedByLitmus = false;

    /**
     * Built by initialize. All of these stay null when initialize returns at its first gate, and
     * login and leadLineLogin report that as an initialization error.
     */
    private @Nullable LGLitmus lgLitmus;
    private @Nullable LGLan lgLan;
    private @Nullable LGLogin lgLogin;
    private @Nullable LGInAppBilling lgInAppBilling;
    private @Nullable LGSocialGraph lgSocialGraph;

    /**
     * Always the WeaklyOrderedCoreListener wrapper made in createInstance, because the constructor
     * is private and only called there. Every app callback in this class goes through it, and
     * LGLogin receives it too.
     */
    private LGCoreListener lgCoreListener;
    /**
     * Cached thread pool, so calls made from the UI thread return at once. Tasks run on separate
     * threads with no ordering between them.
     */
    private ListeningExecutorService listeningExecutorService;

    /**
     * Created by createInstance with the cache.hit.time value, and null until then. staticDispose
     * disposes it but keeps the reference, so it stays set until the next createInstance replaces
     * it.
     */
    private static @Nullable CacheHelper cacheHelper = null;

    /**
     * Static login type chosen by the last prepareLogin or prepareLeadLineLogin. The Litmus and
     * LAN listeners read it on pool threads to pick login() for UNKNOWN, or login(isLine)
     * otherwise; for example GUEST calls login(false) and LINE calls login(true).
     */
    private static LGLoginType mLGLoginType;

    /**
     * Field initializers, including the three listener fields and the billing handler, run before
     * this body, so initialize can hand them to LGLitmus, LGLan and LGInAppBilling. The Activity
     * and locale are set before initialize so that the getLGCoreInfo log inside it sees the
     * country and language codes.
     */
    private LGCore(Context context, LGCoreListener lgCoreListener) {
        this.lgCoreListener = lgCoreListener;
        this.listeningExecutorService = MoreExecutors.listeningDecorator(Executors.newCachedThreadPool());
        this.setActivityToResourceUtil(context);
        this.initialize();
        Log.d(TAG, "LGCore is created.");
    }

    /**
     * Returns the existing instance unless a restart is pending. Otherwise it disposes any old
     * instance, loads the precondition and asset properties, resolves phase, whitelist and log
     * level, sets both timeouts, builds the cache helper, seeds the cached login data on a
     * background task and waits until that task has loaded, and only then constructs the instance.
     * All of this runs under sInstanceLock, so concurrent callers get one build.
     */
    public static final LGCore createInstance(Context context, String appId, int connectionTimeout,
                                              String configKey, String gcmProjectNumber,
                                              LGCoreListener base_lgCoreListener) {
        LGEnsure.logParams(TAG, "createInstance", "context", context, "appId", appId,
                "connectionTimeout", connectionTimeout, "configKey", configKey,
                "gcmProjectNumber", gcmProjectNumber, "base_lgCoreListener", base_lgCoreListener);
        synchronized (sInstanceLock) {
            // A new wrapper is made on every call, but on the early return below it is only
            // logged. The instance keeps the listener from its first build.
            final LGCoreListener lgCoreListener = new WeaklyOrderedCoreListener(base_lgCoreListener);
            // Trace: on the first call sInstance is null, so the instance is built. A later call
            // with isRestart false returns that same object and ignores every argument, including
            // appId and timeout.
            if (sInstance != null && isRestart == false) {
                Log.d(TAG, "is called.[2nd] context:" + context + ", appId:" + appId + ", listener:" + lgCoreListener);
                return sInstance;
            }

            if (sInstance != null) {
                Log.d(TAG, "is called. >>> isRestart:" + isRestart);
                // dispose clears sInstance through staticDispose, so if a later step throws,
                // getInstance returns null until a call completes.
                sInstance.dispose();
            }

            Log.i(TAG, "Loads the precondition configuration file(LGConfig.properties).");
            // Read before the asset properties. Its appId, config.key, phase, whitelist and
            // log.level entries decide the phase below.
            final Map<String, String> preConditionInfo = LGCoreUtil.getInstance().loadPreCondition();

            Log.i(TAG, "Loads the asset file(LGCore.properties) that contained the basic information for the application.");
            // Must come before the getProperty calls below, which read appId and cache.hit.time
            // from these asset properties.
            LGCoreUtil.getInstance().loadProperties(context.getApplicationContext().getAssets());

            sAppId = appId;
            LGCoreConstants.GCM_PROJECT_NUMBER = gcmProjectNumber;
            // Only values of at least 10000 replace the default. For example 15000 is used, while
            // 9999 leaves LGCORE_CONNECTION_TIMEOUT unchanged.
            if (connectionTimeout >= 10000) {
                LGCoreConstants.LGCORE_CONNECTION_TIMEOUT = connectionTimeout;
            } else {
                Log.d(TAG, "Use default connection timeout :" + LGCoreConstants.LGCORE_CONNECTION_TIMEOUT);
            }

            // init phase
            sPhase = "REAL";
            // Together with REAL above, these are the values kept unless all five checks below
            // pass.
            sWhitelist = "";
            sLoglevel = "NONE";

            // correction appId, configKey
            String preConditionAppId = preConditionInfo.get("appId");
            String preConditionConfigKey = preConditionInfo.get("config.key");
            // All five checks must hold: both precondition entries are non-empty, the caller's
            // appId equals the precondition appId, the asset appId equals it too, and the caller's
            // configKey equals config.key. Any single mismatch keeps REAL, an empty whitelist and
            // NONE.
            if (!TextUtils.isEmpty(preConditionAppId) && !TextUtils.isEmpty(preConditionConfigKey)
                    && sAppId.equals(preConditionAppId)
                    && LGCoreUtil.getInstance().getProperty("appId", "").equals(preConditionAppId)
                    && configKey.equals(preConditionConfigKey)) {
                // Map.get gives null for a key absent from the file. Whatever comes out flows into
                // LAN, login, billing and Nelo.
                sPhase = preConditionInfo.get("phase");
                sWhitelist = preConditionInfo.get("whitelist");
                sLoglevel = preConditionInfo.get("log.level");
            }

            // The resolved level is applied before the remaining setup logs are written.
            Log.setDebugLevel(TAG, sLoglevel);
            Log.d(TAG, "is called.[1st] context:" + context + ", appId:" + appId + ", connectionTimeout:" + connectionTimeout + ", listener:" + lgCoreListener);

            Log.d(TAG, "Set the target application's Context information.");
            // Done before the cache helper below is built from LGResourceUtil.getApplication().
            LGResourceUtil.initialize(context);

            Log.d(TAG, "Creates SDKCaller with the phase.");
            // cache.hit.time defaults to 1000. The same number becomes the async wait timeout
            // through intValue and the CacheHelper hit time. A non-numeric property makes
            // parseLong throw NumberFormatException out of createInstance, still holding no new
            // instance.
            final Long cacheHitTime = Long.parseLong(LGCoreUtil.getInstance().getProperty("cache.hit.time", "1000"));
            LGCoreConstants.LGCORE_ASYNC_WAIT_TIMEOUT = cacheHitTime.intValue();

            Log.i(TAG, "LGCORE_CONNECTION_TIMEOUT:" + LGCoreConstants.LGCORE_CONNECTION_TIMEOUT);
            Log.i(TAG, "LGCORE_ASYNC_WAIT_TIMEOUT:" + LGCoreConstants.LGCORE_ASYNC_WAIT_TIMEOUT);

            cacheHelper = new CacheHelper(LGResourceUtil.getApplication().daggerGet(CacheManager.class), cacheHitTime);

            Log.d(TAG, "Set First Cache Data");
            // A one-permit semaphore whose permit is taken at once by tryAcquire. The acquire
            // further down therefore blocks until the background task releases it.
            final Semaphore ensure_withlogindata_started = new Semaphore(1);
            ensure_withlogindata_started.tryAcquire();
            Log.d(TAG, "Changed semaphore (lock)[step1].");
            // Seeds the cached login data. withLoginData loads the stored entry, the function
            // replaces null with a fresh LGLoginData for the current phase or keeps the stored
            // one, and the result is saved back.
            new AsyncTask<Void, Void, Void>(){
                @Override
                protected Void doInBackground(Void... params) {
                     Log.d(TAG, "Changed semaphore (lock)[step3].");
                    withLoginData(new Function<LGLoginData, LGLoginData>() {
                        @Nullable
                        @Override
                        public LGLoginData apply(@Nullable LGLoginData loginData) {
                            // Released as soon as the load has returned, before the save runs.
                            // createInstance then continues while the save is pending, but
                            // withLoginData still holds the login-data lock, so any other load or
                            // save waits for the seed to be written.
                            ensure_withlogindata_started.release();
                            Log.d(TAG, "Changed semaphore (unlock). loginData:" + loginData);
                             if (loginData == null) {
                                 Log.i(TAG, "[create!!] LGLoginData (" + sPhase + ").");
                                 loginData = LGLoginData.create(sPhase);
                             } else {
                                 Log.d(TAG, "====[reuse again]====. LGLoginData:" + loginData.toString());
                                 Log.d(TAG, "====[check profile]====. LGLoginData.profiel()" + loginData.profile().toString());
                             }
                    return loginData;
                        }
                    });
                    return null;
                }
            }.execute();
            try{
                Log.d(TAG, "Changed semaphore (lock)[step2].");
                // Blocks until the release above. An interrupt is only logged, and construction
                // goes on without that wait.
                ensure_withlogindata_started.acquire();
            } catch (InterruptedException e) {
                Log.e(TAG, "semaphore (ensuring login data processing thread safety) interrupted.", e);
            }

            Log.d(TAG, "Creates LGCore with its listener and context.");
            // isRestart is cleared just before the new instance is built, so a failure above leaves
            // restart pending for the next call, and one that the constructor reports stays set.
            isRestart = false;
            sInstance = new LGCore(context, lgCoreListener);
            return sInstance;
        }
    }

    /**
     * Returns null before the first createInstance and after dispose. It never creates an
     * instance.
     */
    public static final LGCore getInstance() {
        Log.d(TAG, "getInstance is called");
        synchronized (sInstanceLock) {
            return sInstance;
        }
    }

    /**
     * Registers the Context as the current Activity only when it is one, so an application Context
     * leaves the previous Activity in place. Country and language codes are recomputed on every
     * call: at construction, at each login start and at each resume.
     */
    private void setActivityToResourceUtil(Context context) {
        Log.d(TAG, "is called");
        if (context instanceof Activity) {
            Log.d(TAG, "Context from Activity. setActivity!");
            LGResourceUtil.setActivity((Activity) context);
        }
        // These static codes feed getLGCoreInfo and the billing reservation body.
        LGCoreConstants.countryCode = LGLocaleUtil.getCountryCode(context);
        LGCoreConstants.languageCode = LGLocaleUtil.getLanguageCode(context);
        Log.d(TAG, "countryCode:" + LGCoreConstants.countryCode + ", languageCode:" + LGCoreConstants.languageCode);
        Log.d(TAG, "is ended.");
    }

    /**
     * Builds the components in a fixed order and stops at the first gate that fails. A failed
     * Litmus init asks for a restart and returns with everything else still null. A failed
     * precondition check reports exit and likewise builds nothing after LGLitmus.
     */
    private void initialize() {
        LGEnsure.logParams(TAG, "initialize");
        if (lgCoreListener == null) {
            Log.d(TAG, "lgCoreListener is null");
            return;
        }

        JSONObject errJson = null;
        lgLitmus = new LGLitmus(lgLitmusListener);
        Log.d(TAG, "Litmus init.");
        if (lgLitmus.initialize() == false) {
            Log.d(TAG, "litmus initialization fail.");

            // Error JSON is made from Gson output. If parsing it fails, the listener still gets an
            // empty JSONObject rather than null, and this pattern repeats throughout the class.
            LGErrorResponse err = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_INIT.getCode(),
                    LGCoreErrorMsg.LGCORE_ERROR_MSG_INIT_3.getCode());
            try {
                errJson = new JSONObject(gson.toJson(err));
            } catch (JSONException e) {
                Log.e(TAG, "failed to create error json message", e);
            }
            if (errJson == null) {
                errJson = new JSONObject();
            }

            // Set before the callback, so the restart is already pending when the app reacts to
            // onGameRestart.
            LGCore.setRestart(true);
            lgCoreListener.onGameRestart(LGCoreCommand.CMD_INIT.getCode(),
                    LGCoreStatus.STAT_LITMUS_INIT_FAIL.getCode(), errJson, new JSONObject());
            return;
        } else {
            Log.d(TAG, "Litmus init success.");
        }

        // Checked against the app id and the library version. Failure exits rather than restarts,
        // so isRestart keeps its earlier value.
        if (LGCoreUtil.getInstance().checkPreCondition(sAppId, LGCoreConstants.getVersion()) == false) {
            Log.d(TAG, "checkPreCondition returns false.");

            LGErrorResponse err = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_INIT.getCode(),
                    LGCoreErrorMsg.LGCORE_ERROR_MSG_INIT_2.getCode());
            try {
                errJson = new JSONObject(gson.toJson(err));
            } catch (JSONException e) {
                Log.e(TAG, "failed to create error json message", e);
            }
            if (errJson == null) {
                errJson = new JSONObject();
            }

            lgCoreListener.onGameExit(LGCoreCommand.CMD_INIT.getCode(),
                    LGCoreStatus.STAT_FAILURE.getCode(), errJson, new JSONObject());
            return;
        }

        Log.d(TAG, "check LGCoreInfo:" + getLGCoreInfo().toString());
        Log.d(TAG, "check AuthScheme:" + LGResourceUtil.getMetaDataWithKey("jp.line.sdk.AuthScheme"));
        Log.d(TAG, "check LineSDKPhase:" + LGResourceUtil.getMetaDataWithKey("jp.line.sdk.Phase"));

        Log.d(TAG, "Nelo init.");
        // Nelo, LAN, login, social graph and billing are built only after both gates pass. LAN
        // gets lgLanListener, billing gets billingListener and billingShopApiHandler, and login
        // gets the app listener itself.
        LGNelo.initialize(sAppId, sPhase);

        Log.d(TAG, "LAN init.");
        lgLan = new LGLan(sAppId, sPhase, sLoglevel, sWhitelist);
        lgLan.initialize(lgLanListener);

        Log.d(TAG, "Login init.");
        lgLogin = new LGLogin(
                LineSdkContextManager.getSdkContext(),
                sAppId, sPhase, sLoglevel,
                LGCoreConstants.LGCORE_CONNECTION_TIMEOUT, lgCoreListener);

        Log.d(TAG, "Social Graph init.");
        lgSocialGraph = new LGSocialGraph(LineSdkContextManager.getSdkContext());

        Log.d(TAG, "Billing init.");
        lgInAppBilling = new LGInAppBilling(sAppId, sPhase, sLoglevel, billingListener, billingShopApiHandler);

        Log.d(TAG, ">>>>>>>>>>>>>>>>[0] lgLan:" + lgLan + ", lgLitmus:" + lgLitmus);

        Log.d(TAG, "LGCore#initialize done.");
    }

    public String getAppId() {
        return sAppId;
    }

    public String getPhase() {
        return sPhase;
    }

    public String getLogLevel() {
        return sLoglevel;
    }

    /**
     * Null when initialize stopped before building it. Several entry points call through it
     * without a check.
     */
    public LGLogin getLGLogin() {
        return lgLogin;
    }

    /**
     * Static and synchronized on the class rather than on sInstanceLock. Failure paths set it to
     * true, and the next createInstance reads it and clears it.
     */
    public static synchronized void setRestart(boolean doRestart) {
        Log.d(TAG, "is called. doRestart:" + doRestart);
        isRestart = doRestart;
    }

    @Override
    @CallByExternal
    public LGCoreInfoModel getLGCoreInfo() {
        // The channel id comes from the manifest meta-data key jp.line.sdk.ChannelId. The locale
        // codes are the ones last set by setActivityToResourceUtil.
        return LGCoreInfoModel.create(sAppId, LGCoreConstants.countryCode, LGCoreConstants.languageCode,
                sPhase, LGResourceUtil.getMetaDataWithKey("jp.line.sdk.ChannelId"));
    }

    /**
     * Reads the LoginInfo entry through the given CacheManager directly, without cacheHelper and
     * without the login-data lock.
     */
    static void preloadLoginData(CacheManager cacheManager) {
        Log.i(TAG, "===========(PRELOAD)===preloadLoginData:LoginInfo");
        cacheManager.readLocalCachingData("LoginInfo", LGLoginData.klass);
        Log.i(TAG, "===========(PRELOAD)===end");
    }

    /**
     * Reads LoginInfo through cacheHelper under the login-data lock, so it requires createInstance
     * to have built cacheHelper. The seeding step in createInstance treats a null result as
     * nothing stored.
     */
    public static LGLoginData loadLoginData() {
        synchronized (__linearize_logindata_access) {
            Log.i(TAG, "===========(LOAD)===start");
            LGLoginData loginData = getCacheHelper().getData("LoginInfo", LGLoginData.klass);
            Log.i(TAG, "===========(LOAD)===end");
            return loginData;
        }
    }

    /**
     * Stores loginData.asImpl() under LoginInfo, so the argument must not be null. The shared lock
     * orders this save against every load.
     */
    public static void saveLoginData(LGLoginData loginData) {
        synchronized (__linearize_logindata_access) {
            Log.i(TAG, "===========(SAVE)===start");
            getCacheHelper().setData("LoginInfo", loginData.asImpl());
            Log.i(TAG, "===========(SAVE)===end");
        }
    }

    /**
     * A read-modify-write under one lock. The nested load and save re-enter the same monitor,
     * which Java monitors allow, so no other load or save can slip between them. The function
     * receives the stored value, possibly null, and its non-null return value is what gets saved.
     */
    public static void withLoginData(Function<LGLoginData, LGLoginData> function) {
        synchronized (__linearize_logindata_access) {
            Log.i(TAG, "===========(WITH-LOAD-THEN-SAVE)===");
            saveLoginData(function.apply(loadLoginData()));
            Log.i(TAG, "===========(WITH-LOAD-THEN-SAVE)===end");
        }
    }

    /**
     * Null until the first createInstance.
     */
    public static CacheHelper getCacheHelper() {
        return cacheHelper;
    }

    /**
     * Shared by loadLoginData, saveLoginData and withLoginData. Because it is static, the ordering
     * holds across instances and restarts.
     */
    private final static Object __linearize_logindata_access = new Object();

    /**
     * Runtime type of Map<String,String> for Gson. It is captured through an anonymous TypeToken
     * subclass so that the type arguments survive erasure.
     */
    private final static Type _mapss_t =
            new TypeToken<Map<String, String>>(){}.getType();

    /**
     * Turns each Litmus result into login state, app callbacks and follow-up actions. The command
     * tells which flow asked: CMD_BILLING comes from preparePurchase, CMD_LOGIN or
     * CMD_LEAD_LINE_LOGIN from the login starts, CMD_INTERNAL_CHECK from resume, and CMD_LITMUS
     * from detectRootingAndGameCheating. Cheating, modification and disagreement end in exit,
     * Litmus init failure ends in restart, and rooting pauses the game or fails a purchase.
     */
    private LGLitmusListener lgLitmusListener = new LGLitmusListener() {
        @Override
        public void onResultFromLitmus(final LGCoreCommand command, LGLitmusStatus status) {
            Log.d(TAG, "status:" + status.getCode() + ", command:" + command.getCode());
            JSONObject errJson = null;
            // For billing, a clean result moves on to the LAN option notice on the pool. The
            // purchase itself is started later by lgLanListener.
            if (status == LGLitmusStatus.CLEAR) { // 0
                if (command == LGCoreCommand.CMD_BILLING) {
                    listeningExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "runOnUiThread, Show Notice!(preparePurchase)");
                            showEmergencyNotice(command, LGNetworkUtil.isNetworkConnected());
                        }
                    });
                } else {
                    Log.d(TAG, "(Clean to play)");
                    if (command == LGCoreCommand.CMD_LOGIN ||
                        command == LGCoreCommand.CMD_LEAD_LINE_LOGIN) {
                        Log.i(TAG, "---------------------[send:CLEAR(0)]---------------------");
                        // Login flows record the clean result even when nothing else happens
                        // below.
                        LGCoreLoginStateManager.setState(0,
                                command.getCode(),
                                LGCoreStatus.STAT_NOT_DETECT_CHEATING.getCode(),
                                new JSONObject());
                    }
                    // Without an earlier rooting pause the handler stops here and sends no
                    // callback.
                    if (isPausedByLitmus == false) {
                        return;
                    }

                    Log.d(TAG, "Send interrupt message! bCurrentPaused:" + isPausedByLitmus);
                    // Cleared before resuming, so a second CLEAR does not send onGameResume again.
                    isPausedByLitmus = false;
                    lgCoreListener.onGameResume(command.getCode(), LGCoreStatus.STAT_NOT_DETECT_CHEATING.getCode(),
                            new JSONObject(), new JSONObject());
                    // Restarts login using the stored type: UNKNOWN calls login(), LINE calls
                    // login(true) and GUEST calls login(false). A CLEAR for CMD_LITMUS or
                    // CMD_INTERNAL_CHECK only resumes the game.
                    if (command == LGCoreCommand.CMD_LOGIN) {
                        if (mLGLoginType == LGLoginType.UNKNOWN) {
                            Log.d(TAG, ">>>login! isLoginActivated:" + isLoginActivated);
                            lgLogin.login();
                        } else {
                            Log.d(TAG, ">>>loginWithoutView! isLoginActivated:" + isLoginActivated);
                            lgLogin.login(mLGLoginType == LGLoginType.LINE);
                        }
                    } else if (command == LGCoreCommand.CMD_LEAD_LINE_LOGIN) {
                        Log.d(TAG, ">>>leadLineLogin! isLoginActivated:" + isLoginActivated);
                        lgLogin.leadLineLogin();
                    }
                }
            } else if (status == LGLitmusStatus.DETECTED_CHEATING) { // 2
                Log.d(TAG, "Send error message!(Cheating)");
                LGErrorResponse err;
                // The error code depends on the flow (purchase, login or any other), while the
                // message names cheating. The same three-way split repeats in the branches below.
                if (command == LGCoreCommand.CMD_BILLING) {
                    err = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_PREPAREPURCHASE_LITMUS.getCode(),
                            LGCoreErrorMsg.LGCORE_ERROR_MSG_LITMUS_CHEAT.getCode());
                } else if (command == LGCoreCommand.CMD_LOGIN ||
                        command == LGCoreCommand.CMD_LEAD_LINE_LOGIN) {
                    err = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LOGIN_LITMUS.getCode(),
                            LGCoreErrorMsg.LGCORE_ERROR_MSG_LITMUS_CHEAT.getCode());
                } else {
                    err = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LITMUS.getCode(),
                            LGCoreErrorMsg.LGCORE_ERROR_MSG_LITMUS_CHEAT.getCode());
                }
                // Only login flows also record the error with LGCoreLoginStateManager. Every flow,
                // billing included, then gets onGameExit.
                try {
                    errJson = new JSONObject(gson.toJson(err));
                } catch (JSONException e) {
                    Log.e(TAG, "failed to create error json message", e);
                }

                if (errJson == null) {
                    errJson = new JSONObject();
                }

                if (command == LGCoreCommand.CMD_LOGIN ||
                        command == LGCoreCommand.CMD_LEAD_LINE_LOGIN) {
                    Log.i(TAG, "---------------------[send:DETECTED_CHEATING(2)]---------------------");
                    LGCoreLoginStateManager.setState(0,
                            command.getCode(),
                            LGCoreStatus.STAT_DETECT_CHEATING.getCode(),
                            errJson);
                }

                lgCoreListener.onGameExit(command.getCode(),
                        LGCoreStatus.STAT_DETECT_CHEATING.getCode(),
                        errJson,
                        new JSONObject());
            } else if (status == LGLitmusStatus.DETECTED_APP_MODIFICATION ||
                    status == LGLitmusStatus.DETECTED_BLUESTACKS) { // 6, 7
                // One branch serves both statuses. Each ternary picks the message and status for
                // DETECTED_APP_MODIFICATION or for DETECTED_BLUESTACKS.
                Log.d(TAG, "Send error message!(Repackaging/BlueStacks)");
                LGErrorResponse err;
                if (command == LGCoreCommand.CMD_BILLING) {
                    err = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_PREPAREPURCHASE_LITMUS.getCode(),
                            status == LGLitmusStatus.DETECTED_APP_MODIFICATION ?
                                    LGCoreErrorMsg.LGCORE_ERROR_MSG_LITMUS_MODIFICATION.getCode():
                                    LGCoreErrorMsg.LGCORE_ERROR_MSG_LITMUS_BLUESTACKS.getCode());
                } else if (command == LGCoreCommand.CMD_LOGIN ||
                        command == LGCoreCommand.CMD_LEAD_LINE_LOGIN) {
                    err = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LOGIN_LITMUS.getCode(),
                            status == LGLitmusStatus.DETECTED_APP_MODIFICATION ?
                                    LGCoreErrorMsg.LGCORE_ERROR_MSG_LITMUS_MODIFICATION.getCode():
                                    LGCoreErrorMsg.LGCORE_ERROR_MSG_LITMUS_BLUESTACKS.getCode());
                } else {
                    err = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LITMUS.getCode(),
                            status == LGLitmusStatus.DETECTED_APP_MODIFICATION ?
                                    LGCoreErrorMsg.LGCORE_ERROR_MSG_LITMUS_MODIFICATION.getCode():
                                    LGCoreErrorMsg.LGCORE_ERROR_MSG_LITMUS_BLUESTACKS.getCode());
                }
                try {
                    errJson = new JSONObject(gson.toJson(err));
                } catch (JSONException e) {
                    Log.e(TAG, "failed to create error json message", e);
                }
                if (errJson == null) {
                    errJson = new JSONObject();
                }

                if (command == LGCoreCommand.CMD_LOGIN ||
                    command == LGCoreCommand.CMD_LEAD_LINE_LOGIN) {
                    Log.i(TAG, "---------------------[send:DETECTED_APP_MODIFICATION(6) or DETECTED_BLUESTACKS(7)]---------------------");
                    LGCoreLoginStateManager.setState(0,
                            command.getCode(),
                            status == LGLitmusStatus.DETECTED_APP_MODIFICATION ?
                                    LGCoreStatus.STAT_DETECT_APP_MODIFICATION.getCode() :
                                    LGCoreStatus.STAT_DETECT_BLUESTACKS.getCode(),
                            errJson);
                }

                lgCoreListener.onGameExit(command.getCode(),
                        status == LGLitmusStatus.DETECTED_APP_MODIFICATION ?
                                LGCoreStatus.STAT_DETECT_APP_MODIFICATION.getCode() :
                                LGCoreStatus.STAT_DETECT_BLUESTACKS.getCode(),
                        errJson,
                        new JSONObject());
            } else if (status == LGLitmusStatus.DETECTED_ROOTING) { // 1
                Log.d(TAG, "Send error message!(Rooting)");
               // Rooting has no billing-specific code, so billing falls to the generic
               // LGCORE_ERROR_LITMUS code with the rooting message.
               LGErrorResponse err;
               if (command == LGCoreCommand.CMD_LOGIN ||
                       command == LGCoreCommand.CMD_LEAD_LINE_LOGIN) {
                   err = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LOGIN_LITMUS.getCode(),
                           LGCoreErrorMsg.LGCORE_ERROR_MSG_LITMUS_ROOT.getCode());
               } else {
                   err = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LITMUS.getCode(),
                           LGCoreErrorMsg.LGCORE_ERROR_MSG_LITMUS_ROOT.getCode());
               }
               try {
                   errJson = new JSONObject(gson.toJson(err));
               } catch (JSONException e) {
                   Log.e(TAG, "failed to create error json message", e);
               }
               if (errJson == null) {
                   errJson = new JSONObject();
               }

               if (command == LGCoreCommand.CMD_LOGIN ||
                       command == LGCoreCommand.CMD_LEAD_LINE_LOGIN) {
                   Log.i(TAG, "---------------------[send:DETECTED_ROOTING(1)]---------------------");
                   LGCoreLoginStateManager.setState(0,
                           command.getCode(),
                           LGCoreStatus.STAT_DETECT_ROOTING.getCode(),
                           errJson);
               }

               // Rooting during billing ends the purchase as failed; it does not pause the game.
               if (command == LGCoreCommand.CMD_BILLING) {
                   setBillingDone();
                   lgCoreListener.onInAppBillingResult(command.getCode(),
                           LGCoreStatus.STAT_FAILURE.getCode(), errJson, new JSONObject());
                   return;
               }
               // Any flow other than billing is paused. The flag lets a later CLEAR result resume
               // it and restart login.
               isPausedByLitmus = true;
               lgCoreListener.onGamePause(command.getCode(),
                       LGCoreStatus.STAT_DETECT_ROOTING.getCode(),
                       errJson,
                       new JSONObject());
            } else if (status == LGLitmusStatus.DISAGREE_GETTING_DATA) { // 3
                // Disagreement exits the game. Login commands get the login-specific code and all
                // others get the generic one.
                Log.d(TAG, "Send error message!(Disagree getting data)");
                LGErrorResponse err;
                if (command == LGCoreCommand.CMD_LOGIN ||
                        command == LGCoreCommand.CMD_LEAD_LINE_LOGIN) {
                    err = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LOGIN_LITMUS_DISAGREE_GETTING_LOG.getCode(),
                            LGCoreErrorMsg.LGCORE_ERROR_MSG_LITMUS_DISAGREE_GETTING_LOG.getCode());
                } else {
                    err = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LITMUS_DISAGREE_GETTING_LOG.getCode(),
                            LGCoreErrorMsg.LGCORE_ERROR_MSG_LITMUS_DISAGREE_GETTING_LOG.getCode());
                }
                try {
                    errJson = new JSONObject(gson.toJson(err));
                } catch (JSONException e) {
                    Log.e(TAG, "failed to create error json message", e);
                }
                if (errJson == null) {
                    errJson = new JSONObject();
                }

                if (command == LGCoreCommand.CMD_LOGIN ||
                        command == LGCoreCommand.CMD_LEAD_LINE_LOGIN) {
                    Log.i(TAG, "---------------------[send:DISAGREE_GETTING_DATA(3)]---------------------");
                    LGCoreLoginStateManager.setState(0,
                            command.getCode(),
                            LGCoreStatus.STAT_USER_DISAGREE_GETTING_LOG.getCode(),
                            errJson);
                }

                lgCoreListener.onGameExit(command.getCode(),
                        LGCoreStatus.STAT_USER_DISAGREE_GETTING_LOG.getCode(),
                        errJson,
                        new JSONObject());
            } else if (status == LGLitmusStatus.LITMUS_INITIALIZATION_FAIL) { // 5
                Log.e(TAG, "Send error message!(Litmus initialization fail)");
                // err stays null for non-login commands. Trace: gson.toJson(null) yields the text
                // null, which JSONObject rejects, so the catch leaves errJson null and the
                // listener receives an empty object.
                LGErrorResponse err = null;
                if (command == LGCoreCommand.CMD_LOGIN ||
                        command == LGCoreCommand.CMD_LEAD_LINE_LOGIN) {
                    err = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LOGIN_LITMUS.getCode(),
                            LGCoreErrorMsg.LGCORE_ERROR_MSG_INIT_3.getCode());
                }
                try {
                    errJson = new JSONObject(gson.toJson(err));
                } catch (JSONException e) {
                    Log.e(TAG, "failed to create error json message", e);
                }
                if (errJson == null) {
                    errJson = new JSONObject();
                }

                // Unlike the other statuses, this one asks for a full rebuild on the next
                // createInstance.
                LGCore.setRestart(true);

                if (command == LGCoreCommand.CMD_LOGIN ||
                        command == LGCoreCommand.CMD_LEAD_LINE_LOGIN) {
                    Log.i(TAG, "---------------------[send:LITMUS_INITIALIZATION_FAIL(5)]---------------------");
                    LGCoreLoginStateManager.setState(0,
                            command.getCode(),
                            LGCoreStatus.STAT_LITMUS_INIT_FAIL.getCode(),
                            errJson);
                }

                lgCoreListener.onGameRestart(command.getCode(),
                        LGCoreStatus.STAT_LITMUS_INIT_FAIL.getCode(),
                        errJson,
                        new JSONObject());
            } else if (status == LGLitmusStatus.AGREE_GETTING_DATA) {
                // AGREE_GETTING_DATA and unknown statuses change nothing and send no callback.
                Log.i(TAG, "Skip status:AGREE_GETTING_DATA(" + status.getCode() + ")");
            } else {
                Log.e(TAG, "Skip invalid status:" + status.getCode());
            }
        }
    };

    /**
     * Turns each LAN result into app callbacks and, when clear, into the login or purchase that
     * was waiting on it. Login-type commands and billing act only on the option notices started by
     * showEmergencyNotice, while CMD_LAN carries the app's own notice and board calls. CMD_LITMUS
     * results are not handled here.
     */
    private LGLanListener lgLanListener = new LGLanListener() {
        @Override
        public void onResultFromLan(LGCoreCommand coreCmd,
                                    LGCoreStatus status,
                                    LGLanCommand lanCmd,
                                    JSONObject errJson,
                                    JSONObject rstData) {
            Log.d(TAG, "coreCmd:" + coreCmd + ", status:" + status + ", lanCmd:" + lanCmd + ", errJson:" + errJson);
            if (coreCmd == LGCoreCommand.CMD_LOGIN ||
                coreCmd == LGCoreCommand.CMD_LEAD_LINE_LOGIN ||
                coreCmd == LGCoreCommand.CMD_INTERNAL_CHECK) {
                // Any other LAN command for these flows is only logged.
                if (lanCmd == LGLanCommand.LGShowNoticeWithOption ||
                    lanCmd == LGLanCommand.LGGetNoticeWithOption) {
                    if (coreCmd == LGCoreCommand.CMD_LOGIN ||
                        coreCmd == LGCoreCommand.CMD_LEAD_LINE_LOGIN) {
                        Log.i(TAG, "---------------------[send]---------------------");
                        // Login flows record the notice outcome with LGCoreLoginStateManager
                        // before any callback.
                        LGCoreLoginStateManager.setState(1,
                                coreCmd.getCode(),
                                status.getCode(),
                                errJson);
                    }
                    // Force update and maintenance pause the game and pass the server data on in
                    // rstData.
                    if (status == LGCoreStatus.STAT_FORCE_UPDATE) {
                        Log.d(TAG, "PAUSE(FORCE_UPDATE)! rstData:" + rstData);
                        lgCoreListener.onGamePause(coreCmd.getCode(),
                                status.getCode(),
                                errJson,
                                rstData);
                    } else if (status == LGCoreStatus.STAT_MAINTENANCE) {
                        Log.d(TAG, "PAUSE(MAINTENANCE)! rstData:" + rstData);
                        lgCoreListener.onGamePause(coreCmd.getCode(),
                                status.getCode(),
                                errJson,
                                rstData);
                    } else if (status == LGCoreStatus.STAT_REFRESH_APP_INFO ||
                               status == LGCoreStatus.STAT_UNSUPPORTED_LAN_APP_ID) {
                        // These two statuses send nothing from this listener for login-type
                        // commands.
                        Log.d(TAG, "RESTART!(Waiting Litmus check is done)");
                    } else if (status == LGCoreStatus.STAT_WHITE_LIST_USER) {
                        Log.d(TAG, "RESUME(MAINTENANCE)! rstData:" + rstData + ", errJson:" + errJson);
                        // A whitelisted user is resumed despite maintenance. Login flows then
                        // start login directly, using the same type rule as the Litmus listener.
                        lgCoreListener.onGameResume(coreCmd.getCode(),
                                status.getCode(),
                                errJson,
                                rstData);
                        if (coreCmd == LGCoreCommand.CMD_LOGIN) {
                            if (mLGLoginType == LGLoginType.UNKNOWN) {
                                Log.d(TAG, ">>>login! isLoginActivated:" + isLoginActivated);
                                lgLogin.login();
                            } else {
                                Log.d(TAG, ">>>loginWithoutView! isLoginActivated:" + isLoginActivated);
                                lgLogin.login(mLGLoginType == LGLoginType.LINE);
                            }
                        } else if (coreCmd == LGCoreCommand.CMD_LEAD_LINE_LOGIN) {
                            Log.d(TAG, ">>>leadLineLogin! isLoginActivated:" + isLoginActivated);
                            lgLogin.leadLineLogin();
                        } else {
                            Log.i(TAG, ">>>isLanActivated:" + isLanActivated + ", isSccPaused:" + isSccPaused);
                            // An internal check clears the background flag only when no app notice
                            // is open.
                            if (isLanActivated == false && isSccPaused == true) {
                                isSccPaused = false;
                                Log.i(TAG, ">>>isSccPaused(after):" + isSccPaused);
                            }
                            Log.d(TAG, "<<<< INTERNAL CHECK END");
                        }
                    } else if (status == LGCoreStatus.STAT_SUCCESS) {
                        // Success needs no callback. For login flows the state manager already
                        // received the result above.
                        Log.d(TAG, "Clear to proceed the game!(Don't need to send message to the application)");
                    } else {
                        Log.d(TAG, "STATUS:" + status + " - FAIL!");
                        // Among the other failures only MOVE_TASK_TO_BACK reaches the app, as an
                        // exit. The rest are only logged.
                        if (status == LGCoreStatus.STAT_MOVE_TASK_TO_BACK) {
                            // user click OK button. The Application will be moved to back ground.
                            Log.i(TAG, "user click OK button. The Application will be moved to back ground.");
                            lgCoreListener.onGameExit(coreCmd.getCode(),
                                    status.getCode(),
                                    errJson,
                                    rstData);
                        }
                    }
                } else {
                    Log.d(TAG, "invalid request. lanCmd:" + lanCmd);
                }
                // Runs after any LAN result for login or lead login, even an unexpected lanCmd.
                // Internal checks skip it.
                if (coreCmd != LGCoreCommand.CMD_INTERNAL_CHECK) {
                    lgLan.setNoticeStartup(); // in any case
                }
            } else if (coreCmd == LGCoreCommand.CMD_BILLING) {
                // Billing mirrors the login branch with three differences: refresh and unsupported
                // app id restart the game, and a clear or whitelisted result starts the purchase.
                if (lanCmd == LGLanCommand.LGShowNoticeWithOption ||
                    lanCmd == LGLanCommand.LGGetNoticeWithOption) {
                    if (status == LGCoreStatus.STAT_FORCE_UPDATE) {
                        Log.d(TAG, "PAUSE(FORCE_UPDATE)! rstData:" + rstData);
                        lgCoreListener.onGamePause(coreCmd.getCode(),
                                status.getCode(),
                                errJson,
                                rstData);
                    } else if (status == LGCoreStatus.STAT_MAINTENANCE) {
                        Log.d(TAG, "PAUSE(MAINTENANCE)! rstData:" + rstData);
                        lgCoreListener.onGamePause(coreCmd.getCode(),
                                status.getCode(),
                                errJson,
                                rstData);
                    } else if (status == LGCoreStatus.STAT_REFRESH_APP_INFO) {
                        Log.d(TAG, "RESTART!(inBilling!)");
                        lgCoreListener.onGameRestart(coreCmd.getCode(),
                                status.getCode(),
                                errJson,
                                rstData);
                    } else if (status == LGCoreStatus.STAT_WHITE_LIST_USER) {
                        Log.d(TAG, "RESUME(MAINTENANCE)! rstData:" + rstData+ ", errJson:" + errJson);
                        lgCoreListener.onGameResume(coreCmd.getCode(),
                                status.getCode(),
                                errJson,
                                rstData);

                        // doPurchase is posted to the registered Activity's UI thread, so an
                        // Activity must have been registered through setActivityToResourceUtil.
                        LGResourceUtil.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.i(TAG, "runOnUiThread[with WHITE LIST USER]. doPurchase");
                                lgInAppBilling.doPurchase();
                            }
                        });
                    } else if (status == LGCoreStatus.STAT_SUCCESS) {
                        Log.d(TAG, "Clear to purchase the item!(Don't need to send message to the application)");
                        LGResourceUtil.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "runOnUiThread. doPurchase");
                                lgInAppBilling.doPurchase();
                            }
                        });
                    } else {
                        Log.d(TAG, "STATUS:" + status + " - FAIL!");
                        if (status == LGCoreStatus.STAT_UNSUPPORTED_LAN_APP_ID) {
                            Log.i(TAG, "send LAN error!");
                            lgCoreListener.onGameRestart(coreCmd.getCode(),
                                    status.getCode(),
                                    errJson,
                                    rstData);
                        } else if (status == LGCoreStatus.STAT_MOVE_TASK_TO_BACK) {
                            // user click OK button. The Application will be moved to back ground.
                            Log.i(TAG, "user click OK button. The Application will be moved to back ground.");
                            lgCoreListener.onGameExit(coreCmd.getCode(),
                                    status.getCode(),
                                    errJson,
                                    rstData);
                        }
                    }
                } else {
                    Log.d(TAG, "invalid request. lanCmd:" + lanCmd);
                }
            } else if (coreCmd == LGCoreCommand.CMD_LAN) {
                Log.d(TAG, "coreCmd:" + coreCmd + ", lanCmd:" + lanCmd + ", status:" + status);
                // The app's own notice calls always get onNoticeResult. MOVE_TASK_TO_BACK also
                // marks isSccPaused, so the next resume reruns the checks.
                if (lanCmd == LGLanCommand.LGShowNotice ||
                        lanCmd == LGLanCommand.LGGetNotice) {
                    if (status == LGCoreStatus.STAT_MOVE_TASK_TO_BACK) {
                        Log.d(TAG, "check again when will come back to game.");
                        isSccPaused = true;
                    }
                    lgCoreListener.onNoticeResult(coreCmd.getCode(),
                            status.getCode(),
                            errJson,
                            rstData);
                } else {
                    // Board calls report only failures; success is just logged.
                    if (status == LGCoreStatus.STAT_SUCCESS) {
                        Log.d(TAG, "board apis was called");
                    } else {
                        lgCoreListener.onNoticeResult(coreCmd.getCode(),
                                status.getCode(),
                                errJson,
                                rstData);
                    }
                }
            }
        }
    };

    /**
     * Receives the final purchase result from the billing library.
     */
    private BillingListener billingListener = new BillingListener() {
        @Override
        public void onPurchaseResult(BillingResult result) {
            Log.d(TAG, "[initGoogleBillingPlugin] BillingListener.onPurchaseResult");
            // Cleared first, whatever the outcome, so pause watches backgrounding again.
            setBillingDone();
            if (result.result) {
                Log.d(TAG, "Purchase Success : " + result.toString() + ", " + result.returnParam);

                try {
                    // On success the whole BillingResult is passed as JSON in rstData with an
                    // empty error object. If building the JSON throws, the stack trace is printed
                    // and the app gets no billing callback.
                    JSONObject rstData = new JSONObject(gson.toJson(result));
                    lgCoreListener.onInAppBillingResult(LGCoreCommand.CMD_BILLING.getCode(),
                            LGCoreStatus.STAT_SUCCESS.getCode(), new JSONObject(), rstData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e(TAG, "Purchase Fail : " + result.toString());
                Log.e(TAG, "Purchase error : " + result.error.toString());
                // Failure maps error.status and error.statusMessage into an LGErrorResponse. A
                // JSON failure here likewise leaves the app without a callback.
                LGErrorResponse lgErrorResponse = LGErrorResponse.create(result.error.status, result.error.statusMessage);
                Log.e(TAG, "Purchase lgErrorResponse : " + lgErrorResponse);
                try {
                    JSONObject errJson = new JSONObject(gson.toJson(lgErrorResponse));
                    lgCoreListener.onInAppBillingResult(LGCoreCommand.CMD_BILLING.getCode(),
                            LGCoreStatus.STAT_FAILURE.getCode(), errJson, new JSONObject());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Called by the billing library to reserve an order. It reads reservationOrderId,
     * googleProductInfo, proxyUrl, billingGameToken and billingGWUrl from apiParam, asks
     * lgInAppBilling to check the reservation, and returns that status with the order id and a
     * confirm URL.
     */
    private BillingShopApiHandler billingShopApiHandler = new BillingShopApiHandler() {
        @Override
        public ReservationResult reservePurchase(PurchaseInfo info) {
            Log.d(TAG, "BillingShopApiHandler.reservePurchase is called.");
            Log.i(TAG, "purchaseInfo.apiParam:" + info.apiParam.toString());

            String reservationOrderId = info.apiParam.get("reservationOrderId");
            Integer.parseInt(info.apiParam.get("reservationStatus"));
            String googleProductInfoJson = info.apiParam.get("googleProductInfo");
            Log.d(TAG, "googleProductInfoJson:" + googleProductInfoJson);
            // googleProductInfo is JSON text, decoded with Gson into LGProductInfoModel.
            LGProductInfoModel lgProductInfoModel = gson.fromJson(googleProductInfoJson, LGProductInfoModel.typeToken());
            Log.d(TAG, "lgProductInfoModel:" + lgProductInfoModel.toString());

            // The returned int becomes ReservationResult.status unchanged.
            int status = lgInAppBilling.checkReservationResult(info.apiParam.get("proxyUrl"),
                    info.apiParam.get("billingGameToken"),
                    reservationOrderId, lgProductInfoModel);

            String confirmUrl = info.apiParam.get("billingGWUrl");
            ReservationResult result = new ReservationResult();
            result.status = status;
            result.nhnOrderId = reservationOrderId;
            // Example: billingGWUrl G and order id 42 give G/purchase/42/confirm.
            result.confirmUrl = confirmUrl + "/purchase/" + reservationOrderId + "/confirm";
            Log.d(TAG, "reservePurchase : confirmUrl:" + result.confirmUrl);
            Log.d(TAG, "reservePurchase : result:" + result.toString());

            return result;
        }
    };

    /**
     * Clears the static side first (login state manager, sInstance, cache), then disposes Litmus
     * and billing when they were built. createInstance calls this on restart while holding
     * sInstanceLock.
     */
    @Override
    public void dispose() {
        Log.d(TAG, "is called.");
        staticDispose();

        if (lgLitmus != null) {
            lgLitmus.dispose();
        }

        if (lgInAppBilling != null) {
            lgInAppBilling.dispose();
        }

        Log.d(TAG, "is ended.");
    }

    /**
     * Shared teardown of the static state. cacheHelper is disposed but not set to null.
     */
    private static void staticDispose() {
        LGCoreLoginStateManager.dispose();
        sInstance = null;
        if (cacheHelper != null)
            cacheHelper.dispose();
    }

    /**
     * Clears the login flag, so pause again treats backgrounding as leaving the game.
     */
    public void setLoginDone() {
        Log.i(TAG, "===========(setLoginDone:" + isLoginActivated + ")===");
        isLoginActivated = false;
    }

    public boolean getLoginActivated() {
        Log.i(TAG, "===========(getLoginActivated:" + isLoginActivated + ")===");
        return isLoginActivated;
    }

    /**
     * Forwards to lgLogin and does nothing when initialize stopped before building it.
     */
    public void setLineAdapterViewDone() {
        Log.i(TAG, "===========(lgLogin:" + lgLogin + ")===");
        if (lgLogin != null) {
            lgLogin.setLineAdapterViewActivated(false);
        }
    }

    /**
     * False when lgLogin was never built.
     */
    public boolean getLineAdapterViewActivated() {
        Log.i(TAG, "===========(lgLogin:" + lgLogin + ")===");
        return lgLogin != null ? lgLogin.getLineAdapterViewActivated() : false;
    }

    /**
     * Ends the billing window opened by preparePurchase. It is called from billingListener and
     * from a rooting result during billing.
     */
    public void setBillingDone() {
        isBillingActivated = false;
    }

    /**
     * Same steps as prepareLogin for the lead-login command, without push registration.
     */
    private void prepareLeadLineLogin(Context context, LGLoginType type) {
        setActivityToResourceUtil(context); // the problem is that Context may be just ApplicationContext depend on who creates.
        // The flag and type are set before the checks start, because both listeners read
        // mLGLoginType on pool threads.
        isLoginActivated = true;
        mLGLoginType = type;

        Log.i(TAG, "mLGLoginType:" + mLGLoginType.getCode());
        // The state manager is started before the checks, so it is in place when their results
        // call setState.
        LGCoreLoginStateManager.createInstance().start(lgLogin, type, lgCoreListener);
        checkLitmusAndLan(LGCoreCommand.CMD_LEAD_LINE_LOGIN);
    }
    
    private void prepareLogin(Context context, LGLoginType type) {
        setActivityToResourceUtil(context); // the problem is that Context may be just ApplicationContext depend on who creates.
        isLoginActivated = true;
        mLGLoginType = type;

        Log.i(TAG, "mLGLoginType:" + mLGLoginType.getCode());
        LGCoreLoginStateManager.createInstance().start(lgLogin, type, lgCoreListener);
        checkLitmusAndLan(LGCoreCommand.CMD_LOGIN);

        Log.d(TAG, "gcmProjectNumber:" + LGCoreConstants.GCM_PROJECT_NUMBER);
        // Push is registered only when createInstance got a non-empty project number and use.push
        // is exactly the string true. For example, use.push=TRUE does not match.
        if (TextUtils.isEmpty(LGCoreConstants.GCM_PROJECT_NUMBER) == false &&
                "true".equals(LGCoreUtil.getInstance().getProperty("use.push", "false"))) {
            Log.d(TAG, "THIS APPLICATION WILL USE GCM PUSH. gcmProjectNumber:" + LGCoreConstants.GCM_PROJECT_NUMBER);
            boolean ret = LGNpush.registerNPushClient(LGCoreConstants.GCM_PROJECT_NUMBER);
            Log.d(TAG, "REGISTER-NPUSHClient:" + ret);
        } else {
            Log.d(TAG, "THIS APPLICATION DOES NOT USE PUSH. input gcmProjectNumber:" + LGCoreConstants.GCM_PROJECT_NUMBER);
        }
    }

    /**
     * Starts the LAN option notice and the Litmus check as two independent pool tasks. Either may
     * finish first, and each reports through its own listener field. Both tasks capture cmd, which
     * is never reassigned.
     */
    private void checkLitmusAndLan(LGCoreCommand cmd) {
        Log.d(TAG, "cmd:" + cmd.getCode());
        listeningExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Thread. check lan ");
                // The network state is read when the task runs and is passed on as
                // requestToServer.
                showEmergencyNotice(cmd, LGNetworkUtil.isNetworkConnected());
                Log.d(TAG, "after showEmergencyNotice");
            }
        });

        listeningExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Thread. check Litmus ");
                lgLitmus.checkLitmus(cmd);
                Log.d(TAG, "after checkRootAndCheat. cmd:" + cmd.getCode());
            }
        });

        Log.d(TAG, "cmd:" + cmd.getCode() + " is called.");
    }

    /**
     * Login with the view. It refuses when login, Litmus or LAN was not built, asking for a
     * restart and reporting exit; otherwise it starts the gated login with type UNKNOWN.
     */
    @Override
    @CallByExternal
    public void login(Context context) {
        Log.d(TAG, "login[0] is called. context:" + context);
        if (lgLogin == null || lgLitmus == null || lgLan == null) {
            Log.e(TAG, "lgLogin :" + lgLogin + ", lgLitmus :" + lgLitmus + ", lgLann :" + lgLan);
            // Send error message and stop this process to the callback interface.
            Log.e(TAG, "Send error message!(initialization fail)");
            JSONObject errJson = null;
            LGErrorResponse err = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LOGIN.getCode(),
                    LGCoreErrorMsg.LGCORE_ERROR_MSG_INIT_1.getCode());
            try {
                errJson = new JSONObject(gson.toJson(err));
            } catch (JSONException e) {
                Log.e(TAG, "failed to create error json message", e);
            }
            if (errJson == null) {
                errJson = new JSONObject();
            }

            // The pending restart makes the app's next createInstance rebuild everything.
            LGCore.setRestart(true);
            lgCoreListener.onGameExit(LGCoreCommand.CMD_LOGIN.getCode(),
                    LGCoreStatus.STAT_FAILURE.getCode(),
                    errJson,
                    new JSONObject());
            return;
        }

        prepareLogin(context, LGLoginType.UNKNOWN);
        Log.d(TAG, "login[0] is end.");
    }

    /**
     * Only lgLogin is checked here, and when it is missing the call is only logged, with no
     * callback. isLine selects LINE or GUEST.
     */
    @Override
    @CallByExternal
    public void loginWithoutView(Context context, boolean isLine) {
        Log.d(TAG, "login[2] is called. context:" + context + ", isLine:" + isLine);
        if (lgLogin == null) {
            Log.e(TAG, "lgLogin is null!");
            return;
        }

        prepareLogin(context, isLine ? LGLoginType.LINE : LGLoginType.GUEST);
        Log.d(TAG, "login[2] is end.");
    }

    /**
     * Checks that login, Litmus and LAN were built, the same way as login(Context) but with the
     * lead-login error code.
     */
    @Override
    @CallByExternal
    public void leadLineLogin(Context context) {
        Log.d(TAG, "leadLineLogin[3] is called. context:" + context);
         if (lgLogin == null || lgLitmus == null || lgLan == null) {
             Log.e(TAG, "lgLogin :" + lgLogin + ", lgLitmus :" + lgLitmus + ", lgLann :" + lgLan);
             // Send error message and stop this process to the callback interface.
             Log.e(TAG, "Send error message!(initialization fail)");
             JSONObject errJson = null;
             LGErrorResponse err = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LEAD_LINE_LOGIN.getCode(),
                     LGCoreErrorMsg.LGCORE_ERROR_MSG_INIT_1.getCode());
             try {
                 errJson = new JSONObject(gson.toJson(err));
             } catch (JSONException e) {
                 Log.e(TAG, "failed to create error json message", e);
             }
             if (errJson == null) {
                 errJson = new JSONObject();
             }

             LGCore.setRestart(true);
             lgCoreListener.onGameExit(LGCoreCommand.CMD_LEAD_LINE_LOGIN.getCode(),
                     LGCoreStatus.STAT_FAILURE.getCode(), errJson,
                     new JSONObject());
             return;
         }

        // Proceeds only when the auth adapter reports authorization state 2. Any other state
        // resumes the game with STAT_INVALID_LOGIN_STATE, sets no login flag and runs no checks.
        if (lgLogin.getAuthAdapterCore().getAuthorizationState() == 2) {
            Log.i(TAG, "Do lead line login!. We will check litmus and lan status.");
            prepareLeadLineLogin(context, LGLoginType.LINE);
        } else {
            Log.i(TAG, "Do nothing on this login state:" + lgLogin.getAuthAdapterCore().getAuthorizationState());
            JSONObject errJson = null;
            LGErrorResponse err = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LEAD_LINE_LOGIN.getCode(),
                    LGCoreErrorMsg.LGCORE_ERROR_MSG_INVALID_LOGIN_STATE.getCode());
            try {
                errJson = new JSONObject(gson.toJson(err));
            } catch (JSONException e) {
                Log.e(TAG, "failed to create error json message", e);
            }
            if (errJson == null) {
                errJson = new JSONObject();
            }
            lgCoreListener.onGameResume(LGCoreCommand.CMD_LEAD_LINE_LOGIN.getCode(),
                    LGCoreStatus.STAT_INVALID_LOGIN_STATE.getCode(),
                    errJson,
                    new JSONObject());
            Log.d(TAG, "is end.");
        }
        Log.d(TAG, "leadLineLogin[3] is end.");
    }

    /**
     * With isAgree true it calls login(isLine). Otherwise it calls login() without arguments, as
     * for the UNKNOWN type. No Litmus or LAN check runs on this path.
     */
    public void login(boolean isAgree, boolean isLine) {
        Log.d(TAG, "login[1] is called. isAgree:" + isAgree + ", isLine:" + isLine);

        if (lgLogin == null) {
            Log.e(TAG, "lgLogin is null!");
            return;
        }

        if (isAgree) {
            Log.d(TAG, "login[1] - 0.lgLogin.login(" + isLine + "). LOGIN.");
            lgLogin.login(isLine);
        } else {
            Log.e(TAG, "login[1] - 2.lgLogin.login(" + isLine + "). DEAD CASE.");
            lgLogin.login();
        }
        Log.d(TAG, "login[1] is end.");
    }

    /**
     * Cancelling the welcome view exits with STAT_LOGIN_CANCEL. The login flag is cleared before
     * the callback.
     */
    public void canceledFromWelcomeView() {
        Log.d(TAG, "is called.");

        JSONObject errJson = null;
        LGErrorResponse err = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LOGIN.getCode(),
                LGCoreErrorMsg.LGCORE_ERROR_MSG_LOGIN_CANCEL.getCode());
        try {
            errJson = new JSONObject(gson.toJson(err));
        } catch (JSONException e) {
            Log.e(TAG, "failed to create error json message", e);
        }
        setLoginDone();

        if (errJson == null) {
            errJson = new JSONObject();
        }
        lgCoreListener.onGameExit(LGCoreCommand.CMD_LOGIN.getCode(),
                LGCoreStatus.STAT_LOGIN_CANCEL.getCode(),
                errJson,
                new JSONObject());
        Log.d(TAG, "is end.");
    }

    /**
     * Unlike the welcome view, cancelling the lead-login view asks the app to restart rather than
     * exit, and isRestart is not set.
     */
    public void canceledFromLeadLineLoginView() {
        Log.d(TAG, "is called.");
        JSONObject errJson = null;
        LGErrorResponse err = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LEAD_LINE_LOGIN.getCode(),
                LGCoreErrorMsg.LGCORE_ERROR_MSG_LOGIN_CANCEL.getCode());
        try {
            errJson = new JSONObject(gson.toJson(err));
        } catch (JSONException e) {
            Log.e(TAG, "failed to create error json message", e);
        }
        setLoginDone();

        if (errJson == null) {
            errJson = new JSONObject();
        }
        lgCoreListener.onGameRestart(LGCoreCommand.CMD_LEAD_LINE_LOGIN.getCode(),
                LGCoreStatus.STAT_LOGIN_CANCEL.getCode(),
                errJson,
                new JSONObject());
        Log.d(TAG, "is end.");
    }

    /**
     * Logs out through lgLogin, then always reports a successful restart.
     */
    @Override
    @CallByExternal
    public void deleteAuthInfo(boolean isLine) {
        Log.d(TAG, "is called. isLine:" + isLine);
        lgLogin.logout(isLine);
        lgCoreListener.onGameRestart(LGCoreCommand.CMD_DEL_AUTH_INFO.getCode(),
                LGCoreStatus.STAT_SUCCESS.getCode(),
                new JSONObject(),
                new JSONObject());
        Log.d(TAG, "is ended.");
    }

    /**
     * Marks billing active for pause and starts only the Litmus check. The LAN notice follows from
     * lgLitmusListener once the result is clear, and the purchase follows from lgLanListener.
     */
    private void preparePurchase() {
        Log.d(TAG, "preparePurchase is called.");
        isBillingActivated = true;
        listeningExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Thread. check Litmus ");
                lgLitmus.checkLitmus(LGCoreCommand.CMD_BILLING);
                Log.d(TAG, "[billing] after checkRootAndCheat. cmd:" + LGCoreCommand.CMD_BILLING.getCode());
            }
        });

        Log.d(TAG, "preparePurchase is end.");
    }

    /**
     * An on-demand check with CMD_LITMUS. Its results use the generic litmus error codes, and
     * rooting pauses the game.
     */
    @Override
    @CallByExternal
    public void detectRootingAndGameCheating() {
        Log.d(TAG, "is called.");

        listeningExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Thread. check Litmus ");
                lgLitmus.checkLitmus(LGCoreCommand.CMD_LITMUS);
                Log.d(TAG, "[instant check]after checkRootAndCheat. cmd:" + LGCoreCommand.CMD_LITMUS.getCode());
            }
        });

        Log.d(TAG, "is ended.");
    }

    /**
     * Asks LAN for the option notice for the given command. Any exception is printed and
     * swallowed, so it does not escape to the pool thread.
     */
    private void showEmergencyNotice(LGCoreCommand command, boolean requestToServer) {
        LGEnsure.logParams(TAG, "showEmergencyNotice", "lgLan", lgLan, "command", command, "requestToServer", requestToServer);
        try {
            JSONObject json = new JSONObject();
            json.put("options", "0,1");
            lgLan.showNoticeUseOption(command, json.toString(), requestToServer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "is ended.");
    }

    /**
     * Marks a LAN screen active before the task starts, so a pause while it is shown is not taken
     * as leaving the game. The result returns through lgLanListener as CMD_LAN.
     */
    @Override
    @CallByExternal
    public void showNotice(final boolean requestToServer) {
        LGEnsure.logParams(TAG, "showNotice", "requestToServer", requestToServer);
        isLanActivated = true;
        listeningExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Thread. showNotice lan ");
                lgLan.showNotice(LGCoreCommand.CMD_LAN, requestToServer);
                Log.d(TAG, "after showNotice");
            }
        });
    }

    /**
     * Forwarded on the caller's thread, with no null check on lgLan.
     */
    @Override
    @CallByExternal
    public void setNoticeReadConfirm(LGLanReadConfirmModel reqReadConfirm) {
        Log.d(TAG, "is called. reqReadConfirm:" + reqReadConfirm.toString());
        lgLan.setNoticeReadConfirm(reqReadConfirm);
    }

    /**
     * Same pattern as showNotice, for a board. Its success result is only logged by lgLanListener.
     */
    @Override
    @CallByExternal
    public void showBoard(final LGLanBoardModel reqBoardInfo) {
        Log.d(TAG, "is called. reqBoardInfo:" + reqBoardInfo);
        isLanActivated = true;
        listeningExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Thread. showBoard lan ");
                lgLan.showBoard(reqBoardInfo);
                Log.d(TAG, "after showBoard");
            }
        });
    }

    /**
     * Same pattern as showBoard, using the term-id variant of the LAN call.
     */
    @Override
    @CallByExternal
    public void showBoardWithTermId(final LGLanBoardModel reqBoardInfo) {
        Log.d(TAG, "is called. reqBoardInfo:" + reqBoardInfo);
        isLanActivated = true;
        listeningExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Thread. showBoardWithTermId lan ");
                lgLan.showBoardWithTermId(reqBoardInfo);
                Log.d(TAG, "after showBoardWithTermId");
            }
        });
    }

    /**
     * Runs synchronously on the caller's thread and, unlike showNotice, does not set
     * isLanActivated.
     */
    @Override
    @CallByExternal
    public void getNotice(boolean requestToServer) {
        Log.d(TAG, "is called. requestToServer:" + requestToServer);
        lgLan.getNotice(LGCoreCommand.CMD_LAN, requestToServer);
    }

    /**
     * Refreshes the Activity and locale first. Returning from a LAN screen only clears its flag.
     * If the app was marked as left, the flag is cleared and the Litmus and LAN checks run again
     * as CMD_INTERNAL_CHECK.
     */
    @Override
    public void resume(Context context) {
        Log.d(TAG, "is called. isSccPaused:" + isSccPaused + ", context:" + context);
        Log.d(TAG, "------------ isLanActivated:" + isLanActivated + ", isBillingActivated:" + isBillingActivated + ", isLoginActivated:" + isLoginActivated);
        setActivityToResourceUtil(context);
        if (isLanActivated) {
            isLanActivated = false;
            Log.d(TAG, "isLanActivated is changed to :" + isLanActivated);
        }
        if (isSccPaused) {
            Log.i(TAG, ">>>>>>>>>>>>>>>> lgLan:" + lgLan + ", lgLitmus:" + lgLitmus);
            isSccPaused = false;
            checkLitmusAndLan(LGCoreCommand.CMD_INTERNAL_CHECK);
            Log.d(TAG, "isSccPaused is changed to :" + isSccPaused);
        }
    }

    /**
     * With doSccPause true (home or back key) it is ignored while a LAN, billing or login flow is
     * active; otherwise isSccPaused is set. With doSccPause false, isSccPaused is set only when
     * PowerManager reports the screen off.
     */
    @Override
    public void pause(Context context, boolean doSccPause) {
        Log.d(TAG, "is called. doSccPause:" + doSccPause + ", context:" + context);
        if (doSccPause) {
            Log.d(TAG, "------------ doSccPause:" + doSccPause);
            if (isLanActivated || isBillingActivated || isLoginActivated) {
                Log.d(TAG, "------------ isLanActivated:" + isLanActivated + ", isBillingActivated:" + isBillingActivated + ", isLoginActivated:" + isLoginActivated);
                return;
            }

            // The flag is written on the UI thread, while resume reads it on its caller's thread.
            LGResourceUtil.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isSccPaused = true;
                    Log.d(TAG, "runOnUiThread. scc pause.(home/back key) isSccPaused:" + isSccPaused);
                }
            });
        } else { // May be this case is when user touch power key
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            boolean isScreenOn = pm.isScreenOn();
            if (isScreenOn == false) { // turn off
                Log.d(TAG, "-------------------isScreenOn:" + isScreenOn);
                LGResourceUtil.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isSccPaused = true;
                        Log.d(TAG, "runOnUiThread. scc pause.(power key) isSccPaused:" + isSccPaused);
                    }
                });
            }
        }
    }

    /**
     * Purchases a product.
     * Checks the game token and the billing model, reports failures to the listener,
     * and starts the Litmus check that leads to the purchase only when the model is accepted.
     * */
    @Override
    @CallByExternal
    public void doInAppPurchase(LGInAppBillingModel lgInAppBillingModel) {
        // Relies on cached login data holding server addresses and on lgLogin and lgInAppBilling
        // being built.
        Log.d(TAG, "doPurchase:" + lgInAppBillingModel.toString());
        // A single trailing slash is removed from each address. For example x/ becomes x, x//
        // becomes x/, and an empty address stays empty.
        LGLoginData loginData = loadLoginData();

        String billingGWUrl;
        int size = loginData.serverAddress().BILLINGWSERVER_ADDRESS.length();
        if (loginData.serverAddress().BILLINGWSERVER_ADDRESS.endsWith("/")) {
            billingGWUrl = loginData.serverAddress().BILLINGWSERVER_ADDRESS.substring(0, size - 1);
        } else {
            billingGWUrl = loginData.serverAddress().BILLINGWSERVER_ADDRESS;
        }

        String proxyUrl;
        if (loginData.serverAddress().LGPROXYSERVER_ADDRESS.endsWith("/")) {
            proxyUrl = loginData.serverAddress().LGPROXYSERVER_ADDRESS.substring(0,
                    loginData.serverAddress().LGPROXYSERVER_ADDRESS.length() - 1);
        } else {
            proxyUrl = loginData.serverAddress().LGPROXYSERVER_ADDRESS;
        }

        // An empty game token fails at once with NOT_FOUND_GAME_TOKEN, and isBillingActivated is
        // never set.
        String gameToken = getLGLogin().getAuthAdapterCore().getGameToken();
        if (gameToken.isEmpty()) {
            Log.e(TAG, "gameToken is empty");
            LGErrorResponse err = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_NOT_FOUND_GAME_TOKEN.getCode(),
                    LGCoreErrorMsg.LGCORE_ERROR_MSG_NOT_FOUND_GAME_TOKEN.getCode());
            JSONObject errJson;
            try {
                errJson = new JSONObject(gson.toJson(err));
            } catch (JSONException e) {
                errJson = new JSONObject();
                e.printStackTrace();
            }
            lgCoreListener.onInAppBillingResult(LGCoreCommand.CMD_BILLING.getCode(),
                    LGCoreStatus.STAT_FAILURE.getCode(), errJson, new JSONObject());
            return;
        } else {
            // The returned status is compared with STAT_SUCCESS and then with each known purchase
            // error code. Each known code gets its matching message, and any other value is
            // reported as a reservation failure.
            int status = lgInAppBilling.checkAndSetInputBillingModel(loginData.profile().mid, gameToken, billingGWUrl, proxyUrl, lgInAppBillingModel);
            if (status == LGCoreStatus.STAT_SUCCESS.getCode()) {
                Log.d(TAG, "Input BillingModel is clear.");
                preparePurchase();
            } else {
                JSONObject errJson;
                if (status == LGCoreErrorCode.LGCORE_ERROR_PURCHASE_RESERVATION_FAIL.getCode()) {
                    LGErrorResponse err = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_PURCHASE_RESERVATION_FAIL.getCode(),
                            LGCoreErrorMsg.LGCORE_ERROR_MSG_PURCHASE_RESERVATION_FAIL.getCode());
                    try {
                        errJson = new JSONObject(gson.toJson(err));
                    } catch (JSONException e) {
                        errJson = new JSONObject();
                        e.printStackTrace();
                    }
                    lgCoreListener.onInAppBillingResult(LGCoreCommand.CMD_BILLING.getCode(),
                            LGCoreStatus.STAT_FAILURE.getCode(), errJson, new JSONObject());
                } else if (status == LGCoreErrorCode.LGCORE_ERROR_PURCHASE_INVALID_PARAMETER.getCode()) {
                    LGErrorResponse err = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_PURCHASE_INVALID_PARAMETER.getCode(),
                            LGCoreErrorMsg.LGCORE_ERROR_MSG_PURCHASE_INVALID_INPUT_PARAM.getCode());
                    try {
                        errJson = new JSONObject(gson.toJson(err));
                    } catch (JSONException e) {
                        errJson = new JSONObject();
                        e.printStackTrace();
                    }
                    lgCoreListener.onInAppBillingResult(LGCoreCommand.CMD_BILLING.getCode(),
                            LGCoreStatus.STAT_FAILURE.getCode(), errJson, new JSONObject());
                } else if (status == LGCoreErrorCode.LGCORE_ERROR_PURCHASE_CAN_NOT_USE_MARKET.getCode()) {
                    LGErrorResponse err = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_PURCHASE_CAN_NOT_USE_MARKET.getCode(),
                            LGCoreErrorMsg.LGCORE_ERROR_MSG_PURCHASE_CAN_NOT_USE_MARKET.getCode());
                    try {
                        errJson = new JSONObject(gson.toJson(err));
                    } catch (JSONException e) {
                        errJson = new JSONObject();
                        e.printStackTrace();
                    }
                    lgCoreListener.onInAppBillingResult(LGCoreCommand.CMD_BILLING.getCode(),
                            LGCoreStatus.STAT_FAILURE.getCode(), errJson, new JSONObject());
                } else if (status == LGCoreErrorCode.LGCORE_ERROR_PURCHASE_RESERVATION_REFUSAL.getCode()) {
                    LGErrorResponse err = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_PURCHASE_RESERVATION_REFUSAL.getCode(),
                            LGCoreErrorMsg.LGCORE_ERROR_MSG_PURCHASE_RESERVATION_REFUSAL.getCode());
                    try {
                        errJson = new JSONObject(gson.toJson(err));
                    } catch (JSONException e) {
                        errJson = new JSONObject();
                        e.printStackTrace();
                    }
                    lgCoreListener.onInAppBillingResult(LGCoreCommand.CMD_BILLING.getCode(),
                            LGCoreStatus.STAT_FAILURE.getCode(), errJson, new JSONObject());
                } else {
                    // any other result is reported as a failed reservation
                    Log.e(TAG, "unexpected billing model status:" + status);
                    LGErrorResponse err = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_PURCHASE_RESERVATION_FAIL.getCode(),
                            LGCoreErrorMsg.LGCORE_ERROR_MSG_PURCHASE_RESERVATION_FAIL.getCode());
                    try {
                        errJson = new JSONObject(gson.toJson(err));
                    } catch (JSONException e) {
                        errJson = new JSONObject();
                        e.printStackTrace();
                    }
                    lgCoreListener.onInAppBillingResult(LGCoreCommand.CMD_BILLING.getCode(),
                            LGCoreStatus.STAT_FAILURE.getCode(), errJson, new JSONObject());
                }
            }
        }
    }

    /**
     * Requests in one merge call:
     * channel info/friends/same-channel friends
     * ranking meta/score/score list
     * present meta/pending count
     */
    @Override
    @CallByExternal
    public MergeData getUserDefaultInfo(LGUserDefaultInfoModel reqUserDefaultInfo, final Callback<MergeData> clbk) {
        LGEnsure.logParams(TAG, "getUserDefaultInfo", "reqUserDefaultInfo", reqUserDefaultInfo, "clbk", clbk);
        LGAggregateRequest req = new LGAggregateRequest();
        // Each with call returns the request that is kept for the next step.
        req = req.withTxid(reqUserDefaultInfo.txid());

        // Verification is added only for a non-empty token equal to the stored encrypted verify
        // info for this app id. A mismatch is only logged, including whether a stored value
        // exists.
        if (!TextUtils.isEmpty(reqUserDefaultInfo.verifyToken())) {
            final String storedVerifyToken = lgLogin.getAuthAdapterCore().getEncryptVerifyInfo(sAppId);
            if (reqUserDefaultInfo.verifyToken().equals(storedVerifyToken)) {
                Log.i(TAG, "=============================Same verifyToken");
                req = req.withVerify();
            } else {
                Log.i(TAG, "======================== verifyToken[0] mismatch");
                Log.i(TAG, "======================== verifyToken[1] present:" + (storedVerifyToken != null));
            }
        }

        // Only authorization state 1 adds friends, plus the ranking or present parts when
        // use.ranking or use.present is the string true. Other states send a request with just the
        // txid and possibly verification.
        if (lgLogin.getAuthAdapterCore().getAuthorizationState() == 1) {
            // NORMAL LOGIN STATUS
            req = req.withFriends(reqUserDefaultInfo.start(), reqUserDefaultInfo.display())
                    .withSameChannelFriends(reqUserDefaultInfo.start(), reqUserDefaultInfo.display());

            if ("true".equals(LGCoreUtil.getInstance().getProperty("use.ranking", "false"))) {
                // One factor feeds both the ranking page and the one-element factor list for my
                // score.
                req = req.withRankingMeta()
                        .withRanking(reqUserDefaultInfo.factor(), reqUserDefaultInfo.start(), reqUserDefaultInfo.display())
                        .withMyScore(ImmutableList.of(reqUserDefaultInfo.factor()));
            }

            if ("true".equals(LGCoreUtil.getInstance().getProperty("use.present", "false"))) {
                req = req.withPresentMeta(reqUserDefaultInfo.contentId()).withPresentPendingCount();
            }
        } else {
            Log.d(TAG, "Guest login doesn't support channel, ranking and present features.");
        }

        // Adapts the raw map delivered later by runMergeRequest into MergeData for the caller's
        // callback.
        final Callback<Map<String, Object>> c = new Callback<Map<String, Object>>() {
            @Override
            public void call(Map<String, Object> raw) {
                clbk.call(MergeData.create(raw));
            }
        };

        MergeData data;
        try {
            LGAuth lgauth = LGResourceUtil.getApplication().load(LGAuth.class);
            // The synchronous result is separate from the callback. A present map is checked for
            // an expired access token, an absent one gives the empty instance, and any exception,
            // including a failed LGAuth load or cast, also gives the empty instance.
            Optional<Map<String, Object>> res = lgauth.runMergeRequest(InternalAggregateRequestHelper.txid(req), req, c);
            if (res.isPresent()) {
                Log.i(TAG, "[getUserDefaultInfo] res.get().get(error):" + res.get().get("error"));
                InnerResError retErr = (InnerResError) res.get().get("error");
                Log.d(TAG, "[getUserDefaultInfo] retErr:" + retErr.toString());
                if (retErr.code() == LGCoreErrorCode.LGCORE_ERROR_EXPIRED_ACCESS_TOKEN.getCode()) {
                    data = MergeData.createErrorInstance(res.get());
                    Log.i(TAG, "[getUserDefaultInfo] errInstance:" + data.toString());
                } else {
                    data = MergeData.create(res.get());
                }
            } else {
                data = MergeData.empty_instance;
            }
        } catch(Exception e) {
            Log.e(TAG, "LGAuth not saved yet.", e);
            data = MergeData.empty_instance;
        }
        return data;
    }

    /**
     * Same result handling as getUserDefaultInfo, for a request the caller built.
     */
    @Override
    @CallByExternal
    public MergeData getAggregatedInfo(LGAggregateRequest req, final Callback<MergeData> clbk) {
        LGEnsure.logParams(TAG, "getAggregatedInfo", "LGAggregateRequest", req, "clbk", clbk);
        final Callback<Map<String, Object>> c = new Callback<Map<String, Object>>() {
            @Override
            public void call(Map<String, Object> raw) {
                clbk.call(MergeData.create(raw));
            }
        };

        MergeData data;
        try {
            LGAuth lgauth = LGResourceUtil.getApplication().load(LGAuth.class);
            Optional<Map<String, Object>> res = lgauth.runMergeRequest(InternalAggregateRequestHelper.txid(req), req, c);
            if (res.isPresent()) {
                Log.i(TAG, "[checkMerge] res.get().get(error):" + res.get().get("error"));
                InnerResError retErr = (InnerResError) res.get().get("error");
                if (retErr.code() == LGCoreErrorCode.LGCORE_ERROR_EXPIRED_ACCESS_TOKEN.getCode()) {
                    data = MergeData.createErrorInstance(res.get());
                    Log.i(TAG, "[checkMerge] errInstance:" + data.toString());
                } else {
                    data = MergeData.create(res.get());
                }
            } else {
                data = MergeData.empty_instance;
            }
        } catch(Exception e) {
            Log.e(TAG, "LGAuth not saved yet.", e);
            data = MergeData.empty_instance;
        }
        return data;
    }

    /**
     * Forwards the five fields of the model to LGNelo unchanged.
     */
    @Override
    @CallByExternal
    public void sendNeloLogWithLogLevel(LGNeloModel lgNeloModel) {
        LGEnsure.logParams(TAG, "sendNeloLogWithLogLevel", "lgNeloModel", lgNeloModel);
        LGNelo.sendNeloLogWithLogLevel(lgNeloModel.logLevel(), lgNeloModel.errorCode(),
                lgNeloModel.message(), lgNeloModel.location(), lgNeloModel.stabilityValue());
    }

    /**
     * Delegates to lgSocialGraph and logs the returned value as JSON; the same holds for the three
     * friend and profile lookups below.
     */
    @Override
    @CallByExternal
    public Profile getMyProfile(LGChannelAPIListener retListener) {
        Log.d(TAG, "is called. retListener:" + retListener);
        Profile profile = lgSocialGraph.getMyProfile(retListener);
        Log.d(TAG, "return:" + gson.toJson(profile));
        return profile;
    }

    @Override
    @CallByExternal
    public Users getMyFriends(LGGetFriendsRequestModel reqFriends, LGChannelAPIListener retListener) {
        Log.d(TAG, "is called. retListener:" + retListener + ", reqFriends:" + reqFriends.toString());
        Users users = lgSocialGraph.getMyFriends(reqFriends, retListener);
        Log.d(TAG, "return:" + gson.toJson(users));
        return users;
    }

    @Override
    @CallByExternal
    public Users getMyGameFriends(LGGetFriendsRequestModel reqFriends, LGChannelAPIListener retListener) {
        Log.d(TAG, "is called. retListener:" + retListener + ", reqFriends:" + reqFriends.toString());
        Users users = lgSocialGraph.getMyGameFriends(reqFriends, retListener);
        Log.d(TAG, "return:" + gson.toJson(users));
        return users;
    }

    @Override
    @CallByExternal
    public Users getProfiles(LGGetProfilesRequestModel reqProfiles, LGChannelAPIListener retListener) {
        Log.d(TAG, "is called. retListener:" + retListener + ", reqProfiles:" + reqProfiles.toString());
        Users users = lgSocialGraph.getProfiles(reqProfiles, retListener);
        Log.d(TAG, "return:" + gson.toJson(users));
        return users;
    }

    /**
     * Delegates to lgSocialGraph with no return value.
     */
    @Override
    @CallByExternal
    public void sendMessage(LGSendMessageModel reqMessageInfo, LGChannelAPIListener retListener) {
        Log.d(TAG, "is called. retListener:" + retListener + ", reqMessageInfo:" + reqMessageInfo.toString());
        lgSocialGraph.sendMessage(reqMessageInfo, retListener);
    }

    /**
     * Loads the component of the given class from the application, applies f, and returns the
     * value inside its Optional. An absent Optional or any exception, such as the component not
     * yet being saved, gives back empty. For example, getMyScore with no LGRanking saved logs the
     * error and returns an empty list.
     */
    private <LGtype,T> T extractFromOptional(Class<LGtype> LGclass_object, Function<LGtype,Optional<T>> f, T empty) {
        try{
            LGtype lginstance = LGResourceUtil.getApplication().load(LGclass_object);
            Optional<T> o = f.apply(lginstance);
            if (o.isPresent()) { return o.get(); }
        }
        catch(Exception e) {
            Log.e(TAG, LGclass_object + " not saved yet.", e);
        }
        return empty;
    }

    @Override
    @CallByExternal
    public List<Score> getMyScore(
            final LGGetScoreModel reqGetScore,
            final Callback<List<Score>> callback) {
        LGEnsure.logParams(TAG, "getMyScore", "reqGetScore", reqGetScore, "callback", callback);
        // The callback reaches LGRanking unchanged; only the synchronous result passes through the
        // empty-list fallback.
        return extractFromOptional(LGRanking.class, new Function<LGRanking,Optional<List<Score>>>() {
            @Nullable
            @Override
            public Optional<List<Score>> apply(@Nullable LGRanking lgRanking) {
                return lgRanking.getMyScore(reqGetScore.txid(), reqGetScore.listFactor(), callback);
            }
        }, new ArrayList<Score>(0));
    }

    @Override
    @CallByExternal
    public Boolean setMyScore(
            final LGSetScoreModel reqSetScore,
            final Callback<Boolean> callback) {
        LGEnsure.logParams(TAG, "setMyScore", "reqSetScore", reqSetScore, "callback", callback);
        // null is the fallback here, so a missing ranking component gives pr null and a false
        // result.
        ParsedResponse<String> pr = extractFromOptional(LGRanking.class, new Function<LGRanking,Optional<ParsedResponse<String>>>() {
            @Nullable
            @Override
            public Optional<ParsedResponse<String>> apply(@Nullable LGRanking lgRanking) {
                return lgRanking.setMyScore(
                        reqSetScore.txid(),
                        reqSetScore.inputScoreWithFactorType(),
                        new Callback<ParsedResponse<String>>() {
                            @Override
                            public void call(ParsedResponse<String> p) {
                                Log.d(TAG, "p- "+p);
                                // The callback maps a response to true only when its status code
                                // is 0.
                                callback.call(p != null && p.statusCode()==0);
                            }
                        });
            }
        }, null);
        Log.d(TAG, "pr- "+pr);
        // For example, statusCode 0 gives true, while any other code or no response gives false.
        return pr != null && pr.statusCode()==0 ;
    }

    /**
     * Forwards txid, factor, start and count to getSortedScores, with an empty list as the
     * fallback.
     */
    @Override
    @CallByExternal
    public List<ScoreWithId> getRankingScoreList(
            final LGGetSortedScoreModel reqGetRankingScoreList,
            final Callback<List<ScoreWithId>> callback) {
        LGEnsure.logParams(TAG, "getRankingScoreList", "reqGetRankingScoreList", reqGetRankingScoreList, "callback", callback);
        return extractFromOptional(LGRanking.class, new Function<LGRanking,Optional<List<ScoreWithId>>>() {
            @Nullable
            @Override
            public Optional<List<ScoreWithId>> apply(@Nullable LGRanking lgRanking) {
                return lgRanking.getSortedScores(
                        reqGetRankingScoreList.txid(),
                        reqGetRankingScoreList.factor(),
                        reqGetRankingScoreList.start(),
                        reqGetRankingScoreList.count(),
                        callback);
            }
        }, new ArrayList<ScoreWithId>(0));
    }

    /**
     * Same as getRankingScoreList but calls getPrevSortedScores.
     */
    @Override
    @CallByExternal
    public List<ScoreWithId> getPrevRankingScoreList(
            final LGGetSortedScoreModel reqGetRankingScoreList,
            final Callback<List<ScoreWithId>> callback) {
        LGEnsure.logParams(TAG, "getPrevRankingScoreList", "reqGetRankingScoreList", reqGetRankingScoreList, "callback", callback);
        return extractFromOptional(LGRanking.class, new Function<LGRanking,Optional<List<ScoreWithId>>>() {
            @Nullable
            @Override
            public Optional<List<ScoreWithId>> apply(@Nullable LGRanking lgRanking) {
                return lgRanking.getPrevSortedScores(
                        reqGetRankingScoreList.txid(),
                        reqGetRankingScoreList.factor(),
                        reqGetRankingScoreList.start(),
                        reqGetRankingScoreList.count(),
                        callback);
            }
        }, new ArrayList<ScoreWithId>(0));
    }

    /**
     * Fetches ranking metadata, with an empty list as the fallback.
     */
    @Override
    @CallByExternal
    public List<RankingMetaInfo> getRankingMeta(
            final LGTxidModel reqGetRankingMeta,
            final Callback<List<RankingMetaInfo>> callback) {
        LGEnsure.logParams(TAG, "getRankingMeta", "reqGetRankingMeta", reqGetRankingMeta, "callback", callback);
        return extractFromOptional(LGRanking.class, new Function<LGRanking,Optional<List<RankingMetaInfo>>>() {
            @Nullable
            @Override
            public Optional<List<RankingMetaInfo>> apply(@Nullable LGRanking lgRanking) {
                return lgRanking.getMetadata(reqGetRankingMeta.txid(), callback);
            }
        }, new ArrayList<RankingMetaInfo>(0));
    }

    /**
     * Falls back to a new PendingCount when the present component is unavailable or returns
     * nothing.
     */
    @Override
    @CallByExternal
    public PendingCount getPendingCount(
            final LGTxidModel reqGetPendingCount,
            final Callback<PendingCount> callback) {
        LGEnsure.logParams(TAG, "getPendingCount", "reqGetPendingCount", reqGetPendingCount, "callback", callback);
        return extractFromOptional(LGPresent.class, new Function<LGPresent,Optional<PendingCount>>() {
            @Nullable
            @Override
            public Optional<PendingCount> apply(@Nullable LGPresent lgPresent) {
                return lgPresent.count(reqGetPendingCount.txid(), callback);
            }
        }, new PendingCount());
    }

    /**
     * Pages pending presents from startIdx for count entries, falling back to a new PendingList.
     */
    @Override
    @CallByExternal
    public PendingList getPendingList(
            final LGPendingListModel reqGetPendingList,
            final Callback<PendingList> callback) {
        LGEnsure.logParams(TAG, "getPendingList", "reqGetPendingList", reqGetPendingList, "callback", callback);
        return extractFromOptional(LGPresent.class, new Function<LGPresent,Optional<PendingList>>() {
            @Nullable
            @Override
            public Optional<PendingList> apply(@Nullable LGPresent lgPresent) {
                return lgPresent.list(reqGetPendingList.txid(),
                        reqGetPendingList.startIdx(), reqGetPendingList.count(), callback);
            }
        }, new PendingList());
    }

    /**
     * Same boolean mapping as setMyScore: true only for a response with status code 0, both for
     * the callback and the return value.
     */
    @Override
    @CallByExternal
    public Boolean sendPresent(
            final LGSendPresentModel reqSendPresent,
            final Callback<Boolean> callback) {
        LGEnsure.logParams(TAG, "sendPresent", "reqSendPresent", reqSendPresent, "callback", callback);
        ParsedResponse<String> pr = extractFromOptional(LGPresent.class, new Function<LGPresent,Optional<ParsedResponse<String>>>() {
            @Nullable
            @Override
            public Optional<ParsedResponse<String>> apply(@Nullable LGPresent lgPresent) {
                return lgPresent.send(
                        reqSendPresent.txid(),
                        reqSendPresent.contentId(),
                        reqSendPresent.toUser(),
                        new Callback<ParsedResponse<String>>() {
                            @Override
                            public void call(ParsedResponse<String> p) {
                                Log.d(TAG, "p- "+p);
                                callback.call(p != null && p.statusCode() == 0);
                            }
                        });
            }
        }, null);
        Log.d(TAG, "pr- "+pr);
        return pr != null && pr.statusCode() == 0 ;
    }

    /**
     * Same boolean mapping as sendPresent, keyed by presentId.
     */
    @Override
    @CallByExternal
    public Boolean acceptPresent(
            final LGAcceptPresentModel reqAcceptPresent,
            final Callback<Boolean> callback) {
        LGEnsure.logParams(TAG, "acceptPresent", "reqAcceptPresent", reqAcceptPresent, "callback", callback);
        ParsedResponse<String> pr = extractFromOptional(LGPresent.class, new Function<LGPresent,Optional<ParsedResponse<String>>>() {
            @Nullable
            @Override
            public Optional<ParsedResponse<String>> apply(@Nullable LGPresent lgPresent) {
                return lgPresent.accept(reqAcceptPresent.txid(), reqAcceptPresent.presentId(),
                        new Callback<ParsedResponse<String>>() {
                            @Override
                            public void call(ParsedResponse<String> p) {
                                Log.d(TAG, "p- "+p);
                                callback.call(p != null && p.statusCode() == 0);
                            }
                        });
            }
        }, null);
        Log.d(TAG, "pr- "+pr);
        return pr != null && pr.statusCode() == 0 ;
    }

    /**
     * A JsonPrimitive of any value gives an empty map. A JsonObject such as {"a":"1"} gives a map
     * from a to 1. Anything else, null included, is logged and also gives an empty map.
     */
    Map<String,String> fromMaybeEmptyString(Object in) {
        LGEnsure.logParams(TAG, "fromMaybeEmptyString", "in", in);
        Map<String,String> out;
        if (in instanceof JsonPrimitive) { out = ImmutableMap.of(); }
        else if (in instanceof JsonObject) {
            out = gson.fromJson((JsonObject) in, _mapss_t);
        }
        else {
            Log.e(TAG, "failed to parse Object: "+in);
            out = ImmutableMap.of();
        }
        return out;
    }

    /**
     * Copies each entry field by field into a new PresentMeta, converting sourceData and text with
     * fromMaybeEmptyString. Order and size match the input.
     */
    private List<PresentMeta<Map<String,String>>> parsePresentMeta(
            List<PresentMeta<JsonElement>> in) {
        LGEnsure.logParams(TAG, "parsePresentMeta", "in", in);

        List<PresentMeta<Map<String,String>>> out = new ArrayList<>(in.size());
        for(PresentMeta<JsonElement> m_in : in) {
            PresentMeta<Map<String,String>> m_out = new PresentMeta<>();
            m_out.setContentId(m_in.getContentId());
            m_out.setSourceType(m_in.getSourceType());
            m_out.setDuplicateMinimumIntervalMinutes(m_in.getDuplicateMinimumIntervalMinutes());
            m_out.setValid(m_in.getValid());

            m_out.setSourceData(fromMaybeEmptyString(m_in.getSourceData()));
            m_out.setText(fromMaybeEmptyString(m_in.getText()));
            out.add(m_out);
        }
        return out;
    }

    @Override
    @CallByExternal
    public List<PresentMeta<Map<String,String>>> getPresentMeta(
            final LGTxidModel reqGetPresentMeta,
            final Callback<List<PresentMeta<Map<String,String>>>> callback) {
        LGEnsure.logParams(TAG, "getPresentMeta", "reqGetPresentMeta", reqGetPresentMeta, "callback", callback);


        // Both the callback result and the synchronous result go through parsePresentMeta, so the
        // caller gets maps either way.
        return extractFromOptional(LGPresent.class, new Function<LGPresent,
                Optional<List<PresentMeta<Map<String,String>>>>>() {
            @Nullable
            @Override
            public Optional<List<PresentMeta<Map<String,String>>>>
            apply(@Nullable LGPresent lgPresent) {
                Optional<List<PresentMeta<JsonElement>>> resp = lgPresent.metadata(
                        reqGetPresentMeta.txid(),
                        new Callback<List<PresentMeta<JsonElement>>>() {
                            @Override
                            public void call(List<PresentMeta<JsonElement>> unparsed) {
                                callback.call(parsePresentMeta(unparsed));
                            }
                        });
                return (resp.isPresent()) ? Optional.of(parsePresentMeta(resp.get())) : Optional.<List<PresentMeta<Map<String,String>>>>absent() ;
            }
        }, new ArrayList<PresentMeta<Map<String,String>>>(0));
    }

    /**
     * Registers the device id with the current MID and the fixed push type. The function always
     * returns absent, so the null fallback comes back and is discarded.
     */
    @Override
    @CallByExternal
    public void setClientInfoToPush(LGPushRegisterModel reqSetClientInfoToPush) {
        LGEnsure.logParams(TAG, "setClientInfoToPush", "reqSetClientInfoToPush", reqSetClientInfoToPush);
        extractFromOptional(LGPush.class, new Function<LGPush,Optional<Void>>() {
            @Nullable
            @Override
            public Optional<Void> apply(@Nullable LGPush lgPush) {
                lgPush.registerClientInfo(reqSetClientInfoToPush.deviceId(),
                        getLGLogin().getAuthAdapterCore().getMID(), LGCoreConstants.PUSH_TYPE);
                return Optional.absent();
            }
        }, null);
    }

    /**
     * Builds the form body and headers for a billing reservation. Authorization state 0 or an
     * empty shopOrderId gives an empty HttpReqParams. modelType 0 puts the user MID in the body
     * with only a content-type header; modelType 1 leaves out the MID and adds the game token
     * header; any other type leaves the headers unset and the body empty.
     */
    @Override
    @CallByExternal
    public HttpReqParams getBillingReservationHttpReqParams(LGReserveReqModel lgReserveReqModel) {
        LGEnsure.logParams(TAG, "getReservationBodyString", "productId", lgReserveReqModel.productId(),
                "currency", lgReserveReqModel.currency(), "price", lgReserveReqModel.price(),
                "shopOrderId", lgReserveReqModel.shopOrderId(), "modelType", lgReserveReqModel.modelType());

        HttpReqParams reqParams;
        if (getLGLogin().getAuthAdapterCore().getAuthorizationState() == 0) {
            Log.d(TAG, "you should login before purchase");
            reqParams = new HttpReqParams();
        } else if (TextUtils.isEmpty(lgReserveReqModel.shopOrderId()) == true) {
            Log.d(TAG, "shopOrderId is empty.");
            reqParams = new HttpReqParams();
        } else {
            reqParams = new HttpReqParams();

            ImmutableMap<String,String> headers = null;
            String entity = "";
            Map<String, String> params = new HashMap<>();

            if (lgReserveReqModel.modelType() == 0) { // server type
                String userHash = getLGLogin().getAuthAdapterCore().getMID();
                Log.d(TAG, "server type. userHash:" + userHash);

                // The store name is fixed, and the store app code is sAppId from its third
                // character on plus _GG, so the app id needs at least two characters. For example,
                // appId AB1234 yields 1234_GG.
                LGReservationServerModel lgReservationServerModel = LGReservationServerModel.create(sAppId,
                        userHash, lgReserveReqModel.productId(),
                        LGCoreConstants.countryCode, lgReserveReqModel.currency(), lgReserveReqModel.price(),
                        "GOOGLE", lgReserveReqModel.shopOrderId(), sAppId.substring(2) + "_GG",
                        "Y", LGNetworkUtil.getLocal4IpAddress());

                // The Gson JSON of the model is turned into a form parameter string through
                // parseBodyStr and makeParamString.
                entity = LGCoreUtil.getInstance().makeParamString(
                        LGCoreUtil.getInstance().parseBodyStr(gson.toJson(lgReservationServerModel)));
                headers = ImmutableMap.of(
                        "Content-Type", "application/x-www-form-urlencoded");

                Log.d(TAG, "server type. headers:" + headers);
                Log.d(TAG, "server type. entity:" + entity);
            } else if (lgReserveReqModel.modelType() == 1) { // client type
                String gameToken = getLGLogin().getAuthAdapterCore().getGameToken();
                Log.d(TAG, "client type. gameToken set:" + !TextUtils.isEmpty(gameToken));

                LGReservationClientModel lgReservationClientModel = LGReservationClientModel.create(sAppId,
                        lgReserveReqModel.productId(), LGCoreConstants.countryCode,
                        lgReserveReqModel.currency(), lgReserveReqModel.price(),
                        "GOOGLE", lgReserveReqModel.shopOrderId(),
                        sAppId.substring(2) + "_GG", "Y",
                        LGNetworkUtil.getLocal4IpAddress());

                entity = LGCoreUtil.getInstance().makeParamString(
                        LGCoreUtil.getInstance().parseBodyStr(gson.toJson(lgReservationClientModel)));
                headers = ImmutableMap.of(
                        "Content-Type", "application/x-www-form-urlencoded",
                        "X-LGApp-GameToken", gameToken);

                // Only header names are logged, so the token value stays out of the log.
                Log.d(TAG, "client type. headers:" + headers.keySet());
                Log.d(TAG, "client type. entity:" + entity);
            }

            // params is always an empty map; the data travels in the entity.
            reqParams.setParams(params);
            if (headers != null) {
                reqParams.setHeaders(headers);
            } else {
                Log.e(TAG, "could not set headers for billing reservation request");
            }
            reqParams.setEntity(entity);
        }
        return reqParams;
    }

    /**
     * Read directly from the auth adapter, so it requires lgLogin to have been built.
     */
    @Override
    @CallByExternal
    public String getGameToken() {
        Log.d(TAG, "getGameToken");
        return getLGLogin().getAuthAdapterCore().getGameToken();
    }

    /**
     * Sends a request holding only the verify part. The callback gets the current game token when
     * the response status equals Status.SUCCESS, and null for any other status or when LGAuth
     * cannot be loaded.
     */
    @Override
    @CallByExternal
    public void doVerify(final Callback<String> clbk) {
        final LGAggregateRequest req = LGAggregateRequest.create().withVerify();
        Log.i(TAG, "======[doVerify]====== req:" + req.toJson().toString());
        try {
            final LGAuth lgauth = LGResourceUtil.getApplication().load(LGAuth.class);
            lgauth.getCore().getMergeData(LGTxid.get(), InternalAggregateRequestHelper.getInternalMap(req),
                    new Predicate<ParsedResponse<Map<String, Object>>>() {
                        @Override
                        public boolean apply(ParsedResponse<Map<String, Object>> parsedResponse) {
                            Log.d(TAG, "parsedResponse(doVerify) :"
                                    + parsedResponse.statusCode()
                                    + ", msg:"
                                    + parsedResponse.statusMessage());
                            if (!parsedResponse.statusCode().equals(com.linecorp.lgcore.enums.Status.SUCCESS.getCode())) {
                                clbk.call(null);
                            } else {
                                clbk.call(lgauth.getCore().getGameToken());
                            }
                            return false;
                        }
                    });
        } catch(Exception e) {
            Log.e(TAG, "LGAuth not saved yet.", e);
            clbk.call(null);
        }
    }

    /**
     * Forwarded only when initialize built lgLitmus; otherwise it is just logged.
     */
    public void setUserIdToLitmus(String userId) {
        Log.d(TAG, "is called. userId:" + userId);
        if (lgLitmus == null) {
            Log.e(TAG, "lgLitmus is null.");
        } else {
            lgLitmus.setUserId(userId);
        }
    }

    /**
     * Forwarded only when lgLan exists; otherwise it is just logged.
     */
    public void setUserIdToLan(String userId) {
        Log.d(TAG, "is called. userId:" + userId);
        if (lgLan == null) {
            Log.e(TAG, "lgLan is null.");
        } else {
            lgLan.setLanUserID(userId);
        }
    }

    /**
     * Same guard as setUserIdToLan, for the LAN language code.
     */
    @Override
    @CallByExternal
    public void setLANLanguageCode(String languageCode) {
        Log.d(TAG, "is called. languageCode:" + languageCode);
        if (lgLan == null) {
            Log.e(TAG, "lgLan is null.");
        } else {
            lgLan.setLANLanguageCode(languageCode);
        }
    }

    /**
     * Passes the Activity result on to lgInAppBilling. When billing was never built, the call is
     * only logged.
     */
    @Override
    @CallByExternal
    public void sendBillingResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "is called. requestCode:" + requestCode + ", resultCode:" + resultCode +", data:"+ data);
        if (lgInAppBilling == null) {
            Log.e(TAG, "lgInAppBilling is null.");
        } else {
            lgInAppBilling.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A null list, an empty list or missing billing each give a new empty list. Otherwise
     * lgInAppBilling looks up the product details.
     */
    @Override
    @CallByExternal
    public List<LGProductInfoModel> getProductsInfo(List<String> productIds) {
        Log.d(TAG, "check this! productIds:" + productIds);
        List<LGProductInfoModel> list;
        if (productIds == null) {
            Log.e(TAG, "input value is null.");
            list = new ArrayList<>(0);
        } else if (productIds.size() == 0) {
            Log.e(TAG, "input size is 0.");
            list = new ArrayList<>(0);
        } else if (lgInAppBilling == null) {
            Log.e(TAG, "lgInAppBilling is null.");
            list = new ArrayList<>(0);
        } else {
            list = lgInAppBilling.getProductDetails(productIds);
        }
        return list;
    }
}
