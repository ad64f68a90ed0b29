package com.linecorp.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.linecorp.game.authadapter.android.core.AuthAdapterCore;
import com.linecorp.game.authadapter.android.core.AuthAdapterModule;
import com.linecorp.game.authadapter.android.domain.InnerFriendsList;
import com.linecorp.game.authadapter.android.domain.InnerPresentMeta;
import com.linecorp.game.authadapter.android.domain.InnerProfile;
import com.linecorp.game.authadapter.android.domain.InnerResError;
import com.linecorp.game.authadapter.android.domain.InnerResPendingCount;
import com.linecorp.game.authadapter.android.domain.InnerScore;
import com.linecorp.game.authadapter.android.domain.InnerScoreWithId;
import com.linecorp.game.authadapter.android.domain.ReqGetFriends;
import com.linecorp.game.authadapter.android.domain.ReqPresentMeta;
import com.linecorp.game.authadapter.android.domain.ReqVerifyData;
import com.linecorp.game.authadapter.android.domain.VerifyData;
import com.linecorp.game.network.android.http.domain.ParsedResponse;
import com.linecorp.game.network.android.http.domain.ReqBase;
import com.linecorp.game.present.android.core.PresentCore;
import com.linecorp.game.present.android.core.PresentModule;
import com.linecorp.game.present.android.domain.PresentMeta;
import com.linecorp.game.pushadapter.android.core.PushAdapterCore;
import com.linecorp.game.pushadapter.android.core.PushModule;
import com.linecorp.game.ranking.android.core.RankingCore;
import com.linecorp.game.ranking.android.core.RankingModule;
import com.linecorp.game.ranking.android.domain.ReqFactor;
import com.linecorp.game.ranking.android.domain.ReqFactorWithToken;
import com.linecorp.game.ranking.android.domain.ReqGetScore;
import com.linecorp.game.ranking.android.domain.ReqGetScores;
import com.linecorp.game.ranking.android.domain.ReqScoreDataWithFactorType;
import com.linecorp.game.ranking.android.domain.ScoreWithId;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dagger.ObjectGraph;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GameServerTest {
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

    private static <T> T data(Optional<ParsedResponse<T>> r) {
        return r.get().data().get();
    }

    @Test
    public void authInfoGivesLoginState() {
        AuthAdapterCore core = auth();
        assertTrue(core.setAuthInfo("u1001", "tok", "ref", new Date(System.currentTimeMillis() + 100 * 3600_000L)));
        assertEquals(1, core.getAuthorizationState());
        assertEquals("u1001", core.getMID());
        assertEquals("tok", core.getAccessToken());
        assertFalse(core.checkExpiresDate());
        core.setAuthInfo("t7", "guest", "ref", new Date(System.currentTimeMillis() + 3600_000L));
        assertEquals(2, core.getAuthorizationState());
        assertTrue(core.checkExpiresDate());
        core.resetStoredAuthInfo();
        assertEquals(0, core.getAuthorizationState());
        assertEquals("", core.getMID());
    }

    @Test
    public void verifyAndMergeGiveTypedData() {
        AuthAdapterCore core = auth();
        core.setAuthInfo("u1001", server.store.lineSignIn("u1001"), "ref", new Date(System.currentTimeMillis() + 3600_000L));
        VerifyData verified = data(core.verify(IGNORE::apply));
        assertEquals(core.getGameToken(), verified.getGameToken());
        server.store.scores.computeIfAbsent(1, f -> new java.util.concurrent.ConcurrentHashMap<>()).put("u1002", 40.0);
        server.store.scores.get(1).put("u1001", 30.0);

        ReqBase base = fill(new ReqBase());
        ReqPresentMeta meta = fill(new ReqPresentMeta());
        meta.setContentId("gem10");
        ReqGetScores scores = new ReqGetScores();
        scores.setParam(new ReqFactorWithToken(1, core.getAccessToken()));
        Map<String, Object> in = new HashMap<>();
        in.put("getProfile", core.getAccessToken());
        in.put("getFriends", new ReqGetFriends(1, 10));
        in.put("getRankingMeta", base);
        in.put("getScores", scores);
        ReqGetScore score = new ReqGetScore();
        score.setParams(ImmutableList.of(new ReqFactor(1)));
        in.put("getScore", score);
        in.put("getPresentMeta", meta);
        in.put("getPendingCount", base);
        Map<String, Object> merged = data(core.getMergeData("tx", in, IGNORE::apply));

        assertEquals("Alice", ((InnerProfile) merged.get("getProfile")).getDisplayName());
        assertEquals(2, ((InnerFriendsList) merged.get("getFriends")).getTotal());
        assertEquals(2, ((List<?>) merged.get("getRankingMeta")).size());
        assertEquals("u1002", ((List<InnerScoreWithId>) merged.get("getScores")).get(0).getMid());
        assertEquals(30.0, ((List<InnerScore>) merged.get("getScore")).get(0).getCurScoreBest(), 0);
        InnerPresentMeta<Map<String, String>> gem = ((List<InnerPresentMeta<Map<String, String>>>) merged.get("getPresentMeta")).get(0);
        assertEquals("10", gem.getSourceData().get("amount"));
        assertEquals(1.0, ((InnerResPendingCount) merged.get("getPendingCount")).getData().getAdmin(), 0);
        assertEquals(0, ((InnerResError) merged.get("error")).code());

        ReqVerifyData verify = fill(new ReqVerifyData());
        verify.setReqStr(core.getEncryptVerifyInfo("LGTEST01"));
        String before = core.getGameToken();
        data(core.getMergeData("tx", mapOf("verify", verify), IGNORE::apply));
        assertEquals("u1001", server.store.gameTokens.get(core.getGameToken()));
        assertFalse(before.equals(core.getGameToken()));

        server.store.expireGameTokens("u1001");
        Map<String, Object> expired = data(core.getMergeData("tx", mapOf("getProfile", core.getAccessToken()), IGNORE::apply));
        assertEquals(131584, ((InnerResError) expired.get("error")).code());
    }

    private static <T extends ReqBase> T fill(T req) {
        req.setTxid("tx");
        req.setAppId("LGTEST01");
        req.setCountryCode("JP");
        req.setAcceptLanguage("ja");
        return req;
    }

    private static Map<String, Object> mapOf(String k, Object v) {
        Map<String, Object> m = new HashMap<>();
        m.put(k, v);
        return m;
    }

    @Test
    public void rankingScoresAreKeptSortedAndSliced() {
        RankingCore core = ObjectGraph.create(new RankingModule(StandInServer.HTTPS, 5000, 3000, "u1003",
                "line", "LGTEST01", "JP", "ja")).get(RankingCore.class);
        String carol = server.store.issueGameToken("u1003");
        String alice = server.store.issueGameToken("u1001");
        assertEquals(0L, (long) core.setMyScore("t", ImmutableList.of(new ReqScoreDataWithFactorType(2, "best", 50)), carol, IGNORE::apply).get().statusCode());
        core.setMyScore("t", ImmutableList.of(new ReqScoreDataWithFactorType(2, "best", 20)), carol, IGNORE::apply);
        core.setMyScore("t", ImmutableList.of(new ReqScoreDataWithFactorType(2, "best", 90)), alice, IGNORE::apply);
        assertEquals(50.0, data(core.getMyScore("t", ImmutableList.of(new ReqFactor(2)), carol, IGNORE::apply)).get(0).getCurScoreBest(), 0);

        List<ScoreWithId> top = data(core.getSortedScoresData("t", false, 2, 0, 10, carol, IGNORE::apply));
        assertEquals("u1001", top.get(0).getMid());
        assertEquals(2, top.size());
        List<ScoreWithId> second = data(core.getSortedScoresData("t", false, 2, 1, 1, carol, IGNORE::apply));
        assertEquals("u1003", second.get(0).getMid());
        assertEquals(1, second.size());
        assertEquals("u1002", data(core.getSortedScoresData("t", true, 1, 0, 10, alice, IGNORE::apply)).get(0).getMid());
        assertEquals(2, data(core.getRankingMetaInfo("t", alice, IGNORE::apply)).size());

        ParsedResponse<?> refused = core.getRankingMetaInfo("t", "", IGNORE::apply).get();
        assertEquals(19999L, (long) refused.httpCode());
        assertEquals(131088L, (long) refused.statusCode());
    }

    @Test
    public void presentsAreSentCountedListedAndAccepted() {
        PresentCore core = ObjectGraph.create(new PresentModule(StandInServer.HTTP + "/", 5000, 3000, "LGTEST01",
                "JP", "ja")).get(PresentCore.class);
        String dave = server.store.issueGameToken("u1004");
        String bob = server.store.issueGameToken("u1002");
        String id = data(core.sendPresent("t1", dave, "gem10", "u1002", IGNORE::apply));
        assertEquals(1, data(core.getPendingCount("t2", bob, IGNORE::apply)).getUser());
        assertEquals(id, data(core.getPendingList("t3", bob, 0, 10, IGNORE::apply)).getPresents().get(0).getId());
        assertEquals(0L, (long) core.acceptPresent("t4", bob, id, IGNORE::apply).get().statusCode());
        assertEquals(0, data(core.getPendingCount("t5", bob, IGNORE::apply)).getUser());
        assertEquals(3L, (long) core.acceptPresent("t6", bob, id, IGNORE::apply).get().statusCode());

        List<PresentMeta<JsonElement>> meta = data(core.getPresentMetadata("t7", bob, "@all", IGNORE::apply));
        assertTrue(meta.get(0).getSourceData() instanceof JsonObject);
        assertEquals(new JsonPrimitive(""), meta.get(1).getText());
    }

    @Test
    public void pushRegistrationReachesServer() {
        PushAdapterCore core = ObjectGraph.create(new PushModule(StandInServer.HTTP, 5000, context)).get(PushAdapterCore.class);
        core.registerClientInfo("tx", "LGTEST01", "u1001", "device-9", "GCM", "ja", "JP");
        JsonObject got = server.store.pushClients.get("device-9");
        assertEquals("u1001", got.get("mid").getAsString());
        assertEquals("ja", got.get("languageCode").getAsString());
        assertEquals("JP", got.get("countryCode").getAsString());
    }
}
