/*
 * Holds the lgproxy, billing and push addresses of one phase, which the constructor reads from the
 * properties that LGCoreUtil has loaded. LGCoreUtil.loadProperties has to run first, because
 * otherwise its properties are empty and each address comes out as "".
 */
package com.linecorp.lgcore.model;

import com.linecorp.lgcore.util.LGCoreUtil;

import java.util.Locale;

/**
 * The game servers of a phase, from the settings file LGCore.properties
 * (server.&lt;PHASE&gt;.lgproxy, .billing and .push).
 */
public class ServerAddress {
    public String LGPROXYSERVER_ADDRESS;
    public String BILLINGWSERVER_ADDRESS;
    public String PUSH_SERVER_ADDRESS;

    public ServerAddress(String phase) {
        // The phase is upper-cased with Locale.US so the key does not depend on the device
        // language; for example "beta" gives "server.BETA.", and a null phase throws here.
        String key = "server." + phase.toUpperCase(Locale.US) + ".";
        // A key missing from the file yields "", not null, so callers must check for an empty
        // address themselves.
        LGPROXYSERVER_ADDRESS = LGCoreUtil.getInstance().getProperty(key + "lgproxy", "");
        BILLINGWSERVER_ADDRESS = LGCoreUtil.getInstance().getProperty(key + "billing", "");
        PUSH_SERVER_ADDRESS = LGCoreUtil.getInstance().getProperty(key + "push", "");
    }

    @Override
    public String toString() {
        return "ServerAddress{lgproxy=" + LGPROXYSERVER_ADDRESS + ", billing=" + BILLINGWSERVER_ADDRESS
                + ", push=" + PUSH_SERVER_ADDRESS + "}";
    }
}
