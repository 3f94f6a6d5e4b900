/*
 * Builds analytics events as plain text packets and sends them over a TCP socket, with a local
 * SQLite queue in between so events survive until they are written. A caller invokes one of the
 * send overloads, which gathers device, user, venue and location values on the calling thread. It
 * renders one packet as a timestamp line followed by key=value lines, then posts the text to a
 * private handler thread. That thread stores each packet in DataStore and drains the queue through
 * a fresh socket to the host and port of the current environment. Activity lifecycle callbacks
 * start the thread and register listeners; onStop schedules a teardown three seconds later, which
 * a following onStart cancels.
 */
package com.cynetor.vnlocationservice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.cynetor.vncoredata.CoreDataModule;
import com.cynetor.vncoredata.data.Connectivity;
import com.cynetor.vncoredata.data.DataActivity;
import com.cynetor.vncoredata.data.Device;
import com.cynetor.vncoredata.data.Environments;
import com.cynetor.vncoredata.data.Organization;
import com.cynetor.vncoredata.data.Settings;
import com.cynetor.vncoredata.data.User;
import com.cynetor.vncoredata.data.WebSocketActivity;
import com.cynetor.vncoredata.utils.ISO8601;
import com.cynetor.vncoredata.utils.Utils;
import com.cynetor.vncoredata.utils.CyneTorLog;
import com.cynetor.vnlocationservice.stadium.Seat;
import com.cynetor.vnlocationservice.stadium.Stadium;
import com.cynetor.vnlocationservice.venues.Venue;
import com.cynetor.vnlocationservice.venues.Venues;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.net.SocketFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lint's default-locale check is suppressed, so every String.format here uses the device's default
 * locale; in some locales %f numbers such as the battery level may use a comma as the decimal
 * separator. The class is a singleton reached through initInstance and getInstance, and subclasses
 * can override the protected and empty public hooks to add properties or forward packets
 * elsewhere.
 */
@SuppressLint("DefaultLocale")
public class Analytics extends DataActivity {

    /**
     * One custom key/value line of an event; the value is fully rendered when the object is built,
     * so toString only has to join it to the key's label.
     */
    public static class Property {

        Properties m_Key;
        /**
         * Final text of the value: quoted for most string keys, raw for numbers, booleans and the
         * JSON parameter, and null when a null string was given to the String constructor.
         */
        String m_Value;

        public Property(Properties key, String value) {
            m_Key = key;
            // Replace quotes with | symbol
            if((m_Key == Properties.ACTION_PARAM || m_Key == Properties.CONFIG_PANEL) && value != null)
            {
                value = value.replace('\"', '|');
            }
            // The JSON parameter is kept unquoted so the packet carries it as raw JSON, and a null
            // is turned into the text null at this point. Every other key is wrapped in double
            // quotes, so "abc" is stored as "\"abc\"", while null stays null until toString. The
            // quote replacement above runs first so that an embedded double quote cannot end the
            // wrapped value early.
            m_Value = ((m_Key == Properties.ADD_TO_CART_JSON_PARAM) ? optPropertyValue(value) : getPropertyValueFormatted(value));
        }

        /**
         * Integers are written unquoted in decimal, so 42 is rendered as 42.
         */
        public Property(Properties key, int value) {
            m_Key = key;
            m_Value = String.format("%d", value);
        }

        /**
         * Longs are written unquoted in decimal, the same way as the int constructor.
         */
        public Property(Properties key, long value) {
            m_Key = key;
            m_Value = String.format("%d", value);
        }

        /**
         * %f always prints six decimals, so 1.5 becomes 1.500000; the decimal separator follows
         * the default locale.
         */
        public Property(Properties key, double value) {
            m_Key = key;
            m_Value = String.format("%f", value);
        }

        /**
         * %b renders the boolean as true or false, unquoted.
         */
        public Property(Properties key, boolean value) {
            m_Key = key;
            m_Value = String.format("%b", value);
        }

        /**
         * Formats the property as a "key=value" line.
         */
        @Override
        public String toString() {
            // For a property built from PAGE_NAME and "Home" this yields page_name="Home" followed
            // by a newline; a null value prints as page_name=null.
            return String.format("%s=%s\n", m_Key.getLabel(), optPropertyValue(m_Value));
        }

        /**
         * Chooses the constructor by the runtime type of value, unboxing Integer, Long, Double and
         * Boolean into the primitive overloads. Any other type, including a null value, returns
         * null instead of a Property.
         */
        public static Property createInstance(Analytics.Properties key, Object value) {

            return value instanceof String ? new Analytics.Property(key, (String)value)
                    : value instanceof Integer ? new Analytics.Property(key, (Integer)value)
                    : value instanceof Long ? new Analytics.Property(key, (Long)value)
                    : value instanceof Double ? new Analytics.Property(key, (Double)value)
                    : value instanceof Boolean ? new Analytics.Property(key, (Boolean)value) : null;
        }

        /**
         * Converts a string map into Property objects by matching each key against the Properties
         * labels, ignoring case. Keys that match no label are skipped. A null or empty map yields
         * null rather than an empty array. Because the map values are Strings, createInstance
         * picks the String constructor, so these values are quoted. The line order follows the
         * map's iteration order, which a HashMap does not define.
         */
        public static Property[] getProperties(Map<String, String> properties) {
            Property[] propertys = null;
            if(properties != null) {
                Set<String> keys = properties.keySet();
                if(keys.size() != 0) {
                    ArrayList<Property> result = new ArrayList<Property>();
                    for (String key : keys) {
                        Object value = properties.get(key);
                        Properties enumKey = Properties.getProperty(key);
                        if (enumKey == null) {
                            continue;
                        }
                        Property property = createInstance(enumKey, value);
                        result.add(property);
                    }
                    propertys = result.toArray(new Property[result.size()]);
                }
            }
            return propertys;
        }
    }

    /**
     * Labels sent as the status property of the Connection/Websocket events raised by
     * webSocketListener.
     */
    public enum  WebSocketStatus{

        UNKNOWN("unknown"),
        CONNECTED("connected"),
        DISCONNECTED("disconnected"),
        DISCONNECTED_WITH_ERROR("disconnected_with_error"),
        CONNECTION_ERROR("connection_error");

        private final String label;

        private WebSocketStatus(String label) {
            this.label = label;
        }

        public String getLabel() {
            return this.label;
        }

        /**
         * Linear search comparing labels without regard to case; a null label or a label that
         * matches nothing returns null.
         */
        public static WebSocketStatus getStatus(String label)
        {
            if(label != null)
            {
                for (WebSocketStatus status : WebSocketStatus.values()) {

                    if(status.getLabel().equalsIgnoreCase(label))
                    {
                        return status;
                    }
                }
                return null;
            }

            return null;
        }
    }

    /**
     * Fixed analytics properties
     */
    enum FixedProperties {
        /**
         * send walks values() in declaration order, so this order is the line order of every
         * packet's fixed section. Each label is written as the key of its line.
         */
        CATEGORY("Category"),
        ACTION_NAME("Action_Name"),
        CURRENT_PAGE("Current_Page"),
        VN_APP_VERSION("vn_app_version"),
        DEVICE_IP("device_ip"),
        DEVICE_MODEL("device_model"),
        DEVICE_MAC_ADDRESS("device_mac_address"),
        OS("OS"),
        OS_VERSION("OS_version"),
        USER_ID("user_id"),
        SESSION_ID("session_id"),
        LOCATION("location"),
        LOCATION_TYPE("location_type"),
        APP_USAGE_LOCATION("app_usage_location"),
        SEAT("Seat"),
        CONNECTION_TYPE("connection_type"),
        BLUETOOTH("bluetooth"),
        BATTERY_LEVEL("battery_level"),
        NOTIFICATIONS("notifications"),
        LOCATION_SERVCIES("location_services"),
        CLIENT("Client"),
        VENUE("Venue"),
        VENUE_ID("venue_id"),
        GPS("gps"),
        ORG_VENUE_ID("gps_venue_id"),
        ORG_NAME("org_name"),
        SUB_ORG("sub_org"),
        PRESENT_AT_VENUE("present_at_venue"),
        ACCESSIBILITY("accessibility");

        private final String label;

        private FixedProperties(String label) {
            this.label = label;
        }

        public String getLabel() {
            return this.label;
        }
    }

    /**
     * Labels written as the Category line of a packet; string callers are matched against them
     * through getCategory.
     */
    public enum Categories {
        DIGITAL_COUPONS("Digital_Coupons"),
        F_AND_B("F_and_B"),
        MERCHANDISE("Merchandise"),
        MARKETPLACE("Marketplace"),
        TICKETS("Tickets"),
        GAME_CENTER("Game_Center"),
        LIFECYCLE("Lifecycle"),
        NOTIFICATIONS("Notifications"),
        PROFILE("Profile"),
        WIFI("Wifi"),
        MOBILE("Mobile"),
        MERIDIAN("Meridian"),
        CONNECTION("Connection"),
        USER("User"),
        SEAT_PICKER("Seat_Picker"),
        GUEST_SERVICES("Guest_Services"),
        EXPLORE("Explore"),
        NAVIGATION("Navigation"),
        MENU("Menu"),
        HOME("Home"),
        SURVEY("Survey"),
        FAN_ENGAGEMENT("FanEngagement"),
        CONTENT("Content"),
        FIND_AND_SUBSCRIBE("Find_and_Subscribe"),
        DISNEY_CORE("DisneyCore"),;

        private final String label;

        private Categories(String label) {
            this.label = label;
        }

        public String getLabel() {
            return this.label;
        }

        /**
         * Case-insensitive linear search over the labels; a null label or no match returns null,
         * and the string send overload then drops the event.
         */
        public static Categories getCategory(String label)
        {
            if(label != null)
            {
                for (Categories category : Categories.values()) {

                    if(category.getLabel().equalsIgnoreCase(label))
                    {
                        return category;
                    }
                }
                return null;
            }

            return null;
        }
    }

    /**
     * Labels written as the Action_Name line of a packet and matched by the string send overload
     * through getAction.
     */
    public enum Actions {
        
        // Lifecycle
        APP_BACKGROUND("App_Background"),
        APP_FOREGROUND("App_Foreground"),
        APP_PAUSE("App_Pause"),
        APP_RESUME("App_Resume"),
        APP_LAUNCH("App_Launch"),
        APP_DESTROY("App_Destroy"),
        APP_WARNING("App_Warning"),
        EXIT_EXTERNAL_SDK("Exit_External_SDK"),
        EXTERNAL_SDK("External_SDK"),
        PAGE_VIEW("Page_View"),
        LIGHTSHOW("Lightshow"),
        EXIT_LIGHTSHOW("Exit_Lightshow"),
        LIVENATION_HOMEPANEL_VIEW("HomePanel_View"),


        FOOD_ORDER_INITIATED("Food_Order_Initiated"),
        FOOD_ORDER_SUBMISSION_EXPRESS("Food_Order_Submission_Express"),
        FOOD_ORDER_SUBMISSION_DELIVERY("Food_Order_Submission_Delivery"),
        FOOD_ORDER_DELIVERY_PROBLEM("Food_Order_Delivery_Problem"),
        FOOD_ORDER_CANCEL("Food_Order_Cancel"),
        FOOD_RECOMMENDATION_SELECTIONS("Recommendation_Selections"),
        FOOD_ORDER_SUBMISSION_WITHRECOMMENDATION("Food_Order_Submission_WithRecommendation"),

        // Digital Coupons
        DIGITAL_COUPONS_COUPON_RECEIVED("Coupon_Received"),
        DIGITAL_COUPONS_COUPON_REDEEMED("Coupon_Redeemed"),
        COUPON_WALLET("Coupon_Wallet"),

        // Merchandise
        MERCHANDISE_RECOMMENDATION_SELECTIONS("Recommendation_Selections"),

        VIDEO_STARTED_PLAYING("Video_Started_Playing"),
        VIDEO_EXIT("Video_Exit"),
        VIDEO_PLAY_PAUSE("Video_Play_Pause"),
        VIDEO_SKIPPED("Video_Skipped"),

        TICKET_CREATE_ACCOUNT("Ticket_Create_Account"),
        TICKET_LINK_ACCOUNT("Ticket_Link_Account"),
        TICKET_UNLINK_ACCOUNT("Ticket_Unlink_Account"),
        TICKET_RETRIEVE("Ticket_Retrieve"),
        TICKET_TRANSFER_INITIATED("Ticket_Transfer_Initiated"),
        TICKET_TRANSFER_CANCELLED("Ticket_Tranfer_Cancelled"),
        TICKET_TRANSFER_ACCEPTED("Ticket_Transfer_Accepted"),
        TICKET_MANUAL_SCAN("Ticket_Manual_Scan"),

        LOYALTY_LINK_ACCOUNT("Loyalty_Link_Account"),
        LOYALTY_UNLINK_ACCOUNT("Loyalty_Unlink_Account"),

        SIGN_OUT("Sign_Out"),

        CC_LINK("CC_Link"),
        CC_UNLINK("CC_Unlink"),

        PROFILE_UPDATED("Profile_Updated"),
        PROFILE_PICTURE_UPDATED("Profile_Picture_Updated"),

        // Navigation
        INVOKE_ACTION("Invoke_Action"),
        INVOKE_BROWSER("Invoke_Browser"),
        INVOKE_WEB_PANEL("Invoke_WebPanel"),
        INVOKE_WIDGETS_PANEL("Invoke_WidgetsPanel"),
        INVOKE_SCAN("Invoke_Scan"),
        INVOKE_WCL("Invoke_WhamCityLights"),


        WIFI_CONNECTED("Wifi_Connected"),
        WIFI_DISCONNECTED("Wifi_Disconnected"),
        MOBILE_CONNECTED("Mobile_Connected"),
        MOBILE_DISCONNECTED("Mobile_Disconnected"),

        MERIDIAN_LOCATION_FAILED("Meridian_Location_Failed"),
        MERIDIAN_LOCATION_AVAILABLE("Meridian_Location_Available"),
        MERIDIAN_LOCATION_CHANGED("Meridian_Location_Changed"),

        CONNECTION_FAILED("Connection_Failed"),
        WEBSOCKET("Websocket"),

        USER_AUTHORIZATION_FAILED("User_Authorization_Failed"),
        USER_AUTHORIZATION_SUCCEEDED("User_Authorization_Succeeded"),
        USER_VERIFICATION_FAILED("User_Verification_Failed"),
        USER_VERIFICATION_SUCCEEDED("User_Verification_Succeeded"),

        SEAT_PICKER_SECTION("Seat_Picker_Section"),
        SEAT_PICKER_SEAT("Seat_Picker_Seat"),

        REPORT_PROBLEM("Report_Problem"),

        PIN_MY_CAR("Pin_My_Car"),
        FIND_MY_CAR("Find_My_Car"),
        EXPLORE_REQUEST("Explore_Request"),
        NAVIGATION_REQUEST("Navigation_Request"),
        MENU_SELECTION("Menu_Selection"),
        HOME_CHECKLIST_SELECTION("Home_Checklist_Selection"),
        HOME_SEAT_UPGRADE("Home_Seat_Upgrade"),
        HOME_PROMO("Home_Promo"),
        HOME_ACTION("Home_Action"),
        HOME_AROUNDME_STATUS("Home_Arround_Me_Status"),
        MEETUP_SENT("Meetup_Sent"),
        MEETUP_RECEIVED("Meetup_Received"),

        MAGIC_MONEY_ANYWHERE("Magic_Money_Anywhere"),

        UI_CONFIG("UI_Config"),

        PN_ACTION("PN_Action"),
        INTERNAL_NOTIFICATION("Internal_Notification"),

        ITEM_DETAIL("Item_Details"),

        SURVEY_SHOWN("Survey_Shown"),
        SURVEY_SUBMITTED("Survey_Submitted"),

        FAN_ENGAGEMENT_SUBMITTED("FanEngagement_Submitted"),

        CONTENT_INVOKED("Content_Invoked"),
        FIND_SUBSCRIBE("Find_Subscribe"),

        TRACK_HEALTH("Track_Health"),
        DIET_SELECTION("Diet_Selection"),
        FM_SELECTION("FM_Selection"),
        FM_POLLING("FM_Polling"),
        ADD_TO_CART("Add_To_Cart"),
        BACK("Back"),
        BET_NOW("Bet_Now"),
        ALERT("Alert"),
        DISNEY_INITIALIZE("Initialize"),
        DISNEY_UNINITIALIZE("UnInitialize"),
        DISNEY_STANDS("Stands"),
        DISNEY_STAND_MENU("StandMenu"),
        DISNEY_STAND_AVAILABILITY("StandAvailability"),
        DISNEY_RECOMMENDATIONS("Recommendations"),
        DISNEY_ORDER_SUMMARY("OrderSummary"),
        DISNEY_PLACE_ORDER("PlaceOrder"),
        DISNEY_SUBMIT_ORDER("SubmitOrder"),
        DISNEY_CANCEL_ORDER("CancelOrder"),
        DISNEY_SWITCH_ORDER("SwitchOrder"),
        DISNEY_UPDATE_ORDER("UpdateOrder"),
        DISNEY_USER_STATE_TRANSITION_ORDER("UserStateTransitionOrder"),
        DISNEY_PAGE_TRANSITION("PageTransition"),
        DISNEY_CREATE_CART("CreateCart"),
        DISNEY_GET_CART("GetCart"),
        DISNEY_ADD_CART_ENTRY("AddCartEntry"),
        DISNEY_REMOVE_CART_ENTRY("RemoveCartEntry"),
        DISNEY_REPLACE_CART_ENTRY("ReplaceCartEntry"),
        DISNEY_GET_ORDERS("GetOrders"),
        DISNEY_GET_TODAY_ORDERS("GetTodayOrders"),
        DISNEY_GET_ORDER("GetOrder"),
        DISNEY_LOAD_TOTAL("LoadTotal"),

        ;

        private final String label;

        private Actions(String label) {
            this.label = label;
        }

        public String getLabel() {
            return this.label;
        }

        /**
         * Returns the first declared constant whose label matches, ignoring case.
         * FOOD_RECOMMENDATION_SELECTIONS and MERCHANDISE_RECOMMENDATION_SELECTIONS share one
         * label, so a lookup of "recommendation_selections" always yields the food constant.
         */
        public static Actions getAction(String label)
        {
            if(label != null)
            {
                for (Actions action : Actions.values()) {

                    if(action.getLabel().equalsIgnoreCase(label))
                    {
                        return action;
                    }
                }
                return null;
            }

            return null;
        }
    }

    /**
     * Keys for custom event lines. Several constants share a label, for example selection_uuids,
     * request_id, status, origin, destination, routes, url, stand_uuid, order_uuid, product_type
     * and service_type, so their lines look the same in a packet.
     */
    public enum Properties {

        // Lifeycle
        WARNING_TYPE("warning_type"),
        LAUNCH_OPTION("launch_option"),

        PREVIOUS_PAGE_NAME("previous_page_name"),
        PAGE_NAME("page_name"),

        EXIT_TYPE("exit_type"),

        // F_AND_B
        FOOD_STAND_GUID("food_stand_guid"),
        FOOD_ORDER_GUID("food_order_guid"),
        FOOD_RETURN_CODE("food_return_code"),
        FOOD_SEAT("food_seat"),
        FOOD_DELIVERY_ESTIMATE("food_delivery_estimate"),
        FOOD_DELIVERY_PROBLEM_GUID("food_delivery_problem_guid"),
        FOOD_CANCEL_GUID("food_cancel_guid"),
        FOOD_SELECTION_UUIDS("selection_uuids"),
        FOOD_REQUEST_ID("request_id"),
        FOOD_TOTAL_PRICE("total_price"),
        FOOD_ITEM_COUNT("item_count"),

        // Digital Coupons Properties
        DIGITAL_COUPONS_COUPON_UUID("coupon_uuid"),
        DIGITAL_COUPONS_EXPIRES("expires"),
        DIGITAL_COUPONS_LOCATION_BASED("location_based"),
        DIGITAL_COUPONS_EVENT_UUID("event_uuid"),
        DIGITAL_COUPONS_STAMP_SERIAL("coupon_stamp"),

        ITEM_IDS("item_ids"),
        // Merchandise
        MERCHANDISE_SELECTION_UUIDS("selection_uuids"),
        MERCHANDISE_REQUEST_ID("request_id"),

        // Video Properties
        VIDEO_GUID("video_guid"),
        VIDEO_FEED_INDEX("video_feed_index"),
        VIDEO_POSITION("video_position"),
        VIDEO_DURATION("video_duration"),
        VIDEO_LOAD_TIME("video_load_time"),
        VIDEO_ACTION("video_action"),
        VIDEO_OLD_POSITION("video_old_position"),

        // Tickets
        TICKET_EMAIL("ticket_email"),
        TICKET_TRANSFER_EMAIL("ticket_transfer_email"),
        TICKET_RESPONSE_CODE("ticket_response_code"),

        TICKET_GAME_COUNT("ticket_count"),
        TICKET_PARKING_COUNT("ticket_parking_count"),
        TICKET_EVENTS_COUNTS("ticket_events_counts"),
        TICKET_ACTIVE_BATCH("ticket_active_batch"),

        TICKET_ACCOUNT("ticketmaster_acct"),

        TICKET_BARCODE("ticket_barcode"),
        TICKET_RESULT("ticket_result"),
        TICKET_SECTION("ticket_section"),
        TICKET_SEAT("ticket_seat"),
        TICKET_ROW("ticket_row"),
        TICKET_EVENT_NAME("event_name"),
        TICKET_CREATED_FROM("Created_from"),

        LOYALTY_EMAIL("loyalty_email"),
        LOYALTY_RESPONSE_CODE("loyalty_response_code"),

        CC_FORGOT("cc_forgot"),
        CC_ACTION("cc_action"),
        CC_FIRST_FOUR_DIGITS("cc_first_four_digits"),

        // Navigation

        URL("url"),
        ACTION_PARAM("action_param"),
        CONFIG_PANEL("config_panel"),
        WIFI_SSID("wifi_ssid"),
        WIFI_STRENGTH("wifi_strength"),
        WIRELESS_CARRIER("wireless_carrier"),

        MERIDIAN_BLUETOOTH("meridian_bluetooth"),
        MERIDIAN_CURRENT_LOCATION("meridian_current_location"),
        MERIDIAN_PREVIOUS_LOCATION("meridian_previous_location"),
        MERIDIAN_LOCATION_TYPE("meridian_location_type"),

        // Connection
        CONNECTION_FAILURE_TYPE("connection_failure_type"),

        WEBSOCKET_STATUS("status"),
        WEBSOCKET_INFO("info"),

        // User
        USER_RESPONSE_CODE("user_response_code"),

        // Report Problem
        PROBLEM_TYPE("problem_type"),
        PROBLEM_REPORT_DELIVERY("problem_report_delivery"),
        WHICH_DEPARTMENT("which_department"),

        //Explore
        EXPLORE_ORIGIN("origin"),
        EXPLORE_DESTINATION("destination"),
        EXPLORE_ROUTES("routes"),
        EXPLORE_STATUS("status"),

        //Pin My Car
        PIN_MY_CAR_GPS("car_gps_location"),
        PIN_MY_CAR_MERIDIAN("car_meridian_location"),


        //Navigation
        NAVIGATION_TRAVEL_MODE("travel_mode"),
        NAVIGATION_ORIGIN("origin"),
        NAVIGATION_DESTINATION("destination"),
        NAVIGATION_ROUTES("routes"),
        NAVIGATION_STATUS("status"),

        //Menu
        MENU_ITEM("menu_item"),

        //Checklist
        CHECKLIST_ITEM("checklist_item"),

        //Promo
        PROMO_URL("promo_url"),

        ACTION_NAME("action_name"),
        ACTION_PARAMS("action_params"),

        // Home AroundMe
        AROUNDME_LOCATION_TYPE("arroundme_location_type"),
        AROUNDME_RESTROOMS("arroundme_restrooms"),
        AROUNDME_RESTAURANTS("arroundme_restaurants"),
        AROUNDME_POIS("arroundme_pois"),

        SDK_NAME("sdk_name"),
        SDK_DETAIL("sdk_detail"),

        // Home Meetup
        ORDER_UUID("order_uuid"),
        GUEST("guest"),

        MEETUP_UUID("meetup_uuid"),
        DESTINATION("destination"),
        MEETUP_STATUS("meetup_status"),
        ACCEPTED("accepted"),
        REJECTED("rejected"),

        // ui config
        UI_CONFIG_RESPONSE_CODE("ui_config_response_code"),

        LIVENATION_TM_ACCOUNT_SIGNED_IN("tm_account_signed_in"),
        LIVENATION_TM_TICKETED("tm_ticketed"),
        LIVENATION_NEAR_BY_VENUES("near_by_venues"),
        LIVENATION_FAVORITED_VENUES("favorited_venues"),
        LIVENATION_BEFORE_INTERMISSION("before_intermission"),
        LIVENATION_SURVEY("survey"),

        LIVENATION_TM_VENUE_ID("tm_venue_id"),
        LIVENATION_LN_VENUE_ID("ln_venue_id"),
        LIVENATION_LN_VENUE_NAME("ln_venue_name"),
        LIVENATION_TM_EVENT_ID("tm_event_id"),
        LIVENATION_LN_EVENT_ID("ln_event_id"),
        LIVENATION_EVENT_START_TIME("event_start_time"),
        LIVENATION_EVENT_END_TIME("event_end_time"),
        LIVENATION_HOME_PRESENTATION("home_presentation"),
        LIVENATION_GPS_TM_VENUE_ID("gps_tm_venue_id"),
        LIVENATION_GPS_LN_VENUE_ID("gps_ln_venue_id"),
        LIVENATION_GPS_LN_VENUE_NAME("gps_ln_venue_name"),

        SECTION("section"),
        LIST("list"),
        SEAT("seat"),
        SEAT_UUID("seat_uuid"),

        MMA_STATUS("mma_status"),
        MMA_AMOUNT("mma_amount"),

        PN_MESSAGE("pn_message"),
        PN_NAME("pn_name"),
        PN_PARAMS("pn_params"),
        PN_BUTTON("pn_button"),
        PN_FOREGROUND("pn_foreground"),
        VENDOR("vendor"),

        CAMPAGN_ID("campaign_id"),
        CAMPAGN_NAME("campaign_name"),
        SEGMENT_ID("segment_id"),
        SEGMENT_NAME("segment_name"),
        CREATIVE_ID("creative_id"),
        SPOT_ID("spot_id"),

        NOTIFICATION_TYPE("notification_type"),
        NOTIFICATION_URL("url"),
        IMAGE_URL("image_url"),
        MESSAGE("message"),

        ITEM_DETAIL_MENU_ITEM_UUID("menu_item_uuid"),
        ITEM_DETAIL_STAND_UUID("stand_uuid"),
        ITEM_DETAIL_REQUEST_ID("recommendation_id"),
        ITEM_DETAIL_MARKETPLACE_ITEM_ID("marketplace_item_id"),
        ITEM_DETAIL_MARKETPLACE_MERCHANT_ID("marketplace_merchant_id"),

        MARKETPLACE_ITEM_CATEGORY("marketplace_item_category"),

        SURVEY_VENUE_ID("survey_venue_id"),
        SURVEY_EVENT_ID("survey_event_id"),
        SURVEY_RESPONSE_CODE("survey_response_code"),
        SURVEY_SUBMITTED("survey_submitted"),

        FAN_ENGAGEMENT_RESPONSE("fan_engagement_response"),
        FAN_ENGAGEMENT_GAME_ID("fan_engagement_game_id"),

        CONTENT_SECTION("content_section"),
        CONTENT_PLAYERS("content_players"),
        CONTENT_TEAMS("content_teams"),
        CONTENT_TAGS("content_tags"),
        CONTENT_CHANNELS("content_channels"),

        FIND_AND_SUBSCRIBE_RESPONSE_CODE("response_code"),
        FIND_AND_SUBSCRIBE_LOCATION_TRIGGER("location_trigger"),

        ITEM_UUID("item_uuid"),
        DIET_CATEGORY("diet_category"),
        DIET_VALUE("diet_value"),
        PRODUCT_TYPE("product_type"),
        SERVICE_TYPE("service_type"),
        MENU_TYPE("menu_type"),
        ITEM_CATEGORY("item_category"),
        STAND_UUID("stand_uuid"),

        POLLING_STATUS("polling_status"),
        POLLING_INTERVAL_MILLISEC("polling_interval_millisec"),

        ADD_TO_CART_ITEM_NAME("item_name"),
        ADD_TO_CART_JSON_PARAM("json_param"),

        ALERT_TEXT("Alert_Text"),
        ALERT_SECTION("Alert_Section"),

        DISNEY_ENVIRONMENT_NAME("environment_name"),
        DISNEY_PRODUCT_TYPE("product_type"),
        DISNEY_SERVICE_TYPE("service_type"),
        DISNEY_STAND_UUID("stand_uuid"),
        DISNEY_MENU_UUID("menu_uuid"),
        DISNEY_ORDER_UUID("order_uuid"),
        DISNEY_DATE("date"),

        DISNEY_QUANTITY("quantity"),
        ;

        private final String label;

        private Properties(String label) {
            this.label = label;
        }

        public String getLabel() {
            return this.label;
        }

        /**
         * Case-insensitive linear search that returns the first declared constant with a matching
         * label, which decides which constant wins among those sharing a label; null or no match
         * yields null.
         */
        private static Properties getProperty(String label)
        {
            if(label != null)
            {
                for (Properties property : Properties.values()) {

                    if(property.getLabel().equalsIgnoreCase(label))
                    {
                        return property;
                    }
                }
                return null;
            }

            return null;
        }

        /**
         * Maps labels to constants position by position, so an unknown label leaves null at its
         * index instead of being skipped. A null or empty input array returns null.
         */
        public static Analytics.Properties[] getProperties(String[] properties)
        {
            Analytics.Properties[] propertiess = null;

            if(properties != null && properties.length != 0)
            {
                ArrayList<Analytics.Properties> result = new ArrayList<Analytics.Properties>();
                for (int i = 0; i < properties.length; i++) {
                    String current = properties[i];
                    Analytics.Properties property = getProperty(current);
                    result.add(property);
                }
                propertiess = result.toArray(new Properties[result.size()]);
            }

            return propertiess;
        }
    }

    /**
     * Text written for any missing value; because it carries no quotes, it can be told apart from
     * a quoted string "null".
     */
    private static final String DEFAULT_PROPERTY_EMPTY_VALUE = "null";

    /**
     * Set by initInstance and cleared by clearInstance; it may hold a subclass named in the core
     * data service configuration.
     */
    protected  static Analytics g_Instance = null;

    /**
     * Reported as the app flag of the accessibility line; it is set only through
     * setConfigProperties.
     */
    private boolean hasAccessibilityEnabled = false;

    /**
     * Static, so the last page name is shared by all instances and survives clearInstance followed
     * by initInstance; sendPageView uses it to skip repeats.
     */
    protected static String m_PageName = null;

    /**
     * Only the handler thread touches this socket: it is opened at the start of each drain and
     * closed in sendQueue's finally block or by teardown.
     */
    private Socket m_Socket = null;

    /**
     * This thread and m_Handler are non-null together while work is started, which is what
     * isStarted checks; teardown clears both.
     */
    private HandlerThread m_HandlerThread = null;

    private Handler m_Handler = null;

    /**
     * Queue of packets waiting to be written. It is created once in the constructor and used only
     * from handler-thread tasks.
     */
    private DataStore m_List = null;

    protected Application m_Context = null;

    /**
     * Client number written unquoted in each packet; it stays -1 until setClient is called.
     */
    private int m_Client = -1;

    /**
     * Venue whose code and uuid go into each packet; it is updated by venuesListener or by
     * setVenue.
     */
    private Venue venue;

    /**
     * Null until setSessionId is called, so packets carry session_id=null until then.
     */
    private String sessionId = null;

    /**
     * Creates the queue helper here; with SQLiteOpenHelper the database file itself is opened only
     * on the first getWritableDatabase call.
     */
    public Analytics(Application context)
    {
        super(context);


        m_Context = context;
        m_List = new DataStore(getContext());
    }

    /**
     * When the core data service names a class, that class is loaded by reflection and must extend
     * Analytics and have a public constructor taking an Application. Any exception is printed and
     * null is returned, and g_Instance then keeps whatever it held before. Without a class name a
     * plain Analytics is created.
     */
    public static Analytics initInstance(Application context)
    {
        try {
            String className = CoreDataModule.getInstance().getCoreDataService().analyticsClassName;

            if(className != null)
            {
                Class<?> analyticsClass = Class.forName(className);
                Object analyticsObj = analyticsClass.getConstructor(Application.class).newInstance(context);
                g_Instance = (Analytics)analyticsObj;
            }
            else
            {
                g_Instance = new Analytics(context);
            }

            return g_Instance;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Only drops the static reference; the thread, socket and listeners of the old instance are
     * not touched here.
     */
    public static void clearInstance()
    {
        g_Instance = null;
    }

    public static Analytics getInstance() {
        return g_Instance;
    }

    public String getPageName() {
        return m_PageName;
    }

    public void setPageName(String pageName) {
        m_PageName = pageName;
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
     * Changes the venue used by the Venue and venue_id lines of later packets.
     */
    public void setVenue(Venue venue) {
        this.venue = venue;
    }

    /**
     * The value appears as the Client line of later packets.
     */
    public void setClient(int clientId) {
        m_Client = clientId;
    }

    /**
     * exit, pause and resume do nothing here, so calling them has no effect on the queue or the
     * thread unless a subclass overrides them.
     */
    public void exit() {
    }

    public void pause() {
    }

    public void resume() {
    }

    /**
     * Starts the handler thread without checking isStarted.
     */
    @Override
    public void onCreate(Activity activity) {
        startWork();
    }

    /**
     * A start that comes within three seconds of a stop finds the thread still running and only
     * cancels the pending teardown, so the same thread, database and listeners stay in use.
     * Otherwise a new thread is created. The three listeners are added on every start; the
     * websocket listener is removed only by teardown.
     */
    @Override
    public void onStart(Activity activity) {

        super.onStart(activity);
        if(!isStarted())
        {
            startWork();
        }
        else
        {
            // Cancels the teardown that onStop scheduled, if it has not run yet.
            m_Handler.removeCallbacks(m_Teardown);
        }

        Environments.getInstance().addListener(m_EnvironmentsListener);
        Venues.getInstance().addListener(venuesListener);
        WebSocketActivity.getInstance().addListener(webSocketListener);

    }

    /**
     * Environment and venue listeners are removed at once, but the thread and queue stay alive for
     * three seconds through endWork, so events sent during that window are still delivered.
     */
    @Override
    public void onStop(Activity activity) {

        super.onStop(activity);
        Environments.getInstance().removeListener(m_EnvironmentsListener);
        Venues.getInstance().removeListener(venuesListener);

        endWork();
    }

    /**
     * Creates a new handler thread on each call. The first task it runs drains any rows left in
     * the database from earlier sessions, because DataStore keeps its rows on disk.
     */
    public void startWork() {
        m_HandlerThread = new HandlerThread("splunk-thread");
        m_HandlerThread.start();
        m_Handler = new Handler(m_HandlerThread.getLooper());

        setStatus(2);

        m_Handler.post(new Runnable() {
            public void run() {
                sendQueue();
            }
        });
    }

    /**
     * True while the handler thread exists; teardown makes it false by clearing both fields.
     */
    private boolean isStarted()
    {
        return m_HandlerThread != null && m_Handler != null;
    }

    /**
     * Runs on the handler thread itself, after every task posted before it, so queued packets are
     * written or stored first. The database and socket are closed before the thread quits, and
     * removeCallbacksAndMessages drops any queueData tasks posted after teardown started.
     */
    private final Runnable m_Teardown = new Runnable() {
        @Override
        public void run() {
            // The websocket listener goes 3 s after stop with the rest, so websocket events raised
            // during that window still produce Connection/Websocket events; a start cancels it.
            WebSocketActivity.getInstance().removeListener(webSocketListener);
            m_List.close();
            closeSocket();
            if (m_HandlerThread != null) {
                m_HandlerThread.quit();
                m_HandlerThread = null;
                m_Handler.removeCallbacksAndMessages(null);
                m_Handler = null;
            }
        }
    };

    /**
     * Teardown runs 3 s later on the handler thread. It closes the database and socket, quits the
     * handler thread and clears m_Handler, after which queueData discards new events.
     */
    private void endWork() {

        if (m_Handler != null) {
            // Posted only when a handler exists, so a stop without a matching start does nothing.
            m_Handler.postDelayed(m_Teardown, 3000);
        }
    }

    /**
     * Applies the same test sendQueue uses before opening a socket: an environment with a
     * non-empty host and a positive port.
     */
    public boolean canStart() {
        Environments.Environment env = Environments.getInstance().getEnvironment();
        return(  env != null && env.getSplunkHost() != null && env.getSplunkHost().length() > 0 && env.getSplunkPort() > 0 );
    }

    /**
     * Sends an event with only the fixed and extra properties, since the null array is skipped in
     * the main send.
     */
    public void send(Categories category, Actions action) {
        send(category, action, (Property[])null);
    }

    /**
     * Shortcut for a Lifecycle/Page_View event; it is subject to the same repeat filter as
     * sendPageView.
     */
    public void sendLyfecyclePageView(String pageName)
    {
        sendPageView(Categories.LIFECYCLE, Actions.PAGE_VIEW, pageName);
    }

    /**
     * Sends only when the page changes. Visiting A, A, then B produces two events: A with
     * previous_page_name=null, then B with previous_page_name="A". A null page name is ignored and
     * leaves m_PageName unchanged.
     */
    public void sendPageView(Categories category, Actions action, String pageName) {
        if(pageName != null && pageName.equals(m_PageName) == false) {
            CyneTorLog.d(this, "new:" + pageName + " previous:" + m_PageName);
            send(category, action, new Property[] { new Property(Properties.PAGE_NAME, pageName),
                                                    new Property(Properties.PREVIOUS_PAGE_NAME, m_PageName)
                                                    });
            m_PageName = pageName;
        }
    }

    /**
     * Only Wi-Fi and mobile are named; any other network type, or none, gives null, which the
     * packet writes as connection_type=null.
     */
    private String getConnectionType() {
        String result = null;
        Connectivity connectivity  = Connectivity.getInstance();

        switch(connectivity.getNetworkType()) {
            case Connectivity.TYPE_WIFI:
                result = "wifi";
                break;
            case Connectivity.TYPE_MOBILE:
                result = "mobile";
                break;
            default:
                // other network types are not reported
                break;
        }
        return result;
    }

    /**
     * Returns one of three strings: not_supported when the device lacks Bluetooth LE, otherwise
     * powered_on or powered_off.
     */
    private String getBluetoothValue() {
        return Device.Bluetooth.isBluetoothLESupported() ? (Device.Bluetooth.isBluetoothOn() ? "powered_on" : "powered_off") : "not_supported";
    }

    /**
     * Registering a null receiver for the sticky battery broadcast returns its last intent without
     * subscribing. A level of 45 on a scale of 100 gives 0.45. With no context or no intent the
     * result is -1, which send turns into a missing value.
     */
    private float getBatteryLevel() {
        Intent batteryIntent = null;
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        if(getContext() != null)
            batteryIntent = getContext().registerReceiver(null, ifilter);

        float batteryLevel = -1;

        if(batteryIntent != null) {
            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            batteryLevel = (float)level / scale;
        }

        return batteryLevel;
    }

    /**
     * Returns an empty string here, so the packet carries location="" unless a subclass overrides
     * this.
     */
    protected String getCurrentLocation() {
        return "";
    }

    /**
     * Returns an empty string here, giving location_type="" unless a subclass overrides this.
     */
    protected String getLocationType() {
        return "";
    }

    /**
     * Uses the name of the second organization in the list when there is one and it has a name;
     * otherwise it falls back to getOrgName, so sub_org can repeat org_name.
     */
    private String getSubOrgName() {

        String subOrgName = getOrgName();

        Organization.Organizations oraganizations  = Organization.Organizations.getInstance();

        if(oraganizations != null && oraganizations.size() > 1)
        {
            Organization subOrg = oraganizations.get(1);
            if(subOrg != null)
            {
                if(subOrg.getName() != null)
                {
                    subOrgName = subOrg.getName();
                }
            }
        }

        return  subOrgName;
    }

    /**
     * Uses the first organization's name and falls back to "unknown" when the list is missing or
     * empty or that name is null.
     */
    private String getOrgName() {

        String orgName = "unknown";

        Organization.Organizations oraganizations  = Organization.Organizations.getInstance();

        if(oraganizations != null && !oraganizations.isEmpty())
        {
            Organization org = oraganizations.get(0);
            if(org != null)
            {
                if(org.getName() != null)
                {
                    orgName = org.getName();
                }
            }
        }

        return  orgName;
    }

    /**
     * Builds a brace-delimited pair separated by '|'. A fix at 40.1, -3.2 gives
     * {lat:40.1|lon:-3.2}, and without a fix it gives {lat:unknown|lon:unknown}. send then wraps
     * the result in quotes.
     */
    private String getGps() {
        Location loc = CoreLocationManager.getInstance().getLocation();
        String la = "unknown", lo = "unknown";
        if(loc!=null) {
            la = String.valueOf(loc.getLatitude());
            lo = String.valueOf(loc.getLongitude());
            if(venue != null && Utils.Str.lenght(venue.getUuid()) > 0) {
                venue.getUuid();
            }
        }
        return String.format("{lat:%s|lon:%s}", la, lo);
    }

    /**
     * Falls back to null when there is no Settings instance.
     */
    private String getAppUsageLocation() {
        return Settings.getInstance() != null ? Settings.getInstance().getEventStatusStr() : null;
    }

    /**
     * Joins level, section, row, seat, aisle and aisle uuid with commas, for example
     * 2,101,C,14,A,null, where any null field prints as null. The live stadium seat takes priority
     * over the seat saved as JSON in settings. The result is null when neither is available.
     */
    private String getCurrentSeat() {

        String currentSeat = null;

        if(Stadium.getInstance() != null && Stadium.getInstance().getSeat() != null)
        {
            Seat seat = Stadium.getInstance().getSeat();
            currentSeat =  String.format("%s,", seat.getLevel()) + String.format("%s,", seat.getSection()) +
                    String.format("%s,", seat.getRow()) + String.format("%s,", seat.getSeat()) + String.format("%s,", seat.getAisle()) +
                    String.format("%s", seat.getAisleUuid());
        }
        else
        {
            Seat seat = Seat.fromJSONString(Settings.getInstance().getUserStadiumSeat());
            if(seat != null)
            {

                currentSeat =  String.format("%s,", seat.getLevel()) +String.format("%s,", seat.getSection()) +
                        String.format("%s,", seat.getRow()) + String.format("%s,", seat.getSeat()) + String.format("%s,", seat.getAisle()) +
                        String.format("%s", seat.getAisleUuid());
            }
        }

        return  currentSeat;
    }

    /**
     * True when either the user object or settings supplies a uuid.
     */
    public boolean haveUserId() {
        return getUserId() != null;
    }

    /**
     * The live user's uuid takes priority; the uuid stored in settings is used when it is null.
     */
    private String getUserId() {
        String userId = User.getInstance().getUserUUID();
        if(userId == null) {
            userId = Settings.getInstance().getUserUUID();
        }

        return userId;
    }

    public void setSessionId(String sessionId)
    {
        this.sessionId = sessionId;
    }

    private String getSessionId() {

        return  this.sessionId;
    }

    /**
     * Get the current version of the application
     * @return the version as a string
     */
    private String getVersion() {
        // An empty or missing version is reported as Dev.
        String ver = Settings.getInstance().getApplicationVersion();
        if(ver == null || ver.length() ==0) ver = "Dev";
        return ver;
    }

    /**
     * Get a valid IP address for this device
     * @return the IP address
     */
    private String getIpAddress() {
        // Walks all interfaces in enumeration order and returns the first IPv4 address that is not
        // loopback. IPv6 addresses are ignored. It returns null when none is found or when
        // enumeration throws.
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                 en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                     enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address ) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    private String getDeviceName() {
        return Settings.getInstance().getDeviceName();
    }

    private String getDeviceMacAddress() {
        return Settings.getInstance().getDeviceMacAddress();
    }

    /**
     * Notifications count as enabled whenever a push registration id of non-zero length exists;
     * the packet gets 1 or 0.
     */
    private boolean getNotificationsEnabled() {
        String regId = User.getInstance().getGCMRegId();
        return regId != null && regId.length() > 0;
    }

    /**
     * Entry point for string-named events such as those from JSON actions. Category and action are
     * matched case-insensitively, and if either is unknown the event is dropped silently. Property
     * keys that match no label are skipped.
     */
    public void send(String category, String action, Map<String, String>properties) {

        Categories enumCategory = Analytics.Categories.getCategory(category);
        Actions enumActions = Analytics.Actions.getAction(action);

        Property[] enumProperties = null;

        if(properties != null) {
            enumProperties = Analytics.Property.getProperties(properties);
        }

        if(enumCategory != null && enumActions != null) {
            send(enumCategory, enumActions, enumProperties);
        }
    }

    /**
     * Gathers every value on the caller's thread, renders the whole packet, then hands the text
     * off. The packet holds the timestamp, then one line per FixedProperties entry, then
     * getExtraProperties, then the caller's properties.
     */
    public void send(Categories category, Actions action, Property... properties) {

        StringBuilder data = new StringBuilder(1024);

        // remove the last ':' from the timestamp
        String time = ISO8601.now();
        // Removes only the last colon of the timestamp, so an ending of 12:30:45+02:00 becomes
        // 12:30:45+0200. The string must contain a colon, because lastIndexOf would otherwise
        // return -1 and substring would throw.
        String newTime = time.substring(0, time.lastIndexOf(":")) + time.substring(time.lastIndexOf(":") + 1);
        data.append(newTime);
        data.append('\n');

        for (FixedProperties prop : FixedProperties.values())
        {
            String value = null;

            switch (prop)
            {
                case CATEGORY:
                    // Category and Action_Name are quoted like other strings, so F_AND_B is
                    // written as Category="F_and_B".
                    value = getPropertyValueFormatted(category.getLabel());
                    break;
                case ACTION_NAME:
                    value = getPropertyValueFormatted(action.getLabel());
                    break;
                case CURRENT_PAGE:
                    value = getPropertyValueFormatted(getPageName());
                    break;
                case VN_APP_VERSION:
                    value = getPropertyValueFormatted(getVersion());
                    break;
                case DEVICE_IP:
                    value = getPropertyValueFormatted(getIpAddress());
                    break;
                case DEVICE_MODEL:
                    value = getPropertyValueFormatted(getDeviceName());
                    break;
                case DEVICE_MAC_ADDRESS:
                    value = getPropertyValueFormatted(getDeviceMacAddress());
                    break;
                case OS:
                    value = getPropertyValueFormatted("Android");
                    break;
                case OS_VERSION:
                    value = getPropertyValueFormatted(Build.VERSION.RELEASE);
                    break;
                case USER_ID:
                    value = getPropertyValueFormatted(getUserId());
                    break;
                case SESSION_ID:
                    value = getPropertyValueFormatted(getSessionId());
                    break;
                case LOCATION:
                    value = getPropertyValueFormatted(getCurrentLocation());
                    break;
                case LOCATION_TYPE:
                    value = getPropertyValueFormatted(getLocationType());
                    break;
                case APP_USAGE_LOCATION:
                    value = getPropertyValueFormatted(getAppUsageLocation());
                    break;
                case SEAT:
                    value = getPropertyValueFormatted(getCurrentSeat());
                    break;
                case CONNECTION_TYPE:
                    value = getPropertyValueFormatted(getConnectionType());
                    break;
                case BLUETOOTH:
                    value = getPropertyValueFormatted(getBluetoothValue());
                    break;
                case BATTERY_LEVEL:
                    // Battery level is written unquoted with six decimals, such as 0.450000, or as
                    // null when no reading is available.
                    value =  getBatteryLevel() < 0 ? null : String.format("%f", getBatteryLevel());
                    break;
                case NOTIFICATIONS:
                    // Written unquoted as 1 or 0.
                    value =  getNotificationsEnabled() ? "1" : "0";
                    break;
                case LOCATION_SERVCIES:
                    // Produces the quoted text "services: enabled;" or "services: disabled;".
                    value = String.format("services: %s;", Device.Location.isLocationServicesOn() ? "enabled" : "disabled");
                    value = getPropertyValueFormatted(value);
                    break;
                case CLIENT:
                    value = String.format("%d", m_Client);
                    break;
                case VENUE:
                    // Unquoted venue code, or -1 when no venue is set.
                    value = String.format("%d", venue != null ? venue.getCode() : -1);
                    break;
                case VENUE_ID:
                    // With no venue the value is null, which prints as venue_id=null.
                    value = venue != null ? getPropertyValueFormatted(venue.getUuid()): null;
                    break;
                case GPS:
                    value = getPropertyValueFormatted(getGps());
                    break;
                case ORG_NAME:
                    value = getPropertyValueFormatted(getOrgName());
                    break;
                case SUB_ORG:
                    value = getPropertyValueFormatted(getSubOrgName());
                    break;
                case ORG_VENUE_ID:
                    // The label of this entry is gps_venue_id; its value is the uuid of the venue
                    // the device is inside, or null.
                    String insideVenueUuid = Venues.getInstance().getInsideVenue() != null ? Venues.getInstance().getInsideVenue().getUuid() : null;
                    value = getPropertyValueFormatted(insideVenueUuid);
                    break;
                case PRESENT_AT_VENUE:
                    // Written as 1 while an inside venue exists and as 0 otherwise.
                    value = String.format("%d", Venues.getInstance().getInsideVenue() != null  ? 1 : 0);
                    break;
                case ACCESSIBILITY:
                    // Left unquoted so the JSON object from getAccessibilityProperty stays intact.
                    value = getAccessibilityProperty();
                    break;
                default:
                    break;
            }

            // Any null value is written as the bare text null, so every fixed key appears in every
            // packet.
            data.append(String.format("%s=%s\n", prop.getLabel(), optPropertyValue(value)));
        }

        // each app can write his own fixed properties. We need to append them to packet before adding
        // event's custom properties
        Property[] extraProperties = getExtraProperties();
        // The loop requires a non-null array; subclasses add app-wide lines here, placed ahead of
        // the event's own properties.
        for (Property property : extraProperties)
        {
            data.append(property.toString());
        }

        // appending custom properties
        if(properties != null)
        {
            for (Property property : properties)
            {
                data.append(property.toString());
            }
        }

        // queueData only posts a task, so send returns before anything is stored or written. The
        // external hook then receives the same text on the caller's thread.
        queueData(data.toString());
        sendExternalAnalyticsPacket(data.toString());
    }

    /**
     * Sends an event described by JSON. The object supplies Category and Action_Name, and its
     * meta_data lists the property keys to take from params.
     */
    public void processAnalyticsAction(JSONObject analyticsJsonObject, JSONObject params)
    {
        if(analyticsJsonObject != null)
        {
            // Missing names come back as empty strings rather than null, so the null check passes;
            // an empty label matches no category or action and send then drops the event.
            String category  = analyticsJsonObject.optString("Category");
            String action = analyticsJsonObject.optString("Action_Name");

            if(category != null && action != null)
            {
                Map<String, String> properties = new HashMap<String, String>();

                // meta_data may be a single object or an array of objects; anything else adds no
                // properties.
                Object metaData = analyticsJsonObject.opt("meta_data");
                processMetaData(metaData, params, properties);

                send(category, action, properties);

            }
        }
    }

    /**
     * Dummy method.
     * Override this method to send the packet to an external service
     */
    public void sendExternalAnalyticsPacket(String data)
    {

    }

    /**
     * processExternalAnalyticsAction does nothing here, so the object and params it receives are
     * ignored.
     */
    public void processExternalAnalyticsAction(Object externalAnalytics, JSONObject params)
    {

    }


    /**
     * This event hook and the profile, ticket and loyalty hooks that follow do nothing here; their
     * arguments are ignored unless a subclass overrides them.
     */
    public void sendExternalCouponReceivedEvent(String globalItemName)
    {
    }

    public void sendExternalCouponRedeemedEvent(String globalItemName)
    {
    }

    public void applyExternalProfileAttributesForTickets(Map<String, String> profileAttributes)
    {
    }

    public void onTmEmailChanged(Map<String, String> profileAttributes)
    {
    }

    public void onTmAcountChanged(Map<String, String> profileAttributes)
    {
    }

    public void onLoyaltyLoginStatusChanged(String email, boolean loggedIn)
    {
    }

    public void onLoyaltyInfoStatusChanged(User.LoyaltyData loyaltyData)
    {
    }

    /**
     * Sets the app half of the accessibility line for later packets.
     */
    public void setConfigProperties(boolean hasAccessibility)
    {
        this.hasAccessibilityEnabled = hasAccessibility;
    }

    /**
     * Produces JSON such as {"device":1,"app":0}, where device reflects the system voice-over
     * setting and app reflects the flag set through setConfigProperties.
     */
    protected String getAccessibilityProperty()
    {
        return String.format("{\"device\":%d,\"app\":%d}", Device.getInstance().hasVoiceOverEnabled() ? 1 : 0, hasAccessibilityEnabled ? 1 : 0);
    }

    /**
     * Returns an empty array here; overrides must also return a non-null array, because send
     * iterates over it.
     */
    protected Property[] getExtraProperties()
    {
        return new Property[0];
    }

    /**
     * Runs only on the handler thread. A socket is opened when none exists and the environment has
     * a non-empty host and a positive port; otherwise the rows stay stored for a later call. Each
     * row is written and removed in turn, and the finally block closes the socket, so every drain
     * uses a new connection.
     */
    private void sendQueue() {
        if(m_Socket == null) {
            try {
                Environments.Environment env = Environments.getInstance().getEnvironment();
                if(  env != null && env.getSplunkHost() != null && env.getSplunkHost().length() > 0 && env.getSplunkPort() > 0 ) {
                    // The connect blocks the handler thread, so later queueData tasks wait behind
                    // it.
                    m_Socket = SocketFactory.getDefault().createSocket(env.getSplunkHost(), env.getSplunkPort());
                    setStatus(3);
                }
            } catch (Exception e) {
                setStatus(4);
                e.printStackTrace();
            }
        }

        if(m_Socket != null && m_List != null) {
            try {
                // Loops until next returns null. That happens when the table is empty and also
                // when the query throws, so a database error ends the drain early.
                for (DataStore.Data d = m_List.next(); d != null; d = m_List.next()) {

                    OutputStream outputStream = m_Socket.getOutputStream();
                    outputStream.write(d.getValue().getBytes("UTF-8"));
                    outputStream.flush();

                    // A row is deleted only after its bytes are written and flushed, so an
                    // IOException leaves it in the table to be sent again on the next drain.
                    m_List.delete(d);
                }
            } catch (IOException t) {
                setStatus(4);
                t.printStackTrace();
            } finally {
                // Closing here means the next drain must reconnect, whether this drain succeeded
                // or failed.
                closeSocket();
            }
        }
    }

    /**
     * Clears the field even after closing, so the next sendQueue call opens a fresh socket; an
     * IOException from close is printed and the field is left as it was.
     */
    private void closeSocket() {
        try {
            if(m_Socket != null) {
                if(m_Socket.isClosed() == false)
                    m_Socket.close();
                m_Socket = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Storing and draining happen in one task on the handler thread, so the database and socket
     * are never touched from the caller's thread. Once teardown has cleared m_Handler, the packet
     * is discarded.
     */
    private void queueData(final String data) {
        if(m_Handler != null) {
            m_Handler.post(new Runnable() {
                public void run() {
                    m_List.add(data);
                    sendQueue();
                }
            });
        }
    }

    /**
     * Helper function to format the property values.
     */
    private static String getPropertyValueFormatted(String propertyValue) {
        // Wraps a non-null value in double quotes, so Home becomes "Home". A null stays null so
        // that optPropertyValue can later write it as the bare text null.
        return propertyValue != null ? String.format("\"%s\"", propertyValue) : null;
    }

    /**
     * Substitutes the bare text null for a missing value.
     */
    private static String optPropertyValue(String value)
    {
        return optPropertyValue(value, DEFAULT_PROPERTY_EMPTY_VALUE);
    }

    /**
     * Returns value unless it is null, in which case optValue is returned.
     */
    private static String optPropertyValue(String value, String optValue)
    {
        return value != null ? value : optValue;
    }

    /**
     * For an array, each element is processed in order into the same map, so a key repeated in a
     * later element overwrites the value from an earlier one.
     */
    private void processMetaData(Object metaData, JSONObject params, Map<String, String> properties)
    {
        if(metaData != null)
        {
            if(metaData instanceof JSONObject)
            {
                JSONObject metaDataJsonObject = (JSONObject)metaData;
                putPropertiesFromJson(properties, metaDataJsonObject, params);
            }
            else if(metaData instanceof JSONArray)
            {
                JSONArray metaDataJsonArr = (JSONArray)metaData;

                for(int i = 0; i < metaDataJsonArr.length(); ++i)
                {
                    JSONObject metaDataJsonObject = metaDataJsonArr.optJSONObject(i);
                    putPropertiesFromJson(properties, metaDataJsonObject, params);
                }
            }
        }
    }

    /**
     * Only the keys of the meta_data object are used; their values there are ignored. Each value
     * comes from params under the same key. With no params, or a key absent from params, nothing
     * is added for that key.
     */
    private void putPropertiesFromJson(Map<String, String> properties, JSONObject metaDataObject, JSONObject params)
    {
        final boolean hasParams = params != null;

        Iterator<String> keyIterator = metaDataObject.keys();
        while(keyIterator.hasNext())
        {
            String key = keyIterator.next();
            String s;
            if(hasParams)
            {
                // With a null fallback, org.json returns null when the key is absent and the
                // value's string form otherwise.
                s = params.optString(key, null);
            }
            else
            {
                s = null;
            }
            if(s != null)
            {
                properties.put(key, s);
            }
        }
    }

    /**
     * Does nothing when the status changes; it is registered in onStart and removed in onStop.
     */
    DataActivity.Listener m_EnvironmentsListener = new DataActivity.Listener() {
        @Override
        public void onStatusChanged() {
        }
    };

    /**
     * Copies the current venue whenever the venue list reports a change, so later packets carry
     * that venue's code and uuid.
     */
    private Venues.Listener venuesListener = new Venues.Listener() {
        @Override
        public void onVenueChanged() {
            Venue venue = Venues.getInstance().getCurrentVenue();
            setVenue(venue);
        }
    };

    /**
     * Each callback sends a Connection/Websocket event carrying a status label from
     * WebSocketStatus and the info text it received. Teardown removes this listener, not onStop,
     * so it keeps reporting during the three-second stop window.
     */
    private WebSocketActivity.Listener webSocketListener = new WebSocketActivity.Listener()  {

        @Override
        public void onWebsocketConnect(String info)
        {
            Analytics.this.send(Categories.CONNECTION, Actions.WEBSOCKET, new Property[]
                    {
                            new Property(Properties.WEBSOCKET_STATUS, WebSocketStatus.CONNECTED.getLabel()),
                            new Property(Properties.WEBSOCKET_INFO, info)
                    });
        }
        @Override
        public void onWebsocketError(String info)
        {
            Analytics.this.send(Categories.CONNECTION, Actions.WEBSOCKET, new Property[]
                    {
                            new Property(Properties.WEBSOCKET_STATUS, WebSocketStatus.CONNECTION_ERROR.getLabel()),
                            new Property(Properties.WEBSOCKET_INFO, info)
                    });
        }
        @Override
        public void onWebsocketSuccessfullDisconnect(String info)
        {
            Analytics.this.send(Categories.CONNECTION, Actions.WEBSOCKET, new Property[]
                    {
                            new Property(Properties.WEBSOCKET_STATUS, WebSocketStatus.DISCONNECTED.getLabel()),
                            new Property(Properties.WEBSOCKET_INFO, info)
                    });
        }
        @Override
        public void onWebsocketUnsuccessfullDisconnect(String info)
        {
            Analytics.this.send(Categories.CONNECTION, Actions.WEBSOCKET, new Property[]
                    {
                            new Property(Properties.WEBSOCKET_STATUS, WebSocketStatus.DISCONNECTED_WITH_ERROR.getLabel()),
                            new Property(Properties.WEBSOCKET_INFO, info)
                    });
        }
    };

    /**
     * Persistent FIFO-style queue of packet texts held in a single text column, with rows
     * identified by SQLite's implicit ROWID. Only handler-thread tasks use it.
     */
    private static class DataStore extends SQLiteOpenHelper {

        public static final String TABLE = "splunk";
        public static final String COLUMN = "data";

        private static final String DATABASE_NAME = "splunk.db";
        private static final int DATABASE_VERSION = 1;

        /**
         * The one column is declared not null, so an insert of a null value fails and is caught in
         * add.
         */
        private static final String DATABASE_CREATE =
                "create table " + TABLE + "(" + COLUMN + " text not null" + ");";

        public DataStore(Context context)
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * A stored row: its ROWID, used later for deletion, and the packet text.
         */
        static class Data {
            private long m_Id;
            private String m_Value;

            public Data(long id, String value) {
                m_Id = id;
                m_Value = value;
            }

            public long getId() {
                return m_Id;
            }

            public String getValue() {
                return m_Value;
            }
        }

        /**
         * Selects the implicit ROWID explicitly, since the table declares no id column.
         */
        private static final String[] allColumns = {
                "ROWID",
                COLUMN
        };

        /**
         * Insert failures are logged and swallowed, so that packet is lost while the caller
         * carries on.
         */
        public void add(String value)
        {
            ContentValues values = new ContentValues();
            values.put(COLUMN, value);
            try {
                SQLiteDatabase db = getWritableDatabase();
                db.insert(TABLE, null, values);
            }
            catch(Exception ex)
            {
                CyneTorLog.d(this, "Error occured on SQLiteDatabase create operation");
            }
        }

        /**
         * Removes exactly one row by its ROWID once the packet has been written.
         */
        public void delete(Data d) {
            SQLiteDatabase db = getWritableDatabase();
            db.delete(TABLE, "ROWID = " + d.getId(), null);
        }

        /**
         * Returns the first row the unordered query yields, or null when the table is empty or any
         * exception occurs. The cursor is always closed in the finally block.
         */
        public Data next() {
            Data data = null;
            Cursor cursor = null;

            try {
                SQLiteDatabase db = getWritableDatabase();
                cursor = db.query(TABLE, allColumns, null, null, null, null, null);

                // moveToFirst on an empty cursor leaves it after the last row, and the isAfterLast
                // test turns that into a null result.
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    data = new Data(cursor.getLong(0), cursor.getString(1));
                }

            } catch (Exception ex) {
                return data;
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            return data;
        }

        /**
         * Runs when the database file is first created; a failure is only logged, and later
         * inserts and queries then fail and are handled by their own catches.
         */
        @Override
        public void onCreate(SQLiteDatabase database)
        {
            try
            {
                database.execSQL(DATABASE_CREATE);
            }
            catch (Exception ex)
            {
                CyneTorLog.d(this, "Error occured on SQLiteDatabase create operation");
            }
        }

        /**
         * Any version change drops the table and recreates it, discarding every packet still
         * queued.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }
}
