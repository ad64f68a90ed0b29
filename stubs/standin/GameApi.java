/*
 * Stand-in server, game API part (not product code): verify and merge, LINE channel profile and
 * friends, rankings, presents, push registration and billing reservations, answered from Store.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

final class GameApi {
    private static final String VERIFY = "/Verify/login/verify";

    private final StandInServer server;

    GameApi(StandInServer server) {
        this.server = server;
        server.route(VERIFY, this::verify);
        server.route("/Merge", this::merge);
        server.route("/Chgw/v1/profile", r -> withLineUser(r, mid -> server.store.users.get(mid)));
        server.route("/Chgw/v1/friends", r -> withLineUser(r, mid -> friendsPage(r, mid, false)));
        server.route("/Chgw/v1/friends/channel", r -> withLineUser(r, mid -> friendsPage(r, mid, true)));
        server.route("/Ranking/rankingv2/getMetaInfo", r -> withPlayer(r, mid -> ok(r, server.store.rankingMeta)));
        server.route("/Ranking/rankingv2/getScore", r -> withPlayer(r, mid -> ok(r, myScores(r, mid))));
        server.route("/Ranking/rankingv2/putScore", r -> withPlayer(r, mid -> putScores(r, mid)));
        server.route("/Ranking/rankingv2/getScores", r -> withPlayer(r, mid -> ok(r, sorted(r, mid, server.store.scores))));
        server.route("/Ranking/rankingv2/getPrevScores", r -> withPlayer(r, mid -> ok(r, sorted(r, mid, server.store.prevScores))));
        server.route("/Present/1.0/send", r -> withPlayer(r, mid -> sendPresent(r, mid)));
        server.route("/Present/1.0/accept", r -> withPlayer(r, mid -> acceptPresent(r, mid)));
        server.route("/Present/1.0/pending/count", r -> withPlayer(r, mid -> ok(r, pendingCount(mid))));
        server.route("/Present/1.0/pending/list", r -> withPlayer(r, mid -> ok(r, pendingList(r, mid))));
        server.route("/Present/1.0/metadata/", r -> withPlayer(r, mid -> ok(r, presentMeta(r.rest("/Present/1.0/metadata/")))));
        server.route("/Push/1.0/client", this::registerPush);
        server.route("/BGW/purchase", this::reserve);
        server.route("/BGW/purchase/", this::reservation);
        server.route("/BGW/register/log", this::failLog);
        server.route("/Nelo/1.0/log", r -> {
            server.store.neloLogs.add(r.json());
            return Reply.json(200, new JsonObject());
        });
    }

    interface ForMember {
        Object answer(String mid) throws Exception;
    }

    static JsonObject envelope(String txid, long statusCode, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("txid", txid);
        o.addProperty("statusCode", statusCode);
        o.addProperty("statusMessage", message);
        if (data != null) {
            o.add("data", data);
        }
        return o;
    }

    private static String txid(Request r) {
        JsonElement t = r.json().get("txid");
        return t != null ? t.getAsString() : String.valueOf(r.header("X-LGServer-RequestID"));
    }

    private static Reply ok(Request r, Object data) {
        return Reply.json(200, envelope(txid(r), 0, "OK", data instanceof JsonElement
                ? (JsonElement) data : JsonParser.parseString(new com.google.gson.Gson().toJson(data))));
    }

    private static Reply fail(Request r, long statusCode, String message) {
        return Reply.json(200, envelope(txid(r), statusCode, message, null));
    }

    private static Reply forbidden(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("statusCode", 403);
        o.addProperty("statusMessage", message);
        return Reply.json(403, o);
    }

    /** Answers for the member whose game token the request carries; 403 when it has none. */
    private Reply withPlayer(Request r, ForMember f) throws Exception {
        String mid = server.store.gameTokens.get(String.valueOf(r.header("X-LGApp-GameToken")));
        if (mid == null) {
            return forbidden("The game token is unknown or expired.");
        }
        Object answer = f.answer(mid);
        return answer instanceof Reply ? (Reply) answer : ok(r, answer);
    }

    /** Answers for the LINE member whose channel token the request carries. */
    private Reply withLineUser(Request r, ForMember f) throws Exception {
        String mid = server.store.lineTokens.get(String.valueOf(r.header("X-Line-ChannelToken")));
        if (mid == null) {
            return forbidden("The channel token is unknown.");
        }
        return Reply.json(200, JsonParser.parseString(new com.google.gson.Gson().toJson(f.answer(mid))));
    }

    // verify: reqStr is hex(AES(key of appId, "<mid>,<LINE access token>"))
    private Reply verify(Request r) throws Exception {
        JsonObject req = r.json();
        String appId = req.get("appId").getAsString();
        String plain = decrypt(req.get("reqStr").getAsString(), key16(appId));
        String[] midAndToken = plain.split(",", 2);
        if (midAndToken.length == 2 && midAndToken[0].startsWith("t") && !server.store.lineTokens.containsValue(midAndToken[0])) {
            server.store.lineTokens.putIfAbsent(midAndToken[1], midAndToken[0]); // a guest account starts at its first verify
        }
        if (midAndToken.length < 2 || !midAndToken[0].equals(server.store.lineTokens.get(midAndToken[1]))) {
            JsonObject o = new JsonObject();
            o.addProperty("statusCode", 401);
            o.addProperty("statusMessage", "The access token is not valid for this member.");
            return Reply.json(401, o);
        }
        JsonObject data = new JsonObject();
        data.addProperty("gameToken", server.store.issueGameToken(midAndToken[0]));
        return Reply.json(200, envelope(req.get("txid").getAsString(), 0, "OK", data));
    }

    static String key16(String key) {
        StringBuilder k = new StringBuilder();
        while (k.length() < 16) {
            k.append(key);
        }
        return k.substring(0, 16);
    }

    private static String decrypt(String hex, String key) throws Exception {
        byte[] in = new byte[hex.length() / 2];
        for (int i = 0; i < in.length; i++) {
            in[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return new String(c.doFinal(in), StandardCharsets.UTF_8);
    }

    // merge: each entry is answered as its own request; verify first, its token serves the rest
    private Reply merge(Request r) {
        JsonObject req = r.json();
        String gameToken = String.valueOf(r.header("X-LGApp-GameToken"));
        JsonObject out = new JsonObject();
        String newToken = null;
        if (req.has(VERIFY)) {
            Reply v = server.call(inner(VERIFY, req.getAsJsonObject(VERIFY), gameToken));
            out.add(VERIFY, entry(v));
            JsonElement data = v.status == 200 ? JsonParser.parseString(v.text()).getAsJsonObject().get("data") : null;
            if (data != null) {
                newToken = data.getAsJsonObject().get("gameToken").getAsString();
                gameToken = newToken;
            }
        } else if (!server.store.gameTokens.containsKey(gameToken)) {
            return forbidden("The game token is unknown or expired.");
        }
        for (Map.Entry<String, JsonElement> e : req.entrySet()) {
            if (!e.getKey().equals(VERIFY)) {
                out.add(e.getKey(), entry(server.call(inner(e.getKey(), e.getValue().getAsJsonObject(), gameToken))));
            }
        }
        Reply reply = Reply.json(200, out);
        return newToken != null ? reply.header("gameToken", newToken) : reply;
    }

    private static Request inner(String path, JsonObject spec, String gameToken) {
        Map<String, String> headers = new HashMap<>();
        if (spec.has("headers")) {
            for (Map.Entry<String, JsonElement> h : spec.getAsJsonObject("headers").entrySet()) {
                headers.put(h.getKey().toLowerCase(), h.getValue().getAsString());
            }
        }
        headers.put("x-lgapp-gametoken", gameToken);
        return new Request(spec.has("method") ? spec.get("method").getAsString() : "GET", path,
                spec.has("queries") ? spec.get("queries").getAsString() : null, headers,
                spec.has("body") ? spec.get("body").toString() : "");
    }

    private static JsonObject entry(Reply reply) {
        JsonObject e = new JsonObject();
        e.addProperty("code", reply.status);
        JsonElement data;
        try {
            data = JsonParser.parseString(reply.text());
        } catch (RuntimeException notJson) {
            data = null;
        }
        e.add("data", data != null && data.isJsonObject() ? data : new JsonObject());
        return e;
    }

    private JsonObject friendsPage(Request r, String mid, boolean playersOnly) {
        List<JsonObject> all = new ArrayList<>();
        for (String f : server.store.friends.getOrDefault(mid, java.util.Collections.emptySet())) {
            if (!playersOnly || server.store.players.contains(f)) {
                all.add(server.store.users.get(f));
            }
        }
        int start = Math.max(Integer.parseInt(r.query.getOrDefault("start", "1")), 1);
        int display = Integer.parseInt(r.query.getOrDefault("display", String.valueOf(all.size())));
        JsonArray page = new JsonArray();
        for (int i = start - 1; i < Math.min(all.size(), start - 1 + display); i++) {
            page.add(all.get(i));
        }
        JsonObject o = new JsonObject();
        o.addProperty("total", all.size());
        o.add("friends", page);
        return o;
    }

    private JsonArray myScores(Request r, String mid) {
        JsonArray out = new JsonArray();
        for (JsonElement p : r.json().getAsJsonArray("params")) {
            int factor = p.getAsJsonObject().get("factor").getAsInt();
            Double best = server.store.scores.getOrDefault(factor, Map.of()).get(mid);
            if (best != null) {
                JsonObject s = new JsonObject();
                s.addProperty("factor", factor);
                s.addProperty("curScoreBest", best);
                out.add(s);
            }
        }
        return out;
    }

    private Reply putScores(Request r, String mid) {
        for (JsonElement p : r.json().getAsJsonArray("params")) {
            JsonObject s = p.getAsJsonObject();
            server.store.scores.computeIfAbsent(s.get("factor").getAsInt(), f -> new ConcurrentHashMap<>())
                    .merge(mid, s.get("score").getAsDouble(), Math::max);
        }
        return ok(r, "");
    }

    /** The member's and its friends' best scores under the factor, highest first. */
    private JsonArray sorted(Request r, String mid, Map<Integer, Map<String, Double>> period) {
        JsonObject param = r.json().getAsJsonObject("param");
        int factor = param != null ? param.get("factor").getAsInt() : Integer.parseInt(r.query.get("factor"));
        Map<String, Double> scores = period.getOrDefault(factor, Map.of());
        List<String> members = new ArrayList<>(server.store.friends.getOrDefault(mid, java.util.Collections.emptySet()));
        members.add(mid);
        members.removeIf(m -> !scores.containsKey(m));
        members.sort(Comparator.comparing(scores::get).reversed());
        JsonArray out = new JsonArray();
        for (String m : members) {
            JsonObject s = new JsonObject();
            s.addProperty("mid", m);
            s.addProperty("curScoreBest", scores.get(m));
            out.add(s);
        }
        return out;
    }

    private Reply sendPresent(Request r, String mid) {
        JsonObject req = r.json();
        String to = req.has("to") ? req.get("to").getAsString() : "";
        String contentId = req.has("contentId") ? req.get("contentId").getAsString() : "";
        if (!server.store.users.containsKey(to)) {
            return fail(r, 1, "unknown receiver: " + to);
        }
        if (presentMeta(contentId).size() != 1) {
            return fail(r, 2, "unknown content: " + contentId);
        }
        return ok(r, server.store.addPresent(contentId, mid, to).get("id").getAsString());
    }

    private Reply acceptPresent(Request r, String mid) {
        String id = r.json().has("id") ? r.json().get("id").getAsString() : "";
        synchronized (server.store) {
            JsonObject p = server.store.presents.get(id);
            if (p == null || !p.get("to").getAsString().equals(mid) || p.get("accepted").getAsBoolean()) {
                return fail(r, 3, "no pending present: " + id);
            }
            p.addProperty("accepted", true);
        }
        return ok(r, id);
    }

    private JsonObject pendingCount(String mid) {
        int user = 0;
        int admin = 0;
        for (JsonObject p : server.store.pendingPresents(mid)) {
            if ("admin".equals(p.get("from").getAsString())) {
                admin++;
            } else {
                user++;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("user", user);
        o.addProperty("admin", admin);
        return o;
    }

    private JsonObject pendingList(Request r, String mid) {
        List<JsonObject> all = server.store.pendingPresents(mid);
        int start = Integer.parseInt(r.query.getOrDefault("start", "0"));
        int count = Integer.parseInt(r.query.getOrDefault("count", String.valueOf(all.size())));
        JsonArray page = new JsonArray();
        for (int i = start; i < Math.min(all.size(), start + count); i++) {
            JsonObject p = all.get(i).deepCopy();
            p.remove("to");
            p.remove("accepted");
            page.add(p);
        }
        JsonObject o = new JsonObject();
        o.addProperty("total", all.size());
        o.add("presents", page);
        return o;
    }

    private JsonArray presentMeta(String contentId) {
        JsonArray out = new JsonArray();
        for (JsonElement m : server.store.presentMeta) {
            if ("@all".equals(contentId) || m.getAsJsonObject().get("contentId").getAsString().equals(contentId)) {
                out.add(m);
            }
        }
        return out;
    }

    private Reply registerPush(Request r) {
        JsonObject req = r.json();
        server.store.pushClients.put(req.get("deviceId").getAsString(), req);
        return ok(r, "");
    }

    // billing: a reservation from the form the game posts, then read back by its order id
    private Reply reserve(Request r) {
        Map<String, String> form = StandInServer.parseForm(r.body);
        JsonObject reservation = new JsonObject();
        form.forEach(reservation::addProperty);
        String id = server.store.newId("order");
        reservation.addProperty("reservationOrderId", id);
        server.store.reservations.put(id, reservation);
        return Reply.json(200, reservation);
    }

    /** GET /BGW/purchase/{id} reads a reservation, POST /BGW/purchase/{id}/confirm confirms its payment. */
    private Reply reservation(Request r) {
        String rest = r.rest("/BGW/purchase/");
        boolean confirm = rest.endsWith("/confirm");
        JsonObject reservation = server.store.reservations.get(confirm ? rest.substring(0, rest.length() - "/confirm".length()) : rest);
        if (reservation == null) {
            return new Reply(404, "no such reservation", "text/plain");
        }
        if (confirm) {
            synchronized (reservation) {
                if (reservation.has("confirmed")) {
                    return new Reply(409, "already confirmed", "text/plain");
                }
                reservation.addProperty("confirmed", true);
            }
        }
        return Reply.json(200, reservation);
    }

    private Reply failLog(Request r) {
        server.store.billingFailLogs.add(r.json());
        return Reply.json(200, new JsonObject());
    }
}
