/*
 * Stand-in server, platform features (not product code): profiles, rankings, follows and blocks,
 * IdP ids, social friends, push setting, achievements, BIP reports; the photo, image, resize and
 * notice servers; the log collector and the install tracker. All answered from Store.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

final class FeatureApi {
    private final StandInServer server;
    private final PlatformApi api;

    FeatureApi(StandInServer server, PlatformApi api) {
        this.server = server;
        this.api = api;
        member("profile/my", (r, m) -> PlatformApi.answer(0, "OK", m.deepCopy()));
        member("profile/nickname", (r, m) -> set(m, "nickname", r.query.get("nickname")));
        member("profile/todayWords", (r, m) -> set(m, "todayWords", r.query.get("todayWords")));
        member("profiles", (r, m) -> profiles(r));
        member("profile/detail", (r, m) -> detail(r));
        member("ranking/report", this::report);
        member("ranking/scores", this::scores);
        member("social/follow", (r, m) -> relate(r, m, server.store.follows, server.store.blocks, "unblocked"));
        member("social/block", (r, m) -> relate(r, m, server.store.blocks, server.store.follows, "unfollowed"));
        member("social/idpIds", (r, m) -> idpIds(r));
        member("social/memberNos", (r, m) -> memberNos(r));
        member("social/friends", this::socialFriends);
        member("message/push", (r, m) -> set(m, "pushNotification", r.query.get("enable")));
        member("achievement/report", (r, m) -> {
            server.store.achievements.computeIfAbsent(m.get("memberNo").getAsLong(), k -> ConcurrentHashMap.newKeySet())
                    .add(r.query.getOrDefault("achievement", ""));
            return PlatformApi.answer(0, "OK", null);
        });
        member("bip/connected", (r, m) -> bip(r, m, "connected"));
        member("bip/inflow", (r, m) -> bip(r, m, "inflow"));
        server.route("/photo/hsp1_1/profiles/", this::photo);
        server.route("/image/", this::icon);
        server.route("/resize@", this::resize);
        server.route("/notice/notReadCnt.nhn", this::noticeCount);
        server.route("/_store", r -> {
            server.store.neloLogs.add(r.json());
            return new Reply(200, "OK", "text/plain");
        });
        server.route("/hm", r -> {
            server.store.installs.add(r.query);
            return new Reply(200, "OK", "text/plain");
        });
    }

    interface ForMember {
        Reply answer(Request r, JsonObject member) throws Exception;
    }

    private void member(String method, ForMember f) {
        server.route("/hsp/api/" + method, r -> api.withMember(r, (m, ok) -> f.answer(r, m)));
    }

    private static Reply set(JsonObject member, String key, String value) {
        if (value == null) {
            return PlatformApi.answer(0x1003, "no " + key, null);
        }
        member.addProperty(key, value);
        return PlatformApi.answer(0, "OK", null);
    }

    private List<Long> members(Request r, String key) {
        List<Long> out = new ArrayList<>();
        for (String s : r.query.getOrDefault(key, "").split(",")) {
            if (!s.isEmpty()) {
                out.add(Long.parseLong(s));
            }
        }
        return out;
    }

    private Reply profiles(Request r) {
        JsonArray list = new JsonArray();
        for (long no : members(r, "memberNos")) {
            JsonObject m = server.store.hspMembers.get(no);
            if (m != null) {
                JsonObject p = new JsonObject();
                p.add("memberNo", m.get("memberNo"));
                p.add("nickname", m.get("nickname"));
                p.add("profileImageUrl", m.get("profileImageUrl"));
                list.add(p);
            }
        }
        JsonObject data = new JsonObject();
        data.add("profiles", list);
        return PlatformApi.answer(0, "OK", data);
    }

    private Reply detail(Request r) {
        JsonObject m = server.store.hspMembers.get(Long.parseLong(r.query.getOrDefault("memberNo", "0")));
        if (m == null) {
            return PlatformApi.answer(0x81000005, "no such member", null);
        }
        JsonObject d = new JsonObject();
        d.addProperty("todayWords", m.has("todayWords") ? m.get("todayWords").getAsString() : "");
        d.addProperty("gender", m.has("gender") ? m.get("gender").getAsString() : "");
        return PlatformApi.answer(0, "OK", d);
    }

    private Reply report(Request r, JsonObject m) {
        JsonObject e = new JsonObject();
        e.add("memberNo", m.get("memberNo"));
        e.addProperty("factor", Integer.parseInt(r.query.getOrDefault("factor", "0")));
        e.addProperty("score", Double.parseDouble(r.query.getOrDefault("score", "0")));
        e.addProperty("extraData", r.query.getOrDefault("extraData", ""));
        e.addProperty("time", System.currentTimeMillis());
        server.store.rankingEntries.add(e);
        return PlatformApi.answer(0, "OK", null);
    }

    /** Whether a time falls in the period (DAILY, WEEKLY, MONTHLY, TOTAL) of now, in UTC. */
    private static boolean inPeriod(long time, String period) {
        ZonedDateTime t = Instant.ofEpochMilli(time).atZone(ZoneOffset.UTC);
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        switch (period) {
            case "DAILY":
                return t.toLocalDate().equals(now.toLocalDate());
            case "WEEKLY":
                return t.get(IsoFields.WEEK_BASED_YEAR) == now.get(IsoFields.WEEK_BASED_YEAR)
                        && t.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR) == now.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
            case "MONTHLY":
                return t.getYear() == now.getYear() && t.getMonth() == now.getMonth();
            default:
                return true;
        }
    }

    /** Each member's best score of the factor in the period, ranked; the member's own as myScore. */
    private Reply scores(Request r, JsonObject m) {
        int factor = Integer.parseInt(r.query.getOrDefault("factor", "0"));
        String period = r.query.getOrDefault("period", "TOTAL");
        Map<Long, JsonObject> best = new HashMap<>();
        for (JsonObject e : server.store.rankingEntries) {
            if (e.get("factor").getAsInt() == factor && inPeriod(e.get("time").getAsLong(), period)) {
                JsonObject b = best.get(e.get("memberNo").getAsLong());
                if (b == null || e.get("score").getAsDouble() > b.get("score").getAsDouble()) {
                    best.put(e.get("memberNo").getAsLong(), e);
                }
            }
        }
        List<JsonObject> ranked = new ArrayList<>(best.values());
        ranked.sort(Comparator.comparingDouble((JsonObject e) -> e.get("score").getAsDouble()).reversed());
        Set<Long> only = r.query.containsKey("memberNos") ? new HashSet<>(members(r, "memberNos")) : null;
        long me = m.get("memberNo").getAsLong();
        int start = Math.max(Integer.parseInt(r.query.getOrDefault("start", "1")), 1);
        long count = Long.parseLong(r.query.getOrDefault("count", "100"));
        JsonArray scores = new JsonArray();
        JsonObject mine = null;
        int seen = 0;
        for (int i = 0; i < ranked.size(); i++) {
            JsonObject s = new JsonObject();
            s.add("memberNo", ranked.get(i).get("memberNo"));
            s.add("score", ranked.get(i).get("score"));
            s.add("extraData", ranked.get(i).get("extraData"));
            s.addProperty("rank", i + 1);
            if (s.get("memberNo").getAsLong() == me) {
                mine = s;
            }
            if ((only == null || only.contains(s.get("memberNo").getAsLong())) && ++seen >= start && seen < start + count) {
                scores.add(s);
            }
        }
        if (mine == null) {
            mine = new JsonObject();
            mine.addProperty("memberNo", me);
            mine.addProperty("score", 0);
            mine.addProperty("rank", 0);
            mine.addProperty("extraData", "");
        }
        JsonObject data = new JsonObject();
        data.add("scores", scores);
        data.add("myScore", mine);
        return PlatformApi.answer(0, "OK", data);
    }

    /** Adds the members to one relation and takes them out of the other. */
    private Reply relate(Request r, JsonObject m, Map<Long, Set<Long>> add, Map<Long, Set<Long>> drop, String dropped) {
        List<Long> targets = members(r, "memberNos");
        long me = m.get("memberNo").getAsLong();
        for (long t : targets) {
            if (t == me || !server.store.hspMembers.containsKey(t)) {
                return PlatformApi.answer(0x1003, "not a member to relate to: " + t, null);
            }
        }
        JsonArray out = new JsonArray();
        for (long t : targets) {
            add.computeIfAbsent(me, k -> ConcurrentHashMap.newKeySet()).add(t);
            if (drop.getOrDefault(me, Set.of()).contains(t)) {
                drop.get(me).remove(t);
                out.add(t);
            }
        }
        JsonObject data = new JsonObject();
        data.add(dropped, out);
        return PlatformApi.answer(0, "OK", data);
    }

    private Reply idpIds(Request r) {
        JsonObject data = new JsonObject();
        for (long no : members(r, "memberNos")) {
            for (Map.Entry<String, Long> a : server.store.hspAccounts.entrySet()) {
                if (a.getValue() == no && !data.has(String.valueOf(no))) {
                    data.addProperty(String.valueOf(no), a.getKey().substring(a.getKey().indexOf(':') + 1));
                }
            }
        }
        return PlatformApi.answer(0, "OK", data);
    }

    private Reply memberNos(Request r) {
        JsonObject data = new JsonObject();
        for (String id : r.query.getOrDefault("idpIds", "").split(",")) {
            for (Map.Entry<String, Long> a : server.store.hspAccounts.entrySet()) {
                if (!id.isEmpty() && a.getKey().endsWith(":" + id)) {
                    data.addProperty(id, a.getValue());
                }
            }
        }
        return PlatformApi.answer(0, "OK", data);
    }

    /** The other members with an account at the IdP. */
    private Reply socialFriends(Request r, JsonObject m) {
        String idp = r.query.getOrDefault("idp", "") + ":";
        long me = m.get("memberNo").getAsLong();
        int offset = Integer.parseInt(r.query.getOrDefault("offset", "0"));
        int count = Integer.parseInt(r.query.getOrDefault("count", "100"));
        JsonArray friends = new JsonArray();
        int i = 0;
        for (Map.Entry<String, Long> a : server.store.hspAccounts.entrySet()) {
            JsonObject other = server.store.hspMembers.get(a.getValue());
            if (a.getKey().startsWith(idp) && a.getValue() != me && other != null && i++ >= offset && friends.size() < count) {
                JsonObject f = new JsonObject();
                f.addProperty("socialId", a.getKey().substring(idp.length()));
                f.add("nickname", other.get("nickname"));
                f.add("photoUrl", other.get("profileImageUrl"));
                friends.add(f);
            }
        }
        JsonObject data = new JsonObject();
        data.add("friends", friends);
        return PlatformApi.answer(0, "OK", data);
    }

    private Reply bip(Request r, JsonObject m, String kind) {
        JsonObject b = new JsonObject();
        b.addProperty("kind", kind);
        b.add("memberNo", m.get("memberNo"));
        r.query.forEach(b::addProperty);
        b.remove("ticket");
        server.store.bipReports.add(b);
        return PlatformApi.answer(0, "OK", null);
    }

    /** The photo server: {member}/slots/{slot}/photo, {member}/slots/{slot} and {member}/attach. */
    private Reply photo(Request r) throws IOException {
        String[] parts = r.rest("/photo/hsp1_1/profiles/").split("/");
        String key = parts[0] + "/" + (parts.length > 2 ? parts[2] : "");
        if (parts.length == 4 && parts[3].equals("photo")) {
            byte[] data = server.store.photos.get(key);
            if (data == null) {
                return new Reply(404, "no photo", "text/plain");
            }
            String no = String.valueOf(server.store.photoNos.get(key));
            if (no.equals(r.header("If-None-Match"))) {
                return new Reply(304, new byte[0], "image/png");
            }
            return new Reply(200, data, "image/png").header("ETag", no);
        }
        Long member = server.store.hspTickets.get(String.valueOf(r.query.get("auth")));
        if (member == null || !parts[0].equals(r.query.get("userNo")) || !parts[0].equals(String.valueOf(member))) {
            return new Reply(403, "not the member's photo", "text/plain");
        }
        JsonObject m = server.store.hspMembers.get(member);
        if (parts.length == 2 && parts[1].equals("attach")) {
            String id = server.store.newId("img");
            server.store.imageMessages.put(id, part(r));
            return new Reply(200, id, "text/plain");
        }
        if (parts.length != 3 || !parts[1].equals("slots")) {
            return new Reply(404, "no such path", "text/plain");
        }
        if (r.method.equals("DELETE")) {
            server.store.photos.remove(key);
            m.addProperty("profileImageUrl", "");
            return new Reply(200, "", "text/plain");
        }
        server.store.photos.put(key, part(r));
        server.store.photoNos.merge(key, 1L, Long::sum);
        m.addProperty("profileImageUrl", StandInServer.HTTP + "/photo/hsp1_1/profiles/" + key.replace("/", "/slots/") + "/photo");
        return new Reply(200, "", "text/plain");
    }

    /** The data of the first part of a multipart body. */
    private static byte[] part(Request r) {
        byte[] raw = r.raw;
        byte[] gap = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(raw, gap, 0) + gap.length;
        String type = String.valueOf(r.header("Content-Type"));
        byte[] end = ("\r\n--" + type.substring(type.indexOf("boundary=") + "boundary=".length())).getBytes(StandardCharsets.ISO_8859_1);
        int stop = indexOf(raw, end, start);
        byte[] out = new byte[Math.max(stop - start, 0)];
        System.arraycopy(raw, start, out, 0, out.length);
        return out;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** A picture of one colour, for an icon the image server has. */
    private static byte[] png(int w, int h, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private Reply icon(Request r) throws IOException {
        String path = r.rest("/image");
        if (!server.store.icons.contains(path)) {
            return new Reply(404, "no such image", "text/plain");
        }
        return new Reply(200, png(16, 16, path.hashCode() & 0xffffff), "image/png");
    }

    /** The picture at src (a photo of this server), scaled to width x height. */
    private Reply resize(Request r) throws IOException {
        if (!"8".equals(r.query.get("opt"))) {
            return new Reply(400, "bad opt", "text/plain");
        }
        String src = r.query.getOrDefault("src", "");
        String key = src.replaceFirst(".*/profiles/(\\d+)/slots/(\\d+)/photo.*", "$1/$2");
        byte[] data = server.store.photos.get(key);
        if (data == null) {
            return new Reply(404, "no such picture", "text/plain");
        }
        BufferedImage in = ImageIO.read(new ByteArrayInputStream(data));
        int w = Integer.parseInt(r.query.getOrDefault("width", "1"));
        int h = Integer.parseInt(r.query.getOrDefault("height", "1"));
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        out.createGraphics().drawImage(in, 0, 0, w, h, null);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(out, "png", bytes);
        return new Reply(200, bytes.toByteArray(), "image/png");
    }

    /** How many platform notices came after the time the app last saw them. */
    private Reply noticeCount(Request r) {
        long since = Long.parseLong(r.query.getOrDefault("time", "0"));
        int count = 0;
        for (com.google.gson.JsonElement n : server.store.hspNotices) {
            if (n.getAsJsonObject().get("time").getAsLong() > since) {
                count++;
            }
        }
        return new Reply(200, "{\"newCount\":" + count + "}", "application/json");
    }
}
