/*
 * Fetches the device's public IP address from the user's secure host through an OAuth-signed
 * Volley request and publishes it to listeners. A fetch is attempted when the module goes online
 * and again whenever the Connectivity singleton reports a status or network-type change while the
 * module is active. Only one request is in flight at a time. Both success and error funnel into
 * didLoadDeviceIPAddresses, which clears that guard and updates the stored address and module
 * status. The setMakeAtVenueCalls flag can switch fetching off.
 */
package com.cynetor.vnlocationservice;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cynetor.vncoredata.data.Connectivity;
import com.cynetor.vncoredata.data.DataActivity;
import com.cynetor.vncoredata.data.Environments;
import com.cynetor.vncoredata.data.User;
import com.cynetor.vncoredata.data.http.OAuth;
import com.cynetor.vncoredata.data.http.OAuthJsonObjectRequest;
import com.cynetor.vncoredata.data.http.Requests;

import org.json.JSONObject;

public class IPAddresses extends DataActivity {

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Listener
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public static class Listener extends DataActivity.Listener {
        public void onIPAddressChanged() {}
    }

    @Override protected Class<Listener> getListenerClass() { return Listener.class; }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Properties
    ///////////////////////////////////////////////////////////////////////////////////////////////

    protected static IPAddresses g_Instance = null;

    /**
     * When false, loadIpAddress never issues a request, and the last known address stays as it is.
     */
    private boolean makeAtVenueCalls = true;

    private String ipAddress;
    /**
     * Non-null exactly while a request is queued or running. It serves as the in-flight guard.
     */
    private Request<?> deviceIPAddressesRequest;

    /**
     * Every connectivity change triggers a reload. The in-flight guard keeps a burst of changes
     * from queuing duplicate requests.
     */
    private Connectivity.ConnectivityListener connectivityListener = new Connectivity.ConnectivityListener() {
        @Override public void onStatusChanged() {
            loadIpAddress();
        }

        @Override public void onNetworkTypeChanged() {
            loadIpAddress();
        }
    };

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Constructor
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public IPAddresses(Application context) {
        super(context);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Instance
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public static IPAddresses initInstance(Application context) {
        g_Instance = new IPAddresses(context);
        return g_Instance;
    }

    public static void clearInstance() {
        g_Instance = null;
    }

    public static IPAddresses getInstance() {
        return g_Instance;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // AppModuleInterface
    ///////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void activate() {
        super.activate();
        // The connectivity listener is attached only while active, so deactivate must run to stop
        // reloads.
        Connectivity.getInstance().addListener(connectivityListener);
    }

    @Override
    public void deactivate() {
        super.deactivate();
        Connectivity.getInstance().removeListener(connectivityListener);
    }

    @Override
    public void initOnline(boolean reachable) {
        // Loads only from status 0 or 1, matching the guard used by CoreLocationManager.
        if (reachable && (getStatus() <= 1)) {
            loadIpAddress();
        }
    }

    void loadIpAddress() {
        // Both conditions are checked on every trigger, so going offline or clearing the flag
        // suppresses fetches without removing the listener.
        if (Connectivity.getInstance().isOnline() && getMakeAtVenueCalls()) {
            loadDeviceIPAddresses();
        }
    }

    private void loadDeviceIPAddresses() {
        if (deviceIPAddressesRequest != null) {
            return;
        }
        // Returns silently when there is no host or no OAuth provider. The guard stays null, so
        // the next trigger tries again.
        String sec_host = Environments.getInstance().getEnvironment().getSecureUserHost();
        if (sec_host == null) {
            return;
        }
        // The host is concatenated directly before "api/devices/ip_address.json", so the host
        // string must already end with a path separator.
        String url = String.format("%sapi/devices/ip_address.json", sec_host);
        OAuth oauth_provider = User.getInstance().getUserAuthProvider();
        if (oauth_provider == null) {
            return;
        }
        deviceIPAddressesRequest = new OAuthJsonObjectRequest(url, oauth_provider, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                didLoadDeviceIPAddresses(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An error is treated like a response without an address. The stored address
                // becomes null and status becomes 4.
                didLoadDeviceIPAddresses(null);
            }
        });
        Requests.getInstance().getQueue().add(deviceIPAddressesRequest);
    }

    private void didLoadDeviceIPAddresses(JSONObject json) {
        // Clearing the guard first lets the next connectivity trigger issue a fresh request
        // regardless of how this one ended.
        deviceIPAddressesRequest = null;

        String ipAddress = null;
        if (json != null) {
            ipAddress = json.optString("ip_address");
        }
        setIpAddress(ipAddress);
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        if (this.ipAddress != ipAddress) {
            this.ipAddress = ipAddress;
            // Status is 3 while an address is held and 4 when it is null. Listeners are told on
            // the UI thread because Volley callbacks and connectivity events may arrive on other
            // threads.
            setStatus((this.ipAddress != null) ? 3 : 4);
            notifyListenersOnUiThread("onIPAddressChanged");
        }
    }

    public boolean getMakeAtVenueCalls() {
        return makeAtVenueCalls;
    }

    public void setMakeAtVenueCalls(boolean makeAtVenueCalls) {
        this.makeAtVenueCalls = makeAtVenueCalls;
    }
}
