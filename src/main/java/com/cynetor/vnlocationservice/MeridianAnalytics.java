/*
 * Specialises Analytics for indoor positioning through the Meridian location singleton, and
 * mirrors analytics traffic to Localytics and, when enabled, SAS. The location overrides turn the
 * current Meridian fix into the string forms the base class reports. The send and profile
 * overrides always call the superclass first, then forward the same data as Localytics events or
 * profile attributes. SAS receives events only when the core data service's useSas flag is set.
 * Profile attributes go only to Localytics.
 */
package com.cynetor.vnlocationservice;

import android.app.Application;
import android.graphics.PointF;

import com.arubanetworks.meridian.editor.EditorKey;
import com.arubanetworks.meridian.location.MeridianLocation;
import com.cynetor.vncoredata.CoreDataModule;
import com.cynetor.vncoredata.data.User;
import com.cynetor.vncoredata.utils.ISO8601;
import com.cynetor.vnlocationservice.localytics.LocalyticsEvent;
import com.cynetor.vnlocationservice.localytics.VNLocalytics;
import com.cynetor.vnlocationservice.sas.VNSAS;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeridianAnalytics extends Analytics {

    public MeridianAnalytics(Application context) {
        super(context);
    }

    @Override
    protected String getCurrentLocation() {
        MeridianLocation location = Meridian.getInstance().getLastLocation();
        return getLocationParam(location);
    }

    /**
     * Builds "x,y,parentMapId,mapId,timestamp", adding each piece only when present. Returns null
     * for a null location. Coordinates use Locale.US with six decimals. For example, point (12.5,
     * 3) on map "m1" with no parent and no timestamp gives "12.500000,3.000000,m1,", keeping the
     * trailing comma.
     */
    public static String getLocationParam(final MeridianLocation location) {
        String result = null;
        StringBuilder str = new StringBuilder("");
        if (location != null) {
            PointF point = location.getPoint();
            if (point != null) {
                str.append(String.format(Locale.US, "%f,%f,", point.x, point.y));
            }
            EditorKey map = location.getMap();
            if (map != null) {
                if (map.getParent() != null) {
                    str.append(String.format("%s,", map.getParent().getId()));
                }
                str.append(String.format("%s,", map.getId()));
            }
            Date locDate = location.getTimestamp();
            if (locDate != null) {
                // The timestamp is copied into a Calendar because ISO8601.fromCalendar takes a
                // Calendar, not a Date.
                Calendar date = GregorianCalendar.getInstance();
                date.setTimeInMillis(locDate.getTime());
                str.append(ISO8601.fromCalendar(date));
            }
            result = str.toString();
        }
        return result;
    }

    @Override
    protected String getLocationType() {
        String mapId = "unknown";
        // Each link of the chain is null-checked, so a missing singleton, location or map yields
        // "unknown".
        if (Meridian.getInstance() != null && Meridian.getInstance().getLocation() != null && Meridian.getInstance().getLocation().getMap() != null) {
            mapId = Meridian.getInstance().getLocation().getMap().getId();
            if (mapId == null || mapId.isEmpty()) {
                mapId = "unknown";
            }
        }
        // The POI id is always "unknown". For a map id of "m1" the result is
        // "{map_id:m1|poi_id:unknown}".
        String poiId = "unknown";
        return String.format("{map_id:%s|poi_id:%s}", mapId, poiId);
    }

    @Override
    public void sendExternalAnalyticsPacket(final String packet) {
        super.sendExternalAnalyticsPacket(packet);
        // The packet goes to Localytics whenever its instance exists, and to SAS only when useSas
        // is set.
        if (VNLocalytics.getInstance(m_Context) != null) {
            VNLocalytics.getInstance(m_Context).tagPacket(packet);
        }
        boolean useSas = CoreDataModule.getInstance().getCoreDataService().useSas;
        if (useSas) {
            if (VNSAS.getInstance() != null) {
                VNSAS.getInstance().sendEvent(packet);
            }
        }
    }

    @Override
    public void processExternalAnalyticsAction(Object action, JSONObject params) {
        super.processExternalAnalyticsAction(action, params);
        // A JSONObject becomes one event and a JSONArray becomes a list of events. Any other type
        // is handled by the superclass only.
        if (action != null) {
            if (action instanceof JSONObject) {
                JSONObject json = (JSONObject) action;
                LocalyticsEvent event = LocalyticsEvent.create(json, params);
                sendLocalyticsEvent(event);
            } else if (action instanceof JSONArray) {
                LocalyticsEvent.List events = LocalyticsEvent.List.create((JSONArray) action, params);
                sendLocalyticsEvents(events);
            }
        }
    }

    @Override
    public void sendExternalCouponReceivedEvent(String globalItemName) {
        super.sendExternalCouponReceivedEvent(globalItemName);
        Map<String, String> param = new HashMap<String, String>();
        param.put("Global_Item_Name", globalItemName);

        LocalyticsEvent event = new LocalyticsEvent("Coupon_Received", param);
        sendLocalyticsEvent(event);
    }

    @Override
    public void sendExternalCouponRedeemedEvent(String globalItemName) {
        super.sendExternalCouponRedeemedEvent(globalItemName);
        Map<String, String> param = new HashMap<String, String>();
        param.put("Global_Item_Name", globalItemName);

        LocalyticsEvent event = new LocalyticsEvent("Coupon_Redeemed", param);
        sendLocalyticsEvent(event);
    }

    @Override
    public void applyExternalProfileAttributesForTickets(Map<String, String> attributes) {
        super.applyExternalProfileAttributesForTickets(attributes);
        applyLocalyticsProfileAttributes(attributes);
    }

    @Override
    public void onTmEmailChanged(Map<String, String> properties) {
        super.onTmEmailChanged(properties);
        applyLocalyticsProfileAttributes(properties);
    }

    @Override
    public void onTmAcountChanged(Map<String, String> properties) {
        super.onTmAcountChanged(properties);
        applyLocalyticsProfileAttributes(properties);
    }

    @Override
    public void onLoyaltyLoginStatusChanged(String email, boolean loggedIn) {
        super.onLoyaltyLoginStatusChanged(email, loggedIn);
        Map<String, String> properties = new HashMap<String, String>();
        // On logout the email attribute is overwritten with an empty value, so a stale address is
        // not kept in the profile.
        properties.put("Loyalty_Account_Email", !loggedIn ? "" : email);
        properties.put("Users_Currently_Logged_In_to_Loyalty", loggedIn ? "yes" : "no");

        applyLocalyticsProfileAttributes(properties);
    }

    @Override
    public void onLoyaltyInfoStatusChanged(User.LoyaltyData loyaltyData) {
        super.onLoyaltyInfoStatusChanged(loyaltyData);
        // A null loyalty record reports 0 points rather than leaving the attribute unchanged.
        int points = (loyaltyData != null) ? loyaltyData.getTotalYards() : 0;
        Map<String, String> properties = new HashMap<String, String>();
        properties.put("Total_Loyalty_Points", String.format("%d", points));
        applyLocalyticsProfileAttributes(properties);
    }

    private void sendLocalyticsEvents(LocalyticsEvent.List events) {
        // Null and empty lists are no-ops. Each event goes through sendLocalyticsEvent, so SAS
        // mirroring applies per event.
        if (events != null && !events.isEmpty()) {
            for (LocalyticsEvent event: events) {
                sendLocalyticsEvent(event);
            }
        }
    }

    private void sendLocalyticsEvent(LocalyticsEvent event) {
        if (VNLocalytics.getInstance(m_Context) != null) {
            VNLocalytics.getInstance(m_Context).sendEvent(event);
        }
        // The useSas flag is read on every send, so changes to the core data service take effect
        // immediately.
        boolean useSas = CoreDataModule.getInstance().getCoreDataService().useSas;
        if (useSas) {
            if (VNSAS.getInstance() != null) {
                VNSAS.getInstance().sendEvent(event);
            }
        }
    }

    private void applyLocalyticsProfileAttributes(Map<String, String> attributes) {
        // Profile attributes go only to Localytics and are never mirrored to SAS.
        if (VNLocalytics.getInstance(m_Context) != null) {
            VNLocalytics.getInstance(m_Context).applyProfileAttributes(attributes);
        }
    }
}
