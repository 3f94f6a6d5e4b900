/*
 * Holds one UI configuration parsed from JSON and answers lookups for settings, strings, colors,
 * images, panels, widgets, cards, actions, tab bar data and the grouped stand, schedule and
 * experience settings. createUIConfig reads the JSON and passes the pieces to the constructor. It
 * picks between key names by the class version held by the core UI service, and it keeps the raw
 * JSON for dotted-path lookups. Each lookup tries this config's own data first; when nothing
 * usable is found, it asks the parent configs named in the descriptor, resolved by name through
 * UIConfigs, recursively and in order. ConfigDescriptor also carries the priority that compareTo
 * sorts by and the conditions that decide whether a config applies, checked against intro state,
 * the current map, the venue the user is inside, or a registered handler.
 */
package com.cynetor.vncoreui.data;

import com.arubanetworks.meridian.location.MeridianLocation;
import com.cynetor.vncoredata.utils.Utils;
import com.cynetor.vncoreui.CoreUIModule;
import com.cynetor.vnlocationservice.Meridian;
import com.cynetor.vnlocationservice.venues.Venue;
import com.cynetor.vnlocationservice.venues.Venues;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * No UIConfig method reassigns its fields after construction. Each getter reads either its own
 * fields or, through getParents, other UIConfig instances, so parent answers come from whatever
 * UIConfigs returns at call time.
 */
public class UIConfig implements Comparable<UIConfig> {

    /**
     * Source of the parent names, of the priority used by compareTo and of the match conditions;
     * createUIConfig always supplies one, though compareTo still tolerates null.
     */
    private ConfigDescriptor descriptor;
    /**
     * Typed items for each known setting key; getSettingValue reads it without a null check, so
     * every setting getter depends on it being set.
     */
    private Settings settings;
    /**
     * Own base URL; an empty value counts as absent and makes getContentBaseUrl defer to the
     * parents.
     */
    private String contentBaseUrl;
    /**
     * Image specs keyed by name, built from "images" or, when that key is absent,
     * "content_images"; entries that were not JSON objects have already been dropped.
     */
    private Map<String, ConfigImageSpec> contentImages = new HashMap<>();
    /**
     * Image specs keyed by order state, built from "my_orders_detail_images".
     */
    private Map<String, ConfigImageSpec> orderImages = new HashMap<>();
    /**
     * Raw JSON values keyed by name. Strings and colors are cast to String on read, while panel,
     * widget, message, card and action entries only count when they are JSONObject instances.
     */
    private Map<String, Object> contentString = new HashMap();
    private Map<String, Object> contentBasePanel = new HashMap();
    private Map<String, Object> contentPanels = new HashMap();
    private Map<String, Object> contentWidgets = new HashMap();
    private Map<String, Object> contentMessages = new HashMap();
    /**
     * Card entries taken from the "cards" section.
     */
    private Map<String, Object> cards = new HashMap();
    /**
     * Color values taken from "colors" or, when that key is absent, "content_colors".
     */
    private Map<String, Object> colors = new HashMap();
    /**
     * Action entries taken from the "actions" section.
     */
    private Map<String, Object> actions = new HashMap();
    /**
     * Own tab bar object; null makes getTabBar ask the parents.
     */
    private JSONObject tabBar;
    private UIConfig.StandSettings standSettings;
    private UIConfig.ScheduleSettings scheduleSettings;
    private UIConfig.ExperienceSettings experienceSettings;
    /**
     * The complete JSON this config was parsed from, walked by getReferenceData for dotted paths.
     */
    private JSONObject jsonData;
    /**
     * Parent names rather than objects; getParents resolves them through UIConfigs on every
     * lookup.
     */
    private String[] parentConfigs;

    /**
     * Version string read from the core UI service when the config was built; the factory helpers
     * pick the newer key layout only for "v2".
     */
    private String classVersion;

    /**
     * Stores every argument as the same reference it receives, so the maps and JSON objects stay
     * shared with the caller, and a null map argument replaces the empty map the field started
     * with.
     */
    public UIConfig(UIConfig.ConfigDescriptor descriptor
            , UIConfig.Settings settings
            , String contentBaseUrl
            , Map<String, ConfigImageSpec> contentImages
            , Map<String, ConfigImageSpec> orderImages
            , Map<String, Object> contentString
            , Map<String, Object> contentBasePanel
            , Map<String, Object> contentPanels
            , Map<String, Object> contentWidgets
            , Map<String, Object> contentMessages
            , Map<String, Object> cards
            , Map<String, Object> actions
            , Map<String, Object> colors
            , JSONObject tabBar
            , StandSettings standSettings
            , ScheduleSettings scheduleSettings
            , ExperienceSettings experienceSettings
            , JSONObject jsonData
            , String classVersion
            , String[] parentConfigs) {

        this.descriptor = descriptor;
        this.settings = settings;
        this.contentBaseUrl = contentBaseUrl;
        this.contentImages = contentImages;
        this.orderImages = orderImages;
        this.contentString = contentString;
        this.contentBasePanel = contentBasePanel;
        this.contentPanels = contentPanels;
        this.contentWidgets = contentWidgets;
        this.contentMessages = contentMessages;
        this.cards = cards;
        this.colors = colors;
        this.actions = actions;
        this.tabBar = tabBar;
        this.standSettings = standSettings;
        this.scheduleSettings = scheduleSettings;
        this.experienceSettings = experienceSettings;
        this.jsonData = jsonData;
        this.classVersion = classVersion;
        this.parentConfigs = parentConfigs;
    }

    public UIConfig.ConfigDescriptor getDescriptor() {
        return this.descriptor;
    }

    // A value missing here is looked up in the parent configs; the default applies only when none has it.
    public Object getSettingValue(String key, Object defaultSettingValue) {

        // The first parent that holds an item for this key answers with its own value or, failing
        // that, its own default. Either way the result is non-null, so the search stops there, and
        // neither later parents nor this config's fallback are reached. Only a parent whose
        // Settings has no item for the key answers null and lets the search go on.
        UIConfig.SettingsItem settingsItem = this.settings.getSettingsItem(key);
        // fallbackValue is set only when this config has an item for the key, so a key that this
        // Settings lacks can be answered only by a parent.
        Object fallbackValue = null;
        Object value = null;

        if (settingsItem != null) {
            // A caller-supplied default wins over the item's own default, but only at this level.
            // For example, fanEngagementGeo passes false, so a config whose JSON lacks
            // geo_block_gamecenter and has no parents returns false, while geoBlockGameCenter
            // returns the item default true.
            fallbackValue = (defaultSettingValue != null) ? defaultSettingValue : settingsItem.defaultValue;
            value = settingsItem.value;
        }

        // Parents are asked through the one-argument overload, so the caller's default is not
        // passed on and each parent applies its own item defaults.
        if (value == null) {
            List parents = this.getParents();
            if (parents != null && parents.size() > 0) {
                Iterator iterator = parents.iterator();

                while (iterator.hasNext()) {
                    UIConfig parent = (UIConfig) iterator.next();
                    value = parent.getSettingValue(key);
                    if (value != null) {
                        break;
                    }
                }
            }
        }

        // For the boolean keys that Settings always registers, the item default is non-null, so
        // this returns non-null for them and the casting getters below do not unbox a null.
        return value != null ? value : fallbackValue;
    }

    /**
     * Same lookup with no caller default, so the item's default or a parent's answer decides the
     * result.
     */
    public Object getSettingValue(String key) {
        return this.getSettingValue(key, null);
    }

    /**
     * String-valued settings register null as their default, so this returns null when neither
     * this config nor any parent sets the key; a non-string JSON value is stored in its string
     * form by optString.
     */
    public String getCurrentEventUuid() {
        return (String) this.getSettingValue("current_event_uuid");
    }

    public String getSelectedTabId() {
        return (String) this.getSettingValue("selected_tab_id");
    }

    public String getRootPanelId() {
        return (String) this.getSettingValue("root_panel_id");
    }

    /**
     * Each boolean getter like this one unboxes the result directly. The key it reads is always
     * registered by Settings with a true or false default, so the value is non-null whenever
     * settings was built from non-null JSON, as createSettings ensures.
     */
    public boolean isCanAndroidPay() {
        return (Boolean) this.getSettingValue("can_android_pay");
    }

    public boolean isCanVisaCheckout() {
        return (Boolean) this.getSettingValue("can_visa_checkout");
    }

    public boolean isCanTicketVisaCheckout() {
        return (Boolean) this.getSettingValue("can_ticket_visa_checkout");
    }

    /**
     * can_virtual_money is the one key that Settings registers only when the JSON contains it.
     * Without it, every level may answer null, and the instanceof check turns that, or any
     * non-Boolean value, into false.
     */
    public boolean isCanVirtualMoney() {

        Object canVirtualMoneyObj = this.getSettingValue("can_virtual_money");
        return canVirtualMoneyObj != null && canVirtualMoneyObj instanceof Boolean ? (Boolean) canVirtualMoneyObj : false;
    }

    public boolean isCanVirtualMoneyTransfer() {
        return (Boolean) this.getSettingValue("can_virtual_money_transfer");
    }

    public boolean isCanTransferMultiple() {
        return (Boolean) this.getSettingValue("can_transfer_multiple");
    }

    public boolean isCanRecommend() {
        return (Boolean) this.getSettingValue("can_recommend");
    }

    /**
     * Reads the "can_scan" key, whose item default is true.
     */
    public boolean isHasTicketScan() {
        return (Boolean) this.getSettingValue("can_scan");
    }

    public boolean isHasTicketCard() {
        return (Boolean) this.getSettingValue("has_ticket_card");
    }

    public boolean isHasParkingCard() {
        return (Boolean) this.getSettingValue("has_parking_card");
    }

    public boolean isHasFoodAndDrinkCard() {
        return (Boolean) this.getSettingValue("has_food_card");
    }

    public boolean isHasMerchCard() {
        return (Boolean) this.getSettingValue("has_merchandise_card");
    }

    /**
     * Any null or non-Boolean result yields false rather than a ClassCastException or
     * NullPointerException.
     */
    public boolean hasAccessibility() {
        Object result = this.getSettingValue("has_accessibility");
        return result instanceof Boolean ? (Boolean) result : false;
    }

    /**
     * True when either the food or the merchandise card is on; the merchandise lookup is skipped
     * when the food card is already true.
     */
    public boolean hasOrdersCard() {
        return this.isHasFoodAndDrinkCard() || this.isHasMerchCard();
    }

    public boolean isHasLoyaltyCard() {
        return (Boolean) this.getSettingValue("has_loyalty_card");
    }

    /**
     * The has_menu_panel item is filled from "android_has_menu_panel" when present, otherwise from
     * "has_menu_panel", with default true; a null or non-Boolean result gives false here.
     */
    public boolean isHasMenuPanel() {

        Object hasMenuPanel = this.getSettingValue("has_menu_panel");
        return hasMenuPanel != null && hasMenuPanel instanceof Boolean ? (Boolean) hasMenuPanel : false;
    }

    /**
     * Same platform-specific precedence: "android_has_tab_bar" is read before "has_tab_bar", with
     * default true.
     */
    public boolean isHasTabBar() {
        return (Boolean) this.getSettingValue("has_tab_bar");
    }

    public boolean isHasGameDayPanel() {
        return (Boolean) this.getSettingValue("has_gameday_panel");
    }

    /**
     * Reads the same key as fanEngagementGeo but keeps the item default true when no level sets
     * it.
     */
    public boolean geoBlockGameCenter() {
        return (Boolean) this.getSettingValue("geo_block_gamecenter");
    }

    /**
     * The false default replaces only this config's own default. If this config lacks the key and
     * has no parents, the result is false. If it has a parent that also lacks the key, the parent
     * answers with its own default true.
     */
    public boolean fanEngagementGeo() {
        return (Boolean) this.getSettingValue("geo_block_gamecenter", false);
    }

    public boolean isHasLightShow() {
        return (Boolean) this.getSettingValue("has_lightshow");
    }

    /**
     * The item is stored through optBoolean, so a non-boolean JSON value such as an array becomes
     * false.
     */
    public boolean isHasLocationServiceTypes() {
        return (Boolean) this.getSettingValue("location_service_types");
    }

    public boolean isHasClosedCaptions() {
        return (Boolean) this.getSettingValue("has_closed_captions");
    }

    public boolean shouldPostSeatPickerConfirm() {
        return (Boolean) this.getSettingValue("should_post_seat_picker_confirm");
    }

    public boolean shouldPreSeatPickerConfirm() {
        return (Boolean) this.getSettingValue("should_pre_seat_picker_confirm");
    }

    public boolean shouldUseMeridianAnalytics() {
        return (Boolean) this.getSettingValue("should_use_meridian_analytics");
    }

    public boolean shouldUseListSeatPickerSection() {
        return (Boolean) this.getSettingValue("should_use_list_seat_picker_section");
    }

    public boolean shouldSeatPanelHideSeatInfo() {
        return (Boolean) this.getSettingValue("seat_panel_should_hide_seat_info");
    }

    public boolean shouldSeatPanelHideRowInfo() {
        return (Boolean) this.getSettingValue("seat_panel_should_hide_row_info");
    }

    public boolean canSkipSeatPicker() {
        return (Boolean) this.getSettingValue("can_skip_seat_picker");
    }

    public boolean shouldShowWalkUpInfo() {
        return (Boolean) this.getSettingValue("should_show_walk_up_info");
    }

    public boolean shouldShowPickupInfo() {
        return (Boolean) this.getSettingValue("should_show_pickup_info");
    }

    public boolean canWidgets2() {
        return (Boolean) this.getSettingValue("can_widgets2");
    }

    public boolean canTips() {
        return (Boolean) this.getSettingValue("can_tips");
    }

    /**
     * The item default is -1.0. A value that optDouble cannot read as a number is stored as NaN,
     * which is non-null and so is returned as it is.
     */
    public Double getNearbyVenuesThreshold() {
        return (Double) this.getSettingValue("nearbyVenuesThreshold");
    }

    public boolean hasNutrition() {
        return (Boolean) this.getSettingValue("has_nutrition");
    }

    /**
     * Own URL first, then the parents depth-first; a parent's empty string is non-null and ends
     * the search.
     */
    public String getContentBaseUrl() {

        String contentBaseUrl;
        // createContentBaseUrl yields "" rather than null when the key or its "url" field is
        // missing, so this length test, not a null test, decides whether this config has its own
        // URL.
        if (Utils.Str.lenght(this.contentBaseUrl) > 0) {
            contentBaseUrl = this.contentBaseUrl;
        } else {
            List parents = this.getParents();
            if (parents != null && parents.size() > 0) {
                Iterator iterator = parents.iterator();

                while (iterator.hasNext()) {
                    UIConfig parent = (UIConfig) iterator.next();
                    contentBaseUrl = parent.getContentBaseUrl();
                    if (contentBaseUrl != null) {
                        return contentBaseUrl;
                    }
                }
            }
            // Reached when no parent answered; the result is null even if this config held an
            // empty string.
            contentBaseUrl = null;
        }

        return contentBaseUrl;
    }

    /**
     * The search runs depth-first over the parent chain. With parents [A, B] and A's own parent R,
     * the order is this config, A, R, then B, and the first non-null object wins whole, with no
     * fields merged across levels. A "stand_settings" key holding a non-object still produces a
     * non-null StandSettings, which stops the search.
     */
    public UIConfig.StandSettings getStandSettings() {

        UIConfig.StandSettings standSettings = null;

        if (this.standSettings != null) {
            standSettings = this.standSettings;
        }

        if (standSettings == null) {
            List parents = this.getParents();
            if (parents != null && parents.size() > 0) {
                Iterator iterator = parents.iterator();

                while (iterator.hasNext()) {
                    UIConfig parent = (UIConfig) iterator.next();
                    standSettings = parent.getStandSettings();
                    if (standSettings != null) {
                        break;
                    }
                }
            }
        }

        return standSettings;
    }

    /**
     * Same depth-first search as getStandSettings; the first non-null ScheduleSettings wins whole.
     */
    public UIConfig.ScheduleSettings getScheduleSettings() {

        UIConfig.ScheduleSettings scheduleSettings = null;

        if (this.scheduleSettings != null) {
            scheduleSettings = this.scheduleSettings;
        }

        if (scheduleSettings == null) {
            List parents = this.getParents();
            if (parents != null && parents.size() > 0) {
                Iterator iterator = parents.iterator();

                while (iterator.hasNext()) {
                    UIConfig parent = (UIConfig) iterator.next();
                    scheduleSettings = parent.getScheduleSettings();
                    if (scheduleSettings != null) {
                        break;
                    }
                }
            }
        }

        return scheduleSettings;
    }

    /**
     * Same depth-first search for ExperienceSettings.
     */
    public UIConfig.ExperienceSettings getExperienceSettings() {

        UIConfig.ExperienceSettings experienceSettings = null;

        if (this.experienceSettings != null) {
            experienceSettings = this.experienceSettings;
        }

        if (experienceSettings == null) {
            List parents = this.getParents();
            if (parents != null && parents.size() > 0) {
                Iterator iterator = parents.iterator();

                while (iterator.hasNext()) {
                    UIConfig parent = (UIConfig) iterator.next();
                    experienceSettings = parent.getExperienceSettings();
                    if (experienceSettings != null) {
                        break;
                    }
                }
            }
        }

        return experienceSettings;
    }

    /**
     * Entries that are missing or are not JSON objects count as absent, and the parents are asked.
     * The map came from "content_base"."panel" for v2, or from "content_base_panel" otherwise.
     */
    public JSONObject getContentBasePanelItem(String item) {

        JSONObject jsonItem = null;

        if (this.contentBasePanel != null) {
            Object contentPanelData = this.contentBasePanel.get(item);
            if (contentPanelData != null && contentPanelData instanceof JSONObject) {
                jsonItem = (JSONObject) contentPanelData;
            }
        }

        if (jsonItem == null) {
            List parents = this.getParents();
            if (parents != null && parents.size() > 0) {
                Iterator iterator = parents.iterator();

                while (iterator.hasNext()) {
                    UIConfig parent = (UIConfig) iterator.next();
                    jsonItem = parent.getContentBasePanelItem(item);
                    if (jsonItem != null) {
                        break;
                    }
                }
            }
        }

        return jsonItem;
    }

    /**
     * Panels come from "panels" or, when that key is absent, "content_panels"; a non-object entry
     * is passed over in favour of a parent's.
     */
    public JSONObject getContentPanel(String panelName) {

        JSONObject jsonItem = null;

        if (this.contentPanels != null) {
            Object contentPanelData = this.contentPanels.get(panelName);
            if (contentPanelData != null && contentPanelData instanceof JSONObject) {
                jsonItem = (JSONObject) contentPanelData;
            }
        }

        if (jsonItem == null) {
            List parents = this.getParents();
            if (parents != null && parents.size() > 0) {
                Iterator iterator = parents.iterator();

                while (iterator.hasNext()) {
                    UIConfig parent = (UIConfig) iterator.next();
                    jsonItem = parent.getContentPanel(panelName);
                    if (jsonItem != null) {
                        break;
                    }
                }
            }
        }

        return jsonItem;
    }

    /**
     * Widgets come from "widgets" or "content_widgets" and follow the same lookup rules as panels.
     */
    public JSONObject getContentWidget(String widgetName) {

        JSONObject jsonItem = null;

        if (this.contentWidgets != null) {
            Object contentWidgetData = this.contentWidgets.get(widgetName);
            if (contentWidgetData != null && contentWidgetData instanceof JSONObject) {
                jsonItem = (JSONObject) contentWidgetData;
            }
        }

        if (jsonItem == null) {
            List parents = this.getParents();
            if (parents != null && parents.size() > 0) {
                Iterator iterator = parents.iterator();

                while (iterator.hasNext()) {
                    UIConfig parent = (UIConfig) iterator.next();
                    jsonItem = parent.getContentWidget(widgetName);
                    if (jsonItem != null) {
                        break;
                    }
                }
            }
        }

        return jsonItem;
    }

    /**
     * Messages come from the "content_components" section of the JSON.
     */
    public JSONObject getContentMessage(String messageName) {

        JSONObject jsonItem = null;

        if (this.contentMessages != null) {
            Object contentMessageData = this.contentMessages.get(messageName);
            if (contentMessageData != null && contentMessageData instanceof JSONObject) {
                jsonItem = (JSONObject) contentMessageData;
            }
        }

        if (jsonItem == null) {
            List parents = this.getParents();
            if (parents != null && parents.size() > 0) {
                Iterator iterator = parents.iterator();

                while (iterator.hasNext()) {
                    UIConfig parent = (UIConfig) iterator.next();
                    jsonItem = parent.getContentMessage(messageName);
                    if (jsonItem != null) {
                        break;
                    }
                }
            }
        }

        return jsonItem;
    }

    /**
     * Cards follow the same rules: a non-object or missing entry defers to the parents in order.
     */
    public JSONObject getCard(String cardName) {

        JSONObject jsonItem = null;

        if (this.cards != null) {
            Object cardData = this.cards.get(cardName);
            if (cardData != null && cardData instanceof JSONObject) {
                jsonItem = (JSONObject) cardData;
            }
        }

        if (jsonItem == null) {
            List parents = this.getParents();
            if (parents != null && parents.size() > 0) {
                Iterator iterator = parents.iterator();

                while (iterator.hasNext()) {
                    UIConfig parent = (UIConfig) iterator.next();
                    jsonItem = parent.getCard(cardName);
                    if (jsonItem != null) {
                        break;
                    }
                }
            }
        }

        return jsonItem;
    }

    /**
     * Returns the first spec found for the name in this config or its ancestors, in depth-first
     * order, or null when none has one.
     */
    public UIConfig.ConfigImageSpec getImageSpec(String imageName) {

        UIConfig.ConfigImageSpec is = this.contentImages.get(imageName);

        if (is == null) {
            List parents = this.getParents();
            if (parents != null && parents.size() > 0) {
                Iterator iterator = parents.iterator();

                while (iterator.hasNext()) {
                    UIConfig parent = (UIConfig) iterator.next();
                    is = parent.getImageSpec(imageName);
                    if (is != null) {
                        break;
                    }
                }
            }
        }

        return is;
    }

    /**
     * Values must be strings, since the cast throws ClassCastException for other JSON types.
     */
    public String getContentString(String key) {

        String s = null;

        if (this.contentString != null) {
            s = (String) this.contentString.get(key);
        }

        // An own value of zero length, such as "", is passed over and the parents are asked.
        if (Utils.Str.lenght(s) == 0) {
            List parents = this.getParents();
            if (parents != null && parents.size() > 0) {
                Iterator iterator = parents.iterator();

                while (iterator.hasNext()) {
                    UIConfig parent = (UIConfig) iterator.next();
                    s = parent.getContentString(key);
                    // A parent's "" is non-null and ends the search. A null from the last parent
                    // replaces this config's own "", so the result can be "", null or a found
                    // string.
                    if (s != null) {
                        break;
                    }
                }
            }
        }

        return s;
    }

    /**
     * The default applies only to null; an empty string found in the chain is returned as "".
     */
    public String getContentString(String key, String defaultValue) {

        String value = this.getContentString(key);
        if (value == null) {
            value = defaultValue;
        }

        return value;
    }

    /**
     * Same rules as getContentString, applied to the color map.
     */
    public String getContentColor(String key) {

        String s = null;

        if (this.colors != null) {
            s = (String) this.colors.get(key);
        }

        if (Utils.Str.lenght(s) == 0) {
            List parents = this.getParents();
            if (parents != null && parents.size() > 0) {
                Iterator iterator = parents.iterator();

                while (iterator.hasNext()) {
                    UIConfig parent = (UIConfig) iterator.next();
                    s = parent.getContentColor(key);
                    if (s != null) {
                        break;
                    }
                }
            }
        }

        return s;
    }

    /**
     * The default applies only when the whole chain yields null.
     */
    public String getContentColor(String key, String defaultValue) {

        String value = this.getContentColor(key);
        if (value == null) {
            value = defaultValue;
        }

        return value;
    }

    /**
     * Actions that are missing or not JSON objects count as absent, and the parents are searched
     * in order.
     */
    public JSONObject getAction(String actionName) {

        JSONObject actionJsonData = null;

        if (this.actions != null) {
            Object actionData = this.actions.get(actionName);
            if (actionData != null && actionData instanceof JSONObject) {
                actionJsonData = (JSONObject) actionData;
            }
        }

        if (actionJsonData == null) {
            List parents = this.getParents();
            if (parents != null && parents.size() > 0) {
                Iterator iterator = parents.iterator();

                while (iterator.hasNext()) {
                    UIConfig uiConfig = (UIConfig) iterator.next();
                    actionJsonData = uiConfig.getAction(actionName);
                    if (actionJsonData != null) {
                        break;
                    }
                }
            }
        }

        return actionJsonData;
    }

    // Absolute URLs are returned as they are; relative ones are prefixed with the content base URL.
    public String getConfigEntryUrl(String url) {

        // Resolved first so that both the relative branch and the exception branch can use it; it
        // is null when no config in the chain has a base URL.
        String configContentBaseUrl = this.getContentBaseUrl();

        try {
            // A null url skips parsing and leads to the final null.
            URL u = url != null ? new URL(url) : null;
            // A string that the URL constructor accepts and whose host is non-null comes back
            // unchanged, without the base URL.
            if (u != null && u.getHost() != null) {
                return url;
            }

            if (configContentBaseUrl != null && url != null) {
                // The join adds no separator: base "B/" with path "img/a.png" gives "B/img/a.png",
                // while base "B" gives "Bimg/a.png", so the slash must come from the data.
                return String.format("%s%s", configContentBaseUrl, url);
            }
        } catch (MalformedURLException e) {
            if (configContentBaseUrl != null && url != null) {
                return String.format("%s%s", configContentBaseUrl, url);
            }
        }

        // Returned when url is null or when no base URL could be found.
        return null;
    }

    /**
     * Returns this config's own tab bar, or else the first one found among the ancestors.
     */
    public JSONObject getTabBar() {

        JSONObject jsonItem = null;
        if (this.tabBar != null) {
            jsonItem = this.tabBar;
        }

        if (jsonItem == null) {
            List parents = this.getParents();
            if (parents != null && parents.size() > 0) {
                Iterator iterator = parents.iterator();

                while (iterator.hasNext()) {
                    UIConfig parent = (UIConfig) iterator.next();
                    jsonItem = parent.getTabBar();
                    if (jsonItem != null) {
                        break;
                    }
                }
            }
        }

        return jsonItem;
    }

    /**
     * Order-state images are keyed by state name and searched through the parents like the content
     * images.
     */
    public UIConfig.ConfigImageSpec getOrderStateImage(String state) {

        UIConfig.ConfigImageSpec is = this.orderImages.get(state);

        if (is == null) {
            List parents = this.getParents();
            if (parents != null && parents.size() > 0) {
                Iterator iterator = parents.iterator();

                while (iterator.hasNext()) {
                    UIConfig parent = (UIConfig) iterator.next();
                    is = parent.getOrderStateImage(state);
                    if (is != null) {
                        break;
                    }
                }
            }
        }

        return is;
    }

    // Resolves a dot-separated path (e.g. "a.b.c") against the raw config data.
    public Object getReferenceData(String source) {

        Object data = null;
        // Worked example: "a.b.c" splits into [a, b, c]. jsonData.a is taken, the loop walks into
        // b, and c is read from there. With a single segment "x", the value is read from jsonData
        // itself. A segment that is not a JSON
        // object ends the walk, and the parents are asked.
        String[] ranges = source.split("\\.");
        int rangesCount = ranges.length;
        String referenceName = ranges[rangesCount - 1];
        // With more than one segment, the first is read before the loop, which is why the loop
        // starts at index 1 and stops before the last segment, the name that is finally read.
        JSONObject currentJsonObject = rangesCount > 1 ? this.jsonData.optJSONObject(ranges[0]) : this.jsonData;

        int i;

        for (i = 1; i < rangesCount - 1 && currentJsonObject != null; ++i) {
            String currentRange = ranges[i];
            currentJsonObject = currentJsonObject.optJSONObject(currentRange);
        }

        if (currentJsonObject != null) {
            // opt returns JSONObject.NULL for an explicit JSON null, which is non-null, so such a
            // value is returned and the parents are not asked.
            data = currentJsonObject.opt(referenceName);
        }

        // Parents get the full original path, not the remainder, so each walks the same path
        // through its own JSON.
        if (data == null) {
            List parents = this.getParents();
            if (parents != null && parents.size() > 0) {
                Iterator iterator = parents.iterator();

                while (iterator.hasNext()) {
                    UIConfig parent = (UIConfig) iterator.next();
                    data = parent.getReferenceData(source);
                    if (data != null) {
                        break;
                    }
                }
            }
        }

        return data;
    }

    /**
     * True when either the current venue or the stand settings found in the chain say so; each
     * side counts as false when its source is missing.
     */
    public boolean isStandUsesSeatLocationEx() {

        boolean venueStandUsesSeatLocation = false;
        boolean configStandUsesSeatLocation = false;

        Venue currentVenue = null;

        // When Venues has no instance or no current venue, only the config decides.
        if (Venues.getInstance() != null) {
            currentVenue = Venues.getInstance().getCurrentVenue();
        }

        if (currentVenue != null) {
            venueStandUsesSeatLocation = currentVenue.isStandUsesSeatLocation();
        }

        UIConfig.StandSettings standSettings = this.getStandSettings();
        if (standSettings != null) {
            configStandUsesSeatLocation = standSettings.isUsesSeatLocation();
        }

        return venueStandUsesSeatLocation || configStandUsesSeatLocation;
    }

    /**
     * Called anew by every lookup with the descriptor's parent names; the order of the returned
     * list sets the order in which parents are searched.
     */
    private List getParents() {
        return UIConfigs.getInstance().getConfigs(this.parentConfigs);
    }

    // Sorts configs by descending priority.
    @Override
    public int compareTo(UIConfig another) {

        // A missing descriptor counts as priority 0.
        Integer priority = this.descriptor != null ? (new Integer(this.descriptor.getPriority())) : 0;
        Integer anotherPriority = another.getDescriptor() != null ? (new Integer(another.getDescriptor().getPriority())) : 0;

        // The arguments are reversed: this at 5 and another at 2 gives 2.compareTo(5) = -1, which
        // places this first; equal priorities compare as 0.
        return anotherPriority.compareTo(priority);
    }

    /**
     * data must be non-null, since its methods are called on it directly.
     */
    public static UIConfig createUIConfig(JSONObject data) {

        // Read from the core UI service at build time and stored in the config; only the exact
        // string "v2" selects the newer key layout.
        String classVersion = CoreUIModule.getInstance().getCoreUIService().uiConfigClassVersion;

        UIConfig.ConfigDescriptor descriptor = UIConfig.ConfigDescriptor.create(data.optJSONObject("descriptor"));
        UIConfig.Settings settings = createSettings(data, classVersion);
        String contentBaseUrl = createContentBaseUrl(data, classVersion);
        Map<String, Object> contentBasePanel = createContentBasePanel(data, classVersion);
        Map<String, ConfigImageSpec> orderImages = optOrderImages(data);
        Map<String, UIConfig.ConfigImageSpec> contentImages = createImages(data);
        Map<String, Object> contentString = createString(data);
        Map<String, Object> contentPanels = createPanels(data);
        Map<String, Object> contentWidgets = createWidgets(data);
        Map<String, Object> contentMessages = Utils.JSON.optMap(data, "content_components");
        Map<String, Object> cards = Utils.JSON.optMap(data, "cards");
        Map<String, Object> actions = Utils.JSON.optMap(data, "actions");
        JSONObject tabBar = null;
        // has() is true even when the value is not an object. optJSONObject then yields null and
        // tabBar stays null, so the parents are asked for it.
        if (data.has("tabbar")) {
            tabBar = data.optJSONObject("tabbar");
        }

        UIConfig.StandSettings standSettings = null;
        // A present key always creates a StandSettings, even if its value is not a JSON object.
        // The constructor then leaves every field at its Java default, false and a null color,
        // which differs from the defaults passed when an object is given.
        if (data.has("stand_settings")) {
            standSettings = new UIConfig.StandSettings(data.optJSONObject("stand_settings"));
        }

        UIConfig.ScheduleSettings scheduleSettings = null;
        if (data.has("schedule_settings")) {
            scheduleSettings = new UIConfig.ScheduleSettings(data.optJSONObject("schedule_settings"));
        }

        UIConfig.ExperienceSettings experienceSettings = null;
        // For experience, a non-object value still gives paymentInfoEnabled true, because that
        // field is initialised before the constructor body runs.
        if (data.has("experience")) {
            experienceSettings = new UIConfig.ExperienceSettings(data.optJSONObject("experience"));
        }

        Map<String, Object> colors = createColors(data);
        // May be null when the descriptor had no "parent" value of a usable type.
        String[] parentConfigs = descriptor.getParents();

        return new UIConfig(descriptor
                , settings
                , contentBaseUrl
                , contentImages
                , orderImages
                , contentString
                , contentBasePanel
                , contentPanels
                , contentWidgets
                , contentMessages
                , cards
                , actions
                , colors
                , tabBar
                , standSettings
                , scheduleSettings
                , experienceSettings
                , data
                , classVersion
                , parentConfigs);
    }

    /**
     * "images" is chosen whenever that key exists, and "content_images" is read only when "images"
     * is absent.
     */
    private static Map<String, ConfigImageSpec> createImages(JSONObject data) {

        String imagesKey;
        if (data.has("images")) {
            imagesKey = "images";
        } else {
            imagesKey = "content_images";
        }

        Map<String, UIConfig.ConfigImageSpec> contentImages = new HashMap();
        Map<String, Object> imagesData = Utils.JSON.optMap(data, imagesKey);
        Set<String> keys = imagesData.keySet();
        Iterator<String> iterator = keys.iterator();

        while (iterator.hasNext()) {
            String key = iterator.next();
            Object imageData = imagesData.get(key);
            // Entries that are not JSON objects are dropped, so getImageSpec never sees them.
            if (imageData != null && imageData instanceof JSONObject) {
                UIConfig.ConfigImageSpec cis = new UIConfig.ConfigImageSpec((JSONObject) imageData);
                contentImages.put(key, cis);
            }
        }

        return contentImages;
    }

    /**
     * The same has() choice between "strings" and "content_strings".
     */
    private static Map<String, Object> createString(JSONObject data) {
        return data.has("strings") ? Utils.JSON.optMap(data, "strings") : Utils.JSON.optMap(data, "content_strings");
    }

    /**
     * The same has() choice between "colors" and "content_colors".
     */
    private static Map<String, Object> createColors(JSONObject data) {
        return data.has("colors") ? Utils.JSON.optMap(data, "colors") : Utils.JSON.optMap(data, "content_colors");
    }

    /**
     * Only "v2" reads the nested "content_base"."panel"; any other version reads the top-level
     * "content_base_panel".
     */
    private static Map<String, Object> createContentBasePanel(JSONObject data, String classVersion) {
        return classVersion.equals("v2") ? Utils.JSON.optMap(data.optJSONObject("content_base"), "panel") : Utils.JSON.optMap(data, "content_base_panel");
    }

    /**
     * "panels" is preferred whenever present; otherwise "content_panels" is read.
     */
    private static Map<String, Object> createPanels(JSONObject data) {
        return data.has("panels") ? Utils.JSON.optMap(data, "panels") : Utils.JSON.optMap(data, "content_panels");
    }

    /**
     * "widgets" is preferred whenever present; otherwise "content_widgets" is read.
     */
    private static Map<String, Object> createWidgets(JSONObject data) {
        return data.has("widgets") ? Utils.JSON.optMap(data, "widgets") : Utils.JSON.optMap(data, "content_widgets");
    }

    /**
     * For versions other than "v2", the setting keys are read from the top level of the config
     * JSON.
     */
    private static UIConfig.Settings createSettings(JSONObject data, String classVersion) {

        // For v2, a missing "settings" object is read as an empty one, so every item gets its
        // default, as in a v1 config.
        JSONObject object = classVersion.equals("v2") ? data.optJSONObject("settings") : data;
        UIConfig.Settings settings = new UIConfig.Settings(object != null ? object : new JSONObject());

        return settings;
    }

    private static String createContentBaseUrl(JSONObject data, String classVersion) {

        String contentBaseUrl;
        if (classVersion.equals("v2")) {
            JSONObject cbData = data.optJSONObject("content_base");
            if (cbData != null) {
                // optString gives "" when "url" is absent, which getContentBaseUrl treats like no
                // URL.
                contentBaseUrl = cbData.optString("url");
            } else {
                contentBaseUrl = null;
            }
        } else {
            // optString gives "" here too when "content_base_url" is absent.
            contentBaseUrl = data.optString("content_base_url");
        }

        return contentBaseUrl;
    }

    /**
     * Same filtering as createImages, over "my_orders_detail_images" only and with no alternate
     * key.
     */
    private static Map<String, UIConfig.ConfigImageSpec> optOrderImages(JSONObject data) {

        Map<String, UIConfig.ConfigImageSpec> orderImages = new HashMap();
        Map<String, Object> imagesData = Utils.JSON.optMap(data, "my_orders_detail_images");
        Set<String> keys = imagesData.keySet();
        Iterator<String> iterator = keys.iterator();

        while (iterator.hasNext()) {
            String key = iterator.next();
            Object imageData = imagesData.get(key);
            if (imageData != null && imageData instanceof JSONObject) {
                UIConfig.ConfigImageSpec cis = new UIConfig.ConfigImageSpec((JSONObject) imageData);
                orderImages.put(key, cis);
            }
        }

        return orderImages;
    }

    /**
     * Declared inside UIConfig, so every unqualified List in this class means this type, not
     * java.util.List; getParents returns it.
     */
    public static class List extends ArrayList<UIConfig> {

        private static final long serialVersionUID = 1L;

        public List() {
        }

        /**
         * Builds one config per array element, in array order; a null array gives an empty list.
         */
        public List(JSONArray list) {

            int count = list != null ? list.length() : 0;

            for(int index = 0; index < count; ++index) {
                UIConfig config = UIConfig.createUIConfig(list.optJSONObject(index));
                if (config != null) {
                    this.add(config);
                }
            }

        }
    }

    /**
     * Wraps one image JSON object. url and heightRatio are read once in the constructor and the
     * setters may replace them later, while getData still returns the original JSON.
     */
    public static class ConfigImageSpec {

        private JSONObject data;
        private String url;
        private double heightRatio;

        public ConfigImageSpec(JSONObject data) {
            this.data = data;
            if (data != null) {
                // optString gives "" when "url" is missing.
                this.url = data.optString("url");

                JSONObject sizeRatio = data.optJSONObject("size-ratio");

                double wRatio;
                if (sizeRatio != null) {
                    // optDouble yields NaN for a missing "h", and NaN > 0 is false, so a missing,
                    // zero or negative h falls through to w.
                    double hRatio = sizeRatio.optDouble("h");
                    if (hRatio > 0.0D) {
                        this.heightRatio = hRatio;
                    } else {
                        wRatio = sizeRatio.optDouble("w");
                        if (wRatio > 0.0D) {
                            // The ratio is taken as the reciprocal of w: {"w": 2} gives 0.5, {"h":
                            // 1.5, "w": 2} gives 1.5 because h wins, and no usable key leaves 0.0.
                            this.heightRatio = 1.0D / wRatio;
                        }
                    }
                }
            }

        }

        /**
         * Resolves against the config that UIConfigs currently returns, not necessarily the one
         * this spec came from. It returns "" when there is none, and otherwise whatever
         * getConfigEntryUrl returns, which can be null.
         */
        public String getAbsoluteUrl() {
            return UIConfigs.getInstance().getConfig() != null ? UIConfigs.getInstance().getConfig().getConfigEntryUrl(this.url) : "";
        }

        public void setHeightRatio(double heightRatio) {
            this.heightRatio = heightRatio;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return this.url;
        }

        public double getHeightRatio() {
            return this.heightRatio;
        }

        public JSONObject getData() {
            return this.data;
        }
    }

    /**
     * Parsed from the "descriptor" object; its fields are set only by the constructor.
     */
    public static class ConfigDescriptor {

        private String name;
        /**
         * Parent config names in search order; null when the descriptor gave none.
         */
        private String[] parents;
        /**
         * Higher values sort earlier in compareTo; the default is 0.
         */
        private int priority;
        /**
         * Each element is one condition entry; create wraps a single object into a one-element
         * array.
         */
        private JSONArray conditions;

        public ConfigDescriptor(String name
                , String[] parents
                , int priority
                , JSONArray conditions) {

            this.name = name;
            this.parents = parents;
            this.priority = priority;
            this.conditions = conditions;
        }

        public String getName() {
            return this.name;
        }

        public String[] getParents() {
            return this.parents;
        }

        public int getPriority() {
            return this.priority;
        }

        public JSONArray getConditions() {
            return this.conditions;
        }

        // Matches when there are no conditions or when any one condition entry matches.
        protected boolean matchesConditions() {
            // Null conditions match, but a present empty array matches nothing, since the loop
            // finds no entry and the result is then set to false.
            boolean matches = true;
            if (this.conditions != null) {
                for (int i = 0; i < this.conditions.length(); ++i) {
                    JSONObject conditionEntry = this.conditions.optJSONObject(i);
                    boolean matchCondition = this.matchConditionEntry(conditionEntry);
                    if (matchCondition) {
                        return matches;
                    }
                }

                matches = false;
            }

            return matches;
        }

        // An entry matches only when all of its keys match.
        private boolean matchConditionEntry(JSONObject condition) {

            // An empty entry object has no keys and therefore matches.
            boolean matches = true;

            for (Iterator keysIterator = condition.keys(); keysIterator.hasNext(); ) {
                String key = (String) keysIterator.next();
                Object value = condition.opt(key);
                boolean matchCondition = this.matchCondition(key, value);
                if (!matchCondition) {
                    matches = false;
                    break;
                }
            }

            return matches;
        }

        /**
         * Keys fall into three kinds: "intro" and "location" are handled here, any other key goes
         * to a registered handler, and with no handler that key fails.
         */
        private boolean matchCondition(String conditionKey, Object conditionValue) {

            boolean result = true;

            java.util.List<UIConfigs.ConfigConditionHandler> conditionHandlers = UIConfigs.getInstance().getConditionHandlers();

            if (conditionKey.equals("intro")) {

                // True while the first-launch intro is not complete, so {"intro": true} matches
                // before the intro is finished and {"intro": false} after it; the value must be a
                // JSON boolean for the cast.
                boolean appIntro = !com.cynetor.vncoredata.data.Settings.getInstance().isFirstLaunchIntroComplete();
                boolean keyValue = (Boolean) conditionValue;
                if (appIntro != keyValue) {
                    result = false;
                }

            } else if (conditionKey.equals("location")) {

                // The value must be a JSON object for the cast in matchLocationConditionKey.
                result = this.matchLocationConditionKey(conditionValue);

            } else {

                // Only the first registered handler is asked.
                if (conditionHandlers.size() > 0) {

                    Iterator iterator = conditionHandlers.iterator();
                    if (iterator.hasNext()) {
                        UIConfigs.ConfigConditionHandler handler = (UIConfigs.ConfigConditionHandler) iterator.next();
                        result = handler.matchCondition(conditionKey, conditionValue);
                    } else {
                        result = false;
                    }

                } else {
                    result = false;
                }
            }

            return result;
        }

        /**
         * Either part is enough: a matching map_id returns true before venue_uuid is looked at,
         * and missing keys or no match give false.
         */
        private boolean matchLocationConditionKey(Object conditionValue) {

            JSONObject jsonConditionValue = (JSONObject) conditionValue;
            // optString with a null default keeps a missing key as null, so the map check is
            // skipped instead of comparing against "".
            String condMapId = jsonConditionValue.optString("map_id", null);
            String condVenueUuid;

            if (condMapId != null) {
                MeridianLocation location = Meridian.getInstance().getLocation();
                // No location or no map makes locationMapId null, which equals no condition
                // string.
                String locationMapId = location != null && location.getMap() != null ? location.getMap().getId() : null;
                if (condMapId.equals(locationMapId)) {
                    return true;
                }
            }

            condVenueUuid = jsonConditionValue.optString("venue_uuid", null);
            if (condVenueUuid != null) {
                // Compares with the venue the user is inside, not with the current venue used by
                // isStandUsesSeatLocationEx.
                Venue insideVenue = Venues.getInstance().getInsideVenue();
                String insideVenueUuid = insideVenue != null ? insideVenue.getUuid() : null;
                if (condVenueUuid.equals(insideVenueUuid)) {
                    return true;
                }
            }

            return false;
        }

        /**
         * Null data yields a descriptor with no name, no parents, priority 0 and no conditions,
         * which matchesConditions treats as a match.
         */
        public static UIConfig.ConfigDescriptor create(JSONObject data) {

            String name = null;
            String[] parents = null;
            int priority = 0;
            JSONArray conditions = null;

            if (data != null) {

                name = Utils.JSON.optString(data, "name", null);

                Object parentsData = data.opt("parent");
                if (parentsData != null) {

                    // "parent" may be a single name or an array of names; any other type leaves
                    // parents null.
                    if (parentsData instanceof String) {
                        parents = new String[]{(String) parentsData};
                    } else if (parentsData instanceof JSONArray) {
                        JSONArray parentsJsonArray = (JSONArray) parentsData;
                        parents = new String[parentsJsonArray.length()];

                        for (int i = 0; i < parentsJsonArray.length(); ++i) {
                            // Elements are read as strings in array order, which becomes the
                            // parent search order.
                            parents[i] = parentsJsonArray.optString(i);
                        }
                    }
                }

                priority = Utils.JSON.optInt(data, "priority", 0);
                // An array is used as it is and a single object is wrapped; any other type leaves
                // conditions null, which matches.
                Object allConditions = data.opt("conditions");
                if (allConditions == null) {
                    conditions = null;
                } else if (allConditions instanceof JSONArray) {
                    conditions = (JSONArray) allConditions;
                } else if (allConditions instanceof JSONObject) {
                    JSONObject condition = (JSONObject) allConditions;
                    conditions = new JSONArray();
                    conditions.put(condition);
                }
            }

            return new UIConfig.ConfigDescriptor(name, parents, priority, conditions);
        }
    }

    /**
     * Maps each known setting key to its value and default; a key not listed here has no item at
     * this level and can be answered only by parents.
     */
    public static class Settings {

        private Map<String, UIConfig.SettingsItem> dataItems = new HashMap();

        /**
         * Null data leaves the map empty, so every lookup at this level returns null;
         * createSettings never passes null.
         */
        public Settings(JSONObject data) {
            if (data != null) {

                // Each setting follows one pattern. The value is read only when the key is present
                // and is null otherwise, while the default is fixed in code, so getSettingValue
                // can tell an unset key from an explicit false.
                UIConfig.SettingsItem currentEventUuid;
                if (data.has("current_event_uuid")) {
                    currentEventUuid = new UIConfig.SettingsItem(data.optString("current_event_uuid"), null);
                } else {
                    currentEventUuid = new UIConfig.SettingsItem(null, null);
                }

                this.dataItems.put("current_event_uuid", currentEventUuid);

                UIConfig.SettingsItem selectedTabItem;
                if (data.has("selected_tab_id")) {
                    selectedTabItem = new UIConfig.SettingsItem(data.optString("selected_tab_id"), null);
                } else {
                    selectedTabItem = new UIConfig.SettingsItem(null, null);
                }

                this.dataItems.put("selected_tab_id", selectedTabItem);

                UIConfig.SettingsItem rootPanelItem;
                if (data.has("root_panel_id")) {
                    rootPanelItem = new UIConfig.SettingsItem(data.optString("root_panel_id"), null);
                } else {
                    rootPanelItem = new UIConfig.SettingsItem(null, null);
                }

                this.dataItems.put("root_panel_id", rootPanelItem);

                UIConfig.SettingsItem canAndroidPayItem;
                if (data.has("can_android_pay")) {
                    canAndroidPayItem = new UIConfig.SettingsItem(data.optBoolean("can_android_pay"), false);
                } else {
                    canAndroidPayItem = new UIConfig.SettingsItem(null, false);
                }

                this.dataItems.put("can_android_pay", canAndroidPayItem);

                UIConfig.SettingsItem canVisaCheckoutItem;
                if (data.has("can_visa_checkout")) {
                    canVisaCheckoutItem = new UIConfig.SettingsItem(data.optBoolean("can_visa_checkout"), false);
                } else {
                    canVisaCheckoutItem = new UIConfig.SettingsItem(null, false);
                }

                this.dataItems.put("can_visa_checkout", canVisaCheckoutItem);

                UIConfig.SettingsItem canTicketVisaCheckoutItem;
                if (data.has("can_ticket_visa_checkout")) {
                    canTicketVisaCheckoutItem = new UIConfig.SettingsItem(data.optBoolean("can_ticket_visa_checkout"), false);
                } else {
                    canTicketVisaCheckoutItem = new UIConfig.SettingsItem(null, false);
                }

                this.dataItems.put("can_ticket_visa_checkout", canTicketVisaCheckoutItem);

                UIConfig.SettingsItem canVirtualMoneyItem;
                if (data.has("can_virtual_money")) {
                    canVirtualMoneyItem = new UIConfig.SettingsItem(data.optBoolean("can_virtual_money"), false);
                } else {
                    canVirtualMoneyItem = new UIConfig.SettingsItem(null, false);
                }

                // Unlike the other keys, this item is stored only when the JSON has it; otherwise
                // the object built above is discarded, and isCanVirtualMoney has to cope with a
                // null result.
                if (data.has("can_virtual_money")) {
                    this.dataItems.put("can_virtual_money", canVirtualMoneyItem);
                }

                UIConfig.SettingsItem canVirtualMoneyTransferItem;
                if (data.has("can_virtual_money_transfer")) {
                    // Unlike most payment flags, this one defaults to true.
                    canVirtualMoneyTransferItem = new UIConfig.SettingsItem(data.optBoolean("can_virtual_money_transfer"), true);
                } else {
                    canVirtualMoneyTransferItem = new UIConfig.SettingsItem(null, true);
                }

                this.dataItems.put("can_virtual_money_transfer", canVirtualMoneyTransferItem);

                UIConfig.SettingsItem canTransferMultipleItem;
                if (data.has("can_transfer_multiple")) {
                    canTransferMultipleItem = new UIConfig.SettingsItem(data.optBoolean("can_transfer_multiple"), false);
                } else {
                    canTransferMultipleItem = new UIConfig.SettingsItem(null, false);
                }

                this.dataItems.put("can_transfer_multiple", canTransferMultipleItem);

                UIConfig.SettingsItem canRecommendItem;
                if (data.has("can_recommend")) {
                    canRecommendItem = new UIConfig.SettingsItem(data.optBoolean("can_recommend"), false);
                } else {
                    canRecommendItem = new UIConfig.SettingsItem(null, false);
                }

                this.dataItems.put("can_recommend", canRecommendItem);

                UIConfig.SettingsItem canScanItem;
                if (data.has("can_scan")) {
                    canScanItem = new UIConfig.SettingsItem(data.optBoolean("can_scan"), true);
                } else {
                    canScanItem = new UIConfig.SettingsItem(null, true);
                }

                this.dataItems.put("can_scan", canScanItem);

                UIConfig.SettingsItem hasLoyaltyCardItem;
                if (data.has("has_loyalty_card")) {
                    hasLoyaltyCardItem = new UIConfig.SettingsItem(data.optBoolean("has_loyalty_card"), true);
                } else {
                    hasLoyaltyCardItem = new UIConfig.SettingsItem(null, true);
                }

                this.dataItems.put("has_loyalty_card", hasLoyaltyCardItem);

                UIConfig.SettingsItem hasTicketCardItem;
                if (data.has("has_ticket_card")) {
                    hasTicketCardItem = new UIConfig.SettingsItem(data.optBoolean("has_ticket_card"), true);
                } else {
                    hasTicketCardItem = new UIConfig.SettingsItem(null, true);
                }

                this.dataItems.put("has_ticket_card", hasTicketCardItem);

                UIConfig.SettingsItem hasParkingCardItem;
                if (data.has("has_parking_card")) {
                    hasParkingCardItem = new UIConfig.SettingsItem(data.optBoolean("has_parking_card"), true);
                } else {
                    hasParkingCardItem = new UIConfig.SettingsItem(null, true);
                }

                this.dataItems.put("has_parking_card", hasParkingCardItem);

                UIConfig.SettingsItem hasFoodCardItem;
                if (data.has("has_food_card")) {
                    hasFoodCardItem = new UIConfig.SettingsItem(data.optBoolean("has_food_card"), true);
                } else {
                    hasFoodCardItem = new UIConfig.SettingsItem(null, true);
                }

                this.dataItems.put("has_food_card", hasFoodCardItem);

                UIConfig.SettingsItem hasMerchandiseCardItem;
                if (data.has("has_merchandise_card")) {
                    hasMerchandiseCardItem = new UIConfig.SettingsItem(data.optBoolean("has_merchandise_card"), true);
                } else {
                    hasMerchandiseCardItem = new UIConfig.SettingsItem(null, true);
                }

                this.dataItems.put("has_merchandise_card", hasMerchandiseCardItem);

                // The Android-specific key is checked first and wins when both are present.
                UIConfig.SettingsItem hasMenuPanelItem;
                if (data.has("android_has_menu_panel")) {
                    hasMenuPanelItem = new UIConfig.SettingsItem(data.optBoolean("android_has_menu_panel"), true);
                } else if (data.has("has_menu_panel")) {
                    hasMenuPanelItem = new UIConfig.SettingsItem(data.optBoolean("has_menu_panel"), true);
                } else {
                    hasMenuPanelItem = new UIConfig.SettingsItem(null, true);
                }

                this.dataItems.put("has_menu_panel", hasMenuPanelItem);

                UIConfig.SettingsItem hasTabBarItem;
                if (data.has("android_has_tab_bar")) {
                    hasTabBarItem = new UIConfig.SettingsItem(data.optBoolean("android_has_tab_bar"), true);
                } else if (data.has("has_tab_bar")) {
                    hasTabBarItem = new UIConfig.SettingsItem(data.optBoolean("has_tab_bar"), true);
                } else {
                    hasTabBarItem = new UIConfig.SettingsItem(null, true);
                }

                this.dataItems.put("has_tab_bar", hasTabBarItem);

                UIConfig.SettingsItem hasGamedayPanelItem;
                if (data.has("has_gameday_panel")) {
                    hasGamedayPanelItem = new UIConfig.SettingsItem(data.optBoolean("has_gameday_panel"), true);
                } else {
                    hasGamedayPanelItem = new UIConfig.SettingsItem(null, true);
                }

                this.dataItems.put("has_gameday_panel", hasGamedayPanelItem);

                // Defaults to true; fanEngagementGeo reads this same item but overrides the
                // default with false at its own level.
                UIConfig.SettingsItem geoBlockGamecenterItem;
                if (data.has("geo_block_gamecenter")) {
                    geoBlockGamecenterItem = new UIConfig.SettingsItem(data.optBoolean("geo_block_gamecenter"), true);
                } else {
                    geoBlockGamecenterItem = new UIConfig.SettingsItem(null, true);
                }

                this.dataItems.put("geo_block_gamecenter", geoBlockGamecenterItem);

                UIConfig.SettingsItem hasLightshowItem;
                if (data.has("has_lightshow")) {
                    hasLightshowItem = new UIConfig.SettingsItem(data.optBoolean("has_lightshow"), true);
                } else {
                    hasLightshowItem = new UIConfig.SettingsItem(null, true);
                }

                this.dataItems.put("has_lightshow", hasLightshowItem);

                UIConfig.SettingsItem locationServiceTypesItem;
                if (data.has("location_service_types")) {
                    locationServiceTypesItem = new UIConfig.SettingsItem(data.optBoolean("location_service_types"), false);
                } else {
                    locationServiceTypesItem = new UIConfig.SettingsItem(null, false);
                }

                this.dataItems.put("location_service_types", locationServiceTypesItem);

                UIConfig.SettingsItem hasClosedCaptionsItem;
                if (data.has("has_closed_captions")) {
                    hasClosedCaptionsItem = new UIConfig.SettingsItem(data.optBoolean("has_closed_captions"), false);
                } else {
                    hasClosedCaptionsItem = new UIConfig.SettingsItem(null, false);
                }

                this.dataItems.put("has_closed_captions", hasClosedCaptionsItem);

                UIConfig.SettingsItem shouldPostSeatPickerConfirmItem;
                if (data.has("should_post_seat_picker_confirm")) {
                    shouldPostSeatPickerConfirmItem = new UIConfig.SettingsItem(data.optBoolean("should_post_seat_picker_confirm"), false);
                } else {
                    shouldPostSeatPickerConfirmItem = new UIConfig.SettingsItem(null, false);
                }

                this.dataItems.put("should_post_seat_picker_confirm", shouldPostSeatPickerConfirmItem);

                UIConfig.SettingsItem shouldPreSeatPickerConfirmItem;
                if (data.has("should_pre_seat_picker_confirm")) {
                    shouldPreSeatPickerConfirmItem = new UIConfig.SettingsItem(data.optBoolean("should_pre_seat_picker_confirm"), false);
                } else {
                    shouldPreSeatPickerConfirmItem = new UIConfig.SettingsItem(null, false);
                }

                this.dataItems.put("should_pre_seat_picker_confirm", shouldPreSeatPickerConfirmItem);

                UIConfig.SettingsItem shouldUseMeridianAnalyticsItem;
                if (data.has("should_use_meridian_analytics")) {
                    shouldUseMeridianAnalyticsItem = new UIConfig.SettingsItem(data.optBoolean("should_use_meridian_analytics"), true);
                } else {
                    shouldUseMeridianAnalyticsItem = new UIConfig.SettingsItem(null, true);
                }

                this.dataItems.put("should_use_meridian_analytics", shouldUseMeridianAnalyticsItem);

                UIConfig.SettingsItem shouldUseListSeatPickerSectionItem;
                if (data.has("should_use_list_seat_picker_section")) {
                    shouldUseListSeatPickerSectionItem = new UIConfig.SettingsItem(data.optBoolean("should_use_list_seat_picker_section"), false);
                } else {
                    shouldUseListSeatPickerSectionItem = new UIConfig.SettingsItem(null, false);
                }

                this.dataItems.put("should_use_list_seat_picker_section", shouldUseListSeatPickerSectionItem);

                UIConfig.SettingsItem seatPanelShouldHideSeatInfoItem;
                if (data.has("seat_panel_should_hide_seat_info")) {
                    seatPanelShouldHideSeatInfoItem = new UIConfig.SettingsItem(data.optBoolean("seat_panel_should_hide_seat_info"), false);
                } else {
                    seatPanelShouldHideSeatInfoItem = new UIConfig.SettingsItem(null, false);
                }

                this.dataItems.put("seat_panel_should_hide_seat_info", seatPanelShouldHideSeatInfoItem);

                UIConfig.SettingsItem seatPanelShouldHideRowInfoItem;
                if (data.has("seat_panel_should_hide_row_info")) {
                    seatPanelShouldHideRowInfoItem = new UIConfig.SettingsItem(data.optBoolean("seat_panel_should_hide_row_info"), false);
                } else {
                    seatPanelShouldHideRowInfoItem = new UIConfig.SettingsItem(null, false);
                }

                this.dataItems.put("seat_panel_should_hide_row_info", seatPanelShouldHideRowInfoItem);

                UIConfig.SettingsItem canSkipSeatPickerItem;
                if (data.has("can_skip_seat_picker")) {
                    canSkipSeatPickerItem = new UIConfig.SettingsItem(data.optBoolean("can_skip_seat_picker"), true);
                } else {
                    canSkipSeatPickerItem = new UIConfig.SettingsItem(null, true);
                }

                this.dataItems.put("can_skip_seat_picker", canSkipSeatPickerItem);

                UIConfig.SettingsItem shouldShowWalkUpInfoItem;
                if (data.has("should_show_walk_up_info")) {
                    shouldShowWalkUpInfoItem = new UIConfig.SettingsItem(data.optBoolean("should_show_walk_up_info"), true);
                } else {
                    shouldShowWalkUpInfoItem = new UIConfig.SettingsItem(null, true);
                }

                this.dataItems.put("should_show_walk_up_info", shouldShowWalkUpInfoItem);

                UIConfig.SettingsItem shouldShowPickupInfoItem;
                if (data.has("should_show_pickup_info")) {
                    shouldShowPickupInfoItem = new UIConfig.SettingsItem(data.optBoolean("should_show_pickup_info"), true);
                } else {
                    shouldShowPickupInfoItem = new UIConfig.SettingsItem(null, true);
                }

                this.dataItems.put("should_show_pickup_info", shouldShowPickupInfoItem);

                UIConfig.SettingsItem canWidgets2Item;
                if (data.has("can_widgets2")) {
                    canWidgets2Item = new UIConfig.SettingsItem(data.optBoolean("can_widgets2"), false);
                } else {
                    canWidgets2Item = new UIConfig.SettingsItem(null, false);
                }

                this.dataItems.put("can_widgets2", canWidgets2Item);

                UIConfig.SettingsItem canTipsItem;
                if (data.has("can_tips")) {
                    canTipsItem = new UIConfig.SettingsItem(data.optBoolean("can_tips"), false);
                } else {
                    canTipsItem = new UIConfig.SettingsItem(null, false);
                }

                this.dataItems.put("can_tips", canTipsItem);

                UIConfig.SettingsItem nearbyVenuesThresholdItem;
                if (data.has("nearbyVenuesThreshold")) {
                    // optDouble gives NaN when the value is not numeric, and NaN is returned as a
                    // non-null value.
                    nearbyVenuesThresholdItem = new UIConfig.SettingsItem(data.optDouble("nearbyVenuesThreshold"), -1.0);
                } else {
                    nearbyVenuesThresholdItem = new UIConfig.SettingsItem(null, -1.0);
                }

                this.dataItems.put("nearbyVenuesThreshold", nearbyVenuesThresholdItem);

                UIConfig.SettingsItem hasNutritionItem;
                if (data.has("has_nutrition")) {
                    hasNutritionItem = new UIConfig.SettingsItem(data.optBoolean("has_nutrition"), false);
                } else {
                    hasNutritionItem = new UIConfig.SettingsItem(null, false);
                }

                this.dataItems.put("has_nutrition", hasNutritionItem);

                UIConfig.SettingsItem hasAccessibilityItem;
                if (data.has("has_accessibility")) {
                    hasAccessibilityItem = new UIConfig.SettingsItem(data.optBoolean("has_accessibility"), false);
                } else {
                    hasAccessibilityItem = new UIConfig.SettingsItem(null, false);
                }

                this.dataItems.put("has_accessibility", hasAccessibilityItem);

                // Stored with default false and read through getSettingValue by its key.
                UIConfig.SettingsItem disableVisibilityLogicForCancelOrderItem;
                if (data.has("disable_visibility_logic_for_cancel_order")) {
                    disableVisibilityLogicForCancelOrderItem = new UIConfig.SettingsItem(data.optBoolean("disable_visibility_logic_for_cancel_order"), false);
                } else {
                    disableVisibilityLogicForCancelOrderItem = new UIConfig.SettingsItem(null, false);
                }

                this.dataItems.put("disable_visibility_logic_for_cancel_order", disableVisibilityLogicForCancelOrderItem);

            }

        }

        /**
         * Returns null for a key that was never registered.
         */
        public UIConfig.SettingsItem getSettingsItem(String key) {
            return this.dataItems.get(key);
        }
    }

    /**
     * value is null when the JSON lacked the key, and defaultValue is the fallback fixed in code;
     * UIConfig reads both private fields directly, as the enclosing class.
     */
    public static class SettingsItem {

        private Object value;
        private Object defaultValue;

        public SettingsItem(Object value
                , Object defaultValue) {

            this.value = value;
            this.defaultValue = defaultValue;
        }
    }

    /**
     * Stand options are read when an object is given. Created with null data, every boolean stays
     * false and the color stays null, including showsModifyPanel and checkEmailCart, whose
     * defaults in the JSON branch are true.
     */
    public static class StandSettings {

        private boolean usesSeatLocation;
        private boolean usesMeridianLocation;
        private boolean hasShortLongLines;
        private String seatPickerTextColor;
        private boolean showsModifyPanel;
        private boolean checkEmailCart;
        private boolean usesFmHomeTabbar;
        private boolean orderNowDisabled;

        public StandSettings(JSONObject data) {

            if (data != null) {

                // Each Utils.JSON call passes its own default value explicitly.
                this.usesSeatLocation = Utils.JSON.optBoolean(data, "uses_seat_location", false);
                this.usesMeridianLocation = Utils.JSON.optBoolean(data, "uses_meridian_location", false);
                this.hasShortLongLines = Utils.JSON.optBoolean(data, "has_short_long_lines", false);
                this.seatPickerTextColor = Utils.JSON.optString(data, "seat_picker_text_color", "#000000");
                this.showsModifyPanel = Utils.JSON.optBoolean(data, "shows_modify_panel", true);
                this.checkEmailCart = Utils.JSON.optBoolean(data, "check_email_cart", true);
                this.usesFmHomeTabbar = Utils.JSON.optBoolean(data, "uses_fm_home_tabbar", false);
                this.orderNowDisabled = Utils.JSON.optBoolean(data, "order_now_disabled", false);
            }

        }

        public boolean isUsesSeatLocation() {
            return this.usesSeatLocation;
        }

        public boolean isUsesMeridianLocation() {
            return this.usesMeridianLocation;
        }

        public boolean isHasShortLongLines() {
            return this.hasShortLongLines;
        }

        public boolean isShowsModifyPanel() {
            return this.showsModifyPanel;
        }

        public boolean isCheckEmailCart() {
            return this.checkEmailCart;
        }

        public boolean isUsesFmHomeTabbar() {
            return this.usesFmHomeTabbar;
        }

        public boolean isOrderNowDisabled() {
            return this.orderNowDisabled;
        }

        public String getSeatPickerTextColor() {
            return this.seatPickerTextColor;
        }
    }

    /**
     * Null data leaves showsPastEvents false and clientTeam null, unlike the true and "" passed as
     * defaults when an object is given.
     */
    public static class ScheduleSettings {

        private boolean showsPastEvents;
        private boolean hasStickyHeaders;
        private String clientTeam;

        public ScheduleSettings(JSONObject data) {

            if (data != null) {
                // Reads the JSON key "show_past_events", which differs from the field name.
                this.showsPastEvents = Utils.JSON.optBoolean(data, "show_past_events", true);
                this.hasStickyHeaders = Utils.JSON.optBoolean(data, "has_sticky_headers", false);
                this.clientTeam = Utils.JSON.optString(data, "client_team", "");
            }

        }

        public boolean hasStickyHeaders() {
            return this.hasStickyHeaders;
        }

        public boolean isShowsPastEvents() {
            return this.showsPastEvents;
        }

        public String getClientTeam() {
            return this.clientTeam;
        }
    }

    public static class ExperienceSettings {

        /**
         * Initialised to true so that null data keeps it true, unlike the other settings groups.
         */
        private boolean paymentInfoEnabled = true;

        public ExperienceSettings(JSONObject data) {

            if (data != null) {
                this.paymentInfoEnabled = Utils.JSON.optBoolean(data, "payment_info_enabled", true);
            }

        }

        public boolean isPaymentInfoEnabled() {
            return this.paymentInfoEnabled;
        }
    }
}
