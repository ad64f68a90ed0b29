/*
 * Bridges a Unity game to the HSP platform SDK and the LINE game SDK through public static entry
 * points that Unity calls. Answers go back asynchronously with UnityPlayer.UnitySendMessage to the
 * CONTROLLER object, mostly as Finish* messages. Many SDK callbacks instead park their results in
 * static fields, and Unity collects them by polling caramelString, caramelInt and caramelLong with
 * a properties array led by a KEY_ code. GREE, Facebook and Kakao classes are reached only through
 * reflection helpers and dynamic proxies. A LINE login starts a paged friend fetch that ends in
 * _friends, and _handler runs dialog, web view and status bar work on the main thread.
 */
package com.nhncorp.caramel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.StatFs;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ixrorio.hsp.HSPAchievement;
import com.ixrorio.hsp.HSPBip;
import com.ixrorio.hsp.HSPCallback;
import com.ixrorio.hsp.HSPConfiguration;
import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPDetailedProfile;
import com.ixrorio.hsp.HSPMappingType;
import com.ixrorio.hsp.HSPMessage;
import com.ixrorio.hsp.HSPMyProfile;
import com.ixrorio.hsp.HSPOAuthProvider;
import com.ixrorio.hsp.HSPProfile;
import com.ixrorio.hsp.HSPRanking;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPScore;
import com.ixrorio.hsp.HSPServiceProperties;
import com.ixrorio.hsp.HSPSocial;
import com.ixrorio.hsp.HSPState;
import com.ixrorio.hsp.HSPUtil;
import com.ixrorio.hsp.social.SocialFriendProfile;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.util.LocaleUtil;
import com.ixrorio.hsp.util.PreferenceUtil;
import com.linecorp.game.commons.android.LGTxid;
import com.linecorp.lgcore.Callback;
import com.linecorp.lgcore.LGNpush;
import com.linecorp.lgcore.api.LGCoreAPI;
import com.linecorp.lgcore.enums.LGCoreErrorCode;
import com.linecorp.lgcore.enums.LGCoreStatus;
import com.linecorp.lgcore.listener.LGChannelAPIListener;
import com.linecorp.lgcore.listener.LGCoreListener;
import com.linecorp.lgcore.model.LGAggregateRequest;
import com.linecorp.lgcore.model.LGGetFriendsRequestModel;
import com.linecorp.lgcore.model.LGInAppBillingModel;
import com.linecorp.lgcore.model.LGLanBoardModel;
import com.linecorp.lgcore.model.LGLoginData;
import com.linecorp.lgcore.model.LGProductInfoModel;
import com.linecorp.lgcore.model.LGPushRegisterModel;
import com.linecorp.lgcore.model.LGSendMessageModel;
import com.linecorp.lgcore.model.LGUserDefaultInfoModel;
import com.linecorp.lgcore.model.MergeData;
import com.nhnent.perftest.perftestAPI;
import com.toastgame.hsp.auth.linelogin.LineLoginUtil;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import jp.line.android.sdk.model.Profile;
import jp.line.android.sdk.model.User;
import jp.line.android.sdk.model.Users;
import jp.naver.common.android.billing.google.GoogleConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Everything the bridge keeps is static, so a re-created activity still sees the login data,
 * pending poll slots, web layout and status bar of the previous one. Only the lifecycle overrides
 * are instance methods. Every Unity entry point is static and reaches the activity through
 * UnityPlayer.currentActivity.
 */
public class CaramelActivity extends UnityPlayerActivity
{
    /**
     * Created by the first onCreate and kept across re-creations. A Handler built without a looper
     * argument binds to the calling thread, here the activity's main thread, so Runnables posted
     * from Unity's thread (alerts, web view, status bar, LINE invites) run where views may be
     * touched. It is null until onCreate has run, and every post assumes it has been set.
     */
    static Handler _handler = null;
    static final String TAG = "Caramel";

    /**
     * Set by nomadDefault and nomadUser after a GREE dashboard launch suspends the HSP core.
     * onResume sees it on the way back, tells Unity FinishNomad, requests a silent re-login and
     * clears it.
     */
    static boolean _suspended = false;
    /**
     * Provider of the latest LoginProc call. A manual login that succeeds stores its ordinal under
     * AUTH_VAL, and nomadLogin maps that ordinal back through intToAuthProvider.
     */
    static HSPOAuthProvider _authProvider = HSPOAuthProvider.GUEST;
    /**
     * Provider ordinal picked in nomadMapping and kept for the follow-up call: nomadSaveCurMapping
     * maps it with overwrite on, and nomadPreviousMapping stores it and logs out. Before any
     * nomadMapping call it holds 0, Java's default for an int field.
     */
    static int _curAuth; 
    
    /**
     * Start-up defaults only. nomadStartup replaces all six with Unity's values before the HSP
     * core is created, and _gameNo is later also passed to HSPRanking.loadRanking.
     */
    static int                  _gameNo         = 10001;
    static String               _serviceId      = "YOUR_SERVICE_ID";
    static String               _clientVer      = "1.0";
    static String               _marketCode     = "KG";
    static String               _serverUrl      = "http://203.0.113.10:10080/hsp/lnc/";
    static String               _locale         = "ko";

    /**
     * Name of the Unity game object that receives every UnitySendMessage from this class, except
     * the messages nomadLaunch sends to the controller its caller chooses.
     */
    public static final String CONTROLLER  = "Caramel Controller";
    /**
     * SharedPreferences key holding an HSPOAuthProvider ordinal, or -1 when nothing has been
     * stored yet. Login, logout, mapping and KEY_FRIENDS all read or write it.
     */
    static final String AUTH_VAL = "authProvider";
    static final int REQUEST_LIMIT = 100;
    //LINE
    static final int LGCSDK_SUCCESS = LGCoreStatus.STAT_SUCCESS.getCode();
    /**
     * Page size for both LINE friend passes. A page holding exactly this many users is taken to
     * mean more may follow, so the next page is fetched; a shorter page ends the pass. With 120
     * friends the pass asks three times (50, 50, 20). With exactly 100 it asks a third time, gets
     * 0 users and stops.
     */
    static int REQUEST_FRIEND_COUNT = 50;
    /**
     * Zero-based page numbers of the two passes. onGameStart resets the friend page, and the end
     * of the friend pass resets the game-friend page before that pass's first request.
     */
    static int lineFriendRequestPage = 0 , lineGameFriendRequestPage = 0;
    /**
     * Common friend record for LINE friends from lgChannelAPIListener and for Facebook or Google
     * friends loaded under KEY_FRIENDS. The getUser* helpers and caramelInt read it while Unity
     * walks _friends.
     */
    static public class GlobalFriendData
    {
        public String _socialID; //!< The unique social id of a friend for the specific social network
        public String _nickName; //!< The nick name of a friend
        public String _photoUrl; //!< The profile photo URL of a friend
        public int _mate;        //!< The mate information of the friend
        public Long _hspID;      //!< The HSP_ID of a friend
    }
    /**
     * Friends gathered over the LINE pages, keyed by social id, so a user repeated across pages
     * keeps only the last record. It is cleared at onGameStart, on any failure, and after being
     * copied into _friends.
     */
    static HashMap<String, GlobalFriendData> lineFriends = new HashMap<String, GlobalFriendData>();
    /**
     * Set when a LINE friend request fails or the LINE core is missing, and cleared at
     * onGameStart. While _friends is still null, caramelLong KEY_FRIENDS turns it into the -1
     * answer.
     */
    static Boolean isFailedRequestMyLineFriendList = false;
    
    /**
     * LINE login result delivered by onGameStart, null until then. requestUser, sendLoginSuccess
     * and KEY_TICKET test it for null and for authType before using its profile and tokens.
     * GetUserDefaultInfoForPurchase reads its verify token directly.
     */
    static LGLoginData _lgLoginData = null;
    
    /**
     * Installed by LoginProc through LineLoginUtil.setLGCoreListener before every login, so the
     * LINE core's game-state and billing events land here.
     */
    private static LGCoreListener lgCoreListener = new LGCoreListener() {
        @Override
        public void onGameStart(int command, int status, LGLoginData data) 
        {
            // A new game start replaces the login data and restarts the friend pass from page 0,
            // with an empty map and a cleared failure flag. Without this reset a second login
            // would mix old friends into the new list or resume at a stale page. _friends is not
            // touched here, so an earlier list stays readable until the new pass ends.
            LOG("onGameStart is called. command:" + command + ", status:" + status);
            
            _lgLoginData = data;

            isFailedRequestMyLineFriendList = false;
            lineFriendRequestPage = 0;
            lineFriends.clear();
            RequestMyLineFriendList();
        }
        @Override
        public void onGamePause(int command, int status, JSONObject errJson, JSONObject rstData) 
        {
            LOG("onGamePause is called. command:" + command + ", status:" + status);
            
        }
        @Override
        public void onGameResume(int command, int status, JSONObject errJson, JSONObject rstData) 
        {
            LOG("onGameResume is called. command:" + command + ", status:" + status);
        }
        @Override
        public void onGameRestart(int command, int status, JSONObject errJson, JSONObject rstData) 
        {
            LOG("onGameRestart is called. command:" + command + ", status:" + status + ", error:" + errJson.toString());
        }
        @Override
        public void onGameExit(int command, int status, JSONObject errJson, JSONObject rstData) 
        {
            LOG("onGameExit is called. command:" + command + ", status:" + status);
        }
        @Override
        public void onInAppBillingResult(int command, int status, JSONObject errJson, JSONObject rstData) 
        {
            LOG("onInAppBillingResult is called. command:" + command + ",status:" + status);
            LOG("errJson " + errJson.toString());
            LOG("rstData " + rstData.toString());
            // Unity gets FinishPurchase "1" on success and an empty string on any other status.
            // When the failing command is 400, an aggregated-info request with verification is
            // sent first; its reply is only logged.
            if ( status == LGCSDK_SUCCESS )
            {
                UnityPlayer.UnitySendMessage(CONTROLLER, "FinishPurchase", "1");
            }else{
               if ( command == 400 ) {
                   GetAggregatedInfoForPurchase();
               }
               UnityPlayer.UnitySendMessage(CONTROLLER, "FinishPurchase", "");
            }
        }
        @Override
        public void onNoticeResult(int command, int status, JSONObject errJson, JSONObject rstData) {
            LOG("onNoticeResult is called. command:" + command );
            
        }
    };
    /**
     * Shared by the paged friend requests and by lineInviteLinkMessage. The profile callbacks only
     * log or do nothing.
     */
    private static LGChannelAPIListener lgChannelAPIListener = new LGChannelAPIListener() 
    {
        @Override
        public void onGetProfilesAsyncComplete(int status, String statusMessage,
                                               Users lusers) {
        }

        @Override
        public void onGetMyFriendsAsyncComplete(int status, String statusMessage,
                                                Users luserList) {
            LOG("GetMyFriend status:" + status + ", statusMessage:" + statusMessage );
           
            // Each user on a successful page becomes a GlobalFriendData with _mate 0 and _hspID 0,
            // and the game-friend pass later raises _mate. A failed page clears everything
            // gathered so far and sets the failure flag. Because no further page is requested, the
            // chain ends there.
            if ( status == LGCSDK_SUCCESS )
            {
                for ( User luser : luserList.userList )
                {
                    GlobalFriendData hspFriendData = new GlobalFriendData();
                    hspFriendData._socialID = luser.mid;
                    hspFriendData._nickName = luser.displayName;
                    hspFriendData._photoUrl = luser.pictureUrl;
                    hspFriendData._mate = 0;
                    hspFriendData._hspID = (long) 0;
                    lineFriends.put(hspFriendData._socialID, hspFriendData);
                }
                // A full page asks for the next one. A short page ends the friend pass and starts
                // the game-friend pass at page 0; both requests go out through runOnUiThread.
                if ( luserList.userList.size() == REQUEST_FRIEND_COUNT ) {
                    lineFriendRequestPage++;
                    RequestMyLineFriendList();
                } else {
                    lineGameFriendRequestPage = 0;
                    RequestMyLineGameFriendList();
                }
            }else
            {
                FailedRequestMyLineFriendList();
            }
        }
        @Override
        public void onGetMyGameFriendsAsyncComplete(int status,
                                                    String statusMessage, Users luserList) 
        {
            LOG("GetMyGameFriend status:" + status + ", statusMessage:" + statusMessage );
            if ( status == LGCSDK_SUCCESS ) 
            {
                // Only friends already gathered by the first pass are marked MATE_PLAY. A game
                // friend missing from lineFriends is skipped.
                for ( User luser : luserList.userList ) {
                    GlobalFriendData hspFriendData = lineFriends.get(luser.mid);
                    if ( hspFriendData != null ) {
                        hspFriendData._mate = MATE_PLAY;
                    }
                }
                // After the last game-friend page, the map's values become _friends in HashMap
                // iteration order rather than server order, and the map is cleared. _friends
                // turning non-null is what caramelLong KEY_FRIENDS waits for before it looks up
                // member numbers.
                if ( luserList.userList.size() == REQUEST_FRIEND_COUNT ) {
                    lineGameFriendRequestPage++;
                    RequestMyLineGameFriendList();
                } else {
                    _friends = new ArrayList<GlobalFriendData>(lineFriends.values());
                    lineFriends.clear();
                }
            } else  
            {
                FailedRequestMyLineFriendList();
            }
        }
        @Override
        public void onGetMyProfileAsyncComplete(int status, String statusMessage, Profile profile) 
        {
            LOG("status:" + status + ", statusMessage:" + statusMessage );
        }
        @Override
        public void onSendMessageAsyncComplete(int status, String statusMessage) {
            LOG("status:" + status + ", statusMessage:" + statusMessage );
            if ( status == LGCSDK_SUCCESS )
            {
                UnityPlayer.UnitySendMessage(CONTROLLER, "FinishNomad", "");
                
            }else                
            {
                UnityPlayer.UnitySendMessage(CONTROLLER, "FinishNomad", Integer.toString(status));
            }
        }
    };
    
    
    
    static final int FEED_IMAGE                 = 0;
    static final int FEED_CONTENTS              = 1;
    static final int FEED_TITLE                 = 2;
    static final int FEED_LINK                  = 3;
    static final int FEED_NAME                  = 4;
    static final int FEED_CAPTION               = 5;
    static final int FEED_DESCRIPTION           = 6;
    
    /**
     * Bit flags collected in _changed by the profile and social listeners added in nomadStartup
     * while an HSP UI screen is open. onClose turns them into the FinishNomad report and resets
     * them.
     */
    static final int CHANGED_NICK               = 1 << 0;
    static final int CHANGED_COMMENT            = 1 << 1;
    static final int CHANGED_PHOTO              = 1 << 2;
    static final int CHANGED_GENDER             = 1 << 3;
    static final int CHANGED_AGE                = 1 << 4;
    static final int CHANGED_FRIEND             = 1 << 7;
    /**
     * Pending change flags plus the values that go with them. _changedNick and _changedComment are
     * set in the same listener call as their bit, so each is non-null whenever its bit is set.
     */
    static int _changed                         = 0;
    static String _changedNick                  = null;
    static String _changedComment               = null;
    static boolean _changedGender               = false;
    static boolean _changedAge                  = false;
    
    /**
     * Added to the launcher before each HSP UI screen opens and removed again in onClose, so one
     * listener is registered per open screen.
     */
    static HSPUiLauncher.HSPUiEventListener _uiEventListener  = new HSPUiLauncher.HSPUiEventListener()
    {
        @Override
        public void onShow()
        {
        }
        
        @Override
        public void onHide()
        {
        }
        
        @Override
        public void onClose()
        {
            // Report layout: "##$", nick, "$", comment, "!", photo flag, "!", gender, "$", age,
            // "$", friend flag. Nick and comment are written as hex length, "=", text, so the
            // reader can take the text by count even if it holds a separator. Only a nick "Bob"
            // gives "##$3=Bob$!!$$". Only a friend change gives "##$$!!$$1", the same string
            // nomadFriend sends. No change gives an empty message.
            String changed = "";
            if (_changed != 0)
            {
                changed += "##$";
                if ((_changed & CHANGED_NICK) != 0)
                {
                    changed += Integer.toHexString(_changedNick.length()) + "=" + _changedNick;
                }
                _changedNick = null;
                changed += "$";
                if ((_changed & CHANGED_COMMENT) != 0)
                {
                    changed += Integer.toHexString(_changedComment.length()) + "=" + _changedComment;
                }
                _changedComment = null;
                changed += "!";
                if ((_changed & CHANGED_PHOTO) != 0)
                {
                    changed += "1";
                }
                changed += "!";
                if ((_changed & CHANGED_GENDER) != 0)
                {
                    // Gender and age carry the latest exposure choice, "1" for public and "0" for
                    // hidden, taken from the last listener call.
                    changed += (_changedGender ? "1" : "0");
                }
                changed += "$";
                if ((_changed & CHANGED_AGE) != 0)
                {
                    changed += (_changedAge ? "1" : "0");
                }
                changed += "$";
                if ((_changed & CHANGED_FRIEND) != 0)
                {
                    changed += "1";
                }
            }
            UnityPlayer.UnitySendMessage(CONTROLLER, "FinishNomad", changed);
            
            // Flags are cleared only after the report is sent. The listener removes itself, so a
            // later launch adds it afresh.
            _changed = 0;
            HSPUiLauncher.getInstance().removeUiEventListener(_uiEventListener);
        }
        
        @Override
        public void onUserInteraction()
        {
        }

		@Override
		public void onRotate(int orientation) 
		{
			
		}
    };
    
    // USERINFO
    static boolean _userPublic                  = true;
    static String _defaultNick                  = "Player";
    static String _defaultPhoto                 = "";
    
    // CARAMEL
    static final int SNS_INVALID                = -1;
    static final int SNS_DEFAULT                = 0;
    static final int SNS_FACEBOOK               = 1;
    static final int SNS_TWITTER                = 2;
    static final int SNS_LINE                   = 3;
    static final int SNS_KAKAO_TALK             = 4;
    static final int SNS_GREE                   = 5;
    
    /**
     * Request codes for the caramel* poll methods. properties[0] picks the category. properties[1]
     * is usually KEY_INITIAL to start an asynchronous fetch or KEY_CONTINUE to collect it;
     * KEY_CONFIG uses it for the setting id instead.
     */
    static final int KEY_MESSAGE                = -1;
    static final int KEY_INITIAL                = 0;
    static final int KEY_CONFIG                 = 1;
    static final int KEY_GENUINE                = 2;
    static final int KEY_SECURE                 = 3;
    static final int KEY_TICKET                 = 4;
    static final int KEY_DEVICE                 = 5;
    static final int KEY_COUNTRY                = 6;
    static final int KEY_CARRIER               = 7;
    static final int KEY_USER                   = 8;
    static final int KEY_HASH                   = 9;
    static final int KEY_AGE                    = 10;
    static final int KEY_NICK                   = 11;
    static final int KEY_PHOTO                  = 12;
    static final int KEY_COMMENT                = 13;
    static final int KEY_MODERATE               = 14;
    static final int KEY_ASSOCIATE              = 15;
    static final int KEY_PROMOTION              = 16;
    static final int KEY_USERS                  = 17;
    static final int KEY_PHOTOS                 = 18;
    static final int KEY_FRIENDS                = 19;
    static final int KEY_RECORDS                = 20;
    static final int KEY_DEBUG_LEVEL            = 21;
    static final int KEY_LAUNCHING_ZONE         = 22;
    static final int KEY_USE_PUSH               = 23;
    static final int KEY_INVITE_MESSAGE         = 24;
    static final int KEY_INVITE_FRIENDS         = 25;
    static final int KEY_USER_PUBLIC            = 26;
    static final int KEY_DEFAULT_NICK           = 27;
    static final int KEY_DEFAULT_PHOTO          = 28;
    static final int KEY_NO_SLEEP               = 29;
    static final int KEY_MESSAGE_BLOCK          = 30;
    static final int KEY_MATE                   = 31;
    static final int KEY_EXTRA                  = 32;
    static final int KEY_VALUE                  = 33;
    /**
     * Value placed in properties[1], or in properties[2] under KEY_MODERATE, to collect a result
     * started earlier.
     */
    static final int KEY_CONTINUE               = 100;
    
    /**
     * Sub-commands of KEY_MODERATE: KEY_CONVERT creates moderated text, and KEY_REVERT loads text
     * back by id.
     */
    static final int KEY_CONVERT                = 40;
    static final int KEY_REVERT                 = 41;
    static final int KEY_REMOVE                 = 42;
    
    /**
     * Negative keys: KEY_PASSWORD works out to -3 and KEY_DOMAIN to -4. KEY_ID doubles as the
     * field selector in properties[2] of KEY_FRIENDS, and KEY_APPLICATION groups app-level
     * queries.
     */
    static final int KEY_ID                     = -2;
    static final int KEY_PASSWORD               = KEY_ID-1;
    static final int KEY_DOMAIN                 = KEY_ID-2;
    static final int KEY_APPLICATION            = -5;
    
    /**
     * Friend relation bits returned by caramelInt KEY_MATE. MATE_GAME comes from a GREE friend's
     * getHasApp, and MATE_IGNORE from the GREE ignore list. MATE_PLAY comes from the LINE
     * game-friend pass or from a non-zero member number. Bits combine, so 1 | 8 = 9 marks a friend
     * who has the app and is ignored.
     */
    static final int MATE_NONE                  = 0;
    static final int MATE_GAME                  = 1 << 0;	
    static final int MATE_PLAY                  = 1 << 1;
    static final int MATE_BLOCK                 = 1 << 2;
    static final int MATE_IGNORE                = 1 << 3;
    
    /**
     * Service domain read at login in sendLoginSuccessWithProfile. nomadDefault and nomadUser call
     * equals on it, so they must run after a login. _uiId holds the user id passed to UI screens.
     */
    static String _uiDomain                     = null;
    static String _uiId                         = null;
    /**
     * Empty arrays are the "nothing ready yet" answer of caramelInt and caramelLong. The
     * one-element arrays are reused by every call, so Unity must read a returned value before the
     * next call overwrites it.
     */
    static int[] _nullInt                       = new int[0];
    static int[] _ints                          = new int[1];
    static long[] _nullLong                     = new long[0];
    static long[] _longs                        = new long[1];
    /**
     * Poll slots. A callback fills each one, and the next matching caramelString call returns it
     * and puts null back. A non-null slot therefore means an answer is waiting, and a null one
     * lets KEY_INITIAL start a new request.
     */
    static String _genuine                      = null;
    static String _secure                       = null;
    static String _id                           = null;
    static String _hash                         = null;
    static String _nick                         = null;
    static String _comment                      = null;
    static boolean _messageBlock                = false;
    /**
     * Moderation slots, created lazily. The index handed back by caramelInt names the slot that
     * ModerationHandler fills and caramelString later reads.
     */
    static ArrayList<Moderation> _mods          = null;
    /**
     * Invite contents saved by caramelInviteLinkMessage for the posted lineInviteLinkMessage,
     * which reads indexes 1, 3 and 4.
     */
    public static String[] _feedContents        = null;
    static String _feedUser                     = null;
    static String _inviteMessage                = null;
    /**
     * Invite targets kept by index through KEY_INVITE_FRIENDS. An empty string truncates the list
     * after that index.
     */
    static ArrayList<String> _inviteFriends     = new ArrayList<String>();
    static Association _assoc                   = null;
    /**
     * Member numbers shared by the photo, record, friend and user-lookup flows. Each flow rebuilds
     * or clears this list, so only one such flow should be active at a time. In the friend flow it
     * runs parallel to _friends, and a lone -1 means the lookup failed.
     */
    static ArrayList<Long> _users               = null;
    static ArrayList<String> _photos            = null;
    /**
     * Social ids: the query list while a member-number lookup runs, and the GREE id list in
     * requestPhotos. While a KEY_USERS or friend lookup is pending it stays non-null, which blocks
     * a second lookup.
     */
    static ArrayList<String> _ids               = null;
    static HSPRanking.HSPRankingPeriod _period  = null;
    /**
     * Friends Unity walks from the head. Entries are GlobalFriendData from LINE, Facebook or
     * Google, or GREE friend objects; after a GREE failure the list is an empty Long list. The
     * getUser* helpers accept each of these forms.
     */
    static ArrayList<?> _friends                = null;
    /**
     * Mate bits built by receiveIgnores for the GREE friend list, one entry per friend in the same
     * order.
     */
    static ArrayList<Integer> _mateFriends      = null;
    /**
     * Ranking scores, consumed from the head by the KEY_RECORDS branches of caramelString and
     * caramelLong.
     */
    static ArrayList<HSPScore> _records         = null;
    /**
     * Photo path passed in through KEY_PHOTO. While it is non-null, KEY_PHOTOS stores the
     * requested network in _pendingSns instead of fetching photos.
     */
    static String _uploadingPath                = null;
    /**
     * Network whose photo fetch was deferred or needs a second step, or SNS_INVALID when none.
     * requestPhotos resets it on entry.
     */
    static int _pendingSns                      = SNS_INVALID;
    /**
     * GREE friends gathered page by page, and the ids of ignored users. receiveIgnores combines
     * them into _friends and _mateFriends and then nulls both.
     */
    static ArrayList<Object> _receivingFriends  = null;
    static HashSet<String> _receivingIgnores    = null;
    
    /**
     * Period table indexed by the high 32 bits of properties[2] in caramelString KEY_RECORDS: 0
     * daily, 1 weekly, 2 monthly, 3 total.
     */
    static final HSPRanking.HSPRankingPeriod[] _periods =
        {
        HSPRanking.HSPRankingPeriod.HSP_RANKINGPERIOD_DAILY,
        HSPRanking.HSPRankingPeriod.HSP_RANKINGPERIOD_WEEKLY, HSPRanking.HSPRankingPeriod.HSP_RANKINGPERIOD_MONTHLY,
        HSPRanking.HSPRankingPeriod.HSP_RANKINGPERIOD_TOTAL,
        };
    
    /**
     * Screen-dim wake lock held while KEY_NO_SLEEP is on, and null otherwise.
     */
    static PowerManager.WakeLock _wakeLock      = null;
    
    /**
     * Relation kinds whose byte values (1, 2, 3) are compared with the type argument of
     * nomadFriend.
     */
    public enum RelationsType
    {
    	RELATIONS_TYPE_FRIEND((byte) 0x01 ),
    	RELATIONS_TYPE_BLOCKING((byte) 0x02),
    	RELATIONS_TYPE_FOLLOWER((byte) 0x03);
    	
    	private RelationsType(byte value)
    	{
    		this.value=value;
    	}
    	
    	public byte value;
    }
    
    /**
     * Only the result for the purchase request code is handed to the LINE core. Any other request
     * code is only logged, and a missing core is logged too.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        LOG("onActivityResult is called. requestCode:" + requestCode + ", resultCode:" + resultCode + ", data:" + data);
            
        if (requestCode == GoogleConfig.requestCodePurchase)
        {
            LGCoreAPI lgCoreApi = LineLoginUtil.getLineCore();
            if ( lgCoreApi == null )
            {
                LOG("LGCoreAPI IS NULL in onActivityResult");
            }else{
                lgCoreApi.sendBillingResult(requestCode, resultCode, data);
            }
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        getWindow().setBackgroundDrawable(null);
        
        // The handler is built once and reused by later activity instances, so posts keep going to
        // the same main looper.
        if ( null == _handler ) {
            _handler = new Handler();
        }
        perftestAPI.p();
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        
        perftestAPI.c();
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        
        // Coming back from a GREE dashboard: Unity gets FinishNomad, and the suspended core gets a
        // silent re-login unless it never left HSP_STATE_INIT. A failed re-login is reported as
        // FinishLogout.
        if (_suspended)
        {
            UnityPlayer.UnitySendMessage(CONTROLLER, "FinishNomad", "");
            
            HSPCore core = HSPCore.getInstance();
            if (core != null && core.getState() != HSPState.HSP_STATE_INIT)
                core.login(this, false, new HSPCore.HSPLoginCB()
                {
                    @Override
                    public void onLogin(HSPResult result, boolean playable)
                    {
                        if (!result.isSuccess())
                            UnityPlayer.UnitySendMessage(CONTROLLER, "FinishLogout", "");
                    }
                });
            
            _suspended = false;
        }
        
        // A launch intent with extras cancels the notification whose id is stored under
        // "notificationId". Bundle.getInt yields 0 when that key is missing.
        Intent intent = getIntent();
        if (intent != null)
        {
            Bundle bundle = intent.getExtras();
            if (bundle != null)
            {
                NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                manager.cancel(bundle.getInt("notificationId"));
            }
        }
    }
    
    /**
     * Invokes a public no-argument static method by class and method name. Any failure (class or
     * method missing, access refused, exception inside) yields null, with a stack trace only when
     * the HSP debug level is not "NONE". Callers must treat null as failure.
     */
    static Object callStatic(String className, String methodName)
    {
        Object result = null;
        
        try
        {
            result = Class.forName(className).getMethod(methodName).invoke(null);
        }
        catch (Exception e)
        {
            if (!HSPConfiguration.getInstance(UnityPlayer.currentActivity).getDebugLevel().equals("NONE"))
                e.printStackTrace();
        }
        
        return result;
    }
    
    /**
     * Picks the first public method with this name and argument count whose last parameter accepts
     * the last argument's class, then invokes it statically. params must be non-empty with a
     * non-null last element. For example, loadUserWithId with (id, listener proxy) matches a
     * two-parameter method whose second parameter type the proxy implements.
     */
    static Object callStatic(String className, String methodName, Object... params)
    {
        Object result = null;
        
        try
        {
            Method[] methods = Class.forName(className).getMethods();
            for (Method method : methods) if (method.getName().equals(methodName))
            {
                Class[] types = method.getParameterTypes();
                int count = types.length;
                if (count != params.length || !isAssignableFrom(types[count - 1], params[count - 1].getClass()))
                    continue;
                
                result = method.invoke(null, params);
                break;
            }
        }
        catch (Exception e)
        {
            if (!HSPConfiguration.getInstance(UnityPlayer.currentActivity).getDebugLevel().equals("NONE"))
                e.printStackTrace();
        }
        
        return result;
    }
    
    /**
     * Reads a public static field by name, returning null on any failure as callStatic does.
     */
    static Object getStatic(String className, String fieldName)
    {
        Object result = null;
        
        try
        {
            result = Class.forName(className).getField(fieldName).get(null);
        }
        catch (Exception e)
        {
            if (!HSPConfiguration.getInstance(UnityPlayer.currentActivity).getDebugLevel().equals("NONE"))
                e.printStackTrace();
        }
        
        return result;
    }
    
    /**
     * Builds an object with the first public constructor whose parameter count matches and whose
     * every parameter accepts its argument's class. Boxed Integer and Boolean arguments may fill
     * int and boolean parameters, and no argument may be null. Returns null when no constructor
     * fits or construction throws.
     */
    static Object newObject(String className, Object... params)
    {
        try
        {
            Class<?> clazz = Class.forName(className);
            for (Constructor<?> constructor : clazz.getConstructors())
            {
                Class<?>[] types = constructor.getParameterTypes();
                if (params.length != types.length)
                    continue;
                
                boolean different = false;
                for (int i = 0; i < params.length && !different; i++)
                    different = !isAssignableFrom(types[i], params[i].getClass());
                if (different)
                    continue;
                
                return constructor.newInstance(params);
            }
        }
        catch (Exception e)
        {
            if (!HSPConfiguration.getInstance(UnityPlayer.currentActivity).getDebugLevel().equals("NONE"))
                e.printStackTrace();
        }
        
        return null;
    }
    
    /**
     * Calls a public no-argument instance method. A null target gives null without any lookup.
     */
    static Object callMethod(Object target, String methodName)
    {
        Object result = null;
        
        if (target != null)
        {
            try
            {
                result = target.getClass().getMethod(methodName).invoke(target);
            }
            catch (Exception e)
            {
                if (!HSPConfiguration.getInstance(UnityPlayer.currentActivity).getDebugLevel().equals("NONE"))
                    e.printStackTrace();
            }
        }
        
        return result;
    }
    
    /**
     * Invokes the first public method with this name and argument count on target, without
     * checking types. If the chosen overload cannot take the arguments, invoke throws, the search
     * stops and null is returned.
     */
    static Object callMethod(Object target, String methodName, Object... params)
    {
        Object result = null;
        
        if (target != null)
        {
            try
            {
                Method[] methods = target.getClass().getMethods();
                for (Method method : methods) if (method.getName().equals(methodName))
                {
                    if (method.getParameterTypes().length != params.length)
                        continue;
                    
                    result = method.invoke(target, params);
                    break;
                }
            }
            catch (Exception e)
            {
                if (!HSPConfiguration.getInstance(UnityPlayer.currentActivity).getDebugLevel().equals("NONE"))
                    e.printStackTrace();
            }
        }
        
        return result;
    }
    
    /**
     * Reads a field declared on the target's own runtime class, private ones included through
     * setAccessible. Fields inherited from superclasses are not searched, and no match gives null.
     */
    static Object getField(Object target, String fieldName)
    {
        Object result = null;
        
        if (target != null)
        {
            try
            {
                Field[] fields = target.getClass().getDeclaredFields();
                for (Field field : fields) if (field.getName().equals(fieldName))
                {
                    field.setAccessible(true);
                    return field.get(target);
                }
            }
            catch (Exception e)
            {
                if (!HSPConfiguration.getInstance(UnityPlayer.currentActivity).getDebugLevel().equals("NONE"))
                    e.printStackTrace();
            }
        }
        
        return result;
    }
    
    /**
     * Creates a dynamic proxy implementing the one named interface; each call on the proxy is
     * passed to handler.invoke with the Method and its arguments. This is how callbacks are handed
     * to SDK APIs that this class does not name at compile time. Returns null if the interface
     * class is absent.
     */
    static Object proxyHandler(String className, InvocationHandler handler)
    {
        Object result = null;
        
        try
        {
            Class<?> clazz = Class.forName(className);
            result = Proxy.newProxyInstance(clazz.getClassLoader(), new Class[] { clazz }, handler);
        }
        catch (ClassNotFoundException e)
        {
            if (!HSPConfiguration.getInstance(UnityPlayer.currentActivity).getDebugLevel().equals("NONE"))
                e.printStackTrace();
        }
        
        return result;
    }
    
    /**
     * Class.isAssignableFrom plus boxing. Arguments arrive boxed, so getClass() gives Integer or
     * Boolean, which would never match a primitive int or boolean parameter on its own. For
     * example, (int.class, Integer.class) is true here, while (long.class, Long.class) stays
     * false.
     */
    static boolean isAssignableFrom(Class<?> lhs, Class<?> rhs)
    {
        return lhs.isAssignableFrom(rhs) || lhs.equals(boolean.class) && rhs.equals(Boolean.class)
                || lhs.equals(int.class) && rhs.equals(Integer.class);
    }
    
    /**
     * Unboxes a Boolean from a reflective call, reading null as false. A non-Boolean reference
     * throws ClassCastException.
     */
    static boolean defaultIfNull(Object reference)
    {
        return reference == null ? false : (Boolean)reference;
    }
    
    // application
    public static void nomadStartup(int gameNo
                                    , String serviceId
                                    , String clientVer
                                    , String marketCode
                                    , String serverUrl
                                    , String locale
                                   )
    {
        // Must run before the other entry points. It saves Unity's settings and configures HSP:
        // market, launching address, locale, push on, no auto-suspend, no version-check or
        // maintenance UI. It then creates the core and registers listeners. If creation leaves no
        // instance, push is turned off and creation is tried once more.
        HSPConfiguration configuration = HSPConfiguration.getInstance(UnityPlayer.currentActivity);
        if (!configuration.getDebugLevel().equals("NONE"))
            Log.d(TAG, "nomadStartup serverUrl : " + serverUrl + "clientVer : "+ clientVer + " marketCode : " + marketCode);
        
        _gameNo = gameNo;
        _serviceId = serviceId;
        _clientVer = clientVer;
        _marketCode = marketCode;
        _serverUrl = serverUrl;
        _locale = locale;
        
        configuration.setMarketCode(_marketCode);
        configuration.setAddressLaunching(_serverUrl);
        configuration.setLocale(_locale);
        configuration.setIsUsePush(true);
        configuration.setUseAutoSuspend(false);
        configuration.setShowUiVersionCheck(false);
        configuration.setShowUiMaintenance(false);
        
        if (!configuration.getDebugLevel().equals("NONE"))
            Log.d(TAG,"nomadStartup,HSPConfiguration="+configuration.toString());
        
        HSPCore.createInstance(UnityPlayer.currentActivity, _gameNo, _serviceId, _clientVer);
        if (HSPCore.getInstance() == null)
        {
            // Fall back to creating the core without push.
            configuration.setIsUsePush(false);
            
            HSPCore.createInstance(UnityPlayer.currentActivity, _gameNo, _serviceId, _clientVer);
        }
        
        // The login profile handler is set through reflection with a proxy for
        // HSPCore$HSPSetLoginProfileCB. Its first argument is the profile object being prepared,
        // whose nickname and image URL are replaced when _userPublic is false.
        callMethod(HSPCore.getInstance(), "setLoginProfileHandler",
                   proxyHandler("com.ixrorio.hsp.HSPCore$HSPSetLoginProfileCB", new InvocationHandler()
        {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
            {
                if (!_userPublic)
                {
                    callMethod(args[0], "setNickname", _defaultNick);
                    callMethod(args[0], "setProfileImageUrl", _defaultPhoto);
                }
                
                if (!HSPConfiguration.getInstance(UnityPlayer.currentActivity).getDebugLevel().equals("NONE"))
                    Log.i(TAG, "HSPSetLoginProfileCB," + method + ",nick=" + callMethod(args[0], "getNickname")
                            + ",photo=" + callMethod(args[0], "getProfileImageUrl"));
                
                return null;
            }
        }));
        
        // Logout, account reset and withdrawal all reach Unity as FinishLogout. Withdrawal carries
        // "1" and the other two an empty string.
        HSPCore.getInstance().addAfterLogoutListener(new HSPCore.HSPAfterLogoutListener()
        {
            @Override
            public void onAfterLogout()
            {
                Log.i(TAG, "onAfterLogout");
                UnityPlayer.UnitySendMessage(CONTROLLER, "FinishLogout", "");
            }
        });
        
        HSPCore.getInstance().addAfterResetAccountListener(new HSPCore.HSPAfterResetAccountListener()
        {
            @Override
            public void onAfterResetAccount()
            {
                // Call unityPlayer after reset account
                UnityPlayer.UnitySendMessage(CONTROLLER, "FinishLogout", "");
            }
        });
        HSPCore.getInstance().addAfterWithdrawAccountListener(new HSPCore.HSPAfterWithdrawAccountListener()
        {
            @Override
            public void onAfterWithdrawAccount()
            {
                // Call unityPlayer after withdraw account
                UnityPlayer.UnitySendMessage(CONTROLLER, "FinishLogout", "1");
            }
        });
        // A change of all profile properties at once is reported as FinishLogout. Nickname,
        // today-words, image, and age or gender exposure changes only set CHANGED_ bits and values
        // for onClose. The other callbacks ignore their change.
        HSPMyProfile.addMyProfileChangeListener(new HSPMyProfile.HSPChangeMyProfileListener()
        {
            @Override
            public void onMyProfileAllPropertiesChange()
            {
                UnityPlayer.UnitySendMessage(CONTROLLER, "FinishLogout", "");
            }
            
            @Override
            public void onMyProfileNicknameChange(String nickname)
            {
                _changed |= CHANGED_NICK;
                _changedNick = nickname;
            }
            
            @Override
            public void onMyProfileTodayWordsChange(String todayWords)
            {
                _changed |= CHANGED_COMMENT;
                _changedComment = todayWords;
            }
            
            @Override
            public void onMyProfileImageChange(Bitmap image)
            {
                _changed |= CHANGED_PHOTO;
            }
            
            @Override
            public void onMyProfilePhoneNoChange(String phoneNo)
            {
            }
            
            @Override
            public void onMyProfileBirthDateChange(int birthday)
            {
            }
            
            @Override
            public void onMyProfileGenderChange(HSPDetailedProfile.HSPGender gender)
            {
            }
            
            @Override
            public void onMyProfileIdpIDChange()
            {
            }
            
            @Override
            public void onMyProfileGameUserDataChange(String gameUserData)
            {
            }
            
            @Override
            public void onMyProfileExposeOnlineChange(boolean isExposeOnline)
            {
            }
            
            @Override
            public void onMyProfileExposeAgeChange(boolean isPublic)
            {
                _changed |= CHANGED_AGE;
                _changedAge = isPublic;
            }
            
            @Override
            public void onMyProfileExposeGenderChange(boolean isPublic)
            {
                _changed |= CHANGED_GENDER;
                _changedGender = isPublic;
            }
            
            @Override
            public void onMyProfileExposeIdpIDChange()
            {
            }
            
            @Override
            public void onMyProfileUseAddressBookChange(boolean isUseAddressBook)
            {
            }
        });
        // Following or blocking changes all set CHANGED_FRIEND, whatever the member numbers.
        HSPSocial.addFollowingAddListener(new HSPSocial.HSPAddFollowingListener()
        {
            @Override
            public void onFollowingAdd(List<Long> memberNos)
            {
                _changed |= CHANGED_FRIEND;
            }
        });
        HSPSocial.addFollowingRemoveListener(new HSPSocial.HSPRemoveFollowingListener()
        {
            @Override
            public void onFollowingRemove(List<Long> memberNos)
            {
                _changed |= CHANGED_FRIEND;
            }
        });
        HSPSocial.addBlockingAddListener(new HSPSocial.HSPAddBlockingListener()
        {
            @Override
            public void onBlockingAdd(List<Long> memberNos)
            {
                _changed |= CHANGED_FRIEND;
            }
        });
        HSPSocial.addBlockingRemoveListener(new HSPSocial.HSPRemoveBlockingListener()
        {
            @Override
            public void onBlockingRemove(List<Long> memberNos)
            {
                _changed |= CHANGED_FRIEND;
            }
        });
    }
    
    /**
     * Maps a two-character launching state code to its name; for example "02" gives
     * LAUNCHING_CLIENT_VERSION_FAIL. Any other code, such as "05", gives LAUNCHING_UNKNOWN. state
     * must be non-null because equals is called on it.
     */
    static String launchingStateToString(String state)
    {
        return state.equals("00") ? "LAUNCHING_OK" :
            state.equals("01") ? "LAUNCHING_GAME_INFO_FAIL" :
                state.equals("02") ? "LAUNCHING_CLIENT_VERSION_FAIL" :
                    state.equals("03") ? "LAUNCHING_CLIENT_LATEST_VERSION_EXIST" :
                        state.equals("04") ? "LAUNCHING_IXRORIO_INSPECTION" :
                            state.equals("08") ? "LAUNCHING_GAME_INSPECTION" :
                                state.equals("10") ? "LAUNCHING_PLATFORM_INSPECTION" :
                                    state.equals("91") ? "LAUNCHING_BLOCKED_DEVICE" :
                                        state.equals("92") ? "LAUNCHING_NOT_USABLE_DEVICE" :
                                            state.equals("99") ? "LAUNCHING_INTERNAL_ERROR" :
                                                state.equals("FF") ? "LAUNCHING_ACCESS_DENIED" : "LAUNCHING_UNKNOWN";
    }
    
    /**
     * Names an HSP result code for the FinishLogin error text. Literals from 0x80000000 up are
     * negative ints in Java, which still match because both sides are ints. For example,
     * 0x00001005 gives NOT_INITIALIZED, and an unlisted code gives UNKNOWN_ERROR, the same text as
     * 0x0000F000.
     */
    static String resultCodeToString(int code)
    {
        String description = null;
        switch (code)
        {
            case 0x00001003:
                description = "INVALID_PARAMETER";
                break;
            case 0x00001004:
                description = "NOT_ENOUGH_MEMORY";
                break;
            case 0x00001005:
                description = "NOT_INITIALIZED";
                break;
            case 0x00001007:
                description = "JSON_PARSING";
                break;
            case 0x0000F000:
                description = "UNKNOWN_ERROR";
                break;
            case 0x0000F001:
                description = "INTERNAL_ERROR";
                break;
            case 0x0000F002:
                description = "INVALID_INTERNAL_STATE";
                break;
            case 0x8100D000:
                description = "INVALID_SYSTEM_INFO";
                break;
            case 0x8100B000:
                description = "INVALID_USING_API";
                break;
            case 0x8100B001:
                description = "INVALID_USING_LOGIN_API";
                break;
            case 0x8100C000:
                description = "INVALID_ARGUMENT";
                break;
            case 0x8100C001:
                description = "TIME_OUT";
                break;
            case 0x81000002:
                description = "EXIST_SNO";
                break;
            case 0x81000005:
                description = "CANNOT_FOUND_ACCOUNT";
                break;
            case 0x81000006:
                description = "ID_WAS_BANNED";
                break;
            case 0x8100A000:
                description = "NOT_EXIST_AUTH_DATA";
                break;
            case 0x8100A001:
                description = "WRITE_AUTH_DATA_FAIL";
                break;
            case 0x00002001:
                description = "GAMEINFO_FAIL";
                break;
            case 0x00002002:
                description = "CLIENT_VERSION_FAIL";
                break;
            case 0x00002004:
                description = "IXRORIO_INSPECTION";
                break;
            case 0x00002006:
                description = "PLATFORM_INSPECTION";
                break;
            case 0x00002007:
                description = "BLOCKED_DEVICE";
                break;
            case 0x00002008:
                description = "NOT_USABLE_DEVICE";
                break;
            case 0x00002009:
                description = "UPDATE_FAIL";
                break;
            case 0x0000200A:
                description = "NOT_LOGINABLE";
                break;
            case 0x0000200B:
                description = "NOT_PLAYABLE";
                break;
            default:
                description = "UNKNOWN_ERROR";
                break;
        }
        
        return description;
    }
    
    public static void nomadShutdown()
    {
    	
    }

    /**
     * Registers the device's NPush id with the LINE core. It is called first in
     * sendLoginSuccessWithProfile, so it runs after every successful login; a missing core is only
     * logged.
     */
    private static void LineNPushEnable()
    {
        LOG("Regist NPush");
    
        LGCoreAPI lgCoreApi = LineLoginUtil.getLineCore();
        if ( lgCoreApi == null )
        {
            LOG("LGCoreAPI IS NULL in LineNPushEnable");
        }else{
            LGPushRegisterModel model = LGPushRegisterModel.create(LGNpush.getNPushDeviceId());
            lgCoreApi.setClientInfoToPush(model);
        }
    }
    /**
     * Fire-and-forget: no Unity message is sent, and a missing LINE core is only logged.
     */
    public static void LineShowNotice()
    {
        LOG("LineShowNotice");

        LGCoreAPI lgCoreApi = LineLoginUtil.getLineCore();
        if ( lgCoreApi == null )
        {
            LOG("LGCoreAPI IS NULL in LineShowNotice");
        }else{
            lgCoreApi.showNotice(true);
        }
    }
    /**
     * Requests aggregated user info with verification after a failed billing command. The
     * MergeData reply is only logged, and nothing reaches Unity.
     */
    static void GetAggregatedInfoForPurchase()
    {
        LOG("GetAggregatedInfoForPurchase");
        LGAggregateRequest lgAggReq = new LGAggregateRequest().withVerify();

        LGCoreAPI lgCoreApi = LineLoginUtil.getLineCore();
        if ( lgCoreApi == null )
        {
            LOG("LGCoreAPI IS NULL in GetAggregatedInfoForPurchase");
        }else{
            lgCoreApi.getAggregatedInfo(lgAggReq, new Callback<MergeData>()
            {
                @Override
                public void call(MergeData mergeData)
                {
                    LOG("AggregatedInfo called" + ", " + mergeData.toString());
                }
            });
        }
    }
    
    /**
     * Requests the LINE user's default info right after login; the reply is only logged. It reads
     * _lgLoginData's verify token, so onGameStart must have delivered login data first.
     */
    static void GetUserDefaultInfoForPurchase() {

        LOG("GetUserDefaultInfoForPurchase");
        

        LGCoreAPI lgCoreApi = LineLoginUtil.getLineCore();
        if ( lgCoreApi == null )
        {
            LOG("LGCoreAPI IS NULL in GetUserDefaultInfoForPurchase");
        }else{
            LGUserDefaultInfoModel lumi =  LGUserDefaultInfoModel.create("YOUR_TXID_STARTGAME_001", 1, 20, 1, "@all", _lgLoginData.verifyToken());
            lgCoreApi.getUserDefaultInfo( lumi, new Callback<MergeData>() {
                @Override
                public void call(MergeData mergeData) {
                    LOG("GetUserDefaultInfoForPurchase called " + mergeData.toString());
                }
            } );
        }

    }
    
    /**
     * Drops the partial friend map and raises the failure flag. The pass stops because no further
     * page is requested.
     */
    static private void FailedRequestMyLineFriendList()
    {
        LOG("FailedRequestMyLineFriendList");
        lineFriends.clear();
        isFailedRequestMyLineFriendList = true;
    }
    /**
     * Requests one page of LINE friends on the UI thread. Positions are 1-based: page 0 asks for
     * users 1 to 50, and page 2 for 101 to 150. The reply goes to onGetMyFriendsAsyncComplete,
     * which decides whether to ask for the next page; a missing core ends the pass as a failure.
     */
    static private void RequestMyLineFriendList()
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                int position = lineFriendRequestPage * REQUEST_FRIEND_COUNT;
                LGGetFriendsRequestModel model = LGGetFriendsRequestModel.create(position + 1, REQUEST_FRIEND_COUNT);
                LGCoreAPI lgCoreApi = LineLoginUtil.getLineCore();
                if ( lgCoreApi == null )
                {
                    LOG("LGCoreAPI IS NULL");
                    FailedRequestMyLineFriendList();
                }else{
                    LOG("Request Line Friend List");
                    lgCoreApi.getMyFriends(model, lgChannelAPIListener);   
                }
            }
        });
    }
    
    /**
     * Same paging as the friend request, but for game friends. Replies go to
     * onGetMyGameFriendsAsyncComplete, which fills _friends after the last page.
     */
    static private void RequestMyLineGameFriendList()
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                int position = lineGameFriendRequestPage * REQUEST_FRIEND_COUNT;
                LGGetFriendsRequestModel model = LGGetFriendsRequestModel.create(position + 1, REQUEST_FRIEND_COUNT);
                LGCoreAPI lgCoreApi = LineLoginUtil.getLineCore();
                if ( lgCoreApi == null )
                {
                    LOG("LGCoreAPI IS NULL");
                    FailedRequestMyLineFriendList();
                }else{
                    LOG("Request Line GAME Friend List");
                    lgCoreApi.getMyGameFriends(model, lgChannelAPIListener);   
                }
            }
        });
    }
    
    /**
     * Runs on every successful login: it registers push, requests default info, reads the service
     * domain into _uiDomain, then reports FinishLogin through sendLoginSuccess. state is
     * HSPResult.UNSECURE_LAUNCHING or 0 and is passed on unchanged. On GREEGAME the local user is
     * loaded first, and on IXRORIO the profile id is loaded first. Any other domain answers at
     * once.
     */
    public static void sendLoginSuccessWithProfile(int state)
    {
        LineNPushEnable();
        GetUserDefaultInfoForPurchase();
    
        _uiDomain = (String)HSPCore.getInstance().getServiceProperties().getValue("serviceDomain");
        if (_uiDomain.equals("GREEGAME"))
        {
            Object greeUserId = callStatic("net.gree.asdk.api.GreePlatform", "getLocalUserId");
            callStatic("net.gree.asdk.api.GreeUser", "loadUserWithId", greeUserId,
                       proxyHandler("net.gree.asdk.api.GreeUser$GreeUserListener", new InvocationHandler()
            {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
                {
                    // onSuccess brings the loaded users in its third argument, whose first element
                    // is used. Any other listener method falls back to the platform's local user.
                    // A user whose grade is 1 is reported as no user.
                    Object user = method.getName().equals("onSuccess") ? Array.get(args[2], 0)
                            : callStatic("net.gree.asdk.api.GreePlatform", "getLocalUser");
                    if (user == null || (Integer)callMethod(user, "getUserGrade") != 1)
                        sendLoginSuccess(state, user);
                    else
                        sendLoginSuccess(state, null);
                    return null;
                }
            }));
        }
        else if (_uiDomain.equals("IXRORIO"))
        {
            HSPMyProfile.loadMyProfile(new HSPMyProfile.HSPLoadMyProfileCB()
            {
                @Override
                public void onMyProfileLoad(HSPMyProfile myProfile, HSPResult result)
                {
                    if (result.isSuccess())
                    {
                        // Only a non-empty profile id is passed on. A failed load or an empty id
                        // still sends the login message, just without the id.
                        String id = myProfile.getIxrorioID();
                        if (id != null && id.length() > 0)
                        {
                            sendLoginSuccess(state, id);
                            return;
                        }
                    }
                    
                    sendLoginSuccess(state, null);
                }
            });
        }
        else
        {
            sendLoginSuccess(state, null);
        }
    }
    
    /**
     * Builds the FinishLogin payload: "@", an optional status word, then "#$" and the ticket if
     * one exists. Then come "$"-separated download URL, game server, LCS and photo server
     * addresses, each written as hex length "=" value, then "!" and the login kind. With ticket
     * "abc", no addresses and a LINE login this gives "@#$3=abc$$$$!3". Without a ticket the "#$"
     * part is left out.
     */
    public static void sendLoginSuccess(int state, Object user) {
        
        String lastMessage = "@";
        HSPServiceProperties serviceProperties = HSPCore.getInstance().getServiceProperties();
        HSPServiceProperties.HSPLaunchingState launchingState = serviceProperties.getLaunchingState();
        // 4107: login succeeded in an unsecure launching state
        if (state == HSPResult.UNSECURE_LAUNCHING)
        {
            lastMessage += "UnsecureLaunching";
        }
        else if (launchingState.equals(HSPServiceProperties.HSPLaunchingState.HSP_LAUNCHINGSTATE_CLIENT_LATESET_VERSION_EXIST))
        {
            lastMessage += "LaterVersionExists";
        }
        
        String ticket = HSPCore.getInstance().getTicket();
        if (ticket != null && ticket.length() > 0)
        {
            lastMessage += "#$" + Integer.toHexString(ticket.length()) + "=" + ticket;
        }
        lastMessage += "$";
        String address = serviceProperties.getWebURL(HSPServiceProperties.HSPWebName.HSP_WEBNAME_DOWNLOAD_URL);
        if (address != null && address.length() > 0)
        {
            lastMessage += Integer.toHexString(address.length()) + "=" + address;
        }
        lastMessage += "$";
        address = serviceProperties.getServerAddress(HSPServiceProperties.HSPServerName.HSP_SERVERNAME_GAMESVR);
        if (address != null && address.length() > 0)
        {
            lastMessage += Integer.toHexString(address.length()) + "=" + address;
        }
        lastMessage += "$";
        address = serviceProperties.getServerAddress(HSPServiceProperties.HSPServerName.HSP_SERVERNAME_LCS);
        if (address != null && address.length() > 0)
        {
            lastMessage += Integer.toHexString(address.length()) + "=" + address;
        }
        lastMessage += "$";
        address = serviceProperties.getServerAddress(HSPServiceProperties.HSPServerName.HSP_SERVERNAME_PHOTO);
        if (address != null && address.length() > 0)
        {
            lastMessage += Integer.toHexString(address.length()) + "=" + address;
        }
        lastMessage += "!";
        
        // A LINE-authenticated login ends the message with SNS_LINE's value 3. Any other login, or
        // missing LINE data, ends it with 'J'.
        if ( _lgLoginData != null  && _lgLoginData.authType() ) {
            lastMessage += SNS_LINE;
        }else{
            lastMessage += 'J';
        }
        UnityPlayer.UnitySendMessage(CONTROLLER, "FinishLogin", lastMessage);
    }

    /**
     * Compares the HSP_LOGIN_IDP configuration item with type. A missing item gives false.
     */
    static boolean loggedInAs(String type) {
        String idp = HSPConfiguration.getInstance(UnityPlayer.currentActivity).getConfigurationItem("HSP_LOGIN_IDP");
        return (idp != null && idp.equals(type));
    }

    /**
     * Silent login with no provider choice. Success goes through sendLoginSuccessWithProfile, and
     * failure sends FinishLogin with an empty string, without the error detail _onLogin would add.
     */
    public static void nomadAuto()
    {
        HSPCore.getInstance().login(UnityPlayer.currentActivity, false, new HSPCore.HSPLoginCB()
        {
            @Override
            public void onLogin(HSPResult result, boolean playable)
            {
                if ( result.isSuccess() )
                {
                    sendLoginSuccessWithProfile(0);
                } else {
                    UnityPlayer.UnitySendMessage(CONTROLLER, "FinishLogin", "");
                }
            }    
       });
   
    }

    /**
     * Login entry point. The LINE core listener is installed first so onGameStart can capture the
     * LINE login data. When auto is true a silent login is requested; otherwise the given provider
     * is used.
     */
    public static void LoginProc(boolean auto, final HSPOAuthProvider authProvider)
    {
        Log.d(TAG, "LoginProc," + auto + ", " + authProvider);

        _authProvider = authProvider;
        
        LineLoginUtil.setLGCoreListener(lgCoreListener);
        if ( auto )
        {
            HSPCore.getInstance().login(UnityPlayer.currentActivity, false, new HSPCore.HSPLoginCB()
            {
                @Override
                public void onLogin(HSPResult result, boolean playable)
                {
                   _onLogin(result, playable);
                }
            });
        }else{
            HSPCore.getInstance().login(UnityPlayer.currentActivity, authProvider, new HSPCore.HSPLoginCB()
            {
                @Override
                public void onLogin(HSPResult result, boolean playable)
                {
                    if (_onLogin(result, playable)) {
                        // Only the interactive path records the provider, and only on a plain
                        // success. A silent login keeps whatever was stored.
                        SharedPreferences sharedPreferences = PreferenceUtil.getPreferencesWithPackageNm(UnityPlayer.currentActivity);
                        savePreferenceInt(sharedPreferences, AUTH_VAL, _authProvider.ordinal());
                    }
                }
            });
        }
    }
    
    /**
     * Turns a login result into a FinishLogin message or a retry, and returns true only for a
     * plain success. Checks run in this order: success; unsecure launching with its detail code,
     * reported as success with that state; LINE first-run error 16397 and expired token, both
     * retried through nomadLogin; IDP failure; user cancel. Last come launching-state or
     * result-code errors.
     */
    public static boolean _onLogin( HSPResult result, boolean playable)
    {
        LOG("onLogin," + result);
        if ( result.isSuccess())
        {
            sendLoginSuccessWithProfile(0);
            return true;
        }else
        if ( (result.getCode() == HSPResult.UNSECURE_LAUNCHING) && ( result.getDetailCode() == HSPResult.UNSECURE_LAUNCHING_DETAIL)) {
            // login succeeded in an unsecure launching state
            sendLoginSuccessWithProfile(HSPResult.UNSECURE_LAUNCHING);
            return false;
        }else
        if ( result.getCode() == 16397)
        {
            LOG("LineSDK's first run error. retry login");
                // Retry in LineSDK's first run error.
            nomadLogin();

            return false;
        }
        if ( result.getCode() == HSPResult.IDP_LOGIN_FAILED )
        {
            // For an IDP failure the detail is JSON whose "code" field is checked against the LINE
            // expired-token code. Any other code becomes "@LoginFailed". Unparsable detail falls
            // through to the generic handling below.
            String detail = result.getDetail();
                    
            try {
                JSONObject errorJson = new JSONObject(detail);                            
                int resultCode = errorJson.optInt("code");
                if ( resultCode == LGCoreErrorCode.LGCORE_ERROR_EXPIRED_ACCESS_TOKEN.getCode().intValue())
                {
                    LOG("token expired. retry login");
                    nomadLogin();
                    return false;
                }
                LOG("login failed. maybe user input wrong id or password");
                UnityPlayer.UnitySendMessage(CONTROLLER, "FinishLogin", "@LoginFailed");
                return false;
            } catch (JSONException e)
            {
                LOG("json error, " + e.getMessage());
            }
        }
        int resultCode = result.getCode();
        // 16389: the user cancelled the login
        if ( resultCode == HSPResult.IDP_LOGIN_CANCELED )
        {
            LOG("Error = HSPResult.HSPResultCode.HSP_RESULT_CODE_USER_CANCELED");
            UnityPlayer.UnitySendMessage(CONTROLLER, "FinishLogin", "@LoginCancelled");
            return false;
        }   
        
        // The launching state from the service properties picks the error text. "02" gives
        // "@ClientVersionMismatch#$$" plus the download URL. "04", "08" or "10" give
        // "@NowInMaintenance#$$" plus the maintenance URL, which is empty when absent. Other
        // states give "@PlatformNotAvailable#" with the hex result code and the state name. Each
        // value is written as hex length, "=", text.
        String errorContent = null;
        
        HSPServiceProperties serviceProperties = HSPCore.getInstance().getServiceProperties();
        if (serviceProperties != null && serviceProperties.getServicePropertiesMap() != null)
        {
            String launchingState = (String) serviceProperties.getServicePropertiesMap().get("state");
            if (launchingState != null && launchingState.length() > 0)
            {
                if (launchingState.equals("02"))
                {
                    String downloadURL = serviceProperties.getWebURL(HSPServiceProperties.HSPWebName.HSP_WEBNAME_DOWNLOAD_URL);
                    
                    errorContent = "@ClientVersionMismatch#$$" + Integer.toHexString(downloadURL.length()) + "="
                            + downloadURL;
                }else if ( launchingState.equals("04") || launchingState.equals("08") || launchingState.equals("10"))
                {
                    String url = (String) serviceProperties.getServicePropertiesMap().get("maintenanceInfoUrl");
                    if (url == null)
                        url = "";
                    
                    errorContent = "@NowInMaintenance#$$" + Integer.toHexString(url.length()) + "=" + url;
                }else
                {
                    launchingState = launchingStateToString(launchingState);
                    errorContent = "@PlatformNotAvailable#" + Integer.toHexString(resultCode) + "$$"
                            + Integer.toHexString(launchingState.length()) + "=" + launchingState;
                }
            }
        }
        
        // Without a launching state the text comes from resultCodeToString. For example, code
        // 0x1005 gives "@#1005$$f=NOT_INITIALIZED", its 15 characters written as "f".
        if (errorContent == null)
        {
            errorContent = resultCodeToString(resultCode);
            errorContent = "@#" + Integer.toHexString(resultCode) + "$$"
                    + Integer.toHexString(errorContent.length()) + "=" + errorContent;
        }
        
        UnityPlayer.UnitySendMessage(CONTROLLER, "FinishLogin", errorContent);
        
        return false;

    }
    /**
     * Logs in with the remembered provider, defaulting to LINE when AUTH_VAL is -1 (never stored).
     * An ordinal that is not LINE, GOOGLE or FACEBOOK becomes GUEST through intToAuthProvider.
     */
    public static void nomadLogin()
    {
        SharedPreferences sharedPreferences = PreferenceUtil.getPreferencesWithPackageNm(UnityPlayer.currentActivity);
        int authValue = sharedPreferences.getInt(AUTH_VAL, -1);
        if ( -1 == authValue ) {
            LoginProc(false, HSPOAuthProvider.LINE);
        }else{
            LoginProc(false, intToAuthProvider(authValue));
        }
    }
    
    /**
     * Reverses HSPOAuthProvider.ordinal() for the three stored providers. Every other value, -1
     * included, gives GUEST.
     */
    public static HSPOAuthProvider intToAuthProvider(int value)
    {
        HSPOAuthProvider result = HSPOAuthProvider.GUEST;
        if (HSPOAuthProvider.LINE.ordinal() == value) {
            result = HSPOAuthProvider.LINE;
        }else if (HSPOAuthProvider.GOOGLE.ordinal() == value) {
            result = HSPOAuthProvider.GOOGLE;
        }else if (HSPOAuthProvider.FACEBOOK.ordinal() == value) {
            result = HSPOAuthProvider.FACEBOOK;
        }
        return result;    
    }
    
    /**
     * Same mapping onto HSPMappingType. ID stands for no mappable provider, which nomadMapping and
     * nomadSaveCurMapping refuse.
     */
    public static HSPMappingType GetHSPMappingType(int authProviderValue)
    {
        HSPMappingType ret = HSPMappingType.ID; // default -> Guest
        if( authProviderValue == HSPOAuthProvider.LINE.ordinal() )
            ret =  HSPMappingType.LINE;
        else if( authProviderValue == HSPOAuthProvider.GOOGLE.ordinal() )
            ret =  HSPMappingType.GOOGLE;
        else if( authProviderValue == HSPOAuthProvider.FACEBOOK.ordinal() )
            ret =  HSPMappingType.FACEBOOK;
        return ret;
    }

    /**
     * Removes key whatever type its value has; commit writes synchronously. A null editor is
     * skipped.
     */
    public static void deletePreferenceBoolean(SharedPreferences sharedPreferences, String key)
    {
        Log.d(TAG, "deletePreference key : " + key);
        
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (editor != null)
        {
            editor.remove(key);
            editor.commit();
        }
    }
    
    /**
     * commit writes synchronously, so the stored value is already persisted when this returns.
     */
    public static void savePreferenceBoolean(SharedPreferences sharedPreferences, String key, boolean value)
    {
        Log.d(TAG, "savePreference key : " + key + " value : " + value);
        
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (editor != null)
        {
            editor.putBoolean(key, value);
            editor.commit();
        }
    }
   
    /**
     * Same synchronous commit for ints. This is how every provider ordinal under AUTH_VAL is
     * stored.
     */
    public static void savePreferenceInt(SharedPreferences sharedPreferences, String key, int value)
    {
        Log.d(TAG, "savePreference key : " + key + " value : " + value);
        
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (editor != null)
        {
            editor.putInt(key, value);
            editor.commit();
        }
    }

    /**
     * withdrawApp false logs out, and true withdraws the account. On success the remembered
     * provider resets to LINE's ordinal so the next nomadLogin uses LINE, and this callback sends
     * no message. On failure Unity gets FinishLogout with the hex result code.
     */
    public static void nomadLogout(boolean withdrawApp)
    {   
        if (!withdrawApp)
        {
            HSPCore.getInstance().logout(new HSPCore.HSPLogoutCB()
            {
                @Override
                public void onLogout(HSPResult result)
                {
                    if (result.isSuccess())
                    {
                        SharedPreferences sharedPreferences = PreferenceUtil.getPreferencesWithPackageNm(UnityPlayer.currentActivity);
                        savePreferenceInt(sharedPreferences, AUTH_VAL, HSPOAuthProvider.LINE.ordinal());
                    }
                    else
                    {
                        UnityPlayer.UnitySendMessage(CONTROLLER, "FinishLogout", Integer.toHexString(result.getCode()));
                    }
                }
            });
        }
        else
        {
        	HSPCore.getInstance().withdrawAccount(new HSPCore.HSPWithdrawAccountCB()
        	{
        		@Override
        		public void onAccountWithdraw(HSPResult result)
                {
                    if (!result.isSuccess())
                    {
                        UnityPlayer.UnitySendMessage(CONTROLLER, "FinishLogout", Integer.toHexString(result.getCode()));
                        
                    }else
                    {
                	    SharedPreferences sharedPreferences = PreferenceUtil.getPreferencesWithPackageNm(UnityPlayer.currentActivity);
                	    savePreferenceInt(sharedPreferences, AUTH_VAL, HSPOAuthProvider.LINE.ordinal());
                    }
                }
        	});
        }
    }
    
    public static void nomadStatus()
    {
        HSPCore.getInstance().getServiceProperties()
                .loadServiceProperties(new HSPServiceProperties.HSPLoadServicePropertiesCB()
        {
            @Override
            public void onServicePropertiesLoad(HSPResult result)
            {
                if (result.isSuccess())
                {
                    String message = null;
                    
                    HSPServiceProperties serviceProperties = HSPCore.getInstance().getServiceProperties();
                    
                    HSPServiceProperties.HSPLaunchingState launchingState = serviceProperties.getLaunchingState();
                    if (launchingState == HSPServiceProperties.HSPLaunchingState.HSP_LAUNCHINGSTATE_IXRORIO_INSPECTION
                            || launchingState == HSPServiceProperties.HSPLaunchingState.HSP_LAUNCHINGSTATE_GAME_INSPECTION
                            || launchingState == HSPServiceProperties.HSPLaunchingState.HSP_LAUNCHINGSTATE_PLATFORM_INSPECTION)
                    {
                        message = (String)serviceProperties.getServicePropertiesMap().get("maintenanceInfoUrl");
                        if (message != null)
                            message = "@NowInMaintenance$" + Integer.toHexString(message.length()) + "=" + message;
                    }
                    
                    if (message != null)
                        UnityPlayer.UnitySendMessage(CONTROLLER, "FinishNomad", message);
                }
            }
        });
    }

    /**
     * Maps the current account to an IDP. FinishSignin carries "SigninCancelled" on cancel, "1" on
     * success and an empty string on other failures.
     */
    public static void nomadSignin(int sns)
    {
        HSPCore.getInstance().requestMappingToAccount(new HSPCore.HSPRequestMappingToAccountCB()
        {
            @Override
            public void onIdpIDMap(HSPResult result)
            {
                if (!HSPConfiguration.getInstance(UnityPlayer.currentActivity).getDebugLevel().equals("NONE"))
                    Log.i(TAG, "onIdpIDMap," + result);
                
                // 16389: the user cancelled
                if (result.getCode() == HSPResult.IDP_LOGIN_CANCELED)
                    UnityPlayer.UnitySendMessage(CONTROLLER, "FinishSignin", "SigninCancelled");
                else
                    UnityPlayer.UnitySendMessage(CONTROLLER, "FinishSignin", result.isSuccess() ? "1" : "");
            }
        });
    }

    /**
     * On GREEGAME the dashboard is opened by reflection. If launch returned true, the HSP core is
     * suspended and _suspended is set so onResume can restore the session. Other domains open the
     * HSP "gameplus" screen with the change listener attached. _uiDomain must have been set by a
     * login.
     */
    public static void nomadDefault()
    {
        if (_uiDomain.equals("GREEGAME"))
        {
            Object launched = callStatic("net.gree.asdk.api.ui.Dashboard", "launch", UnityPlayer.currentActivity);
            if (launched != null && (Boolean)launched)
            {
                // onResume undoes this suspension with a silent login because _suspended is set on
                // the next line.
                HSPCore.getInstance().suspend(null);
                
                _suspended = true;
            }
        }
        else
        {
            HSPUiLauncher.getInstance().addUiEventListener(_uiEventListener);
            HSPUiUri uri = HSPUiFactory.getUiUri("gameplus");
            HSPUiLauncher.getInstance().launch(uri);
            
        }
    }
    
    /**
     * Same pattern for the player's own profile. On GREEGAME the dashboard opens with user_id set
     * to _uiId; otherwise the HSP "profile.myprofile" screen opens.
     */
    public static void nomadUser()
    {
        if (_uiDomain.equals("GREEGAME"))
        {
            TreeMap<String, Object> params = new TreeMap<String, Object>();
            params.put("user_id", _uiId);
            Object launched = callStatic("net.gree.asdk.api.ui.Dashboard", "launch", UnityPlayer.currentActivity, 9,
                                          params);
            if (launched != null && (Boolean)launched)
            {
                HSPCore.getInstance().suspend(null);
                
                _suspended = true;
            }
        }
        else
        {
            HSPUiLauncher.getInstance().addUiEventListener(_uiEventListener);
            HSPUiUri uri = HSPUiFactory.getUiUri("profile.myprofile");
            HSPUiLauncher.getInstance().launch(uri);
        }
    }
    /**
     * Opens the profile screen of another member, passing the member number as text.
     */
    public static void nomadOther(long user)
    {
        HSPUiLauncher.getInstance().addUiEventListener(_uiEventListener);
        HSPUiUri uri = HSPUiFactory.getUiUri("profile.userprofile");
        uri.setParameter("memberNo",Long.toString(user));
        HSPUiLauncher.getInstance().launch(uri);
    }
    
    /**
     * type 2 posts a LINE invite to the main thread through LineService. type 0 opens the
     * following list, and any other type opens the follow screen; both attach the change listener.
     */
    public static void nomadFriends(int type) 
    {
        if (type == 2)
        {
            _handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    LineService ls = LineService.getInstance();
                    if (ls != null)
                        ls.invite(TerminateApplicationReceiver.getInstance());
                }
            });
        }
        else
        {
            HSPUiLauncher.getInstance().addUiEventListener(_uiEventListener);
            HSPUiUri uri = HSPUiFactory.getUiUri(type != 0 ? "social.follow" : "social.followinglist");
            HSPUiLauncher.getInstance().launch(uri);
        }
    }
    
    /**
     * Opens the message list. Closing it reports profile or friend changes through onClose.
     */
    public static void nomadMessages() 
    {
        HSPUiLauncher.getInstance().addUiEventListener(_uiEventListener);
        HSPUiUri uri = HSPUiFactory.getUiUri("message.list");
        HSPUiLauncher.getInstance().launch(uri);
    }
    
    /**
     * Ranking and achievement screens get the current game and member numbers as string
     * parameters.
     */
    public static void nomadRankings()
    {
        HSPUiLauncher.getInstance().addUiEventListener(_uiEventListener);
        HSPUiUri uri = HSPUiFactory.getUiUri("ranking.list");
        uri.setParameter("gameNo",Integer.toString(HSPCore.getInstance().getGameNo()));
        uri.setParameter("memberNo",Long.toString(HSPCore.getInstance().getMemberNo()));
        HSPUiLauncher.getInstance().launch(uri);
    }
    
    public static void nomadAchievements()
    {
        HSPUiLauncher.getInstance().addUiEventListener(_uiEventListener);
        HSPUiUri uri = HSPUiFactory.getUiUri("achievement.list");
        uri.setParameter("gameNo",Integer.toString(HSPCore.getInstance().getGameNo()));
        uri.setParameter("memberNo",Long.toString(HSPCore.getInstance().getMemberNo()));
        HSPUiLauncher.getInstance().launch(uri);
    }
    
    /**
     * Shows the LINE "help" board. A missing core is only logged, and Unity gets no reply.
     */
    public static void nomadCustomers()
    {

        LGCoreAPI lgCoreApi = LineLoginUtil.getLineCore();
        if ( lgCoreApi == null )
        {
            LOG("LGCoreAPI IS NULL in nomadCustomers");
        }else{
            LGLanBoardModel blm = LGLanBoardModel.create("help","","");
            lgCoreApi.showBoard(blm);
        }
    }
    
    
    /**
     * Shows the LINE terms board for termId with the given title. No reply goes to Unity.
     */
    public static void ShowLineTermsWindow(String termId, String title)
    {
        LOG("ShowLineTermsWindow, "+termId+","+title);

        LGCoreAPI lgCoreApi = LineLoginUtil.getLineCore();
        if ( lgCoreApi == null )
        {
            LOG("LGCoreAPI IS NULL in ShowLineTermsWindow");
        }else{
            LGLanBoardModel blm = LGLanBoardModel.create("terms",termId,title);
            lgCoreApi.showBoardWithTermId(blm);
        }

    }
    /**
     * Shows the LINE "notice" board. A missing core is only logged.
     */
    public static void ViewLineNotices()
    {
     
        LGCoreAPI lgCoreApi = LineLoginUtil.getLineCore();
        if ( lgCoreApi == null )
        {
            LOG("LGCoreAPI IS NULL in nomadCustomers");
        }else{
            LGLanBoardModel blm = LGLanBoardModel.create("notice","","");
            lgCoreApi.showBoard(blm);
        }
    }
    
    public static void nomadPromotions(int type) 
    {
    }
    
    /**
     * Opens the FAQ without its navigation bar, adding service domain and user id only when known.
     * A call before login therefore opens it without them.
     */
    public static void nomadHelp()
    {
        HSPUiLauncher.getInstance().addUiEventListener(_uiEventListener);
        HSPUiUri uri = HSPUiFactory.getUiUri("supports.faq");
        uri.setParameter("_gnbShow", "false");
        if (_uiDomain != null)
            uri.setParameter("_serviceDomain", _uiDomain);
        if (_uiId != null)
            uri.setParameter("_serviceUserId", _uiId);
        HSPUiLauncher.getInstance().launch(uri);
    }
    
    /**
     * Opens an HSP web view screen titled title at url, without the navigation bar.
     */
    public static void nomadWeb( String title,  String url)
    {
        HSPUiLauncher.getInstance().addUiEventListener(_uiEventListener);
        HSPUiUri uri = HSPUiFactory.getUiUri("webview");
        uri.setParameter("_title", title);
        uri.setParameter("weburl", url);
        uri.setParameter("_gnbShow", "false");
        HSPUiLauncher.getInstance().launch(uri);
    }
    
    /**
     * Lets the player pick a gallery image and writes it as PNG to __temporary_photo.png in the
     * external cache directory, replacing any earlier one. FinishGallery carries the path on
     * success and an empty string when compression or writing fails. A failed pick sends nothing.
     * The quality argument 0 is ignored for lossless PNG.
     */
    public static void nomadGallery()
    {
        HSPUtil.getSelectedImageFromGallery(new HSPUtil.HSPDownloadImageCB()
        {
            @Override
            public void onImageDownload(Bitmap image, HSPResult result)
            {
                if (result.isSuccess())
                {
                    String path = UnityPlayer.currentActivity.getExternalCacheDir() + "/__temporary_photo.png";
                    
                    if (!HSPConfiguration.getInstance(UnityPlayer.currentActivity).getDebugLevel().equals("NONE"))
                        Log.i(TAG, "onImageDownload,photo=" + image + ",format=" + image.getConfig());
                    
                    try
                    {
                        OutputStream stream = new BufferedOutputStream(new FileOutputStream(path));
                        if (image.compress(Bitmap.CompressFormat.PNG, 0, stream))
                        {
                            stream.close();
                            UnityPlayer.UnitySendMessage(CONTROLLER, "FinishGallery", path);
                            return;
                        }
                        stream.close();
                    }
                    catch (IOException e)
                    {
                    }
                    
                    UnityPlayer.UnitySendMessage(CONTROLLER, "FinishGallery", "");
                }
            }
        });
    }
    
    /**
     * Calls a static method by name with string arguments, trying only the first method with that
     * name. When the method has more parameters than params supplies, its last parameter gets a
     * proxy that reports the callback's HSPResult to controller and message: empty on success,
     * otherwise the detail or the decimal code. Otherwise a Boolean return value is sent as "true"
     * or "false". A three-parameter method called with one string gets (param, null, proxy).
     */
    public static void nomadLaunch(String className, String methodName, String[] params, final String controller, final String message)
    {
        try
        {
            Method[] methods = Class.forName(className).getMethods();
            for (Method method : methods) if (method.getName().equals(methodName))
            {
                Class[] types = method.getParameterTypes();
                
                Object[] args = new Object[types.length];
                for (int i = 0; i < args.length && i < params.length; i++)
                    args[i] = params[i];
                
                if (types.length > params.length)
                {
                    // The missing last parameter is a callback reporting the HSPResult to Unity.
                    args[args.length - 1] = proxyHandler(types[args.length - 1].getName(), new InvocationHandler()
                    {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
                        {
                            HSPResult result = (HSPResult)args[0];
                            if (result.isSuccess())
                            {
                                UnityPlayer.UnitySendMessage(controller, message, "");
                            }
                            else
                            {
                                String error = result.getDetail();
                                if (error == null)
                                    error = Integer.toString(result.getCode());
                                
                                UnityPlayer.UnitySendMessage(controller, message, error);
                            }
                            return null;
                        }
                    });
                    
                    method.invoke(null, args);
                    break;
                }
                
                Object returned = method.invoke(null, args);
                if (returned instanceof Boolean)
                    UnityPlayer.UnitySendMessage(controller, message, returned.toString());
                
                break;
            }
        }
        catch (Exception e)
        {
            if (!HSPConfiguration.getInstance(UnityPlayer.currentActivity).getDebugLevel().equals("NONE"))
                e.printStackTrace();
        }
    }
    
    // statistics
    public static void nomadRecord(int query, double record)
    {
        // Reports a score for ranking query with no callback, so Unity is not told the outcome.
        HSPRanking.reportRankingScore(record, query, null, null);
    }
    
    public static void nomadAchieve(String achievement)
    {
        // Reports an achievement id with no callback, so Unity is not told the outcome.
        HSPAchievement.reportAchievement(achievement, null);
    }
    
    // social
    public static void nomadFriend(int type, long[] users)
    {
        // type 1 follows the members, type 2 blocks them, and any other type does nothing. Success
        // sends "##$$!!$$1", the onClose layout with only the friend flag; failure sends "#" plus
        // the hex result code.
        ArrayList<Long> members = new ArrayList<Long>(users.length);
        for (long user : users)
            members.add(user);
        
        if (type == RelationsType.RELATIONS_TYPE_FRIEND.value)
        {
            HSPSocial.followMembers(members, new HSPSocial.HSPFollowMembersCB()
            {
                @Override
                public void onMembersFollow(List<Long> memberNos, HSPResult result)
                {
                    if (result.isSuccess())
                    {
                        UnityPlayer.UnitySendMessage(CONTROLLER, "FinishNomad", "##$$!!$$1");
                    }
                    else
                    {
                        UnityPlayer.UnitySendMessage(CONTROLLER, "FinishNomad", "#" + Integer.toHexString(result.getCode()));
                    }
                }
            });
        }
        else if (type == RelationsType.RELATIONS_TYPE_BLOCKING.value)
        {
            HSPSocial.blockMembers(members, new HSPSocial.HSPBlockMembersCB()
            {
                @Override
                public void onMembersBlock(List<Long> memberNos, HSPResult result)
                {
                    if (result.isSuccess())
                    {
                        UnityPlayer.UnitySendMessage(CONTROLLER, "FinishNomad", "##$$!!$$1");
                    }
                    else
                    {
                        UnityPlayer.UnitySendMessage(CONTROLLER, "FinishNomad", "#" + Integer.toHexString(result.getCode()));
                    }
                }
            });
        }
    }
    
    public static void nomadReport(int query)
    {
        // -1 reports connected info. Any other query is sent as inflow step query + 1000, so 5
        // becomes 1005.
        if (query == -1)
            HSPBip.reportConnectedInfo(null);
        else
            HSPBip.reportInflowStep(query + 1000, null);
    }
    
    public static void nomadPause(int query)
    {
        // A negative query suspends the core. Otherwise a silent re-login runs, and ResumeCallback
        // sends FinishResume with query whatever the result. If the core is still in INIT,
        // FinishResume goes out at once.
        if (query < 0)
        {
            HSPCore.getInstance().suspend(null);
        }
        else if (HSPCore.getInstance().getState() != HSPState.HSP_STATE_INIT)
        {
            HSPCore.getInstance().login(UnityPlayer.currentActivity, false, new ResumeCallback(query));
        }
        else
        {
            UnityPlayer.UnitySendMessage(CONTROLLER, "FinishResume", Integer.toString(query));
        }
    }
    
    public static void nomadPromote()
    {
    }
    
    public static void nomadReward()
    {
    }
    
    public static void nomadPurchaseLine(String cpId, 
                                         String goods, 
                                         String orderIdFromLine, 
                                         String orderStatus)
    {
        // Needs currentProductInfo from RequestProductInfo; without it Unity gets FinishPurchase
        // with an empty string. The billing model takes currency and price from that cached info
        // but the product id from goods, so both calls must name the same product. The purchase
        // itself starts on the UI thread.
        if ( currentProductInfo == null ) {
            UnityPlayer.UnitySendMessage(CONTROLLER, "FinishPurchase", "");
        }else {
            String currency = currentProductInfo.currency();
            String price = currentProductInfo.price();
            String displayPrice = currentProductInfo.displayPrice();
            final LGProductInfoModel lineProduct = LGProductInfoModel.create(goods, currency, price, displayPrice);
                
            LOG("LGProduct : " + lineProduct.toString());
                
            final LGInAppBillingModel lgInAppBillingModel = LGInAppBillingModel.create(LGTxid.get(), cpId, lineProduct.productId(), lineProduct.currency(), lineProduct.price(), orderIdFromLine, orderStatus, false);

            UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
            {
                @Override
                public void run() 
                {
                    LOG("doInAppPurchase will start");

                    LGCoreAPI lgCoreApi = LineLoginUtil.getLineCore();
                    if ( lgCoreApi == null )
                    {
                        LOG("LGCoreAPI IS NULL in purchase");
                    }else{
                        lgCoreApi.doInAppPurchase(lgInAppBillingModel);
                    }
                }
            });
        }
    }

    public static void nomadPurchase(String goods, long recipient)
    {
    }
    
    public static void nomadMapping(int type)
    {
        // type is an HSPOAuthProvider ordinal, and a type with no mapping gets FinishMapping "1"
        // at once. Otherwise it is remembered in _curAuth and mapped without overwrite. Success
        // stores it and sends "0". An account already mapped sends "2," plus the previous member
        // number, e.g. "2,123456", leaving Unity to choose nomadSaveCurMapping or
        // nomadPreviousMapping. Other errors send "1".
        Log.i(TAG, "nomadMapping start =" + type);
        HSPMappingType mappingType = GetHSPMappingType(type);
        if (mappingType == HSPMappingType.ID)
        {
            Log.i(TAG, "not found mapping type =" + type);
            UnityPlayer.UnitySendMessage(CONTROLLER, "FinishMapping", "1");
        }
        else
        {
            _curAuth = type;
            Log.i(TAG, "mapping type =" + mappingType.ordinal());
            Boolean isOverWriteMapping = false;
            // With overwrite off, an account already tied to another member is reported rather
            // than taken over.
            HSPCore.getInstance().requestMappingToAccount(mappingType, isOverWriteMapping.booleanValue(),
                    new HSPCore.HSPReMappingAndMemberNoCB()
            {
                @Override
                public void onIdpIDMap(HSPResult result, long prevMemberNo)
                {
                    if (result.isSuccess())
                    {
                        Log.i(TAG, "remapping success " + result.toString());
                        SharedPreferences sharedPreferences = PreferenceUtil.getPreferencesWithPackageNm(UnityPlayer.currentActivity);
                        savePreferenceInt(sharedPreferences, AUTH_VAL, _curAuth);
                        UnityPlayer.UnitySendMessage(CONTROLLER, "FinishMapping", "0");
                    }
                    else if (result.getCode() == HSPResult.ALREADY_MAPPED) // account already mapped to another member
                    {
                        Log.i(TAG, "remapping fail : already mapped");
                        UnityPlayer.UnitySendMessage(CONTROLLER, "FinishMapping", "2," + prevMemberNo);
                    }
                    else
                    {
                        Log.i(TAG, "remapping error : " + result.toString() + "resultCode" + result.getCode());
                        UnityPlayer.UnitySendMessage(CONTROLLER, "FinishMapping", "1");
                    }
                }
            });
        }
    }
    
    public static void nomadPreviousMapping()
    {
        // Keeps the previous data: stores _curAuth as the remembered provider and logs out, so the
        // next nomadLogin uses that provider. FinishPreviousMapping is "0" on success and "1"
        // otherwise.
        Log.i(TAG, "previousGameData");
        SharedPreferences sharedPreferences = PreferenceUtil.getPreferencesWithPackageNm(UnityPlayer.currentActivity);
        savePreferenceInt(sharedPreferences, AUTH_VAL, _curAuth);
        Log.i(TAG, "nomadPreviousMapping");
        HSPCore.getInstance().logout(new HSPCore.HSPLogoutCB()
        {
            @Override
            public void onLogout(HSPResult result)
            {
                if (result.isSuccess())
                {
                    Log.i(TAG, "nomadPreviousMapping Success");
                    UnityPlayer.UnitySendMessage(CONTROLLER, "FinishPreviousMapping", "0");
                }
                else
                {
                    Log.i(TAG, "nomadPreviousMapping Error");
                    UnityPlayer.UnitySendMessage(CONTROLLER, "FinishPreviousMapping", "1");
                }
                Log.i(TAG, "onLogout" + result);
            }
        });
    }
    
    public static void nomadSaveCurMapping()
    {
        // Keeps the current data by mapping _curAuth with overwrite on. Success stores it and
        // sends FinishSaveCurMapping "0", and failure sends "1". If _curAuth has no mapping type,
        // only a log line is written and Unity gets no reply.
        Log.i(TAG, "saveCurGameData");
        HSPMappingType mappingType = GetHSPMappingType(_curAuth);
        if (mappingType == HSPMappingType.ID)
        {
            Log.i(TAG, "not found mapping type =" + _curAuth);
        }
        else
        {
            HSPCore.getInstance().requestMappingToAccount(mappingType, true, new HSPCore.HSPReMappingAndMemberNoCB()
            {
                @Override
                public void onIdpIDMap(HSPResult result, long prevMemberNo)
                {
                    Log.i(TAG, "@@@@@@ HSPCore.login callback => " + result);
                    if (result.isSuccess())
                    {
                        SharedPreferences sharedPreferences = PreferenceUtil.getPreferencesWithPackageNm(UnityPlayer.currentActivity);
                        savePreferenceInt(sharedPreferences, AUTH_VAL, _curAuth);
                        UnityPlayer.UnitySendMessage(CONTROLLER, "FinishSaveCurMapping", "0");
                    }
                    else
                    {
                        Log.d(TAG, "HSP Remapping Failed - error = " + result);
                        if (result.getCode() == HSPResult.ALREADY_MAPPED)
                            Log.i(TAG, "previous member number : " + prevMemberNo);
                        Log.i(TAG, "Detail Error code = " + result.getCode() + ", domain = " + result.getDomain()
                                + ", detail = " + result.getDetail());
                        UnityPlayer.UnitySendMessage(CONTROLLER, "FinishSaveCurMapping", "1");
                    }
                    Log.i(TAG, "END - HSPRequestMappingToAccountCB ");
                }
            });
        }
    }
    
    public static void nomadCurMapping()
    {
        // Sends the remembered provider ordinal as decimal text, or "-1" when none is stored.
        Log.i(TAG, "nomadCurMapping");
        SharedPreferences sharedPreferences = PreferenceUtil.getPreferencesWithPackageNm(UnityPlayer.currentActivity);
        String curValue = "";
        curValue += sharedPreferences.getInt(AUTH_VAL, -1);
        UnityPlayer.UnitySendMessage(CONTROLLER, "FinishGetCurMapping", curValue);
    }
    
    /**
     * One moderation slot: _in is the request text, where null means the slot is free, and _out is
     * the answer set by ModerationHandler.
     */
    static class Moderation
    {
        public String _in;
        public String _out;
    }
    
    /**
     * Sets list[index] to value, growing the list with copies of value when it is too short. With
     * removeTail it drops every element after index. For example, [a,b,c] with index 1, x and
     * removeTail gives [a,x], and [a,b] with index 4 and v gives [a,b,v,v,v].
     */
    static <E> void reassignArray(ArrayList<E> list, int index, E value, boolean removeTail)
    {
        if (list.size() > index)
        {
            if (removeTail)
            {
                if (list.size() > index + 1)
                {
                    do
                        list.remove(list.size() - 1);
                    while (list.size() > index + 1);
                }
            }
            
            list.set(index, value);
        }
        else
        {
            do
                list.add(value);
            while (list.size() <= index);
        }
    }
    
    /**
     * User id of any friend form: _socialID, the JSON "user_id", the string itself, or getId() by
     * reflection for SDK user objects.
     */
    static String getUserId(Object user)
    {
        if (user instanceof GlobalFriendData)
            return ((GlobalFriendData)user)._socialID;
        else if (user instanceof JSONObject)
            return ((JSONObject)user).optString("user_id");
        else
            return user instanceof String ? (String)user : (String)callMethod(user, "getId");
    }
    
    /**
     * A hash exists only for JSON ("hashed_talk_user_id") or for SDK objects with getUserHash.
     * GlobalFriendData and strings give null.
     */
    static String getUserHash(Object user)
    {
        if (user instanceof GlobalFriendData)
            return null;
        else if (user instanceof JSONObject)
            return ((JSONObject)user).optString("hashed_talk_user_id");
        else if (user instanceof String)
            return null;
        else
            return (String)callMethod(user, "getUserHash");
    }
    
    /**
     * Nickname from _nickName, JSON "nickname" or getNickname(). Plain string ids have none.
     */
    static String getUserNick(Object user)
    {
        if (user instanceof GlobalFriendData)
            return ((GlobalFriendData)user)._nickName;
        else if (user instanceof JSONObject)
            return ((JSONObject)user).optString("nickname");
        else
            return user instanceof String ? null : (String)callMethod(user, "getNickname");
    }
    
    /**
     * Photo URL from _photoUrl, JSON "profile_image_url", or the mThumbnailUrl field read
     * reflectively. Plain string ids have none.
     */
    static String getUserPhoto(Object user)
    {
        if (user instanceof GlobalFriendData)
            return ((GlobalFriendData)user)._photoUrl;
        else if (user instanceof JSONObject)
            return ((JSONObject)user).optString("profile_image_url");
        else
            return user instanceof String ? null : (String)getField(user, "mThumbnailUrl");
    }
    
    static void requestUser(int sns)
    {
        // Fills _id, _uiId, _nick and _photos for the current user, which KEY_ID and KEY_PHOTO
        // read later. For LINE the data comes at once from _lgLoginData: name and picture only
        // when LINE-authenticated, and the LINE mid as id. With no login data the id is empty and
        // _uiId is null. Every other network appends the HSP member number to _users and fetches
        // that member's image URL asynchronously.
        switch (sns)
        {
            case SNS_LINE:
                {
                    if ( _lgLoginData != null )
                    {
                        Profile lineProfile = _lgLoginData.profile();
                        if ( _lgLoginData.authType() ) {
                            ArrayList<String> photos = new ArrayList<String>();
                            photos.add(lineProfile.pictureUrl);
                            _photos = photos;
                            _nick = lineProfile.displayName;
                        }else
                        {
                            _photos = new ArrayList<String>();
                            _nick = "";
                        }
                        _uiId = lineProfile.mid;
                        _id = _uiId;
                    }else
                    {
                        _photos = new ArrayList<String>();
                        _nick = "";
                        _uiId = null;
                        _id = "";
                    }
                    
                    break;
                }
                
            default:
            {
                if (_users == null)
                    _users = new ArrayList<Long>();
                _users.add(HSPCore.getInstance().getMemberNo());
                HSPProfile.requestProfileImageUrls(_users, true, new HSPProfile.HSPRequestProileImageUrlsCB()
                {
                    @Override
                    public void onProfileImageUrlsReceive(List<String> profileImageUrls, HSPResult result)
                    {
                        if (!HSPConfiguration.getInstance(UnityPlayer.currentActivity).getDebugLevel().equals("NONE"))
                            Log.i(TAG, "HSPRequestProileImageUrlsCB.onProfileImageUrlsReceive,photos="
                                    + profileImageUrls + ",result=" + result);
                        
                        // The id is the member number as text. Only the first URL returned is
                        // kept, and an empty reply leaves _photos null.
                        _id = String.valueOf(HSPCore.getInstance().getMemberNo());
                        _uiId = _id;
                        _nick = "";
                        
                        if (profileImageUrls != null && profileImageUrls.size() > 0)
                        {
                            ArrayList<String> photos = new ArrayList<String>();
                            photos.add(profileImageUrls.get(0));
                            
                            _photos = photos;
                        }
                        else
                        {
                            _photos = null;
                        }
                    }
                });
            }
        }
    }
    
    /**
     * Fetches photo URLs for the members in _users. GREE works in two steps. Without ids, it first
     * asks HSP for the members' IDP ids, stores them in _ids and sets _pendingSns so the next
     * KEY_PHOTOS poll calls back here. With ids, it loads the first id's user and stores one
     * photo, or null on failure. Other networks ask HSP for image URLs directly, and a null reply
     * gives an empty list.
     */
    static void requestPhotos(int sns)
    {
        _pendingSns = SNS_INVALID;
        switch (sns)
        {
            case SNS_GREE:
            {
                if (_ids != null && _ids.size() > 0)
                {
                    callStatic("net.gree.asdk.api.GreeUser", "loadUserWithId", _ids.get(0),
                               proxyHandler("net.gree.asdk.api.GreeUser$GreeUserListener", new InvocationHandler()
                    {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
                        {
                            ArrayList<String> photos = new ArrayList<String>();
                            if (method.getName().equals("onSuccess"))
                                photos.add(getUserPhoto(Array.get(args[2], 0)));
                            else
                                photos.add(null);
                            
                            _photos = photos;
                            _pendingSns = SNS_GREE;
                            return null;
                        }
                    }));
                }
                else
                {
                    HSPSocial.queryIdpIds(_users, new HSPSocial.HSPQueryIdpIdsCB()
                    {
                        @Override
                        public void onOauthIDsReceive(Map<Long, String> oauthIDs, HSPResult result)
                        {
                            ArrayList<String> photos = new ArrayList<String>();
                            if (result.isSuccess())
                            {
                                ArrayList<String> ids = new ArrayList<String>();
                                // ids follow the order of _users, with null where a member has no
                                // IDP id.
                                for (Long user : _users)
                                    ids.add(oauthIDs.containsKey(user) ? oauthIDs.get(user) : null);
                                
                                _ids = ids;
                                _pendingSns = SNS_GREE;
                            }
                            else
                                _photos = photos;
                        }
                    });
                }
                
                break;
            }
            
            default:
            {
                HSPProfile.requestProfileImageUrls(_users, true, new HSPProfile.HSPRequestProileImageUrlsCB()
                {
                    @Override
                    public void onProfileImageUrlsReceive(List<String> profileImageUrls, HSPResult result)
                    {
                        if (!HSPConfiguration.getInstance(UnityPlayer.currentActivity).getDebugLevel().equals("NONE"))
                            Log.i(TAG, "HSPRequestProileImageUrlsCB.onprofileImageUrlsReceive,photos="
                                    + profileImageUrls);
                        
                        ArrayList<String> photos = new ArrayList<String>();
                        if (profileImageUrls != null)
                            photos.addAll(profileImageUrls);
                        
                        _photos = photos;
                    }
                });
            }
        }
    }
    
    /**
     * Handles one GREE friends page: official accounts are dropped and the rest appended. A page
     * shorter than 100 ends paging; ignores are then fetched, or skipped when no friend was kept.
     * A null _receivingFriends means the first request failed. _users then becomes [-1] and
     * _friends an empty list, which caramelLong reports as -2.
     */
    static void receiveFriends(int offset, int length, Object rawFriends)
    {
        if (_receivingFriends != null)
        {
            for (int i = 0; i < Array.getLength(rawFriends); i++)
            {
                Object friend = Array.get(rawFriends, i);
                
                if (!callMethod(friend, "getUserType").equals("official"))
                    _receivingFriends.add(friend);
            }
            
            if (length < 100)
            {
                if (_receivingFriends.size() > 0)
                    requestIgnores(0);
                else
                    receiveIgnores(0, 0, new String[0]);
            }
            else
                requestFriends(offset + length);
        }
        else
        {
            ArrayList<Long> users = new ArrayList<Long>();
            users.add(-1L);
            
            _users = users;
            _friends = new ArrayList<Long>();
        }
    }
    
    /**
     * Collects ignored ids page by page. After the last page, which has fewer than 100 ids, each
     * kept friend gets MATE_GAME if it has the app and MATE_IGNORE if its id is ignored. The lists
     * move to _friends and _mateFriends, and the gathering fields reset.
     */
    static void receiveIgnores(int offset, int length, Object rawIgnores)
    {
        if (_receivingIgnores == null)
            _receivingIgnores = new HashSet<String>();
        for (int i = 0; i < Array.getLength(rawIgnores); i++)
            _receivingIgnores.add((String)Array.get(rawIgnores, i));
        
        if (length < 100)
        {
            ArrayList<Integer> mateFriends = new ArrayList<Integer>();
            for (int i = 0; i < _receivingFriends.size(); i++)
            {
                Object friend = _receivingFriends.get(i);
                int mate = 0;
                
                if ((Boolean)callMethod(friend, "getHasApp"))
                    mate |= MATE_GAME;
                if (_receivingIgnores.contains((String)callMethod(friend, "getId")))
                    mate |= MATE_IGNORE;
                
                mateFriends.add(mate);
            }
            
            _mateFriends = mateFriends;
            _friends = _receivingFriends;
            _receivingFriends = null;
            _receivingIgnores = null;
        }
        else
        {
            requestIgnores(offset + length);
        }
    }
    
    /**
     * Loads 100 GREE friends from offset through the local user's loadFriends. Success arguments
     * are read as offset, count and friend array. A failure on the first page ends as an empty
     * list, while a failure on a later page keeps what was gathered and moves on to ignores.
     */
    static void requestFriends(int offset)
    {
        InvocationHandler handler = new InvocationHandler()
        {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
            {
                if (method.getName().equals("onFailure"))
                {
                    if (_receivingFriends == null)
                        receiveFriends(0, 0, null);
                    else
                        requestIgnores(0);
                }
                else
                {
                    if (_receivingFriends == null)
                        _receivingFriends = new ArrayList<Object>();
                    receiveFriends((Integer)args[0], (Integer)args[1], args[2]);
                }
                
                return null;
            }
        };
        
        Object localUser = callStatic("net.gree.asdk.api.GreePlatform", "getLocalUser");
        callMethod(localUser, "loadFriends", offset, 100,
                   proxyHandler("net.gree.asdk.api.GreeUser$GreeUserListener", handler));
    }
    
    /**
     * Loads 100 ignored ids from offset. A failure or empty reply is treated as a final empty
     * page, so the friend list still completes.
     */
    static void requestIgnores(int offset)
    {
        InvocationHandler handler = new InvocationHandler()
        {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
            {
                if (method.getName().equals("onFailure") || args[2] == null)
                    receiveIgnores(0, 0, new String[0]);
                else
                    receiveIgnores((Integer)args[0], (Integer)args[1], args[2]);
                return null;
            }
        };
        
        Object localUser = callStatic("net.gree.asdk.api.GreePlatform", "getLocalUser");
        callMethod(localUser, "loadIgnoredUserIds", offset, 100,
                   proxyHandler("net.gree.asdk.api.GreeUser$GreeIgnoredUserListener", handler));
    }
    
    /**
     * Maps up to 500 social ids to HSP member numbers. _ids stays non-null while the query runs,
     * which stops caramelLong from starting a second query. The callback fills _users in the same
     * order as _friends, with 0 where no member matched, or with just -1 on failure.
     */
    static void requestUsersInFriends()
    {
        _users = null;
        _ids = new ArrayList<String>();
        LOG("RequestUsersInFriends Called");
        // Needs a non-empty _friends, which caramelLong checks before calling. Only
        // GlobalFriendData lists are looked up, capped at 500 ids.
        if (_friends.get(0) instanceof GlobalFriendData)
        {
            for (int i = 0; i < _friends.size() && i < 500; i++)
            {
                GlobalFriendData friend = (GlobalFriendData) _friends.get(i);
                _ids.add(friend._socialID);
            }
            
            InvocationHandler handler = new InvocationHandler()
            {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
                {
                    HSPResult result = (HSPResult)args[1];
                    Map<String, Long> nos = (Map<String, Long>)args[0];
                    LOG(method.getName() + "," + nos.size() + ',' + nos);
                    ArrayList<Long> users = new ArrayList<Long>();
                    if (result.isSuccess())
                    {
                        // Members map to numbers in _ids order, and an unmatched id gives 0. For
                        // example, ids [a,b] with reply {b=42} give _users [0,42], and caramelInt
                        // then adds MATE_PLAY only for b.
                        for (int i = 0; i < _ids.size(); i++)
                            users.add(nos.containsKey(_ids.get(i)) ? nos.get(_ids.get(i)) : 0L);
                    }
                    else
                    {
                        users.add(-1L);
                    }
                    
                    _users = users;
                    _ids = null;
                    return null;
                }
            };
            
            callStatic("com.ixrorio.hsp.HSPSocial", "queryHSPMemberNos", _ids,
                    proxyHandler("com.ixrorio.hsp.HSPSocial$HSPQueryHSPMemeberNosCB", handler));
        }
    }
    
    public static String caramelString(long[] properties, String contents)
    {
    	
        // Returns a string answer for the KEY_ category in properties[0], or null when nothing is
        // ready or the call only started work. Further elements hold sub-keys, indexes or member
        // numbers depending on the category, and contents carries text input.
        switch ((int)properties[0])
        {
            case KEY_APPLICATION:
            {
                switch ((int)properties[1])
                {
                    case 1: // Base64 SHA digest of the signing certificate at the given index
                        try
                        {
                            Signature[] signatures = UnityPlayer.currentActivity.getPackageManager().getPackageInfo(
                                    UnityPlayer.currentActivity.getApplicationContext().getPackageName(),
                                    PackageManager.GET_SIGNATURES).signatures;
                            // properties[2] selects the signing certificate, and an index past the
                            // end returns null. Base64.DEFAULT output ends in a line break.
                            if ((int)properties[2] < signatures.length)
                            {
                                MessageDigest digest = MessageDigest.getInstance("SHA");
                                digest.update(signatures[(int)properties[2]].toByteArray());
                                return Base64.encodeToString(digest.digest(), Base64.DEFAULT);
                            }
                        }
                        catch (Exception e)
                        {
                            if (!HSPConfiguration.getInstance(UnityPlayer.currentActivity).getDebugLevel().equals("NONE"))
                                e.printStackTrace();
                        }
                        break;
                }
                
                break;
            }
            
            case KEY_ID:
            {
                // With KEY_INITIAL and no pending id, requestUser starts for network
                // properties[2]. Any later call returns the id once. For LINE the id is ready at
                // once; for other networks it arrives after the image URL reply.
                if (properties[1] == KEY_INITIAL && _id == null)
                {
                    requestUser((int)properties[2]);
                }
                else if (_id != null)
                {
                    String id = _id;
                    _id = null;
                    return id;
                }
                
                break;
            }
            
            case KEY_CONFIG:
            {
                // Settings sub-keys come in properties[1], with the value in contents.
                switch ((int)properties[1])
                {
                    case KEY_DEBUG_LEVEL:
                        HSPConfiguration.getInstance(UnityPlayer.currentActivity).setDebugLevel(contents);
                        break;
                    
                    case KEY_LAUNCHING_ZONE:
                        HSPConfiguration.getInstance(UnityPlayer.currentActivity).setLaunchingZone(contents);
                        break;
                    
                    case KEY_USE_PUSH:
                    {
                        // Push is always enabled in the configuration. contents "true" or "false"
                        // only toggles push notifications, and any error from that call is
                        // dropped.
                        HSPConfiguration.getInstance(UnityPlayer.currentActivity).setIsUsePush(true);
                        try
                        {
                            HSPMessage.setPushNotification(Boolean.valueOf(contents));
                        }
                        catch (Throwable e)
                        {
                        }
                        break;
                    }
                    
                    case KEY_INVITE_MESSAGE:
                        _inviteMessage = contents;
                        break;
                    
                    case KEY_INVITE_FRIENDS:
                        // Non-null contents are stored at index properties[2]; an empty string
                        // also truncates the list after that index. Null contents read the entry
                        // back, or return null past the end. For example, storing "u1", "u2", "u3"
                        // at 0 to 2 and then "" at 1 leaves ["u1", ""].
                        if (contents != null)
                        {
                            reassignArray(_inviteFriends, (int)properties[2], contents, contents.length() <= 0);
                        }
                        else if (_inviteFriends.size() > properties[2])
                        {
                            return _inviteFriends.get((int)properties[2]);
                        }
                        break;
                    
                    case KEY_USER_PUBLIC:
                        // "0" means private, and any other text means public. Only a change
                        // triggers work: when the core has left INIT, a silent re-login runs and
                        // its callback reloads the player's own profile.
                        if (_userPublic != !contents.equals("0"))
                        {
                            _userPublic = !contents.equals("0");
                            if (HSPCore.getInstance() != null &&
                                HSPCore.getInstance().getState() != HSPState.HSP_STATE_INIT)
                                HSPCore.getInstance().login(UnityPlayer.currentActivity, false, new HSPCore.HSPLoginCB()
                            {
                                @Override
                                public void onLogin(HSPResult result, boolean playable)
                                {
                                    HSPProfile.loadProfiles(new ArrayList<Long>(Arrays.asList(HSPCore.getInstance().getMemberNo())),
                                            new UserPublicProfilesCallback());
                                }
                            });
                        }
                        break;
                    
                    case KEY_DEFAULT_NICK:
                        _defaultNick = contents;
                        break;
                    
                    case KEY_DEFAULT_PHOTO:
                        _defaultPhoto = contents;
                        break;
                    
                    case KEY_NO_SLEEP:
                    {
                        // contents "true" takes a screen-dim wake lock once, tagged with the
                        // activity class name; anything else releases and drops it. Repeated
                        // "true" calls keep the one lock.
                        if (Boolean.valueOf(contents))
                        {
                            if (_wakeLock == null)
                            {
                                _wakeLock = ((PowerManager)UnityPlayer.currentActivity.getSystemService(Context.POWER_SERVICE)).newWakeLock(
                                        PowerManager.SCREEN_DIM_WAKE_LOCK, UnityPlayer.currentActivity.getClass().getName());
                                
                                if (_wakeLock != null)
                                    _wakeLock.acquire();
                            }
                        }
                        else if (_wakeLock != null)
                        {
                            _wakeLock.release();
                            _wakeLock = null;
                        }
                        
                        break;
                    }
                }
                
                break;
            }
            
            case KEY_GENUINE:
            {
                // Starts the cracked-device check once. The answer is "true" for a device not
                // found to be cracked, and the next call hands it out.
                if (properties[1] == KEY_INITIAL && _genuine == null)
                {
                    HSPUtil.checkCrackedDevice(new HSPUtil.HSPCheckCrackedDeviceCB()
                    {
                        @Override
                        public void onCrackedDeviceCheck(boolean isCracked, HSPResult result)
                        {
                            if (!HSPConfiguration.getInstance(UnityPlayer.currentActivity).getDebugLevel().equals("NONE"))
                                Log.i(TAG, "HSPCheckCracedDeviceCB.onCrackedDeviceCheck,isCracked=" + isCracked
                                        + ",result=" + result);
                            _genuine = Boolean.toString(!isCracked);
                        }
                        
                    });
                }
                else if (_genuine != null)
                {
                    String genuine = _genuine;
                    _genuine = null;
                    return genuine;
                }
                
                break;
            }
            
            case KEY_SECURE:
            {
                // contents must be a decimal int, passed as the check option; otherwise
                // Integer.parseInt throws out of caramelString. The returned status is the decimal
                // text of the check result.
                if (properties[1] == KEY_INITIAL && _secure == null)
                {
                    HSPUtil.checkHackingTool(Integer.parseInt(contents), new HSPUtil.HSPCheckHackingToolCB()
                    {
                        @Override
                        public void onHackingToolCheck(int hackingToolStatus, HSPResult result)
                        {
                            _secure = Integer.toString(hackingToolStatus);
                        }
                    });
                }
                else if (_secure != null)
                {
                    String secure = _secure;
                    _secure = null;
                    return secure;
                }
                
                break;
            }
            
            case KEY_TICKET:
            {
                String ticket = null;
                
                // properties[1] picks the source. Facebook gives the active session token. LINE
                // gives the access token when properties[2] is 0 and the verify token otherwise,
                // or empty when not LINE-authenticated. Any other value, 0 included, gives the HSP
                // ticket.
                if (properties[1] == SNS_FACEBOOK)
                {
                    Object session = callStatic("com.facebook.Session", "getActiveSession");
                    ticket = (String)callMethod(session, "getAccessToken");
                }
                else if (properties[1] == SNS_LINE)
                {
                    if ( _lgLoginData != null && _lgLoginData.authType().booleanValue()) {
                        if (properties[2] == 0) {
                            ticket = _lgLoginData.accessToken();
                        }else{
                            ticket = _lgLoginData.verifyToken();
                        }
                    }else{
                        ticket = "";
                    }
                }
                else
                {
                    ticket = HSPCore.getInstance().getTicket();
                }
                
                return ticket;
            }
            
            case KEY_DEVICE:
            {
                // Device id, country code and carrier code come straight from HSPUtil, with no
                // polling.
                return HSPUtil.getUniqueDeviceID();
            }
            
            case KEY_COUNTRY:
                return HSPUtil.getCountryCode();
            case KEY_CARRIER:
                return HSPUtil.getCarrierCode();
            case KEY_HASH:
            {
                // Only a KEY_CONTINUE call returns the stored hash, and only once.
                if (properties[1] == KEY_CONTINUE)
                {
                    if (_hash != null)
                    {
                        String hash = _hash;
                        _hash = null;
                        return hash;
                    }
                }
                
                break;
            }
            
            case KEY_NICK:
            {
                Log.i(TAG, "caramelRequest(Nick)," + properties[1] + ",nick=" + _nick + ",changed=" + _changedNick);
                // With KEY_INITIAL and contents, the nick change starts. It goes through the GREE
                // local user when one exists, whose listener stores the accepted nick, and
                // otherwise through the HSP profile. KEY_CONTINUE returns _nick only after the
                // change has finished (_changedNick null) and does not clear it.
                if (properties[1] == KEY_INITIAL)
                {
                    if (contents != null)
                    {
                        _changedNick = contents;
                        Object user = callStatic("net.gree.asdk.api.GreePlatform", "getLocalUser");
                        if (user != null)
                        {
                            callMethod(user, "registerNickname", _changedNick, proxyHandler(
                                    "net.gree.asdk.api.GreeUser$RegisterNicknameListener",
                                    new InvocationHandler()
                            {
                                @Override
                                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
                                {
                                    if (method.getName().equals("onSuccess"))
                                        _nick = (String)args[0];
                                    _changedNick = null;
                                    return null;
                                }
                            }));
                        }
                        else
                        {
                            HSPMyProfile.loadMyProfile(new NicknameChangeProfileCallback());
                        }
                    }
                }
                else if (properties[1] == KEY_CONTINUE && _nick != null && _changedNick == null)
                {
                    return _nick;
                }
                
                break;
            }
                
            case KEY_PHOTO:
            {
                // KEY_INITIAL with a path remembers it and starts the HSP profile image change.
                // Other calls hand out queued photo URLs from the head; taking the last one also
                // clears _users and _photos.
                if (properties[1] == KEY_INITIAL)
                {
                    if (contents != null)
                    {
                        _uploadingPath = contents;
                        
                        HSPMyProfile.loadMyProfile(new ProfileImageChangeCallback());
                    }
                }
                else if (_photos != null && _photos.size() > 0)
                {
                    String photo = _photos.get(0);
                    _photos.remove(0);
                    if (_photos.size() <= 0)
                    {
                        _users = null;
                        _photos = null;
                    }
                    return photo;
                }
                
                break;
            }
            
            case KEY_COMMENT:
            {
                // Reading: KEY_INITIAL loads the profile of member properties[2], and the comment
                // is returned once it is ready. Writing: non-null contents become the player's own
                // today words once the profile loads, and nothing is returned.
                if (contents == null)
                {
                    if (properties[1] == KEY_INITIAL && _comment == null)
                    {
                        ArrayList<Long> users = new ArrayList<Long>();
                        users.add(properties[2]);
                        HSPProfile.loadProfiles(users, new CommentProfilesCallback());
                    }
                    else if (_comment != null)
                    {
                        String comment = _comment;
                        _comment = null;
                        return comment;
                    }
                }
                else
                {
                    HSPMyProfile.loadMyProfile(new HSPMyProfile.HSPLoadMyProfileCB()
                    {
                        @Override
                        public void onMyProfileLoad(HSPMyProfile myProfile, HSPResult result)
                        {
                            if (result.isSuccess())
                            {
                                myProfile.reportTodayWords(contents, null);
                            }
                        }
                    });
                }
                
                break;
            }
            
            case KEY_MODERATE:
            {
                switch ((int)properties[1])
                {
                    case KEY_CONVERT:
                    case KEY_REVERT:
                        // Collects slot properties[3] once its answer exists, then frees the slot
                        // by nulling _in. An unanswered slot returns null, so Unity polls again.
                        if (properties[2] == KEY_CONTINUE)
                        {
                            Moderation moderated = _mods.get((int)properties[3]);
                            if (moderated._out != null)
                            {
                                String out = moderated._out;
                                moderated._out = null;
                                moderated._in = null;
                                return out;
                            }
                        }
                        break;
                    
                    case KEY_REMOVE:
                    {
                        long revert = properties[2];
                        break;
                    }
                }
                
                break;
            }
            
            case KEY_PHOTOS:
            {
                // Starting (KEY_INITIAL): member numbers come from properties[3] onward up to the
                // first 0, and properties[2] names the network. For example, {18, 0, 3, 111, 222,
                // 0} asks network 3 for members 111 and 222. While an upload path is set, the
                // fetch is deferred to _pendingSns and retried by later polls.
                if (_photos == null)
                {
                    if (properties[1] == KEY_INITIAL)
                    {
                        _users = new ArrayList<Long>();
                        for (int i = 3; i < properties.length; i++)
                        {
                            if (properties[i] == 0)
                                break;
                            _users.add(properties[i]);
                        }
                        
                        if (!HSPConfiguration.getInstance(UnityPlayer.currentActivity).getDebugLevel().equals("NONE"))
                            Log.i(TAG, "caramelString(KEY_PHOTOS),users=" + _users);
                            
                        _ids = null;
                        if (_uploadingPath == null)
                            requestPhotos((int)properties[2]);
                        else
                            _pendingSns = (int)properties[2];
                    }
                    else if (_pendingSns != SNS_INVALID && _uploadingPath == null)
                    {
                        requestPhotos(_pendingSns);
                    }
                }
                else if (_photos.size() > 0)
                {
                    String photo = _photos.get(0);
                    _photos.remove(0);
                    _users.remove(0);
                    if (_ids != null)
                    {
                        _ids.remove(0);
                        if (_photos.size() <= 0)
                            _photos = null;
                    }
                    
                    if (photo == null || photo.length() <= 0)
                        photo = "http://";
                    
                    return photo;
                }
                else
                {
                    _photos = null;
                    _users = null;
                    _ids = null;
                    
                    return "";
                }
                
                break;
            }
            
            case KEY_FRIENDS:
            {
                // Non-null contents only make sure a list exists. KEY_INITIAL loads up to 500
                // Facebook or Google friends when that is the remembered provider; LINE friends
                // come from the pass started in onGameStart instead. Other calls read one field of
                // the head friend, chosen by properties[2]: KEY_ID, KEY_HASH, KEY_NICK or
                // KEY_PHOTO.
                if (contents != null)
                {
                    if (_friends == null)
                        _friends = new ArrayList<Object>();
                }
                else if (properties[1] == KEY_INITIAL && _friends == null)
                {
                    SharedPreferences sharedPreferences = PreferenceUtil.getPreferencesWithPackageNm(UnityPlayer.currentActivity);
                    int authProvider = sharedPreferences.getInt(AUTH_VAL, -1);
                    if (HSPOAuthProvider.LINE.ordinal() != authProvider
                            && (HSPOAuthProvider.FACEBOOK.ordinal() == authProvider
                            || HSPOAuthProvider.GOOGLE.ordinal() == authProvider))
                    {
                        HSPSocial.GlobalIdp friendProvider = HSPSocial.GlobalIdp.FRIEND_IDP_FACEBOOK;
                        if (HSPOAuthProvider.GOOGLE.ordinal() == authProvider)
                            friendProvider = HSPSocial.GlobalIdp.FRIEND_IDP_GOOGLEPLUS;
                        
                        HSPSocial.loadFriends(friendProvider, 0, 500, new HSPSocial.HSPLoadFriendsCB()
                        {
                            @Override
                            public void onCompletion(List<SocialFriendProfile> friendList, HSPResult result)
                            {
                                if (result.isSuccess())
                                {
                                    ArrayList<GlobalFriendData> friends = new ArrayList<GlobalFriendData>();
                                    for (SocialFriendProfile socialFriend : friendList)
                                    {
                                        GlobalFriendData friendData = new GlobalFriendData();
                                        friendData._socialID = socialFriend.getSocialId();
                                        friendData._nickName = socialFriend.getSocialNickname();
                                        friendData._photoUrl = socialFriend.getSocialPhotoUrl();
                                        friendData._mate = 0;
                                        friends.add(friendData);
                                    }
                                    // Facebook and Google friends replace _friends wholesale. A
                                    // failed load only logs, leaving _friends as it was.
                                    _friends = friends;
                                    return;
                                }
                                Log.d(TAG, "get all friend list Fail!!!" + result);
                            }
                        });
                    }
                }
                else if (_friends != null && _friends.size() > 0)
                {
                    Object friend = _friends.get(0);
                    
                    switch ((int)properties[2])
                    {
                        case KEY_ID:
                            return getUserId(friend);
                        case KEY_HASH:
                        {
                            return getUserHash(friend);
                        }
                        
                        case KEY_NICK:
                            return getUserNick(friend);
                        case KEY_PHOTO:
                            return getUserPhoto(friend);
                    }
                }
                break;
            }
            
            case KEY_RECORDS:
            {
                // Starts a ranking load once. Member numbers come from properties[3] up to the
                // first 0 unless _users is already set, and properties[2] packs period and factor.
                // For example, (2L << 32) | 5 gives the monthly period and factor 5.
                if (properties[1] == KEY_INITIAL && _records == null)
                {
                    if (_users == null)
                    {
                        _users = new ArrayList<Long>();
                        for (int i = 3; i < properties.length; i++)
                        {
                            if (properties[i] == 0)
                                break;
                            _users.add(properties[i]);
                        }
                    }
                    
                    // high 32 bits select the period, low 32 bits the ranking factor
                    _period = _periods[(int)(properties[2] >> 32)];
                    
                    if (!HSPConfiguration.getInstance(UnityPlayer.currentActivity).getDebugLevel().equals("NONE"))
                        Log.i(TAG, "caramelString,KEY_RECORDS,period=" + (int)(properties[2] >> 32) + ",factor="
                                + (int)(properties[2] & 0xffffffff) + ",_period=" + _period + ",users=" + _users);
                    
                    HSPRanking.loadRanking(_gameNo, (int)(properties[2] & 0xffffffff), new RankingLoadCallback());
                }
                else if (_records != null)
                {
                    if (!HSPConfiguration.getInstance(UnityPlayer.currentActivity).getDebugLevel().equals("NONE"))
                        Log.i(TAG, "caramelString,KEY_REOCRDS,users=" + _users + ",records=" + _records);
                    
                    // Each poll returns the head score's extra data, or empty for a null score,
                    // and drops it along with its member. An empty list resets both lists and
                    // returns null. caramelLong reads the same head's score, so it must be called
                    // before this pops it.
                    if (_records.size() > 0)
                    {
                        HSPScore record = _records.get(0);
                        String extra = (record != null ? record.getExtraData() : "");
                        if (_users.size() > 0)
                            _users.remove(0);
                        _records.remove(0);
                        return extra;
                    }
                    else
                    {
                        _users = null;
                        _records = null;
                    }
                }
                
                break;
            }
        }
        return null;
    }
    
    public static void caramelFeed(int sns, long user, String[] contents)
    {
    }
    
    static void facebookFeed()
    {
    }
    
    /**
     * Free bytes on the app's internal files partition: available blocks times block size, e.g.
     * 1000 × 4096 = 4,096,000. Both values are held as long before multiplying, so large
     * partitions do not overflow int.
     */
    public static long cacheFreeSpace()
    {
        StatFs stat = new StatFs(UnityPlayer.currentActivity.getFilesDir().getAbsolutePath());
        long availableBlocks = stat.getAvailableBlocks();
        long blockSize = stat.getBlockSize();
        return availableBlocks * blockSize;
    }
    
    /**
     * Used bytes on the same partition: (total − available blocks) × block size, e.g. (5000 −
     * 1000) × 4096 = 16,384,000.
     */
    public static long cacheSpaceUsage()
    {
        StatFs stat = new StatFs(UnityPlayer.currentActivity.getFilesDir().getAbsolutePath());
        long blockCount = stat.getBlockCount();
        long availableBlocks = stat.getAvailableBlocks();
        long blockSize = stat.getBlockSize();
        return (blockCount - availableBlocks) * blockSize;
    }
    
    public static void promotionActionCompleted(String promotionId)
    {
    }
    
    public static void caramelMessage(int sns, String nick, String[] contents)
    {
    }
    
    static void kakaoMessage()
    {
    }
    
    public static void caramelLinkMessage(int sns, long user, String[] contents)
    {
    }
    
    static void kakaoLinkMessage()
    {
    }
    
    /**
     * Only LINE is handled: contents and target are kept in statics and the send is posted to the
     * main thread, while other networks do nothing. A second call before the post runs replaces
     * what the first one stored.
     */
    public static void caramelInviteLinkMessage(int sns, String user, String[] contents)
    {
        _feedContents = contents;
        _feedUser = user;
        switch (sns)
        {
            case SNS_LINE:
                _handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        lineInviteLinkMessage();
                    }
                });
                
                break;
        }
    }
    
    /**
     * Sends a LINE template message to the single user in _feedUser, with the template id from
     * contents[3] and the text from contents[1]; contents needs at least five entries. The other
     * maps go out empty, and lgChannelAPIListener receives the reply.
     */
    static void lineInviteLinkMessage()
    {
        // contents: [1] message text, [3] template id, [4] execute uri
    	LOG("lineLinkMessage templateId : " + _feedContents[3] + ", nickName" + _feedContents[1] + ", executeUri=" + _feedContents[4]);
    	
        String templateId = _feedContents[3];
        Map<String, String> msg = new HashMap<String, String>();
        msg.put("text", _feedContents[1]);
        Map<String, String> subMsg = new HashMap<String, String>();
        Map<String, String> altMsg = new HashMap<String, String>();
        Map<String, String> linkMsg = new HashMap<String, String>();
        List<String> userIds = new ArrayList<String>();
        userIds.add(_feedUser);
        LGSendMessageModel reqSendMsg = LGSendMessageModel.create(userIds, templateId, msg, subMsg, altMsg, linkMsg);
        
        LGCoreAPI lgCoreApi = LineLoginUtil.getLineCore();
        if ( lgCoreApi == null )
        {
            LOG("LGCoreAPI IS NULL");
        }else{
            lgCoreApi.sendMessage(reqSendMsg, lgChannelAPIListener);
        }
    }
    
    static void kakaoInviteLinkMessage()
    {
    }
    
    /**
     * Only Kakao has an execute URI; every other network gives an empty string.
     */
    public static String caramelExecuteUri(int sns)
    {
        String executeUri = "";
        
        switch (sns)
        {
            case SNS_KAKAO_TALK:
                executeUri = kakaoExecuteUri();
                break;
            default:
                break;
        }
        
        return executeUri;
    }
    
    /**
     * Reads the Kakao execute URI by reflection. A missing SDK or URI gives the text "null".
     */
    static String kakaoExecuteUri()
    {
        Object kakao = callStatic("com.ixrorio.hsp.kakao.HSPKakao", "getKakaoInstance");
        Uri executeUri = (Uri)callMethod(kakao, "getExcuteUri");
        return (executeUri != null ? executeUri.toString() : "null");
    }
    
    /**
     * Alert texts handed from caramelAlert to showAlert across the post. A newer call overwrites
     * them before an older post runs.
     */
    static String _alertTitle       = null;
    static String _alertMessage     = null;
    static String _alertCancel      = null;
    static String _alertButton1    = null;
    static String _alertButton2    = null;
    
    /**
     * Stores the texts and shows the dialog on the main thread. FinishAlert reports "1" for
     * button1, "2" for button2, and "0" for cancel or back.
     */
    public static void caramelAlert(String title, String text, String cancel, String button1, String button2)
    {
        
        _alertTitle = title;
        _alertMessage = text;
        _alertCancel = cancel;
        _alertButton1 = button1;
        _alertButton2 = button2;
        
        _handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                showAlert();
            }
        });
    }
    
    static void showAlert()
    {
        AlertDialog.Builder dlg = new AlertDialog.Builder(UnityPlayer.currentActivity);
        dlg.setTitle(_alertTitle);
        dlg.setMessage(_alertMessage);
        // A null or empty label leaves its button out, so a dialog with no labels can only be
        // dismissed with back, which reports "0".
        if (_alertButton1 != null && !_alertButton1.equals(""))
            dlg.setPositiveButton(_alertButton1, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                UnityPlayer.UnitySendMessage(CONTROLLER, "FinishAlert", "1");
            }
        });
        
        if (_alertButton2 != null && !_alertButton2.equals(""))
            dlg.setNeutralButton(_alertButton2, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                UnityPlayer.UnitySendMessage(CONTROLLER, "FinishAlert", "2");
            }
        });
        
        if (_alertCancel != null && !_alertCancel.equals(""))
            dlg.setNegativeButton(_alertCancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                UnityPlayer.UnitySendMessage(CONTROLLER, "FinishAlert", "0");
            }
            
        });
        
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                UnityPlayer.UnitySendMessage(CONTROLLER, "FinishAlert", "0");
            }
            
        });
        
        dlg.show();
    }
    
    /**
     * Web view placement, pending URL, and the layout holding the WebView (id 1) and its spinner
     * (id 2).
     */
    static Rect _webRect = new Rect();
    static String _webUrl = null;
    static AbsoluteLayout _webLayout = null;
    
    public static void caramelWeb(int x, int y, int width, int height, String url) 
    {
        if (width > 0)
        {
            if (width > 10 && height > 10)
            {
                _webRect.left = x;
                _webRect.top = y;
                _webRect.right = x + width;
                _webRect.bottom = y + height;
            }
            else if (_webRect.isEmpty())
            {
                DisplayMetrics metrics = new DisplayMetrics();
                UnityPlayer.currentActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                
                _webRect.left = 0;
                _webRect.top = 0;
                _webRect.right = metrics.widthPixels;
                _webRect.bottom = metrics.heightPixels;
            }
            
            _handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    showWeb();
                }
            });
        }
        else if (width == 0)
        {
            _handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    hideWeb();
                }
            });
        }
        else
        {
            _handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    destroyWeb();
                }
            });
        }
        
        if (url != null && url.length() > 0)
        {
            if (isFileUrl(url))
                url = "file:///android_asset/" + url;
            
            _webUrl = url;
            
            _handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    loadWeb();
                }
            });
        }
    }
    
    /**
     * A name with no '/' counts as an asset file when it has no dot, or exactly one dot followed
     * by htm or html in any case. For example, "page" and "index.HTML" are files, while
     * "a.b.html", "site.com" and anything with '/' are not.
     */
    static boolean isFileUrl(String url) 
    {
        boolean isFile = false;
        
        if (url.indexOf('/') < 0)
        {
            int pos = url.lastIndexOf('.');
            
            if (pos < 0)
                isFile = true;
            else if (url.indexOf('.') >= pos)
            {
                url = url.substring(pos + 1).toLowerCase();
                
                if (url.equals("htm") || url.equals("html"))
                    isFile = true;
            }
        }
        
        return isFile;
    }
    
    /**
     * The first call builds the layout over the activity content, with the WebView at _webRect and
     * a 45-pixel spinner centred in it; a rect 1080 wide from x 0 puts the spinner at x (1080 −
     * 45) / 2 = 517. Later calls re-show the layout and move both views to the current rectangle.
     * Links the page follows are sent to Unity as RedirectWeb while the WebView still loads them.
     */
    static void showWeb()
    {
        Activity activity = UnityPlayer.currentActivity;
        
        if (_webLayout == null)
        {
            AbsoluteLayout layout = new AbsoluteLayout(activity);
            
            activity.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            
            WebView web = new WebView(UnityPlayer.currentActivity);
            web.setId(1);
            layout.addView(web, new AbsoluteLayout.LayoutParams(_webRect.width(), _webRect.height(), _webRect.left,_webRect.top));
            web.setWebViewClient(new WebViewClient()
            {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon)
                {
                    if (_webLayout != null)
                    {
                        ProgressBar wait = (ProgressBar)_webLayout.findViewById(2);
                        if (wait != null)
                            wait.setVisibility(View.VISIBLE);
                    }
                }
                
                @Override
                public void onPageFinished(WebView view, String url)
                {
                    if (_webLayout != null)
                    {
                        ProgressBar wait = (ProgressBar)_webLayout.findViewById(2);
                        if (wait != null)
                            wait.setVisibility(View.INVISIBLE);
                    }
                }
                
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    if (_webLayout != null)
                        UnityPlayer.UnitySendMessage(CONTROLLER, "RedirectWeb", url);
                    return false;
                }
            });
            web.getSettings().setJavaScriptEnabled(true);
            
            ProgressBar wait = new ProgressBar(activity);
            wait.setId(2);
            layout.addView(wait, new AbsoluteLayout.LayoutParams(45, 45, _webRect.left + (_webRect.width() - 45)
                    / 2, _webRect.top + (_webRect.height() - 45) / 2));
            wait.setIndeterminate(true);
            
            _webLayout = layout;
        }
        else
        {
            _webLayout.setVisibility(View.VISIBLE);
            
            WebView web = (WebView)_webLayout.findViewById(1);
            _webLayout.updateViewLayout(web, new AbsoluteLayout.LayoutParams(_webRect.width(), _webRect.height(),
                                                                             _webRect.left, _webRect.top));
            
            ProgressBar wait = (ProgressBar)_webLayout.findViewById(2);
            _webLayout.updateViewLayout(wait, new AbsoluteLayout.LayoutParams(45, 45, _webRect.left + (_webRect.width() - 45)
                    / 2, _webRect.top + (_webRect.height() - 45) / 2));
        }
    }
    
    /**
     * Hides the layout but keeps the WebView and its page for a later show.
     */
    static void hideWeb() 
    {
        if (_webLayout != null)
            _webLayout.setVisibility(View.GONE);
    }
    
    /**
     * Removes the layout from its parent and forgets it, so the next show builds a new WebView.
     */
    static void destroyWeb()
    {
        if (_webLayout != null)
        {
            ViewGroup layout = (ViewGroup)_webLayout.getParent();
            _webLayout.setVisibility(View.GONE);
            if (layout != null)
                layout.removeView(_webLayout);
                
            _webLayout = null;
        }
    }
    
    /**
     * Builds the view first if needed, then loads _webUrl and resumes WebView timers.
     */
    static void loadWeb() 
    {
        if (_webLayout == null)
            showWeb();
        WebView web = (WebView)_webLayout.findViewById(1);
        web.loadUrl(_webUrl);
        web.resumeTimers();
    }
    
    /**
     * Posts showing or hiding the GREE status bar to the main thread.
     */
    public static void caramelStatusbar(boolean enabled) 
    {
        if (enabled)
        {
            _handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    showStatusbar();
                }
            });
        }
        else
        {
            _handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    hideStatusbar();
                }
            });
        }
    }
    
    static RelativeLayout _statusbarLayout = null;
    
    /**
     * Builds the GREE status bar once by reflection, pinned bottom-left in a full-screen layout
     * with its screenshot button off. If the class is absent nothing is shown, and a later call
     * tries again.
     */
    static void showStatusbar() 
    {
        if (_statusbarLayout != null)
        {
            _statusbarLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            RelativeLayout statusbarBase = (RelativeLayout)newObject("net.gree.asdk.api.ui.StatusBar",
                                                                     UnityPlayer.currentActivity, 2, false);
            if (statusbarBase != null)
            {
                RelativeLayout.LayoutParams statusbarParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                                              ViewGroup.LayoutParams.WRAP_CONTENT);
                statusbarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                statusbarParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                
                _statusbarLayout = new RelativeLayout(UnityPlayer.currentActivity);
                _statusbarLayout.addView(statusbarBase, statusbarParams);
                UnityPlayer.currentActivity.addContentView(_statusbarLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                                              ViewGroup.LayoutParams.MATCH_PARENT));
                
                callMethod(statusbarBase, "setScreenShotButtonEnabled", false);
            }
        }
    }
    
    static void hideStatusbar() 
    {
        if (_statusbarLayout != null)
            _statusbarLayout.setVisibility(View.GONE);
    }
    
    
    /**
     * Country code from the HSP locale utility; it is also the last field of the product info
     * reply.
     */
    public static String GetCountryCode()
    {
       return(LocaleUtil.getCountry());
    }
    
    /**
     * Starts the lead-to-LINE login and sends the decimal result code as FinishLeadLineLogin.
     */
    public static void LeadLineLogin()
    {
        LineLoginUtil.requestLeadLineLogin(new HSPCallback.HSPResultCB(){
            @Override
            public void onResult(HSPResult result)
            {
                LOG(result.toString());
                UnityPlayer.UnitySendMessage(CONTROLLER, "FinishLeadLineLogin",Integer.toString(result.getCode()));
            }
        });
    }
    
    /**
     * Last product looked up by RequestProductInfo, which nomadPurchaseLine needs.
     */
    static LGProductInfoModel currentProductInfo = null;
    /**
     * Looks up one product synchronously and caches it. Unity gets
     * "currency\tdisplayPrice\tprice\tcountry", or an empty string when the core is missing or the
     * list is empty. An empty result leaves the previously cached product in place.
     */
    public static void RequestProductInfo(String goods)
    {
        LGCoreAPI lgCoreApi = LineLoginUtil.getLineCore();
        if ( lgCoreApi == null )
        {
            LOG("LGCoreAPI IS NULL in GetProductInfo");
            UnityPlayer.UnitySendMessage(CONTROLLER, "FinishRequestProductInfo", "");            
        }else{
            ArrayList<String> list = new ArrayList<String>();
            list.add(goods);
            List<LGProductInfoModel> productInfoList = lgCoreApi.getProductsInfo(list);
            if ( productInfoList.size() == 0 ) {
                LOG("PRUDCT SIZE IS 0");
                UnityPlayer.UnitySendMessage(CONTROLLER, "FinishRequestProductInfo", "");            
            }else{
                LGProductInfoModel productInfo = productInfoList.get(0);
                currentProductInfo = productInfo;
                String ret = productInfo.currency() + "\t" + productInfo.displayPrice() + "\t" + productInfo.price() + "\t" + GetCountryCode();
                UnityPlayer.UnitySendMessage(CONTROLLER, "FinishRequestProductInfo", ret);
            }
        }
    }
    
    public static int[] caramelInt(long[] properties, String contents)
    {
        // Int answers come in the shared one-element _ints, or as the empty _nullInt when nothing
        // is ready.
        switch ((int)properties[0])
        {
            case KEY_APPLICATION:
                switch ((int)properties[1])
                {
                    case 3: // whether the LINE app is installed
                        _ints[0] = (Boolean)callStatic("com.ixrorio.hsp.line.HSPLine", "isInstalled") ? 1 : 0;
                        return _ints;
                }
                break;
            
            case KEY_CONFIG:
                switch ((int)properties[1])
                {
                    case KEY_MESSAGE_BLOCK:
                        _ints[0] = _messageBlock ? 1 : 0;
                        return _ints;
                }
                break;
            
            case KEY_AGE:
                _ints[0] = HSPCore.getInstance().getMemberAge();
                return _ints;
            
            case KEY_MODERATE:
            {
                // properties[2] must be 0 to start. The returned index names the slot to collect
                // later through caramelString KEY_MODERATE. For example, slots [busy, free] reuse
                // index 1, and [busy, busy] append index 2.
                if (properties[1] == KEY_CONVERT || properties[1] == KEY_REVERT)
                {
                    if (properties[2] != 0)
                        break;
                    
                    if (_mods == null)
                        _mods = new ArrayList<Moderation>();
                    
                    // reuse a free slot or append a new one
                    Moderation moderated = null;
                    int i;
                    for (i = 0; i < _mods.size(); i++)
                    {
                        moderated = _mods.get(i);
                        if (moderated._in == null)
                            break;
                    }
                    if (i >= _mods.size())
                    {
                        _mods.add(new Moderation());
                        moderated = _mods.get(i);
                    }
                    moderated._in = contents;
                    moderated._out = null;
                    
                    if ((int)properties[1] == KEY_CONVERT)
                    {
                        callStatic("net.gree.asdk.api.ModeratedText", "create", contents,
                                   proxyHandler("net.gree.asdk.api.ModeratedText$ModeratedTextListener",
                                                new ModerationHandler(i, false)));
                    }
                    else
                    {
                        callStatic("net.gree.asdk.api.ModeratedText", "loadFromIds", new String[] { contents },
                                   proxyHandler("net.gree.asdk.api.ModeratedText$ModeratedTextListener",
                                                new ModerationHandler(i, true)));
                    }
                    
                    _ints[0] = i;
                    return _ints;
                }
                
                break;
            }
            
            case KEY_ASSOCIATE:
            {
                // Starts an IDP id lookup for members properties[2] and properties[3]; a failed
                // lookup stores two empty ids. Once the callback has run (_users null, _ids set),
                // a later call returns _mate and clears the association.
                if (properties[1] == KEY_INITIAL && _assoc == null)
                {
                    _assoc = new Association();
                    _assoc._users = new ArrayList<Long>();
                    _assoc._users.add(properties[2]);
                    _assoc._users.add(properties[3]);
                    final Association association = _assoc;
                    
                    HSPSocial.queryIdpIds(_assoc._users, new HSPSocial.HSPQueryIdpIdsCB()
                    {
                        @Override
                        public void onOauthIDsReceive(Map< Long, String > oauthIDs, HSPResult result)
                        {
                            ArrayList<String> ids = new ArrayList<String>();
                            
                            if (result.isSuccess())
                            {
                                for (int pos = 0; pos < association._users.size(); pos++)
                                {
                                    Long user =  association._users.get(pos);
                                    String account = oauthIDs.containsKey(user) ? oauthIDs.get(user) : "";
                                    ids.add(account);
                                }
                                
                            }else{ // timeout, parameter err ...
                                ids.add("");
                                ids.add("");
                            }
                            association._mate = association._mate == Integer.MIN_VALUE ? Integer.MAX_VALUE : Integer.MAX_VALUE;
                            association._users = null;
                            association._ids = ids;
                        }
                    });
                }
                else if (_assoc != null && _assoc._users == null && _assoc._ids != null)
                {
                    _ints[0] = _assoc._mate;
                    _assoc = null;
                    return _ints;
                }
                
                break;
            }
            
            case KEY_FRIENDS:
            {
                // Last step for one friend: returns its mate bits, adding MATE_PLAY when its
                // member number is non-zero, then removes the friend and its number so the next
                // friend moves to the head. caramelLong KEY_USER and the caramelString fields must
                // be read before this call. The head must be a GlobalFriendData.
                if (_friends != null && _friends.size() > 0)
                {
                    Object friend = _friends.get(0);
                    
                    switch ((int)properties[2])
                    {
                        case KEY_MATE:
                            GlobalFriendData friendData = (GlobalFriendData)friend;
                            _ints[0] = friendData._mate;
                            
                            if (_users.get(0) != 0)
                                _ints[0] |= MATE_PLAY;
                            
                            _users.remove(0);
                            _friends.remove(0);
                            
                            return _ints;
                    }
				}
                
                break;
            }
        }
        
        return _nullInt;
    }
    
    public static long[] caramelLong(long[] properties, String contents)
    {
        // Long answers come in the shared _longs, or as the empty _nullLong when nothing is ready.
        switch ((int)properties[0])
        {
            case KEY_USER:
            {
                _longs[0] = HSPCore.getInstance().getMemberNo();
                return _longs;
            }
            
            case KEY_USERS:
            {
                // Looks up one social id given in contents; the callback stores its member number,
                // or 0 when it is not found. While _ids is set no second lookup starts. Collection
                // returns the number once and clears both lists.
                if (properties[1] == KEY_INITIAL && _ids == null)
                {
                    _ids = new ArrayList<String>();
                    _ids.add(contents);
                    _users = null;
                    HSPSocial.queryHSPMemberNos(_ids, new HSPSocial.HSPQueryHSPMemeberNosCB()
                    {
                        @Override
                        public void onHSPMemberNosReceive(java.util.Map<String, Long> memberNos, HSPResult result) 
                        {
                            ArrayList<Long> users = new ArrayList<Long>();
                            if ( ( memberNos != null) && (memberNos.containsKey(_ids.get(0))) )
                            {
                                users.add(memberNos.get(_ids.get(0)));
                            }else
                            {
                                users.add((long) 0);
                            }
                            _users = users;
                        }
                    });
                }else if (_users != null)
                {
                    _longs[0] = _users.get(0);
                    _users = null;
                    _ids = null;
            
                    return _longs;
                }
                
                break;
            }
            
            case KEY_FRIENDS:
            {
                // Friend-walk protocol. While a lookup runs the answer is empty; after that,
                // KEY_USER returns the head member number, or 0 when unknown. A -1 number means
                // the lookup failed and ends the walk. An exhausted list returns -2 and resets. A
                // LINE friend failure before any list exists returns -1.
                if (_friends != null)
                {
                    if (_friends.size() > 0)
                    {
                        switch ((int)properties[2])
                        {
                            case KEY_USER:
                                if (_users != null && _users.size() > 0)
                                {
                                    long user = _users.get(0);
                                    if (user == -1)
                                    {
                                        _users = null;
                                        _friends = null;
                                        _mateFriends = null;
                                    }
                                    _longs[0] = user;
                                    return _longs;
                                }
                                else if (_ids == null)
                                {
                                    requestUsersInFriends();
                                }
                                break;
                        }
                    }
                    else
                    {
                        _users = null;
                        _friends = null;
                        _mateFriends = null;
                        
                        _longs[0] = -2; // wait finish
                        
                        return _longs;
                    }
                }
                else if(isFailedRequestMyLineFriendList)
                {
                    _longs[0] = -1; // get friendList error
                
                    return _longs;
                }
                
                break;
            }
            
            case KEY_RECORDS:
            {
                if (_records != null)
                {
                    if (!HSPConfiguration.getInstance(UnityPlayer.currentActivity).getDebugLevel().equals("NONE"))
                        Log.i(TAG, "caramelLong,KEY_RECORDS,users=" + _users + ",records=" + _records);
                    
                    if (_records.size() > 0)
                    {
                        HSPScore record = _records.get(0);
                        
                        // the score's double bits are passed as a little-endian long
                        ByteBuffer buffer = ByteBuffer.allocate(8);
                        // Both the write and the read use little-endian order, so the long holds
                        // the same bits as Double.doubleToRawLongBits; for example, 1.0 becomes
                        // 0x3FF0000000000000. The head score is not removed here; caramelString
                        // KEY_RECORDS pops it.
                        buffer.order(ByteOrder.LITTLE_ENDIAN);
                        buffer.putDouble(0, record != null ? record.getScore() : 0);
                        _longs[0] = buffer.getLong(0);
                        return _longs;
                    }
                    else
                    {
                        _users = null;
                        _records = null;
                    }
                }
                
                break;
            }
        }
        
        return _nullLong;
    }
    
    /**
     * Pending IDP id lookup for two members. _users is cleared and _ids set when the answer
     * arrives, and _mate is what caramelInt returns.
     */
    static class Association
    {
        public int _mate;
        public ArrayList<Long> _users;
        public ArrayList<String> _ids;
    }
    
    /**
     * Sends FinishResume with the stored pause query whatever the login outcome.
     */
    static class ResumeCallback implements HSPCore.HSPLoginCB
    {
        int _pause;
        
        public ResumeCallback(int pause)
        {
            _pause = pause;
        }
        
        @Override
        public void onLogin(HSPResult result, boolean playable)
        {
            UnityPlayer.UnitySendMessage(CONTROLLER, "FinishResume", Integer.toString(_pause));
        }
    }
    
    /**
     * Fills moderation slot _index when the GREE listener answers, and a failure gives an empty
     * answer. Creation answers with the text id. Loading answers with "0" plus the content for
     * status 0 or 1, and with "2" for any other status. The first argument may be an array, in
     * which case its first element is used.
     */
    static class ModerationHandler implements InvocationHandler
    {
        int _index;
        boolean _reverting;
        
        public ModerationHandler(int index, boolean reverting)
        {
            _index = index;
            _reverting = reverting;
        }
        
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
        {
            if (!method.getName().equals("onSuccess"))
            {
                _mods.get(_index)._out = "";
            }
            else
            {
                Object moderated = args[0].getClass().isArray() ? Array.get(args[0], 0) : args[0];
                if (!_reverting)
                {
                    _mods.get(_index)._out = (String)callMethod(moderated, "getTextId");
                }
                else
                {
                    switch ((Integer)callMethod(moderated, "getStatus"))
                    {
                        case 0:
                        case 1:
                            _mods.get(_index)._out = "0" + (String)callMethod(moderated, "getContent");
                            break;
                        default:
                            _mods.get(_index)._out = "2";
                            break;
                    }
                }
            }
            
            return null;
        }
    }
    
    /**
     * Debug log gated on the HSP debug level.
     */
    static void LOG(String message)
    {
        if(isDebugMode())
        {
            Log.d(TAG,message);
        }
    }
    /**
     * True unless the level is "NONE"; a missing configuration counts as not debug.
     */
    static boolean isDebugMode()
    {
        final HSPConfiguration hspConfig = HSPConfiguration.getInstance(UnityPlayer.currentActivity);
        return ( hspConfig != null ? !hspConfig.getDebugLevel().equals("NONE") : false);
    }   
    
    
}
