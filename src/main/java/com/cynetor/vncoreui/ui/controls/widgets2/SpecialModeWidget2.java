/*
 * Adds a hidden tap gesture to a linear list widget and a frame widget: each activation installs a
 * fresh tap counter, and seven taps within three seconds of the first end the gesture. Depending
 * on two Settings values, the gesture either asks the panel stack for a "special_mode" action or
 * goes through a credential check. That check goes straight to success if Settings already records
 * authentication. Otherwise it shows an email and password dialog and POSTs the entries as JSON to
 * an auth endpoint on the current environment's host. A successful reply sets the Settings flag
 * and asks the stack for a "widgets_panel" action.
 */
package com.cynetor.vncoreui.ui.controls.widgets2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.cynetor.vncoredata.data.Environments;
import com.cynetor.vncoredata.data.Settings;
import com.cynetor.vncoredata.data.User;
import com.cynetor.vncoredata.data.http.Http;
import com.cynetor.vncoredata.data.http.OAuthJsonRequest;
import com.cynetor.vncoredata.data.http.Requests;
import com.cynetor.vncoredata.utils.CyneTorLog;
import com.cynetor.vncoreui.ui.core.ContentPanelStack;
import com.cynetor.vncoreui.ui.core.Widget2Container;
import com.cynetor.vncoreui.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class SpecialModeWidget2 {

    public static class LinearListWithSpecialMode  extends LinearListWidget2 {

        public LinearListWithSpecialMode(Context context, JSONObject jsonData, OnWidgetClickListener onWidgetClickListener, Widget2Container container) {
            super(context, jsonData, onWidgetClickListener, container);
        }

        @Override
        public void activate() {
            super.activate();
            // A new listener is made on every activation, so any partial tap count is lost when
            // the widget is activated again.
            setOnClickListener(new UIConfigSpecialModeListener(getContext(), container.getStack()));
        }
    }

    public static class FrameWithSpecialMode extends FrameWidget2 {
        public FrameWithSpecialMode(Context context, JSONObject jsonData, OnWidgetClickListener listener, Widget2Container container) {
            super(context, jsonData, listener, container);
        }

        @Override
        public void activate() {
            super.activate();
            setOnClickListener(new UIConfigSpecialModeListener(getContext(), container.getStack()));
        }
    }

    /**
     * Counts taps and acts on the seventh. The count state lives in this instance only.
     */
    public static class UIConfigSpecialModeListener implements View.OnClickListener {
        private int clickCount = 0;
        private long lastClickTime = 0;
        private final int CLICK_COUNT = 7;
        /**
         * Milliseconds allowed between the first tap of a sequence and each later tap.
         */
        private final int CLICK_DURATION_TIMEOUT = 3000;

        private Context m_Context;
        private ContentPanelStack m_Stack;

        public UIConfigSpecialModeListener(Context context, ContentPanelStack stack) {
            m_Context = context;
            m_Stack = stack;
        }

        @Override
        public void onClick(View v) {
            // The first tap only starts the window. Each later tap checks the window and then
            // counts through processValidClick.
            if (clickCount == 0) {
                lastClickTime = System.currentTimeMillis();
                clickCount++;
            }
            else {
                // The window is measured from the first tap, not the previous one. A late tap
                // restarts the sequence and then counts as its first tap, because
                // processValidClick raises the count from 0 to 1.
                if (System.currentTimeMillis() - lastClickTime > CLICK_DURATION_TIMEOUT) {
                    clickCount = 0;
                    lastClickTime = System.currentTimeMillis();
                }

                processValidClick();
            }
        }

        /**
         * Example: tap 1 sets the count to 1 in onClick, and taps 2 to 7 raise it to 7 here. If
         * all fall within 3000 ms of tap 1, the action fires and the counter restarts.
         */
        private void processValidClick() {
            clickCount++;
            if(clickCount == CLICK_COUNT)  {
                clickCount = 0;
                lastClickTime = System.currentTimeMillis();

                String specialModeValue = Settings.getInstance().UIConfigSpecialModeValue();
                String defaultConfigMode = Settings.getInstance().getUIConfigDefaultMode();
                // The stack action is taken only when a special-mode value exists and the stored
                // default mode is absent or differs from it; every other case goes to the
                // credential check.
                if (specialModeValue != null &&
                        (defaultConfigMode == null ||  !defaultConfigMode.equals(Settings.getInstance().UIConfigSpecialModeValue()))) {
                    try {
                        if (m_Stack != null) {
                            // The payload carries an empty "mode" and a user message for the stack
                            // to act on.
                            m_Stack.doAction("special_mode", new JSONObject().put("user_message","Normal Mode is Activated").put("mode",""));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showCCProtectionMessage();
                }
            }
        }

        private Context getContext() {
            return m_Context;
        }

        /**
         * Skips the dialog entirely once Settings records a past success.
         */
        private void showCCProtectionMessage() {
            Settings settings = Settings.getInstance();

            if (settings.getCanopyAuthenticated()) {
                onSuccessAuth();
            } else {
                final AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                String title = String.format("Purchase Protection");

                alert.setTitle(title);
                // The dialog cannot be dismissed by tapping outside or pressing back, so the user
                // must choose OK or Cancel.
                alert.setCancelable(false);

                final EditText emailInput = new EditText(getContext());
                final EditText passInpit = new EditText(getContext());
                LinearLayout container = new LinearLayout(getContext());

                container.setOrientation(LinearLayout.VERTICAL);
                container.addView(emailInput);
                container.addView(passInpit);

                emailInput.setHint("Email");
                passInpit.setHint("Password");

                alert.setMessage("Please enter your Canopy Username and Password");
                passInpit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                emailInput.setInputType(InputType.TYPE_CLASS_TEXT);

                alert.setView(container);

                alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Utils.Alert.sendAnalytics(dialog, whichButton, "Please enter your Canopy Username and Password");
                        String password = "";
                        String email = "";

                        // Null texts fall back to empty strings, so outhCanopy always receives
                        // non-null values.
                        Editable passValue = passInpit.getText();
                        Editable mailValue = emailInput.getText();

                        if (passValue != null) {
                            password = passValue.toString();
                        }

                        if (mailValue != null) {
                            email = mailValue.toString();
                        }

                        outhCanopy(email, password);
                    }
                });

                alert.setNegativeButton("Cancel", new DialogInterface
                        .OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only passes the dialog and button to the analytics helper; no
                        // request is sent.
                        Utils.Alert.sendAnalytics(dialog, which, "Please enter your Canopy Username and Password");
                    }
                });

                alert.show();
            }
        }

        /**
         * Holds the request in flight; non-null means a request is pending and new attempts are
         * ignored.
         */
        private OAuthJsonRequest m_CanopyAuthRequest;

        private void outhCanopy(String email, String pass) {
            CyneTorLog.d("outhCanopy", email);

            // Guards against sending a second request while one is pending; the response handler
            // clears the field.
            if (m_CanopyAuthRequest == null) {
                JSONObject body = null;
                try {
                    body = new JSONObject().put("password", pass).put("email", email);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String url = Environments.getInstance().getEnvironment().getCanopyHost() + "internal/v1/auth";
                // An address without "https" has its "http" replaced, so a host beginning with
                // http is sent over https.
                if (!url.contains("https")) {
                    url = url.replace("http", "https");
                }

                m_CanopyAuthRequest = new Http.JsonRequest(Request.Method.POST, url, body.toString(), User.getInstance().getUserAuthProvider(),
                        new Response.Listener<Http.ObjectQueryResponse>() {

                            @Override
                            public void onResponse(Http.ObjectQueryResponse response) {
                                // Cleared first so the next OK press can send a new request
                                // whatever this response says.
                                m_CanopyAuthRequest = null;
                                if (response != null) {
                                    // Success needs code 200 and a body object whose "success" is
                                    // true; a 200 reply without it does nothing visible.
                                    if (response.getResponseCode() == 200) {
                                        if (response.getObject() != null) {
                                            boolean success = response.getObject().optBoolean("success", false);
                                            if (success) {
                                                Settings.getInstance().setCanopyAuthenticated(true);

                                                onSuccessAuth();
                                            }
                                        }
                                    }
                                    else {
                                        // Any non-200 reply with a string body shows a long toast.
                                        // It uses the body's "error_message" if the body parses as
                                        // JSON, otherwise this default.
                                        String defaultError = "Invalid Canopy credentials";
                                        if (response.getString() != null) {
                                            JSONObject object = null;
                                            try {
                                                object = new JSONObject(response.getString());
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            String errorMessage = defaultError;

                                            if (object != null) {
                                                errorMessage = object.optString("error_message", defaultError);
                                            }

                                            Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            }
                        }
                );

                // Nothing happens until the queue sends the request; the reply arrives later
                // through the listener above.
                Requests.getInstance().getQueue().add(m_CanopyAuthRequest);
            }
        }

        /**
         * Shared end point for a stored flag and a fresh successful login; it does nothing when no
         * stack was given.
         */
        private void onSuccessAuth() {
            try {
                JSONObject param = new JSONObject();
                param.put("content_source", "switch_mode");

                if (m_Stack != null) {
                    m_Stack.doAction("widgets_panel", param);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

}
