/*
 * Stand-in server state (not product code): the users, friendships and game data that the
 * stand-in server and the LINE SDK stand-in share, kept in memory. It starts from a seed file of
 * users and friends and changes only through the requests that reach it.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class Store {
    /** mid -> {mid, displayName, pictureUrl, statusMessage} */
    public final Map<String, JsonObject> users = new LinkedHashMap<>();
    /** mid -> mids of its LINE friends */
    public final Map<String, Set<String>> friends = new HashMap<>();
    /** mids that play the game (verified at least once, or seeded) */
    public final Set<String> players = ConcurrentHashMap.newKeySet();
    /** LINE access token -> mid */
    public final Map<String, String> lineTokens = new ConcurrentHashMap<>();
    /** LINE refresh token -> mid */
    public final Map<String, String> lineRefreshTokens = new ConcurrentHashMap<>();
    /** LINE messages sent: {from, to, templateId, text} */
    public final List<JsonObject> messages = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** game token -> mid; a token leaves this map when it expires */
    public final Map<String, String> gameTokens = new ConcurrentHashMap<>();
    public final JsonArray rankingMeta;
    /** factor -> mid -> best score, for this period and the one before */
    public final Map<Integer, Map<String, Double>> scores = new ConcurrentHashMap<>();
    public final Map<Integer, Map<String, Double>> prevScores = new ConcurrentHashMap<>();
    public final JsonArray presentMeta;
    /** present id -> {id, contentId, from, to, accepted} */
    public final Map<String, JsonObject> presents = new LinkedHashMap<>();
    /** device id -> the registration the push server got */
    public final Map<String, JsonObject> pushClients = new ConcurrentHashMap<>();
    public final JsonArray products;
    /** reservation order id -> {productId, price, currency, ...} */
    public final Map<String, JsonObject> reservations = new ConcurrentHashMap<>();
    /** notices {id, type, title, body}, boards by category, and what the member has read */
    public final JsonArray notices;
    public final JsonObject boards;
    public final JsonObject appInfo;
    public final Set<Long> readNotices = ConcurrentHashMap.newKeySet();
    public final Set<String> openedDocuments = ConcurrentHashMap.newKeySet();
    public final Set<String> noticeWhitelist = ConcurrentHashMap.newKeySet();
    /** platform: games by number, blocked devices, members by number, accounts ("idp:user") and tickets */
    public final Map<String, JsonObject> hspGames = new ConcurrentHashMap<>();
    public final Set<String> blockedDevices = ConcurrentHashMap.newKeySet();
    public final Map<Long, JsonObject> hspMembers = new ConcurrentHashMap<>();
    public final Map<String, Long> hspAccounts = new ConcurrentHashMap<>();
    public final Map<String, Long> hspTickets = new ConcurrentHashMap<>();
    /** platform features: follows and blocks by member, ranking entries, achievements, reports */
    public final Map<Long, Set<Long>> follows = new ConcurrentHashMap<>();
    public final Map<Long, Set<Long>> blocks = new ConcurrentHashMap<>();
    /** {memberNo, factor, score, extraData, time} */
    public final List<JsonObject> rankingEntries = new java.util.concurrent.CopyOnWriteArrayList<>();
    public final Map<Long, Set<String>> achievements = new ConcurrentHashMap<>();
    /** BIP reports, install tracks and photo messages, each as it came */
    public final List<JsonObject> bipReports = new java.util.concurrent.CopyOnWriteArrayList<>();
    public final List<Map<String, String>> installs = new java.util.concurrent.CopyOnWriteArrayList<>();
    public final Map<String, byte[]> imageMessages = new ConcurrentHashMap<>();
    /** photos by "member/slot", with the number each upload gets */
    public final Map<String, byte[]> photos = new ConcurrentHashMap<>();
    public final Map<String, Long> photoNos = new ConcurrentHashMap<>();
    /** icons the image server has */
    public final Set<String> icons = ConcurrentHashMap.newKeySet();
    /** platform notices {id, time (ms)} */
    public final JsonArray hspNotices;
    /** game mates: proposals "from>to" and mates "low=high" */
    public final Set<String> mateProposals = ConcurrentHashMap.newKeySet();
    public final Set<String> mates = ConcurrentHashMap.newKeySet();
    /** the game's logs the log server got */
    public final List<JsonObject> neloLogs = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** what the billing library reported of failed purchases */
    public final List<JsonObject> billingFailLogs = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final AtomicLong ids = new AtomicLong(1000);

    public Store(Path seedFile) throws IOException {
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8))
                .getAsJsonObject();
        for (JsonElement u : seed.getAsJsonArray("users")) {
            users.put(u.getAsJsonObject().get("mid").getAsString(), u.getAsJsonObject());
            friends.put(u.getAsJsonObject().get("mid").getAsString(), new TreeSet<>());
        }
        for (JsonElement pair : seed.getAsJsonArray("friends")) {
            String a = pair.getAsJsonArray().get(0).getAsString();
            String b = pair.getAsJsonArray().get(1).getAsString();
            friends.get(a).add(b);
            friends.get(b).add(a);
        }
        for (JsonElement p : seed.getAsJsonArray("players")) {
            players.add(p.getAsString());
        }
        rankingMeta = seed.getAsJsonArray("rankingMeta");
        for (JsonElement s : seed.getAsJsonArray("prevScores")) {
            JsonObject o = s.getAsJsonObject();
            prevScores.computeIfAbsent(o.get("factor").getAsInt(), f -> new ConcurrentHashMap<>())
                    .put(o.get("mid").getAsString(), o.get("score").getAsDouble());
        }
        presentMeta = seed.getAsJsonArray("presentMeta");
        for (JsonElement p : seed.getAsJsonArray("adminPresents")) {
            addPresent(p.getAsJsonObject().get("contentId").getAsString(), "admin",
                    p.getAsJsonObject().get("to").getAsString());
        }
        products = seed.getAsJsonArray("products");
        hspNotices = seed.getAsJsonArray("hspNotices");
        for (JsonElement i : seed.getAsJsonArray("icons")) {
            icons.add(i.getAsString());
        }
        for (Map.Entry<String, JsonElement> g : seed.getAsJsonObject("hspGames").entrySet()) {
            hspGames.put(g.getKey(), g.getValue().getAsJsonObject());
        }
        notices = seed.getAsJsonArray("notices");
        boards = seed.getAsJsonObject("boards");
        appInfo = seed.getAsJsonObject("appInfo");
        for (JsonElement w : seed.getAsJsonArray("noticeWhitelist")) {
            noticeWhitelist.add(w.getAsString());
        }
    }

    public String newId(String prefix) {
        return prefix + ids.incrementAndGet();
    }

    /** Signs a member in to LINE: a fresh access token for it. */
    public String lineSignIn(String mid) {
        String token = "line-" + UUID.randomUUID();
        lineTokens.put(token, mid);
        return token;
    }

    public String issueGameToken(String mid) {
        String token = "game-" + UUID.randomUUID();
        gameTokens.put(token, mid);
        players.add(mid);
        return token;
    }

    /** Ends the game tokens of a member, as their lifetime running out does. */
    public void expireGameTokens(String mid) {
        gameTokens.values().removeIf(mid::equals);
    }

    /** A new platform member of the account. */
    public synchronized JsonObject newMember(String account, String nickname, String profileImageUrl) {
        long no = ids.incrementAndGet() + 10000000L;
        JsonObject m = new JsonObject();
        m.addProperty("memberNo", no);
        m.addProperty("memberId", "M" + no);
        m.addProperty("nickname", nickname.isEmpty() ? "Player" + no : nickname);
        m.addProperty("profileImageUrl", profileImageUrl);
        m.addProperty("age", 0);
        hspMembers.put(no, m);
        hspAccounts.put(account, no);
        return m;
    }

    public String newTicket(long memberNo) {
        String ticket = "ticket-" + UUID.randomUUID();
        hspTickets.put(ticket, memberNo);
        return ticket;
    }

    public JsonObject memberById(String memberId) {
        for (JsonObject m : hspMembers.values()) {
            if (m.get("memberId").getAsString().equals(memberId)) {
                return m;
            }
        }
        return null;
    }

    /** Removes the member with its accounts and tickets. */
    public synchronized void withdraw(long memberNo) {
        hspMembers.remove(memberNo);
        hspAccounts.values().removeIf(v -> v == memberNo);
        hspTickets.values().removeIf(v -> v == memberNo);
    }

    public synchronized JsonObject addPresent(String contentId, String from, String to) {
        JsonObject p = new JsonObject();
        p.addProperty("id", newId("p"));
        p.addProperty("contentId", contentId);
        p.addProperty("from", from);
        p.addProperty("to", to);
        p.addProperty("accepted", false);
        presents.put(p.get("id").getAsString(), p);
        return p;
    }

    public synchronized List<JsonObject> pendingPresents(String mid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : presents.values()) {
            if (p.get("to").getAsString().equals(mid) && !p.get("accepted").getAsBoolean()) {
                out.add(p);
            }
        }
        return out;
    }
}
