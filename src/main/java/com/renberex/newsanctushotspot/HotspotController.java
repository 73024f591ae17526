/*
 * Reads and switches the device's Wi-Fi access point by calling WifiManager methods through
 * reflection. The static fields hold the state shared with callers: ssid and passphrase must be
 * set before enabling, and readApConfiguration stores the current access point configuration in
 * savedConfig. The disable path passes savedConfig back to the system, so a read should come
 * before it. Failures are caught inside each method and come back as false or null rather than as
 * exceptions.
 */
package com.renberex.newsanctushotspot;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HotspotController {
    public static String ssid;
    public static String passphrase;
    public static WifiConfiguration savedConfig;
    public static int hotspotState;

    /**
     * Uses getDeclaredMethod with setAccessible, so a non-public isWifiApEnabled declared on the
     * manager's runtime class can still be called. Any failure leaves rc false and is swallowed by
     * the Throwable catch, including a missing method or a null result failing to unbox.
     */
    public static boolean isHotspotEnabled(final Context context) {
        final WifiManager mgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        boolean rc = false;
        try {
            Method method = mgr.getClass().getDeclaredMethod("isWifiApEnabled");
            method.setAccessible(true);
            rc = (Boolean) method.invoke(mgr);
        } catch (final Throwable ignored) {
        }
        return rc;
    }

    /**
     * Station Wi-Fi is switched off first, in both branches and before any reflection. Returns
     * true only when setWifiApEnabled reports success.
     */
    public static boolean setHotspotEnabled(final Context context, final boolean enabled) {
        final WifiManager mgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mgr.setWifiEnabled(false);
        boolean rc = false;
        try {
            if (enabled) {
                // A fresh configuration is built on each enable from the static ssid and
                // passphrase, so a caller that has not set them passes nulls.
                WifiConfiguration wificonfig = new WifiConfiguration();
                wificonfig.SSID = ssid;
                wificonfig.status = WifiConfiguration.Status.DISABLED;
                wificonfig.priority = 40;
                hotspotState = 1;

                wificonfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                wificonfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                wificonfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                wificonfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                wificonfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                wificonfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                wificonfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                wificonfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                wificonfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                wificonfig.preSharedKey = passphrase;

                // getMethod finds public methods only. If the lookup or call fails, or the system
                // refuses, false is returned and no toast is shown.
                final Method method = mgr.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
                rc = (Boolean) method.invoke(mgr, wificonfig, enabled);
                if (rc) Toast.makeText(context, "WiFi Hotspot is Created!", Toast.LENGTH_SHORT).show();
            } else {
                final Method method = mgr.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
                // Disabling hands the system savedConfig, which is still null unless
                // readApConfiguration ran earlier.
                rc = (Boolean) method.invoke(mgr, savedConfig, enabled);
                if (rc) Toast.makeText(context, "WiFi Hotspot is Disabled!", Toast.LENGTH_SHORT).show();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return rc;
    }

    /**
     * Invokes every declared method named getWifiApConfiguration with no arguments. An overload
     * that needs arguments throws IllegalArgumentException, which is caught.
     */
    public static WifiConfiguration readApConfiguration(final Context context) {
        WifiConfiguration config = null;
        final WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // getWifiApConfiguration is hidden, so it is looked up by reflection
        for (final Method m : manager.getClass().getDeclaredMethods()) {
            if (m.getName().equals("getWifiApConfiguration")) {
                try {
                    config = (WifiConfiguration) m.invoke(manager);
                } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
        // Assigned even when config is null, so a failed or empty read clears any earlier saved
        // configuration.
        savedConfig = config;
        return config;
    }

}
