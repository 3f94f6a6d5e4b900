/*
 * Shows the guest services home screen as a scrolling list of widgets built from the
 * "guest_services" content panel of the current UI config. The panel gets its data at creation and
 * rebuilds it whenever the config changes while it is active. buildContent turns each JSON entry
 * into a list item: it tries the shared widget factory first and falls back to a local entry
 * widget for "guestservices_entry". A hidden gesture on the header bar, seven taps within three
 * seconds, either switches back to normal mode or opens a credential dialog. That dialog posts the
 * credentials to a remote auth endpoint and asks the panel to switch mode on success.
 */
package com.cynetor.vnprofile.ui.guestservices;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import com.cynetor.vncoreui.data.UIConfig;
import com.cynetor.vncoreui.data.UIConfigs;
import com.cynetor.vncoreui.ui.controls.widgets.Widget;
import com.cynetor.vncoreui.ui.controls.widgets.WidgetHelper;
import com.cynetor.vncoreui.ui.core.ContentPanel;
import com.cynetor.vncoreui.ui.core.ListViewAdapter;
import com.cynetor.vncoreui.ui.panels.WidgetsListPanel;
import com.cynetor.vncoreui.ui.panels.WidgetsPanel;
import com.cynetor.vncoreui.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuestServicesHomeWidgetsPanel extends WidgetsListPanel{
    /**
     * Extra item types this panel adds on top of the shared widget types; the entry type is
     * numbered just after the shared ones so the two sets do not collide.
     */
    public enum GuestServiceWidgetItem {
        GUEST_SERVICE_ENTRY(WidgetHelper.CommonWidgetItem.getCount() + 1);

        private final int number;

        GuestServiceWidgetItem(int number) {
            this.number = number;
        }

        public int getNumber() {
            return number;
        }

        public static int getCount() {
            // values().length is 1, so this returns 2; the constructor adds it to the shared count
            // as the total it hands to the superclass.
            return GuestServiceWidgetItem.values().length + 1;
        }
    }

    /**
     * Only registered between activate and deactivate, so an inactive panel never rebuilds; a null
     * config leaves contentData null before initContent runs.
     */
    protected UIConfigs.Listener m_ConfigsListener = new UIConfigs.Listener() {
        @Override
        public void onConfigsUpdated() {
            UIConfig config = UIConfigs.getInstance().getConfig();
            contentData = config != null ? config.getContentPanel("guest_services") : null;
            initContent();
        }
    };

    public GuestServicesHomeWidgetsPanel(
            Context context, String contentSourcePanelName,
            JSONObject contentData, WidgetsPanel.WidgetsPanelListener widgetsPanelListener) {
        super(
                context, contentSourcePanelName, contentData,
                widgetsPanelListener, WidgetHelper.CommonWidgetItem.getCount() + GuestServiceWidgetItem.getCount());

        // Taps on the header bar feed the hidden mode-toggle counter below.
        m_HeaderBar.setOnClickListener(new UIConfigSpecialModeListener(getContext(), this));
        m_PanelId = "guest_service_home_panel";
    }

    @Override
    public void activate() {
        super.activate();

        // Each guard checks for the singleton because the listener can only be added to or removed
        // from an existing instance.
        if ( UIConfigs.getInstance() != null )
            UIConfigs.getInstance().addListener(m_ConfigsListener);
    }

    @Override
    public void deactivate() {
        super.deactivate();

        if ( UIConfigs.getInstance() != null )
            UIConfigs.getInstance().removeListener(m_ConfigsListener);
    }

    @Override
    protected void buildContent(JSONArray contentData, String contextUrl) {
        // Entries that are not JSON objects are skipped. Entries without a "type" make getString
        // throw, and the catch skips them too. Items are appended to contentList, which this loop
        // never clears.
        for (int i = 0; i < contentData.length(); i++) {
            JSONObject obj = contentData.optJSONObject(i);
            if (obj == null)
                continue;
            try {
                String type = obj.getString("type");
                if (type != null) {
                    // The shared factory gets the first chance at every type; the local entry
                    // widget is used only when it returns null for "guestservices_entry".
                    ListViewAdapter.BaseDataType bdt = WidgetHelper.create(obj, contextUrl, widgetListener);
                    if (bdt == null && type.equals("guestservices_entry"))
                        bdt = new GuestServicesEntryWidgetItem(obj, widgetListener);
                    if (bdt != null)
                        contentList.add(bdt);
                }
            } catch (JSONException e) {
                continue;
            }
        }
        // The adapter and layout are refreshed once, after all entries are collected, not per
        // item.
        listAdaptor.Update(contentList);
        doLayout();
    }

    public static GuestServicesHomeWidgetsPanel create(Context context, WidgetsPanel.WidgetsPanelListener widgetsPanelListener) {
        // With no loaded config, the panel is built with null content data instead of failing.
        UIConfig config = UIConfigs.getInstance().getConfig();
        JSONObject object = config != null ? config.getContentPanel("guest_services") : null;
        return new GuestServicesHomeWidgetsPanel(context, "guest_services", object, widgetsPanelListener);
    }

    private class GuestServicesEntryWidgetItem extends WidgetHelper.Item {
        public GuestServicesEntryWidgetItem(JSONObject data, Widget.ActionListener widgetListener) {
            // Passes 320 by 568 as the base width and height that setData later receives.
            super(data, null, 320, 568, widgetListener);
        }

        @Override
        public int getType() {
            return GuestServiceWidgetItem.GUEST_SERVICE_ENTRY.getNumber();
        }

        @Override
        public ListViewAdapter.ListItemInterface create(Context context, View.OnClickListener listener) {
            return new GuestServicesEntryWidget(context, listener);
        }
    }

    /**
     * One row of the list with a title line above an info line, vertically centred over a
     * background layer.
     */
    private class GuestServicesEntryWidget extends Widget implements ListViewAdapter.ListItemInterface {
        private TextView titleLabel;
        private TextView infoView;

        public GuestServicesEntryWidget(Context context, View.OnClickListener listener) {
            super(context);
            setOnClickListener(listener);

            m_BackView = Utils.Layer.create(this);
            titleLabel = Utils.Label.create(this, "", 24, 0xff1D1F21);
            infoView = Utils.Label.create(this, "", 18, 0xffaa0000, 33, true);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            // Height is a fixed fraction of the width
            int contentWidth = super.getMeasuredWidth();
            // Keeps a fixed aspect ratio, e.g. a measured width of 1080 gives int(183.6) = 183
            // pixels of height.
            int contentHeight = (int)(contentWidth * 0.17);
            setMeasuredDimension(contentWidth, contentHeight);
        }

        @Override
        protected void layoutInFrame(int x, int y, int w, int h) {
            m_BackView.layout(x, y, x + w, y + h);

            // Uses a 5% gutter on each side, e.g. w=1080 gives a gutter of 54 and an innerWidth of
            // 972 for both labels.
            int innerGutter = (int) (w * 0.05);
            int innerWidth = w - (innerGutter * 2);
            int innerX = x + innerGutter;

            // AT_MOST lets each label shrink to its text width but caps it at innerWidth; a height
            // spec of 0 is UNSPECIFIED, so the height follows the text.
            titleLabel.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.AT_MOST), 0);
            infoView.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.AT_MOST), 0);

            int titleW = titleLabel.getMeasuredWidth();
            int titleH = titleLabel.getMeasuredHeight();

            int iW = infoView.getMeasuredWidth();
            int iH = infoView.getMeasuredHeight();

            int controlsHeight = titleH + iH;

            // Centres the two stacked labels as a block, e.g. h=183, titleH=40, iH=30 gives a
            // controls height of 70, titleY = 91-35 = 56 and infoY = 96.
            int titleY = (h / 2) - (controlsHeight / 2);
            titleLabel.layout(
                    innerX, titleY,
                    innerX + titleW, titleY + titleH);

            int infoY = titleY + titleH;
            infoView.layout(
                    innerX, infoY,
                    innerX + iW, infoY + iH);
        }

        @Override
        public void setData(JSONObject contentData, String envUrl, double baseWidth, double baseHeight, ActionListener actionListener) {
            super.setData(contentData, envUrl, baseWidth, baseHeight, actionListener);

            JSONObject titleData = contentData.optJSONObject("title");
            // A missing "title" object, or a missing "text" inside it, shows an empty title rather
            // than failing.
            titleLabel.setText((titleData != null) ? titleData.optString("text") : "");

            JSONObject infoData = contentData.optJSONObject("info");
            String infoText = (infoData != null) ? infoData.optString("text") : "";
            // Underlining is applied only when the "info" object exists and its "underline" flag
            // is true.
            boolean underlinedInfo = infoData != null && infoData.optBoolean("underline");

            if (underlinedInfo)
                infoText = String.format("<u>%s</u>", infoText);

            // The info text always goes through Html.fromHtml, so markup in the config is
            // rendered; the optional <u> wrapper relies on that.
            infoView.setText(Html.fromHtml(infoText));
        }

        @Override
        public View getView() {
            return this;
        }

        @Override
        public void update(ListViewAdapter.BaseDataType data) {
            // The cast requires the item to be a GuestServicesEntryWidgetItem; any other type
            // throws ClassCastException.
            GuestServicesEntryWidgetItem item = (GuestServicesEntryWidgetItem)data;
            setData(item.data, item.envUrl, item.baseWidth, item.baseHeight, item.listener);
            doLayout();
        }
    }


    /**
     * Listens for the user clicking a view 7 times within the specified time duration
     * to toggle the special ui config mode
     */
    protected static class UIConfigSpecialModeListener implements View.OnClickListener {

        /**
         * Taps counted in the current sequence; zero means no sequence is in progress.
         */
        private int clickCount = 0;
        /**
         * Time at which the current sequence started. It is not updated on each tap, so the
         * three-second window is measured from the first tap.
         */
        private long lastClickTime = 0;
        private Context m_Context;
        //Count of clicks user must click
        private final  int CLICK_COUNT = 7;
        //Time duration to respond on click duration
        private final int CLICK_DURATION_TIMEOUT = 3000;

        private OAuthJsonRequest m_CanopyAuthRequest;


        public UIConfigSpecialModeListener(Context context, ContentPanel panel){
            m_Context = context;
            m_Panel = panel;
        }

        @Override
        public void onClick(View v) {

            // The first tap only opens a sequence. Every later tap goes through the timeout check
            // and processValidClick.
            if (clickCount == 0) {
                lastClickTime = System.currentTimeMillis();
                clickCount++;
            } else {
                long current = System.currentTimeMillis();
                //If time duration exceed specified timeout stop counting clicks
                if (current - lastClickTime > CLICK_DURATION_TIMEOUT) {
                    // A tap arriving after the window resets the count to 0; processValidClick
                    // then raises it to 1, so that tap starts a new sequence.
                    clickCount = 0;
                    lastClickTime = System.currentTimeMillis();
                }
                processValidClick();
            }
        }

        private void processValidClick() {
            clickCount++;
            // Trace: the first tap sets the count to 1, and taps two to seven each add one inside
            // processValidClick. The seventh tap within three seconds of the first reaches 7, and
            // the counter is reset for the next sequence.
            if (clickCount == CLICK_COUNT) {
                clickCount = 0;
                lastClickTime = System.currentTimeMillis();

                Settings settings = Settings.getInstance();

                String specialModeValue = settings.UIConfigSpecialModeValue();
                String defaultConfigMode = settings.getUIConfigDefaultMode();

                /**
                 * If we stay in special mode switch to default UIConfig mode,
                 * else ask for credentials before switching to special mode
                 */
                if (specialModeValue != null && (
                        defaultConfigMode == null ||
                                !defaultConfigMode.equals(settings.UIConfigSpecialModeValue()) )) {

                    // Runs when a special mode value exists and the default mode is missing or
                    // differs from it. It sends an empty "mode" with a user message to the panel's
                    // action handler.
                    try {
                        m_Panel.doAction("special_mode",
                                new JSONObject()
                                        .put("user_message", "Normal Mode is Activated")
                                        .put("mode", ""));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // In every other case, including a null special mode value, the credential
                    // dialog is shown.
                    showCCProtectionMessage();
                }
            }
        }


        private Context getContext(){
            return m_Context;
        }


        private void showCCProtectionMessage() {
            AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
            String title = String.format("Purchase Protection");
            alert.setTitle(title);
            // The dialog cannot be cancelled by back or outside taps, so only OK or Cancel closes
            // it.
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
            // The password variation masks the typed characters; the email field stays plain text.
            passInpit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            emailInput.setInputType(InputType.TYPE_CLASS_TEXT );

            alert.setView(container);
            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Both buttons report the same prompt text to analytics, so their events
                    // differ only in whichButton.
                    Utils.Alert.sendAnalytics(dialog, whichButton, "Please enter your Canopy Username and Password");
                    Editable passValue = passInpit.getText();
                    Editable mailValue = emailInput.getText();
                    // Null Editables become empty strings, so the request always gets two string
                    // fields.
                    String pass = "";
                    if(passValue != null)
                        pass = passValue.toString();

                    String mail = "";
                    if(mailValue != null)
                        mail = mailValue.toString();

                    outhCanopy(mail, pass);
                }
            });

            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    Utils.Alert.sendAnalytics(dialog, whichButton, "Please enter your Canopy Username and Password");
                }
            });

            alert.show();
        }


        private void outhCanopy(String email, String pass) {
            CyneTorLog.d("outhCanopy", email);

            // A non-null request means one is still in flight, so later calls are ignored until
            // onResponse clears the field.
            if (m_CanopyAuthRequest == null) {
                JSONObject body = null;
                try {
                    body = new JSONObject()
                            .put("password", pass)
                            .put("email", email);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String url = Environments.getInstance().getEnvironment().getCanopyHost() + "internal/v1/auth";

                if(!url.contains("https"))
                    url = url.replace("http", "https");

                m_CanopyAuthRequest = new Http.JsonRequest(
                        Request.Method.POST, url, body.toString(),
                        User.getInstance().getUserAuthProvider(),
                        new Response.Listener<Http.ObjectQueryResponse>() {

                            @Override
                            public void onResponse(Http.ObjectQueryResponse response) {
                                // Cleared first, so the next OK press can send a new request
                                // whatever this response holds.
                                m_CanopyAuthRequest = null;

                                if (response != null) {
                                    if (response.getResponseCode() == 200) {
                                        if (response.getObject() != null) {
                                            boolean success = response.getObject().optBoolean("success", false);
                                            // Only a 200 response whose body has "success": true
                                            // switches mode. A 200 without it does nothing
                                            // visible.
                                            if (success)
                                                onSuccessAuth();
                                        }
                                    } else {
                                        String defaultError = "Invalid Canopy credentials";
                                        if (response.getString() != null) {
                                            JSONObject object = null;
                                            try {
                                                object = new JSONObject(response.getString());
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            // The server's "error_message" is preferred. The
                                            // default text is shown when the body is not valid
                                            // JSON or lacks that key, and no toast appears when
                                            // the body string is null.
                                            String errorMessage = (object != null) ? object.optString("error_message", defaultError) : defaultError;

                                            Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            }
                        }
                );

                Requests.getInstance().getQueue().add(m_CanopyAuthRequest);
            }
        }

        private void onSuccessAuth() {
            // Asks the panel to run its "switch_mode" action with no parameters.
            m_Panel.doAction("switch_mode", null);
        }

        /**
         * Target for mode actions, supplied by the constructor.
         */
        private ContentPanel m_Panel;

    }
}
