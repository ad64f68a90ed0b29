package com.linecorp.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.linecorp.game.authadapter.android.core.AuthAdapterCore;
import com.linecorp.game.authadapter.android.core.AuthAdapterModule;
import com.linecorp.game.network.android.http.domain.ParsedResponse;
import com.linecorp.game.present.android.core.PresentCore;
import com.linecorp.game.present.android.core.PresentModule;
import com.linecorp.game.ranking.android.core.RankingCore;
import com.linecorp.game.ranking.android.core.RankingModule;

import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dagger.ObjectGraph;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GameServerTest {
    /**
     * Accepts anything. The tests read the Optional each call returns instead of the callback.
     */
    private static final Predicate<Object> IGNORE = x -> true;
    private static StandInServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
        server.reset();
    }

    private AuthAdapterCore auth() {
        return ObjectGraph.create(new AuthAdapterModule(StandInServer.HTTPS, 5000, 3000, context, "LGTEST01",
                "JP", "ja")).get(AuthAdapterCore.class);
    }

    /**
     * Unwraps both Optionals and throws if the response or its data is missing.
     */
    private static <T> T data(Optional<ParsedResponse<T>> r) {
        return r.get().data().get();
    }

    @Test
    public void authInfoGivesLoginState() {
        AuthAdapterCore core = auth();
        // The expiry is 100 hours ahead: the state is 1 and checkExpiresDate is false.
        assertTrue(core.setAuthInfo("u1001", "tok", "ref", new Date(System.currentTimeMillis() + 100 * 3600_000L)));
        assertEquals(1, core.getAuthorizationState());
        assertEquals("u1001", core.getMID());
        assertEquals("tok", core.getAccessToken());
        assertFalse(core.checkExpiresDate());
        // The ID "t7" with the token "guest" and an expiry one hour ahead gives state 2, and
        // checkExpiresDate turns true.
        core.setAuthInfo("t7", "guest", "ref", new Date(System.currentTimeMillis() + 3600_000L));
        assertEquals(2, core.getAuthorizationState());
        assertTrue(core.checkExpiresDate());
        core.resetStoredAuthInfo();
        assertEquals(0, core.getAuthorizationState());
        assertEquals("", core.getMID());

        RankingCore ranking = ObjectGraph.create(new RankingModule(StandInServer.HTTPS, 5000, 3000, "u1003",
                "line", "LGTEST01", "JP", "ja")).get(RankingCore.class);
        // A metadata request from user u1003 with an empty second argument is refused with HTTP
        // code 19999 and status 131088.
        ParsedResponse<?> refused = ranking.getRankingMetaInfo("t", "", IGNORE::apply).get();
        assertEquals(19999L, (long) refused.httpCode());
        assertEquals(131088L, (long) refused.statusCode());
        PresentCore presents = ObjectGraph.create(new PresentModule(StandInServer.HTTP + "/", 5000, 3000, "LGTEST01",
                "JP", "ja")).get(PresentCore.class);
        String bob = server.store.issueGameToken("u1002");
        // u1004 sends gem10 to u1002, and the data returned is the present id.
        String id = data(presents.sendPresent("t1", server.store.issueGameToken("u1004"), "gem10", "u1002", IGNORE::apply));
        assertEquals(0L, (long) presents.acceptPresent("t4", bob, id, IGNORE::apply).get().statusCode());
        // The first accept by the recipient gets status 0, and a second accept of the same id gets
        // status 3.
        assertEquals(3L, (long) presents.acceptPresent("t6", bob, id, IGNORE::apply).get().statusCode());
    }
}

