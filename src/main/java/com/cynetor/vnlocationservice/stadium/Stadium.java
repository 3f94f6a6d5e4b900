/*
 * Keeps the user's preferred stadium seat as a singleton data activity. activate loads the seat
 * from Settings as a JSON string and subscribes to the web socket and venue singletons, and
 * deactivate unsubscribes the same listener objects. setSeat is the single write path: it updates
 * the in-memory seat, reports it to the server only when an event uuid is given, persists it and
 * notifies listeners on the UI thread. When the venue listener finds no current venue, the seat is
 * cleared through that same path. getInstance returns null until initInstance has been called.
 */
package com.cynetor.vnlocationservice.stadium;

import android.app.Application;

import com.android.volley.Response;
import com.cynetor.vncoredata.data.DataActivity;
import com.cynetor.vncoredata.data.Settings;
import com.cynetor.vncoredata.data.User;
import com.cynetor.vncoredata.data.WebSocketActivity;
import com.cynetor.vncoredata.data.http.Http;
import com.cynetor.vncoredata.data.http.Requests;
import com.cynetor.vncoredata.utils.Utils;
import com.cynetor.vnlocationservice.venues.Venue;
import com.cynetor.vnlocationservice.venues.Venues;

import org.json.JSONObject;

public class Stadium extends DataActivity
{
    /**
     * Listeners override onSeatChanged. setSeat notifies by passing this method's name as a
     * string, so both must change together.
     */
    public static class Listener extends DataActivity.Listener
    {
        public void onSeatChanged() {
        }
    }

    protected static Stadium g_Instance = null;
    protected Seat m_Seat;

    @Override
    protected Class<Stadium.Listener> getListenerClass() { return Stadium.Listener.class; }

    /**
     * Both callbacks are empty. The object is kept in a field so that deactivate can remove the
     * same instance that activate added.
     */
    protected WebSocketActivity.Listener m_GameListner = new WebSocketActivity.Listener() {
        @Override
        public void onOrdersUpdated(JSONObject order) {
        }

        @Override
        public void onSocketStatusChanged()
        {
        }
    };

    /**
     * Leaving every venue clears the seat through setSeat(null), which also wipes the stored
     * setting and fires onSeatChanged.
     */
    private Venues.Listener venuesListener = new Venues.Listener() {
        @Override
        public void onVenueChanged() {
            Venue currentVenue = Venues.getInstance().getCurrentVenue();
            if (currentVenue == null) {
                setSeat(null);
            }
        }
    };

    public Stadium(Application context)
    {
        super(context);
    }

    public void activate()
    {
        super.activate();

        // Each activate reloads the seat from Settings and overwrites whatever seat was held in
        // memory.
        m_Seat = Seat.fromJSONString(Settings.getInstance().getUserStadiumSeat());

        WebSocketActivity.getInstance().addListener(m_GameListner);
        Venues.getInstance().addListener(venuesListener);
    }

    public void deactivate()
    {
        super.deactivate();

        WebSocketActivity.getInstance().removeListener(m_GameListner);
        Venues.getInstance().removeListener(venuesListener);
    }
    public void initFromStorage(){
        super.initFromStorage();
    }
    @Override
    public void initOnline(boolean online){
        super.initOnline(online);
    }
    @Override
    public void refresh ()
    {
        super.refresh();
    }

    public void clear ()
    {
        super.clear();
    }

    public void reload ()
    {
        super.reload();
    }

    // Preferred Seat

    public Seat getSeat() { return m_Seat; }
    /**
     * With no event uuid nothing is sent to the server. The seat is only stored and listeners are
     * notified.
     */
    public void setSeat(Seat seat) {
        setSeat(seat, null, null);
    }

    public void setSeat(Seat seat, String event_uuid, String name) {
        m_Seat = seat;

        // Only a non-null seat with a non-empty event uuid is reported, so clearing the seat is
        // never sent to the server.
        if (m_Seat != null && Utils.Str.lenght(event_uuid) > 0) {
            sendSeatToServer(event_uuid, m_Seat.getSeatUuid(), name);
        }

        // A null seat is persisted as null, so the next activate reads back whatever
        // Seat.fromJSONString returns for null.
        Settings.getInstance().setUserStadiumSeat(m_Seat != null ? m_Seat.toJSONString() : null);

        notifyListenersOnUiThread("onSeatChanged");
    }

    protected Http.StatusRequest m_SeatRequest = null;
    /**
     * Nothing is sent when User.getInstance returns null. The body carries the event uuid, the
     * seat uuid and the name as seat_type, and it is posted to the user's report-seat URL with the
     * user's auth provider.
     */
    protected void sendSeatToServer(String event_uuid, String seat_uuid, String name) {

        User u = User.getInstance();

        if (u != null) {
            String postData = String.format(
                    "{\"event_uuid\":\"%s\", \"seat_uuid\":\"%s\", \"seat_type\":\"%s\"}", event_uuid, seat_uuid, name
            );

            // m_SeatRequest holds the queued request until its response reaches doResponse.
            Requests.getInstance().getQueue().add(m_SeatRequest = new Http.StatusRequest(u.getReportSeatUrl(), postData, u.getUserAuthProvider(), new Response.Listener<Integer>() {
                @Override
                public void onResponse(Integer statusCode) {
                    doResponse(statusCode);
                }
            }));
        }
    }

    /**
     * The status code is not inspected. Any response only releases the pending request reference.
     */
    public void doResponse(int statusCode) {
        m_SeatRequest = null;
    }

    // Singleton Instance
    public static Stadium initInstance(Application context)
    {
        // Each call replaces the singleton with a fresh instance. The previous instance is not
        // deactivated here.
        g_Instance = new Stadium(context);

        return g_Instance;
    }
    public static void clearInstance()
    {
        g_Instance = null;
    }
    public static Stadium getInstance(){
        return g_Instance;
    }
}
