package com.ixrorio.hsp.core;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.mashup.ConnectionManager;
import com.ixrorio.hsp.mashup.HSPMashupService;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.xdr.GameMateAnswer;
import com.ixrorio.hsp.xdr.ReqHeader;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import XDR.XDRMessage;

/**
 * Sends XDR requests to the LightHouse and reads its answers.
 */
public final class MashupMessageUtil {
    private static final String TAG = "MashupMessageUtil";
    private static final long TIMEOUT_MS = 10000;
    /**
     * Seeded with the current time, so transaction ids start high and differ between runs. The
     * sequence starts at 1.
     */
    private static final AtomicLong transactions = new AtomicLong(System.currentTimeMillis());
    private static final AtomicInteger sequence = new AtomicInteger();

    private MashupMessageUtil() {
    }

    /** A fresh transaction id and sequence, and the member's ticket. */
    public static void makeHeader(ReqHeader header) {
        header.transactionId = transactions.incrementAndGet();
        header.seq = sequence.incrementAndGet();
        HSPCore core = HSPCore.getInstance();
        // The ticket is empty, never null, before the core exists or has a ticket.
        header.ticket = core != null && core.getTicket() != null ? core.getTicket() : "";
    }

    /** Sends the request on a worker and hands its answer's bytes to the handler. */
    public static void request(final XDRMessage request, final HSPResHandler handler) {
        HSPThreadPoolManager.execute(new Runnable() {
            @Override
            public void run() {
                ConnectionManager connection = HSPMashupService.getConnectionManager();
                // The request is serialized on the worker, and syncCall blocks for up to 10 s.
                byte[] answer = connection != null ? connection.syncCall(request.Save(), TIMEOUT_MS) : null;
                // No connection gives a network error, and a connection with no answer gives a
                // timeout.
                HSPResult result = answer != null ? HSPResult.getSuccessResult("MASHUP")
                        : HSPResult.getResult("MASHUP", connection != null ? HSPResult.TIME_OUT : HSPResult.NETWORK_ERROR);
                // The context is always null for mashup answers, and answer is null on failure.
                HandlerDelegator.deliver(handler, null, result, answer);
            }
        });
    }

    /** Reads the answer; one that cannot be read gets a non-zero status. */
    public static void load(GameMateAnswer answer, byte[] data) {
        try {
            answer.Load(data, 0);
        } catch (Exception e) {
            Log.e(TAG, "unreadable answer: " + e);
            // Callers need only check the status. The other fields may be partly loaded.
            answer.header.status = -1;
        }
    }
}
