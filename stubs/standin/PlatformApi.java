/*
 * Stand-in server, platform part (not product code): the launching info, the platform API's
 * members, logins, logouts, withdrawals and account mappings, check-auth, and the plain pages of
 * the platform screens, answered from Store.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

final class PlatformApi {
    private final StandInServer server;

    PlatformApi(StandInServer server) {
        this.server = server;
        server.route("/hsp/lnc", this::launching);
        server.route("/hsp/api/login", this::login);
        server.route("/hsp/api/logout", r -> withMember(r, (m, reply) -> {
            server.store.hspTickets.remove(r.query.get("ticket"));
            return reply;
        }));
        server.route("/hsp/api/withdraw", r -> withMember(r, (m, reply) -> {
            server.store.withdraw(m.get("memberNo").getAsLong());
            return reply;
        }));
        server.route("/hsp/api/mapping", this::mapping);
        server.route("/hsp/checkAuth", this::checkAuth);
        server.route("/hsp/web/", this::page);
    }

    interface ForMember {
        Reply answer(JsonObject member, Reply ok) throws Exception;
    }

    static Reply answer(int statusCode, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("statusCode", statusCode);
        o.addProperty("statusMsg", message);
        o.add("data", data != null ? data : new JsonObject());
        return Reply.json(200, o);
    }

    /** Answers for the member whose ticket the request carries. */
    Reply withMember(Request r, ForMember f) throws Exception {
        Long no = server.store.hspTickets.get(String.valueOf(r.query.get("ticket")));
        JsonObject member = no != null ? server.store.hspMembers.get(no) : null;
        if (member == null) {
            return answer(0x100D, "not logged in", null);
        }
        return f.answer(member, answer(0, "OK", null));
    }

    private static int[] version(String v) {
        String[] parts = v.split("\\.");
        int[] out = new int[3];
        for (int i = 0; i < Math.min(3, parts.length); i++) {
            out[i] = Integer.parseInt(parts[i].replaceAll("\\D", "0"));
        }
        return out;
    }

    private static int compare(String a, String b) {
        int[] x = version(a);
        int[] y = version(b);
        for (int i = 0; i < 3; i++) {
            if (x[i] != y[i]) {
                return Integer.compare(x[i], y[i]);
            }
        }
        return 0;
    }

    /** The launching info of the game and client version asked for. */
    private Reply launching(Request r) {
        Store store = server.store;
        JsonObject game = store.hspGames.get(r.query.getOrDefault("gameNo", ""));
        String version = r.query.getOrDefault("gameVersion", "0");
        String state;
        if (game == null) {
            state = "01";
        } else if (store.blockedDevices.contains(r.query.get("deviceId"))) {
            state = "91";
        } else if (game.has("inspection")) {
            state = game.get("inspection").getAsString();
        } else if (compare(version, game.get("minVersion").getAsString()) < 0) {
            state = "02";
        } else if (compare(version, game.get("latestVersion").getAsString()) < 0) {
            state = "03";
        } else {
            state = "00";
        }
        boolean loginable = state.equals("00") || state.equals("03");
        String base = StandInServer.HTTP;
        JsonObject o = new JsonObject();
        o.addProperty("state", state);
        o.add("stateMessage", game != null && game.has("stateMessage") ? game.get("stateMessage") : null);
        o.addProperty("serviceDomain", game != null ? game.get("serviceDomain").getAsString() : "IXRORIO");
        o.addProperty("loginable", loginable);
        o.addProperty("playable", loginable || (state.equals("10") && game.has("playable") && game.get("playable").getAsBoolean()));
        o.addProperty("ixrorioBrand", true);
        o.addProperty("toastGame", false);
        o.addProperty("toastUsBrand", false);
        o.addProperty("apiUrl", base + "/hsp/api");
        o.addProperty("webUrl", base + "/hsp/web/");
        o.addProperty("agreementUrl", base + "/hsp/web/agreement");
        o.addProperty("checkAuthUrl", base + "/hsp/checkAuth");
        o.addProperty("reAuthUrl", base + "/hsp/web/reauth");
        o.addProperty("punishReasonUrl", base + "/hsp/web/punish");
        o.addProperty("maintenanceInfoUrl", base + "/hsp/web/maintenance");
        o.addProperty("downloadUrl", "market://details?id=com.nhncorp.caramel");
        o.addProperty("photoServerUrl", base + "/photo");
        o.addProperty("imageServerUrl", base + "/image");
        o.addProperty("imageResizeServerUrl", base + "/resize");
        o.addProperty("noticeServerUrl", base + "/notice");
        o.addProperty("gameServerUrl", base + "/game");
        o.addProperty("lcsServerUrl", base + "/lcs");
        o.addProperty("neloServerUrl", "127.0.0.1:" + StandInServer.HTTP_PORT);
        o.addProperty("lightHouseUrl", "ws://127.0.0.1:" + StandInServer.WS_PORT + "/lighthouse");
        JsonObject idps = new JsonObject();
        for (String idp : new String[] { "linegame", "google", "facebook" }) {
            JsonObject one = new JsonObject();
            one.addProperty("clientId", idp.equals("linegame") ? "1400000001" : "caramel-" + idp);
            idps.add(idp, one);
        }
        o.add("idps", idps);
        return Reply.json(200, o);
    }

    /** The IdP account of the request: LINE by its access token, the others by the device. */
    private String account(Request r) {
        String idp = r.query.getOrDefault("idp", "");
        String user = r.query.getOrDefault("idpUserId", "");
        if (idp.equals("line")) {
            String mid = server.store.lineTokens.get(user);
            return mid != null ? "line:" + mid : null;
        }
        return user.isEmpty() ? null : idp + ":" + user;
    }

    private Reply login(Request r) {
        Store store = server.store;
        String account = account(r);
        if (account == null) {
            return answer(0x4001, "The IdP account is not valid.", null);
        }
        JsonObject member;
        synchronized (store) {
            Long no = store.hspAccounts.get(account);
            if (no == null && Boolean.parseBoolean(r.query.get("auto"))) {
                return answer(0x81000005, "There is no account to log in again.", null);
            }
            member = no != null ? store.hspMembers.get(no)
                    : store.newMember(account, r.query.getOrDefault("nickname", ""), r.query.getOrDefault("profileImageUrl", ""));
        }
        JsonObject data = member.deepCopy();
        data.addProperty("ticket", store.newTicket(member.get("memberNo").getAsLong()));
        data.remove("accounts");
        member.remove("message");
        return answer(0, "OK", data);
    }

    private Reply mapping(Request r) throws Exception {
        return withMember(r, (member, ok) -> {
            Store store = server.store;
            String account = account(r);
            if (account == null) {
                return answer(0x4001, "The IdP account is not valid.", null);
            }
            long me = member.get("memberNo").getAsLong();
            synchronized (store) {
                Long owner = store.hspAccounts.get(account);
                if (owner != null && owner != me && !Boolean.parseBoolean(r.query.get("overwrite"))) {
                    JsonObject data = new JsonObject();
                    data.addProperty("prevMemberNo", owner);
                    return answer(0x14006D, "The account belongs to another member.", data);
                }
                store.hspAccounts.put(account, me);
            }
            return ok;
        });
    }

    /** Whether a member needs to prove who it is again: when it never has. */
    private Reply checkAuth(Request r) {
        boolean toast = r.query.containsKey("idNo");
        JsonObject member = server.store.memberById(r.query.get(toast ? "idNo" : "memberId"));
        String last = member != null && member.has("lastAuthDt") ? member.get("lastAuthDt").getAsString() : "";
        JsonObject o = new JsonObject();
        if (toast) {
            JsonObject header = new JsonObject();
            header.addProperty("resultCode", member != null ? 0 : 1);
            header.addProperty("resultMessage", member != null ? "OK" : "no such member");
            o.add("header", header);
            o.addProperty("finalCertifDate", last);
            o.addProperty("certifTargetYn", last.isEmpty() ? "Y" : "N");
        } else if (member == null) {
            o.addProperty("statusCode", 1);
            o.addProperty("statusMsg", "no such member");
        } else {
            o.addProperty("statusCode", 0);
            o.addProperty("lastAuthDt", last);
            o.addProperty("isAuthTarget", last.isEmpty() ? "Y" : "N");
        }
        return Reply.json(200, o);
    }

    /** A plain page for a platform screen; its links close it through the hsp: scheme. */
    private Reply page(Request r) {
        String id = r.rest("/hsp/web/");
        StringBuilder html = new StringBuilder("<html><body><h1>").append(id).append("</h1><ul>");
        for (Map.Entry<String, String> p : r.query.entrySet()) {
            html.append("<li>").append(p.getKey()).append(": ").append(p.getValue()).append("</li>");
        }
        html.append("</ul>");
        if (id.equals("agreement")) {
            html.append("<a href=\"hsp://agreement?agree=true\">Agree</a> <a href=\"hsp://agreement?agree=false\">Cancel</a>");
        }
        html.append("<a href=\"hsp://closeView\">Close</a></body></html>");
        return new Reply(200, html.toString(), "text/html; charset=utf-8");
    }
}
