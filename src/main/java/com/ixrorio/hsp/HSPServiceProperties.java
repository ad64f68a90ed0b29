/*
 * Reads the launching info that LncInfoManager keeps in static state. Every instance therefore
 * sees the same data, and a reload through loadServiceProperties changes what all the getters
 * return. loadServiceProperties runs LncInfoManager.load on an HSPThreadPoolManager worker and
 * posts the result to the UI thread. The getters never load anything. Until a load succeeds they
 * return null, or INTERNAL_ERROR for the state.
 */
package com.ixrorio.hsp;

import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.ui.UiThreadUtil;

import java.util.Map;

import javax.annotation.Nullable;

/**
 * The service properties of the launching info: the launching state, the domain, the servers and
 * the web pages of the game.
 */
public class HSPServiceProperties {
    public interface HSPLoadServicePropertiesCB {
        void onServicePropertiesLoad(HSPResult result);
    }

    public enum HSPWebName {
        HSP_WEBNAME_DOWNLOAD_URL
    }

    public enum HSPServerName {
        HSP_SERVERNAME_GAMESVR, HSP_SERVERNAME_LCS, HSP_SERVERNAME_PHOTO
    }

    /** The states of the launching info; toString gives the state's code. */
    public enum HSPLaunchingState {
        /**
         * Each state pairs the two-character code matched against the launching info's "state"
         * value with the result code used when that state refuses a login. A 0 means the state has
         * no result code of its own.
         */
        HSP_LAUNCHINGSTATE_OK("00", 0),
        HSP_LAUNCHINGSTATE_GAME_INFO_FAIL("01", 0x2001),
        HSP_LAUNCHINGSTATE_CLIENT_VERSION_FAIL("02", 0x2002),
        HSP_LAUNCHINGSTATE_CLIENT_LATESET_VERSION_EXIST("03", 0),
        HSP_LAUNCHINGSTATE_IXRORIO_INSPECTION("04", 0x2004),
        HSP_LAUNCHINGSTATE_GAME_INSPECTION("08", 0x2005),
        HSP_LAUNCHINGSTATE_PLATFORM_INSPECTION("10", 0x2006),
        HSP_LAUNCHINGSTATE_RESOURCE_UPDATE_FAIL("09", 0x2009),
        HSP_LAUNCHINGSTATE_BLOCKED_DEVICE("91", 0x2007),
        HSP_LAUNCHINGSTATE_NOT_USABLE_DEVICE("92", 0x2008),
        HSP_LAUNCHINGSTATE_INTERNAL_ERROR("99", 0x200A),
        /**
         * Shares its result code, 0x200A, with INTERNAL_ERROR.
         */
        HSP_LAUNCHINGSTATE_SERVICE_CLOSED("FF", 0x200A);

        private final String code;
        private final int resultCode;

        HSPLaunchingState(String code, int resultCode) {
            this.code = code;
            this.resultCode = resultCode;
        }

        /** The login result code of a state that refuses the login. */
        public int getResultCode() {
            // A state without its own code falls back to 0x200A. OK and
            // CLIENT_LATESET_VERSION_EXIST therefore report the same code as INTERNAL_ERROR when
            // asked.
            return resultCode != 0 ? resultCode : 0x200A;
        }

        /**
         * Matching ignores case, so "ff" gives SERVICE_CLOSED. A null or unknown code matches
         * nothing and gives INTERNAL_ERROR.
         */
        static HSPLaunchingState of(String code) {
            for (HSPLaunchingState s : values()) {
                if (s.code.equalsIgnoreCase(code)) {
                    return s;
                }
            }
            return HSP_LAUNCHINGSTATE_INTERNAL_ERROR;
        }

        @Override
        public String toString() {
            return code;
        }
    }

    HSPServiceProperties() {
    }

    /** The state of the loaded launching info (INTERNAL_ERROR before it is loaded). */
    public HSPLaunchingState getLaunchingState() {
        // The value may be any JSON type, so it goes through toString. A JSON number such as 8
        // becomes "8", which matches no two-character code and yields INTERNAL_ERROR. Before a
        // load the value is null, and "99" gives INTERNAL_ERROR.
        Object state = getValue("state");
        return HSPLaunchingState.of(state != null ? state.toString() : "99");
    }

    /** Loads the launching info again; the callback runs on the UI thread. */
    public void loadServiceProperties(final HSPLoadServicePropertiesCB callback) {
        // The load blocks on HTTP, so it runs on a worker. LncInfoManager.load clears the old info
        // first, so the getters return null while the reload runs.
        HSPThreadPoolManager.execute(new Runnable() {
            @Override
            public void run() {
                final HSPResult result = LncInfoManager.load();
                UiThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null callback still triggers the load; only the notification is
                        // skipped.
                        if (callback != null) {
                            callback.onServicePropertiesLoad(result);
                        }
                    }
                });
            }
        });
    }

    @Nullable
    public Object getValue(String key) {
        Map<String, Object> map = getServicePropertiesMap();
        return map != null ? map.get(key) : null;
    }

    @Nullable
    public Map<String, Object> getServicePropertiesMap() {
        // The map is unmodifiable. Each successful load replaces it rather than changing it.
        return LncInfoManager.getLaunchingInfoMap();
    }

    public String getWebURL(HSPWebName name) {
        // Every web name resolves to the download URL.
        return LncInfoManager.getDownloadUrl();
    }

    public String getServerAddress(HSPServerName name) {
        switch (name) {
            case HSP_SERVERNAME_GAMESVR:
                return LncInfoManager.getGameServerUrl();
            case HSP_SERVERNAME_LCS:
                return LncInfoManager.getLcsServerUrl();
            // PHOTO, and any name not matched above, falls through to the photo server.
            default:
                return LncInfoManager.getPhotoServerUrl();
        }
    }
}
