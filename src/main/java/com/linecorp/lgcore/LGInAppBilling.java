/*
 * Wraps an in-app billing library for Google Play purchases: it configures the library, checks a
 * server-side purchase reservation against store product details, builds the purchase request, and
 * starts the purchase. The five-argument constructor starts the Google plugin setup, and its setup
 * listener decides whether product details can be queried. checkAndSetInputBillingModel validates
 * a reservation against getProductDetails and stores the request in the static purchaseInfo, which
 * doPurchase then sends with the registered BillingListener. checkReservationResult blocks its
 * caller until an HTTP check answers, and onActivityResult hands the purchase screen's result back
 * to the plugin.
 */
package com.linecorp.lgcore;

import android.content.Intent;
import android.text.TextUtils;

import com.linecorp.game.commons.android.Log;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.linecorp.game.network.android.http.ResultListener;
import com.linecorp.game.network.android.http.domain.Response;
import com.linecorp.game.network.android.service.ServerCommunicator;
import com.linecorp.lgcore.enums.LGCoreActivityResult;
import com.linecorp.lgcore.enums.LGCoreErrorCode;
import com.linecorp.lgcore.enums.LGCoreStatus;
import com.linecorp.lgcore.model.LGInAppBillingModel;
import com.linecorp.lgcore.model.LGProductInfoModel;
import com.linecorp.lgcore.model.LGPurchaseReservationModel;
import com.linecorp.lgcore.util.LGResourceUtil;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Semaphore;

import javax.annotation.Nullable;

import jp.naver.common.android.billing.BillingConfig;
import jp.naver.common.android.billing.BillingListener;
import jp.naver.common.android.billing.BillingResult;
import jp.naver.common.android.billing.BillingShopApiHandler;
import jp.naver.common.android.billing.InAppBilling;
import jp.naver.common.android.billing.PG;
import jp.naver.common.android.billing.PurchaseInfo;
import jp.naver.common.android.billing.google.BillingManagerGooglePlugin;
import jp.naver.common.android.billing.google.GoogleConfig;
import jp.naver.common.android.billing.google.iab3.IabHelper;
import jp.naver.common.android.billing.google.iab3.IabResult;
import jp.naver.common.android.billing.google.iab3.SkuDetailResult;
import jp.naver.common.android.billing.google.iab3.SkuDetails;

@SuppressWarnings("deprecation")
public class LGInAppBilling {

	private static final String TAG = "LGInAppBilling";

	private final Gson gson = new Gson();

	private boolean isDebugMode = false;

	/**
	 * Fallback used until a listener is passed to the five-argument constructor or to
	 * setInAppBillingListeners; it only logs an error, so purchase results are lost without a
	 * custom listener.
	 */
	private BillingListener billingListener = new BillingListener() {

		@Override
		public void onPurchaseResult(BillingResult billingResult) {
			Log.e(TAG, "data going through default billing listener, you should setup a custom billing listener!");
		}
	};

	/**
	 * Expected cpId that every reservation must match; built in the constructors from the appId.
	 */
	private String internalCpId = "";

	/**
	 * Set only through setUseSkuDetails, normally from setupListener once IAB setup finishes;
	 * while false, getProductDetails returns an empty list and purchases fail the market check.
	 */
	private boolean canUseSkuDetails = false;
	/**
	 * Status code from the latest reservation check: 99 after a reset in
	 * checkAndSetInputBillingModel, 0 on a match, 2 on a mismatch and 91 on a network or HTTP
	 * failure.
	 */
	private int reservationCheckResult = 99;

	/**
	 * Static, so it is shared by all instances; each successful checkAndSetInputBillingModel
	 * overwrites it, and doPurchase reads it.
	 */
	@Nullable
	private static PurchaseInfo purchaseInfo;

	/**
	 * Set only by the five-argument constructor and cleared by setUseSkuDetails; dispose checks it
	 * for null before use.
	 */
	@Nullable
	private BillingManagerGooglePlugin googlePlugin;

	@Deprecated
	public LGInAppBilling(final String appId, final String phase, final String logLevel) {
		// A phase other than "real", compared without case, turns on debug mode; a log level other
		// than "none" then forces debug mode on in every case.
		if (phase.equalsIgnoreCase("real")) {
			isDebugMode = false;
		} else {
			isDebugMode = true;
		}

		if (!logLevel.equalsIgnoreCase("none")) {
			Log.d(TAG, "Log level is not NONE, then we set debugmode(" + isDebugMode + ".");
			isDebugMode = true;
			Log.d(TAG, "isDebugMode:" + isDebugMode);
		}

		// Drops the first two characters of appId, so "ab1234" becomes "1234_GG"; an appId shorter
		// than two characters throws StringIndexOutOfBoundsException.
		this.internalCpId = appId.substring(2) + "_GG";

		Log.d(TAG, "internalCpId:" + internalCpId + ", appId:" + appId);
		Log.d(TAG, "check applicationContext:" + LGResourceUtil.getContext().getApplicationContext());

		BillingConfig.setDebug(isDebugMode);
		BillingManagerGooglePlugin.create();

		// Library initialisation is posted to the UI thread, so it runs after the constructor
		// returns rather than inside it.
		LGResourceUtil.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				InAppBilling.initBilling(LGResourceUtil.getContext().getApplicationContext());
			}
		});
	}

	/**
	 * Unlike the deprecated constructor, this one starts IAB setup with setupListener, registers
	 * the listener and shop API handler, and sets the purchase request code that onActivityResult
	 * later matches.
	 */
	public LGInAppBilling(final String appId, final String phase, final String logLevel,
			BillingListener billingListener, final BillingShopApiHandler shopApiHandlerIn) {

		if (phase.equalsIgnoreCase("real")) {
			isDebugMode = false;
		} else {
			isDebugMode = true;
		}

		if (!logLevel.equalsIgnoreCase("none")) {
			Log.d(TAG, "Log level is not NONE, then we set debugmode(" + isDebugMode + ".");
			isDebugMode = true;
			Log.d(TAG, "isDebugMode:" + isDebugMode);
		}

		this.internalCpId = appId.substring(2) + "_GG";

		Log.d(TAG, "internalCpId:" + internalCpId + ", appId:" + appId);
		Log.d(TAG, "check applicationContext:" + LGResourceUtil.getContext().getApplicationContext());

		BillingConfig.setDebug(isDebugMode);

		BillingManagerGooglePlugin.create();

		// Field initialisers run before the constructor body, so setupListener already exists when
		// it is passed to setupIAB here.
		googlePlugin = (BillingManagerGooglePlugin) PG.GOOGLE.getPlugin();
		googlePlugin.setupIAB(LGResourceUtil.getContext().getApplicationContext(), setupListener);

		this.billingListener = billingListener;

		// Sets a static global, so the most recently built instance decides the request code for
		// all of them.
		GoogleConfig.requestCodePurchase = LGCoreActivityResult.BILLING_REQUEST_CODE_FOR_PURCHASE.getCode();

		LGResourceUtil.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				InAppBilling.initBilling(LGResourceUtil.getContext().getApplicationContext());
				InAppBilling.setShopServer("SHOP_GOOGLE", shopApiHandlerIn);
			}
		});
	}

	private void setFailLog(String billingGWUrl) {

		String sendUrl;
		if (isDebugMode) {
			sendUrl = billingGWUrl + "/register/log";
		} else {

			if (billingGWUrl.startsWith("https://")) {
				sendUrl = billingGWUrl;
			} else if (billingGWUrl.startsWith("http://")) {
				sendUrl = "https://" + billingGWUrl.substring("http://".length());
			} else {
				sendUrl = "https://" + billingGWUrl;
			}
			sendUrl += "/register/log";
		}

		Log.d(TAG, "failLog url:" + sendUrl);

		InAppBilling.setFailLog(LGResourceUtil.getContext().getApplicationContext(), sendUrl);

	}

	@Deprecated
	public void setInAppBillingListeners(BillingListener billingListener, final BillingShopApiHandler shopApiHandlerIn) {
		this.billingListener = billingListener;
		InAppBilling.setShopServer("SHOP_GOOGLE", shopApiHandlerIn);
	}

	/**
	 * Releases the IAB connection if the plugin is still held, then the library's context;
	 * googlePlugin is not cleared afterwards.
	 */
	public void dispose() {
		Log.d(TAG, "dispose.");

		if (googlePlugin != null) {
			googlePlugin.disposeIab();
		}
		InAppBilling.onDestroyContext();
	}

	/**
	 * Runs a fixed chain of checks: reservation status and order id, cpId present and equal to
	 * internalCpId, product, price and currency present, product found in the store, and price and
	 * currency equal to the store's values. It returns the first failure's error code, or
	 * STAT_SUCCESS after storing purchaseInfo for doPurchase.
	 */
	public int checkAndSetInputBillingModel(String mid, String gameToken, String billingGWUrl, String proxyUrl,
			LGInAppBillingModel lgInAppBillingModel) {

		Log.d(TAG, "mid:" + mid + ", billingGWUrl:" + billingGWUrl + ", reservationCheckResult:"
				+ reservationCheckResult);
		int returnValue;
		// Resets the shared result so a later checkReservationResult starts from 99.
		reservationCheckResult = 99;

		// The status is parsed as an integer, so a non-numeric reservationStatus throws
		// NumberFormatException instead of returning an error code.
		if (Integer.parseInt(lgInAppBillingModel.reservationStatus()) != LGCoreStatus.STAT_SUCCESS.getCode()
				|| TextUtils.isEmpty(lgInAppBillingModel.reservationOrderId())) {
			Log.d(TAG, "billing reservation fail:" + lgInAppBillingModel.reservationStatus());
			returnValue = LGCoreErrorCode.LGCORE_ERROR_PURCHASE_RESERVATION_FAIL.getCode();
		} else {
			if (TextUtils.isEmpty(lgInAppBillingModel.cpId())) {
				Log.d(TAG, "input cpid is null." + lgInAppBillingModel.cpId());
				returnValue = LGCoreErrorCode.LGCORE_ERROR_PURCHASE_INVALID_PARAMETER.getCode();
			} else {
				Log.e(TAG, "checks CPID:" + lgInAppBillingModel.cpId() + ", internalCp:" + internalCpId);
				if (!internalCpId.equals(lgInAppBillingModel.cpId())) {
					Log.d(TAG, "invalid cpId:" + lgInAppBillingModel.cpId());
					returnValue = LGCoreErrorCode.LGCORE_ERROR_PURCHASE_INVALID_PARAMETER.getCode();
				} else {
					if (TextUtils.isEmpty(lgInAppBillingModel.productId())
							|| TextUtils.isEmpty(lgInAppBillingModel.price())
							|| TextUtils.isEmpty(lgInAppBillingModel.currency())) {

						Log.d(TAG, "productId/price is null. getProductId:" + lgInAppBillingModel.productId()
								+ ", getPrice:" + lgInAppBillingModel.price() + ", getCurrency:"
								+ lgInAppBillingModel.currency());
						returnValue = LGCoreErrorCode.LGCORE_ERROR_PURCHASE_INVALID_PARAMETER.getCode();
					} else {
						List<String> inputProductId = new ArrayList<>();

						// input productId is googleStore ProductId.
						inputProductId.add(lgInAppBillingModel.productId());
						List<LGProductInfoModel> ggStoreInfo = getProductDetails(inputProductId);

						if (ggStoreInfo == null || ggStoreInfo.size() == 0) {
							Log.d(TAG, "ggStoreInfo:" + ggStoreInfo);
							returnValue = LGCoreErrorCode.LGCORE_ERROR_PURCHASE_CAN_NOT_USE_MARKET.getCode();
						} else {
							// Plain string equality against the price text made by
							// getProductDetails, so a reservation price of "3" matches a store
							// price of 3 but "3.00" does not.
							if (lgInAppBillingModel.currency().equals(ggStoreInfo.get(0).currency())
									&& lgInAppBillingModel.price().equals(ggStoreInfo.get(0).price())) {

								// Registers the failure-log URL before the purchase request is
								// built, and only when every check has passed.
								setFailLog(billingGWUrl);
								purchaseInfo = setInputBillingModel(mid, gameToken, billingGWUrl, proxyUrl,
										ggStoreInfo.get(0), lgInAppBillingModel);

								Log.i(TAG, "[purchaseInfo] :" + purchaseInfo.toString());
								returnValue = LGCoreStatus.STAT_SUCCESS.getCode();
							} else {
								Log.d(TAG,
										"billing reservation information is not same with google play information. gg info:"
												+ ggStoreInfo.get(0).toString());
								returnValue = LGCoreErrorCode.LGCORE_ERROR_PURCHASE_RESERVATION_REFUSAL.getCode();
							}
						}
					}
				}
			}
		}

		return returnValue;
	}

	/**
	 * Builds the fields shared by every purchase request; the locale comes from LGCoreConstants
	 * rather than from the device default, which is only logged.
	 */
	private PurchaseInfo getBasicPurchaseInfo(PG pg, String userId, String productId) {
		Log.d(TAG, "userId:" + userId + ", productId:" + productId);

		PurchaseInfo purchaseInfoIn = new PurchaseInfo();
		purchaseInfoIn.userHash = userId;
		purchaseInfoIn.productId = productId;
		purchaseInfoIn.pg = pg;

		Log.i(TAG, "check languageCode:" + LGCoreConstants.languageCode + ", countryCode:"
				+ LGCoreConstants.countryCode);
		Log.i(TAG, "check default locale:" + Locale.getDefault().toString());
		purchaseInfoIn.locale = new Locale(LGCoreConstants.languageCode, LGCoreConstants.countryCode);
		Log.i(TAG, "set locale:" + purchaseInfoIn.locale.toString());

		// Every purchase is marked consumable.
		purchaseInfoIn.consumable = true;

		return purchaseInfoIn;
	}

	/**
	 * Packs the reservation, endpoint and token values into API parameters and serialises the
	 * store product and the caller's model to JSON with the shared Gson, so the shop API handler
	 * and the listener can read them back.
	 */
	private PurchaseInfo setInputBillingModel(String mid, String gameToken, String billingGWUrl, String proxyUrl,
			LGProductInfoModel ggStoreInfo, LGInAppBillingModel lgInAppBillingModel) {

		PurchaseInfo purchaseInfoIn = getBasicPurchaseInfo(PG.GOOGLE, mid, lgInAppBillingModel.productId());

		Log.d(TAG, "check input Currency(" + lgInAppBillingModel.currency() + ")!");
		Log.d(TAG, "check Price(" + lgInAppBillingModel.price() + ")!");

		purchaseInfoIn.addApiParam("reservationOrderId", lgInAppBillingModel.reservationOrderId());
		purchaseInfoIn.addApiParam("reservationStatus", lgInAppBillingModel.reservationStatus());
		purchaseInfoIn.addApiParam("billingGWUrl", billingGWUrl);
		purchaseInfoIn.addApiParam("proxyUrl", proxyUrl);
		purchaseInfoIn.addApiParam("billingGameToken", gameToken);
		purchaseInfoIn.addApiParam("googleProductInfo", gson.toJson(ggStoreInfo));

		purchaseInfoIn.returnParam = gson.toJson(lgInAppBillingModel);

		return purchaseInfoIn;

	}

	/**
	 * Needs checkAndSetInputBillingModel to have returned success first; otherwise it sends a null
	 * or earlier purchaseInfo to the library.
	 */
	public void doPurchase() {

		Log.d(TAG, "[doPurchase] start");
		Log.i(TAG, "[doPurchase][purchaseInfo]:" + (purchaseInfo != null ? purchaseInfo.toString() : " is null."));

		InAppBilling.purchaseItem(LGResourceUtil.getActivity(), billingListener, "SHOP_GOOGLE",
				purchaseInfo);
		Log.d(TAG, "[doPurchase] end");
	}

	/**
	 * Only results with the request code set in the five-argument constructor go to the Google
	 * plugin; other request codes are ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "[onActivityResult] - purchase is done. requestCode:" + requestCode + ", resultCode:" + resultCode
				+ ", data:" + data);
		if (requestCode == GoogleConfig.requestCodePurchase) {

			BillingManagerGooglePlugin plugin = (BillingManagerGooglePlugin) PG.GOOGLE.getPlugin();

			plugin.handleActivityResult(requestCode, resultCode, data);
		}
	}

	public boolean canUseSkuDetails() {
		Log.d(TAG, "canUseSkuDetails:" + canUseSkuDetails);
		return canUseSkuDetails;
	}

	/**
	 * Stores the flag and drops the plugin reference when setup fails with response 3 or 5, so
	 * dispose later skips disposeIab for it.
	 */
	public void setUseSkuDetails(boolean canUse, int result) {
		Log.d(TAG, "setUseSkuDetails:" + canUse);
		Log.d(TAG, "previous value - useSkuDetails:" + canUseSkuDetails);
		canUseSkuDetails = canUse;

		if (!canUse && (result == 3 || result == 5)) {
			Log.i(TAG, "googlePluginIn is not available.");
			googlePlugin = null;
		}
	}

	/**
	 * Queries the store only when setup succeeded; on a failed query or while disabled it returns
	 * an empty list, never null. The argument is cast to ArrayList, so any other List type throws
	 * ClassCastException.
	 */
	public List<LGProductInfoModel> getProductDetails(List<String> productIds) {
		ArrayList<LGProductInfoModel> retModel = new ArrayList<>();
		if (canUseSkuDetails) {
			SkuDetailResult result = googlePlugin.getSkuDetails((ArrayList<String>) productIds);
			if (result.isSuccess()) {
				Log.d(TAG, "isSuccess!");
				ArrayList<SkuDetails> skuDetails = (ArrayList<SkuDetails>) result.getSkuDetailList();
				for (SkuDetails detail : skuDetails) {
					Log.d(TAG, "detail:" + detail.toString());

					double priceValue = 0.0;

					if (detail.getPriceAmountMicros() != 0L) {
						// Long division runs before the conversion to double, so the fractional
						// part is dropped: 1,990,000 micros gives 1, which formats as "1.00" and
						// is then cut to "1".
						priceValue = detail.getPriceAmountMicros() / 1000000L;
					}

					// Two decimal places with RoundingMode.DOWN truncate rather than round.
					DecimalFormat threeDecimalPoint = new DecimalFormat("0.00");
					threeDecimalPoint.setRoundingMode(RoundingMode.DOWN);

					String convertedPrice = threeDecimalPoint.format(priceValue);
					Log.d(TAG, "cut:" + convertedPrice);

					// Whole prices lose ".00" so they compare equal to integer price strings in
					// checkAndSetInputBillingModel.
					if (convertedPrice.endsWith(".00")) {
						convertedPrice = convertedPrice.substring(0, convertedPrice.length()
								- ".00".length());
					}

					Log.d(TAG, "convertedPrice:" + convertedPrice);
					// Keeps the truncated numeric price for comparisons and the store's formatted
					// price text alongside it.
					retModel.add(LGProductInfoModel.create(detail.getSku(), detail.getPriceCurrencyCode(),
							convertedPrice, detail.getPrice()));
				}

			} else {
				Log.d(TAG, "getSkuDetail fail:" + result.getResponse() + ", " + result.getMessage());
			}
		}

		return retModel;
	}

	/**
	 * Turns the asynchronous GET into a blocking call and returns reservationCheckResult: 0 when
	 * the reservation's price, currency and product match lgProductInfo, 2 when any differ, 91 on
	 * a non-200 or empty response.
	 */
	@SuppressWarnings("rawtypes")
	public int checkReservationResult(String proxyUrl, String gameToken, String reservationOrderId,
			final LGProductInfoModel lgProductInfo) {

		ServerCommunicator network = new ServerCommunicator(null);
		network.setConnectionTimeout(30000L);

		Map<String, String> params = new HashMap<String, String>();

		Map<String, String> headers = ImmutableMap.of("Content-Type", "application/x-www-form-urlencoded", "X-LGApp-GameToken", gameToken);

		Log.d(TAG, "checks. headers:" + headers);

		// The reservation order id is appended as a path segment of the proxy URL.
		String sendUrl = proxyUrl + "/BGW/purchase/" + reservationOrderId;
		Log.d(TAG, "checks. url:" + sendUrl);

		// The single permit is taken right away, so the acquire below blocks until the response
		// listener releases it.
		final Semaphore ensure_with_check_result = new Semaphore(1);
		ensure_with_check_result.tryAcquire();

		boolean isUseCache = true;
		// The current time in milliseconds is passed as the request's identifier string next to
		// the cache flag.
		network.sendRequestAsyncGet(isUseCache, sendUrl, String.valueOf(new Date().getTime()), params,
				headers, new ResultListener() {

					@Override
					public boolean recv(Response p) {
						Log.d(TAG, "checks. Response:" + p.toString());
						if (p.httpResData() != null && p.code().longValue() == 200L) {
							Log.i(TAG, "googleProduct:" + lgProductInfo.toString());

							Log.i(TAG, "p.httpResData().body():" + p.httpResData().body());

							LGPurchaseReservationModel lgPurchaseReservationModel = (LGPurchaseReservationModel) gson.fromJson(
									p.httpResData().body(), LGPurchaseReservationModel.typeToken());
							reservationCheckResult = 0;

							String receivedPrice = lgPurchaseReservationModel.price();

							// Strips a ".0" or ".00" ending, so "3.0" and "3.00" both become "3"
							// to match the truncated store price; a price with other decimals is
							// compared unchanged.
							if (receivedPrice.endsWith(".0")
									|| receivedPrice.endsWith(".00")) {

								receivedPrice = receivedPrice.substring(0, receivedPrice.indexOf("."));
								Log.i(TAG, "receivedPrice:" + receivedPrice);
							}

							if (!receivedPrice.equals(lgProductInfo.price())
									|| !lgPurchaseReservationModel.currency().equals(lgProductInfo.currency())
									|| !lgPurchaseReservationModel.productId().equals(lgProductInfo.productId())) {
								Log.i(TAG, "different reservation information!");
								reservationCheckResult = 2;
							}
						} else {
							// assume Reservation Network Error.
							Log.i(TAG, "assume reservation check network error!");
							reservationCheckResult = 91;
						}

						// Released on both branches, so the waiting caller is always woken once
						// the listener runs.
						ensure_with_check_result.release();
						Log.i(TAG, "reservation check end.");

						return false;
					}
				});

		// wait until the response listener releases the permit
		try {
			Log.d(TAG, "Changed semaphore (lock)[step2].");
			// If the wait is interrupted, the method returns whatever value the field holds at
			// that moment.
			ensure_with_check_result.acquire();
		} catch (InterruptedException e) {
			Log.e(TAG, "semaphore (ensuring login data processing thread safety) interrupted.", e);
		}

		Log.i(TAG, "CHECK reservationCheckResult:" + reservationCheckResult);

		return reservationCheckResult;
	}

	/**
	 * Public so the plugin can call it after setup; success allows product-detail queries, and
	 * failure passes the response code on to setUseSkuDetails.
	 */
	public IabHelper.OnIabSetupFinishedListener setupListener = new IabHelper.OnIabSetupFinishedListener() {

		@Override
		public void onIabSetupFinished(IabResult result) {
			if (result.isSuccess()) {
				Log.i(TAG, "Can use SkuDetails. result:" + result.toString());
				LGInAppBilling.this.setUseSkuDetails(true, result.getResponse());
			} else {
				Log.i(TAG, "Can not use SkuDetails. result:" + result.getResponse() + ", " + result.getMessage());
				LGInAppBilling.this.setUseSkuDetails(false, result.getResponse());
			}

		}
	};

}
