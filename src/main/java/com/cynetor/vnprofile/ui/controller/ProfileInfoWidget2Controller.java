/*
 * Edits the signed-in user's profile on a panel through a working copy of User's ProfileInfo. A
 * "user.profile" query with key "profile_info" attaches one text handler per field to the query
 * params, then lets the base controller run it. Key "profile_info_set" validates the panel, trims
 * the copy and sends it through RequestExecutor. Handlers strip leading whitespace as the user
 * types and write the result back to the field; the full trim waits for save. Each save outcome
 * reaches the panel under "profile_info_set.succeeded" and "profile_info_set.error.text".
 */
package com.cynetor.vnprofile.ui.controller;

import android.content.Context;

import com.cynetor.vncoredata.data.User;
import com.cynetor.vncoredata.utils.Utils;
import com.cynetor.vncoredata.utils.CyneTorLog;
import com.cynetor.vncoreui.ui.controls.widgets2.EditTextWidget2;
import com.cynetor.vncoreui.ui.core.Widget2Controller;
import com.cynetor.vncoreui.ui.source.DataSource;
import com.cynetor.vnprofile.data.RequestExecutor;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileInfoWidget2Controller extends Widget2Controller {
    /**
     * Working copy that the handlers edit and the save sends.
     */
    private User.ProfileInfo operationalInfo;

    public ProfileInfoWidget2Controller(Context context, Widget2Model model) {
        super(context, model);
        User.ProfileInfo initialEditInfo = User.getInstance().getProfileInfo();
        // Building a new object from toJSON means edits land on that object, not on the instance
        // User returned. With no profile, an empty one is used.
        operationalInfo = (initialEditInfo != null) ? new User.ProfileInfo(initialEditInfo.toJSON()) : new User.ProfileInfo();
    }

    /**
     * The query must not be null here. A "user.profile" query with any other key is neither
     * handled nor passed to super.
     */
    @Override
    public void doQuery(DataSource.Query query) {
        query.getParams();

        String name = query.getName();
        String key = query.getKey();

        if ("user.profile".equals(name)) {
            if ("profile_info_set".equals(key)) {
                queryUpdateProfile();
            } else if ("profile_info".equals(key)) {
                queryProfileInfo(query);
            }
        } else {
            super.doQuery(query);
        }
    }

    /**
     * Runs only when User has a profile; otherwise the query is dropped without reaching super.
     * Params are created if absent so the handlers can reach the panel under
     * "profile_info.<field>.handler" keys.
     */
    private void queryProfileInfo(DataSource.Query query) {
        User.ProfileInfo info = User.getInstance().getProfileInfo();
        if ( info != null ) {
            JSONObject params = query.getParams();
            if ( params == null ) {
                params = new JSONObject();
                query.setParams(params);
            }

            try {
                params.put("profile_info.first_name.handler"  , firstNameHandler);
                params.put("profile_info.last_name.handler"   , lastNameHandler);
                params.put("profile_info.phone.handler"       , phoneHandler);
                params.put("profile_info.email.handler"       , emailHandler);
                params.put("profile_info.gender.handler"      , genderHandler);
                params.put("profile_info.street.handler"      , streetHandler);
                params.put("profile_info.street2.handler"     , street2Handler);
                params.put("profile_info.city.handler"        , cityHandler);
                params.put("profile_info.state.handler"       , stateHandler);
                params.put("profile_info.zip.handler"         , zipCodeHandler);

            } catch (JSONException e) {
                // A JSONException only prints its trace; the query still goes to super with
                // whatever handlers were added.
                e.printStackTrace();
            }

            super.doQuery(query);
        }
    }

    private void mocInfo(HashMap values) {
        values.put("profile_info.first_name.text", "John");
        values.put("profile_info.last_name.text", "Smith");
        values.put("profile_info.phone.text", "0123123123");
        values.put("profile_info.email.text", "test@test.com");
        values.put("profile_info.gender.text", "M");
        values.put("profile_info.street.text", "Somewhere");
        values.put("profile_info.street2.text", "Far Away 2");
        values.put("profile_info.city.text", "New York");
        values.put("profile_info.state.text", "Random");
        values.put("profile_info.zip.text", "111111");
        panel.applyWidgetMetaData(values);

    }

    /**
     * isValid gives a validation key, or null or empty when the panel is valid.
     * getValidationProblemMessage turns that into null or a message, and only a null message
     * starts the request.
     */
    private void queryUpdateProfile() {
        String validation = panel.getWidget().isValid();
        String message = getValidationProblemMessage(validation);
        boolean success = (message == null);

        if (success) {
            // Full trimming runs after validation passes, so surrounding spaces are removed before
            // the copy is serialized.
            trimProfileInfoValuesBeforeSave();
            RequestExecutor.ProfileInfoUpdateListener profileInfoUpdateListener = new RequestExecutor.ProfileInfoUpdateListener() {
                @Override
                public void onSuccess() {
                    queryProfileUpdateSuccess(true, null);
                }

                @Override
                public void onFail(String message) {
                    // A non-empty server message replaces this fallback text.
                    String defaultMessage = "Unable to save the profile info. Please check your connection";

                    if (Utils.Str.isNotEmpty(message)) {
                        defaultMessage = message;
                    }
                    queryProfileUpdateSuccess(false, defaultMessage);
                }
            };

            RequestExecutor.getInstance().updateProfileInfo(operationalInfo.toJSON(), profileInfoUpdateListener);
        } else {
            queryProfileUpdateSuccess(false, message);
        }
    }

    /**
     * On success the message is null, so error.text is put with a null value.
     */
    private void queryProfileUpdateSuccess(boolean success, String message) {
        HashMap<String, Object> values = new HashMap<>();
        values.put("profile_info_set.succeeded", (success ? "1" : "0"));
        values.put("profile_info_set.error.text", message);
        panel.applyWidgetMetaData(values);
    }

    /**
     * Removes every "profile_info." occurrence, then maps known keys to a readable field name. For
     * example, "profile_info.zip.validation" becomes "zip.validation" and then "Please enter a
     * valid zip code or leave it empty." An unknown key is returned as the stripped text, so
     * "profile_info.age.validation" gives "age.validation". Null or empty input means no problem
     * and returns null.
     */
    protected String getValidationProblemMessage(String validation) {
        String VALIDATION_KEY_PREFIX = "profile_info.";
        CyneTorLog.d(this, "validation - " + validation);

        String message = null;

        if ((validation != null) && (!validation.isEmpty())) {

            String field;

            String validationCase = validation.replace(VALIDATION_KEY_PREFIX, "");

            switch (validationCase) {
                case "first_name.validation":
                    field = "first name";
                    break;
                case "last_name.validation":
                    field = "last name";
                    break;
                case "phone.validation":
                    field = "phone";
                    break;
                case "email.validation":
                    field = "email";
                    break;
                case "gender.validation":
                    field = "gender";
                    break;
                case "street.validation":
                    field = "street";
                    break;
                case "street2.validation":
                    field = "street2";
                    break;
                case "city.validation":
                    field = "city";
                    break;
                case "state.validation":
                    field = "state";
                    break;
                case "zip.validation":
                    field = "zip code";
                    break;
                default:
                    field = null;
                    break;
            }

            message = (field == null) ?
                    validationCase : String.format("Please enter a valid %s or leave it empty.", field);
        }

        return message;
    }

    /**
     * Each handler removes only leading whitespace, so a trailing space typed between words
     * survives while editing. It stores the result in the working copy and pushes the trimmed text
     * back to the field.
     */
    private EditTextWidget2.EditTextListener firstNameHandler = new EditTextWidget2.EditTextListener() {
        @Override
        public void onTextChanged(EditTextWidget2 editWidget, String text) {
            String trimmedText = Utils.Str.trimStart(text);
            getTMPInfo().setFirst(trimmedText);

            populateEditTrimText(editWidget, trimmedText);
        }
    };

    private EditTextWidget2.EditTextListener lastNameHandler = new EditTextWidget2.EditTextListener() {
        @Override
        public void onTextChanged(EditTextWidget2 editWidget, String text) {
            String trimmedText = Utils.Str.trimStart(text);
            getTMPInfo().setLast(trimmedText);

            populateEditTrimText(editWidget, trimmedText);
        }
    };

    private EditTextWidget2.EditTextListener phoneHandler = new EditTextWidget2.EditTextListener() {
        @Override
        public void onTextChanged(EditTextWidget2 editWidget, String text) {
            String trimmedText = Utils.Str.trimStart(text);
            getTMPInfo().setPhone(trimmedText);

            populateEditTrimText(editWidget, trimmedText);
        }
    };

    private EditTextWidget2.EditTextListener emailHandler = new EditTextWidget2.EditTextListener() {
        @Override
        public void onTextChanged(EditTextWidget2 editWidget, String text) {
            String trimmedText = Utils.Str.trimStart(text);
            getTMPInfo().setEmail(trimmedText);

            populateEditTrimText(editWidget, trimmedText);
        }
    };

    private EditTextWidget2.EditTextListener genderHandler = new EditTextWidget2.EditTextListener() {
        @Override
        public void onTextChanged(EditTextWidget2 editWidget, String text) {
            String trimmedText = Utils.Str.trimStart(text);
            getTMPInfo().setGender(trimmedText);

            populateEditTrimText(editWidget, trimmedText);
        }
    };

    private EditTextWidget2.EditTextListener streetHandler = new EditTextWidget2.EditTextListener() {
        @Override
        public void onTextChanged(EditTextWidget2 editWidget, String text) {
            String trimmedText = Utils.Str.trimStart(text);
            getTMPInfo().setStreet(trimmedText);

            populateEditTrimText(editWidget, trimmedText);
        }
    };

    private EditTextWidget2.EditTextListener street2Handler = new EditTextWidget2.EditTextListener() {
        @Override
        public void onTextChanged(EditTextWidget2 editWidget, String text) {
            String trimmedText = Utils.Str.trimStart(text);
            getTMPInfo().setStreet2(trimmedText);

            populateEditTrimText(editWidget, trimmedText);
        }
    };

    private EditTextWidget2.EditTextListener cityHandler = new EditTextWidget2.EditTextListener() {
        @Override
        public void onTextChanged(EditTextWidget2 editWidget, String text) {
            String trimmedText = Utils.Str.trimStart(text);
            getTMPInfo().setCity(trimmedText);

            populateEditTrimText(editWidget, trimmedText);
        }
    };

    private EditTextWidget2.EditTextListener stateHandler = new EditTextWidget2.EditTextListener() {
        @Override
        public void onTextChanged(EditTextWidget2 editWidget, String text) {
            String trimmedText = Utils.Str.trimStart(text);
            getTMPInfo().setState(trimmedText);

            populateEditTrimText(editWidget, trimmedText);
        }
    };

    private EditTextWidget2.EditTextListener zipCodeHandler = new EditTextWidget2.EditTextListener() {
        @Override
        public void onTextChanged(EditTextWidget2 editWidget, String text) {
            String trimmedText = Utils.Str.trimStart(text);
            getTMPInfo().setZip(trimmedText);

            populateEditTrimText(editWidget, trimmedText);
        }
    };

    /**
     * Applies Utils.Str.trim to every field of the working copy, reading and writing each value
     * through getTMPInfo.
     */
    protected void trimProfileInfoValuesBeforeSave() {
        getTMPInfo().setFirst(Utils.Str.trim(getTMPInfo().getFirst()));
        getTMPInfo().setLast(Utils.Str.trim(getTMPInfo().getLast()));
        getTMPInfo().setPhone(Utils.Str.trim(getTMPInfo().getPhone()));
        getTMPInfo().setEmail(Utils.Str.trim(getTMPInfo().getEmail()));
        getTMPInfo().setGender(Utils.Str.trim(getTMPInfo().getGender()));
        getTMPInfo().setStreet(Utils.Str.trim(getTMPInfo().getStreet()));
        getTMPInfo().setStreet2(Utils.Str.trim(getTMPInfo().getStreet2()));
        getTMPInfo().setState(Utils.Str.trim(getTMPInfo().getState()));
        getTMPInfo().setCity(Utils.Str.trim(getTMPInfo().getCity()));
        getTMPInfo().setZip(Utils.Str.trim(getTMPInfo().getZip()));
    }

    protected User.ProfileInfo getTMPInfo() {
        return operationalInfo;
    }

    /**
     * Calls setText only when the field's current text differs, so a later call with the already
     * trimmed value writes nothing. For example, "  abc" is replaced by "abc" once and then
     * matches. A null widget, null text, or a widget without an EditText does nothing.
     */
    public static void populateEditTrimText(EditTextWidget2 editWidget, String text) {
        if (editWidget != null && text != null) {
            final boolean haveEditText = editWidget != null && editWidget.getEditText() != null;

            final boolean needTrim = haveEditText
                    && editWidget.getEditText().getText() != null
                    && !editWidget.getEditText().getText().toString().equals(text);

            if (needTrim) {
                editWidget.setText(text);
            }
        }
    }
}
