package com.linecorp.lgcore.login;

import com.linecorp.game.authadapter.android.core.AuthAdapterCore;
import com.linecorp.lgcore.enums.LGCoreStatus;

public interface LoginConfigureListener {
    /**
     * @param isLogin true when a member logged in (not for a logout)
     * @param reservedValue 1 when a guest moved to LINE (lead LINE login)
     * @param encryptedInfo the member's verify token
     */
    void onLoginAsyncComplete(LGCoreStatus state, String statusMessage, boolean isLine, boolean isLogin,
            int reservedValue, String encryptedInfo, AuthAdapterCore authAdapterCore);
}
