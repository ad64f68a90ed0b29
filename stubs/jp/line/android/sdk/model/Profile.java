/*
 * Stand-in for the LINE SDK (not product code): a member's LINE profile.
 */
package jp.line.android.sdk.model;

public class Profile {
    public String mid;
    public String displayName;
    public String pictureUrl;
    public String statusMessage;

    public Profile(String mid, String displayName, String pictureUrl, String statusMessage) {
        this.mid = mid;
        this.displayName = displayName;
        this.pictureUrl = pictureUrl;
        this.statusMessage = statusMessage;
    }

    @Override
    public String toString() {
        return "Profile{mid=" + mid + ", displayName=" + displayName + ", pictureUrl=" + pictureUrl
                + ", statusMessage=" + statusMessage + "}";
    }
}
