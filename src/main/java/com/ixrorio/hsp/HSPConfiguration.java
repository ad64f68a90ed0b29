/*
 * Holds the SDK settings in one instance per application context. The game sets fields through the
 * setters, and HSPCore reads them back, requiring a non-empty launching address before it makes a
 * core. Fields start at defaults such as the REAL-KR launching zone and debug level NONE. Manifest
 * meta-data is not cached: getConfigurationItem asks the package manager on each call.
 */
package com.ixrorio.hsp;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import javax.annotation.Nullable;

/**
 * The platform SDK's settings, as the game sets them at start; items the manifest gives as
 * application meta-data.
 */
public final class HSPConfiguration {
    /**
     * Replaced, with every setting back at its default, when getInstance is called with a context
     * of a different application context.
     */
    @Nullable
    private static HSPConfiguration instance;

    private final Context context;
    private String marketCode = "";
    private String addressLaunching = "";
    private String locale = "";
    private boolean usePush;
    private boolean useAutoSuspend = true;
    private boolean showUiVersionCheck = true;
    private boolean showUiMaintenance = true;
    private String debugLevel = "NONE";
    private String launchingZone = "REAL-KR";

    private HSPConfiguration(Context context) {
        // The application context is kept rather than the caller's context, so an activity passed
        // in is not held by the instance.
        this.context = context.getApplicationContext();
    }

    public static synchronized HSPConfiguration getInstance(Context context) {
        // The application contexts are compared by identity, so activities of the same application
        // share one instance and its settings.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new HSPConfiguration(context);
        }
        return instance;
    }

    /** A meta-data value of the application, or null. */
    @Nullable
    public String getConfigurationItem(String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // Meta-data values may be numbers or booleans; toString turns an integer item 5 into
            // "5". A missing key, or no meta-data at all, gives null.
            Object value = info.metaData != null ? info.metaData.get(key) : null;
            return value != null ? value.toString() : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public String getMarketCode() {
        return marketCode;
    }

    public void setMarketCode(String marketCode) {
        this.marketCode = marketCode;
    }

    public String getAddressLaunching() {
        return addressLaunching;
    }

    public void setAddressLaunching(String addressLaunching) {
        this.addressLaunching = addressLaunching;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public boolean isUsePush() {
        return usePush;
    }

    public void setIsUsePush(boolean usePush) {
        this.usePush = usePush;
    }

    public boolean isUseAutoSuspend() {
        return useAutoSuspend;
    }

    public void setUseAutoSuspend(boolean useAutoSuspend) {
        this.useAutoSuspend = useAutoSuspend;
    }

    public boolean isShowUiVersionCheck() {
        return showUiVersionCheck;
    }

    public void setShowUiVersionCheck(boolean show) {
        this.showUiVersionCheck = show;
    }

    public boolean isShowUiMaintenance() {
        return showUiMaintenance;
    }

    public void setShowUiMaintenance(boolean show) {
        this.showUiMaintenance = show;
    }

    /** "NONE", "HIGH", ...; never null */
    public String getDebugLevel() {
        return debugLevel;
    }

    public void setDebugLevel(String debugLevel) {
        // Null falls back to NONE, so getDebugLevel never returns null.
        this.debugLevel = debugLevel != null ? debugLevel : "NONE";
    }

    public String getLaunchingZone() {
        return launchingZone;
    }

    public void setLaunchingZone(String launchingZone) {
        this.launchingZone = launchingZone;
    }

    public boolean isRealLaunchingZone() {
        // Locale.US keeps the upper-casing independent of the device language: "real-kr" becomes
        // "REAL-KR" and counts as real, "alpha" does not.
        return launchingZone.toUpperCase(java.util.Locale.US).startsWith("REAL");
    }

    /**
     * This and isShowNickNm return fixed values that no setter changes.
     */
    public boolean isUseRodaOasis() {
        return false;
    }

    public boolean isShowNickNm() {
        return true;
    }

    @Override
    public String toString() {
        return "HSPConfiguration{marketCode=" + marketCode + ", addressLaunching=" + addressLaunching + ", locale="
                + locale + ", usePush=" + usePush + ", useAutoSuspend=" + useAutoSuspend + ", showUiVersionCheck="
                + showUiVersionCheck + ", showUiMaintenance=" + showUiMaintenance + ", debugLevel=" + debugLevel
                + ", launchingZone=" + launchingZone + "}";
    }
}
