/*
 * Drives a credit-card entry panel. A "user.credit_card" query whose params "method" is "details"
 * gives the panel one text listener per field, and "put" validates and submits. The listeners copy
 * each edit into the fields below, so the fields hold the last text each listener received, and
 * validate and the save read only those fields. Saving stores a non-empty first PIN, turns on
 * progress, submits the card through ProfileLogic, and reports the outcome to the panel as
 * metadata under the query key.
 */
package com.cynetor.vnprofile.ui.controller;

import android.content.Context;

import com.cynetor.vncoredata.data.User;
import com.cynetor.vncoredata.utils.Utils;
import com.cynetor.vncoreui.ui.controls.widgets2.EditTextWidget2;
import com.cynetor.vncoreui.ui.core.Widget2Controller;
import com.cynetor.vncoreui.ui.source.DataSource;
import com.cynetor.vnprofile.R;
import com.cynetor.vnprofile.data.RequestExecutor;
import com.cynetor.vnprofile.logic.ProfileLogic;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CreditCardWidget2Controller extends Widget2Controller {
    // temporary data
    private String cardHolderName;
    private String cardNumber;
    /**
     * Parsed expiry month: 0 before any input, -1 after text that is not an integer; validate
     * rejects both.
     */
    private int expMonth;
    /**
     * Year is kept as typed, e.g. "18" gives 18, and is only checked to be above zero.
     */
    private int expYear;
    private String cvv;
    private String postalCode;
    /**
     * The two PIN entries must match whenever either one is non-empty.
     */
    private String pin1;
    private String pin2;

    public CreditCardWidget2Controller(Context context, Widget2Model model) {
        super(context, model);
    }

    /**
     * A null query is ignored. Any other method, or any other query name, falls through to super.
     */
    @Override
    public void doQuery(DataSource.Query query) {
        if (query != null ) {
            String name = query.getName();
            JSONObject params = query.getParams();
            String key = query.getKey();
            if ( name.equals("user.credit_card") ) {
                String method = params.optString("method");
                if ("details".equals(method)) {
                    populateCreditCardData(key);
                } else if ("put".equals(method)) {
                    saveCreditCardData(key);
                } else {
                    super.doQuery(query);
                }
            } else {
                super.doQuery(query);
            }
        }
    }

    /**
     * Builds one map and applies it in a single call. Each handler key is the query key plus a
     * field suffix, so key "cc" binds cardNumberListener to "cc.number.handler".
     */
    private void populateCreditCardData(String key) {
        Map<String, Object> meta = new HashMap<String, Object>();

        meta.put(key + ".cardholder.handler", cardHolderNameListener);
        meta.put(key + ".number.handler", cardNumberListener);
        meta.put(key + ".month_exp.handler", monthExpListener);
        meta.put(key + ".year_exp.handler", yearExpListener);
        meta.put(key + ".code.handler", securityCodeListener);
        meta.put(key + ".zip.handler", postalCodeListener);
        meta.put(key + ".pin1.handler", pin1Listener);
        meta.put(key + ".pin2.handler", pin2Listener);

        // In debug builds, sample values go both into the fields and into .text entries, so
        // validate passes without typing. These text keys use the fixed "credit_card." prefix, not
        // the query key.
        if ( Utils.Package.isDebugBuild(context) ) {
            cardNumber = "4111111111111111";
            meta.put("credit_card.card_number.text", cardNumber);
            cvv = "123";
            meta.put("credit_card.security_code.text", cvv);
            postalCode = "94947";
            meta.put("credit_card.zip.text", postalCode);
            expMonth = 11;
            meta.put("credit_card.expiration_mm.text", "11");
            expYear = 18;
            meta.put("credit_card.expiration_yy.text", "18");
            cardHolderName = "John Smith";
            meta.put("credit_card.name.text", cardHolderName);
        }

        applyPanelMetaData(meta);
    }

    /**
     * Invalid input stops at validate's alert. Otherwise progress stays true until a callback
     * clears it and sets succeeded to "1" or "0".
     */
    private void saveCreditCardData(String key) {
        boolean valid = validate();
        if ( valid ) {
            // save 'pin1' before saving the card
            ProfileLogic logic = ProfileLogic.getInstance();
            // An empty PIN is skipped, so a card can be saved without one; validate has already
            // matched pin2 against it.
            if ( !Utils.Str.isEmpty(pin1) ) {
                logic.saveCreditCardPin(pin1);
            }

            Map<String, Object> meta = new HashMap<String, Object>();
            // Progress is applied before the asynchronous call so the panel shows activity while
            // the request runs.
            meta.put(key + ".progress.active", true);
            applyPanelMetaData(meta);

            logic.saveCreditCard(context, cardNumber, cvv, postalCode, expMonth, expYear, cardHolderName,
                    new RequestExecutor.AddCreditCardCallback() {
                        @Override
                        public void onSuccess(User.CreditCard cc) {
                            Map<String, Object> meta = new HashMap<String, Object>();
                            meta.put(key + ".progress.active", false);
                            meta.put(key + ".succeeded", "1");
                            applyPanelMetaData(meta);
                        }

                        @Override
                        public void onError(String msg) {
                            Map<String, Object> meta = new HashMap<String, Object>();
                            meta.put(key + ".progress.active", false);
                            meta.put(key + ".succeeded", "0");
                            meta.put(key + ".error.message", "Error saving credit card");
                            applyPanelMetaData(meta);
                        }
                    });
        }
    }

    /**
     * Fields are checked in a fixed order, and only the first failure shows an alert titled with
     * the app name. The card number must be 12 to 19 characters inclusive: 16 passes, 11 fails,
     * and the characters themselves are not checked. The CVV needs at least 3 characters. The PINs
     * are compared only if one of them is set.
     */
    private boolean validate() {
        boolean ok = false;
        String title = context.getResources().getString(R.string.app_name);
        if ( Utils.Str.isEmpty(cardHolderName) ) {
            com.cynetor.vncoreui.utils.Utils.Alert.showAlert(context, title, "Please enter valid name");
        } else if ( Utils.Str.isEmpty(cardNumber) || cardNumber.length() < 12 || cardNumber.length() > 19) {
            com.cynetor.vncoreui.utils.Utils.Alert.showAlert(context, title, "Please enter valid credit card number");
        } else if ( expMonth <= 0 || expYear <= 0 ) {
            com.cynetor.vncoreui.utils.Utils.Alert.showAlert(context, title, "Please enter valid expiration date");
        } else if ( Utils.Str.isEmpty(cvv) || cvv.length() < 3 ) {
            com.cynetor.vncoreui.utils.Utils.Alert.showAlert(context, title, "Please enter valid security code");
        } else if ( Utils.Str.isEmpty(postalCode) ) {
            com.cynetor.vncoreui.utils.Utils.Alert.showAlert(context, title, "Please enter zip code");
        } else if ( (!Utils.Str.isEmpty(pin1) || !Utils.Str.isEmpty(pin2))
                     && !Utils.Str.equals(pin1, pin2) ) {
            com.cynetor.vncoreui.utils.Utils.Alert.showAlert(context, title, "The PIN code does not match. Please try again.");
        } else {
            ok = true;
        }
        return ok;
    }

    /**
     * Each listener only records the latest text; nothing is checked until a put query arrives.
     */
    private EditTextWidget2.EditTextListener cardHolderNameListener = new EditTextWidget2.EditTextListener() {
        @Override
        public void onTextChanged(EditTextWidget2 editWidget, String text) {
            cardHolderName = text;
        }
    };

    private EditTextWidget2.EditTextListener cardNumberListener = new EditTextWidget2.EditTextListener() {
        @Override
        public void onTextChanged(EditTextWidget2 editWidget, String text) {
            cardNumber = text;
        }
    };

    /**
     * Empty or non-numeric text stores -1 so validate flags the date, and "07" parses to 7. Values
     * above 12 are accepted as given.
     */
    private EditTextWidget2.EditTextListener monthExpListener = new EditTextWidget2.EditTextListener() {
        @Override
        public void onTextChanged(EditTextWidget2 editWidget, String text) {
            try {
                expMonth = Integer.parseInt(text);
            } catch (NumberFormatException ex) {
                expMonth = -1;
            }
        }
    };

    private EditTextWidget2.EditTextListener yearExpListener = new EditTextWidget2.EditTextListener() {
        @Override
        public void onTextChanged(EditTextWidget2 editWidget, String text) {
            try {
                expYear = Integer.parseInt(text);
            } catch (NumberFormatException ex) {
                expYear = -1;
            }
        }
    };

    private EditTextWidget2.EditTextListener securityCodeListener = new EditTextWidget2.EditTextListener() {
        @Override
        public void onTextChanged(EditTextWidget2 editWidget, String text) {
            cvv = text;
        }
    };

    private EditTextWidget2.EditTextListener postalCodeListener = new EditTextWidget2.EditTextListener() {
        @Override
        public void onTextChanged(EditTextWidget2 editWidget, String text) {
            postalCode = text;
        }
    };

    private EditTextWidget2.EditTextListener pin1Listener = new EditTextWidget2.EditTextListener() {
        @Override
        public void onTextChanged(EditTextWidget2 editWidget, String text) {
            pin1 = text;
        }
    };

    private EditTextWidget2.EditTextListener pin2Listener = new EditTextWidget2.EditTextListener() {
        @Override
        public void onTextChanged(EditTextWidget2 editWidget, String text) {
            pin2 = text;
        }
    };
}
