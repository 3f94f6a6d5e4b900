/*
 * Sends the app's HTTP calls through the shared Volley queue for event tickets, stadium sections
 * and seats, Canopy sign-in, game summary and game info, and hands each result to a callback from
 * the caller. A lazily created single instance keeps at most one request per kind in its fields.
 * Ticket and section loads cancel the earlier request. Seat, sign-in, summary and info loads are
 * dropped while one is still pending. The response handlers clear the matching field, except for
 * tickets, before calling back. URLs are built from the current Environment's hosts and, for
 * stadium data, from the current venue's UUID.
 */
package com.cynetor.vnshared.data;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.cynetor.vncoredata.data.Environments;
import com.cynetor.vncoredata.data.User;
import com.cynetor.vncoredata.data.http.Http;
import com.cynetor.vncoredata.data.http.OAuthJsonRequest;
import com.cynetor.vncoredata.data.http.Requests;
import com.cynetor.vncoredata.utils.Utils;
import com.cynetor.vnlocationservice.stadium.Sections;
import com.cynetor.vnlocationservice.venues.Venue;
import com.cynetor.vnlocationservice.venues.Venues;
import com.cynetor.vnshared.data.events.Events;
import com.cynetor.vnshared.data.game.GameInfo;
import com.cynetor.vnshared.data.game.GameSummary2;
import com.cynetor.vnshared.logic.LogicCallback;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestExecutor {
    /**
     * Stays null until the first getInstance call creates the single shared executor.
     */
    private static RequestExecutor instance = null;
    private OAuthJsonRequest canopyAuthRequest;
    private Http.JsonRequest gameSummaryRequest;
    private Http.JsonRequest gameInfoRequest;
    /**
     * Unlike the other request fields, this one is never reset to null after a response, so it
     * keeps pointing at the last ticket request and is only replaced or cancelled by the next
     * getEventTickets call.
     */
    Http.JsonRequest nextEventTicketRequest;
    protected Request<?> sectionsRequest;
    protected Request<?> seatsRequest;

    public static RequestExecutor getInstance() {
        if (instance == null) {
            instance = new RequestExecutor();
        }
        return instance;
    }

    /**
     * Protected so that subclasses can exist. Other code reaches the executor through getInstance.
     */
    protected RequestExecutor() {
    }

    /**
     * Callback base classes like this one have empty bodies, so callers override only the result
     * method they need.
     */
    public static class AuthCanopyCallback {
        public void onResult(boolean success, String errorMessage) {
        }
    }

    ;

    public static class SeatsCallback {
        public void onResult(JSONArray sections) {
        }
    }

    ;

    public static class SectionsCallback {
        public void onResult(Sections sections) {

        }
    }

    ;

    public static class GameSummaryCallback {
        public void onResult(GameSummary2 gameSummary2) {
        }
    }

    public static class GameInfoCallback {
        public void onResult(GameInfo gameInfo) {
        }
    }

    /**
     * Stadium-sections GET signed with the user's auth provider, with no body and no separate
     * error listener. Failures reach the normal listener as a null result.
     */
    public static class SectionsRequest extends OAuthJsonRequest<Sections> {
        public SectionsRequest(String url, Response.Listener<Sections> cb) {
            super(Method.GET, url, null, User.getInstance().getUserAuthProvider(), cb, null);
        }

        @Override
        public void deliverError(VolleyError error) {
            // Volley calls deliverError both for network failures and for the ParseError built
            // below. Turning either one into deliverResponse(null) means SectionsCallback.onResult
            // gets null instead of never being called.
            deliverResponse(null);
        }

        @Override
        protected com.android.volley.Response<Sections> parseNetworkResponse(NetworkResponse response) {
            com.android.volley.Response<Sections> parsed;
            try {
                // The body must be a JSON array. An encoding or JSON problem becomes a ParseError,
                // which then ends in the null delivery above.
                JSONArray result = parseResponseJsonArray(response);
                parsed = com.android.volley.Response.success(Sections.fromJSON(result), HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                parsed = com.android.volley.Response.error(new ParseError(e));
            } catch (JSONException je) {
                parsed = com.android.volley.Response.error(new ParseError(je));
            }
            return parsed;
        }
    }

    ;

    /**
     * Same flow as SectionsRequest, but the parsed JSON array is passed on as it is, and a null
     * array signals any failure.
     */
    public static class SeatsRequest extends OAuthJsonRequest<JSONArray> {
        public SeatsRequest(String url, Response.Listener<JSONArray> cb) {
            super(Method.GET, url, null, User.getInstance().getUserAuthProvider(), cb, null);
        }

        @Override
        public void deliverError(VolleyError error) {
            deliverResponse(null);
        }

        @Override
        protected com.android.volley.Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
            com.android.volley.Response<JSONArray> parsed;
            try {
                JSONArray result = parseResponseJsonArray(response);
                parsed = com.android.volley.Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                parsed = com.android.volley.Response.error(new ParseError(e));
            } catch (JSONException je) {
                parsed = com.android.volley.Response.error(new ParseError(je));
            }
            return parsed;
        }
    }

    ;

    /**
     * A null event fails at once through logicCallback.onFail("Unknown event"), without any
     * network call.
     */
    public void getEventTickets(final Events.GameEvent nextEvent, final LogicCallback logicCallback) {
        if (nextEvent != null) {
            if (nextEventTicketRequest != null) {
                // Cancelling the pending ticket request means Volley will not deliver it, so only
                // the most recent call reaches its LogicCallback.
                nextEventTicketRequest.cancel();
            }
            Environments.Environment environment = Environments.getInstance().getEnvironment();
            String resource = String.format("%sapi/1/events/%s/event_type/game/ticket_data", environment.getSecureAccessHost(), (nextEvent != null ? nextEvent.getEventUUID() : null));
            if (resource != null) {
                nextEventTicketRequest = new Http.JsonRequest(resource, User.getInstance().getUserAuthProvider(), new Response.Listener<Http.ObjectQueryResponse>() {
                    @Override
                    public void onResponse(Http.ObjectQueryResponse response) {
                        onNextEventTicketsLoaded(response, logicCallback);
                    }
                });
                Requests.getInstance().getQueue().add(nextEventTicketRequest);
            }
        } else {
            logicCallback.onFail("Unknown event");
        }
    }

    /**
     * Any status from 200 to 304 inclusive counts as success, so 201 and 304 are handled like 200,
     * while 400 goes to onFail with the response's error text.
     */
    private void onNextEventTicketsLoaded(Http.ObjectQueryResponse response, LogicCallback logicCallback) {
        int responseCode = response.getResponseCode();
        if (responseCode >= 200 && responseCode <= 304) {
            // The array under "ticket_barcodes" is turned into an EventTicket.List. A missing body
            // or missing key is reported as a failure rather than as an empty list.
            if (response.getObject() != null && response.getObject().has("ticket_barcodes")) {
                JSONArray ticketsArray = response.getObject().optJSONArray("ticket_barcodes");
                EventTicket.List ticketList = EventTicket.List.fromJSON(ticketsArray);
                logicCallback.onResult(ticketList);
            } else {
                logicCallback.onFail("No \"ticket_barcodes\" data available");
            }
        } else {
            logicCallback.onFail(response.getError());
        }
    }

    public void loadSections(final SectionsCallback cb) {
        // A newer section load replaces the pending one, and the cancelled request's callback
        // never fires.
        if (sectionsRequest != null) {
            sectionsRequest.cancel();
        }
        String host = null;
        Environments.Environment env = Environments.getInstance().getEnvironment();
        // With no environment, host stays null and String.format writes the text "null" where the
        // host would go.
        if (env != null) {
            host = env.getStadiumHost();
        }

        Venue venue = Venues.getInstance().getCurrentVenue();
        String venueUuid = venue != null ? venue.getUuid() : null;

        String url;
        // The v2 endpoint is used only when the current venue has a UUID. For example, UUID "abc"
        // gives host + "v2/sections.json?venue_uuid=abc", and no venue gives host +
        // "sections.json".
        if (Utils.Str.lenght(venueUuid) > 0) {
            url = String.format("%sv2/sections.json?venue_uuid=%s", host, venueUuid);
        } else {
            url = String.format("%ssections.json", host);
        }

        sectionsRequest = new SectionsRequest(url, new Response.Listener<Sections>() {
            @Override
            public void onResponse(Sections sections) {
                didLoadSections(sections, cb);
            }
        });
        Requests.getInstance().getQueue().add(sectionsRequest);
    }

    private void didLoadSections(Sections sections, SectionsCallback cb) {
        // Reset before calling back so that the field only ever refers to an in-flight request.
        // The sections value is null when the request failed.
        sectionsRequest = null;
        cb.onResult(sections);
    }

    public void loadSeats(String section, final SeatsCallback cb) {
        // While a seats request is pending, later calls are dropped whole, even for a different
        // section, and their callbacks are never called.
        if (seatsRequest == null) {
            String host = null;
            Environments.Environment env = Environments.getInstance().getEnvironment();
            if (env != null) {
                host = env.getStadiumHost();
            }

            Venue venue = Venues.getInstance().getCurrentVenue();
            String venueUuid = venue != null ? venue.getUuid() : null;

            String url;
            // For example, section "101" with venue UUID "abc" gives host +
            // "v2/seats.json?section=101&venue_uuid=abc". Without a UUID the URL is host +
            // "seats.json?section=101".
            if (Utils.Str.lenght(venueUuid) > 0) {
                url = String.format("%sv2/seats.json?section=%s&venue_uuid=%s", host, section, venueUuid);
            } else {
                url = String.format("%sseats.json?section=%s", host, section);
            }
            seatsRequest = new SeatsRequest(url, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray sections) {
                    didLoadSeats(sections, cb);
                }
            });
            Requests.getInstance().getQueue().add(seatsRequest);
        }
    }

    private void didLoadSeats(JSONArray sections, SeatsCallback cb) {
        // Clearing the field here is what lets the next loadSeats call go out.
        seatsRequest = null;
        cb.onResult(sections);
    }

    /**
     * Authenticates against Canopy with an email and password.
     *
     * @param email    Canopy email
     * @param password Canopy password
     * @param cb       callback that will notify if password correct
     */
    public void authCanopy(String email, String password, final AuthCanopyCallback cb) {
        // A second sign-in while one is in flight is ignored, and its callback never runs.
        if (canopyAuthRequest == null) {
            JSONObject auth = null;
            try {
                // The JSON body carries two members, "password" and "email".
                auth = new JSONObject().put("password", password).put("email", email);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String url = Environments.getInstance().getEnvironment().getCanopyHost() + "internal/v1/auth";
            if (!url.contains("https")) {
                url = url.replace("http", "https");
            }
            // POST with the JSON text as its body, signed with the user's auth provider.
            canopyAuthRequest = new Http.JsonRequest(Request.Method.POST, url, auth.toString(), User.getInstance().getUserAuthProvider(), new Response.Listener<Http.ObjectQueryResponse>() {
                @Override
                public void onResponse(Http.ObjectQueryResponse response) {
                    didAuthCanopy(response, cb);
                }
            });
            Requests.getInstance().getQueue().add(canopyAuthRequest);
        }
    }

    private void didAuthCanopy(Http.ObjectQueryResponse response, AuthCanopyCallback cb) {
        canopyAuthRequest = null;
        // Only an exact 200 counts as success. Any other code reports the response text, or a
        // default message when there is none.
        if (response.getResponseCode() == 200) {
            cb.onResult(true, null);
        } else {
            cb.onResult(false, response.getString() != null ? response.getString() : "Invalid Canopy credentials");
        }
    }

    public void loadGameSummary(final GameSummaryCallback cb) {
        // Skipped while a summary request is pending. It is also skipped, without calling cb, when
        // there is no environment or the sports data host is empty.
        if (gameSummaryRequest == null) {
            Environments.Environment env = null;
            if (Environments.getInstance() != null) {
                env = Environments.getInstance().getEnvironment();
            }

            if (null != env) {
                String version = env.getGameSummaryAPIVersion();
                String server = env.getSportsDataServiceHost();
                if (!Utils.Str.isEmpty(server)) {
                    String destination = null;
                    String teamId = env.getTeamShortId();
                    // With both a team id and a version, for example "v3" and "t1", the path is
                    // "api/v3/team/t1/game_summary". Otherwise the version becomes a prefix,
                    // defaulting to "v2/", giving "v2/game_summary2" or "v3/game_summary2".
                    if (Utils.Str.isNotEmpty(teamId) && Utils.Str.isNotEmpty(version)) {
                        destination = String.format("api/%s/team/%s/game_summary", version, teamId);
                    } else {
                        String versionPrefix = TextUtils.isEmpty(version) ? "v2/" : version + "/";
                        destination = String.format("%sgame_summary2", versionPrefix);
                    }

                    String resource = server + destination;
                    // Signed with the app's auth provider, not the user's.
                    gameSummaryRequest = new Http.JsonRequest(resource, User.getInstance().getAppAuthProvider(), new Response.Listener<Http.ObjectQueryResponse>() {
                        @Override
                        public void onResponse(Http.ObjectQueryResponse response) {
                            didLoadGameSummary(response, cb);
                        }
                    });
                    Requests.getInstance().getQueue().add(gameSummaryRequest);
                }
            }
        }
    }

    /**
     * Always calls back. The summary is null only when there is no response or no JSON object, and
     * is otherwise built from the "game_summary2" member, which optJSONObject returns as null when
     * absent.
     */
    private void didLoadGameSummary(Http.ObjectQueryResponse response, GameSummaryCallback cb) {
        gameSummaryRequest = null;
        GameSummary2 summary = null;
        JSONObject result = null;
        if (response != null) {
            result = response.getObject();
            if (result != null) {
                JSONObject gameSummaryObject = result.optJSONObject("game_summary2");
                summary = new GameSummary2(gameSummaryObject);
            }
        }

        cb.onResult(summary);
    }

    public void loadGameInfo(final GameInfoCallback cb) {
        // Skipped while an info request is pending, and also when the environment or sports host
        // is missing, in which case cb is not called.
        if (gameInfoRequest == null) {
            final Environments.Environment env = Environments.getInstance().getEnvironment();

            if (null != env) {
                String version = env.getGameSummaryAPIVersion();
                String server = env.getSportsDataServiceHost();
                if (!Utils.Str.isEmpty(server)) {
                    String destination = null;
                    String teamId = env.getTeamShortId();
                    // The team path always uses "api/v1", so the version only decides which branch
                    // runs. For example, team "t1" gives "api/v1/team/t1/game_info". With no team
                    // id or no version, the path is "v2/game_info" or "<version>/game_info".
                    if (Utils.Str.isNotEmpty(teamId) && Utils.Str.isNotEmpty(version)) {
                        destination = String.format("api/v1/team/%s/game_info", teamId);
                    } else {
                        String versionPrefix = TextUtils.isEmpty(version) ? "v2/" : version + "/";
                        destination = String.format("%sgame_info", versionPrefix);
                    }

                    String resource = server + destination;
                    gameInfoRequest = new Http.JsonRequest(resource, User.getInstance().getAppAuthProvider(), new Response.Listener<Http.ObjectQueryResponse>() {
                        @Override
                        public void onResponse(Http.ObjectQueryResponse response) {
                            didLoadGameInfo(response, cb);
                        }
                    });
                    Requests.getInstance().getQueue().add(gameInfoRequest);
                }
            }
        }
    }

    /**
     * Works like didLoadGameSummary, but reads the "game_info" member into a GameInfo.
     */
    private void didLoadGameInfo(Http.ObjectQueryResponse response, GameInfoCallback cb) {
        gameInfoRequest = null;
        GameInfo gameInfo = null;
        JSONObject result = null;
        if (response != null) {
            result = response.getObject();
            if (result != null) {
                JSONObject gameInfoObject = result.optJSONObject("game_info");
                gameInfo = new GameInfo(gameInfoObject);
            }
        }

        cb.onResult(gameInfo);
    }
}
