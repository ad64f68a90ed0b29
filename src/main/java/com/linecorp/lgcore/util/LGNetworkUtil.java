/*
 * Network helpers: one checks whether an active network is connected, and the other finds a local
 * IPv4 address. isNetworkConnected takes its context from LGResourceUtil, so
 * LGResourceUtil.initialize must run before it.
 */
package com.linecorp.lgcore.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public final class LGNetworkUtil {
    private LGNetworkUtil() {
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkConnected() {
        // If LGResourceUtil has no context yet, getContext returns null and this line throws a
        // NullPointerException.
        ConnectivityManager cm = (ConnectivityManager) LGResourceUtil.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // NetworkInfo is deprecated, which explains the suppression. A missing service or no
        // active network both count as not connected.
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /** The device's first IPv4 address outside loopback, or "". */
    public static String getLocal4IpAddress() {
        try {
            // Interfaces and their addresses are walked in the order the system lists them, so
            // with both Wi-Fi and mobile up, the first one listed wins.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    // IPv6 addresses and loopback (127.x.x.x) are skipped.
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // A failure to list the interfaces gives the same "" as finding no address.
            return "";
        }
        return "";
    }
}
