/*
 * Stand-in server, LightHouse part (not product code): the WebSocket that answers the game-mate
 * XDR requests from Store and pushes each game-mate event to the other member.
 */
package standin;

import com.ixrorio.hsp.xdr.GameMateAnswer;
import com.ixrorio.hsp.xdr.GameMateRequest;
import com.ixrorio.hsp.xdr.hsp13.request.ReqAcceptGameMate;
import com.ixrorio.hsp.xdr.hsp13.request.ReqDismissGameMate;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetGameMateCount;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetGameRelation;
import com.ixrorio.hsp.xdr.hsp13.request.ReqProposeGameMate;
import com.ixrorio.hsp.xdr.hsp13.request.ReqRejectGameMate;
import com.ixrorio.hsp.xdr.hsp13.response.AnsAcceptGameMate;
import com.ixrorio.hsp.xdr.hsp13.response.AnsDismissGameMate;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetGameMateCount;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetGameRelation;
import com.ixrorio.hsp.xdr.hsp13.response.AnsProposeGameMate;
import com.ixrorio.hsp.xdr.hsp13.response.AnsRejectGameMate;
import com.ixrorio.hsp.xdr.serverpush.AnsServerPushGameMateEvent;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

final class LightHouse extends WebSocketServer {
    private static final int NOT_LOGGED_IN = 0x100D;
    private static final int INVALID = 0x1003;
    private final StandInServer server;
    /** the connection each member last sent a request on */
    private final Map<Long, WebSocket> members = new ConcurrentHashMap<>();

    LightHouse(StandInServer server) {
        super(new InetSocketAddress("127.0.0.1", StandInServer.WS_PORT));
        this.server = server;
        setReuseAddr(true);
        setDaemon(true);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        members.values().remove(conn);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
        byte[] data = new byte[message.remaining()];
        message.get(data);
        int code = ((data[0] & 0xff) << 24) | ((data[1] & 0xff) << 16) | ((data[2] & 0xff) << 8) | (data[3] & 0xff);
        GameMateRequest req;
        GameMateAnswer ans;
        switch (code) {
            case ReqProposeGameMate.PACKET_CODE:
                req = new ReqProposeGameMate();
                ans = new AnsProposeGameMate();
                break;
            case ReqAcceptGameMate.PACKET_CODE:
                req = new ReqAcceptGameMate();
                ans = new AnsAcceptGameMate();
                break;
            case ReqRejectGameMate.PACKET_CODE:
                req = new ReqRejectGameMate();
                ans = new AnsRejectGameMate();
                break;
            case ReqDismissGameMate.PACKET_CODE:
                req = new ReqDismissGameMate();
                ans = new AnsDismissGameMate();
                break;
            case ReqGetGameMateCount.PACKET_CODE:
                req = new ReqGetGameMateCount();
                ans = new AnsGetGameMateCount();
                break;
            case ReqGetGameRelation.PACKET_CODE:
                req = new ReqGetGameRelation();
                ans = new AnsGetGameRelation();
                break;
            default:
                conn.send("[\"error\",{\"reqUri\":\"" + code + "\",\"trId\":0,\"status\":" + INVALID + "},{}]");
                return;
        }
        try {
            req.Load(data, 0);
        } catch (Exception e) {
            conn.send("[\"error\",{\"reqUri\":\"" + code + "\",\"trId\":0,\"status\":" + INVALID + "},{}]");
            return;
        }
        ans.header.transactionId = req.header.transactionId;
        Long member = server.store.hspTickets.get(req.header.ticket);
        if (member == null || member != req.memberNo) {
            ans.header.status = NOT_LOGGED_IN;
        } else {
            members.put(member, conn);
            ans.header.status = answer(req, ans);
        }
        conn.send(ans.Save());
    }

    private static String mate(long a, long b) {
        return Math.min(a, b) + "=" + Math.max(a, b);
    }

    /** Applies the request to the store; the status of the answer. */
    private int answer(GameMateRequest req, GameMateAnswer ans) {
        Store store = server.store;
        long me = req.memberNo;
        long other = req.opponent;
        synchronized (store) {
            if (req instanceof ReqGetGameMateCount) {
                int count = 0;
                for (String m : store.mates) {
                    if (m.startsWith(me + "=") || m.endsWith("=" + me)) {
                        count++;
                    }
                }
                ((AnsGetGameMateCount) ans).count = count;
                return 0;
            }
            if (other == me || !store.hspMembers.containsKey(other)) {
                return INVALID;
            }
            if (req instanceof ReqGetGameRelation) {
                ((AnsGetGameRelation) ans).relationType = store.mates.contains(mate(me, other)) ? "="
                        : store.mateProposals.contains(me + ">" + other) ? "]"
                        : store.mateProposals.contains(other + ">" + me) ? "[" : "X";
                return 0;
            }
            byte event;
            if (req instanceof ReqProposeGameMate) {
                if (store.mates.contains(mate(me, other)) || !store.mateProposals.add(me + ">" + other)) {
                    return INVALID;
                }
                event = 1;
            } else if (req instanceof ReqAcceptGameMate) {
                if (!store.mateProposals.remove(other + ">" + me)) {
                    return INVALID;
                }
                store.mates.add(mate(me, other));
                event = 2;
            } else if (req instanceof ReqRejectGameMate) {
                if (!store.mateProposals.remove(other + ">" + me)) {
                    return INVALID;
                }
                event = 3;
            } else {
                if (!store.mates.remove(mate(me, other))) {
                    return INVALID;
                }
                event = 4;
            }
            push(other, me, event);
            return 0;
        }
    }

    /** Tells the member, if it is connected, of the event from the other member. */
    private void push(long to, long from, byte event) {
        WebSocket conn = members.get(to);
        if (conn != null && conn.isOpen()) {
            AnsServerPushGameMateEvent push = new AnsServerPushGameMateEvent();
            push.gameMateEventType = event;
            push.opponent = from;
            conn.send(push.Save());
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.err.println("LightHouse: " + ex);
    }

    @Override
    public void onStart() {
    }
}
