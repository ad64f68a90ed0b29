/*
 * Stand-in for the store billing library (not product code): the shop's answer to a reservation
 * check; status 0 lets the purchase go on.
 */
package jp.naver.common.android.billing;

public class ReservationResult {
    public int status;
    public String nhnOrderId;
    public String confirmUrl;

    @Override
    public String toString() {
        return "ReservationResult{status=" + status + ", nhnOrderId=" + nhnOrderId + ", confirmUrl=" + confirmUrl + "}";
    }
}
