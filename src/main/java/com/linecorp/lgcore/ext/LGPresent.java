/*
 * Exposes the present service's core (PresentCore) as send, accept, count, list and metadata
 * calls. Each call logs its parameters and then goes through a Helper bind variant that fetches
 * the stored game token first; when no token is stored, the call returns absent without reaching
 * the core. send and accept use bind_keep_parsedresponse, so the caller and the callback get the
 * whole ParsedResponse, status included. count, list and metadata use bind, so only the response
 * data is returned and passed on, and only when present.
 */
package com.linecorp.lgcore.ext;

import com.linecorp.game.commons.android.LGEnsure;
import dagger.Provides;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.gson.JsonElement;
import com.linecorp.game.network.android.http.domain.ParsedResponse;
import com.linecorp.game.present.android.core.PresentCore;
import com.linecorp.game.present.android.domain.PendingCount;
import com.linecorp.game.present.android.domain.PendingList;
import com.linecorp.game.present.android.domain.PresentMeta;
import com.linecorp.lgcore.Callback;

import java.util.List;

import javax.inject.Singleton;

public class LGPresent {

    private static final String TAG = LGPresent.class.getName();

    /**
     * Package-private and without an inject annotation; instances come from
     * Module.providesLGPresent.
     */
    LGPresent(PresentCore core) {
        this.core = core;
    }

    final PresentCore core;

    /**
     * on_resp must be non-null here, since bind_keep_parsedresponse calls it without a null check.
     */
    public Optional<ParsedResponse<String>> send(final String txid, final String contentId,
            final String toUser, final Callback<ParsedResponse<String>> on_resp) {
        LGEnsure.logParams(TAG, "send", "txid", txid, "contentId", contentId, "toUser", toUser, "on_resp", on_resp);

        return Helper.bind_keep_parsedresponse(on_resp, new Function<PredicateAndGameToken<ParsedResponse<String>>, Optional<ParsedResponse<String>>>() {
            @Override
            public Optional<ParsedResponse<String>> apply(PredicateAndGameToken<ParsedResponse<String>> pgto) {
                return core.sendPresent(txid, pgto.gameToken(), contentId, toUser, pgto.predicate());
            }
        });
    }

    public Optional<ParsedResponse<String>> accept(final String txid, final String presentId, final Callback<ParsedResponse<String>> on_resp) {
        LGEnsure.logParams(TAG, "accept", "txid", txid, "presentId", presentId, "on_resp", on_resp);

        return Helper.bind_keep_parsedresponse(on_resp, new Function<PredicateAndGameToken<ParsedResponse<String>>, Optional<ParsedResponse<String>>>() {
            @Override
            public Optional<ParsedResponse<String>> apply(PredicateAndGameToken<ParsedResponse<String>> pgto) {
                return core.acceptPresent(txid, pgto.gameToken(), presentId, pgto.predicate());
            }
        });
    }

    public Optional<PendingCount> count(final String txid, final Callback<PendingCount> on_resp) {
        LGEnsure.logParams(TAG, "count", "txid", txid, "on_resp", on_resp);

        return Helper.bind(on_resp, new Function<PredicateAndGameToken<ParsedResponse<PendingCount>>, Optional<ParsedResponse<PendingCount>>>() {
            @Override
            public Optional<ParsedResponse<PendingCount>> apply(PredicateAndGameToken<ParsedResponse<PendingCount>> pgto) {
                return core.getPendingCount(txid, pgto.gameToken(), pgto.predicate());
            }
        });
    }

    public Optional<PendingList> list(final String txid, final int startIdx, final int count, final Callback<PendingList> on_resp) {
        LGEnsure.logParams(TAG, "list", "txid", txid, "startIdx", startIdx, "count", count, "on_resp", on_resp);

        return Helper.bind(on_resp, new Function<PredicateAndGameToken<ParsedResponse<PendingList>>, Optional<ParsedResponse<PendingList>>>() {
            @Override
            public Optional<ParsedResponse<PendingList>> apply(PredicateAndGameToken<ParsedResponse<PendingList>> pgto) {
                // Converts the caller's 1-based index to the 0-based one the API expects: startIdx
                // 1 gives 0 and 5 gives 4, while 0 or any negative value is clamped to 0, so 0 and
                // 1 both start at the first item.
                int st = startIdx >= 1 ? startIdx - 1 : 0; // API side starts with 0 instead of 1.

                // count is passed through unchanged, with no range check here.
                return core.getPendingList(txid, pgto.gameToken(), st, count, pgto.predicate());
            }
        });
    }

    public Optional<List<PresentMeta<JsonElement>>> metadata(final String txid, final Callback<List<PresentMeta<JsonElement>>> on_resp) {
        LGEnsure.logParams(TAG, "metadata", "txid", txid, "on_resp", on_resp);

        return Helper.bind(on_resp, new Function<PredicateAndGameToken<ParsedResponse<List<PresentMeta<JsonElement>>>>, Optional<ParsedResponse<List<PresentMeta<JsonElement>>>>>() {
            @Override
            public Optional<ParsedResponse<List<PresentMeta<JsonElement>>>> apply(PredicateAndGameToken<ParsedResponse<List<PresentMeta<JsonElement>>>> pgto) {
                // Always passes the fixed value "@all" as the third argument, so callers cannot
                // narrow this request.
                return core.getPresentMetadata(txid, pgto.gameToken(), "@all", pgto.predicate());
            }
        });
    }

    /**
     * PresentCore may come from another module; the singleton scope gives one LGPresent per object
     * graph.
     */
    @dagger.Module(complete=false, library=true, injects={LGPresent.class})
    public static class Module {

        @Provides
        @Singleton
        LGPresent providesLGPresent(PresentCore core) {
            return new LGPresent(core);
        }
    }
}
