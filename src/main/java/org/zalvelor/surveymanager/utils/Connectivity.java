/*
 * Static helpers around the active network from ConnectivityManager. isConnected checks only that
 * a network is up, while isConnectedFast also rejects mobile connections whose subtype is one of
 * the 2G-class kinds listed in isConnectionFast.
 */
package org.zalvelor.surveymanager.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Network state checks: connected at all, and connected over Wi-Fi or a mobile link faster than 2G.
 */
public class Connectivity {

    private static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no active network, which both public checks handle.
        return cm.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isConnectedFast(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        // Short-circuit order means type and subtype are read only from a connected network.
        return info != null && info.isConnected() && isConnectionFast(info.getType(), info.getSubtype());
    }

    private static boolean isConnectionFast(int type, int subType) {
        // Wi-Fi and every other non-mobile type count as fast.
        if (type != ConnectivityManager.TYPE_MOBILE) {
            return true;
        }
        // Only these listed subtypes are slow; any other mobile subtype, including unknown ones,
        // falls to default and counts as fast.
        switch (subType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return false;
            default:
                return true;
        }
    }
}
