/*
 * Answers UI data queries for the "user" area and pushes change events to the widgets that depend
 * on it. doQuery dispatches by query name and reads profile, payment and credit card state through
 * ProfileLogic or User. It hands the result to the callback as a flat map of dotted keys to
 * values. Widgets that connect to the "user" service category are collected in a set, and
 * ProfileLogic change callbacks become "user" events sent to each of them. Both hooks are
 * registered in the constructor, so ProfileLogic must be initialised before the first getInstance
 * call.
 */
package com.cynetor.vnprofile.ui;

import com.cynetor.vncoredata.data.User;
import com.cynetor.vncoredata.utils.Utils;
import com.cynetor.vncoreui.ui.controls.widgets2.Widget2;
import com.cynetor.vncoreui.ui.source.DataSource;
import com.cynetor.vnprofile.data.entity.PaymentMethod;
import com.cynetor.vnprofile.logic.ProfileLogic;
import com.cynetor.vnprofile.logic.ProfileLogicListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class QueryManager {
    private static QueryManager instance = null;

    protected QueryManager() {
        // The handler is registered once per instance, and connects or disconnects for any other
        // category are ignored.
        Widget2.addExternalServiceHandler(new Widget2.Widget2ExternalServiceHandler() {
            @Override
            public void connectToServiceOfCategory(Widget2 widget, String category) {
                if ("user".equals(category)) {
                    dependentWidgets.add(widget);
                }
            }

            @Override
            public void disconnectFromServiceOfCategory(Widget2 widget, String category) {
                if ("user".equals(category)) {
                    dependentWidgets.remove(widget);
                }
            }
        });

        // Translates the two ProfileLogic callbacks into event names that widgets handle under the
        // "user" category.
        ProfileLogic.getInstance().addListener(new ProfileLogicListener() {
            @Override
            public void onPaymentMethodChanged() {
                notifyDependentWidgets("user", "payment_method_changed");
            }

            @Override
            public void onCreditCardChanged() {
                notifyDependentWidgets("user", "credit_card_changed");
            }

            private void notifyDependentWidgets(String category, String event) {
                for (Widget2 widget : dependentWidgets) {
                    widget.handleEvent(category, event);
                }
            }
        });
    }

    public static QueryManager getInstance() {
        if (instance == null) {
            instance = new QueryManager();
        }

        return instance;
    }

    /**
     * Field initialisers run before the constructor body, so this set exists before the handlers
     * above can touch it. Because it is a HashSet, a widget that connects twice is stored and
     * notified only once.
     */
    private Set<Widget2> dependentWidgets = new HashSet();

    /**
     * Returns true whenever the name is recognised, even when no data goes back. A clear query,
     * and a "user.profile" query with a key other than "profile_info", both complete without
     * calling the callback.
     */
    public boolean doQuery(DataSource.Query query, DataSource.QueryCallback callback) {
        boolean isProcessed = true;

        JSONObject params = query.getParams();
        String queryName = query.getName();
        String queryKey = query.getKey();

        if ("user.clear_payment_info".equals(queryName)) {
            processClearPaymentInfo();
        } else if ("user.profile".equals(queryName)) {
            if ("profile_info_set".equals(queryKey)) {
                // nothing to do for this key
            } else if ("profile_info".equals(queryKey)) {
                queryProfileInfo(params, callback);
            }
        } else if ("user.payment_methods".equals(queryName)) {
            queryPaymentMethods(queryKey, callback);
        } else if ("user.credit_card".equals(queryName)) {
            queryCreditCard(queryKey, callback);
        } else {
            isProcessed = false;
        }

        return isProcessed;
    }

    /**
     * Reads the profile from User directly rather than through ProfileLogic. Each absent field
     * becomes an empty string, and when no profile exists the callback is never called.
     */
    private void queryProfileInfo(JSONObject params, DataSource.QueryCallback callback) {
        User.ProfileInfo profileInfo = User.getInstance().getProfileInfo();

        if (profileInfo != null) {
            Map<String, Object> map = new HashMap();

            map.put("profile_info.first_name.text", profileInfo.getFirst() != null ? profileInfo.getFirst() : "");
            map.put("profile_info.last_name.text", profileInfo.getLast() != null ? profileInfo.getLast() : "");
            map.put("profile_info.name", profileInfo.getName() != null ? profileInfo.getName() : "");
            map.put("profile_info.phone.text", profileInfo.getPhone() != null ? profileInfo.getPhone() : "");
            map.put("profile_info.email.text", profileInfo.getEmail() != null ? profileInfo.getEmail() : "");
            map.put("profile_info.gender.text", profileInfo.getGender() != null ? profileInfo.getGender() : "");
            map.put("profile_info.street.text", profileInfo.getStreet() != null ? profileInfo.getStreet() : "");
            map.put("profile_info.street2.text", profileInfo.getStreet2() != null ? profileInfo.getStreet2() : "");
            map.put("profile_info.city.text", profileInfo.getCity() != null ? profileInfo.getCity() : "");
            map.put("profile_info.state.text", profileInfo.getState() != null ? profileInfo.getState() : "");
            map.put("profile_info.zip.text", profileInfo.getZip() != null ? profileInfo.getZip() : "");
            map.put("profile_info.country.text", profileInfo.getCountry() != null ? profileInfo.getCountry() : "");

            // Query params are merged last, so a params entry with the same key as a profile field
            // replaces that field's value.
            if (params != null) {
                map.putAll(Utils.JSON.convertToMap(null, params));
            }
            callback.onQueryComplete(map);
        }
    }

    private void processClearPaymentInfo() {
        ProfileLogic.getInstance().clearPaymentMethod();
    }

    /**
     * For queryKey "pay", an available credit card method and a card on file, this yields
     * pay.credit_card.is_set "1", pay.credit_card.display_name and pay.options.can_credit_card
     * "1". Each other method adds only its own pay.options.can_<name> flag.
     */
    private void queryPaymentMethods(String queryKey, DataSource.QueryCallback callback) {
        Map<String, Object> data = new HashMap();

        List<PaymentMethod> paymentMethods = ProfileLogic.getInstance().getPaymentMethods();
        if (paymentMethods != null && !paymentMethods.isEmpty()) {

            for (PaymentMethod pm : paymentMethods) {
                if(pm.getName().equals("credit_card")) {
                    // Card state comes from User here, while queryCreditCard reads it through
                    // ProfileLogic.
                    User.CreditCard creditCard = User.getInstance().getCreditCard();
                    boolean isCCSet = (creditCard != null);
                    data.put(queryKey + ".credit_card.is_set", isCCSet ? "1" : "0");
                    if (isCCSet) {
                        data.put(queryKey + ".credit_card.display_name", creditCard.toString("-"));
                    }
                }
                data.put(queryKey + "." + "options" + "." + "can_" + pm.getName(), pm.isAvailable() ? "1" : "0");
            }
        }

        // Both keys always get a value, the empty string when no method is selected. The callback
        // is always called, even when no methods are listed.
        PaymentMethod currentPaymentMethod = ProfileLogic.getInstance().getPaymentMethod();
        String paymentMethodName = "";
        if (currentPaymentMethod != null) {
            paymentMethodName = currentPaymentMethod.getName();
        }
        data.put(queryKey + "." + "payment_method", paymentMethodName);
        data.put(queryKey + "." + "action", paymentMethodName);


        callback.onQueryComplete(data);
    }

    /**
     * Always answers. With no card, is_set is "0" and the other fields are empty; for example, key
     * "cc" gives cc.is_set "0", cc.card_type "" and cc.last_4 "".
     */
    private void queryCreditCard(String queryKey, DataSource.QueryCallback callback) {
        Map<String, Object> data = new HashMap();

        User.CreditCard creditCard = ProfileLogic.getInstance().getCreditCard();
        boolean isSet = (creditCard != null);
        data.put(queryKey + ".is_set", isSet ? "1" : "0");
        data.put(queryKey + ".card_type", isSet ? creditCard.getCardType() : "");
        data.put(queryKey + ".last_4", isSet ? creditCard.getLastFour() : "");

        callback.onQueryComplete(data);
    }
}
