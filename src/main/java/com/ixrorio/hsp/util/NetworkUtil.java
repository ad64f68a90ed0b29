/*
 * Reports network state: a local IPv4 address found by walking the network interfaces, and the
 * type name of the active connection from ConnectivityManager.
 */
package com.ixrorio.hsp.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixrorio.hsp.ui.ResourceUtil;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public final class NetworkUtil {
    private NetworkUtil() {
    }

    /** The device's first IPv4 address outside loopback, or "". */
    public static String getLocalIpAddress() {
        try {
            // Interfaces and addresses are taken in the order the system lists them, and the first
            // IPv4 address that is not loopback is returned. IPv6 addresses are skipped, so a
            // device with only IPv6 gets "".
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress a : Collections.list(nif.getInetAddresses())) {
                    if (a instanceof Inet4Address && !a.isLoopbackAddress()) {
                        return a.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // A failure to list the interfaces gives the same result as finding no address.
            return "";
        }
        return "";
    }

    /** The kind of the active network ("WIFI", "MOBILE", ...), or "NONE". */
    @SuppressWarnings("deprecation")
    public static String getCurrentNetwork() {
        ConnectivityManager cm = (ConnectivityManager) ResourceUtil.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both a missing ConnectivityManager and the absence of an active network give "NONE".
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null ? info.getTypeName() : "NONE";
    }
}
