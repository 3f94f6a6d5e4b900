/*
 * Keeps the app's root panel stack and decides which screen is on top from the state of several
 * shared singletons: connectivity, environments, user, venues and UI configs. Each change reported
 * through the SharedLogic listener, as well as onResume, launch options and the status panel's
 * skip button, runs updateContent. That method walks those states in a fixed order and shows a
 * progress or status StatusPanel, the EnvironmentsPanel or the MainPanel. The mainPanelAllowed
 * flag carries a blocking decision from one pass into the next. Once the whole chain passes, at
 * most one pending launch Uri, push message or picture flag is handed over and cleared. A static
 * stack listener adjusts popup header bars and records analytics page views around popups.
 */
package com.cynetor.vnshared.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.cynetor.vncoredata.CoreDataModule;
import com.cynetor.vncoredata.data.Connectivity;
import com.cynetor.vncoredata.data.Environments;
import com.cynetor.vncoredata.data.Settings;
import com.cynetor.vncoredata.data.User;
import com.cynetor.vncoredata.data.http.Http;
import com.cynetor.vncoredata.data.http.OAuthJsonRequest;
import com.cynetor.vncoredata.data.http.Requests;
import com.cynetor.vncoredata.utils.CyneTorLog;
import com.cynetor.vncoreui.data.UIConfigs;
import com.cynetor.vncoreui.ui.core.ContentPanel;
import com.cynetor.vncoreui.ui.core.ContentPanelStack;
import com.cynetor.vncoreui.ui.panels.EnvironmentsPanel;
import com.cynetor.vncoreui.utils.Utils;
import com.cynetor.vnlocationservice.Analytics;
import com.cynetor.vnlocationservice.venues.Venues;
import com.cynetor.vnshared.R;
import com.cynetor.vnshared.data.events.Events;
import com.cynetor.vnshared.logic.SharedLogic;
import com.cynetor.vnshared.logic.SharedLogicListener;
import com.cynetor.vnshared.ui.panels.StatusPanel;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MainFrame extends ContentPanelStack {

	/**
	 * Page name that was current when a popup was shown, re-sent when the popup hides; static
	 * because the listener that writes it is static and shared by every MainFrame.
	 */
	static private String m_lastPageName = "";
    protected Uri m_LaunchUri = null;
    protected String m_GCMMessage;
    private boolean m_AppBackgroundImageCleared;
    /**
     * Gates the early showMainPanel call in updateContent. Each pass through the default branch
     * resets it to true, and any branch that shows a blocking status or the environments panel
     * sets it back to false, so it only affects the following pass.
     */
    private boolean mainPanelAllowed = true;
    /**
     * Pending auth request; while it is non-null, outhCanopy ignores further calls until the
     * response handler clears it.
     */
    private OAuthJsonRequest m_CanopyAuthRequest;
    private boolean isInSpecialAuthMode = false;
    /**
     * Every shared-data change is handled the same way: the whole screen decision is recomputed by
     * updateContent rather than patched per event. Registered in activate and removed in
     * deactivate.
     */
    private SharedLogicListener logicListener = new SharedLogicListener() {
        @Override
        public void onConnectivityChanged() {
            updateContent();
        }

        @Override
        public void onEnvironmentsChanged() {
            updateContent();
        }

        @Override
        public void onUsersChanged() {
            updateContent();
        }

        @Override
        public void onEventsChanged() {
            updateContent();
        }

        @Override
        public void onEventsFilterChanged() {
            updateContent();
        }

        @Override
        public void onUIConfigsChanged() {
            updateContent();
        }

        @Override
        public void onVenuesChanged() {
            updateContent();
        }

        @Override
        public void onPersonasChanged() {
        	updateContent();
        }
    };
    /**
     * Passed to the superclass constructor for every instance; only showing and hiding a popup do
     * any work here, while push, pop and actions are ignored.
     */
    protected static ContentPanelStack.Listener m_ContentPanelStackListener = new ContentPanelStack.Listener() {
        @Override
        public void willPushPanel(ContentPanel panel) {
        }

        @Override
        public void didPushPanel(ContentPanel panel) {
        }

        @Override
        public void willPopPanel(ContentPanel panel) {
        }

        @Override
        public void didPopPanel(ContentPanel panel) {
        }

        @Override
        public void didShowPopupPanel(ContentPanel panel)
        {
            if (panel != null) {
                ContentPanel.HeaderBar headerBar = panel.getHeaderBar();
                if (headerBar != null) {
                    // Popups with a widget header get a back button on the left and no right
                    // button, whatever the panel set up itself.
                    if (headerBar instanceof ContentPanel.WidgetHeaderBar) {
                        ContentPanel.WidgetHeaderBar wHeaderBar = (ContentPanel.WidgetHeaderBar) headerBar;
                        wHeaderBar.initLeftBackButton();
                        wHeaderBar.clearRightButton();
                    }
                }

                // Remember the page that was current before this popup so didHidePopupPanel can
                // report it again, then report the popup's own name as the current page.
                m_lastPageName = Analytics.getInstance().getPageName();
                Analytics.getInstance().sendLyfecyclePageView(panel.getAnalyticsPanelName());
            }
        }

        @Override
        public void didHidePopupPanel(ContentPanel panel)
        {
            // Skipped while nothing has been recorded or the recorded name is empty, which is the
            // initial value.
            if (m_lastPageName != null && !m_lastPageName.equals(""))
                Analytics.getInstance().sendLyfecyclePageView(m_lastPageName);
        }

        @Override
        public void doAction(String command, Object object) {

        }
    };

    public MainFrame(Context context) {
        super(context, m_ContentPanelStackListener);

        // Starts with a splash StatusPanel as the root, so isShowingStartupPanel is true and
        // progress messages can update it until the state chain reaches a result.
        init(new StatusPanel(getContext(), R.drawable.app_splash_portrait));
    }

    /**
     * Returns the root panel only when it is a MainPanel, else null; during startup the root is a
     * StatusPanel or EnvironmentsPanel, so callers get null then.
     */
    public MainPanel getMainPanel() {
        ContentPanel rootPanel = getRootPanel();

        if ((rootPanel != null) && (rootPanel instanceof MainPanel))
            rootPanel = (MainPanel) rootPanel;
        else
            rootPanel = null;

        return (MainPanel) rootPanel;
    }

    /**
     * Returns null here; subclasses can override it to map a host to a command entry.
     */
    protected MainPanel.CommandEntry getHostAction(String host) {
        return null;
    }

    @Override
    public void activate() {
        super.activate();

        // When SharedLogic does not exist yet, no listener is registered, and this frame then
        // refreshes only on its own calls such as onResume or setLaunchOptions.
        if (SharedLogic.getInstance() != null) {
            SharedLogic.getInstance().addListener(logicListener);
        }
    }

    @Override
    public void deactivate() {
        super.deactivate();

        // Unregister so a deactivated frame stops rebuilding panels on shared-data changes.
        if (SharedLogic.getInstance() != null) {
            SharedLogic.getInstance().removeListener(logicListener);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results reach the main panel only when it is the root; while a startup screen
        // is the root they are dropped.
        MainPanel mainPanel = getMainPanel();
        if (mainPanel != null) {
            mainPanel.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-evaluate the screen, since any state may have changed while paused.
        updateContent();
    }

    /**
     * Moves the task to the background instead of finishing the activity, after a 100 ms delay.
     * Timer runs its task on its own thread, so the platform call is posted back to the UI thread,
     * and the timer cancels itself after its single run.
     */
    public void showExit() {
        try {
            final Timer t = new Timer();
            t.schedule(new TimerTask() {
                @Override
                public void run() {
                    t.cancel();
                    MainActivity.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.getInstance().moveTaskToBack(true);
                        }
                    });

                }
            }, 100);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Recomputes the top panel by checking each data source in turn; a source is examined only
     * when every earlier one reached its default status. For each source, statuses 0 and 2 only
     * change the progress text while a startup panel is on top, so an existing main panel is left
     * alone, while status 4 always shows a status panel and blocks the early shortcut. For
     * example, online with environments loadable at status 2 and a StatusPanel on top shows
     * "Loading environment..." in that same panel.
     */
    protected void updateContent() {
        // Connectivity statuses 0 and 2 stop here; only other values go on to check the data
        // sources.
        switch (Connectivity.getInstance().getStatus()) {
            case 0: {
                if (isShowingStartupPanel()) {
                    showProgressPanel("");
                }
                break;
            }

            case 2: {
                if (isShowingStartupPanel()) {
                    showProgressPanel("Checking Internet connection...");
                }
                break;
            }

            default: {
                // Early shortcut: with stored environments, UI configs and events all successful
                // and no block from the previous pass, the main panel is shown before the chain
                // runs. Because it is then on top, later statuses 0 or 2 in this pass no longer
                // replace it with progress messages.
                if (Environments.getInstance().isStorageSucceeded()
                        && UIConfigs.getInstance() != null
                        && UIConfigs.getInstance().isStorageSucceeded()
                        && Events.getInstance().isStorageSucceeded() && mainPanelAllowed) {
                    showMainPanel();
                }

                // Reset before this pass decides; any blocking branch below sets it false again.
                mainPanelAllowed = true;

                // Without loadable environments there is nothing to build on, so the result is
                // either the environments panel when online or a connectivity message when
                // offline.
                if (!(Environments.getInstance().canLoad())) {
                    // environments are not loaded, and we don't have persisted version
                    // check connectivity, and if no connectivity
                    // show status that connectivity is not available
                    if (Connectivity.getInstance().isOnline()) {
                        // showEnvironmentsPanel keeps an existing EnvironmentsPanel root and
                        // otherwise hands a new one to init.
                        showEnvironmentsPanel();
                    }
                    else {
                        String appName = getResources().getString(R.string.app_name);

                        showStatusPanel("Unable to reach " + appName + " service, check your internet connection and try again");
                    }

                    // Blocks the early shortcut on the next pass, even if stored data succeeds in
                    // the meantime.
                    mainPanelAllowed = false;
                }
                else {
                    // environment are loaded or we have persisted version
                    switch (Environments.getInstance().getStatus()) {
                        case 0: {
                            if (isShowingStartupPanel()) {
                                showProgressPanel("");
                            }
                            break;
                        }

                        case 2: {
                            if (isShowingStartupPanel()) {
                                showProgressPanel("Loading environment...");
                            }
                            break;
                        }

                        // Unlike 0 and 2, status 4 changes the screen even when the main panel is
                        // on top, because showStatusPanel pushes a new StatusPanel over any
                        // non-status panel.
                        case 4: {
                            showStatusPanel("Unable to reach service, check your internet connection and try again");
                            mainPanelAllowed = false;
                            break;
                        }

                        default: {
                            // User status is checked only after the environment reaches a status
                            // other than 0, 2 and 4.
                            switch (User.getInstance().getStatus()) {
                                case 0: {
                                    if (isShowingStartupPanel()) {
                                        showProgressPanel("");
                                    }
                                    break;
                                }

                                case 2: {
                                    if (isShowingStartupPanel()) {
                                        showProgressPanel("Authenticating...");
                                    }
                                    break;
                                }

                                case 4: {
                                    showStatusPanel("Authentication failed");
                                    mainPanelAllowed = false;
                                    break;
                                }

                                default: {
                                    switch (Venues.getInstance().getStatus()) {
                                        case 0: {
                                            if (isShowingStartupPanel()) {
                                                showProgressPanel("");
                                            }
                                            break;
                                        }

                                        case 2: {
                                            if (isShowingStartupPanel()) {
                                                showProgressPanel("Loading venues...");
                                            }
                                            break;
                                        }

                                        case 4: {
                                            showStatusPanel("Unable to reach service, check your internet connection and try again (venues)");
                                            mainPanelAllowed = false;
                                            break;
                                        }

                                        default: {
                                            // Last source in the chain; its default case means
                                            // every check passed.
                                            switch (UIConfigs.getInstance().getStatus()) {
                                                case 0: {
                                                    if (isShowingStartupPanel()) {
                                                        showProgressPanel("");
                                                    }
                                                    break;
                                                }

                                                case 2: {
                                                    if (isShowingStartupPanel()) {
                                                        showProgressPanel("Loading configuration...");
                                                    }
                                                    break;
                                                }

                                                case 4: {
                                                    showStatusPanel("Unable to reach service, check your internet connection and try again (config)");
                                                    mainPanelAllowed = false;
                                                    break;
                                                }

                                                default: {
                                                    // Safe to repeat after the shortcut: showMainPanel
                                                    // reuses a MainPanel already in the stack instead of
                                                    // creating another.
                                                    showMainPanel();
                                                    // Takes effect only once per frame, guarded by
                                                    // m_AppBackgroundImageCleared.
                                                    clearActivityBackgroundImage();
                                                    // At most one pending item is handled per pass, in
                                                    // the order Uri, push message, picture flag. Each is
                                                    // cleared right after hand-off so a later
                                                    // updateContent call does not replay it; a
                                                    // lower-priority item waits for a later pass.
                                                    if (m_LaunchUri != null) {
                                                        processLaunchUri(m_LaunchUri);
                                                        m_LaunchUri = null;
                                                    }
                                                    else if (m_GCMMessage != null) {
                                                        processGCMMessage(m_GCMMessage);
                                                        m_GCMMessage = null;
                                                    }
                                                    else if (MainActivity.getInstance().getPicSet()) {
                                                        // The activity flag is cleared before processPicSet
                                                        // runs, so it is already false if that call leads to
                                                        // another updateContent.
                                                        MainActivity.getInstance().clearPicSet();
                                                        processPicSet();
                                                    }

                                                    break;
                                                }
                                            }

                                            break;
                                        }
                                    }

                                    break;
                                }
                            }

                            break;
                        }
                    }
                }

                break;
            }
        }
    }

    protected void showEnvironmentsPanel() {
        ContentPanel rootPanel = getRootPanel();

        // Reuses an EnvironmentsPanel that is already the root; otherwise a new one is given to
        // init as the root.
        if ((rootPanel == null) || (!(rootPanel instanceof EnvironmentsPanel))) {
            EnvironmentsPanel panel = new EnvironmentsPanel(getContext(), null);
            init(panel);
        }
    }

    /**
     * Reuses a StatusPanel already on top by switching it to progress content, and pushes a new
     * one only when the top is something else, so repeated calls do not stack status panels.
     */
    protected void showProgressPanel(String status) {
        ContentPanel topPanel = getTopPanel();

        if ((topPanel != null) && (topPanel instanceof StatusPanel)) {
            StatusPanel statusPanel = (StatusPanel)topPanel;

            statusPanel.setProgressContent(status);
        }
        else {
            StatusPanel statusPanel = new StatusPanel(getContext(), R.drawable.app_splash_portrait);

            statusPanel.setProgressContent(status);

            push(statusPanel, false);
        }
    }

    /**
     * Attached only when a status panel is shown with upgrade or skip labels.
     */
    StatusPanel.Listener m_StatusPanelListener = new StatusPanel.Listener() {
        @Override
        public void onUpgrade() {
            // Opens the environment's store URL with an ACTION_VIEW intent and records the browser
            // invocation in analytics.
            String playStoreUrl = Environments.getInstance().getEnvironment().getPlayStoreUrl();

            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(playStoreUrl));
            getContext().startActivity(browserIntent);

            Analytics.getInstance().send(Analytics.Categories.NOTIFICATIONS, Analytics.Actions.INVOKE_BROWSER,
                    new Analytics.Property[]{new Analytics.Property(Analytics.Properties.URL, playStoreUrl)});
        }

        @Override
        public void onSkip() {
            // Saves the environment's latest version as the reported available version, re-allows
            // the main panel and re-runs updateContent, which can then take the early shortcut.
            String reportedVersion = Environments.getInstance().getEnvironment().getLatestVersion();

            Settings.getInstance().setReportedAvailAppVersion(reportedVersion);

            mainPanelAllowed = true;
            updateContent();
        }
    };

    protected void showStatusPanel(String status) {
        // Plain status without buttons; no listener is attached on this path.
        showStatusPanel(status, null, null);
    }

    protected void showStatusPanel(String status, String upgradeStatus, String skipStatus) {
        ContentPanel topPanel = getTopPanel();

        if ((topPanel != null) && (topPanel instanceof StatusPanel)) {
            StatusPanel statusPanel = (StatusPanel) topPanel;

            // Same reuse rule as showProgressPanel. The listener is set only when at least one
            // button label is given; with both null, a reused StatusPanel keeps whatever listener
            // it already had.
            if (upgradeStatus == null && skipStatus == null) {
                statusPanel.setStatusContent(status);
            } else {
                statusPanel.setListener(m_StatusPanelListener);
                statusPanel.setStatusContent(status, upgradeStatus, skipStatus);
            }
        } else {
            StatusPanel statusPanel = new StatusPanel(getContext(), R.drawable.app_splash_portrait);

            if (upgradeStatus == null && skipStatus == null) {
                statusPanel.setStatusContent(status);
            } else {
                statusPanel.setListener(m_StatusPanelListener);
                statusPanel.setStatusContent(status, upgradeStatus, skipStatus);
            }

            push(statusPanel, false);
        }
    }

    /**
     * Looks for a MainPanel anywhere in the stack and, if found, calls popTo with it. Otherwise a
     * new root comes from the core data service's factory, falling back to a plain MainPanel when
     * the factory returns null.
     */
    protected void showMainPanel() {
        int mainIdx = -1;
        MainPanel mainPanel = null;

        // Scans from index 0 and stops at the first match, so the lowest MainPanel in the stack
        // wins.
        for (int i = 0; i < m_PanelList.size(); i++) {
            ContentPanel cPanel = m_PanelList.get(i);

            if (cPanel instanceof MainPanel) {
                mainIdx = i;
                mainPanel = (MainPanel) cPanel;
                break;
            }
        }

        if (mainIdx >= 0) {
            popTo(mainPanel, false);
        }
        else {
            MainPanel initMainPanel = (MainPanel) CoreDataModule.getInstance().getCoreDataService().getMainPanel(getContext());
            if (initMainPanel == null)
                initMainPanel = new MainPanel(getContext());
            init(initMainPanel);
        }
    }

    /**
     * Empty here; updateContent clears m_LaunchUri right after this returns, so an override must
     * act on the Uri within this call.
     */
    protected void processLaunchUri(Uri launchUri) {
    }

    protected void processGCMMessage(String gcmMessage) {
        // The message is dropped when the root is not a MainPanel, because the caller clears
        // m_GCMMessage either way.
        MainPanel mainPanel = getMainPanel();

        if (mainPanel != null) {
            mainPanel.setGCMMessage(gcmMessage);
        }
    }

    public void setLaunchOptions(Object launchOptions) {
        // Accepts either a Uri or a String; null and other types are ignored. The value is stored
        // first and only consumed if updateContent passes its whole chain; otherwise it stays
        // pending for a later pass.
        if (launchOptions != null) {

            if (launchOptions instanceof Uri) {
                m_LaunchUri = (Uri) launchOptions;
                updateContent();    // if processed, this will zero out m_LaunchUri
            }
            else if (launchOptions instanceof String) {
                m_GCMMessage = (String) launchOptions;
                updateContent();    // if processed, this will zero out m_GCMMessage
            }
        }
    }

    /**
     * Empty hook; the activity's picture flag is already cleared when this runs.
     */
    protected void processPicSet() {
    }

    protected void clearActivityBackgroundImage() {
        // Swaps the root view's background for the stack's background colour once; the flag stops
        // repeats on later updateContent passes.
        if (m_AppBackgroundImageCleared == false) {
            View view = getRootView();
            view.setBackgroundColor(m_BackgroundColor);
            m_AppBackgroundImageCleared = true;
        }
    }

    /**
     * True when nothing, a StatusPanel or an EnvironmentsPanel is on top; progress messages change
     * the screen only in that case, so loading states never cover the main panel.
     */
    private boolean isShowingStartupPanel() {
        ContentPanel topPanel = getTopPanel();
        if ((topPanel == null)
                || (topPanel instanceof StatusPanel)
                || (topPanel instanceof EnvironmentsPanel)) {
            return true;
        } else {
            return false;
        }
    }

    private void showCCProtectionMessage() {
        isInSpecialAuthMode = true;
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        String title = String.format("Purchase Protection");
        alert.setTitle(title);
        // Back and outside touches do not dismiss it, so it closes only through its two buttons.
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
                Editable passValue = passInpit.getText();
                Editable mailValue = emailInput.getText();
                String pass = "";
                String s = "";
                // Null field text falls back to an empty string, so outhCanopy always receives
                // non-null values.
                if (passValue != null){
                    pass = passValue.toString();
                }
                if (mailValue != null){
                    s = mailValue.toString();
                }
                outhCanopy(s, pass);
            }
        });
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                Utils.Alert.sendAnalytics(dialog, whichButton, "Please enter your Canopy Username and Password");
                isInSpecialAuthMode = false;
            }
        });
        alert.show();
    }

    private void outhCanopy(String email, String pass) {
        CyneTorLog.d("outhCanopy", email);

        // Allows only one request at a time; a call made while a request is pending does nothing.
        if (m_CanopyAuthRequest == null) {
            JSONObject obj = null;
            try {
                obj = new JSONObject().put("password", pass).put("email", email);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String url = Environments.getInstance().getEnvironment().getCanopyHost() + "internal/v1/auth";

            if (!url.contains("https")){
                url = url.replace("http", "https");
            }

            m_CanopyAuthRequest = new Http.JsonRequest(Request.Method.POST, url, obj.toString(), User.getInstance().getUserAuthProvider(),
                    new Response.Listener<Http.ObjectQueryResponse>() {
                        @Override
                        public void onResponse(Http.ObjectQueryResponse r) {
                            // Cleared first so a new attempt is allowed whatever the outcome.
                            m_CanopyAuthRequest = null;
                            if (r != null) {
                                // On 200, only a JSON body with success true moves on to
                                // showSwitchMode; any other 200 body does nothing visible.
                                if (r.getResponseCode() == 200) {
                                    if (r.getObject() != null) {
                                        boolean success = r.getObject().optBoolean("success", false);

                                        if (success) {
                                            showSwitchMode();
                                        }
                                    }

                                } else {

                                    // Default text, replaced by the body's error_message when the
                                    // body parses as JSON; no toast is shown when the response has
                                    // no string body.
                                    String errorMessage = "Invalid Canopy credentials";

                                    if (r.getString() != null) {
                                        JSONObject error = null;
                                        try {
                                            error = new JSONObject(r.getString());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        if (error != null) {
                                            errorMessage = error.optString("error_message", errorMessage);
                                        }

                                        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }
                    });
            Requests.getInstance().getQueue().add(m_CanopyAuthRequest);
            isInSpecialAuthMode = false;
        }
    }

    private void showSwitchMode() {
        // Builds the payload that tells the main panel's widgets_panel command to open with
        // content_source set to switch_mode.
        JSONObject jObjectData = new JSONObject();
        try {
            jObjectData.put("content_source", "switch_mode");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getMainPanel().processCommandAction("widgets_panel", jObjectData, null);
    }
}
