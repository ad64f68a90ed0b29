/*
 * Adapts the core modules' callback-style calls into one shape. Each bind variant builds a
 * Predicate that forwards a ParsedResponse to the caller's Callback. It passes that Predicate to a
 * supplied function that makes the real core call, then turns the returned ParsedResponse into an
 * Optional. bind and bind_keep_parsedresponse first read the game token through getGameToken and
 * stop with absent when none is stored; bind_no_gametoken skips that step.
 */
package com.linecorp.lgcore.ext;

import com.linecorp.game.commons.android.Log;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.linecorp.game.network.android.http.domain.ParsedResponse;
import com.linecorp.lgcore.Callback;
import com.linecorp.lgcore.util.LGResourceUtil;

/*package priv*/ class Helper {

    private static final String TAG = "lgcore.ext.Helper";

    private static <V> void calledOnEveryParsedResponse(ParsedResponse<V> p) {
    }
    
    static <V> Optional<V> bind(final Callback<V> on_resp,
                Function<PredicateAndGameToken<ParsedResponse<V>>, Optional<ParsedResponse<V>>> f) {

        // Without a token the core call is never made and the caller's Callback never fires.
        Optional<String> gto = getGameToken(TAG);
        if (!gto.isPresent()) {
            return Optional.absent();
        }

        Predicate<ParsedResponse<V>> clbk = new Predicate<ParsedResponse<V>>() {
            @Override
            public boolean apply(ParsedResponse<V> p) {
                calledOnEveryParsedResponse(p);
                // A response whose data is absent is not forwarded, so on_resp stays uncalled for
                // it; a null on_resp is allowed here.
                if (on_resp != null && p.data().isPresent()) {
                    on_resp.call(p.data().get());
                }
                return false;
            }
        };

        Optional<ParsedResponse<V>> res = f.apply(PredicateAndGameToken.create(clbk, gto.get()));
        // Only the data is returned; the HTTP and status codes are dropped, unlike in
        // bind_keep_parsedresponse.
        return res.isPresent() ? res.get().data(): Optional.<V>absent();
    }

    static <V> Optional<V> bind_no_gametoken(final Callback<V> on_resp,
            Function<Predicate<ParsedResponse<V>>, Optional<ParsedResponse<V>>> f) {

        Predicate<ParsedResponse<V>> clbk = new Predicate<ParsedResponse<V>>() {
            @Override
            public boolean apply(ParsedResponse<V> p) {
                calledOnEveryParsedResponse(p);
                if (on_resp != null && p.data().isPresent()) {
                    on_resp.call(p.data().get());
                }
                return false;
            }
        };

        Optional<ParsedResponse<V>> res = f.apply(clbk);
        Optional<V> dt = Optional.absent();

        if (res.isPresent()) {
            // The codes are logged here because the Optional returned below carries only the
            // payload.
            Log.d(TAG, "[(mergeApi)]. check httpCode:" + res.get().httpCode() + ".");
            Log.i(TAG, "[(mergeApi)]. check statusCode:" + res.get().statusCode() + ", statusMsg:" + res.get().statusMessage());
            dt = res.get().data();
        } else {
            Log.i(TAG, "[(mergeApi)6 no ParsedResponse value!!]. absent.");
        }

        return dt;
    }
    static <V> Optional<ParsedResponse<V>> bind_keep_parsedresponse(final Callback<ParsedResponse<V>> on_resp,
                Function<PredicateAndGameToken<ParsedResponse<V>>, Optional<ParsedResponse<V>>> f) {
        Optional<String> gto = getGameToken(TAG);

        if (!gto.isPresent()) {
            return Optional.absent();
        }

        Predicate<ParsedResponse<V>> clbk = new Predicate<ParsedResponse<V>>() {
            @Override
            public boolean apply(ParsedResponse<V> p) {
                calledOnEveryParsedResponse(p);
                // The whole response goes to on_resp whether or not it has data, and on_resp is
                // called with no null check, so callers must pass one.
                on_resp.call(p);
                return false;
            }
        };

        return (f.apply(PredicateAndGameToken.create(clbk, gto.get())));
    }

    /**
     * Reads the token from the application-scoped LGAuth's AuthAdapterCore. A failed load (logged
     * as not saved) or a null token both yield absent rather than throwing.
     */
    public static Optional<String> getGameToken(String TAG) {
        LGAuth lgauth;

        try {
            lgauth = LGResourceUtil.getApplication().load(LGAuth.class);
        } catch (Exception e) {
            Log.e(TAG, "LGAuth not saved.", e);
            return Optional.absent();
        }

        String gametoken = lgauth.getCore().getGameToken();
        if (gametoken == null) {
            Log.e(TAG, "gameToken null.");
            return Optional.absent();
        }

        return Optional.of(gametoken);
    }
}
