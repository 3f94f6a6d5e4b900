/*
 * Holds one process-wide instance that owns the outdoor, Wi-Fi scan and indoor location providers,
 * reached through static methods. createInstance disposes any earlier instance and creates the
 * outdoor provider. The scan provider is set separately, and setLocationProvider picks the indoor
 * provider from the initialization state. When a provider is replaced, its registered consumers
 * move to the new one so that listeners survive the swap. The static getters return null while no
 * instance exists.
 */
package com.weltazo.wflibrary.main;

import android.content.Context;

import com.weltazo.android.locate.DoubleTapLocator;
import com.weltazo.android.locate.LocationProvider;
import com.weltazo.android.locate.OutdoorLocationProvider;
import com.weltazo.android.locate.ServerLocatorProvider;
import com.weltazo.wflibrary.api.Api;
import com.weltazo.wflibrary.common.Consumer;
import com.weltazo.wflibrary.common.Disposable;
import com.weltazo.wflibrary.common.Provider;
import com.weltazo.wflibrary.server.messages.InitializationState;
import com.weltazo.wflibrary.wifiscanner.WifiScanConsumer;
import com.weltazo.wflibrary.wifiscanner.WifiScanProvider;

@Api
public class ServiceProvider implements Disposable{

    /**
     * Maps the locator type strings sent by the server to constants.
     */
    @Api public enum LocationProviderType {
        @Api DUMB_PROVIDER("DUMB"),
        ASSETS_PROVIDER("ASSETS"),
        LOGGING_PROVIDER("WIFI_LOGGING"),
        WIFI_PROVIDER("MD_WIFI"),

        @Api CISCO_PROVIDER("CISCO_MSE"),
        RUSKUS_PROVIDER("RUCKUS"),
        AERO_PROVIDER("AERO_MV"),
        @Api SELF_REPORTING_PROVIDER("SELF_REPORTING");

        private String type;

        LocationProviderType(String type) {
            this.type = type;
        }

        /**
         * Matches with case-sensitive equals: "DUMB" gives DUMB_PROVIDER, while "dumb", an unknown
         * string or null gives SELF_REPORTING_PROVIDER.
         */
        public static LocationProviderType parse(String match) {
            for (LocationProviderType val : values()) {
                if (val.type.equals(match)){
                    return val;
                }
            }
            return SELF_REPORTING_PROVIDER;
        }
    }

    private static ServiceProvider instance;

    private LocationProvider locationProvider;
    private WifiScanProvider scanProvider;
    private OutdoorLocationProvider outdoorProvider;

    private ServiceProvider() {}

    /**
     * Destroys the previous instance first, so its providers are disposed before being replaced.
     */
    static void createInstance(Context context) {
        destroyInstance();
        instance = new ServiceProvider();
        instance.outdoorProvider = new OutdoorLocationProvider(context.getApplicationContext());
    }

    static void destroyInstance() {
        if (instance != null) {
            instance.dispose();
            instance = null;
        }
    }

    /**
     * Disposes each provider and sets it to null, so a second dispose does nothing.
     */
    @Override
    public void dispose() {
        if (scanProvider != null) {
            scanProvider.dispose();
            scanProvider = null;
        }
        if (locationProvider != null) {
            locationProvider.dispose();
            locationProvider = null;
        }
        if (outdoorProvider != null) {
            outdoorProvider.dispose();
            outdoorProvider = null;
        }
    }

    @Api
    public static OutdoorLocationProvider getOutdoorLocationProvider() {
        return instance == null ? null : instance.outdoorProvider;
    }

    /**
     * Does nothing while no instance exists; consumers of the previous scan provider, if there was
     * one, move to the new one.
     */
    static void setWifiScanProvider(WifiScanProvider scanProvider) {
        if (instance != null) {
            transferConsumers(instance.scanProvider, scanProvider);
            instance.scanProvider = scanProvider;
        }
    }

    public static WifiScanProvider getWifiScanProvider() {
        return instance == null ? null : instance.scanProvider;
    }

    @Api
    public static boolean isSmartLocatorUsed(){
        if (instance != null && instance.locationProvider != null){
            return !(instance.locationProvider instanceof DoubleTapLocator);
        }
        return false;
    }

    /**
     * Requires an instance, and a scan provider whenever the old or new locator is a
     * WifiScanConsumer. The order is: detach the old locator from scans, choose the new one, move
     * its consumers, then attach the new locator.
     */
    public static void setLocationProvider(InitializationState initState) {

        //if using smartlocator, remove wifiscanconsumer
        if (instance.locationProvider instanceof WifiScanConsumer) {
            instance.scanProvider.unregister((WifiScanConsumer) instance.locationProvider);
        }

        LocationProvider locator;
        if (null != initState && null != initState.locator) {
            LocationProviderType type = initState.locator.type;
            // Only CISCO_PROVIDER gets a ServerLocatorProvider; every other type, a null state and
            // a missing locator all fall back to DoubleTapLocator.
            if (type == LocationProviderType.CISCO_PROVIDER) {
                locator = new ServerLocatorProvider(initState.locator);
            } else {
                locator = new DoubleTapLocator();
            }
        } else {
            locator = new DoubleTapLocator();
        }

        transferConsumers(instance.locationProvider,locator);
        instance.locationProvider = locator;

        //register for new locationProvider
        if (instance.locationProvider instanceof WifiScanConsumer) {
            instance.scanProvider.register((WifiScanConsumer) locator);
        }
    }

    @Api
    public static LocationProvider getLocationProvider() {
        return instance == null ? null : instance.locationProvider;
    }

    /**
     * Adds all of from's consumers to to and then clears from; when from is null, to is left
     * untouched.
     */
    private static <T, C extends Consumer<T>> void transferConsumers(Provider<T,C> from, Provider<T,C> to) {
        if (from != null) {
            to.registerAll(from.getConsumers());
            from.unregisterAll();
        }
    }

}
