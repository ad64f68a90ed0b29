/*
 * Stand-in for the LINE SDK (not product code): a LINE friend.
 */
package jp.line.android.sdk.model;

public class User {
    public String mid;
    public String displayName;
    public String pictureUrl;
    public String statusMessage;
}
