package com.linecorp.lgcore.api;

import android.content.Context;
import android.content.Intent;

import com.linecorp.game.network.android.http.domain.HttpReqParams;
import com.linecorp.game.present.android.domain.PendingCount;
import com.linecorp.game.present.android.domain.PendingList;
import com.linecorp.game.present.android.domain.PresentMeta;
import com.linecorp.game.ranking.android.domain.RankingMetaInfo;
import com.linecorp.game.ranking.android.domain.Score;
import com.linecorp.game.ranking.android.domain.ScoreWithId;
import com.linecorp.lgcore.Callback;
import com.linecorp.lgcore.listener.LGChannelAPIListener;
import com.linecorp.lgcore.model.LGAcceptPresentModel;
import com.linecorp.lgcore.model.LGAggregateRequest;
import com.linecorp.lgcore.model.LGCoreInfoModel;
import com.linecorp.lgcore.model.LGGetFriendsRequestModel;
import com.linecorp.lgcore.model.LGGetProfilesRequestModel;
import com.linecorp.lgcore.model.LGGetScoreModel;
import com.linecorp.lgcore.model.LGGetSortedScoreModel;
import com.linecorp.lgcore.model.LGInAppBillingModel;
import com.linecorp.lgcore.model.LGLanBoardModel;
import com.linecorp.lgcore.model.LGLanReadConfirmModel;
import com.linecorp.lgcore.model.LGNeloModel;
import com.linecorp.lgcore.model.LGPendingListModel;
import com.linecorp.lgcore.model.LGProductInfoModel;
import com.linecorp.lgcore.model.LGPushRegisterModel;
import com.linecorp.lgcore.model.LGReserveReqModel;
import com.linecorp.lgcore.model.LGSendMessageModel;
import com.linecorp.lgcore.model.LGSendPresentModel;
import com.linecorp.lgcore.model.LGSetScoreModel;
import com.linecorp.lgcore.model.LGTxidModel;
import com.linecorp.lgcore.model.LGUserDefaultInfoModel;
import com.linecorp.lgcore.model.MergeData;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import jp.line.android.sdk.model.Profile;
import jp.line.android.sdk.model.Users;

/**
 * Facade the game calls for login, notices, billing, logging, push registration, presents, social
 * graph, rankings and version data. Methods taking a Callback return a value and may also deliver
 * it through the callback on the LGCore thread.
 */
@SuppressWarnings("unused")
public interface LGCoreAPI {

	LGCoreInfoModel getLGCoreInfo();
	void setLANLanguageCode(String lanLangCode);
	void getNotice(boolean requestToServer);
	void showNotice(boolean requestToServer);
	void showBoardWithTermId(LGLanBoardModel boardModel);
	void showBoard(LGLanBoardModel boardModel);
	void setNoticeReadConfirm(LGLanReadConfirmModel readConfirmModel);
	/**
	 * Runs the login flow that leads to LINE login; per LGCoreErrorMsg, calling it in the wrong
	 * login state reports an invalid login state.
	 */
	void leadLineLogin(Context context);
	void login(Context context);
	/**
	 * Logs in with LINE when isLine is true, else as a guest, without the SDK's login views.
	 */
	void loginWithoutView(Context context, boolean isLine);
	/**
	 * Pair with pause; resume takes an activity context while pause takes the application context.
	 */
	void resume(Context activity);
	void pause(Context applicationContext, boolean isFinishing);
	void dispose();
	/**
	 * With isLine true the LINE session is logged out too; otherwise only the stored auth info goes.
	 */
	void deleteAuthInfo(boolean isLine);
	/**
	 * May yield nothing until a verify step has stored a game token; see getAggregatedInfo,
	 * getUserDefaultInfo and doVerify.
	 */
	String getGameToken();
	HttpReqParams getBillingReservationHttpReqParams(LGReserveReqModel reserveReq);
	void doInAppPurchase(LGInAppBillingModel billingModel);
	/**
	 * Forward the arguments of the activity result for the purchase here so the billing flow can
	 * finish.
	 */
	void sendBillingResult(int requestCode, int resultCode, Intent data);
	void sendNeloLogWithLogLevel(LGNeloModel neloModel);
	List<LGProductInfoModel> getProductsInfo(List<String> productIds);
	/**
	 * Findings surface as the LITMUS messages of LGCoreErrorMsg, such as root, cheat, app
	 * modification or BlueStacks.
	 */
	void detectRootingAndGameCheating();
	void sendMessage(LGSendMessageModel sendMessageModel, LGChannelAPIListener channelAPIListener);
	void setClientInfoToPush(LGPushRegisterModel pushRegisterModel);
	/**
	 *
	 * @param sendPresentModel
	 * @param on_resp callback(boolean) If this is not _null_, on_resp.call() will be called on LGCore thread.
	 * @return returns true on success, false otherwise
	 */
	Boolean sendPresent(LGSendPresentModel sendPresentModel, @Nullable Callback<Boolean> on_resp);
	/**
	 *
	 * @param acceptPresentModel
	 * @param on_resp callback(boolean) If this is not _null_, on_resp.call() will be called on LGCore thread.
	 * @return returns true on success, false otherwise
	 */
	Boolean acceptPresent(LGAcceptPresentModel acceptPresentModel, @Nullable Callback<Boolean> on_resp);
	/**
	 *
	 * @param pendingListModel
	 * @param on_resp callback(PendingList) If this is not _null_, on_resp.call() will be called on LGCore thread.
	 */
	PendingList getPendingList(LGPendingListModel pendingListModel, @Nullable Callback<PendingList> on_resp);
	/**
	 *
	 * @param txidModel
	 * @param on_resp callback(PendingCount) If this is not _null_, on_resp.call() will be called on LGCore thread.
	 */
	PendingCount getPendingCount(LGTxidModel txidModel, @Nullable Callback<PendingCount> on_resp);
	/**
	 *
	 * @param txidModel
	 * @param on_resp callback(List<PresentMeta>) If this is not _null_, on_resp.call() will be called on LGCore thread.
	 */
	List<PresentMeta<Map<String, String>>> getPresentMeta(LGTxidModel txidModel, @Nullable Callback<List<PresentMeta<Map<String, String>>>> on_resp);
	/**
	 * The listener receives the channel API outcome; the returned Users may be empty or null when
	 * the result only arrives through it.
	 */
	Users getProfiles(LGGetProfilesRequestModel getProfilesReqModel, LGChannelAPIListener channelAPIListener);
	Users getMyFriends(LGGetFriendsRequestModel getFriendsReqModel, LGChannelAPIListener channelAPIListener);
	Users getMyGameFriends(LGGetFriendsRequestModel getFriendsReqModel, LGChannelAPIListener channelAPIListener);
	Profile getMyProfile(LGChannelAPIListener channelAPIListener);
	/**
	 *
	 * @param setScoreModel
	 * @param on_resp callback(Boolean) If this is not _null_, on_resp.call() will be called on LGCore thread.
	 * @return returns true on success, false otherwise
	 */
	Boolean setMyScore(LGSetScoreModel setScoreModel, @Nullable Callback<Boolean> on_resp);
	/**
	 * @param getScoreModel
	 * @param on_resp callback(List<Score>) If this is not _null_, on_resp.call() will be called on LGCore thread.
	 * @return returns List<Score> (score data) on success, null otherwise
	 */
	List<Score> getMyScore(LGGetScoreModel getScoreModel, @Nullable Callback<List<Score>> on_resp);
	/**
	 *
	 * @param rankingreqModel
	 * @param on_resp callback(List<ScoreWithId>) If this is not _null_, on_resp.call() will be called on LGCore thread.
	 * @return returns List<ScoreWithId> (rankingId data) on success, null otherwise
	 */
	List<ScoreWithId> getRankingScoreList(LGGetSortedScoreModel rankingreqModel, @Nullable Callback<List<ScoreWithId>> on_resp);
	/**
	 * @param rankingreqModel
	 * @param on_resp callback(List<ScoreWithId>) If this is not _null_, on_resp.call() will be called on LGCore thread.
	 * @return returns List<ScoreWithId> (previousRankingId data) on success, null otherwise
	 */
	List<ScoreWithId> getPrevRankingScoreList(LGGetSortedScoreModel rankingreqModel, @Nullable Callback<List<ScoreWithId>> on_resp);
	/**
	 * @param txidModel
	 * @param on_resp callback(List<RankingMetaInfo>) If this is not _null_, on_resp.call() will be called on LGCore thread.
	 * @return returns List<RankingMetaInfo> on success, null otherwise
	 */
	List<RankingMetaInfo> getRankingMeta(LGTxidModel txidModel, @Nullable Callback<List<RankingMetaInfo>> on_resp);

	/**
	 * Return the MergeData object which contains version management information.
	 *
	 * @param reqModel MergeRequest data container.
	 * @param on_resp Callback. called on LGCore thread.
	 * @return MergeData object on success, null. See MergeData.isResponseTypeAvailable()
	 */
	MergeData getAggregatedInfo(LGAggregateRequest reqModel, @Nullable Callback<MergeData> on_resp);

	/**
	 * Return the MergeData object which contains version management information.
	 *
	 * Call doVerify() to obtain latest games token for this request
	 *
	 * @param reqModel MergeRequest data container.
	 * @param on_resp Callback. called on LGCore thread.
	 * @return MergeData object on success, null. See MergeData.isResponseTypeAvailable()
	 */
	MergeData getUserDefaultInfo(LGUserDefaultInfoModel reqModel, @Nullable Callback<MergeData> on_resp);

	/**
	 * Calls verifyToken separately. This is to be called on LGCore thread.
	 * @param on_result 'VerifyData'.toString() is called on LGCore thread upon completion of this call to provide the result.
	 */
	void doVerify(@Nullable Callback<String> on_result);
}
