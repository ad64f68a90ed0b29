/*
 * Registers a device with the push service core (PushAdapterCore) for the current app. Each call
 * fills in a fresh transaction id, the app id from the LGCore singleton, and the language and
 * country codes held in LGCoreConstants. A nested dagger Module provides it as a singleton.
 */
package com.linecorp.lgcore.ext;

import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.LGTxid;
import dagger.Provides;
import com.linecorp.game.pushadapter.android.core.PushAdapterCore;
import com.linecorp.lgcore.LGCore;
import com.linecorp.lgcore.LGCoreConstants;

import javax.inject.Singleton;

public class LGPush {

    private static final String TAG = LGPush.class.getName();

    LGPush(PushAdapterCore core) {
        this.core = core;
    }

    final PushAdapterCore core;

    public void registerClientInfo(String deviceId, String mid, String notiType) {
        // mid is left out of the logged parameters.
        LGEnsure.logParams(TAG, "registerClientInfo", "deviceId", deviceId, "notiType", notiType);

        core.registerClientInfo(LGTxid.get(), LGCore.getInstance().getAppId(), mid, deviceId,
                notiType, LGCoreConstants.languageCode, LGCoreConstants.countryCode);
    }

    @dagger.Module(complete=false, library=true, injects={LGPush.class})
    public static class Module {

        @Provides
        @Singleton
        LGPush providesLGPush(PushAdapterCore core) {
            return new LGPush(core);
        }
    }
}
