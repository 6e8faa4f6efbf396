/*
 * Answers connectivity questions about the device and reports network changes to one listener at a
 * time. Each query gets the ConnectivityManager from the application context on every call and
 * reads the active NetworkInfo, except isNetworkAvailable, which scans every network the manager
 * lists. getNetworkType combines the active network's type with the telephony subtype into a
 * "WIFI", "2G" or "3G" label, and is3G builds on it. registerNetworkChangeReceiver keeps a
 * listener and a receiver in static fields; the receiver reads that listener on each connectivity
 * broadcast and classifies the new state with the query methods, until
 * unregisterNetworkChangeReceiver clears both.
 */
package com.galranex.wawa.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.galranex.wawa.WawaApplication;

import java.util.List;

public class NetworkUtil {

    /**
     * Returned by getAccessPoint and getNetworkType when there is no connected active network, so
     * callers compare against this value rather than null.
     */
    public static final String INVALID_ACCESS_POINT = "None";
    public static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    /**
     * These codes are separate from the 0/1/2 codes passed to OnNetworkChangeListener.onChange,
     * where Wi-Fi arrives as 1 rather than 3.
     */
    public static int TYPE_UNKNOWN = 1;
    public static int TYPE_MOBILE = 2;
    public static int TYPE_WIFI = 3;

    public static int STATUS_CONNECTED = 1;
    public static int STATUS_DISCONNECTED = 2;

    public static final String Network_2G = "2G";
    public static final String Network_3G = "3G";
    public static final String Network_WIFI = "WIFI";


    /**
     * Returns "None" without a connected active network; for Wi-Fi it returns the type name, and
     * for other types it prefers the network's extra info (usually the APN name on mobile) when
     * that is non-empty, else the type name such as "MOBILE".
     */
    public static String getAccessPoint() {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) WawaApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
        String accessPoint;
        if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
            accessPoint = info.getTypeName();
            if (accessPoint != null && !accessPoint.equalsIgnoreCase("WIFI")) {
                String mobiName = info.getExtraInfo();
                // An empty extra-info string counts as missing, so the type name is kept instead
                // of returning an empty access point.
                if (mobiName != null && !mobiName.equals("")) {
                    accessPoint = mobiName;
                }
            }
        } else {
            accessPoint = NetworkUtil.INVALID_ACCESS_POINT;
        }
        return accessPoint;
    }


    /**
     * Check whether mobile network of the device is available.
     */
    public static boolean isMobileNetworkActive() {
        // Only the active network is checked, so this is false when Wi-Fi is the active network
        // even if mobile data is also up; isAvailable is used, so a mobile network that is still
        // connecting also counts.
        ConnectivityManager mConnectivityManager = (ConnectivityManager) WawaApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null && mNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            return mNetworkInfo.isAvailable();
        }
        return false;
    }

    /**
     * Any exception while querying is swallowed and reported as false, as are a missing
     * ConnectivityManager and an unavailable active network.
     */
    public static boolean isWifiActive() {
        boolean result = false;
        try {
            ConnectivityManager connManager = (ConnectivityManager) WawaApplication.getContext().getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = null;
            if (connManager != null) {
                info = connManager.getActiveNetworkInfo();
            }
            if (info == null || !info.isAvailable()) {
                return false;
            }
            result = info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
        } catch (Exception e) {
        }
        return result;
    }

    public static boolean isGpsEnabled() {
        LocationManager locationManager = (LocationManager) WawaApplication.getContext().getSystemService(Context.LOCATION_SERVICE);
        // True when any location provider other than the passive one is enabled, not only GPS.
        List<String> accessibleProviders = locationManager.getProviders(true);
        if (accessibleProviders != null) {
            accessibleProviders.remove(LocationManager.PASSIVE_PROVIDER);
        }
        return accessibleProviders != null && accessibleProviders.size() > 0;
    }


    /**
     * getNetworkType maps LTE, HSPA+ and the other listed fast subtypes to "3G", so this is also
     * true on LTE; it is false on Wi-Fi and when disconnected.
     */
    public static boolean is3G() {
        return Network_3G.equals(getNetworkType());
    }

    /**
     * Unlike the other checks, this scans every network the manager reports and returns true at
     * the first one in CONNECTED state, so it does not depend on which network is active.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) WawaApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] info = mConnectivityManager.getAllNetworkInfo();
        if (info != null) {
            for (int i = 0; i < info.length; i++) {
                if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The telephony subtype is read for any connected type, but getMobileNetworkType only uses it
     * for mobile, so a Wi-Fi connection yields "WIFI" whatever the cellular state.
     */
    public static String getNetworkType() {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) WawaApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
        if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
            int type = info.getType();
            TelephonyManager mTelephonyManager = (TelephonyManager) WawaApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            int subType = mTelephonyManager.getNetworkType();
            return getMobileNetworkType(type, subType);
        }
        return INVALID_ACCESS_POINT;
    }

    /**
     * A type that is neither Wi-Fi nor mobile, and any mobile subtype not listed below (unknown
     * included), falls back to "2G". Example: TYPE_MOBILE with NETWORK_TYPE_LTE gives "3G";
     * TYPE_MOBILE with NETWORK_TYPE_GPRS gives "2G".
     */
    private static String getMobileNetworkType(int type,
                                               int subType) {
        String typeStr;
        if (type == ConnectivityManager.TYPE_WIFI) {
            typeStr = Network_WIFI;
        } else if (type == ConnectivityManager.TYPE_MOBILE) {
            switch (subType) {
                /** Current network is GPRS */
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    /** Current network is EDGE */
                case TelephonyManager.NETWORK_TYPE_EDGE: {
                    typeStr = Network_2G;
                }
                break;
                /** Current network is CDMA: Either IS95A or IS95B */
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    /** Current network is EVDO revision 0 */
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    /** Current network is EVDO revision A */
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    /** Current network is LTE */
                case TelephonyManager.NETWORK_TYPE_LTE:
                    /** Current network is eHRPD */
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    /** Current network is HSPA+ */
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    /** Current network is HSDPA */
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    /** Current network is HSUPA */
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    /** Current network is HSPA */
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    /** Current network is EVDO revision B */
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    /** Current network is UMTS */
                case TelephonyManager.NETWORK_TYPE_UMTS:
                {
                    typeStr = Network_3G;
                }
                break;
                default: {
                    typeStr = Network_2G;
                }
            }
        } else {
            typeStr = Network_2G;
        }
        return typeStr;
    }


    public interface OnNetworkChangeListener {
        /**
         * Network available type: Mobile
         */
        public static final int TYPE_MOBILE = 0;
        /**
         * Network available type: Wifi
         */
        public static final int TYPE_WIFI = 1;
        /**
         * Network available type : no network
         */
        public static final int TYPE_NO_NETWORK = 2;

        /**
         * Called from NetworkChangeReceiver.onReceive on the main thread, since the receiver is
         * registered without a handler.
         */
        public void onChange(int type);
    }

    /**
     * Only the most recently registered listener is notified; it is cleared together with the
     * receiver.
     */
    private static OnNetworkChangeListener mOnNetworkChangeListener;

    private static NetworkChangeReceiver networkReceiver;

    /**
     * Each call replaces both static fields, first unregistering any receiver from an earlier
     * call.
     */
    public static void registerNetworkChangeReceiver(OnNetworkChangeListener listener) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(CONNECTIVITY_CHANGE_ACTION);
        filter.setPriority(1000);
        // Unregistering the earlier receiver first matters because both receivers would read the
        // same static listener, so each broadcast would reach it twice.
        if (networkReceiver != null) {
            WawaApplication.getContext().unregisterReceiver(networkReceiver);
        }
        networkReceiver = new NetworkChangeReceiver();
        NetworkUtil.mOnNetworkChangeListener = listener;
        // Registered on the application context, so the receiver stays active across activities
        // until unregisterNetworkChangeReceiver runs.
        WawaApplication.getContext().registerReceiver(networkReceiver, filter);
    }

    public static void unregisterNetworkChangeReceiver() {
        // A second call finds networkReceiver null and does nothing.
        if (NetworkUtil.networkReceiver != null) {
            WawaApplication.getContext().unregisterReceiver(networkReceiver);
            NetworkUtil.networkReceiver = null;
            NetworkUtil.mOnNetworkChangeListener = null;
        }
    }

    /**
     * No connected network gives TYPE_NO_NETWORK; otherwise an active mobile network is reported
     * before Wi-Fi. If something is connected but the active network is neither mobile nor Wi-Fi,
     * no callback is made.
     */
    private static class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!TextUtils.equals(intent.getAction(), CONNECTIVITY_CHANGE_ACTION)) {
                return;
            }

            if (mOnNetworkChangeListener != null) {
                if (!isNetworkAvailable()) {
                    mOnNetworkChangeListener.onChange(OnNetworkChangeListener.TYPE_NO_NETWORK);
                } else {
                    if (isMobileNetworkActive()) {
                        mOnNetworkChangeListener.onChange(OnNetworkChangeListener.TYPE_MOBILE);
                    } else if (isWifiActive()) {
                        mOnNetworkChangeListener.onChange(OnNetworkChangeListener.TYPE_WIFI);
                    }
                }
            }
        }
    }
}
