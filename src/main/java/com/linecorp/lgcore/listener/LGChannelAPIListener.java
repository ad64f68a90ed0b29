package com.linecorp.lgcore.listener;

import jp.line.android.sdk.model.Profile;
import jp.line.android.sdk.model.Users;

/**
 * Receives the results of the LINE social calls; status is an LGCoreStatus code.
 */
public interface LGChannelAPIListener {
    /**
     * status is compared with LGCoreStatus codes. statusMessage carries the text that goes with
     * it.
     */
    void onGetProfilesAsyncComplete(int status, String statusMessage, Users users);

    void onGetMyFriendsAsyncComplete(int status, String statusMessage, Users users);

    void onGetMyGameFriendsAsyncComplete(int status, String statusMessage, Users users);

    void onGetMyProfileAsyncComplete(int status, String statusMessage, Profile profile);

    void onSendMessageAsyncComplete(int status, String statusMessage);
}
