/*
 * Tracks network connectivity by recording, per network type, whether that type was last seen
 * connected. verify polls the system for all networks, while a broadcast receiver registered
 * between onResume and onPause feeds each change through updateConnection. Every update recomputes
 * the online state, sets status 3 when online or 4 when offline, and notifies listeners. Wi-Fi and
 * mobile changes are also reported as analytics events through MessageDispatcher, deduplicated by
 * SSID or carrier name.
 */
package com.cynetor.vncoredata.data;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.SparseBooleanArray;

import com.cynetor.vncoredata.MessageDispatcher;
import com.cynetor.vncoredata.utils.CyneTorLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class Connectivity extends DataActivity {

    /**
     * These equal ConnectivityManager.TYPE_MOBILE and TYPE_WIFI, the keys used in m_Networks.
     */
    public static final int TYPE_MOBILE = 0;
    public static final int TYPE_WIFI = 1;

    /**
     * Keyed by NetworkInfo.getType(); entries are only overwritten, never removed, so a type stays
     * known once reported.
     */
    private SparseBooleanArray m_Networks = new SparseBooleanArray();

    /**
     * Last reported SSID and carrier; they make connect events fire once per new network and
     * disconnect events once per connection.
     */
    private String m_CurrentSSID = null;
    private String m_CurrentMobileCarrier = null;

    private static class ConnectivityBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing singleton or any exception from the update is silently ignored, so the
            // receiver never throws.
            try {
                Connectivity.getInstance().updateConnection(intent);
            }
            catch (Exception e) {

            }
        }
    }
    private ConnectivityBroadcastReceiver conBroadcastReceiver;

    public static class ConnectivityListener extends Listener {

        public void onNetworkTypeChanged() {
        }
    }

    protected Class<ConnectivityListener> getListenerClass() {
        return ConnectivityListener.class;
    }

    protected static Connectivity g_Instance = null;

    protected Connectivity(Application context) {
        super(context);
    }

    public void onPause(Activity activity) {
        super.onPause(activity);

        // Nulling the field even when unregistering throws IllegalArgumentException keeps onResume
        // able to register a fresh receiver.
        if ((m_Context != null) && (conBroadcastReceiver != null)) {
            try {
                m_Context.unregisterReceiver(conBroadcastReceiver);
                conBroadcastReceiver = null;
            }
            catch (IllegalArgumentException e) {
                conBroadcastReceiver = null;
            }
        }
    }

    public void onResume(Activity activity) {
        super.onResume(activity);

        IntentFilter ifilter = new IntentFilter();
        ifilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        ifilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // Registers only when no receiver is held, so repeated resumes without a pause never
        // register twice.
        if ((m_Context != null) && (conBroadcastReceiver == null)) {
            conBroadcastReceiver = new ConnectivityBroadcastReceiver();
            m_Context.registerReceiver(conBroadcastReceiver, ifilter);
        }
    }

    public void verify() {

        // From API 21 each Network is resolved to its NetworkInfo; older versions use
        // getAllNetworkInfo. Null NetworkInfo entries are skipped later in updateConnectionInfo.
        if (Build.VERSION.SDK_INT >= 21) {

            Network current[] = null;
            ConnectivityManager connectivity = (ConnectivityManager) m_Context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                current = connectivity.getAllNetworks();
            }
            if (current != null) {
                NetworkInfo cinfo[] = new NetworkInfo[current.length];
                for (int i = 0; i < current.length; i++) {
                    Network net = current[i];
                    cinfo[i] = connectivity.getNetworkInfo(net);
                }
                updateConnectionInfo(cinfo);
            }
        }
        else {

            NetworkInfo current[] = null;
            ConnectivityManager connectivity = (ConnectivityManager) m_Context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                current = connectivity.getAllNetworkInfo();
            }
            if (current != null) {
                updateConnectionInfo(current);
            }
        }
    }

    protected void updateConnection(Intent intent) {

        // The extra may be null; the one-element array is still passed, the null entry is skipped,
        // and the online state is recomputed from earlier records.
        NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        NetworkInfo list[] = new NetworkInfo[] {info};
        updateConnectionInfo(list);

        String action = intent.getAction();

        if (action != null) {

            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                processWifiCheck(intent);
            }
            else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                processMobileCheck();
            }
        }
    }

    protected void updateConnectionInfo(NetworkInfo list[]) {

        // An empty or null list changes nothing, not even the status.
        if ((list != null) && (list.length != 0)) {

            for (NetworkInfo info: list) {
                if (info != null) {
                    int type = info.getType();
                    m_Networks.put(type, info.isConnected());
                }
            }

            // Example: with Wi-Fi recorded as connected and mobile as disconnected, isOnline is
            // true and the status becomes 3; "Connected" is logged only on the transition into 3.
            if (isOnline()) {

                if (getStatus() != 3) {
                    CyneTorLog.d(this, "Connected");
                }
                setStatus(3);
            }
            else {
                // Each offline update schedules its own delayed failure report.
                setStatus(4);

                analyticsConnectionFailed();
            }
        }
    }

    /**
     * A changed status notifies onStatusChanged on the UI thread. Setting 3 again while already 3
     * instead notifies onNetworkTypeChanged directly, so a switch between connected networks still
     * reaches listeners.
     */
    protected void setStatus(int status) {

        if (m_Status != status) {

            m_Status = status;
            notifyListenersOnUiThread("onStatusChanged");

        }
        else if (status == 3) {
            notifyListeners("onNetworkTypeChanged");
        }
    }

    /**
     * True when any recorded type was last seen connected.
     */
    public boolean isOnline() {

        boolean isOnline = false;

        for (int i=0; i<m_Networks.size(); i++) {
            if (m_Networks.valueAt(i)) {
                isOnline = true;
                break;
            }
        }

        return isOnline;
    }

    public boolean isOffline() {
        return !isOnline();
    }

    /**
     * SparseBooleanArray keeps its keys in ascending order, so with both mobile (0) and Wi-Fi (1)
     * connected this returns 0; -1 means nothing is connected.
     */
    public int getNetworkType() {

        int type = -1;

        for (int i=0; i<m_Networks.size(); i++) {
            if (m_Networks.valueAt(i)) {
                type = m_Networks.keyAt(i);
                break;
            }
        }

        return type;
    }

    /**
     * Replaces any previous instance, discarding its recorded networks and receiver reference.
     */
    public static Connectivity initInstance(Application context) {
        g_Instance = new Connectivity(context);
        return g_Instance;
    }

    public static void clearInstance() {
        g_Instance = null;
    }

    public static Connectivity getInstance() {
        return g_Instance;
    }

    private void processWifiCheck(Intent intent) {

        String connectingToSsid;
        WifiManager wifiManager = (WifiManager) m_Context.getSystemService(Context.WIFI_SERVICE);

        NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        // This path requires the Intent to carry EXTRA_NETWORK_INFO, as its state is read
        // directly.
        NetworkInfo.State state = networkInfo.getState();

        if (state == NetworkInfo.State.CONNECTED) {

            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            // The system reports the SSID wrapped in double quotes; stripping them lets the
            // comparison with m_CurrentSSID and the analytics value use the bare name.
            connectingToSsid = connectionInfo.getSSID().replace("\"", "");
            CyneTorLog.d(this, "Wifi - Connected:" + connectingToSsid);

            // The MAC address is stored on every connected broadcast, even when the SSID has not
            // changed.
            String macAddress = connectionInfo.getMacAddress();
            Settings.getInstance().setDeviceMacAddress(macAddress);

            if (connectingToSsid.equals(m_CurrentSSID)) {
                // same network as before, already reported
            }
            else {

                m_CurrentSSID = connectingToSsid;
                CyneTorLog.d(this, "Wifi - SSID:" + m_CurrentSSID + "\t strength:" + connectionInfo.getRssi());

                Map<String,Object> params = new HashMap<>();
                params.put("category", "Wifi");
                params.put("action", "Wifi_Connected");
                Map<String,Object> properties = new HashMap<>();
                properties.put("wifi_ssid", m_CurrentSSID);
                properties.put("wifi_strength", connectionInfo.getRssi());
                params.put("properties", properties);

                MessageDispatcher.getInstance().notifyModuleForEvent("send_analytics", params);
            }
        }

        // A disconnect is reported only if a connection was recorded. Clearing the SSID afterwards
        // keeps a repeated broadcast from reporting it twice and lets a reconnect to the same
        // network be reported again.
        if (state == NetworkInfo.State.DISCONNECTED) {

            if (m_CurrentSSID != null) {

                CyneTorLog.d(this, "Wifi - Disconnected:" + m_CurrentSSID);

                Map<String, Object> params = new HashMap<>();
                params.put("category", "Wifi");
                params.put("action", "Wifi_Disconnected");
                Map<String, Object> properties = new HashMap<>();
                properties.put("wifi_ssid", m_CurrentSSID);
                params.put("properties", properties);

                MessageDispatcher.getInstance().notifyModuleForEvent("send_analytics", params);

                m_CurrentSSID = null;
            }
        }
    }

    /**
     * Polls the mobile network directly instead of reading the broadcast's extra, and uses its
     * extra info as the carrier name; a connected mobile network without extra info is not
     * reported.
     */
    private void processMobileCheck() {

        ConnectivityManager cm = (ConnectivityManager) m_Context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if (mobile != null)
        {
            NetworkInfo.State mobileStates = mobile.getState();

            if (mobileStates == NetworkInfo.State.CONNECTED)
            {
                String carrier = mobile.getExtraInfo();
                if (carrier != null) {

                    if (carrier.equals(m_CurrentMobileCarrier)) {
                        // same carrier as before, already reported
                    }
                    else {

                        m_CurrentMobileCarrier = carrier;
                        CyneTorLog.d(this, "Mobile - Connected: " + m_CurrentMobileCarrier);

                        Map<String, Object> params = new HashMap<>();
                        params.put("category", "Mobile");
                        params.put("action", "Mobile_Connected");
                        Map<String, Object> properties = new HashMap<>();
                        properties.put("wireless_carrier", m_CurrentMobileCarrier);
                        params.put("properties", properties);

                        MessageDispatcher.getInstance().notifyModuleForEvent("send_analytics", params);
                    }
                }
            }
            else if (mobileStates == NetworkInfo.State.DISCONNECTED) {

                // Same pattern as Wi-Fi: report only a recorded carrier, then clear it.
                if (m_CurrentMobileCarrier != null) {

                    CyneTorLog.d(this, "Mobile - Disconnected: " + m_CurrentMobileCarrier);

                    Map<String, Object> params = new HashMap<>();
                    params.put("category", "Mobile");
                    params.put("action", "Mobile_Disconnected");
                    Map<String, Object> properties = new HashMap<>();
                    properties.put("wireless_carrier", m_CurrentMobileCarrier);
                    params.put("properties", properties);

                    MessageDispatcher.getInstance().notifyModuleForEvent("send_analytics", params);

                    m_CurrentMobileCarrier = null;
                }
            }
        }
    }

    /**
     * Waits three seconds on a one-shot Timer thread and reports a failure only if the status is
     * still 4 then, so a brief drop that recovers within the delay sends nothing. Cancelling
     * inside run ends the timer thread.
     */
    private void analyticsConnectionFailed() {

        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                timer.cancel();
                if (getStatus()==4) {

                    CyneTorLog.d(this, "Connection_Failed");

                    Map<String,Object> params = new HashMap<>();
                    params.put("category", "Connection");
                    params.put("action", "Connection_Failed");
                    Map<String,Object> properties = new HashMap<>();
                    // The failure type sent is the current status, which the check above fixes at
                    // 4.
                    properties.put("connection_failure_type", new Integer(getStatus()));
                     params.put("properties", properties);

                    MessageDispatcher.getInstance().notifyModuleForEvent("send_analytics", params);
                }
            }};

        // 3 sec delay
        long delay = 3 * 1000;
        timer.schedule(task, delay);
    }
}
