/*
 * Receives a LAN result as the asking LGCoreCommand, its LGCoreStatus, the LGLanCommand, the error
 * JSON and the result JSON.
 */
package com.linecorp.lgcore.listener;

import com.linecorp.lgcore.enums.LGCoreCommand;
import com.linecorp.lgcore.enums.LGCoreStatus;
import com.linecorp.lgcore.enums.LGLanCommand;

import org.json.JSONObject;

public interface LGLanListener {
    void onResultFromLan(LGCoreCommand coreCmd, LGCoreStatus status, LGLanCommand lanCmd,
            JSONObject errJson, JSONObject rstData);
}
