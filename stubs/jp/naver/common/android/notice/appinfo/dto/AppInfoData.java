/*
 * Stand-in for the LINE notice SDK (not product code): the app's newest version in the market.
 */
package jp.naver.common.android.notice.appinfo.dto;

public class AppInfoData {
    public String latestVersion;
    public String marketUrl;
}
