/*
 * Routes profile-related navigation actions to panel pushes on a ContentPanelStack. onAction
 * matches the action name against known commands, or for a "widgets_panel" action the
 * content_source in its JSON data. It then pushes either a credit card panel or a payment methods
 * panel. It reports whether it handled the action, so a caller can fall back to its own handling.
 * A single lazily created instance holds the fixed list of recognised command names.
 */
package com.cynetor.vnprofile.ui;

import android.content.Context;

import com.cynetor.vncoreui.ui.core.ContentPanelStack;
import com.cynetor.vncoreui.ui.panels.Widgets2Panel;
import com.cynetor.vnprofile.ui.controller.PaymentMethodsWidget2Controller;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class just simplifies processing of profile related commands.
 * Having this separate enables sharing same command processing across different controllers.
 */
public class FlowProcessorHelper {

    private static FlowProcessorHelper instance = null;

    private String[] profileCommands;

    private FlowProcessorHelper(String[] profileCommands) {
        this.profileCommands = profileCommands;
    }

    public static FlowProcessorHelper getInstance() {
        if (instance == null) {
            String[] profileCommands = {"fm_payment_methods", "profile_credit_card", "credit_card"};
            instance = new FlowProcessorHelper(profileCommands);
        }

        return instance;
    }

    /**
     * Returns the internal array itself, so a caller that changes its entries also changes what
     * isMatch accepts.
     */
    public String[] getProfileCommands() {
        return profileCommands;
    }

    /**
     * True only when check is one of the known commands and also equals match. For example,
     * isMatch("credit_card", "credit_card") is true, while isMatch("credit_card",
     * "fm_payment_methods") is false. A check outside the list always gives false.
     */
    private boolean isMatch(String check, String match){
        boolean isMatch = false;

        String matchedString = null;
        for(String s : profileCommands){
            if(check.equals(s)){
                matchedString = s;
            }
        }

        if(matchedString != null && matchedString.equals(match)){
            isMatch = true;
        }

        return isMatch;
    }

    //Return TRUE if the action is processed
    public boolean onAction(Context context, String action, Object data, ContentPanelStack panelStack) {
        boolean isProcessed = true;

        if (isMatch("fm_payment_methods", action)) {
            processPaymentMethods(context, panelStack);
        } else if (isMatch("profile_credit_card", action) || isMatch("credit_card", action)){
            processCreditCard(context, panelStack);
        } else if ("widgets_panel".equals(action) && data instanceof JSONObject){
            JSONObject jsonData = (JSONObject)data;
            // optString yields an empty string for a missing content_source, which matches no case
            // below and leaves the action unprocessed.
            String contentSource = jsonData.optString("content_source");
            if("fm_cart_payment_info".equals(contentSource) || "profile_payment_info".equals(contentSource)){
                processPaymentMethods(context, panelStack);
            } else if("fm_credit_card".equals(contentSource)){
                processCreditCard(context, panelStack);
            } else {
                isProcessed = false;
            }
        } else {
            isProcessed = false;
        }

        return isProcessed;
    }

    private void processCreditCard(Context context, ContentPanelStack panelStack){
        // Pushed straight onto the stack with no model, unlike the payment methods panel.
        Widgets2Panel ccPanel = Widgets2Panel.createWidgets2Panel(context, "profile_credit_card", null);
        panelStack.push(ccPanel);
    }

    private void processPaymentMethods(Context context, ContentPanelStack panelStack){
        try {
            PaymentMethodsWidget2Controller.CartPaymentInfoWidget2Model paymentMethodsWidget2Model =
                    new PaymentMethodsWidget2Controller.CartPaymentInfoWidget2Model(null);
            Widgets2Panel panel = Widgets2Panel.createWidgets2Panel(context, "fm_cart_payment_info_old", paymentMethodsWidget2Model);

            JSONObject params = new JSONObject();
            params.put("panel", panel);
            // Pushes through the stack's generic action entry with the panel wrapped in JSON; if
            // building the params throws, the error is only printed and nothing is pushed.
            panelStack.doAction("push", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
