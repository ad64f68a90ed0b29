/*
 * Wraps the LINE SDK API client's calls for the member's profile, friends, game friends, profiles
 * by id, and message sending. Each public method starts the request with a listener built by
 * answer. answer turns the finished future into STAT_SUCCESS (0) or STAT_FAILURE (1) plus a
 * message and forwards it to the matching LGChannelAPIListener method. The getters also pass the
 * returned future through ifDone, so they return the response at once if it is already complete
 * and null otherwise; sendMessage returns nothing.
 */
package com.linecorp.lgcore;

import com.linecorp.game.commons.android.Log;
import com.linecorp.lgcore.enums.LGCoreStatus;
import com.linecorp.lgcore.listener.LGChannelAPIListener;
import com.linecorp.lgcore.model.LGGetFriendsRequestModel;
import com.linecorp.lgcore.model.LGGetProfilesRequestModel;
import com.linecorp.lgcore.model.LGSendMessageModel;

import javax.annotation.Nullable;

import jp.line.android.sdk.LineSdkContext;
import jp.line.android.sdk.api.ApiRequestFuture;
import jp.line.android.sdk.api.ApiRequestFutureListener;
import jp.line.android.sdk.api.FutureStatus;
import jp.line.android.sdk.model.Profile;
import jp.line.android.sdk.model.Users;

/**
 * The member's LINE profile, friends and messages, through the LINE SDK. Each call answers its
 * listener on the main thread when the request ends, with STAT_SUCCESS or STAT_FAILURE and the
 * failure's message; it returns the answer if it is already there, else null.
 */
public class LGSocialGraph {
    private static final String TAG = "LGSocialGraph";
    private final LineSdkContext lineSdkContext;

    public LGSocialGraph(LineSdkContext lineSdkContext) {
        this.lineSdkContext = lineSdkContext;
    }

    /**
     * An internal callback shape that lets one answer method serve every request type.
     */
    private interface Answer<T> {
        void call(int status, String statusMessage, @Nullable T result);
    }

    private static <T> ApiRequestFutureListener<T> answer(final Answer<T> answer) {
        return new ApiRequestFutureListener<T>() {
            @Override
            public void requestComplete(ApiRequestFuture<T> future) {
                // Only FutureStatus.SUCCESS counts as success; every other status is reported as a
                // failure.
                boolean ok = future.getStatus() == FutureStatus.SUCCESS;
                Log.d(TAG, "answer: " + future);
                // The message is "" on success. On failure it is the cause's message when there is
                // a cause (a cause with a null message gives the text "null"), and otherwise the
                // status as text. The response object is forwarded in both cases.
                answer.call(ok ? LGCoreStatus.STAT_SUCCESS.getCode() : LGCoreStatus.STAT_FAILURE.getCode(),
                        ok ? "" : String.valueOf(future.getCause() != null ? future.getCause().getMessage() : future.getStatus()),
                        future.getResponseObject());
            }
        };
    }

    @Nullable
    private static <T> T ifDone(ApiRequestFuture<T> future) {
        // A future that is not yet done yields null even if its request succeeds later, and the
        // listener then carries the real answer.
        return future.isDone() ? future.getResponseObject() : null;
    }

    @Nullable
    public Profile getMyProfile(final LGChannelAPIListener listener) {
        return ifDone(lineSdkContext.getApiClient().getMyProfile(answer(new Answer<Profile>() {
            public void call(int status, String statusMessage, Profile result) {
                listener.onGetMyProfileAsyncComplete(status, statusMessage, result);
            }
        })));
    }

    @Nullable
    public Users getMyFriends(LGGetFriendsRequestModel req, final LGChannelAPIListener listener) {
        // start and display from the request model go straight to the SDK as paging arguments;
        // getMyGameFriends passes the same pair.
        return ifDone(lineSdkContext.getApiClient().getFriends(req.start(), req.display(), answer(new Answer<Users>() {
            public void call(int status, String statusMessage, Users result) {
                listener.onGetMyFriendsAsyncComplete(status, statusMessage, result);
            }
        })));
    }

    @Nullable
    public Users getMyGameFriends(LGGetFriendsRequestModel req, final LGChannelAPIListener listener) {
        return ifDone(lineSdkContext.getApiClient().getGameFriends(req.start(), req.display(), answer(new Answer<Users>() {
            public void call(int status, String statusMessage, Users result) {
                listener.onGetMyGameFriendsAsyncComplete(status, statusMessage, result);
            }
        })));
    }

    @Nullable
    public Users getProfiles(LGGetProfilesRequestModel req, final LGChannelAPIListener listener) {
        // Profiles are requested by the model's list of mids.
        return ifDone(lineSdkContext.getApiClient().getProfiles(req.mids(), answer(new Answer<Users>() {
            public void call(int status, String statusMessage, Users result) {
                listener.onGetProfilesAsyncComplete(status, statusMessage, result);
            }
        })));
    }

    public void sendMessage(LGSendMessageModel req, final LGChannelAPIListener listener) {
        // The reply string the SDK returns is dropped, so the listener receives only the status
        // and the message.
        lineSdkContext.getApiClient().sendMessage(req.userIds(), req.templateId(), req.msg(), answer(new Answer<String>() {
            public void call(int status, String statusMessage, String result) {
                listener.onSendMessageAsyncComplete(status, statusMessage);
            }
        }));
    }
}
