/*
 * Connects the base location module to Meridian. It answers the "get_meridian_map_id_identifier"
 * event with the current map id and passes every other event to the base class. Each activity
 * lifecycle callback runs the base handling first and then forwards the same activity to the
 * Meridian singleton.
 */
package com.cynetor.vnlocationservice;

import android.app.Activity;
import android.app.Application;

import com.arubanetworks.meridian.location.MeridianLocation;
import com.cynetor.vncoredata.utils.Utils;
import com.cynetor.vnlocationservice.venues.Venues;

public class MeridianLocationServiceModule extends LocationServiceModule {

    public MeridianLocationServiceModule(Application application) {
        super(application);
    }

    @Override
    public Object notifyModuleForEvent(String event, Object object) {
        Object result = null;
        if (event != null) {
            if (event.equals("get_meridian_map_id_identifier")) {
                // The map id comes from the live location; if there is none and the user is inside
                // a venue, the venue's default map id is used instead, otherwise the result stays
                // null.
                if (Meridian.getInstance() != null) {
                    String mapId = null;
                    MeridianLocation meridianLocation = Meridian.getInstance().getLocation();
                    if (meridianLocation != null && meridianLocation.getMap() != null) {
                        mapId = meridianLocation.getMap().getId();
                        result = mapId;
                    }

                    // The fallback applies only when the live location supplied no map id and a
                    // venue is currently entered.
                    if (Venues.getInstance().getInsideVenue() != null && Utils.Str.lenght(mapId) == 0) {
                        Meridian.MeridianMap meridianMap = Meridian.getInstance().getDefaultMap();
                        if (meridianMap != null) {
                            result = meridianMap.getId();
                        }
                    }
                }
            } else {
                // Every other event is handled by the base module.
                result = super.notifyModuleForEvent(event, object);
            }
        }
        return result;
    }

    /**
     * Each lifecycle method calls the base handler first, then Meridian; Meridian must already be
     * initialized because getInstance is used without a null check.
     */
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        Meridian.getInstance().onDestroy(activity);
    }

    public void onStart(Activity activity) {
        super.onStart(activity);
        Meridian.getInstance().onStart(activity);
    }

    public void onStop(Activity activity) {
        super.onStop(activity);
        Meridian.getInstance().onStop(activity);
    }

    public void onPause(Activity activity) {
        super.onPause(activity);
        Meridian.getInstance().onPause(activity);
    }

    public void onResume(Activity activity) {
        super.onResume(activity);
        Meridian.getInstance().onResume(activity);
    }

    public void onLowMemory(Activity activity) {
        super.onLowMemory(activity);
        Meridian.getInstance().onLowMemory(activity);
    }

}
