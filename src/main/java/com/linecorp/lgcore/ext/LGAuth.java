/*
 * Wraps the auth core (AuthAdapterCore) for merge-data and verify requests; the nested dagger
 * Module provides it to the rest of the SDK as a singleton. Each request logs its parameters with
 * LGEnsure, then runs through Helper.bind_no_gametoken, so none of them reads a stored game token.
 * The core call receives the Predicate that relays responses with data to on_resp, and the caller
 * gets back only the response data.
 */
package com.linecorp.lgcore.ext;

import com.linecorp.game.authadapter.android.core.AuthAdapterCore;
import com.linecorp.game.authadapter.android.domain.VerifyData;
import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;
import dagger.Provides;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.linecorp.game.network.android.http.domain.ParsedResponse;
import com.linecorp.lgcore.Callback;
import com.linecorp.lgcore.model.InternalAggregateRequestHelper;
import com.linecorp.lgcore.model.LGAggregateRequest;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

public class LGAuth
{
    private static final String TAG = LGAuth.class.getName();

    @Inject
    LGAuth(AuthAdapterCore core) {
        this.core = core;
    }

    /**
     * Exposed through getCore; Helper.getGameToken reads the stored game token from it.
     */
    final AuthAdapterCore core;

    public AuthAdapterCore getCore() {
        return core;
    }

    /**
     * Get merged data and execute the version management. <br/>
     *
     * @param txid transaction id
     */
    public Optional<Map<String, Object>> getMergeData(final String txid, final Map<String, Object> inMap, final Callback<Map<String, Object>> on_resp) {
        LGEnsure.logParams(TAG, "getMergeData", "txid", txid, "inMap", inMap, "on_resp", on_resp);

        return Helper.bind_no_gametoken(on_resp, new Function<Predicate<ParsedResponse<Map<String, Object>>>, Optional<ParsedResponse<Map<String, Object>>>>() {
            @Override
            public Optional<ParsedResponse<Map<String, Object>>> apply(Predicate<ParsedResponse<Map<String, Object>>> clbk) {
                return core.getMergeData(txid, inMap, clbk);
            }
        });
    }

    public Optional<VerifyData> verify(final Callback<VerifyData> on_resp) {
        LGEnsure.logParams(TAG, "verify", "on_resp", on_resp);

        return Helper.bind_no_gametoken(on_resp, new Function<Predicate<ParsedResponse<VerifyData>>, Optional<ParsedResponse<VerifyData>>>() {
            @Override
            public Optional<ParsedResponse<VerifyData>> apply(Predicate<ParsedResponse<VerifyData>> clbk) {
                return core.verify(clbk);
            }
        });
    }

    /**
     * Works like getMergeData, but builds the input map from an LGAggregateRequest through
     * InternalAggregateRequestHelper; txid is logged but req is not.
     */
    public Optional<Map<String, Object>> runMergeRequest(final String txid, final LGAggregateRequest req, final Callback<Map<String, Object>> on_resp) {
        LGEnsure.logParams(TAG, "run(aggregateInfo)", "txid", txid, "on_resp", on_resp);

        return Helper.bind_no_gametoken(on_resp, new Function<Predicate<ParsedResponse<Map<String, Object>>>, Optional<ParsedResponse<Map<String, Object>>>>() {
            @Override
            public Optional<ParsedResponse<Map<String, Object>>> apply(Predicate<ParsedResponse<Map<String, Object>>> clbk) {
                // Any exception from the conversion or from the core call is logged and becomes
                // absent, so the caller gets absent instead of a thrown error and on_resp is not
                // invoked.
                try {
                    return core.getMergeData(txid, InternalAggregateRequestHelper.getInternalMap(req), clbk);
                } catch (Exception e) {
                    Log.e(TAG, "Auth subsystem not initialized yet!: e:" + e);
                    return Optional.absent();
                }
            }
        });
    }

    /**
     * With complete=false and library=true, this module can rely on an AuthAdapterCore binding
     * from another module and can go unused without dagger errors.
     */
    @dagger.Module(complete=false, library=true, injects={LGAuth.class})
    public static class Module {

        @Provides
        @Singleton
        LGAuth providesLGAuth(AuthAdapterCore core) {
            return new LGAuth(core);
        }
    }
}
