/*
 * Keeps one shared tracker that talks to the user-location host of the current environment.
 * loadUsers and loadTargets fetch lists and hand them to every registered Listener, while
 * trackUser posts a target and starts a self-rescheduling poll of that user's location. The poll,
 * stopPolling and the response handlers share trackedUuid and currentTrackUserData. A location
 * reply only counts if it still matches trackedUuid, so replies for a user dropped in the meantime
 * are ignored. Every request goes through send, which drops it when no host is configured; then no
 * listener callback fires.
 */
package com.cynetor.vnexplore.data;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.cynetor.vncoredata.data.Environments;
import com.cynetor.vncoredata.data.User;
import com.cynetor.vncoredata.data.http.Http;
import com.cynetor.vncoredata.data.http.Requests;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Opt-in friend tracking on the user location service: the users who share their location, the
 * users this user tracks (one at a time), and the tracked user's position, polled while tracked.
 */
public class Tracker {

    /**
     * Delay between location polls in milliseconds: 10000 ms is 10 seconds.
     */
    private static final long POLL_INTERVAL = 10000;

    /**
     * Created on the first getInstance call and then shared by every caller.
     */
    private static Tracker instance = null;

    /**
     * Copy-on-write, so a listener can add or remove listeners from inside a callback without
     * disturbing the loop that is delivering it.
     */
    private CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Bound to the main looper, so every rescheduled poll runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Uuid of the user being polled, or null when no one is tracked; poll stops itself when it
     * reads null.
     */
    private String trackedUuid = null;
    /**
     * Last location received for trackedUuid; cleared to null whenever tracking stops or is
     * replaced.
     */
    private UserLocationInfo currentTrackUserData = null;

    /**
     * Callbacks have empty bodies, so a subclass overrides only the events it cares about.
     */
    public static class Listener {
        public void onUsersLoaded(TrackableUsers trackableUsers) {}
        public void onTargetsLoaded(TargetUsers targetUsers) {}
        public void onUserIsMoved(UserLocationInfo userLocationInfo) {}
    }

    public static Tracker getInstance() {
        if (instance == null) {
            instance = new Tracker();
        }
        return instance;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public UserLocationInfo getCurrentTrackUserData() {
        return currentTrackUserData;
    }

    /** GET api/v1/users: {"users":[{"user_uuid","user_name"}]}. */
    public void loadUsers() {
        send(Request.Method.GET, "api/v1/users", null, new Response.Listener<Http.ObjectQueryResponse>() {
            @Override
            public void onResponse(Http.ObjectQueryResponse response) {
                JSONArray list = array(response, "users");
                // A failed or malformed response gives listeners null rather than an empty list,
                // so they can tell an error from having no users.
                TrackableUsers users = (list != null) ? new TrackableUsers() : null;
                for (int i = 0; list != null && i < list.length(); i++) {
                    users.add(new TrackableUser(list.optJSONObject(i)));
                }
                for (Listener listener : listeners) {
                    listener.onUsersLoaded(users);
                }
            }
        });
    }

    /** GET api/v1/targets?user_uuid=me: {"targets":[{"user_uuid"}]}. */
    public void loadTargets() {
        send(Request.Method.GET, "api/v1/targets?user_uuid=" + User.getInstance().getUserUUID(), null, new Response.Listener<Http.ObjectQueryResponse>() {
            @Override
            public void onResponse(Http.ObjectQueryResponse response) {
                JSONArray list = array(response, "targets");
                TargetUsers targets = (list != null) ? new TargetUsers() : null;
                for (int i = 0; list != null && i < list.length(); i++) {
                    targets.add(new TargetUser(list.optJSONObject(i)));
                }
                for (Listener listener : listeners) {
                    listener.onTargetsLoaded(targets);
                }
            }
        });
    }

    /** Replaces the tracked user: POST api/v1/targets, then polls the user's location. */
    public void trackUser(String uuid) {
        // Cancels any pending poll and clears the previous user's data before switching. This also
        // resets trackedUuid, so it must be set again on the next line.
        stopPolling();
        trackedUuid = uuid;
        JSONObject body = new JSONObject();
        try {
            body.put("user_uuid", User.getInstance().getUserUUID());
            body.put("target_uuid", uuid);
        } catch (org.json.JSONException e) {
            // If the body cannot be built, no request is sent and polling is not started.
            return;
        }
        send(Request.Method.POST, "api/v1/targets", body.toString(), new Response.Listener<Http.ObjectQueryResponse>() {
            @Override
            public void onResponse(Http.ObjectQueryResponse response) {
                // Reloads targets so listeners see the new target list once the server has
                // accepted it.
                loadTargets();
            }
        });
        // Runs the first poll right away on the calling thread; later polls come from the handler
        // every POLL_INTERVAL.
        poll.run();
    }

    /** DELETE api/v1/targets/{uuid} of the tracked user and stop polling. */
    public void unTrackUser() {
        // There is nothing to remove when no one is tracked.
        if (trackedUuid == null) {
            return;
        }
        // Must read trackedUuid before stopPolling below clears it.
        send(Request.Method.DELETE, "api/v1/targets/" + trackedUuid + "?user_uuid=" + User.getInstance().getUserUUID(), null, new Response.Listener<Http.ObjectQueryResponse>() {
            @Override
            public void onResponse(Http.ObjectQueryResponse response) {
                loadTargets();
            }
        });
        // Stops polling at once, without waiting for the server's reply.
        stopPolling();
    }

    private void stopPolling() {
        // Removes any poll waiting in the handler. A request already sent still returns, but its
        // reply is then ignored because trackedUuid no longer matches.
        handler.removeCallbacks(poll);
        trackedUuid = null;
        currentTrackUserData = null;
    }

    /** GET api/v1/locations/{uuid}: {"user_uuid","display_name","map_id","x","y"}. */
    private Runnable poll = new Runnable() {
        @Override
        public void run() {
            // Captured so the reply can be checked against whichever user is tracked when it
            // arrives.
            final String uuid = trackedUuid;
            if (uuid == null) {
                return;
            }
            send(Request.Method.GET, "api/v1/locations/" + uuid, null, new Response.Listener<Http.ObjectQueryResponse>() {
                @Override
                public void onResponse(Http.ObjectQueryResponse response) {
                    // Stale replies are dropped: a reply for user A that arrives after trackUser
                    // switched to user B fails the equals check. Non-200 responses and empty
                    // bodies are dropped too.
                    if (uuid.equals(trackedUuid) && response.getResponseCode() == 200 && response.getObject() != null) {
                        currentTrackUserData = new UserLocationInfo(response.getObject());
                        for (Listener listener : listeners) {
                            listener.onUserIsMoved(currentTrackUserData);
                        }
                    }
                }
            });
            // Reschedules even if send dropped the request, so polling continues until stopPolling
            // removes it.
            handler.postDelayed(this, POLL_INTERVAL);
        }
    };

    private void send(int method, String path, String body, Response.Listener<Http.ObjectQueryResponse> listener) {
        Environments.Environment env = Environments.getInstance().getEnvironment();
        // Without an environment or a user-location host, the request is not queued and its
        // listener never runs.
        String host = (env != null) ? env.getUserLocationHost() : null;
        if (host != null) {
            // The path is appended straight onto the host string, and the user's auth provider
            // goes with the request.
            Requests.getInstance().getQueue().add(new Http.JsonRequest(method, host + path, body, User.getInstance().getUserAuthProvider(), listener));
        }
    }

    private static JSONArray array(Http.ObjectQueryResponse response, String name) {
        // Null on any status other than 200, on a missing body, or on a missing or non-array
        // field.
        return (response.getResponseCode() == 200 && response.getObject() != null) ? response.getObject().optJSONArray(name) : null;
    }

    public static class TrackableUsers extends ArrayList<TrackableUser> {
    }

    public static class TargetUsers extends ArrayList<TargetUser> {
    }

    public static class TrackableUser {
        private String userUuid, userName;

        /**
         * Missing fields read as null.
         */
        public TrackableUser(JSONObject data) {
            userUuid = data.optString("user_uuid", null);
            userName = data.optString("user_name", null);
        }

        public String getUserUuid() { return userUuid; }
        public String getUserName() { return userName; }
    }

    public static class TargetUser {
        private String userUuid;

        public TargetUser(JSONObject data) {
            userUuid = data.optString("user_uuid", null);
        }

        public String getUserUuid() { return userUuid; }
    }

    public static class UserLocationInfo {
        private String mapId, displayName;
        private float mapX, mapY;

        public UserLocationInfo(JSONObject data) {
            mapId = data.optString("map_id", null);
            displayName = data.optString("display_name", null);
            // A missing or non-numeric x or y reads as 0.
            mapX = (float) data.optDouble("x", 0);
            mapY = (float) data.optDouble("y", 0);
        }

        public String getMapId() { return mapId; }
        public float getMapX() { return mapX; }
        public float getMapY() { return mapY; }
        public String getDisplayName() { return displayName; }

        @Override
        public String toString() {
            // Coordinates print to one decimal place; for example, x 12.34 and y 5 give
            // "12.3,5.0".
            return String.format("%s on map %s at %.1f,%.1f", displayName, mapId, mapX, mapY);
        }
    }
}
