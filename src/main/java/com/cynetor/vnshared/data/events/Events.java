/*
 * Fetches a list of game events with an OAuth-signed Volley GET request, turns the search-style
 * response into GameEvent objects sorted by local date, and keeps that list in one static Events
 * instance whose listeners are notified by method name. The raw response text is written to
 * Storage before parsing, and initFromStorage rebuilds the list from that text when storage has
 * not already been loaded. Each load cancels any pending request; didLoad then clears the pending
 * request, replaces the list only when the result is non-null, and sets status 3 or 4. Nested
 * types parse parts of one event's JSON: teams from prefixed keys, image specs, and video feeds
 * with their links. Lookup helpers read the shared list to find the current or next event and to
 * walk parent and child events by UUID.
 */
package com.cynetor.vnshared.data.events;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.cynetor.vncoredata.BaseEntity;
import com.cynetor.vncoredata.CoreDataModule;
import com.cynetor.vncoredata.CoreDataService;
import com.cynetor.vncoredata.MessageDispatcher;
import com.cynetor.vncoredata.data.DataActivity;
import com.cynetor.vncoredata.data.Environments;
import com.cynetor.vncoredata.data.Settings;
import com.cynetor.vncoredata.data.Storage;
import com.cynetor.vncoredata.data.User;
import com.cynetor.vncoredata.data.http.OAuth;
import com.cynetor.vncoredata.data.http.OAuthJsonRequest;
import com.cynetor.vncoredata.data.http.Requests;
import com.cynetor.vncoredata.utils.Utils;
import com.cynetor.vncoredata.utils.CyneTorLog;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//
// Events info.
//
public class Events extends DataActivity {

    /**
     * Shared instance, set by initInstance and cleared by clearInstance; getInstance returns null
     * before the first initInstance call.
     */
    protected static Events g_Instance = null;

    /**
     * Request currently in the queue, or null once didLoad has run; refresh starts a new load only
     * while this is null, and load cancels it before sending another.
     */
    protected List.Request m_Request;
    /**
     * Current events, null until a cached or network list is parsed; a failed network load leaves
     * the previous value in place, and clear sets it back to null.
     */
    protected List m_List;


    /**
     * Image URL with a height ratio, read from an object holding "url" and a "size-ratio" object;
     * GameEvent keeps several of these and copies their map data into its own.
     */
    public static class ConfigImageSpec extends BaseEntity {

        private JSONObject data;
        private String url;
        private double heightRatio;

        /**
         * A null object leaves url null and the ratio 0. A positive "h" is used as the ratio as it
         * is; otherwise a positive "w" is inverted, so {"w":2} gives 0.5 and {"h":0.75,"w":2}
         * gives 0.75. optDouble reads a missing key as NaN, which fails the "> 0" test, so a
         * size-ratio object with neither key leaves the ratio 0.
         */
        public ConfigImageSpec(JSONObject data) {
            super(data);
            this.data = data;
            if (data != null){
                this.url = data.optString("url");
                JSONObject sizeRatioInfo = data.optJSONObject("size-ratio");
                if (sizeRatioInfo != null){
                    double h = sizeRatioInfo.optDouble("h");
                    if (h > 0){
                        this.heightRatio = h;
                    } else {
                        double w = sizeRatioInfo.optDouble("w");
                        if (w > 0){
                            this.heightRatio = 1 / w;
                        }
                    }
                }
            }
        }

        public String getAbsoluteUrl() {
            return "";
        }

        /**
         * Used together with setUrl when GameEvent builds its event tout from flat keys instead of
         * a nested object; the value is stored as given, with no inversion.
         */
        public void setHeightRatio(double value){
            heightRatio = value;
        }

        public void setUrl(String url) {this.url = url;}

        public String getUrl(){
            return this.url;
        }

        public double getHeightRatio() {
            return this.heightRatio;
        }

        public JSONObject getData() {return this.data;}
    }

    /**
     * Team details read from flat keys that share a prefix, so one event object can hold both the
     * home and the visiting team side by side.
     */
    public static class Team {
        protected int m_Id;
        protected String m_Abbreviation;
        protected String m_Name;
        protected String m_FullName;
        protected String m_City;


        protected int m_Color;
        protected boolean m_HomeTeam;

        protected String m_LogoIconUrl;

        public Team() {
        }

        public Team(JSONObject data) {
            load(data);
        }


        /**
         * Returns a team only when the named key holds a non-null value and an abbreviation was
         * found under either abbreviation key; isNull is also true for an absent key, so an absent
         * team gives null.
         */
        public static Team optTeam(JSONObject data, String name) {
            if (!data.isNull(name)) {
                Team team = new Team(data.optJSONObject(name));
                if (team.getAbbreviation() != null)
                    return team;
            }
            return null;
        }

        /**
         * Teams match on abbreviation alone; a null on either side gives false, even when both are
         * null.
         */
        public static boolean isEqual(Team team1, Team team2) {
            return team1 != null && team2 != null && Utils.Str.equals(team1.getAbbreviation(), team2.getAbbreviation());
        }

        public int getId() {
            return m_Id;
        }

        public String getAbbreviation() {
            return m_Abbreviation;
        }

        public String getName() {
            return m_Name;
        }

        public String getFullName() {
            return m_FullName;
        }

        public String getCity() {
            return m_City;
        }

        public int getColor() {
            return m_Color;
        }

        public boolean getHomeTeam() {
            return m_HomeTeam;
        }

        public void setHomeTeam(boolean value) {
            m_HomeTeam = value;
        }

        public String getLogoIconUrl() {
            return m_LogoIconUrl;
        }

        /**
         * Reads the unprefixed keys such as "id", "abbreviation" and "name", and drops the return
         * value.
         */
        public void load(JSONObject data) {
            load(data, "");
        }

        /**
         * Returns this when both data and prefix are non-null, and null otherwise, leaving the
         * fields untouched. With prefix "home_" the keys read are "home_id", "home_abbreviation"
         * (then "home_abbr" when that is absent), "home_name", "home_full_name", "home_city",
         * "home_color" and "home_logo"; an absent id reads as 0.
         */
        public Team load(JSONObject data, String prefix) {
            if (data != null && prefix != null) {
                m_Id = data.optInt(prefix + "id", 0);
                m_Abbreviation = Utils.JSON.optString(data, prefix + "abbreviation", null);
                if (m_Abbreviation == null)
                    m_Abbreviation = Utils.JSON.optString(data, prefix + "abbr", null);
                m_Name = Utils.JSON.optString(data, prefix + "name", null);
                m_FullName = Utils.JSON.optString(data, prefix + "full_name", null);
                m_City = Utils.JSON.optString(data, prefix + "city", null);

                // Color.WHITE is passed as the default for the color key.
                m_Color = Utils.JSON.optHtmlColor(data, prefix + "color", Color.WHITE);

                // Every successful load sets the home flag to true, whatever the prefix;
                // setHomeTeam is the only other writer of it.
                m_HomeTeam = true;

                m_LogoIconUrl = Utils.JSON.optString(data, prefix + "logo", null);

                return this;
            }
            return null;
        }
    }

    /**
     * Ordered video feeds from a JSON array; load clears first, so reloading replaces the
     * contents, a null array gives an empty list, and entries that are not objects are skipped.
     */
    public static class VideoFeeds extends ArrayList<VideoFeed> {

        private static final long serialVersionUID = 1L;


        public VideoFeeds() {
        }

        public VideoFeeds(JSONArray list) {
            load(list);
        }

        public void load(JSONArray list) {
            clear();

            int videoFeedsCount = list != null ? list.length() : 0;
            for (int i = 0; i < videoFeedsCount; i++) {
                JSONObject feed = list.optJSONObject(i);
                if (feed != null) {
                    add(new VideoFeed(feed));
                }
            }
        }
    }

    /**
     * One video feed; its links are kept as camera GUIDs in m_VideoLinks.
     */
    public static class VideoFeed {
        protected String m_Guid;
        protected String m_Name;
        protected String m_Description;

        protected String m_VideoUrl;
        protected String m_ThumbUrl;
        protected int m_Delay;
        public VideoLinks m_VideoLinks;

        public VideoFeed() {
        }

        public VideoFeed(JSONObject data) {
            load(data);
        }

        public String getGuid() {
            return m_Guid;
        }

        public String getName() {
            return m_Name;
        }

        public String getDescription() {
            return m_Description;
        }

        public String getVideoUrl() {
            return m_VideoUrl;
        }

        public String getThumbUrl() {
            return m_ThumbUrl;
        }

        public int getDelay() {
            return m_Delay;
        }

        public VideoLinks getVideoLinks() {
            return m_VideoLinks;
        }

        /**
         * True when the feed lists at least one link; load sets the links to a list for every
         * non-null object, empty when "links" is absent.
         */
        public boolean isMulti() {
            return m_VideoLinks.size() > 0;
        }

        /**
         * A null object leaves every field as it was. The "url" key wins whenever it is present,
         * even with a null value, and "video_url" is read only when "url" is absent. An absent
         * delay reads as 0, and an absent camera GUID falls back to the name.
         */
        public void load(JSONObject data) {
            if (data != null) {
                m_Guid = Utils.JSON.optString(data, "camera_guid", null);
                m_Name = Utils.JSON.optString(data, "name", null);
                m_Description = Utils.JSON.optString(data, "description", null);
                if (data.has("url")) {
                    m_VideoUrl = Utils.JSON.optString(data, "url", null);
                } else {
                    m_VideoUrl = Utils.JSON.optString(data, "video_url", null);
                }
                m_ThumbUrl = Utils.JSON.optString(data, "thumb_url", null);
                m_Delay = data.optInt("delay", 0);

                m_VideoLinks = new VideoLinks(data.optJSONArray("links"));

                if (m_Guid == null)
                    m_Guid = m_Name;
            }
        }
    }

    /**
     * Same clear-then-fill parsing as VideoFeeds, applied to the links of one feed.
     */
    public static class VideoLinks extends ArrayList<VideoLink> {

        private static final long serialVersionUID = 951707116212940404L;

        public VideoLinks() {
        }

        public VideoLinks(JSONArray list) {
            load(list);
        }

        public void load(JSONArray list) {
            clear();

            int count = list != null ? list.length() : 0;
            for (int i = 0; i < count; i++) {
                JSONObject event = list.optJSONObject(i);
                if (event != null) {
                    add(new VideoLink(event));
                }
            }
        }
    }

    /**
     * A link entry; only its "camera_guid" key is read, and a null object leaves the GUID
     * unchanged.
     */
    public static class VideoLink {
        public String m_Guid;

        public VideoLink() {
        }

        public VideoLink(JSONObject data) {
            load(data);
        }

        public String getGuid() {
            return m_Guid;
        }

        public void load(JSONObject data) {
            if (data != null) {
                m_Guid = Utils.JSON.optString(data, "camera_guid", null);
            }
        }
    }

    /**
     * One event parsed from a search hit's "_source" object. Parsed values sit in fields, derived
     * display strings are also written into the source JSON and into the inherited mapData, and
     * getters build titles and descriptions from the local date, the UTC date and the raw strings.
     */
    public static class GameEvent extends BaseEntity {


        protected JSONObject jsonData;
        protected String m_NbaGameID;
        protected String m_EventUUID;
        protected String m_VenueUUID;
        protected String m_ParentEventUUID;
        protected String m_EventType;
        protected String m_EventName;
        protected String m_ShortName;
        protected String m_EventImageUrl;
        protected String m_EventHeader;
        protected String m_EventFooter;
        protected String m_TimeZone;
        protected String m_DateString;
        protected String m_TimeString;
        protected String m_Duration;
        protected String m_GameId;
        protected String m_ParkId;
        protected String m_PremiumGatesOpen;
        protected String m_LotsOpen;
        protected String m_GatesOpen;
        private String m_AwayLogo;
        private String m_AwayName;
        private String m_HomeLogo;
        protected Team m_HomeTeam;
        protected Team m_AwayTeam;

        protected String m_UrlHomeTeamLogo;
        protected String m_UrlAwayTeamLogo;

        protected String m_AwayLiveScore;
        protected String m_HomeLiveScore;

        protected Date m_EventDate;
        protected Date m_EventDateUTC;

        protected String m_AwayScore;
        protected String m_HomeScore;
        protected String m_AwayRecprd;
        protected String m_HomeRecord;
        protected String locationDisplayName;

        private String m_Marketplace;

        private String m_MarketPlaceDisplayName;

        private String m_TicketsPurchaseUrl;

        private ConfigImageSpec ticketsListTout;
        private ConfigImageSpec ticketDetailTout;
        private ConfigImageSpec ticketsListBackground;
        private ConfigImageSpec ticketsCardBackground;
        private ConfigImageSpec parkingListTout;
        private ConfigImageSpec sponsorBar;
        private ConfigImageSpec eventTout;
        private String filterColor;
        private String filterName;
        private String shortDescription;
        private String description;

        /**
         * data must be non-null, since load reads from it without a check. load must run before
         * fillComplexMapData, which reads the specs and dates that load has just parsed. List may
         * build a subclass of this type by reflection through this same one-argument constructor.
         */
        public GameEvent(JSONObject data) {
            super(data);
            load(data);
            fillComplexMapData();
        }

        /**
         * Keeps a reference to the caller's object and later adds derived keys to it, so the JSON
         * passed in is changed. Keys read by optString with a null default return null when
         * absent; keys read with an empty default or no default give an empty string instead.
         */
        protected void load(JSONObject data) {
            jsonData = data;
            m_NbaGameID = data.optString("nba_game_id", null);
            m_EventUUID = data.optString("event_uuid", null);
            m_VenueUUID = data.optString("venue_uuid", null);
            m_ParentEventUUID = Utils.JSON.optString(data, "parent_event_uuid", null);
            // A parent UUID equal to the event's own UUID, or empty, counts as no parent, so
            // isGroup treats such an event as top-level; for example, parent "A" on event "A" is
            // cleared.
            if (m_ParentEventUUID != null
                    && (m_ParentEventUUID.equals(m_EventUUID) || m_ParentEventUUID.equals("")))
                m_ParentEventUUID = null;

            m_EventType = data.optString("event_type", "");
            m_EventName = data.optString("name", null);
            m_ShortName = data.optString("short_name", null);

            m_EventImageUrl = data.optString("event_image_url", null);
            m_EventHeader = data.optString("header", null);
            m_EventFooter = data.optString("footer", null);

            m_TimeZone = data.optString("time_zone", null);

            m_DateString = data.optString("date", null);
            m_TimeString = data.optString("time", null);
            m_Duration = data.optString("duration", null);
            m_PremiumGatesOpen = data.optString("premium_gates_open", null);
            m_LotsOpen = data.optString("lots_open", null);
            m_GatesOpen = data.optString("gates_open", null);
            locationDisplayName = Utils.JSON.optString(data,"location_display_name",null);

            // Parsed with the pattern "yyyy-MM-dd HH:mm:ss" in UTC; when the key is absent the
            // field is not assigned here and stays null for a new object.
            String dateUTC = data.optString("utc_datetime", null);
            if (dateUTC != null)
                m_EventDateUTC = Utils.DateTime.parseDate(dateUTC, "yyyy-MM-dd HH:mm:ss", "UTC");

            // The local date tries "yyyy-MM-dd" first and then the month-name form "MMMM dd yyyy",
            // giving midnight of that day; it stays null when neither pattern matches or there is
            // no date string.
            m_EventDate = null;
            if (m_DateString != null) {
                if (m_EventDate == null)
                    m_EventDate = Utils.DateTime.parseDate(m_DateString, "yyyy-MM-dd");
                if (m_EventDate == null)
                    m_EventDate = Utils.DateTime.parseDate(m_DateString, "MMMM dd yyyy");
            }
            // getTimeFromString's result is added to midnight of the local date by addMillisToDate
            // as milliseconds, so 70,200,000 moves it 19.5 hours. A time of 0 or less, or no local
            // date, leaves the date as parsed and logs a warning, even when the date itself
            // exists.
            long time = Utils.DateTime.getTimeFromString(m_TimeString);
            if (time > 0 && m_EventDate != null) {
                m_EventDate = Utils.DateTime.addMillisToDate(m_EventDate, (int) time);
            } else {
                CyneTorLog.w(this, "Game Event don't have date m_EventDate" + m_EventDate + " : m_DateString = " + m_DateString);
            }


            // The ticket and parking event names come from the ticketing keys; toJSONString writes
            // them back under the same keys.
            m_GameId = data.optString("ticketmaster_game_event_name", null);
            m_ParkId = data.optString("ticketmaster_parking_event_name", null);
            m_AwayLogo = data.optString("away_logo", null);
            m_AwayName = data.optString("away_name", null);
            m_HomeLogo = data.optString("home_logo", null);
            // When the string read is null but the key exists, the boolean reading of the value is
            // stored as the text "true" or "false", so isMarketplace only ever compares text.
            m_Marketplace = data.optString("marketplace", null);
            if (m_Marketplace == null && data.has("marketplace"))
                m_Marketplace = String.valueOf(data.optBoolean("marketplace", false));
            m_MarketPlaceDisplayName = data.optString("marketplace_display_name", null);
            // data and both prefixes are non-null here, so Team.load returns the team and both
            // teams are set, even when every prefixed key is absent.
            m_HomeTeam = new Team().load(data, "home_");
            m_AwayTeam = new Team().load(data, "visiting_");

            // Absent scores read as "-" and absent records as "", so the score getters return text
            // even before any live score is set.
            this.m_HomeScore = Utils.JSON.optString(data, "home_score", "-");
            this.m_AwayScore = Utils.JSON.optString(data, "away_score", "-");
            this.m_HomeRecord = data.optString("home_record","");
            this.m_AwayRecprd = data.optString("away_record","");

            // The lowercase key wins and the uppercase key is its fallback; with neither present
            // the URL is an empty string, not null.
            String tmTicketsUpper = data.optString("TM_TICKETS_PURCHASE_URL");
            m_TicketsPurchaseUrl = data.optString("tm_tickets_purchase_url", tmTicketsUpper);

            // A spec is built for every key even when the key is absent, from a null object, so
            // these getters return a spec after construction; an absent spec has a null URL and a
            // ratio of 0.
            ticketsListTout = new ConfigImageSpec(data.optJSONObject("tickets_list_tout"));
            ticketDetailTout = new ConfigImageSpec(data.optJSONObject("ticket_detail_tout"));
            ticketsListBackground = new ConfigImageSpec(data.optJSONObject("tickets_list_background"));
            ticketsCardBackground = new ConfigImageSpec(data.optJSONObject("tickets_card_background"));
            parkingListTout = new ConfigImageSpec(data.optJSONObject("parking_list_tout"));
            sponsorBar = new ConfigImageSpec(data.optJSONObject("sponsor_bar"));

            // A flat "event_tout" string together with a positive "event_tout_size_ratio" replaces
            // the nested form, and the ratio is then used directly as the height ratio. -1 is
            // passed as the ratio default, which keeps the nested spec.
            eventTout = new ConfigImageSpec(data.optJSONObject("event_tout"));
            String eventToutUrl = Utils.JSON.optString(data, "event_tout", null);
            float eventToutSizeRatio = Utils.JSON.optFloat(data, "event_tout_size_ratio", -1);
            if (eventToutSizeRatio > 0 && eventToutUrl != null){
                eventTout = new ConfigImageSpec(null);
                eventTout.setHeightRatio(eventToutSizeRatio);
                eventTout.setUrl(eventToutUrl);
            }

            // Adds the formatted list and detail strings back into the source object under chd_
            // keys, so code that reads getJsonData sees them too; a put failure is printed and
            // parsing continues.
            try {
                this.jsonData.put("chd_list_item_date_time", getChdDisplayTime());
                this.jsonData.put("chd_detail_title", getChdDetailTitle());
                this.jsonData.put("chd_detail_date", getChdDetailDate());
                this.jsonData.put("chd_detail_time", getChdDetailTime());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Filter name, filter color and both descriptions default to an empty string when
            // absent.
            this.filterName = data.optString("filter_name", "");
            this.filterColor = data.optString("filter_color", "");

            this.shortDescription = data.optString("short_description");
            this.description = data.optString("description");
        }

        /**
         * Copies the map data of six image specs, plus the detail strings, the UTC date and the
         * list string, into the inherited mapData; the event tout is not copied. The UTC date goes
         * in as a Date object and may be null.
         */
        private void fillComplexMapData() {
            if (this.ticketsListTout != null) mapData.put("tickets_list_tout", ticketsListTout.getMapData());
            if (this.ticketDetailTout != null) mapData.put("ticket_detail_tout", ticketDetailTout.getMapData());
            if (this.ticketsListBackground != null) mapData.put("tickets_list_background", ticketsListBackground.getMapData());
            if (this.ticketsCardBackground != null) mapData.put("tickets_card_background", ticketsCardBackground.getMapData());
            if (this.parkingListTout != null) mapData.put("parking_list_tout", parkingListTout.getMapData());
            if (this.sponsorBar != null) mapData.put("sponsor_bar", sponsorBar.getMapData());

            mapData.put("detail_title", getChdDetailTitle());
            mapData.put("detail_date", getChdDetailDate());
            mapData.put("detail_time", getChdDetailTime());
            mapData.put("utc_datetime", getEventDateUTC());
            mapData.put("list_item_date_time", getChdDisplayTime());
        }


        /**
         * Like the other chd getters, falls back to the raw date string when the local date could
         * not be parsed.
         */
        public String getChdDisplayTime() {
            return getFormatedDate("EEE, MMM dd h:mm aa");
        }

        public String getChdDetailTime() {
            return String.format("%s", getFormatedDate("h:mm a"));
        }

        public String getChdDetailDate() {
            return getFormatedDate("EEEE, MMMM dd, yyyy");
        }

        public String getChdDetailTitle() {
            return getFormatedDate("MMMM dd, yyyy");
        }

        public JSONObject getJsonData() {
            return jsonData;
        }

        public String getNbaGameID() {
            return m_NbaGameID;
        }

        public String getEventUUID() {
            return m_EventUUID;
        }

        public String getVenueUUID() {
            return m_VenueUUID;
        }

        public String getParentEventUUID() {
            return m_ParentEventUUID;
        }

        public String getEventType() {
            return m_EventType;
        }

        public String getEventName() {
            return m_EventName;
        }

        public String getShortName() {
            return m_ShortName;
        }

        public String getEventImageUrl() {
            return m_EventImageUrl;
        }

        public String getEventHeader() {
            return m_EventHeader;
        }

        public String getEventFooter() {
            return m_EventFooter;
        }

        public String getTimeZone() {
            return m_TimeZone;
        }

        public String getDateString() {
            return m_DateString;
        }

        public String getTimeString() {
            return m_TimeString;
        }

        public String getDuration() {
            return m_Duration;
        }

        public String getGameId() {
            return m_GameId;
        }

        public String getParkId() {
            return m_ParkId;
        }

        public Team getHomeTeam() {
            return m_HomeTeam;
        }

        public Team getAwayTeam() {
            return m_AwayTeam;
        }

        public String getUrlHomeTeamLogo() {
            return m_UrlHomeTeamLogo;
        }

        public String getUrlAwayTeamLogo() {
            return m_UrlAwayTeamLogo;
        }

        public String getFormatedDate() {
            return getFormatedDate("MMMM d, yyyy");
        }

        public String getFormatedDate(String dateFormat) {
            // The local date is formatted. The raw string is returned only when the local date is
            // null.
            return m_EventDate != null ? Utils.DateTime.getFormatedDate(m_EventDate, dateFormat) : m_DateString;
        }

        public Date getEventDate() {
            return m_EventDate;
        }

        public Date getEventDateUTC() {
            return m_EventDateUTC;
        }

        public String getPremiumGatesOpen() {
            return m_PremiumGatesOpen;
        }

        public String getLotsOpen() {
            return m_LotsOpen;
        }

        public String getGatesOpen() {
            return m_GatesOpen;
        }

        public String getLocationDisplayName() {
            return locationDisplayName;
        }

        public String getHomeLogo() {
            return m_HomeLogo;
        }

        public String getAwayLogo() {
            return m_AwayLogo;
        }

        public String getFilterName() {
            return filterName;
        }

        public String getFilterColor() {
            return filterColor;
        }

        public String getShortDescription() {
            return shortDescription;
        }

        public String getDescription() {
            return description;
        }

        /**
         * A live score set by setAwayLiveScore takes priority over the parsed one, which is "-"
         * when absent; setting null brings back the parsed score. getHomeScore works the same way.
         */
        public String getAwayScore(){
            return m_AwayLiveScore != null ? m_AwayLiveScore : m_AwayScore;
        }

        public void setAwayLiveScore(String awayScore){
            this.m_AwayLiveScore = awayScore;
        }

        public String getAwayRecprd(){
            return m_AwayRecprd;
        }

        public String getHomeRecord(){
            return m_HomeRecord;
        }

        public String getHomeScore(){
            return m_HomeLiveScore != null ? m_HomeLiveScore : m_HomeScore;
        }

        public String getTicketsPurchaseUrl() {
            return m_TicketsPurchaseUrl;
        }

        /**
         * Prefers the UTC date and falls back to the local one, so the result is null when neither
         * was parsed.
         */
        public Date getDate() {
            return  m_EventDateUTC == null ? m_EventDate : m_EventDateUTC;
        }

        public String getShortMonthDayDisplayString(){
            return Utils.DateTime.getFormatedDate(getDate(), "MMM dd").toUpperCase();
        }

        public void setHomeLiveScore(String homeScore){
            this.m_HomeLiveScore = homeScore;
        }

        public ConfigImageSpec getTicketsListTout() {
            return ticketsListTout;
        }

        public ConfigImageSpec getTicketDetailTout() {
            return ticketDetailTout;
        }

        public ConfigImageSpec getTicketsListBackground() {
            return ticketsListBackground;
        }

        public ConfigImageSpec getTicketsCardBackground() {
            return ticketsCardBackground;
        }

        public ConfigImageSpec getParkingListTout() {
            return parkingListTout;
        }

        public ConfigImageSpec getSponsorBar() {
            return sponsorBar;
        }

        public ConfigImageSpec getEventTout() {
            return eventTout;
        }

        /**
         * No parent after the cleanup in load marks a top-level event; isChild returns the exact
         * opposite.
         */
        public boolean isGroup() {
            return m_ParentEventUUID == null;
        }

        public boolean isChild() {
            return m_ParentEventUUID != null;
        }

        /**
         * Only the UTC date is checked, so an event with just a local date is never upcoming. An
         * event at or after the time returned by midnightDate counts.
         */
        public boolean isUpcomming() {
            Date dateUTC = getEventDateUTC();
            Date midnight = Utils.DateTime.midnightDate();
            return dateUTC != null && midnight != null && !dateUTC.before(midnight);
        }

        /**
         * Also uses only the UTC date; day equality is decided by isSameDay.
         */
        public boolean isToday() {
            Date dateUTC = getEventDateUTC();
            Date midnight = Utils.DateTime.midnightDate();
            return dateUTC != null && midnight != null && Utils.DateTime.isSameDay(dateUTC, midnight);
        }

        /**
         * True when an event type is set and either logo URL is null or empty, or the two URLs are
         * equal ignoring case.
         */
        public boolean isSingleLogo() {
            return m_EventType != null && (m_UrlHomeTeamLogo == null || m_UrlHomeTeamLogo.length() < 1 || m_UrlAwayTeamLogo == null || m_UrlAwayTeamLogo.length() < 1 || m_UrlAwayTeamLogo.compareToIgnoreCase(m_UrlHomeTeamLogo) == 0);
        }

        public boolean isMarketplace() {
            return m_Marketplace != null && "true".equalsIgnoreCase(m_Marketplace);
        }

        public String getMarketPlaceDisplayName() {
            return m_MarketPlaceDisplayName;
        }

        public boolean isNFL() {
            return m_EventType != null && m_EventType.compareToIgnoreCase("NFL") == 0;
        }

        public boolean isSoccer() {
            return m_EventType != null && m_EventType.compareToIgnoreCase("Soccer") == 0;
        }

        public boolean isFootball() {
            return m_EventType != null && m_EventType.compareToIgnoreCase("Football") == 0;
        }

        /**
         * True only when both the home and the away logo strings are non-empty.
         */
        public boolean isSportEvent() {
            return !(m_HomeLogo == null || m_HomeLogo.equals("") || m_AwayLogo == null || m_AwayLogo.equals(""));
        }

        /**
         * Milliseconds from now to the event, negative once it has passed, and -1 when neither
         * date was parsed; the UTC date is preferred. Both branches subtract epoch milliseconds,
         * so the calendar's time zone does not change the result; an event two hours ahead gives
         * 7,200,000.
         */
        public long getTimeToGameEvent() {

            long time = -1;

            Date gameTime = null;

            if (m_EventDateUTC != null) {
                Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

                gameTime = m_EventDateUTC;

                time = gameTime.getTime() - cal.getTimeInMillis();

            } else if (m_EventDate != null) {

                Date cal = new Date();

                gameTime = m_EventDate;

                time = gameTime.getTime() - cal.getTime();

            }

            return time;
        }

        /**
         * getFormatedDate returns the raw date string when parsing failed, so the name alone is
         * used only when both the parsed date and the raw string are null; with neither a date nor
         * a name the result is an empty string.
         */
        public String getLongName() {

            if (getFormatedDate() != null) {
                return String.format("%s - %s", getFormatedDate(), getEventName());
            } else if (getEventName() != null) {
                return getEventName();
            }

            return "";
        }

        /**
         * Builds the title from the opponent: the away team's name, else its abbreviation, else
         * the event name for marketplace events only. With a UTC date and a team it becomes "MMM
         * dd - team", with only one of them that part alone, and with neither an empty string.
         */
        public String getDisplayTitleForHomeTeam() {

            Team awayTeam = getAwayTeam();
            String result = "";

            String dateStr = null;
            if (getEventDateUTC() != null) {
                dateStr = Utils.Str.formatDate(getEventDateUTC(), "MMM dd");
            }

            String teamName = null;
            if (awayTeam.getName() != null) {
                teamName = awayTeam.getName();
            } else {
                teamName = awayTeam.getAbbreviation();
            }

            if (Utils.Str.isEmpty(teamName)) {
                if (isMarketplace()) {
                    teamName = getEventName();
                }
            }

            if (Utils.Str.lenght(dateStr) > 0) {
                if (Utils.Str.lenght(teamName) > 0) {
                    result = String.format("%s - %s", dateStr, teamName);
                } else {
                    result = dateStr;
                }
            } else {
                if (Utils.Str.lenght(teamName) > 0) {
                    result = teamName;
                }
            }

            return result;
        }

        public String getEventDescription() {
            return getEventDescriptionWithDate(null);
        }

        /**
         * A given date replaces the raw time string with a time formatted from that date. Both
         * parts give "short @ time", one part alone gives that part, and neither gives null.
         */
        public String getEventDescriptionWithDate(Date customGameDate) {
            String result = null;

            String shortName = getShortName();
            String timeString = null;
            if (customGameDate != null) {
                timeString = Utils.DateTime.getFormatedTime(customGameDate);
            } else {
                timeString = getTimeString();
            }

            if (Utils.Str.lenght(shortName) > 0 && Utils.Str.lenght(timeString) > 0) {
                result = String.format("%s @ %s", shortName, timeString);
            } else if (Utils.Str.lenght(shortName) == 0 && Utils.Str.lenght(timeString) > 0) {
                result = timeString;
            } else if (Utils.Str.lenght(shortName) > 0 && Utils.Str.lenght(timeString) == 0) {
                result = shortName;
            }

            return result;
        }

        public String getEventDateTimeDescription() {
            String result = null;

            String shortName = getShortName();
            String dateTime = getDescrDateTime();

            result = buildEventDateTimeDescr(shortName, dateTime);

            return result;
        }

        public String getEventDateTimeDescriptionFromUtc(){
            String result;

            String shortName = getShortName();
            String dateTime = getDescrDateTimeFromUtc();
            result = buildEventDateTimeDescr(shortName, dateTime);
            return result;
        }

        public String getDescrDateTime() {
            String dateStr = getDateString();
            String timeStr =  getTimeString();
            return buildDescrDateTime(dateStr, timeStr);
        }

        public String getDescrDateTimeFromUtc(){
            String dateStr = getDateStringFromUtc();
            String timeStr = getTimeStringFromUtc();
            return buildDescrDateTime(dateStr, timeStr);
        }

        private String buildDescrDateTime(String dateStr, String timeStr) {
            if (Utils.Str.isNotEmpty(dateStr) && Utils.Str.isNotEmpty(timeStr)){
                return String.format("%s @ %s", dateStr, timeStr);
            } else if (Utils.Str.isNotEmpty(timeStr)){
                return String.format("@%s", timeStr);
            } else if (Utils.Str.isNotEmpty(dateStr)){
                return getDateString();
            }
            return null;
        }

        /**
         * Joins the short name and the date-time text with " @ ", keeps whichever one is
         * non-empty, and returns null when both are empty.
         */
        private String buildEventDateTimeDescr(String shortName, String dateTime) {
            String result = dateTime;
            if (Utils.Str.lenght(shortName) > 0 && Utils.Str.lenght(result) > 0) {
                result = String.format("%s @ %s", shortName, result);
            } else if (Utils.Str.lenght(shortName) == 0 && Utils.Str.lenght(result) > 0) {
                //do nothing
            } else if (Utils.Str.lenght(shortName) > 0 && Utils.Str.lenght(result) == 0) {
                result = shortName;
            } else {
                result = null;
            }
            return result;
        }


        /**
         * Puts " | " between the short name and the raw date string, returns either one alone when
         * only it is non-empty, and returns null when both are empty.
         */
        public String getDescrNameDate() {
            String result = null;
            if (Utils.Str.isNotEmpty(getShortName()) && Utils.Str.isNotEmpty(getDateString())){
                result = String.format("%s | %s", getShortName(), getDateString());
            } else if (Utils.Str.isNotEmpty(getShortName())){
                result = getShortName();
            } else if (Utils.Str.isNotEmpty(getDateString())){
                result =  getDateString();
            }
            return result;
        }

        public String getTimeStringFromUtc(){
            return Utils.DateTime.getFormatedTime(getEventDateUTC());
        }

        /**
         * Two-digit month, day and year taken from the UTC date.
         */
        public String getDateStringFromUtc(){
            return getDateStringFromUtc("MM/dd/yy");
        }

        public String getDateStringFromUtc(String format){
            return Utils.DateTime.getFormatedDate(getEventDateUTC(), format);
        }

        /**
         * Writes a subset of fields back under their source keys, with JSON null for null values;
         * scores, teams, utc_datetime, the event tout and the purchase URL are left out, so
         * parsing the output again gives a partial event. Each put has its own try, so one failure
         * skips only that key, and the image specs write their original objects.
         */
        public String toJSONString() {
            JSONObject result = new JSONObject();
            try {
                result.put("nba_game_id", m_NbaGameID != null ? m_NbaGameID : JSONObject.NULL);
            } catch (Exception e) {
            }
            try {
                result.put("event_uuid", m_EventUUID != null ? m_EventUUID : JSONObject.NULL);
            } catch (Exception e) {
            }
            try {
                result.put("parent_event_uuid", m_ParentEventUUID != null ? m_ParentEventUUID : JSONObject.NULL);
            } catch (Exception e) {
            }
            try {
                result.put("event_type", m_EventType != null ? m_EventType : JSONObject.NULL);
            } catch (Exception e) {
            }
            try {
                result.put("name", m_EventName != null ? m_EventName : JSONObject.NULL);
            } catch (Exception e) {
            }
            try {
                result.put("short_name", m_ShortName != null ? m_ShortName : JSONObject.NULL);
            } catch (Exception e) {
            }
            try {
                result.put("header", m_EventHeader != null ? m_EventHeader : JSONObject.NULL);
            } catch (Exception e) {
            }
            try {
                result.put("footer", m_EventFooter != null ? m_EventFooter : JSONObject.NULL);
            } catch (Exception e) {
            }
            try {
                result.put("time_zone", m_TimeZone != null ? m_TimeZone : JSONObject.NULL);
            } catch (Exception e) {
            }
            try {
                result.put("date", m_DateString != null ? m_DateString : JSONObject.NULL);
            } catch (Exception e) {
            }
            try {
                result.put("time", m_TimeString != null ? m_TimeString : JSONObject.NULL);
            } catch (Exception e) {
            }

            try {
                result.put("premium_gates_open", m_PremiumGatesOpen != null ? m_PremiumGatesOpen : JSONObject.NULL);
            } catch (Exception e) {
            }

            try {
                result.put("lots_open", m_LotsOpen != null ? m_LotsOpen : JSONObject.NULL);
            } catch (Exception e) {
            }

            try {
                result.put("gates_open", m_GatesOpen != null ? m_GatesOpen : JSONObject.NULL);
            } catch (Exception e) {
            }

            try {
                result.put("location_display_name", locationDisplayName != null ? locationDisplayName : JSONObject.NULL);
            } catch (Exception e) {
            }

            try {
                result.put("ticketmaster_game_event_name", m_GameId != null ? m_GameId : JSONObject.NULL);
            } catch (Exception e) {
            }
            try {
                result.put("ticketmaster_parking_event_name", m_ParkId != null ? m_ParkId : JSONObject.NULL);
            } catch (Exception e) {
            }
            try {
                result.put("away_logo", m_AwayLogo != null ? m_AwayLogo : JSONObject.NULL);
            } catch (Exception e) {
            }

            try {
                result.put("away_name", m_AwayName != null ? m_AwayName : JSONObject.NULL);
            } catch (Exception e) {
            }

            try {
                result.put("home_logo", m_HomeLogo != null ? m_HomeLogo : JSONObject.NULL);
            } catch (Exception e) {
            }
            //tickets_list_tout

            try {
                result.put("tickets_list_tout", ticketsListTout.getData() != null ? ticketsListTout.getData() : JSONObject.NULL);
            } catch (Exception e) {
            }

            //ticket_detail_tout

            try {
                result.put("ticket_detail_tout", ticketDetailTout.getData() != null ? ticketDetailTout.getData() : JSONObject.NULL);
            } catch (Exception e) {
            }

            //tickets_list_background

            try {
                result.put("tickets_list_background", ticketsListBackground.getData() != null ? ticketsListBackground.getData() : JSONObject.NULL);
            } catch (Exception e) {
            }

            //tickets_card_background

            try {
                result.put("tickets_card_background", ticketsCardBackground.getData() != null ? ticketsCardBackground.getData() : JSONObject.NULL);
            } catch (Exception e) {
            }

            //parking_list_tout

            try {
                result.put("parking_list_tout", parkingListTout.getData() != null ? parkingListTout.getData() : JSONObject.NULL);
            } catch (Exception e) {
            }

            //sponsor_bar

            try {
                result.put("sponsor_bar", sponsorBar.getData() != null ? sponsorBar.getData() : JSONObject.NULL);
            } catch (Exception e) {
            }

            return result.toString();
        }
    }

    /**
     * Events from one response, sorted by local event date once load has added them.
     */
    public static class List extends ArrayList<GameEvent> {

        private static final long serialVersionUID = 1L;

        public List() {
        }

        public List(JSONObject data) {
            load(data);
        }

        /**
         * A null object gives null instead of an empty list, so "no data" and "no events" stay
         * distinct.
         */
        public static List fromJSON(JSONObject data) {
            return data != null ? new List(data) : null;
        }

        /**
         * Expects {"hits":{"hits":[{"_source":{...}}]}}; any absent level gives no events, and
         * hits without an object "_source" are skipped. Items are appended without clearing the
         * list first.
         */
        public void load(JSONObject data) {

            // Root.
            JSONObject main = data != null ? data.optJSONObject("hits") : null;
            JSONArray list = main != null ? main.optJSONArray("hits") : null;
            int count = list != null ? list.length() : 0;

            // The event class name configured in CoreDataService picks which GameEvent type each
            // item becomes; null means GameEvent itself.
            CoreDataService coreDataService = CoreDataModule.getInstance().getCoreDataService();
            String eventClass = coreDataService.eventClassName;

            for (int i = 0; i < count; i++) {
                JSONObject hits = list.optJSONObject(i);

                JSONObject source = hits != null ? hits.optJSONObject("_source") : null;

                if (source != null) {
                    // A failed reflective creation returns null, and that item is dropped without
                    // a log entry.
                    GameEvent gameEvent = eventClass == null ? new GameEvent(source) : createEventObject(eventClass, source);
                    if (gameEvent != null)
                        add(gameEvent);
                }
            }

            // Sorted by local event date, not UTC; Collections.sort is stable, so events with
            // equal dates keep their response order. How null dates compare is left to
            // Utils.DateTime.compare.
            Collections.sort(this, new Comparator<GameEvent>() {

                @Override
                public int compare(GameEvent t1, GameEvent t2) {
                    return Utils.DateTime.compare(t1.getEventDate(), t2.getEventDate());
                }
            });
        }

        /**
         * The named class needs a public constructor taking a JSONObject and must be a GameEvent;
         * an unknown class, an absent constructor, a throwing constructor or a wrong type all end
         * in null.
         */
        private GameEvent createEventObject(String eventClassName, JSONObject source) {
            GameEvent result = null;
            try {
                Class<?> eventClass = Class.forName(eventClassName);
                Constructor<?> constructor = eventClass.getConstructor(JSONObject.class);
                result = (GameEvent) constructor.newInstance(source);
            } catch (Exception e) {
            }
            return result;
        }

        /**
         * GET request for the events URL, signed with the current user's OAuth provider;
         * parseNetworkResponse runs on a Volley worker thread, and failures reach the listener as
         * a null result.
         */
        public static class Request extends OAuthJsonRequest<List> {

            /**
             * Rebuilds the query from the unique parameter names and takes each value from
             * getQueryParameter, which decodes it and returns only the first of repeated values,
             * so "a=1&a=2" becomes a single "a=1". appendQueryParameter encodes each value again,
             * and the parameter named key gets newValue instead.
             */
            private static Uri replaceUriParameter(Uri uri, String key, String newValue) {
                final Set<String> params = uri.getQueryParameterNames();
                final Uri.Builder newUri = uri.buildUpon().clearQuery();
                for (final String param : params) {
                    newUri.appendQueryParameter(param, param.equals(key) ? newValue : uri.getQueryParameter(param));
                }
                return newUri.build();
            }

            // Rebuilds the query so that every parameter value gets encoded.
            private static String escapeParameters(String path) {
                // Values are decoded and then encoded again, so an already encoded value is not
                // encoded twice, while a raw space becomes %20. Each pass puts the original value
                // back, so the loop repeats the same rebuild once per name.
                Uri uri = Uri.parse(path);
                Uri result = uri;
                Set<String> names = uri.getQueryParameterNames();
                for (String key : names) {
                    result = replaceUriParameter(result, key, uri.getQueryParameter(key));
                }

                return result.toString();
            }

            /**
             * No body and no error listener are passed; errors reach the caller through
             * deliverError instead. User.getInstance() is dereferenced here to get the auth
             * provider.
             */
            public Request(String url, Response.Listener<List> listener) {
                super(Method.GET, escapeParameters(url), null,
                        User.getInstance().getUserAuthProvider(), listener, null);
            }

            /**
             * Any network or parse error is delivered as a null success, so didLoad still runs,
             * keeps the previous list and notifies listeners.
             */
            @Override
            public void deliverError(VolleyError error) {

                deliverResponse(null);

            }

            /**
             * The raw JSON text is saved to Storage before the list is built, so the cache holds
             * any response that parsed as an object, even one with no events. Encoding and JSON
             * failures become a ParseError, which Volley hands to deliverError.
             */
            @Override
            protected Response<List> parseNetworkResponse(NetworkResponse response) {
                try {

                    JSONObject data = parseResponseJsonObject(response);

                    if (data != null)
                        Storage.getInstance().setData(Storage.DataType.GAME_EVENTS, data.toString());
                    List result = List.fromJSON(data);
                    return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));

                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                } catch (JSONException je) {
                    return Response.error(new ParseError(je));
                }

            }
        }

    }

    /**
     * Callbacks are called by method name through notifyListeners, so their names must match the
     * strings used there; both do nothing by default.
     */
    public static class Listener extends DataActivity.Listener {

        //
        // Notifications.
        //

        public void onGameEventsChanged() {
        }

        public void onEventsFilterChanged() {
        }
    }

    //
    // Management.
    //

    public Events(Application application) {
        // Starts with no request in flight and no list.
        super(application);

        m_Request = null;
        m_List = null;
    }

    @Override
    protected Class<Events.Listener> getListenerClass() {
        return Events.Listener.class;
    }

    @Override
    public void activate() {
        super.activate();
    }

    @Override
    public void deactivate() {
        super.deactivate();
    }

    /**
     * Reads the cache only when storage has not already been marked as loaded; success means the
     * cached text parsed into a list, even an empty one.
     */
    @Override
    public void initFromStorage() {
        super.initFromStorage();

        // Local data.
        if (!m_StorageSucceeded) {
            loadFromStorage();
            m_StorageSucceeded = (m_List != null);
        }
    }

    /**
     * Loads only after a successful online init and while the status is 1 or lower, below the 2, 3
     * and 4 that load and didLoad set, so a load that was already started or finished is not
     * repeated.
     */
    @Override
    public void initOnline(boolean successful) {
        super.initOnline(successful);

        // Do it.
        if (successful && getStatus() <= 1) {
            // Load.
            load();
        }
    }

    /**
     * Unlike onResume, starts nothing while a request is still pending.
     */
    @Override
    public void refresh() {
        super.refresh();

        if (m_Request == null) {
            load();
        }
    }

    /**
     * Drops only the list; a pending request and the stored JSON are kept, so a pending response
     * can still set a new list.
     */
    @Override
    public void clear() {
        super.clear();

        // Clear.
        m_List = null;
    }

    @Override
    public void reload() {
        super.reload();
    }

    /**
     * Every resume starts a new load, which cancels any request that is still pending.
     */
    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);

        // Load.
        load();
    }

    //
    // Data.
    //

    private void loadFromStorage() {

        // Reads the text saved by Request.parseNetworkResponse; a value that is not a String, or
        // is not valid JSON, leaves m_List as it was.
        Object data = Storage.getInstance().getData(Storage.DataType.GAME_EVENTS);

        if (data != null && data instanceof String) {
            JSONObject storageData;
            try {
                storageData = new JSONObject((String) data);
                m_List = List.fromJSON(storageData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Without an environment and an auth provider it does nothing, not even a status change.
     * Cancelling first means only the newest request reaches didLoad. With an empty events URL,
     * the status becomes 3 and no request is sent.
     */
    protected void load() {

        Environments.Environment environment = Environments.getInstance().getEnvironment();
        OAuth auth = User.getInstance().getUserAuthProvider();

        if (environment != null && auth != null) {

            // Cancel.
            if (m_Request != null) {
                m_Request.cancel();
            }

            // URL.
            String url = environment.getEventsUrl();

            // Request.
            if (Utils.Str.lenght(url) > 0) {

                // Listener.
                Response.Listener<List> listener = new Response.Listener<List>() {

                    @Override
                    public void onResponse(List data) {
                        // Done.
                        didLoad(data);
                    }
                };

                // m_Request is set before the request is queued, so refresh sees it as pending
                // from this point on.
                m_Request = new List.Request(url, listener);
                Requests.getInstance().getQueue().add(m_Request);

                // Loading.
                setStatus(2);
            } else {
                // Not available.
                setStatus(3);
            }
        }
    }

    /**
     * Runs through the Volley listener on success and through deliverError with null on failure.
     * The pending request is cleared first so refresh can load again, and a null result keeps the
     * old list. The status ends as 3 whenever a list is held, even an earlier one, or 4 when none
     * is, and listeners are notified either way.
     */
    protected void didLoad(List data) {
        m_Request = null;

        if (data != null) {
            m_List = data;
        }
        if (Settings.getInstance().isUsingTestData()){

        }

        // Loaded.
        setStatus(m_List != null ? 3 : 4);

        // Notify.
        notifyListeners("onGameEventsChanged");
    }

    /**
     * Returns the shared list object itself; didLoad swaps in a new object, so callers see a newer
     * list only by calling again.
     */
    public List getList() {
        return m_List;
    }

    /**
     * With no venue given, or no events, returns the shared list itself (or null); otherwise
     * returns a new list of the events whose venue UUID matches ignoring case, still in date
     * order.
     */
    public List getEvents(String venueUUID) {
        if (venueUUID == null || venueUUID.isEmpty() || m_List == null || m_List.isEmpty())
            return m_List;

        List result = new List();
        for (GameEvent gameEvent : m_List) {
            if (venueUUID.equalsIgnoreCase(gameEvent.getVenueUUID())) {
                result.add(gameEvent);
            }
        }

        return result;
    }

    /**
     * Saves the filter name in Settings, then notifies listeners through onEventsFilterChanged.
     */
    public void storeSelectedFilter(String selectedFilterName) {
        Settings.getInstance().putGameEventFilter(selectedFilterName);
        notifyListeners("onEventsFilterChanged");
    }

    public String getSelectedFilter() {
        return Settings.getInstance().getGameEventFilter();
    }

    public GameEvent getNextEvent() {

        // Asks other modules for the current event UUID; a non-String answer counts as none.
        Object result = MessageDispatcher.getInstance().notifyModuleForEvent("get_current_event_uuid", null);

        String current_event_uuid = null;

        if (result instanceof String) {

            current_event_uuid = (String) result;

        }

        // A current UUID that matches a loaded event wins outright, even if that event is past or
        // a child.
        GameEvent currentGame = getEvent(current_event_uuid);

        if (currentGame == null) {

            if (m_List != null) {

                int indexCounter = 0;

                for (GameEvent e : m_List) {

                    // Otherwise picks the first top-level event with an upcoming UTC date, in
                    // local-date order.
                    if (e.isGroup() && e.isUpcomming()) {

                        if (indexCounter > 0) {

                            indexCounter--;

                            continue;
                        }

                        currentGame = e;

                        break;
                    }
                }

            }
        }

        return currentGame;
    }

    /**
     * Works like getNextEvent, but the fallback search also needs an exact, case-sensitive event
     * type match; a null type accepts any type.
     */
    public GameEvent getNexGameEvent(String eventType) {
        Object result = MessageDispatcher.getInstance().notifyModuleForEvent("get_current_event_uuid", null);

        String current_event_uuid = null;

        if (result instanceof String) {

            current_event_uuid = (String) result;

        }

        GameEvent currentGame = getEvent(current_event_uuid);

        if (currentGame == null) {

            if (m_List != null) {

                for (GameEvent e : m_List) {

                    if (!e.isGroup() || !e.isUpcomming()) continue;

                    if (eventType != null && eventType.equals(e.getEventType())) {

                        currentGame = e;

                        break;

                    } else if (eventType == null ) {

                        currentGame = e;

                        break;

                    }

                }

            }
        }

        return currentGame;
    }

    /**
     * Case-insensitive search that returns the first match; a null UUID or no list gives null.
     */
    public GameEvent getEvent(String uuid) {
        if (uuid == null) return null;

        if (m_List != null) {
            for (GameEvent event : m_List) {
                if (event.getEventUUID().compareToIgnoreCase(uuid) == 0) return event;
            }
        }
        return null;
    }

    /**
     * Walks up from the child through parent UUIDs until the given parent is found or a link is
     * not in the list. The child's own UUID is compared first, so an event counts as its own
     * child. For a chain C→B→A, asking whether C is under A checks C, then B, then A, and returns
     * true.
     */
    public boolean isChildEventUuid(String childEventUuid, String parentEventUuid){
        boolean result = false;
        GameEvent childEvent = getEvent(childEventUuid);

        while (childEvent != null){
            if (parentEventUuid.compareToIgnoreCase(childEvent.getEventUUID()) == 0){
                result = true;
                break;
            }
            childEvent = getEvent(childEvent.getParentEventUUID());
        }

        return result;
    }

    /**
     * Compares parent UUIDs with case-sensitive equals, unlike getEvent; the list must be loaded
     * whenever a UUID is passed.
     */
    public boolean hasChildrenEvent(String eventUuid){
        boolean result = false;
        if (eventUuid != null){
            List events = getList();
            for (GameEvent event : events){

                if (event.getParentEventUUID() != null && event.getParentEventUUID().equals(eventUuid)) {
                    result = true;
                    break;
                }
            }


        }
        return result;
    }

    /**
     * True only for a non-null event with a non-empty purchase URL.
     */
    public boolean hasGameEventPurchaseUrl(GameEvent event){
        boolean result = false;
        if (event != null){
            result = Utils.Str.isNotEmpty(event.getTicketsPurchaseUrl());
        }
        return result;
    }

    /**
     * When the event has no URL, looks for one on siblings that share its non-null parent UUID; a
     * top-level event has a null parent, so no sibling can match it. The list must be loaded when
     * this search runs.
     */
    public boolean hasGameEventPurchaseUrl(GameEvent gameEvent, boolean checkRelated){

        boolean result = false;
        if (!hasGameEventPurchaseUrl(gameEvent)){
            if (gameEvent != null && checkRelated){
                //try to find some related event
                List events = getList();
                for (GameEvent event:events){
                    if (event.getParentEventUUID() != null && event.getParentEventUUID().equals(gameEvent.getParentEventUUID())){
                        if (hasGameEventPurchaseUrl(event)){
                            result = true;
                            break;
                        }
                    }
                }
            }
        } else {
            //current event has it
            result = true;
        }
        return result;
    }

    //
    // Manager.
    //

    public static Events initInstance(Application application) {
        // Replaces any existing instance; no cancel or clear is called on the previous one.
        g_Instance = new Events(application);

        return g_Instance;
    }

    public static void clearInstance() {
        g_Instance = null;
    }

    public static Events getInstance() {
        // Null before initInstance and after clearInstance.
        return g_Instance;
    }
}
