/*
 * Wraps the game-mate (friend) operations of the mashup service: proposing, accepting, rejecting
 * and removing a mate, counting mates and looking up the relation with another member. Each
 * request method builds a request stamped with the caller's member number and game number from
 * HSPCore. It sends the request through MashupMessageUtil and decodes the reply in an anonymous
 * HSPUiResHandler, which turns a non-zero reply status into a "MASHUP" HSPResult for the caller's
 * callback. Four static listener sets are shared by the request handlers, the server push hook
 * installed by registerGameMateHandlers and the add/remove listener methods, and each set serves
 * as its own lock.
 */
package com.ixrorio.hsp;

import XDR.XDRException;

import com.ixrorio.hsp.core.HSPResHandler;
import com.ixrorio.hsp.core.HSPUiResHandler;
import com.ixrorio.hsp.core.MashupMessageUtil;
import com.ixrorio.hsp.mashup.HSPMashupService;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.util.Log;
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

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 친구등록을 위한 클래스이다.<br/>
 * HSPCore의 회원번호와 게임번호를 사용하므로 HSPCore 로그인 이후에만 호출되어야 한다.
 */
final class HSPGameMate {
    /**
     * Tag passed to every Log call in this class, so its output can be filtered together.
     */
    private static final String TAG = "HSPGameMate";

    /**
     * Listeners told about proposals. The LinkedHashSet keeps registration order for dispatch and
     * ignores a second add of the same listener. Every access synchronizes on the set itself.
     */
    static final Set<HSPGameMateRequestProposalListener> sGameMateRequestProposalListenerSet =
            new LinkedHashSet<HSPGameMateRequestProposalListener>();
    /**
     * Listeners for accepted proposals, fired after a successful accept call and on an accept
     * push, and guarded by their own set's monitor.
     */
    static final Set<HSPGameMateRequestAcceptionListener> sGameMateRequestAcceptionListenerSet =
            new LinkedHashSet<HSPGameMateRequestAcceptionListener>();
    /**
     * Listeners for rejected proposals, fired after a successful reject call and on a reject push.
     */
    static final Set<HSPGameMateRequestRejectionListener> sGameMateRequestRejectionListenerSet =
            new LinkedHashSet<HSPGameMateRequestRejectionListener>();
    /**
     * Listeners for removed mates, fired after a successful remove call and on a remove push.
     */
    static final Set<HSPGameMateRemovalListener> sGameMateRemovalListenerSet =
            new LinkedHashSet<HSPGameMateRemovalListener>();

    /**
     * All members are static, so the private constructor keeps the class from being instantiated.
     */
    private HSPGameMate() {
    }

    /**
     * 친구등록을 신청한다.
     * 
     * @param memberNo
     *            등록할 친구번호
     * @param callback
     *            요청결과 전달을 위한 콜백 객체
     */
    public static void propose(final long memberNo, final HSPProposeGameMateCB callback) {
        Log.i(TAG, "propose(memberNo=" + memberNo + ")");

        // Runs when the reply arrives. Every outcome goes to the callback, but the proposal
        // listeners are told only when both the transport result and the server status report
        // success.
        HSPResHandler resHandler = new HSPUiResHandler() {
            public void onReceive(Object context, HSPResult result, byte[] resData) {
                // With a null callback the reply is dropped entirely, so the proposal listeners
                // are not notified either.
                if (callback != null) {
                    if (result.isSuccess()) {
                        AnsProposeGameMate ansMsg = new AnsProposeGameMate();
                        // Decodes the raw reply bytes into the header and body fields before the
                        // status is read.
                        MashupMessageUtil.load(ansMsg, resData);

                        // A successful transport result can still carry a server error, and status
                        // 0 is the only value treated as success here.
                        if (ansMsg.header.status == 0) {
                            callback.onGameMatePropose(result);

                            // Iterates a copy made under the lock. The monitor is reentrant, so a
                            // listener that adds or removes a listener on this thread would
                            // otherwise change the set during the loop and break the iterator.
                            synchronized (sGameMateRequestProposalListenerSet) {
                                Set<HSPGameMateRequestProposalListener> listenerList =
                                        new LinkedHashSet<HSPGameMateRequestProposalListener>();
                                listenerList.addAll(sGameMateRequestProposalListenerSet);
                                for (HSPGameMateRequestProposalListener listener : listenerList) {
                                    // The local user's own listeners hear about the proposal with
                                    // the opponent's member number, through the same hook a
                                    // proposal push uses.
                                    listener.onGameMateProposalReceive(memberNo);
                                }
                            }
                        } else {
                            // Turns the non-zero server status into an HSPResult in the "MASHUP"
                            // domain, so status 7, for example, becomes getResult("MASHUP", 7).
                            callback
                                    .onGameMatePropose(HSPResult.getResult("MASHUP", ansMsg.header.status));
                        }
                    } else {
                        // On a transport failure the original result is passed on unchanged and no
                        // listener fires.
                        callback.onGameMatePropose(result);
                    }
                }
            }
        };

        ReqProposeGameMate reqMsg = new ReqProposeGameMate();
        // Fills the common message header before the body fields are set.
        MashupMessageUtil.makeHeader(reqMsg.header);
        // The sender and the game come from the HSPCore singleton, and the target member goes in
        // opponent.
        reqMsg.memberNo = HSPCore.getInstance().getMemberNo();
        reqMsg.gameNo = HSPCore.getInstance().getGameNo();
        reqMsg.opponent = memberNo;
        // The outcome reaches the caller only through resHandler, because propose itself returns
        // nothing.
        MashupMessageUtil.request(reqMsg, resHandler);
    }

    /**
     * 다른 사용자가 신청한 친구등록 요청을 수락 한다.
     * 
     * @param memberNo
     *            친구의 회원번호
     * @param callback
     *            요청결과 전달을 위한 콜백 객체
     */
    public static void accept(final long memberNo, final HSPAcceptGameMateCB callback) {
        Log.i(TAG, "accept(memberNo=" + memberNo + ")");

        // Follows the same flow as propose: the callback runs first, then the acceptance
        // listeners, and those run only when the callback is non-null and the status is 0.
        HSPResHandler resHandler = new HSPUiResHandler() {
            public void onReceive(Object context, HSPResult result, byte[] resData) {
                if (callback != null) {
                    if (result.isSuccess()) {
                        AnsAcceptGameMate ansMsg = new AnsAcceptGameMate();
                        MashupMessageUtil.load(ansMsg, resData);

                        if (ansMsg.header.status == 0) {
                            callback.onGameMateAccept(result);

                            synchronized (sGameMateRequestAcceptionListenerSet) {
                                Set<HSPGameMateRequestAcceptionListener> listenerList =
                                        new LinkedHashSet<HSPGameMateRequestAcceptionListener>();
                                listenerList.addAll(sGameMateRequestAcceptionListenerSet);
                                for (HSPGameMateRequestAcceptionListener listener : listenerList) {
                                    // Acceptance listeners receive the member whose proposal was
                                    // accepted, which is the argument given to accept.
                                    listener.onGameMateProposalAccept(memberNo);
                                }
                            }
                        } else {
                            // A non-zero server status is reported as a "MASHUP" result, and no
                            // listener is told.
                            callback.onGameMateAccept(HSPResult.getResult("MASHUP", ansMsg.header.status));
                        }
                    } else {
                        callback.onGameMateAccept(result);
                    }
                }
            }
        };

        ReqAcceptGameMate reqMsg = new ReqAcceptGameMate();
        MashupMessageUtil.makeHeader(reqMsg.header);
        // The request names the caller and the game, and opponent is the member whose proposal is
        // being accepted.
        reqMsg.memberNo = HSPCore.getInstance().getMemberNo();
        reqMsg.gameNo = HSPCore.getInstance().getGameNo();
        reqMsg.opponent = memberNo;
        MashupMessageUtil.request(reqMsg, resHandler);
    }

    /**
     * 친구맺기 요청을 거절한다.
     * 
     * @param memberNo
     *            요청을 거절할 회원번호
     * @param callback
     *            요청결과 전달을 위한 콜백 객체
     */
    public static void reject(final long memberNo, final HSPRejectGameMateCB callback) {
        Log.i(TAG, "reject(memberNo=" + memberNo + ")");

        // Handles the reject reply like the other operations. Rejection listeners run only on a
        // status of 0, and only if a callback was given.
        HSPResHandler resHandler = new HSPUiResHandler() {
            public void onReceive(Object context, HSPResult result, byte[] resData) {
                if (callback != null) {
                    if (result.isSuccess()) {
                        AnsRejectGameMate ansMsg = new AnsRejectGameMate();
                        MashupMessageUtil.load(ansMsg, resData);

                        if (ansMsg.header.status == 0) {
                            callback.onGameMateReject(result);

                            synchronized (sGameMateRequestRejectionListenerSet) {
                                Set<HSPGameMateRequestRejectionListener> listenerList =
                                        new LinkedHashSet<HSPGameMateRequestRejectionListener>();
                                listenerList.addAll(sGameMateRequestRejectionListenerSet);
                                for (HSPGameMateRequestRejectionListener listener : listenerList) {
                                    // Rejection listeners get the member whose proposal was turned
                                    // down.
                                    listener.onGameMateProposalReject(memberNo);
                                }
                            }
                        } else {
                            callback
                                    .onGameMateReject(HSPResult.getResult("MASHUP", ansMsg.header.status));
                        }
                    } else {
                        callback.onGameMateReject(result);
                    }
                }
            }
        };

        ReqRejectGameMate reqMsg = new ReqRejectGameMate();
        // The header must be set before the request goes out, as in every other request method
        // here.
        MashupMessageUtil.makeHeader(reqMsg.header);
        reqMsg.memberNo = HSPCore.getInstance().getMemberNo();
        reqMsg.gameNo = HSPCore.getInstance().getGameNo();
        reqMsg.opponent = memberNo;
        MashupMessageUtil.request(reqMsg, resHandler);
    }

    /**
     * 등록되어 있는 친구를 삭제한다.
     * 
     * @param memberNo
     *            삭제할 친구의 회원번호
     * @param callback
     *            요청결과 전달을 위한 콜백 객체
     */
    public static void remove(final long memberNo, final HSPRemoveGameMateCB callback) {
        Log.i(TAG, "remove(memberNo=" + memberNo + ")");

        // Removal is carried by the dismiss request and reply messages. On success, removal
        // listeners receive the removed member number.
        HSPResHandler resHandler = new HSPUiResHandler() {
            public void onReceive(Object context, HSPResult result, byte[] resData) {
                if (callback != null) {
                    if (result.isSuccess()) {
                        AnsDismissGameMate ansMsg = new AnsDismissGameMate();
                        // Decodes into AnsDismissGameMate, the reply type paired with
                        // ReqDismissGameMate below.
                        MashupMessageUtil.load(ansMsg, resData);

                        if (ansMsg.header.status == 0) {
                            callback.onGameMateRemove(result);

                            synchronized (sGameMateRemovalListenerSet) {
                                Set<HSPGameMateRemovalListener> listenerList =
                                        new LinkedHashSet<HSPGameMateRemovalListener>();
                                listenerList.addAll(sGameMateRemovalListenerSet);
                                for (HSPGameMateRemovalListener listener : listenerList) {
                                    // The removed member number is passed to each removal listener
                                    // in registration order.
                                    listener.onGameMateProposalRemove(memberNo);
                                }
                            }
                        } else {
                            callback.onGameMateRemove(HSPResult.getResult("MASHUP", ansMsg.header.status));
                        }
                    } else {
                        callback.onGameMateRemove(result);
                    }
                }
            }
        };

        // opponent is set to the mate being removed, and the sender and game come from HSPCore.
        ReqDismissGameMate reqMsg = new ReqDismissGameMate();
        MashupMessageUtil.makeHeader(reqMsg.header);
        reqMsg.memberNo = HSPCore.getInstance().getMemberNo();
        reqMsg.gameNo = HSPCore.getInstance().getGameNo();
        reqMsg.opponent = memberNo;
        MashupMessageUtil.request(reqMsg, resHandler);
    }

    /**
     * 사용자의 친구 수를 구한다.
     * 
     * @param callback
     *            요청결과 전달을 위한 콜백 객체
     */
    public static void queryGameMateCount(final HSPQueryGameMateCountCB callback) {
        Log.i(TAG, "queryGameMateCount()");

        HSPResHandler resHandler = new HSPUiResHandler() {
            public void onReceive(Object context, HSPResult result, byte[] resData) {
                if (callback != null) {
                    if (result.isSuccess()) {
                        // The reply carries the count in its body only when the status is 0.
                        AnsGetGameMateCount ansMsg = new AnsGetGameMateCount();
                        MashupMessageUtil.load(ansMsg, resData);

                        if (ansMsg.header.status == 0) {
                            // The count from the reply is handed over together with the successful
                            // transport result.
                            callback.onGameMateCountReceive(ansMsg.count, result);
                        } else {
                            // The count is 0 on any failure, so a 0 alone does not mean there are
                            // no mates, and callers must check result.
                            callback.onGameMateCountReceive(0,
                                    HSPResult.getResult("MASHUP", ansMsg.header.status));
                        }
                    } else {
                        callback.onGameMateCountReceive(0, result);
                    }
                }
            }
        };

        ReqGetGameMateCount reqMsg = new ReqGetGameMateCount();
        MashupMessageUtil.makeHeader(reqMsg.header);
        // No opponent is set, so the count is for the caller's own mates in the current game.
        reqMsg.memberNo = HSPCore.getInstance().getMemberNo();
        reqMsg.gameNo = HSPCore.getInstance().getGameNo();
        MashupMessageUtil.request(reqMsg, resHandler);
    }

    /**
     * 두 회원간 친구 관계를 조회 한다.
     * 
     * @param memberNo
     *            친구관계 조회할 회원번호
     * @param callback
     *            요청결과 전달을 위한 콜백 객체
     */
    public static void queryRelation(final long memberNo, final HSPQueryRelationCB callback) {
        // Only reads a relation and notifies no listener, whatever the outcome.
        HSPResHandler resHandler = new HSPUiResHandler() {
            public void onReceive(Object context, HSPResult result, byte[] resData) {
                if (callback != null) {
                    if (result.isSuccess()) {
                        AnsGetGameRelation ansMsg = new AnsGetGameRelation();
                        MashupMessageUtil.load(ansMsg, resData);

                        if (ansMsg.header.status == 0) {
                            // getRelation returns null for an unrecognized code, so even a
                            // successful result can arrive with a null relation.
                            callback.onRelationReceive(HSPGameMateRelationType.getRelation(ansMsg.relationType),
                                    result);
                        } else {
                            // A failed lookup always passes a null relation, so callers must check
                            // result before using it.
                            callback.onRelationReceive(null,
                                    HSPResult.getResult("MASHUP", ansMsg.header.status));
                        }
                    } else {
                        callback.onRelationReceive(null, result);
                    }
                }
            }
        };

        ReqGetGameRelation reqMsg = new ReqGetGameRelation();
        MashupMessageUtil.makeHeader(reqMsg.header);
        reqMsg.memberNo = HSPCore.getInstance().getMemberNo();
        reqMsg.gameNo = HSPCore.getInstance().getGameNo();
        reqMsg.opponent = memberNo;
        MashupMessageUtil.request(reqMsg, resHandler);
    }

    /**
     * 서버 푸시로 받은 친구 이벤트를 UI 스레드에서 등록된 리스너에게 전달한다.
     */
    static void registerGameMateHandlers() {
        // Installs a hook keyed on the game-mate server push message id. Listeners hear about
        // events started by other members only once this hook is in place.
        HSPMashupService.putResponseHooker(AnsServerPushGameMateEvent.MSG_ID,
                new HSPMashupService.ResponseHooker() {
                    public void onReceiveResponse(int msgId, byte[] message) {
                        // Declared final so the Runnable posted below can read the decoded event.
                        final AnsServerPushGameMateEvent serverPushGameMateEvent =
                                new AnsServerPushGameMateEvent();
                        try {
                            // Decodes from offset 0 on the thread that delivers the push, so only
                            // an event that decodes fully is posted to the UI thread.
                            serverPushGameMateEvent.Load(message, 0);

                            // Listener dispatch for pushes happens on the UI thread, not on the
                            // thread that received the message.
                            UiThreadUtil.runOnUiThread(new Runnable() {
                                public void run() {
                                    HSPGameMateEventType eventType = HSPGameMateEventType.getEventType(
                                            serverPushGameMateEvent.gameMateEventType);
                                    // An event byte matching none of the four known values maps to
                                    // null, and the push is dropped silently.
                                    if (eventType == null) {
                                        return;
                                    }

                                    switch (eventType) {
                                    case HSP_GAMEMATE_EVENT_PROPOSE:
                                        // Each case copies its set under that set's lock, as the
                                        // request handlers do, and passes the opponent member
                                        // number from the push.
                                        synchronized (sGameMateRequestProposalListenerSet) {
                                            Set<HSPGameMateRequestProposalListener> listenerList =
                                                    new LinkedHashSet<HSPGameMateRequestProposalListener>();
                                            listenerList.addAll(sGameMateRequestProposalListenerSet);
                                            for (HSPGameMateRequestProposalListener listener : listenerList) {
                                                listener.onGameMateProposalReceive(
                                                        serverPushGameMateEvent.opponent);
                                            }
                                        }
                                        break;
                                    case HSP_GAMEMATE_EVENT_ACCEPT:
                                        // Accept pushes go to acceptance listeners with the member
                                        // who accepted, as carried in opponent.
                                        synchronized (sGameMateRequestAcceptionListenerSet) {
                                            Set<HSPGameMateRequestAcceptionListener> listenerList =
                                                    new LinkedHashSet<HSPGameMateRequestAcceptionListener>();
                                            listenerList.addAll(sGameMateRequestAcceptionListenerSet);
                                            for (HSPGameMateRequestAcceptionListener listener : listenerList) {
                                                listener.onGameMateProposalAccept(
                                                        serverPushGameMateEvent.opponent);
                                            }
                                        }
                                        break;
                                    case HSP_GAMEMATE_EVENT_REJECT:
                                        // Reject pushes go to rejection listeners with the
                                        // opponent member number.
                                        synchronized (sGameMateRequestRejectionListenerSet) {
                                            Set<HSPGameMateRequestRejectionListener> listenerList =
                                                    new LinkedHashSet<HSPGameMateRequestRejectionListener>();
                                            listenerList.addAll(sGameMateRequestRejectionListenerSet);
                                            for (HSPGameMateRequestRejectionListener listener : listenerList) {
                                                listener.onGameMateProposalReject(
                                                        serverPushGameMateEvent.opponent);
                                            }
                                        }
                                        break;
                                    case HSP_GAMEMATE_EVENT_REMOVE:
                                        // Remove pushes go to removal listeners with the opponent
                                        // member number.
                                        synchronized (sGameMateRemovalListenerSet) {
                                            Set<HSPGameMateRemovalListener> listenerList =
                                                    new LinkedHashSet<HSPGameMateRemovalListener>();
                                            listenerList.addAll(sGameMateRemovalListenerSet);
                                            for (HSPGameMateRemovalListener listener : listenerList) {
                                                listener.onGameMateProposalRemove(
                                                        serverPushGameMateEvent.opponent);
                                            }
                                        }
                                        break;
                                    }
                                }
                            });

                        } catch (IOException e) {
                            // Decode failures are logged and the push is discarded, so no listener
                            // is called.
                            Log.e(TAG, e.toString(), e);
                        } catch (XDRException e) {
                            Log.e(TAG, e.toString(), e);
                        }

                    }
                });
    }

    public static void addGameMateRequestProposalListener(
            HSPGameMateRequestProposalListener listener) {
        Log.i(TAG, "addGameMateRequestProposalListener()");

        // A null listener is only logged and never stored, so the dispatch loops never meet a null
        // entry.
        if (listener == null) {
            Log.w(TAG, "listner is null");
        } else {
            synchronized (sGameMateRequestProposalListenerSet) {
                // Adding a listener that is already present leaves the set and its order
                // unchanged.
                sGameMateRequestProposalListenerSet.add(listener);
            }
        }

    }

    public static void removeGameMateRequestProposalListener(
            HSPGameMateRequestProposalListener listener) {
        Log.i(TAG, "removeGameMateRequestProposalListener()");

        // Null is logged and ignored here too.
        if (listener == null) {
            Log.w(TAG, "listner is null");
        } else {
            synchronized (sGameMateRequestProposalListenerSet) {
                // Removing a listener that was never added does nothing.
                sGameMateRequestProposalListenerSet.remove(listener);
            }
        }

    }

    public static void addGameMateRequestAcceptionListener(
            HSPGameMateRequestAcceptionListener listener) {
        Log.i(TAG, "addGameMateRequestAcceptionListener()");

        if (listener == null) {
            Log.w(TAG, "listner is null");
        } else {
            synchronized (sGameMateRequestAcceptionListenerSet) {
                // Lock and set are the same object, so this add cannot interleave with a dispatch
                // copy of the acceptance listeners.
                sGameMateRequestAcceptionListenerSet.add(listener);
            }
        }

    }

    public static void removeGameMateRequestAcceptionListener(
            HSPGameMateRequestAcceptionListener listener) {
        Log.i(TAG, "removeGameMateRequestAcceptionListener()");

        if (listener == null) {
            Log.w(TAG, "listner is null");
        } else {
            synchronized (sGameMateRequestAcceptionListenerSet) {
                // Takes effect for the next dispatch; a dispatch already running on another thread
                // keeps its copy.
                sGameMateRequestAcceptionListenerSet.remove(listener);
            }
        }

    }

    public static void addGameMateRequestRejectionListener(
            HSPGameMateRequestRejectionListener listener) {
        Log.i(TAG, "addGameMateRequestRejectionListener()");

        if (listener == null) {
            Log.w(TAG, "listner is null");
        } else {
            synchronized (sGameMateRequestRejectionListenerSet) {
                // Duplicates are ignored, so a listener is called at most once per rejection
                // event.
                sGameMateRequestRejectionListenerSet.add(listener);
            }
        }

    }

    public static void removeGameMateRequestRejectionListener(
            HSPGameMateRequestRejectionListener listener) {
        Log.i(TAG, "removeGameMateRequestRejectionListener()");

        if (listener == null) {
            Log.w(TAG, "listner is null");
        } else {
            synchronized (sGameMateRequestRejectionListenerSet) {
                // Removal uses equals on the listener object, as HashSet does.
                sGameMateRequestRejectionListenerSet.remove(listener);
            }
        }
    }

    public static void addGameMateRemovalListener(HSPGameMateRemovalListener listener) {
        Log.i(TAG, "addGameMateRemovalListener()");

        if (listener == null) {
            Log.w(TAG, "listner is null");
        } else {
            synchronized (sGameMateRemovalListenerSet) {
                // Adds a removal listener under the set's own monitor.
                sGameMateRemovalListenerSet.add(listener);
            }
        }

    }

    public static void removeGameMateRemovalListener(HSPGameMateRemovalListener listener) {
        Log.i(TAG, "removeGameMateRemovalListener()");

        if (listener == null) {
            Log.w(TAG, "listner is null");
        } else {
            synchronized (sGameMateRemovalListenerSet) {
                // Removes a removal listener under the set's own monitor.
                sGameMateRemovalListenerSet.remove(listener);
            }
        }

    }

    /**
     * Relation between the caller and another member, as decoded from the one-character
     * relationType in a relation reply.
     */
    public enum HSPGameMateRelationType {
        HSP_GAMEMATETYPE_NONE, HSP_GAMEMATETYPE_SENT_PROPOSAL, HSP_GAMEMATETYPE_RECEIVED_PROPOSAL, HSP_GAMEMATETYPE_GAMEMATE;

        /**
         * Compares each code with the literal first, so a null input yields null instead of an
         * exception. For example "=" gives HSP_GAMEMATETYPE_GAMEMATE, and any unlisted string
         * gives null.
         */
        public static HSPGameMateRelationType getRelation(String relationType) {
            return "X".equals(relationType) ? HSP_GAMEMATETYPE_NONE
                    : "]".equals(relationType) ? HSP_GAMEMATETYPE_SENT_PROPOSAL
                            : "[".equals(relationType) ? HSP_GAMEMATETYPE_RECEIVED_PROPOSAL
                                    : "=".equals(relationType) ? HSP_GAMEMATETYPE_GAMEMATE : null;
        }
    }

    /**
     * Kinds of pushed game-mate events, each tied to the byte carried in the push message.
     */
    enum HSPGameMateEventType {
        HSP_GAMEMATE_EVENT_PROPOSE((byte) 0x01), HSP_GAMEMATE_EVENT_ACCEPT((byte) 0x02), HSP_GAMEMATE_EVENT_REJECT(
                (byte) 0x03), HSP_GAMEMATE_EVENT_REMOVE((byte) 0x04);

        /**
         * Byte value compared against gameMateEventType from a push.
         */
        private final byte mEventTypeId;

        private HSPGameMateEventType(byte eventTypeId) {
            mEventTypeId = eventTypeId;
        }

        byte getValue() {
            return mEventTypeId;
        }

        /**
         * Checks the four constants in turn. For example 0x03 returns HSP_GAMEMATE_EVENT_REJECT,
         * and any other byte past 0x04 returns null, which the push dispatcher treats as an event
         * to ignore.
         */
        static HSPGameMateEventType getEventType(byte eventTypeId) {
            return eventTypeId == HSP_GAMEMATE_EVENT_PROPOSE.getValue() ? HSP_GAMEMATE_EVENT_PROPOSE
                    : eventTypeId == HSP_GAMEMATE_EVENT_ACCEPT.getValue() ? HSP_GAMEMATE_EVENT_ACCEPT
                            : eventTypeId == HSP_GAMEMATE_EVENT_REJECT.getValue()
                                    ? HSP_GAMEMATE_EVENT_REJECT
                                    : eventTypeId == HSP_GAMEMATE_EVENT_REMOVE.getValue()
                                            ? HSP_GAMEMATE_EVENT_REMOVE : null;

        }
    }

    /**
     * Receives the propose outcome: either the transport result or a "MASHUP" result built from a
     * non-zero reply status.
     */
    public static interface HSPProposeGameMateCB {
        void onGameMatePropose(HSPResult result);
    }

    /**
     * Receives the accept outcome, in the same form as the propose callback.
     */
    public static interface HSPAcceptGameMateCB {
        void onGameMateAccept(HSPResult result);
    }

    /**
     * Receives the reject outcome, in the same form as the propose callback.
     */
    public static interface HSPRejectGameMateCB {
        void onGameMateReject(HSPResult result);
    }

    /**
     * Receives the remove outcome, in the same form as the propose callback.
     */
    public static interface HSPRemoveGameMateCB {
        void onGameMateRemove(HSPResult result);
    }

    /**
     * count is meaningful only when result reports success; on failure it is 0.
     */
    public static interface HSPQueryGameMateCountCB {
        void onGameMateCountReceive(int count, HSPResult result);
    }

    public static interface HSPQueryGameMateListCB {
        void onGameMateListReceive(List<Long> memberNoList, HSPResult result);
    }

    public static interface HSPQuerySentGameMateProposalsCB {
        void onSentGameMateProposalsReceive(List<Long> memberNoList, HSPResult result);
    }

    public static interface HSPQueryReceivedGameMateProposalsCB {
        void onReceivedGameMateProposalsReceive(List<Long> memberNoList, HSPResult result);
    }

    /**
     * relationType is null on failure and also when a successful reply carries an unrecognized
     * code.
     */
    public static interface HSPQueryRelationCB {
        void onRelationReceive(HSPGameMateRelationType relationType, HSPResult result);
    }

    /**
     * Called with a member number after a successful propose from this client and also when a
     * proposal push arrives.
     */
    public static interface HSPGameMateRequestProposalListener {
        void onGameMateProposalReceive(long memberNo);
    }

    /**
     * Called with a member number after a successful accept and on an accept push.
     */
    public static interface HSPGameMateRequestAcceptionListener {
        void onGameMateProposalAccept(long memberNo);
    }

    /**
     * Called with a member number after a successful reject and on a reject push.
     */
    public static interface HSPGameMateRequestRejectionListener {
        void onGameMateProposalReject(long memberNo);
    }

    /**
     * Called with a member number after a successful remove and on a remove push.
     */
    public static interface HSPGameMateRemovalListener {
        void onGameMateProposalRemove(long memberNo);
    }

}
