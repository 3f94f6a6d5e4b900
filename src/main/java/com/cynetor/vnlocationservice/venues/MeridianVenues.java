/*
 * Rechecks which venue the device is inside whenever Meridian reports a map change or a
 * location-type change, and whenever an activity resumes. The check takes the first venue in
 * allVenues whose zone test passes. If none passes and Meridian reports the STADIUM location type,
 * it falls back to the default venue. The result, which may be null, goes to setInsideVenue.
 */
package com.cynetor.vnlocationservice.venues;

import android.app.Activity;
import android.app.Application;

import com.cynetor.vnlocationservice.Meridian;

public class MeridianVenues extends Venues {

    public MeridianVenues(Application context) {
        super(context);
    }
    @Override
    public void activate() {
        super.activate();
        Meridian.getInstance().addListener(meridianListener);
    }

    @Override
    public void deactivate() {
        super.deactivate();
        Meridian.getInstance().removeListener(meridianListener);
    }

    private Meridian.Listener meridianListener = new Meridian.Listener() {
        @Override
        public void onMapsChanged() {
            checkIsInVenueZone();
        }

        @Override
        public void onLocationTypeChanged() {
            checkIsInVenueZone();
        }
    };

    // region Checkers
    @Override
    protected void checkIsInVenueZone() {
        // Nothing is decided, and setInsideVenue is not called, until the venue list exists.
        if (allVenues == null) {
            return;
        }

        Venue foundInsideVenueResult = null;
        // The order of allVenues decides which venue wins when several match. Each zone test may
        // also overwrite the recorded reason.
        for (Venue venue: allVenues) {
            if (venue.isInVenueZone()) {
                foundInsideVenueResult = venue;
                break;
            }
        }
        if(foundInsideVenueResult == null){
            Meridian.LocationType deviceLocationType = Meridian.getInstance().getLocationType();
            // The fallback overwrites any earlier reason with "MERIDIAN".
            if (deviceLocationType == Meridian.LocationType.STADIUM) {
                setReasonInsideVenueDetected("MERIDIAN");
                foundInsideVenueResult = defaultVenue;
            }
        }

        setInsideVenue(foundInsideVenueResult);
    }

    // endregion

    @Override
    public void onResume(Activity activity) {
        checkIsInVenueZone();
    }
}
