/*
 * Static entry points a game calls for device checks, device and carrier data, image download and
 * pick, agreement and terms screens, account re-auth checks and URLs, an age prompt and the
 * address book. Many calls first test HSPCore.isInitialized() or the launching info from
 * LncInfoManager, and answer at once with a failure result, an empty value or null when it is
 * missing. Slow work runs on HSPThreadPoolManager and its answers are posted back with
 * UiThreadUtil.runOnUiThread. Screens are started through HSPUiLauncher and report back through
 * close listeners and values left in AppBundle. The static jogaListener and jogaCallback fields
 * are the only state the class keeps itself.
 */
package com.ixrorio.hsp;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ixrorio.hsp.auth.lnc.LncIdpInfo;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.auth.AuthPageUrlUtil;
import com.ixrorio.hsp.core.HSPHttpResHandler;
import com.ixrorio.hsp.core.HSPServiceDomain;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.core.HSPUiHttpResHandler;
import com.ixrorio.hsp.core.HSPVersion;
import com.ixrorio.hsp.litmus.LitmusService;
import com.ixrorio.hsp.server.HSPImageService;
import com.ixrorio.hsp.ui.AppBundle;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.ui.ViewEventManager;
import com.ixrorio.hsp.ui.view.ToastTermsView;
import com.ixrorio.hsp.util.DeviceInfoUtil;
import com.ixrorio.hsp.util.HttpUtil;
import com.ixrorio.hsp.util.LocaleUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.PreferenceUtil;
import com.ixrorio.hsp.util.StringUtil;
import com.ixrorio.hsp.util.contact.AddressBookPersonalInfo;
import com.ixrorio.hsp.util.contact.Contact;
import com.ixrorio.hsp.util.contact.ContactProvider;
import com.ixrorio.hsp.util.contact.ContactsWrapper;
import com.ixrorio.hsp.util.contact.ContactsWrapperImpl;
import com.ixrorio.hspls.api.AuthDataManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public final class HSPUtil {

    private static final String TAG = "HSPUtil";

    /**
     * The private constructor keeps callers from creating instances, so all use goes through the
     * static members.
     */
    private HSPUtil() {
    }

    /**
     * Created lazily by the first jogaWebView call that reaches the page launch, then reused by
     * every later call instead of building a new listener each time.
     */
    static HSPUiLauncher.HSPUiEventListener jogaListener = null;
    /**
     * Overwritten on each agreement page launch and never cleared, so after the page closes it
     * still holds the last callback given.
     */
    static HSPJogaWebViewCB jogaCallback = null;

    /**
     * Receives the rooting check answer with an ETC success result, or false with result code 4101
     * when HSP is not initialized.
     */
    public static interface HSPCheckCrackedDeviceCB {
        void onCrackedDeviceCheck(boolean isCracked, HSPResult result);
    }

    /**
     * This method allows to check if the device is cracked or not.
     * @param callback Listen to the result of crack check
     * @see HSPCheckCrackedDeviceCB
     */
    public static void checkCrackedDevice(final HSPCheckCrackedDeviceCB callback) {
        Log.i(TAG, "checkCrackedDevice()");
        // The rooting check runs on a pool thread and the answer is posted to the UI thread, so in
        // either branch the callback never runs inside this call itself.
        if (HSPCore.isInitialized()) {
            HSPThreadPoolManager.execute(new Runnable() {
                @Override
                public void run() {
                    final boolean isCracked = LitmusService.checkRooting();
                    // With a null callback the check still runs on the pool thread, but its answer
                    // is dropped.
                    if ( callback != null ) {
                        UiThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onCrackedDeviceCheck(isCracked, HSPResult.getSuccessResult("ETC"));
                            }
                        });
                    }
                }
            });
        }
        else {
            // When HSP is not initialized no check runs; false is reported with result code 4101
            // instead of the success result a real check gives.
            if ( callback != null ) {
                UiThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCrackedDeviceCheck(false, HSPResult.getResult("ETC", 4101));
                    }
                });
            }
        }
    }

    /**
     * Receives the cheating check answer with an ETC success result, or false with result code
     * 4101 when HSP is not initialized.
     */
    public static interface HSPCheckCheatingCB {
        void onCheatingCheck(boolean isCheat, HSPResult result);
    }

    /**
     * This method allows to check if the application is cheating or not.
     * @param callback Listen to the result of cheat check
     * @see HSPCheckCheatingCB
     */
    public static void checkCheating(final HSPCheckCheatingCB callback) {
        Log.i(TAG, "checkCheated()");
        // Same flow as checkCrackedDevice: LitmusService.checkCheating runs on a pool thread, the
        // answer is posted to the UI thread, and an uninitialized HSP gets false with code 4101
        // without any check.
        if (HSPCore.isInitialized()) {
            HSPThreadPoolManager.execute(new Runnable() {
                @Override
                public void run() {
                    final boolean isCheated = LitmusService.checkCheating();
                    if ( callback != null ) {
                        UiThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onCheatingCheck(isCheated, HSPResult.getSuccessResult("ETC"));
                            }
                        });
                    }
                }
            });
        }
        else {
            if ( callback != null ) {
                UiThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCheatingCheck(false, HSPResult.getResult("ETC", 4101));
                    }
                });
            }
        }
    }

    /**
     * Bit flags, one bit per tool, so a set of tools is built with OR. Example: ROOTING | AVD =
     * 0x0001 | 0x0010 = 0x0011. ALL sets the low 16 bits, which covers every flag listed here.
     */
    public class HSPHackingToolType {
        public static final int NONE            	= 0x0000;
        public static final int ROOTING         	= 0x0001;
        public static final int CHEATING        	= 0x0002;
        public static final int MOBIZEN         	= 0x0004;
        public static final int BLUESTACKS      	= 0x0008;
        public static final int AVD             	= 0x0010;
    	public static final int ADB             	= 0x0020;
    	public static final int INTEGRITY 			= 0x0040;
        public static final int ALL             	= 0xFFFF;
	}

	/**
	 * hackingToolTypes carries the flag bits LitmusService reported, or NONE with result code 4101
	 * when the check failed or HSP is not initialized.
	 */
	public static interface HSPCheckHackingToolCB {
		void onHackingToolCheck(final int hackingToolTypes, HSPResult result);
	}

    /**
     * This method allows to check if a few hacking tools are running.
     * Returning value is {@link com.ixrorio.hsp.HSPUtil.HSPHackingToolType}s
     *
     * @param hackingToolTypes Input hacking tool type you want to check in {@link com.ixrorio.hsp.HSPUtil.HSPHackingToolType}
     * @param callback Listen to the result of hacking tool check
     * @see HSPCheckHackingToolCB
     */
    public static void checkHackingTool(final int hackingToolTypes, final HSPCheckHackingToolCB callback) {
        Log.i(TAG, "checkHackingTool: " + hackingToolTypes);
        if(HSPCore.isInitialized()) {
        	HSPThreadPoolManager.execute(new Runnable() {
                @Override
                public void run() {
                    // Every flag value here is non-negative, so a negative return is read as a
                    // failed check, not as a set of flags.
                    final int detectedHackingTool = LitmusService.checkHackingTool(hackingToolTypes);
                    if ( callback != null ) {
                        UiThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Example: asking for ROOTING | CHEATING (0x0003) and getting
                                // 0x0002 back reports CHEATING with a success result. Getting -1
                                // back reports NONE with code 4101.
                                if (detectedHackingTool >= 0 ){
                                    callback.onHackingToolCheck(detectedHackingTool, HSPResult.getSuccessResult("ETC"));
                                }
                                else {
                                    callback.onHackingToolCheck(HSPHackingToolType.NONE, HSPResult.getResult("ETC", 4101));
                                }
                            }
                        });
                    }
                }
            });
        }
        else {
            if ( callback != null ) {
                UiThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onHackingToolCheck(HSPHackingToolType.NONE, HSPResult.getResult("ETC", 4101));
                    }
                });
            }
        }
    }



    /**
     * This method allows to get HSP SDK version.
     * @return HSP SDK version
     */
    public static String getHSPVersion() {
        Log.i(TAG, "getHSPVersion()");
        // Stays null when HSP is not initialized. The error is only logged, so callers must handle
        // a null return.
        String version = null;
        if (HSPCore.isInitialized()) {
            version = HSPVersion.getHSPVersion();
        }
        else {
            Log.e(TAG, "HSP is not initialized");
        }
        return version;
    }

    /**
     * This method allows to get the device's unique ID.
     *
     * @return Unique Device ID, or null if HSP is not initialized
     */
    public static String getUniqueDeviceID() {
        Log.i(TAG, "getUniqueDeviceID()");
        String udid = null;
        if (HSPCore.isInitialized()) {
            // DeviceInfoUtil derives the ID from the context held by ResourceUtil, which is only
            // read once HSP is initialized.
            udid = DeviceInfoUtil.getUdid(ResourceUtil.getContext());
        }
        else {
            Log.e(TAG, "HSP is not initialized");
        }
        return udid;
    }

    /**
     * Listens to the result of an image download or an image pick.
     */
    public static interface HSPDownloadImageCB {
        void onImageDownload(Bitmap bitmap, HSPResult result);
    }

    /**
     * This method allows to download images from the URL.
     *
     * @param url Input URL address
     * @param callback Listen to the result of image download
     * @see com.ixrorio.hsp.HSPUtil.HSPDownloadImageCB
     */
    public static void downloadImage(String url, final HSPDownloadImageCB callback) {
        Log.i(TAG, "downloadImage(url=" + url + ")");
        // The image arrives as param and is cast to Bitmap on success. On failure the bitmap is
        // null, and only the code of the service's result is kept, placed under the ICONSERVICE
        // name.
        HSPHttpResHandler resHandler = new HSPUiHttpResHandler() {
            @Override
            public void onReceive(Object context, HSPResult result, int reqId, Object param) {
                if ( callback != null ) {
                    if (result.isSuccess()) {
                        callback.onImageDownload((Bitmap)param, HSPResult.getSuccessResult("ICONSERVICE"));
                    }
                    else {
                        callback.onImageDownload(null, HSPResult.getResult("ICONSERVICE", result.getCode()));
                    }
                }
            }
        };
        // No initialization check is made here. The request and its answer go through
        // HSPImageService and the handler above.
        HSPImageService.downloadImage(url, resHandler);
    }

    /**
     * This method allows to get the user's country code on the device.
     *
     * @return ISO 3166-1 alpha-2 country code
     */
    public static String getCountryCode() {
        // Uninitialized callers get ZZ instead of null.
        return HSPCore.isInitialized() ? LocaleUtil.getCountry() : "ZZ";
    }

    /**
     * This method allows to get the user's telecom carrier code on the device.
     *
     * @return Telecom carrier code
     */
    public static String getCarrierCode() {
        // The result is never null: the empty string is kept when HSP is not initialized, and it
        // also replaces a null from the telephony service.
        String operator = "";
        if( HSPCore.isInitialized() ) {
        	TelephonyManager telManager = (TelephonyManager)ResourceUtil.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        	// The SIM operator is the MCC followed by the MNC of the SIM's provider, given as a
        	// digit string.
        	operator = telManager.getSimOperator();
        	if ( operator == null ) operator = "";
        }
        
        return operator;
    }

    /**
     * This method allows to get the user's telecom carrier name on the device.
     *
     * @return Telecom carrier name
     */
    public static String getCarrierName() {
        // Same rule as getCarrierCode: an empty string when uninitialized or when the telephony
        // service gives null.
        String operatorName = "";
    	if( HSPCore.isInitialized() ) {
            TelephonyManager telManager = (TelephonyManager)ResourceUtil.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            operatorName = telManager.getSimOperatorName();
            if ( operatorName == null ) operatorName = "";
    	}
        
        return operatorName;
    }

    /**
     * This method allows to call HSP Photo Pick API.
     *
     * @param callback Listen to the result of image pick from gallery
     * @see com.ixrorio.hsp.HSPUtil.HSPDownloadImageCB
     */
    public static void getSelectedImageFromGallery(final HSPDownloadImageCB callback) {
        // The photo pick page is opened with _gnbShow set to false. The _util_call entry in
        // AppBundle stays true while the page is open, and onClose clears it.
        HSPUiUri uri = HSPUiFactory.getUiUri("profile.myprofile.photopick");
        uri.setParameter("_gnbShow", "false");
        AppBundle.setBundle("_util_call", true);

        // The listener is registered before the page is launched, so it is already in place when
        // the page closes. It removes itself on its first close, so each call gets one answer.
        HSPUiLauncher.getInstance().addUiEventListener(new HSPUiLauncher.HSPUiEventListener() {
            @Override
            public void onClose() {
                HSPUiLauncher.getInstance().removeUiEventListener(this);
                AppBundle.setBundle("_util_call", null);
                // The picked image comes back only through the _crop_image bundle entry. It is
                // cleared after delivery so a later pick cannot report a bitmap left from this
                // one.
                if (AppBundle.getBundle("_crop_image") != null) {
                    callback.onImageDownload((Bitmap)(AppBundle.getBundle("_crop_image")), HSPResult.getSuccessResult("PHOTOSERVICE"));
                    AppBundle.setBundle("_crop_image", null);
                } else {
                    // No entry means nothing was picked, so the callback gets a null bitmap with
                    // NO_IMAGE under PHOTOSERVICE.
                    callback.onImageDownload((Bitmap)(AppBundle.getBundle("_crop_image")), HSPResult.getResult("PHOTOSERVICE", HSPResult.NO_IMAGE, null));
                }
            }

            @Override
            public void onShow() {
                //Not Used
            }

            @Override
            public void onRotate(int orientation) {
              //Not Used
            }

            @Override
            public void onHide() {
                //Not Used
            }

            @Override
            public void onUserInteraction() {
                //Not Used
            }
        });
        HSPUiLauncher.getInstance().launch(uri);
    }

    /**
     * Each result carries a fixed int code (0, 1 or 2) that getVal returns for callers that need a
     * number.
     */
    public enum HSPJogaResult {
        HSP_JOGA_AGREE(0),
        HSP_JOGA_CANCELED(1),
        HSP_JOGA_ALREADY_AGREED(2);

        private int value;

        private HSPJogaResult(int value) {
            this.value = value;
        }

        public int getVal() {
            return value;
        }
    }

    /**
     * This a interface to listen to the result of jogawebview 
     */
    public static interface HSPJogaWebViewCB {
        void onResult(HSPJogaResult jogaResult);
    }
    
    /**
     * This method allows to call HSP jogaWebView API.
     * <p> If the agreement was already given, the callback is called directly.
     *
     * @param callback Listen to the result whether you agreed
     * @see HSPJogaWebViewCB
     */
    public static void jogaWebView(final HSPJogaWebViewCB callback) {
    	// The agreement flag is read from the package-name preferences under auth.agreement, with
    	// false when absent. When it is true, the callback runs at once on the calling thread and
    	// no page is shown.
    	boolean isAgreementYes = PreferenceUtil.getPreferencesWithPackageNm(HSPCore.getInstance().getGameActivity()).getBoolean("auth.agreement", false);
    	if(isAgreementYes) {
    		callback.onResult(HSPJogaResult.HSP_JOGA_ALREADY_AGREED);
    	}else {
	    	// The page is launched whatever the load result is. The load is only awaited so that
	    	// the properties are present before the page URL is built.
	    	HSPServiceProperties properties = HSPCore.getInstance().getServiceProperties();
	        properties.loadServiceProperties(new HSPServiceProperties.HSPLoadServicePropertiesCB() {
	            @Override
	            public void onServicePropertiesLoad(HSPResult result) {
			    	HSPUiUri uri = HSPUiFactory.getUiUri("auth.welcome");
	    	        // The agreement page URL comes from AuthPageUrlUtil, after the service
	    	        // properties have loaded.
	    	        uri.setParameter("weburl", AuthPageUrlUtil.getAgreementPageUrl());
	    	        uri.setParameter("_topbarShow", "true");
	    	        uri.setParameter("_topbarCloseShow", "false");
	    	        HSPUiLauncher.getInstance().launch(uri);
	    	        // The listener is created once and kept in a static field. Later calls reuse
	    	        // it, and its onClose reports to the callback of the latest call.
	    	        jogaCallback = callback;
	    	        if(jogaListener == null) {
	    	        	jogaListener = new HSPUiLauncher.HSPUiEventListener() {
	                        @Override
	                        public void onClose() {
	                            // The listener removes itself on each close and is added again by
	                            // the next call, so it stays registered only while a page launched
	                            // here is open.
	                            HSPUiLauncher.getInstance().removeUiEventListener(this);
	                            // The flag is read again after the page closes. True means the
	                            // user agreed on the page; false or a missing flag counts as
	                            // canceled.
	                            boolean isAgreementYes = PreferenceUtil.getPreferencesWithPackageNm(HSPCore.getInstance().getGameActivity()).getBoolean("auth.agreement", false);
	                        	if(isAgreementYes) {
	                        		jogaCallback.onResult(HSPJogaResult.HSP_JOGA_AGREE);
	                        	}else {
	                        		jogaCallback.onResult(HSPJogaResult.HSP_JOGA_CANCELED);
	                        	}
	                        }
	                        
	                        @Override
	                        public void onShow() {
	                            //Not Used
	                        }

	                        @Override
	                        public void onRotate(int orientation) {
	                          //Not Used
	                        }

	                        @Override
	                        public void onHide() {
	                            //Not Used
	                        }

	                        @Override
	                        public void onUserInteraction() {
	                            //Not Used
	                        }
	                    };
	    	        }
	    	        // Registered only after the launch call has returned.
	    	        HSPUiLauncher.getInstance().addUiEventListener(jogaListener);
	            }
	        });
    	}
    }

    /** 
     * Listens to the result of alertViewWithToastTerms.<p>
     * alertViewWithToastTerms shows the ToastGame terms view.
     * <p> When there is no USIM or the country is not KR, the callback gets true directly.
     */
    public interface HSPAlertViewWithToastTermsCB {
        void onCheckResult(Boolean blnAgree);
    }

    /**
     * The no-SIM and non-KR answers are given at once on the calling thread. The answers that
     * follow the terms view are posted to the UI thread.
     */
    public static void alertViewWithToastTerms(final Activity activity, final HSPAlertViewWithToastTermsCB callback) {
        Log.i(TAG, "alertViewWithToastTerms()");
        final String simCountry = LocaleUtil.getSimCountry();

        if (TextUtils.isEmpty(simCountry)) {
            Log.i(TAG, "there is no usim");
            callback.onCheckResult(true);
        } else {
            // Compared without case, so kr and KR both lead to the terms path. Any other non-empty
            // SIM country skips the terms and counts as agreed.
            if (!"KR".equalsIgnoreCase(simCountry)) {
                Log.i(TAG, "there is not korea usim");
                callback.onCheckResult(true);
            } else {
                HSPServiceProperties properties = HSPCore.getInstance().getServiceProperties();
                properties.loadServiceProperties(new HSPServiceProperties.HSPLoadServicePropertiesCB() {
                    @Override
                    public void onServicePropertiesLoad(HSPResult result) {
                        // A failed load counts as not agreed; a domain other than ToastGame has no
                        // terms to agree to, like a SIM outside KR.
                        if (!result.isSuccess()) {
                            Log.d(TAG, "there is error with getting LNC Info");
                            callback.onCheckResult(false);
                        } else if (!HSPServiceDomain.isToastGame()) {
                            Log.d(TAG, "it is for only ToastGame");
                            callback.onCheckResult(true);
                        } else {
                            // Kept in a final local so the close listener below can match this
                            // exact object.
                            final HSPUiUri termsUrl = HSPUiFactory.getUiUri("supports.terms.alert.view");
                            termsUrl.setParameter("_gnbShow", "false");
                            termsUrl.setParameter("_closecurrentview", "true");
                            termsUrl.setParameter("_topbarShow", "false");
                            HSPUiLauncher.getInstance().launch(termsUrl);
                            ViewEventManager.addCloseViewEventListener(new ViewEventManager.CloseViewEventListener() {

                                @Override
                                public void onCloseView(HSPUiUri uiUri) {
                                    // Matched by reference, not by content: only the object
                                    // launched here, or a null URI, ends the wait. Closes of other
                                    // views are ignored, and the listener stays registered for
                                    // them.
                                    if (uiUri == null ||uiUri == termsUrl) {
                                        Log.d(TAG, "CloseViewEvent.onCloseView: " + uiUri);
                                        ViewEventManager.removeCloseViewEventListener(this);

                                        // The terms view leaves its answer in AppBundle under
                                        // RETURN_PARAM. No entry is treated as not agreed.
                                        final Object returnObj = AppBundle.getBundle(ToastTermsView.RETURN_PARAM);
                                        if (returnObj == null) {
                                            UiThreadUtil.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    callback.onCheckResult(false);
                                                }
                                            });
                                        } else {
                                            // The stored value must be a Boolean, since it is
                                            // cast. It is removed before reporting, so the next
                                            // terms view starts without an old answer.
                                            boolean returnVal = (Boolean) returnObj;
                                            AppBundle.removeBundle(ToastTermsView.RETURN_PARAM);
                                            if (returnVal) {
                                                UiThreadUtil.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        callback.onCheckResult(true);
                                                    }
                                                });
                                            } else {
                                                UiThreadUtil.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        callback.onCheckResult(false);
                                                    }
                                                });
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    public interface HSPIxrorioCheckUserAuthValidCB {
        /**
         * Receives the parsed response of the check-auth URL.
         * @param hspResult result of the check
         * @param lastAuthDt last authentication date, empty if unknown
         * @param isAuthTarget whether the user has to authenticate
         */
        void onCheckResult(HSPResult hspResult, String lastAuthDt, boolean isAuthTarget );
    }

    /**
     * This method allows you to call HSP checkIxrorioUserAuthValid API.<p>
     * It is supported only in the Ixrorio domain, or in the NE-Game domain with a ixrorio login.
     * <p> this API should be used AFTER log in
     *
     * @param callback : Listen to the result of the check
     * @see HSPIxrorioCheckUserAuthValidCB
     */
    public static void checkIxrorioUserAuthValid(final HSPIxrorioCheckUserAuthValidCB callback) {
        Log.i(TAG, "checkIxrorioUserAuthValid() :  ");

        // The guards run in a fixed order, and each failure answers at once on the calling thread.
        // No launching info gives NOT_LOGGED_IN, an empty check URL or an unsupported domain gives
        // 4109, and an empty member ID gives INVALID_USING_API.
        if ( LncInfoManager.getLaunchingInfoMap() == null) {
            callback.onCheckResult(HSPResult.getResult("HSPSERVICE", HSPResult.NOT_LOGGED_IN, "you must login before this action"),"", false);
        }
        else if (LncInfoManager.getCheckAuthUrl() == null || StringUtil.isEmpty(LncInfoManager.getCheckAuthUrl())) {
            Log.d(TAG, "getCheckAuthUrl is null ");
            callback.onCheckResult(HSPResult.getResult("HSPSERVICE", 4109, "we don't allow you use this api in this domain"),"" ,false);
        }
        else if (!HSPServiceDomain.isIxrorio() && !(HSPServiceDomain.isNeGame() && HSPServiceDomain.isIdpLogin("ixrorio"))) {
            Log.d(TAG, "the Domain is not supported : " + HSPServiceDomain.getServiceDomain());
            callback.onCheckResult(HSPResult.getResult("HSPSERVICE", 4109, "we don't allow you use this api in this domain"),"" ,false);
        } else {
            if (StringUtil.isEmpty(HSPCore.getInstance().getMemberID())) {
                Log.d(TAG, "getMemberID is null");
                callback.onCheckResult(HSPResult.getResult("HSPSERVICE", HSPResult.INVALID_USING_API, "we don't allow you use this api because you don't have ixrorio ID"),"" ,false);
            } else {
                // Each answer branch of the pool task below closes this progress dialog before or
                // after posting its answer.
                DialogManager.showProgressDialog();
                HSPThreadPoolManager.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Only an Accept-Encoding header is sent. The member ID goes in the
                        // memberId query parameter.
                        List<NameValuePair> header = new ArrayList<NameValuePair>();
                        header.add(new BasicNameValuePair("Accept-Encoding", "gzip, compress"));
                        HttpUtil.HttpResult httpResult;
                        try {
                            httpResult = HttpUtil.queryRESTUrlWithGET(LncInfoManager.getCheckAuthUrl() + "?memberId=" + HSPCore.getInstance().getMemberID(), header, HttpUtil.ResponseType.STRING);
                        }catch(Exception e) {
                            Log.d(TAG, "there is something network error");
                            DialogManager.closeAllProgressDialog();
                            UiThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onCheckResult(HSPResult.getResult("HSPSERVICE", HSPResult.NETWORK_ERROR, "there is something network error"),"" ,false);
                                }
                            });
                            return;
                        }

                        // A null result or any status other than 200 also ends as NETWORK_ERROR.
                        if (httpResult != null && httpResult.getStatusCode() == HttpURLConnection.HTTP_OK) {
                            final String responseJson = (String)httpResult.getContent();
                            // A body with no opening brace is answered with 4103 before any
                            // parsing.
                            int startIdx = responseJson.indexOf("{");

                            if (startIdx < 0) {
                                Log.d(TAG, "there is no Data");
                                DialogManager.closeAllProgressDialog();
                                UiThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onCheckResult(HSPResult.getResult("HSPSERVICE", HSPResult.JSON_PARSING, "there is no Data"),"" ,false);
                                    }
                                });
                                return;
                            }

                            // only the first {...} block of the response is parsed
                            final String responseJsonData = responseJson.subSequence(responseJson.indexOf("{"), responseJson.indexOf("}") +1).toString();
                            Log.d(TAG, "getAuth result: " + responseJson);

                            // Parsing runs on the UI thread, so every callback call made while
                            // parsing runs there too.
                            UiThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject json = new JSONObject(responseJsonData);
                                        // A statusCode of 0 means success. Any other value becomes
                                        // the result code, with statusMsg as its message.
                                        int resultCode = json.getInt("statusCode");

                                        if (resultCode == 0) {
                                        	String lastAuthDt = "";

                                            // lastAuthDt is optional: a missing key falls back to
                                            // the empty string instead of failing the whole
                                            // result.
                                            try {
                                            	lastAuthDt = json.getString("lastAuthDt");
                                                if (lastAuthDt == null) lastAuthDt = "";
                                            } catch (Exception e) {
                                            	lastAuthDt = "";
                                            }
                                            
                                            boolean isAuthTarget = false;
                                            // isAuthTarget is required: a missing key throws, and
                                            // the outer catch reports JSON_PARSING. Only Y, in
                                            // either case, counts as true.
                                            if ("Y".equalsIgnoreCase(json.getString("isAuthTarget"))) isAuthTarget = true;
                                            callback.onCheckResult(HSPResult.getSuccessResult("HSPSERVICE"), lastAuthDt, isAuthTarget);
                                        } else {
                                            String statusMsg = json.getString("statusMsg");
                                            callback.onCheckResult(HSPResult.getResult("HSPSERVICE", resultCode, statusMsg),"" ,false );
                                        }
                                    } catch (Exception e) {
                                        Log.e(TAG, "json error : " + e.getMessage());
                                        callback.onCheckResult(HSPResult.getResult("HSPSERVICE", HSPResult.JSON_PARSING, "there is no Data"),"" ,false );
                                    }
                                }
                            });

                            DialogManager.closeAllProgressDialog();
                        }
                        else {
                            Log.d(TAG, "there is something network error");
                            DialogManager.closeAllProgressDialog();
                            UiThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onCheckResult(HSPResult.getResult("HSPSERVICE", HSPResult.NETWORK_ERROR, "there is something network error"),"" ,false);
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * This method allows to get the Ixrorio re-auth URL.<p>
     * The URL is built from the re-auth URL of the launching info, the game, ticket, member and zone.
     * <p> this API should be used AFTER log in
     *
     * @return returning the Ixrorio-RE-auth-URL, or null if not logged in
     */
    public static String ixrorioUserAuthValidUrl() {
        Log.i(TAG, "ixrorioUserAuthValidUrl()");
        if ( LncInfoManager.getLaunchingInfoMap() == null) {
            Log.d(TAG, "you must login before this action");
            return null;
        }
        else {
            // The configured zone is mapped to the hspZone value without regard to case. The first
            // name compared gives real, REAL-KR gives real-old, ALPHA-KR gives alpha, and any
            // other value, null included, gives dev. So alpha-kr also gives alpha.
            String launchingZone = HSPConfiguration.getInstance(ResourceUtil.getContext()).getLaunchingZone();
            if ("KAKAOGAME".equalsIgnoreCase(launchingZone)) {
            	launchingZone = "real";
			} else if ("REAL-KR".equalsIgnoreCase(launchingZone)) {
				launchingZone = "real-old";
			} else if ("ALPHA-KR".equalsIgnoreCase(launchingZone)) {
				launchingZone = "alpha";
			} else {
				launchingZone = "dev";
			}

            // Example: game number 7, ticket T, member number 9 and zone ALPHA-KR give the re-auth
            // URL followed by ?gameNo=7&authTicket=T&memberNo=9&hspZone=alpha.
            String returnUrl = LncInfoManager.getReAuthUrl() + "?gameNo=" + HSPCore.getInstance().getGameNo()
                    + "&authTicket=" + HSPCore.getInstance().getTicket()
                    + "&memberNo=" + HSPCore.getInstance().getMemberNo()
                    + "&hspZone=" + launchingZone;

            return returnUrl;
        }
    }

    /**
     * finalCertifDate is empty when unknown and on every failure, and isCertifTarget is false on
     * every failure.
     */
    public interface HSPToastCheckUserAuthValidCB {
        void onCheckResult(HSPResult hspResult, String finalCertifDate, boolean isCertifTarget );
    }

    /**
     * This method allows you to call HSP checkToastUserAuthValid API.<p>
     * It is supported only in the ToastGame domain.
     * <p> this API should be used AFTER log in
     *
     * @param callback : Listen to the result of the check
     * @see HSPToastCheckUserAuthValidCB
     */
    public static void checkToastUserAuthValid(final HSPToastCheckUserAuthValidCB callback) {
        Log.i(TAG, "checkToastUserAuthValid() :  ");

        // Same guard order and result codes as checkIxrorioUserAuthValid, except that only the
        // isToastGame domain passes.
        if ( LncInfoManager.getLaunchingInfoMap() == null) {
            callback.onCheckResult(HSPResult.getResult("HSPSERVICE", HSPResult.NOT_LOGGED_IN, "you must log in before this action"),"", false);
        }
        else if (LncInfoManager.getCheckAuthUrl() == null || StringUtil.isEmpty(LncInfoManager.getCheckAuthUrl())) {
            Log.d(TAG, "getCheckAuthUrl is null ");
            callback.onCheckResult(HSPResult.getResult("HSPSERVICE", 4109, "we don't allow you use this api in this domain"),"" ,false);
        }
        else if (!HSPServiceDomain.isToastGame()) {
            Log.d(TAG, "the Domain is not supported : " + HSPServiceDomain.getServiceDomain());
            callback.onCheckResult(HSPResult.getResult("HSPSERVICE", 4109, "we don't allow you use this api in this domain"),"" ,false);
        } else {
            if (StringUtil.isEmpty(HSPCore.getInstance().getMemberID())) {
                Log.d(TAG, "getMemberID is null");
                callback.onCheckResult(HSPResult.getResult("HSPSERVICE", HSPResult.INVALID_USING_API, "we don't allow you use this api because you don't have been logged in toastgame"),"" ,false);
            } else {
                DialogManager.showProgressDialog();
                HSPThreadPoolManager.execute(new Runnable() {
                    @Override
                    public void run() {
                        List<NameValuePair> header = new ArrayList<NameValuePair>();
                        header.add(new BasicNameValuePair("Accept-Encoding", "gzip, compress"));
                        HttpUtil.HttpResult httpResult;
                        try {
                            // The Toast endpoint takes the member ID as idNo, where the Ixrorio
                            // check sends memberId.
                            httpResult = HttpUtil.queryRESTUrlWithGET(LncInfoManager.getCheckAuthUrl() + "?idNo=" + HSPCore.getInstance().getMemberID(), header, HttpUtil.ResponseType.STRING);
                        }catch(Exception e) {
                            Log.d(TAG, "there is something network error");
                            DialogManager.closeAllProgressDialog();
                            UiThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onCheckResult(HSPResult.getResult("HSPSERVICE", HSPResult.NETWORK_ERROR, "there is something network error"),"" ,false);
                                }
                            });
                            return;
                        }

                        if (httpResult != null && httpResult.getStatusCode() == HttpURLConnection.HTTP_OK) {
                            final String responseJson = (String)httpResult.getContent();
                            // Only the presence of { is checked here. Unlike the other check, the
                            // whole body is later given to JSONObject, not a cut-out block.
                            int startIdx = responseJson.indexOf("{");

                            if (startIdx < 0) {
                                Log.d(TAG, "there is no Data");
                                DialogManager.closeAllProgressDialog();
                                UiThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onCheckResult(HSPResult.getResult("HSPSERVICE", HSPResult.JSON_PARSING, "there is no Data"),"" ,false);
                                    }
                                });
                                return;
                            }


                            UiThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                    	Log.i(TAG, "responseJson : " + responseJson);
                                        JSONObject json = new JSONObject(responseJson);
                                        // The status sits in a nested header object.
                                        // header.resultCode must be an Integer, since it is cast,
                                        // and header.resultMessage carries the error text. The
                                        // date and target flag are read from the top level
                                        // instead.
                                        JSONObject headerJson = (JSONObject)json.get("header");
                                        int resultCode = (Integer)headerJson.get("resultCode");

                                        if (resultCode == 0) {
                                            String finalCertifDate = "";

                                            try {
                                                // finalCertifDate is optional like lastAuthDt.
                                                // certifTargetYn is required, and only Y, in either
                                                // case, gives true.
                                                finalCertifDate = json.getString("finalCertifDate");
                                                if (finalCertifDate == null) finalCertifDate = "";
                                            } catch (Exception e) {
                                                finalCertifDate = "";
                                            }

                                            boolean certifTargetYn = false;
                                            if ("Y".equalsIgnoreCase(json.getString("certifTargetYn"))) certifTargetYn = true;
                                            callback.onCheckResult(HSPResult.getSuccessResult("HSPSERVICE"), finalCertifDate, certifTargetYn);
                                        } else {
                                            String statusMsg = (String) headerJson.get("resultMessage");
                                            callback.onCheckResult(HSPResult.getResult("HSPSERVICE", resultCode, statusMsg),"" ,false );
                                        }
                                    }
                                    catch (Exception e) {
                                        Log.e(TAG, "json error : " + e.getMessage());
                                        // Parse failures report a fixed code with the raw body
                                        // appended to the message, so the caller can see what
                                        // could not be read.
                                        callback.onCheckResult(HSPResult.getResult("HSPSERVICE", -2130657280, "json data error"+responseJson),"" ,false );
                                    }
                                }
                            });

                            DialogManager.closeAllProgressDialog();
                        } 
                        else {
                            Log.d(TAG, "there is something network error");
                            DialogManager.closeAllProgressDialog();
                            UiThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onCheckResult(HSPResult.getResult("HSPSERVICE", HSPResult.NETWORK_ERROR, "there is something network error"),"" ,false);
                                }
                            });
                        }
                    }
                });
            }
        }
    }
    /**
     * Picks the certifReason parameter of toastUserAuthValidUrl. The two types are compared there
     * through getVal.
     */
    public static enum HSPUserAuthValidType {
        HSP_TOAST_REAUTH_PAYMENT_TYPE(0),
        HSP_TOAST_REAUTH_TYPE(1);

        private int value;

        private HSPUserAuthValidType(int value) {
            this.value = value;
        }

        public int getVal() {
            return value;
        }

    }

    /**
     * This method allows to get the Toast re-auth URL.<p>
     * The URL is built from the re-auth URL of the launching info and the client ID of the last login IdP.
     * <p> this method should be used AFTER log in with an IdP, not as guest
     * @param type : Type is 2units "HSP_TOAST_REAUTH_PAYMENT_TYPE" / "HSP_TOAST_REAUTH_TYPE".
     *             The different between two types is the certifReason value
     * @return returning : the Toast-ReAuth-URL, or null
     */
    public static String toastUserAuthValidUrl(HSPUserAuthValidType type) {
        Log.i(TAG, "toastUserAuthValidUrl()");
        if ( LncInfoManager.getLaunchingInfoMap() == null) {
            Log.d(TAG, "you must login before this action");
            return null;
        }
        else {
            // token stays null when no saved login data is found. Otherwise the auto-login token
            // is URL-encoded before it is appended.
            String token = null;
            String returnUrl;
            if (AuthDataManager.loadLoginAuthDataNeo() != null) {
                token = StringUtil.getUrlEncodedString(AuthDataManager.loadLoginAuthDataNeo().getAutoLoginToken());
            }

            // The last login provider is read from the default preferences. An empty value or
            // guest means there was no IdP login, so no URL is built.
            String lastLoginOAuthProvider = PreferenceUtil.getPreferences().getString("last.login.oauthprovider", null);

            if (StringUtil.isEmpty(lastLoginOAuthProvider) || lastLoginOAuthProvider.equalsIgnoreCase("guest")) {
                Log.e(TAG, "you must login with idp, not guest");
                return null;
            }
            else if ("line".equalsIgnoreCase(lastLoginOAuthProvider)) {
                lastLoginOAuthProvider = "linegame";
            }

            // The client ID of that IdP in the launching info becomes the clientId parameter.
            LncIdpInfo lncIdpInfo = LncInfoManager.getIdpInfo(lastLoginOAuthProvider);
            String hspClientId = lncIdpInfo.getClientId();

            // nextUrl is a fixed in-app close target, and the token goes in the access_token
            // parameter.
            returnUrl = LncInfoManager.getReAuthUrl() + "?clientId=" + hspClientId
                    + "&nextUrl=hsp://closeView"
                    + "&access_token=" + token;

            // HSP_TOAST_REAUTH_TYPE adds certifReason=reauth. Any other type, which here means the
            // payment type, adds certifReason=Identification.
            if (type.getVal() == HSPUserAuthValidType.HSP_TOAST_REAUTH_TYPE.getVal()) {
                returnUrl = returnUrl + "&certifReason=reauth";
            }
            else {
                returnUrl = returnUrl + "&certifReason=Identification";
            }

            return returnUrl;
        }
    }

    public static interface HSPAlertViewWithAgeRequirementCB {
        void onCheckResult(final HSPAgeRequirement hsp_requirement);
    }

    /**
     * Each answer carries a fixed int code from 0 to 3 that getVal returns.
     */
    public enum HSPAgeRequirement {
        HSP_KID_NOT_PERMITTED_BY_PARENTS(0),
        HSP_KID_PERMITTED_BY_PARENTS(1),
        HSP_ADULT(2),
        HSP_ALREADY_AUTHENTICATED_AS_ADULT(3);

        private int value;

        private HSPAgeRequirement(int value) {
            this.value = value;
        }

        public int getVal() {
            return value;
        }

    }

    private static enum CheckAdultResult {
        HSP_KID_NOT_PERMITTED_BY_PARENTS(0),
        HSP_KID_PERMITTED_BY_PARENTS(1),
        HSP_ADULT(2),
        HSP_ALREADY_AUTHENTICATED_AS_ADULT(3);

        private int value;

        private CheckAdultResult(int value) {
            this.value = value;
        }

        public int getVal() {
            return value;
        }

    }

    /**
     * This method allows to check adult or not.<p>
     * The result is passed to the callback as one of the {@link HSPAgeRequirement} values.
     *
     * @param activity Activity showing the dialogs
     * @param callback Listen to the result of the age check
     */
    public static void alertViewWithAgeRequirement(final Activity activity, final HSPAlertViewWithAgeRequirementCB callback) {
        Log.i(TAG, "alertViewWithAgeRequirement()");

        // Every domain other than Ixrorio is reported as a kid not permitted by the parents, with
        // no dialog shown.
        if (!HSPServiceDomain.isIxrorio()) {
            callback.onCheckResult(HSPAgeRequirement.HSP_KID_NOT_PERMITTED_BY_PARENTS);
        }
        else {
            // The adult flag is stored in the preferences kept per game number. Once it is true,
            // later calls answer HSP_ALREADY_AUTHENTICATED_AS_ADULT without any dialog.
            final SharedPreferences pref = PreferenceUtil.getPreferencesWithGameNo();
            final SharedPreferences.Editor editor = pref.edit();

            if (pref.getBoolean("HSP_ALREADY_AUTHENTICATED_AS_ADULT", false)) {
                callback.onCheckResult(HSPAgeRequirement.HSP_ALREADY_AUTHENTICATED_AS_ADULT);
            }
            else {
                // The first listener is paired with the hsp.auth.check.adult.ok text and the
                // second with hsp.auth.check.adult.no. The callback fires only from these
                // listeners.
                DialogManager.showAlertDialogWithOkCancelButtonWithActivity(
                        activity,
                        ResourceUtil.getString("hsp.auth.check.adult"),
                        ResourceUtil.getString("hsp.auth.check.adult.ok"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // This listener stores false and then opens a second dialog about
                                // parental permission. Its two listeners report
                                // HSP_KID_PERMITTED_BY_PARENTS and
                                // HSP_KID_NOT_PERMITTED_BY_PARENTS.
                                if (editor != null)  {
                                    editor.putBoolean("HSP_ALREADY_AUTHENTICATED_AS_ADULT", false);
                                    editor.commit();
                                }

                                DialogManager.showAlertDialogWithOkCancelButtonWithActivity(
                                        activity,
                                        ResourceUtil.getString("hsp.auth.check.adult.permit"),
                                        ResourceUtil.getString("hsp.auth.check.adult.ok"),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                callback.onCheckResult(HSPAgeRequirement.HSP_KID_PERMITTED_BY_PARENTS);

                                            }
                                        },
                                        ResourceUtil.getString("hsp.auth.check.adult.no"),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                callback.onCheckResult(HSPAgeRequirement.HSP_KID_NOT_PERMITTED_BY_PARENTS);
                                            }
                                        }
                                );


                                // The first dialog is dismissed only after the second one has been
                                // requested.
                                dialog.dismiss();
                            }
                        },
                        ResourceUtil.getString("hsp.auth.check.adult.no"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // This listener reports HSP_ADULT and stores true, so later calls
                                // skip both dialogs.
                                callback.onCheckResult(HSPAgeRequirement.HSP_ADULT);
                                if (editor != null) {
                                    editor.putBoolean("HSP_ALREADY_AUTHENTICATED_AS_ADULT", true);
                                    editor.commit();
                                }
                            }
                        }
                );

            }
        }
    }

    public static interface HSPAddressBookInfoCB {
        void onReceive(List<AddressBookPersonalInfo> resultList, HSPResult result);
    }

    /**
     * This method allows to get an addressbook from the addressbook list.
     *
     * @param callback Listen to the result of getting a contact
     * @see HSPAddressBookInfoCB
     */
    public static void queryAddressBookInfos(final HSPAddressBookInfoCB callback) {
        Log.i(TAG, "queryAddressBookInfos()");

        // A new ContactsWrapperImpl is installed on every call, before the contacts are loaded.
        ContactsWrapper.setImpl(new ContactsWrapperImpl());
        ContactProvider.loadAllContacts(new ContactProvider.LoadContactsCB() {
            @Override
            public void onLoadContacts(List<Contact> contactList, HSPResult result) {
                // On success, each contact is copied into a new AddressBookPersonalInfo with only
                // its name and phone number, in the order the provider gave them. On failure the
                // list is null, and the provider's result is passed on unchanged.
                if (result.isSuccess()) {
                    List<AddressBookPersonalInfo> resultList = new ArrayList<AddressBookPersonalInfo>();

                    for (Contact contact : contactList) {
                        AddressBookPersonalInfo resultObj = new AddressBookPersonalInfo();
                        resultObj.setName(contact.getName());
                        resultObj.setPhoneNo(contact.getPhoneNum());
                        resultList.add(resultObj);
                        Log.i(TAG, "resultObj : " + resultObj);
                    }

                    callback.onReceive(resultList, result);
                }
                else {
                    callback.onReceive(null, result);
                }
            }
        });
    }
}
