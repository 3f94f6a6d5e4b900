package com.cynetor.vnlocationservice.utils;

import com.cynetor.vncoredata.utils.Utils.Str;
import com.cynetor.vnlocationservice.Analytics;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class Utils {


    /**
     * Generates the external EVENT NAME for the given
     * analytics packet of newline-separated key=value lines.
     * <p>
     * <p>
     * If the event name cannot be determined, null is
     * returned.
     * <p>
     * <p>
     * The given propertiesMap is populated with the extra
     * attributes (product / service type, item name, order
     * totals) when they apply to this packet.
     *
     * @param algoliaObj  the packet holding Category, Action_Name and properties
     * @param propertiesMap  which will be filled with properties when they apply
     *                     from the given packet.
     * @return EventName string if a known event name can be
     * found or null if unknown.
     */
    public static String getExternalEventNameFor(String algoliaObj, Map<String,String> propertiesMap)
    {
        // Stays null when no mapping matches, including when Category or Action_Name is missing.
        String externalEventName = null;

        if(!Str.isEmpty(algoliaObj)) {
            String category = getValueForKey("Category", algoliaObj);
            String actionName = getValueForKey("Action_Name", algoliaObj);

            if (Str.isEmpty(category) || Str.isEmpty(actionName)) {
                return externalEventName;
            }

            // F&B
            if (category.equals(Analytics.Categories.F_AND_B.getLabel())
                    || actionName.equals(Analytics.Actions.ADD_TO_CART.getLabel())
                    || (actionName.equals(Analytics.Actions.ITEM_DETAIL.getLabel())
                        && !category.equals(Analytics.Categories.MOBILE.getLabel()))) {

                // This branch is entered for the F&B category, and also for ADD_TO_CART in any
                // category or ITEM_DETAIL in any non-mobile category. Product and service type are copied before the
                // action is checked, so propertiesMap can be filled even when null is returned.
                // propertiesMap must be non-null from here on.
                String product_type = getValueForKey("product_type",algoliaObj);
                String service_type = getValueForKey("service_type",algoliaObj);

                if(product_type != null) {
                    propertiesMap.put("Product_Type", product_type);
                }
                if(service_type != null) {
                    propertiesMap.put("Service_Type", service_type);
                }

                // ADD TO CART
                if (actionName.equals(Analytics.Actions.ADD_TO_CART.getLabel())) {

                    // Item_Name is added only for ADD_TO_CART, not for the other F&B actions.
                    String item_name = getValueForKey("item_name", algoliaObj);
                    if(item_name != null) {
                        propertiesMap.put("Item_Name", item_name);
                    }

                    externalEventName = "Adds_an_Item_to_their_Cart";
                }
                // FM SELECTION
                else if (actionName.equals(Analytics.Actions.FM_SELECTION.getLabel())) {

                    externalEventName = "Viewed_an_Order_Menu";
                }

                // FOOD RECOMMENDATION SELECTIONS
                else if (actionName.equals(Analytics.Actions.FOOD_RECOMMENDATION_SELECTIONS.getLabel())) {

                    externalEventName = "Added_a_Recommended_Item";
                }

                // INITIATE FOOD ORDER
                else if (actionName.equals(Analytics.Actions.FOOD_ORDER_INITIATED.getLabel())) {

                    externalEventName = "Initiated_an_Order";
                }

                // FOOD ORDER SUBMISSION (EXPRESS)
                else if (actionName.equals(Analytics.Actions.FOOD_ORDER_SUBMISSION_EXPRESS.getLabel())) {

                    String order_primary_amount = getValueForKey("total_price", algoliaObj);
                    String items_count = getValueForKey("item_count", algoliaObj);

                    if(order_primary_amount != null) {
                        propertiesMap.put("Total_Revenue",order_primary_amount);
                    }
                    if(items_count != null){
                        propertiesMap.put("Total_Items_in_Order",items_count);
                    }

                    // Express, Delivery and With Recommendation share the event name and the
                    // revenue and item properties. Only Order_Type tells them apart.
                    propertiesMap.put("Order_Type","Express");
                    externalEventName = "Submitted_an_Order";
                }
                // FOOD ORDER SUBMISSION (DELIVERY)
                else if (actionName.equals(Analytics.Actions.FOOD_ORDER_SUBMISSION_DELIVERY.getLabel())) {

                    String order_primary_amount = getValueForKey("total_price", algoliaObj);
                    String items_count = getValueForKey("item_count", algoliaObj);

                    if(order_primary_amount != null) {
                        propertiesMap.put("Total_Revenue",order_primary_amount);
                    }
                    if(items_count != null){
                        propertiesMap.put("Total_Items_in_Order",items_count);
                    }

                    propertiesMap.put("Order_Type","Delivery");
                    externalEventName = "Submitted_an_Order";
                }

                // FOOD ORDER SUBMISSION (WITH RECOMMENDATION)
                else if (actionName.equals(Analytics.Actions.FOOD_ORDER_SUBMISSION_WITHRECOMMENDATION.getLabel())) {

                    String order_primary_amount = getValueForKey("total_price", algoliaObj);
                    String items_count = getValueForKey("item_count", algoliaObj);

                    if(order_primary_amount != null) {
                        propertiesMap.put("Total_Revenue",order_primary_amount);
                    }
                    if(items_count != null){
                        propertiesMap.put("Total_Items_in_Order",items_count);
                    }

                    propertiesMap.put("Order_Type","With Recommendation");
                    externalEventName = "Submitted_an_Order";
                }
                // FOOD ORDER DELIVERY PROBLEM
                else if (actionName.equals(Analytics.Actions.FOOD_ORDER_DELIVERY_PROBLEM.getLabel())) {

                    externalEventName = "Reported_an_Ordering_Problem";
                }
                // FOOD ORDER CANCELED
                else if (actionName.equals(Analytics.Actions.FOOD_ORDER_CANCEL.getLabel())) {

                    externalEventName = "Abandoned_Cart";
                }
            }
            // MOBILE
            else if (category.equals(Analytics.Categories.MOBILE.getLabel())) {

                // VIEWED A PRODUCT
                if (actionName.equals(Analytics.Actions.ITEM_DETAIL.getLabel())) {

                    externalEventName = "Viewed_a_Marketplace_Item";
                }
            }
            // EXPLORE
            else if (category.equals(Analytics.Categories.EXPLORE.getLabel())) {

                // EXPLORE THE VENUE
                if (actionName.equals(Analytics.Actions.EXPLORE_REQUEST.getLabel())) {

                    externalEventName = "Explored_Venue_Maps";
                }

            }
            // BUY
            else if (category.equals(Analytics.Categories.MARKETPLACE.getLabel())) {

                // PURCHASE A PRODUCT
                // Coupons here only
                if (actionName.equals(Analytics.Actions.COUPON_WALLET.getLabel())) {

                    externalEventName = "Purchased_a_Marketplace_Item";
                }
            }
            // TICKETS
            else if (category.equals(Analytics.Categories.TICKETS.getLabel())) {

                // LAUNCH TICKETING SDK
                if (actionName.equals(Analytics.Actions.TICKET_CREATE_ACCOUNT.getLabel()) ||
                        actionName.equals(Analytics.Actions.TICKET_LINK_ACCOUNT.getLabel()) ) {

                    externalEventName = "Launch_Ticketing_SDK";
                }
                // TRANSFER A TICKET
                else if (actionName.equals(Analytics.Actions.TICKET_TRANSFER_INITIATED.getLabel()) ) {

                    // Counts are read by property label rather than a fixed key.
                    String gameTickets = getValueForKey(Analytics.Properties.TICKET_GAME_COUNT.getLabel(), algoliaObj);
                    String parkingTickets = getValueForKey(Analytics.Properties.TICKET_PARKING_COUNT.getLabel(), algoliaObj);

                    // A missing count counts as 0. A non-numeric count makes Integer.parseInt
                    // throw NumberFormatException, which is not caught here.
                    int gameTicketCount = 0;
                    int parkingTicketCount = 0;

                    //Parse game ticket string (if exists)
                    if(Str.isNotEmpty(gameTickets)) {
                        gameTicketCount = Integer.parseInt(gameTickets);
                    }
                    //Parse parking ticket string (if exists)
                    if(Str.isNotEmpty(parkingTickets)) {
                        parkingTicketCount = Integer.parseInt(parkingTickets);
                    }

                    //External map
                    if(gameTicketCount > 0) {
                        // Game tickets take precedence: game=2 and parking=1 gives
                        // Transferred_Event_Ticket. When both counts are 0, the result stays null.
                        externalEventName = "Transferred_Event_Ticket";
                    }
                    else if(parkingTicketCount > 0) {
                        externalEventName = "Transferred_Parking_Pass";
                    }
                }
            }
        }
        return externalEventName;
    }

    /**
     * Returns the value from the first line whose text before the first '=' equals externalKey
     * exactly, case-sensitive and untrimmed. Returns null for an empty key, an empty packet, or
     * when no line matches.
     */
    public static String getValueForKey(String externalKey, String algoliaObj){

        if(Str.isEmpty(externalKey) || Str.isEmpty(algoliaObj)){
            return null;
        }

        List<String> elements =  Arrays.asList(algoliaObj.split("\n"));

        String value = null;
        for(String s : elements) {
            List<String> subList = Arrays.asList(s.split("="));
            if(subList != null && !subList.isEmpty()) {
                //Look for the match with externalKey
                if (externalKey.equals(subList.get(0))) {
                    // Takes the last '='-separated part, so "a=b=c" yields "c". For "key=" with
                    // nothing after it, split drops the trailing empty string and an empty value
                    // is returned.
                    value = subList.size() > 1 ? subList.get(subList.size() - 1) : "";
                    // All double quotes are removed, so Category="F&B" gives F&B.
                    value = value.replaceAll("\"", "");
                    break;
                }
            }
        }

        return value;
    }
}
