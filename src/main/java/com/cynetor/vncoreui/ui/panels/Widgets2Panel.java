/*
 * Hosts a tree of Widget2 views built from a panel's "widgets2_content" JSON and forwards queries,
 * actions, activity results and back presses to a Widget2Controller. The static factory reads the
 * panel entry from the shared UIConfig, unwraps modifier data, resolves the controller class and
 * applies id, tab, spec and analytics settings. The constructor sets the controller before the
 * content, because the root widget is built with that controller. While the panel is active, a
 * config listener rebuilds the tree whenever this panel's widget content changes. Meta data
 * reaches the root widget through queries, through the container interface or through the static
 * JSON helper.
 */
package com.cynetor.vncoreui.ui.panels;

import android.content.Context;
import android.content.Intent;

import com.cynetor.vncoredata.data.Device;
import com.cynetor.vncoredata.utils.Utils;
import com.cynetor.vncoredata.utils.CyneTorLog;
import com.cynetor.vncoreui.data.UIConfig;
import com.cynetor.vncoreui.data.UIConfigs;
import com.cynetor.vncoreui.ui.controls.widgets2.Widget2;
import com.cynetor.vncoreui.ui.controls.widgets2.WidgetAction;
import com.cynetor.vncoreui.ui.controls.widgets2.WidgetHelper2;
import com.cynetor.vncoreui.ui.controls.widgets2.WidgetModifierHelper;
import com.cynetor.vncoreui.ui.core.ContentPanel;
import com.cynetor.vncoreui.ui.core.ContentPanelStack;
import com.cynetor.vncoreui.ui.core.Widget2Container;
import com.cynetor.vncoreui.ui.core.Widget2Controller;
import com.cynetor.vncoreui.ui.source.DataSource;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This panel extends the Widget content panel with New Widget classes.
 * <p/>
 * Widgets2Panel is a class which makes use of {@link Widget2} class which are composed as a Tree
 * object model. This acts as a base class for panels working with new/advanced form of JSON content.
 */
public class Widgets2Panel extends ContentPanel implements Widget2Container
{
    /**
     * Last content the tree was built from; the config listener compares new content against it to
     * decide whether a rebuild is needed.
     */
    private JSONObject jsonContent;

    // TODO: Assess how we are making use of contentSourcePanelName
    private String contentSourcePanelName;
    /**
     * Receives this panel through setPanel when assigned, and takes all queries, actions and back
     * presses routed here.
     */
    private Widget2Controller controller;
    private Widget2 rootWidget;
    /**
     * The "widgets2_specs" object from the panel config; only its "brightness" flag is read by the
     * push and pop callbacks.
     */
    private JSONObject contentSpec;

    /**
     * Registered in activate and removed in deactivate, so the tree is rebuilt from config only
     * while the panel is active.
     */
    private UIConfigs.Listener configsListener = new UIConfigs.Listener()
    {
        @Override
        public void onConfigsUpdated()
        {
            // if jsonContent changed we need rebuild add children and inform controller.
            UIConfig config = UIConfigs.getInstance().getConfig();
            JSONObject jcontent = null;
            // Looks up this panel's own config entry by its source name, so each panel reacts only
            // to its own content.
            JSONObject panelObject = config != null ? config.getContentPanel(contentSourcePanelName) : null;
            if (panelObject != null)
            {
                jcontent = panelObject.optJSONObject("widgets2_content");
                if (WidgetModifierHelper.hasModifierWidgetPropertyData(jcontent))
                {
                    // Unwraps modifier widgets the same way the factory does, so the comparison
                    // below is made on like content.
                    jcontent = (JSONObject) WidgetModifierHelper.getModifierWidgetPropertyData(jcontent);
                }
            }

            // Compares serialized forms; identical content, or a config with no entry for this
            // panel, leaves the current tree and its state untouched.
            if (jcontent != null && !jcontent.toString().equals(jsonContent.toString()))
            {
                setJsonContent(jcontent);
                // The rebuilt tree starts inactive, so the controller is asked to activate the new
                // widgets.
                controller.activateWidget();
            }
        }
    };

    /**
     * Instantiates a new Widgets 2 panel.
     *
     * @param context              the context
     * @param contentSourcePanelName the content source panel name
     * @param jsonContent            the json content
     * @param controller             the controller
     * @param backColor              the back color
     */
    public Widgets2Panel(Context context, String contentSourcePanelName, JSONObject jsonContent,Widget2Controller controller,int backColor)
    {
        // Delegates with fullScreen set to false.
        this(context, contentSourcePanelName, jsonContent, controller, backColor, false);
    }

    /**
     * Instantiates a new Widgets 2 panel.
     *
     * @param context              the context
     * @param contentSourcePanelName the content source panel name
     * @param jsonContent            the json content
     * @param controller             the controller
     * @param backColor              the back color
     * @param fullScreen             whether or not to render in full screen
     */
    public Widgets2Panel(Context context,String contentSourcePanelName,JSONObject jsonContent,Widget2Controller controller,int backColor, boolean fullScreen)
    {
        super(context, backColor, fullScreen);
        this.setContentSourcePanelName(contentSourcePanelName);
        // Must run before setJsonContent, because the root widget is created with this.controller
        // and a null controller would be passed otherwise.
        this.setController(controller);
        this.setJsonContent(jsonContent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Get the size
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // The panel always claims the full size it is offered, while the root widget is only
        // capped by it and may end up smaller.
        this.setMeasuredDimension(width, height);
        this.rootWidget.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doLayout(int contentWidth,int contentHeight)
    {
        super.doLayout(contentWidth,contentHeight);

        this.rootWidget.measure(MeasureSpec.makeMeasureSpec(contentWidth,MeasureSpec.AT_MOST),MeasureSpec.makeMeasureSpec(contentHeight,MeasureSpec.AT_MOST));
        // Places the root widget at the panel's top-left corner at its own measured size, not
        // stretched to the content area.
        this.rootWidget.layout(0, 0, this.rootWidget.getMeasuredWidth(), this.rootWidget.getMeasuredHeight());
    }

    @Override
    public void activate()
    {
        super.activate();

        UIConfigs.getInstance().addListener(configsListener);

        // Activates the widgets only when the base class reports the panel active and the tree is
        // not already active, so a repeated activate does not reactivate them.
        if (this.activated() && this.rootWidget.isActivated() == false)
        {
            this.controller.activateWidget();
        }
    }

    @Override
    public void deactivate()
    {
        super.deactivate();

        UIConfigs.getInstance().removeListener(configsListener);

        // Deactivated unconditionally; unlike activate there is no check on the root widget's
        // state.
        this.controller.deactivateWidget();
    }

    @Override
    public void onPanelDidPush()
    {
        super.onPanelDidPush();
        if (getContentSpec() != null && getContentSpec().optBoolean("brightness", false))
        {
            // When the spec sets "brightness" to true, the window is raised to maximum brightness
            // while this panel is shown; the pop and push callbacks below undo and redo this.
            Device.SystemSettings.setWindowBrightness(getActivity(), Device.SystemSettings.BRIGHTNESS_MAX_VALUE);
        }

    }

    @Override
    public void onPanelWillPop()
    {
        super.onPanelWillPop();
        if (getContentSpec() != null && getContentSpec().optBoolean("brightness", false))
        {
            // Reads the system brightness and applies it to the window, dropping the maximum set
            // when the panel was shown.
            int mSystemBrightness = Device.SystemSettings.getSystemBrightness();
            Device.SystemSettings.setWindowBrightness(getActivity(), mSystemBrightness);
        }
    }

    @Override
    public void onPanelWillPush(ContentPanel contentPanel)
    {
        super.onPanelWillPush(contentPanel);
        if (getContentSpec() != null && getContentSpec().optBoolean("brightness", false))
        {
            // Restores system brightness before another push, the same way onPanelWillPop does.
            int mSystemBrightness = Device.SystemSettings.getSystemBrightness();
            Device.SystemSettings.setWindowBrightness(getActivity(), mSystemBrightness);
        }
    }

    @Override
    public void onPanelDidPop(ContentPanel contentPanel)
    {
        super.onPanelDidPop(contentPanel);
        if (getContentSpec() != null && getContentSpec().optBoolean("brightness", false))
        {
            // Raises brightness back to maximum, matching onPanelDidPush.
            Device.SystemSettings.setWindowBrightness(getActivity(), Device.SystemSettings.BRIGHTNESS_MAX_VALUE);
        }
    }

    @Override
    public String getPanelName()
    {
        return this.contentSourcePanelName;
    }

    @Override
    public void prepareQueryInputMetaData(DataSource.Query query)
    {
        this.controller.prepareQueryInputMetaData(query);
    }

    @Override
    public void performQuery(DataSource.Query query)
    {
        // A null query is ignored and is never passed to the controller.
        if (query != null)
        {
            String queryName = query.getName();
            // Only "utils.apply_meta_data" is handled by the panel itself; every other query name
            // goes to the controller.
            if ("utils.apply_meta_data".equals(queryName))
            {
                processApplyMetaData(query);
            }
            else
            {
                controller.performQuery(query);
            }
        }
    }

    private void processApplyMetaData(DataSource.Query query)
    {

        if (query != null)
        {
            String panlId = query.getPanelId();
            JSONObject params = query.getParams();
            // Builds the meta data map from the query's params and key before the target is
            // chosen, so the same map goes to whichever panel receives it.
            Map<String, Object> metaData = Utils.JSON.convertToMap(true, query.getKey(), params);
            // An empty panel id, or one equal to this panel's id, applies the data here; any other
            // id is looked up on the content stack.
            if (Utils.Str.isNotEmpty(panlId))
            {
                if (panlId.equals(m_PanelId))
                {
                    this.applyWidgetMetaData(metaData);
                }
                else
                {
                    ContentPanel panel = getContentPanelStack().getContentPanel(panlId);
                    // A panel found on the stack that is not a Widgets2Panel, or no panel at all,
                    // means the meta data is dropped without notice.
                    if (panel instanceof Widgets2Panel)
                    {
                        Widgets2Panel widgetPanel = (Widgets2Panel) panel;
                        widgetPanel.applyWidgetMetaData(metaData);
                    }
                }
            }
            else
            {
                this.applyWidgetMetaData(metaData);
            }
        }
    }

    // --------------------------------------------------------
    // start - Widget2Container implementation
    // --------------------------------------------------------
    @Override
    public Widget2 getWidget()
    {
        return this.rootWidget;
    }

    @Override
    public ContentPanelStack getStack()
    {
        return this.m_ContentStack;
    }

    @Override
    public void onAction(WidgetAction action)
    {
        this.controller.onAction(action);
    }

    @Override
    public void applyWidgetMetaData(Map<String, Object> values)
    {
        // Null or empty maps are skipped, so the root widget only sees calls that carry values.
        if (values != null && values.isEmpty() == false)
        {
            this.rootWidget.applyMetaData(values);
        }
    }

    @Override
    public void setProgressControl(boolean progress)
    {
        setProgress(progress);
    }

    @Override
    public void setUIEnableTouch(boolean uiEnableTouch)
    {
        enableUI(uiEnableTouch);
    }
    // --------------------------------------------------------
    // end - Widget2Container implementation
    // --------------------------------------------------------

    public void setContentSourcePanelName(String contentSourcePanelName)
    {
        this.contentSourcePanelName = contentSourcePanelName;
    }

    public void setJsonContent(JSONObject jsonContent)
    {
        this.jsonContent = jsonContent;

        // Builds the new root widget before the old views are removed; a content change replaces
        // the whole tree rather than updating it.
        this.rootWidget = WidgetHelper2.createWidget(getContext(), jsonContent, this.controller, "", this);
        if (this.getChildCount() > 0)
        {
            this.removeAllViews();
        }

        if (this.rootWidget != null)
        {
            // When creation fails the panel is left with no children and rootWidget is null; an
            // error is logged.
            this.addView(this.rootWidget);
        }
        else
        {
            CyneTorLog.e(this, "Missing rootWidget ");
        }
    }

    public void setController(Widget2Controller controller)
    {
        this.controller = controller;

        if (this.controller != null)
        {
            // Links the controller back to this panel so it can reach the container while it
            // handles queries and actions.
            this.controller.setPanel(this);
        }
        else
        {
            CyneTorLog.e(this, "Missing controller for" + this.getPanelId());
        }
    }

    public void setContentSpec(JSONObject contentSpec)
    {
        this.contentSpec = contentSpec;
    }

    public Widget2 getRootWidget()
    {
        return rootWidget;
    }

    /**
     * Get controller assigned to this panel
     *
     * @return the assigned controller
     */
    public Widget2Controller getController()
    {
        return this.controller;
    }

    public JSONObject getContentSpec()
    {
        return contentSpec;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results are dropped when no controller is assigned.
        if (controller != null)
        {
            controller.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onBackPressed()
    {
        return controller.onBackPressed();
    }

    /**
     * Creates a new Widgets2Panel based on panel name.
     *
     * @param context                the context
     * @param contentSourcePanelName the panel name
     * @param model                  the model
     * @return the new panel
     */
    public static Widgets2Panel createWidgets2Panel(Context context, String contentSourcePanelName, Widget2Controller.Widget2Model model)
    {
        // Passes a null controller class name, so the class comes from the panel's
        // "controller_class" spec, if it has one.
        return createWidgets2Panel(context, contentSourcePanelName, null, model);
    }

    /**
     * Creates a new Widgets2Panel based on panel name and an assigned controller class name.
     *
     * @param context                the context
     * @param contentSourcePanelName the panel name
     * @param controllerClsName      name of the controller.  This can be set to null if panel is configured in configuration json with a controller-class
     * @param model                  the model
     * @return the new panel
     */
    public static Widgets2Panel createWidgets2Panel(Context context, String contentSourcePanelName, String controllerClsName, Widget2Controller.Widget2Model model)
    {
        Widgets2Panel panel = null;

        final UIConfig config = UIConfigs.getInstance().getConfig();
        // Returns null when there is no config loaded or no entry for the given panel name.
        JSONObject contentObj = config != null ? config.getContentPanel(contentSourcePanelName) : null;

        if (contentObj == null)
        {

            return panel;
        }

        JSONObject jcontent = contentObj != null ? contentObj.optJSONObject("widgets2_content") : null;

        //
        // If this json widget is a modifier type, get data contained in modifier
        //
        if (WidgetModifierHelper.hasModifierWidgetPropertyData(jcontent))
        {
            // Modifier-type content holds the real widget JSON inside its property data, which
            // replaces the outer object here.
            jcontent = (JSONObject) WidgetModifierHelper.getModifierWidgetPropertyData(jcontent);
        }

        //
        //  Still don't have widget content data?
        //
        if (jcontent == null)
        {

            // A panel entry without usable widget content yields null, not an empty panel.
            return panel;
        }

        JSONObject jsonSpec = contentObj != null ? contentObj.optJSONObject("widgets2_specs") : null;
        boolean fullScreen = false;
        String controllerClassName = null;
        // Default background color, used unless the spec has a "back-color" entry.
        int backColor = 0xFFE2E4E5;
        if (jsonSpec != null)
        {
            controllerClassName = jsonSpec.optString("controller_class", null);
            // A value such as "config.main_ctrl" names a reference in the config; substring(7)
            // strips the seven-character "config." prefix, giving "main_ctrl" as the lookup key.
            boolean bUsingConfig = controllerClassName != null && controllerClassName.startsWith("config.");
            if (bUsingConfig)
            {
                String ref = controllerClassName.substring(7);
                Object obj = config.getReferenceData(ref);
                // Only a String reference replaces the name; when the lookup fails the name keeps
                // its "config." prefix and goes to createController as is.
                final boolean foundConfigRef = obj != null && obj instanceof String;
                if (foundConfigRef)
                {
                    controllerClassName = (String) obj;
                }

            }

            fullScreen = jsonSpec.optBoolean("full_screen");
            if (jsonSpec.has("back-color"))
            {
                backColor = com.cynetor.vncoreui.utils.Utils.Colors.getColor(jsonSpec.optString("back-color"));
            }
        }

        // An explicit class name from the caller overrides whatever the spec or config reference
        // gave.
        if (controllerClsName != null)
        {
            controllerClassName = controllerClsName;
        }

        Widget2Controller controller = Widget2Controller.createController(context, controllerClassName, model);
        if (controller == null)
        {
            CyneTorLog.e("Widgets2Panel.create", "Unable to create controller -" + controllerClassName);
            // Falls back to a controller created with a null class name after logging the failure.
            controller = Widget2Controller.createController(context, null, model);
        }

        String panelId;
        panel = new Widgets2Panel(context, contentSourcePanelName, jcontent, controller, backColor, fullScreen);

        // set the panelID
        panelId = contentObj.optString("panel_id");
        // A missing or empty "panel_id" falls back to the panel name, since optString returns an
        // empty string for absent keys.
        if (Utils.Str.lenght(panelId) == 0)
        {
            panelId = contentSourcePanelName;
        }

        panel.setPanelId(panelId);

        // set the TabID
        String tabID = contentObj.optString("tab_id");
        // A missing "tab_id" gives an empty string, which is passed on unchanged.
        panel.setTabId(tabID);
        // Stores the spec, which may be null, so the brightness callbacks can read it.
        panel.setContentSpec(jsonSpec);


        String analyticsName = contentObj.optString("analytics_name");
        if (Utils.Str.lenght(analyticsName) == 0)
        {
            // Analytics name falls back to the panel id resolved above, which may itself be the
            // panel name.
            analyticsName = panelId;
        }

        panel.setAnalyticsName(analyticsName);

        return panel;
    }

    /**
     * Applies meta data values to the panel. This will be assigned to all the widget under
     * this panel
     *
     * @param panel  the panel to apply the maps
     * @param params the common definition of a map
     */
    public static void applyWidgetPanelMetaData(Widgets2Panel panel, Object params)
    {
        // A null panel or params is ignored; any other params must be a JSONObject, since it is
        // cast without a check.
        if (panel == null || params == null)
        {

            return;
        }

        Object meta_data = ((JSONObject) params).opt("meta_data");
        if (meta_data == null)
        {
            // "content_meta_data" is consulted only when "meta_data" is missing.
            meta_data = ((JSONObject) params).opt("content_meta_data");
        }

        if (meta_data != null)
        {
            Map valuesMap = null;
            if (meta_data instanceof Map)
            {
                // A Map value is applied as it is, without conversion.
                valuesMap = (Map) meta_data;
            }

            if (valuesMap == null && meta_data instanceof JSONObject)
            {
                valuesMap = Utils.JSON.convertToMap("", (JSONObject) meta_data);
            }

            // An array is applied entry by entry, each as its own call; valuesMap stays null, so
            // the single apply at the end is skipped in this case.
            if (valuesMap == null && meta_data instanceof JSONArray)
            {
                JSONArray array = (JSONArray) meta_data;
                Map metaValuesMap;
                for (int x = 0; x < array.length(); x++)
                {
                    try
                    {
                        metaValuesMap = null;
                        Object obj = array.get(x);
                        if (obj instanceof String)
                        {
                            // A string entry names another key of params; for example
                            // {"meta_data":["title"],"title":"Hi"} applies the one-entry map title
                            // to "Hi".
                            Object metaValues = ((JSONObject) params).opt((String) obj);
                            if (metaValues != null)
                            {
                                if (metaValues instanceof JSONObject)
                                {
                                    // An object value under the named key is converted to a map
                                    // and applied as one batch.
                                    metaValuesMap = Utils.JSON.convertToMap("", (JSONObject) metaValues);
                                }
                                else if (metaValues instanceof Map)
                                {
                                    metaValuesMap = (Map) metaValues;
                                }
                                else if (metaValues instanceof String)
                                {
                                    metaValuesMap = new HashMap();
                                    metaValuesMap.put(obj, metaValues);
                                }

                                if (metaValuesMap != null)
                                {
                                    panel.applyWidgetMetaData(metaValuesMap);
                                }
                            }
                        }
                        else if (obj instanceof JSONObject)
                        {
                            metaValuesMap = new HashMap();
                            JSONObject ojson = (JSONObject) obj;
                            // Only the key names of an object entry are used; the values are
                            // looked up in params by those names, and names absent from params are
                            // left out.
                            for (int y = 0; y < ojson.length(); y++)
                            {
                                String name = ojson.names().getString(y);
                                Object val = ((JSONObject) params).opt(name);
                                if (val != null)
                                {
                                    metaValuesMap.put(name, val);
                                }
                            }

                            // Applied even when no name matched; applyWidgetMetaData then skips
                            // the empty map.
                            panel.applyWidgetMetaData(metaValuesMap);
                        }
                    }
                    catch (JSONException e)
                    {
                        // A failure on one entry is logged and the loop goes on with the next
                        // entry.
                        e.printStackTrace();
                    }
                }
            }

            if (valuesMap != null)
            {
                panel.applyWidgetMetaData(valuesMap);
            }
        }
    }
}
