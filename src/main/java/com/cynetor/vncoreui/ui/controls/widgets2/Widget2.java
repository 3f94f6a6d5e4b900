/*
 * Builds a tree of Android views from JSON widget descriptions, then measures, positions, reacts
 * to taps, runs data queries and swaps in runtime metadata. The constructor calls load, which
 * resolves each property through WidgetHelper2.getWidgetPropertyData and turns it into nested
 * value types such as Size, Position, Padding, Border, Rounding, Visibility and Accessibility.
 * activate and deactivate walk down subWidgets; activation sends queries to the Widget2Container
 * and subscribes to singleton service listeners whose events run the queries again. applyMetaData
 * and clearMetaData walk the same tree and override or reset each property that has a "meta-"
 * entry recorded by setMetaData. A click offers each action to processAction up the parent chain
 * before the click listener is notified.
 */
package com.cynetor.vncoreui.ui.controls.widgets2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.cynetor.vncoredata.data.Connectivity;
import com.cynetor.vncoredata.data.Device;
import com.cynetor.vncoredata.data.User;
import com.cynetor.vncoredata.utils.Screen;
import com.cynetor.vncoredata.utils.CyneTorLog;
import com.cynetor.vncoreui.ui.core.Widget2Container;
import com.cynetor.vncoreui.ui.source.DataSource;
import com.cynetor.vncoreui.utils.Drawables;
import com.cynetor.vncoreui.utils.Utils;
import com.cynetor.vnlocationservice.CoreLocationManager;
import com.cynetor.vnlocationservice.venues.Venues;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A ViewGroup that places its children itself from their Position values rather than through
 * layout params. Subclasses can change the process through getMeasuredAutoSize, setMeasuredValues
 * and processAction.
 */
public class Widget2 extends ViewGroup {
    /**
     * Each handler maps string values to QueryHandlerData holding a query and/or an action;
     * checkQueryHandlers picks an entry by comparing metadata with the handler key. It starts as
     * an empty list, but setQueryHandlers and clearMetaQueryHandlers can make it null, so every
     * reader checks for null.
     */
    private ArrayList<DataSource.QueryHandler> queryHandlers = new ArrayList<>();

    /**
     * Static, so it is shared by every widget in the process; it stays null until the first
     * addExternalServiceHandler call.
     */
    public static List<Widget2ExternalServiceHandler> externalHandlers;

    /**
     * Set by addWidget and cleared by removeWidget. Measuring reads the parent's size and padding
     * through it, and passAction climbs it.
     */
    protected Widget2 parent;
    /**
     * Maps a service category such as "device" to the event names that should run this widget's
     * queries again. connectServiceDependencies fills it, handleEvent reads it and deactivate
     * empties it.
     */
    protected Map<String, Set<String>> serviceDepends = new HashMap<>();
    // Properties
    protected boolean activated;
    /**
     * Holds the raw "meta-" entries from the JSON, keyed by property name; applyMetaData resolves
     * them against runtime values and clearMetaData checks which keys are present.
     */
    protected MetaData metaData;
    protected int backColor;
    protected Border border;
    protected Position pos;
    protected Rounding rounding;
    protected Size size;
    protected OnWidgetClickListener listener;
    protected ArrayList<Widget2> subWidgets = new ArrayList<>();
    protected Padding padding;
    protected Validation validation;
    protected Widget2Container container;
    /**
     * Multi-tap state: the number of taps counted so far in the current sequence and the time that
     * sequence began; processTap and processValidClick are the only code that changes them.
     */
    private int clickCount = 0;
    private long lastClickTime = 0 ;
    private String widgetId;
    private String category;
    private Widget2.Visibility widgetVisibility;
    private ArrayList<WidgetAction> actions;
    private ArrayList<DataSource.Query> queries;

    private Accessibility accessibility;
    private Object clientTag;

    /**
     * Each service listener is one object per widget, so the add in connectServiceDependency and
     * the remove in disconnectServiceDependency act on the same instance. Each callback only
     * forwards a category and event name to handleEvent.
     */
    private Venues.Listener venuesListener = new Venues.Listener() {
        @Override
        public void onVenueChanged() {
            handleEvent("venues", "venue_changed");
        }
    };

    private Device.Listener deviceListener = new Device.Listener() {
        @Override
        public void onBluetoothStatusChanged() {
            handleEvent("device", "bluetooth_changed");
        }

        @Override
        public void onLocationOnOffStatusChanged() {
            handleEvent("device", "location_services_changed");
        }

        // Raises no event, so a "device" dependency cannot react to a permission grant.
        @Override
        public void onLocationPermissionGranted() {
        }
    };

    private User.Listener userListener = new User.Listener() {
        @Override
        public void onProfileInfoChanged() {
            handleEvent("user", "profile_changed");
        }

        @Override
        public void onProfilePictureChanged() {
            handleEvent("user", "picture_changed");
        }

        @Override
        public void onCreditCardChanged() {
            handleEvent("user", "credit_card_changed");
        }
    };

    private CoreLocationManager.Listener coreLocationListener = new CoreLocationManager.Listener() {
        @Override
        public void onLocationChanged() {
            handleEvent("navigation", "location_changed");
        }
    };

    /**
     * The listener and container are stored before load because load can build a back-image child
     * that is handed this container.
     */
    public Widget2(Context context, JSONObject data, OnWidgetClickListener listener, Widget2Container container) {
        super(context);
        this.listener = listener;
        this.container = container;
        load(data);
    }

    /**
     * The order matters. Padding is set before border because setBorder can raise padding sides to
     * the border width. Back color, border and rounding each redraw the background, so the early
     * calls see a null border or rounding and use zeros until the later values arrive. Metadata is
     * recorded last.
     */
    protected void load(JSONObject data) {
        setId(data);
        setCategory(data);
        Object sizeData = WidgetHelper2.getWidgetPropertyData(data.opt("size"));
        setSize(new Size(sizeData));

        Object posData = WidgetHelper2.getWidgetPropertyData(data.opt("pos"));
        setPos(Position.createPosition(posData));

        Object paddingData = WidgetHelper2.getWidgetPropertyData(data.opt("padding"));
        setPadding(new Padding(paddingData));

        Object bordersData = WidgetHelper2.getWidgetPropertyData(data.opt("border"));
        // Must follow setPadding: setBorder calls matchPaddingToBorder, which reads and changes
        // the padding set just above.
        setBorder(Border.createBorder(bordersData));

        Object roundingData = WidgetHelper2.getWidgetPropertyData(data.opt("rounding"));
        setRounding(Rounding.createRounding(roundingData));

        String backColorData = (String)WidgetHelper2.getWidgetPropertyData(data.opt("back-color"));
        setBackColor(Utils.Colors.getColor(backColorData));

        // A back image becomes an ordinary child through addWidget, so it is measured, positioned
        // and activated like any other sub-widget.
        JSONObject backImageData = (JSONObject)WidgetHelper2.getWidgetPropertyData(data.opt("back-image"));
        setBackImage(backImageData);

        // Service
        Object visibilityData = WidgetHelper2.getWidgetPropertyData(data.opt("visibility"));
        // With no visibility data the Visibility constructor keeps View.VISIBLE, so widgets are
        // shown by default.
        setWidgetVisibility(new Visibility(visibilityData));

        JSONObject validationData = (JSONObject)WidgetHelper2.getWidgetPropertyData(data.opt("validation"));
        setValidation(validationData);

        // Interactivity
        Object actionData = WidgetHelper2.getWidgetPropertyData(data.opt("action"));
        // When no action parses, optActions leaves actions null and installs no click listener, so
        // the view is not made clickable.
        optActions(actionData);

        Object queryData = WidgetHelper2.getWidgetPropertyData(data.opt("query"));
        // queries stays null when the JSON has no "query"; prepareQueries and getQueriesCount
        // check for that.
        if (queryData != null) {
            setQueries(DataSource.Query.create(queryData));
        }

        Object queryHandlersData = WidgetHelper2.getWidgetPropertyData(data.opt("query-handler"));
        if (queryHandlersData != null) {
            setQueryHandlers(DataSource.QueryHandler.create(queryHandlersData));
        }

        Object accessibilityData = WidgetHelper2.getWidgetPropertyData(data.opt("accessibility"));
        if (accessibilityData != null) {
            setAccessibility(Accessibility.create(accessibilityData));
        }

        // Runs after every property is set, so the stored meta entries are only consulted later by
        // applyMetaData and clearMetaData.
        setMetaData(data);
    }

    // Public

    public void activate() {
        // Children are activated before this widget prepares its own queries, so a whole subtree
        // is flagged active before any query leaves it.
        activated = true;

        for ( Widget2 subWidget : subWidgets) {
            subWidget.activate();
        }
        prepareQueries();
    }

    /**
     * Mirrors activate: children first, then this widget drops its service listeners so events no
     * longer run its queries.
     */
    public void deactivate() {
        activated = false;
        for ( Widget2 subWidget : subWidgets) {
            subWidget.deactivate();
        }
        disconnectServiceDependencies();
    }

    /**
     * Pushes the same listener to every descendant, so one listener receives clicks from the whole
     * tree.
     */
    public void setWidgetListener(OnWidgetClickListener listener) {
        this.listener = listener;
        if (subWidgets != null && subWidgets.size() > 0) {
            for (Widget2 each : subWidgets) {
                each.setWidgetListener(listener);
            }
        }
    }

    /**
     * Only fills a missing container. If this widget already has one, the method returns at once
     * and its children are not visited either, so a subtree that already has a container keeps it.
     */
    public void setQueryLoader(Widget2Container loader) {
        if (!(container == null)) {
            return;
        }
        container = loader;

        if (subWidgets == null) {
            return;
        }

        for (Widget2 each : subWidgets) {
            each.setQueryLoader(loader);
        }
    }

    // Layout

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The view's own bounds become the content size; l and t are not used as offsets because
        // children are laid out in this view's coordinates.
        int contentWidth = r - l;
        int contentHeight = b - t;
        doLayout(contentWidth, contentHeight);
    }

    protected void doLayout(int width, int height) {
        // Padding is this widget's own and is the same for every child. Ratio values resolve
        // against this widget's measured size, as they do when its children are measured.
        for (Widget2 widget : subWidgets) {
            int wWidth = widget.getMeasuredWidth();
            int wHeight = widget.getMeasuredHeight();
            Position pos = widget.pos;

            // padding
            int leftPadding = padding.getLeft(getMeasuredWidth());
            int rightPadding = padding.getRight(getMeasuredWidth());
            int topPadding = padding.getTop(getMeasuredHeight());
            int bottomPadding = padding.getBottom(getMeasuredHeight());

            // Example: a child with x FIXED 10 in a widget with left padding FIXED 8 lands at x
            // 18; the same child with x PARENT_RATIO 0.5 in a 300-wide widget lands at 158.
            int x = getPositionValue(pos.getX(), wWidth, width, leftPadding, rightPadding);
            int y = getPositionValue(pos.getY(), wHeight, height, topPadding, bottomPadding);

            // Each child keeps its measured size. Overlapping children are drawn in the order they
            // were added, so later ones appear on top.
            widget.layout(x, y, x + wWidth, y + wHeight);
        }
    }

    /**
     * A concrete type (FIXED or PARENT_RATIO) wins over alignment; alignment is used only when the
     * type is NONE. Example with parent 300, widget 100 and paddings 8: CENTER gives 150 - 50 =
     * 100 with padding ignored, RIGHT gives 300 - (100 + 8) = 192. A null type from an unknown
     * type name falls through both branches and yields 0 with no padding.
     */
    protected int getPositionValue(PositionValue posValue, int widgetSize, int parentSize, int paddingBegin, int paddingEnd) {
        PositionType posType = posValue.getType();
        int result = 0;
        if (posType != PositionType.NONE) {
            if (posType == PositionType.FIXED ) {
                result = (int)posValue.getValue() + paddingBegin;
            }
            else if (posType == PositionType.PARENT_RATIO ) {
                result = (int)(parentSize * posValue.getValue()) + paddingBegin;
            }
        }
        else {
            PositionAlignment align = posValue.getAlign();
            if (align == PositionAlignment.LEFT || align == PositionAlignment.TOP) {
                result = paddingBegin;
            }
            else if (align == PositionAlignment.CENTER ) {
                result = (parentSize / 2) - (widgetSize / 2);
            }
            else if (align == PositionAlignment.RIGHT || align == PositionAlignment.BOTTOM ) {
                result = (parentSize) - ( (widgetSize) + paddingEnd );
            }
        }
        return result;
    }

    /**
     * Resolves the parent's inner size, sizes each axis, lets subclasses adjust for auto sizing,
     * applies aspect ratios, records the size, and only then measures children. Example: parent
     * 400 wide with 20 padding each side leaves 360, so width PARENT_RATIO 0.5 gives 180.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] calculatedParentSizeWithPadding = calculateParentSizeWithPadding(widthMeasureSpec, heightMeasureSpec);
        int parentWidth = calculatedParentSizeWithPadding[0];
        int parentHeight = calculatedParentSizeWithPadding[1];

        int width = getMeasuredSize(widthMeasureSpec, size.getWidth(), parentWidth);
        int height = getMeasuredSize(heightMeasureSpec, size.getHeight(), parentHeight);

        int[] measuredAutoSize = getMeasuredAutoSize(width, height);
        width = measuredAutoSize[0];
        height = measuredAutoSize[1];

        // Width is computed from height first, and height then uses the already adjusted width.
        // Example: width ASPECT_RATIO 2.0 and height FIXED 50 give width 100 and height 50; if
        // both are aspect ratios, height follows the new width.
        width = getMeasuredAspectSize(size.getWidth(), width, height);
        height = getMeasuredAspectSize(size.getHeight(), height, width);

        setMeasuredValues(width, height);
        setMeasuredDimension(width, height);

        // Every child gets this widget's full size as an EXACTLY spec. Children still size
        // themselves from this widget's measured size minus padding, which is readable here
        // because setMeasuredDimension has already run. Only AVAIL sizes use the spec itself.
        for (Widget2 widget : subWidgets) {
            widget.measure(
                    MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
            );
        }
    }

    /**
     * A root widget has no parent, so it uses the spec size and an all-NONE Padding that subtracts
     * nothing. Example: a parent measured 300 wide with left FIXED 10 and right PARENT_RATIO 0.1
     * leaves 300 - (10 + 30) = 260.
     */
    protected int[] calculateParentSizeWithPadding(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = parent != null ? parent.getMeasuredWidth() : MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = parent != null ? parent.getMeasuredHeight() : MeasureSpec.getSize(heightMeasureSpec);
        Padding padding = parent != null ? parent.padding : new Padding();
        int leftPadding = padding.getLeft(parentWidth);
        int rightPadding = padding.getRight(parentWidth);
        parentWidth = parentWidth - (leftPadding + rightPadding);
        int topPadding = padding.getTop(parentHeight);
        int bottomPadding = padding.getBottom(parentHeight);
        parentHeight = parentHeight - (topPadding + bottomPadding);
        return new int[] {parentWidth, parentHeight};
    }

    /**
     * Returns the sizes unchanged; a subclass can override it to give AUTO axes a size, since
     * getMeasuredSize measures them as zero.
     */
    protected int[] getMeasuredAutoSize(int measuredWidth, int measuredHeight) {
        return new int[] {measuredWidth, measuredHeight};
    }

    /**
     * Called with the final size just before setMeasuredDimension, so subclasses can cache it; it
     * does nothing here.
     */
    protected void setMeasuredValues(int measuredWidth, int measuredHeight) {
    }

    /**
     * With no SizeValue the full spec size is used. PARENT_RATIO scales the parent's inner size
     * while AVAIL scales the raw spec size. Example: spec 300, parent inner 260, value 0.5 gives
     * 130 for PARENT_RATIO and 150 for AVAIL.
     */
    protected int getMeasuredSize(int measureSpec, SizeValue sizeValue, int parentSize) {
        int availableSize = MeasureSpec.getSize(measureSpec);
        int result = availableSize;
        if (sizeValue != null) {
            // Size types without an explicit value measure as zero here
            result = 0;
            SizeType sizeType = sizeValue.getType();
            if (sizeType == SizeType.FIXED ) {
                result = (int)sizeValue.getValue();
            }
            else if (sizeType == SizeType.PARENT_RATIO ) {
                result = (int)(parentSize * sizeValue.getValue());
            }
            else if (sizeType == SizeType.AVAIL ) {
                result = (int)(availableSize * sizeValue.getValue());
            }
        }
        return result;
    }

    /**
     * Only ASPECT_RATIO changes the result, as the ratio times the other axis; every other type
     * returns the size it was given. A missing SizeValue is logged and treated as AUTO.
     */
    protected int getMeasuredAspectSize(SizeValue sizeValue, int measuredSize, int otherSize) {
        SizeType sizeType = SizeType.AUTO;
        if (sizeValue != null) {
            sizeType = sizeValue.getType();
        }
        else {
            CyneTorLog.e(this, "Missing size while getMeasuredAspectSize()");
        }

        if (sizeType == SizeType.ASPECT_RATIO ) {
            return (int) ((sizeValue.getValue()) * otherSize);
        }

        return measuredSize;
    }

    // Interactivity

    private void doAction(WidgetAction action) {
        // With no container the action is dropped without any log.
        if (!( container == null)) {
            container.onAction(action);
        }
    }

    /**
     * Each action is handled separately. An action not consumed by processAction up the parent
     * chain may notify the click listener, so a widget with two such actions can notify it twice
     * for one tap.
     */
    protected void onWidgetClick() {
        if (!(actions == null || actions.isEmpty())) {
            for (WidgetAction action: actions) {

                // The offline alert replaces the action only when the action carries an offline
                // message; when offline without a message the action runs as usual.
                if (!(Connectivity.getInstance().isOnline()) && !(action.getOfflineMessage() == null))
                    showOfflineAlert(this.getContext(),action.getOfflineMessage());
                else{
                    boolean consumedByWidget = passAction(action);
                    if (!consumedByWidget) {
                        tryNotifyClickListener(action);
                    }


                }

            }
        }
    }

    /**
     * With no tap rule the listener is notified on every click; otherwise processTap decides
     * whether this click completes the required tap sequence.
     */
    private void tryNotifyClickListener(WidgetAction action){
        WidgetAction.Taps actionTaps = action.getTaps();
        if (actionTaps == null) {
            notifyClickListener();
        }
        else {
            processTap(actionTaps);
        }
    }

    /**
     * The interval is measured from the first tap of a sequence, not from the previous tap.
     * Example with count 2 and interval 300 ms: a first tap at 0 sets the count to 1; a second tap
     * at 200 ms brings it to 2 and notifies. If the second tap comes at 500 ms instead, the
     * sequence restarts and that tap counts as 1.
     */
    private void processTap(WidgetAction.Taps taps) {
        int timeout = taps.getInterval();
        if (clickCount == 0) {
            lastClickTime = System.currentTimeMillis();
            clickCount++;
        }
        else {
            long clickDuration = System.currentTimeMillis() - lastClickTime;
            if (clickDuration > timeout) {
                clickCount = 0;
                lastClickTime = System.currentTimeMillis();
            }
            processValidClick(taps);
        }
    }

    /**
     * Reaching the required count notifies the listener and resets the counter so the next tap
     * starts a new sequence.
     */
    private void processValidClick(WidgetAction.Taps taps) {
        clickCount++;
        int count = taps.getCount();
        if (clickCount == count) {
            clickCount = 0;
            lastClickTime = System.currentTimeMillis();
            notifyClickListener();
        }
    }

    /**
     * Qualified with Widget2.this because it is reached from the anonymous OnClickListener path
     * and passes the widget itself to the callback.
     */
    private void notifyClickListener() {
        if (listener != null) {
            listener.onClick(Widget2.this);
        }
    }

    /**
     * Bubbles the action from this widget up through its parents until one processAction returns
     * true. If no ancestor consumes it, the result is false and onWidgetClick falls back to the
     * click listener.
     */
    private boolean passAction(WidgetAction action) {
        boolean processed = processAction(action);
        if (!processed) {
            if (!(parent == null)) {
                processed = parent.passAction(action);
            }
        }
        return processed;
    }

    /**
     * Hook for subclasses that handle actions themselves; returning true stops both bubbling and
     * the click listener.
     */
    protected boolean processAction(WidgetAction action) {
        return false;
    }

    // Query

    private void prepareQueries() {
        // Queries attached to actions and query handlers are only given their input metadata here,
        // not run; they run later through checkQueryHandlers or the container. Only the widget's
        // own queries below are run at once.
        ArrayList<DataSource.Query> otherQueries = getQueriesBunch();
        for (DataSource.Query currentQuery : otherQueries) {
            applyInputQueryMetaData(currentQuery);
        }

        if (queries != null) {
            for (DataSource.Query currentQuery : queries) {
                JSONArray dependsData = currentQuery.getDepends();
                // Listeners are connected before the query runs, so a service event that follows
                // the first load also triggers a reload.
                connectServiceDependencies(dependsData);

                applyInputQueryMetaData(currentQuery);
                doQuery(currentQuery);
            }
        }
    }

    /**
     * Without a container the query is only logged as a warning and nothing is loaded.
     */
    private void doQuery(DataSource.Query query) {
        if (container != null) {
            container.performQuery(query);
        }
        else {
            CyneTorLog.w(this, "Query Loader is Missing!");
        }
    }

    /**
     * Only queries that report metadata are passed to the container for input preparation; with no
     * container this step is skipped.
     */
    private void applyInputQueryMetaData(DataSource.Query query) {
        if (container == null) {
            return;
        }

        if (query.hasMetaData()) {
            container.prepareQueryInputMetaData(query);
        }
    }

    /**
     * Builds a new list on each call from action queries and query-handler entries; handler
     * default items are not included. The Query objects are shared, so applying metadata to this
     * list changes the queries held by the actions and handlers.
     */
    private ArrayList<DataSource.Query> getQueriesBunch() {
        ArrayList<DataSource.Query> queries = new ArrayList<>();
        if (!(actions == null || actions.isEmpty())) {
            for (WidgetAction action: actions) {
                if (!(action == null)) {
                    if (!(action.getQuery() == null)) {
                        queries.add(action.getQuery());
                    }
                }
            }
        }
        if (!(queryHandlers == null)) {
            for (DataSource.QueryHandler queryHandler: queryHandlers) {
                Map<String, DataSource.QueryHandlerData> values = queryHandler.getValues();
                Set<String> keys = values.keySet();
                for (String key: keys) {
                    DataSource.QueryHandlerData queryHandlerData = values.get(key);
                    DataSource.Query query = queryHandlerData.query;
                    if (query != null) {
                        queries.add(query);
                    }
                }
            }
        }
        return queries;
    }

    /**
     * Collects only actions stored in query-handler entries, leaving out the widget's own actions
     * and handler default items.
     */
    private ArrayList<WidgetAction> getActionsBunch() {
        ArrayList<WidgetAction> actions = new ArrayList<>();
        if (!(queryHandlers == null)) {
            for (DataSource.QueryHandler queryHandler: queryHandlers) {
                Map<String, DataSource.QueryHandlerData> values = queryHandler.getValues();
                Set<String> keys = values.keySet();
                for (String key: keys) {
                    DataSource.QueryHandlerData queryHandlerData = values.get(key);
                    WidgetAction action = queryHandlerData.action;
                    if (action != null) {
                        actions.add(action);
                    }
                }
            }
        }
        return actions;
    }

    /**
     * Counts only the own queries of this widget and all descendants; action and handler queries
     * are not counted. Example: a root with 1 query and children holding 2 and 0 gives 3.
     */
    public int getQueriesCount() {
        return getQueriesCount(this, 0);
    }

    /**
     * The running count is passed down the recursion, and each child is called with itself as the
     * widget so it adds its own queries after its descendants'.
     */
    private int getQueriesCount(Widget2 widget, int count) {
        for (Widget2 subWidget : subWidgets) {
            count = subWidget.getQueriesCount(subWidget, count);
        }
        ArrayList<DataSource.Query> queries = widget.queries;
        return count + (queries != null ? queries.size() : 0);
    }

    // Service dependency

    private void connectServiceDependencies(JSONArray dependsData) {
        // Each entry is "category.event", split on dots with only the first two parts used.
        // Example: "device.bluetooth_changed" stores event "bluetooth_changed" under "device". An
        // entry without a dot is logged and stores a null event, so the category is still
        // subscribed but no event name matches it.
        if (!(dependsData == null)) {
            for (int i = 0; i < dependsData.length(); i++) {
                String currentObj = dependsData.optString(i);
                String [] currentObjArr = currentObj.split("\\.");
                String serviceCategory = currentObjArr[0];
                String serviceEvent = null;
                if (currentObjArr.length > 1) {
                    serviceEvent = currentObjArr[1];
                }
                else {
                    CyneTorLog.e(this, "Unsuported Dependency = " + currentObj);
                }
                Set<String> events = serviceDepends.get(serviceCategory);
                if (events == null) {
                    events = new HashSet<>();
                    serviceDepends.put(serviceCategory, events);
                }
                events.add(serviceEvent);
            }

            // Every category already in the map is connected again on each call, not only the ones
            // added by this query.
            for (Map.Entry<String, Set<String>> entry : serviceDepends.entrySet()) {
                String serviceCategory = entry.getKey();
                connectServiceDependency(serviceCategory);
            }
        }
    }

    /**
     * Four categories map to built-in singleton services; external handlers are then asked to
     * connect for every category, including those four.
     */
    private void connectServiceDependency(String category) {
        if (category.equals("venues")) {
            Venues.getInstance().addListener(venuesListener);
        }
        else if (category.equals("device")) {
            Device.getInstance().addListener(deviceListener);
        }
        else if (category.equals("user")) {
            User.getInstance().addListener(userListener);
        }
        else if (category.equals("navigation")) {
            CoreLocationManager.getInstance().addListener(coreLocationListener);
        }
        if (!(externalHandlers == null)) {
            for (Widget2ExternalServiceHandler handler : externalHandlers) {
                handler.connectToServiceOfCategory(this, category);
            }
        }
    }

    /**
     * Clearing the map means the next activate rebuilds the dependencies from the queries'
     * "depends" data.
     */
    private void disconnectServiceDependencies() {
        for (Map.Entry<String, Set<String>> entry : serviceDepends.entrySet()) {
            String serviceCategory = entry.getKey();
            disconnectServiceDependency(serviceCategory);
        }
        serviceDepends.clear();
    }

    /**
     * External handlers are asked to disconnect only for categories other than the four built-in
     * ones.
     */
    private void disconnectServiceDependency(String category) {
        if (category.equals("venues")) {
            Venues.getInstance().removeListener(venuesListener);
        }
        else if (category.equals("device")) {
            Device.getInstance().removeListener(deviceListener);
        }
        else if (category.equals("user")) {
            User.getInstance().removeListener(userListener);
        }
        else if (category.equals("navigation")) {
            CoreLocationManager.getInstance().removeListener(coreLocationListener);
        }
        else {
            if (!(externalHandlers == null)) {
                for (Widget2ExternalServiceHandler handler : externalHandlers) {
                    handler.disconnectFromServiceOfCategory(this, category);
                }
            }
        }
    }

    /**
     * Public so external service handlers can deliver their own events. Example: a query with
     * depends ["user.profile_changed"] runs again when userListener reports a profile change.
     * Events not registered for the category are ignored.
     */
    public void handleEvent(String serviceCategory, String event) {
        Set<String> serviceEvents = serviceDepends.get(serviceCategory);
        if (serviceEvents != null) {
            if (serviceEvents.contains(event)) {
                for (DataSource.Query query : queries) {
                    doQuery(query);
                }
            }
        }
    }

    /**
     * Rewrites meta entries before they are resolved. For each incoming key it finds the meta
     * entry whose stored string equals that key and replaces that entry with the incoming value.
     * Example: metaData {"meta-visibility": "isShown"} with {"isShown": "gone"} becomes
     * {"meta-visibility": "gone"}. An empty map returns before recursing, so children are left as
     * they are.
     */
    public void applyMetaMetaData(Map<String, Object> metaValues) {
        if (metaValues == null || metaValues.size() == 0) {
            return;
        }

        for (Widget2 subWidget : subWidgets) {
            subWidget.applyMetaMetaData(metaValues);
        }
        if (!(metaData == null || metaData.size() == 0)) {
            Set<String> keys = metaValues.keySet();
            for (String key: keys) {
                String type = metaData.getMetaDataType(key);
                if (type != null) {
                    metaData.put(type, metaValues.get(key));
                }
            }
        }
    }

    // Meta Data
    public void applyMetaData(Map<String, Object> values) {
        // Children are updated first, then this widget. Queries and actions get their parameters
        // before the query handlers are rebuilt and parameterised, so the checkQueryHandlers call
        // at the end runs fully prepared queries and actions.
        for (Widget2 subWidget : subWidgets) {
            subWidget.applyMetaData(values);
        }

        applyMetaVisibility(values);
        applyMetaAlpha(values);
        applyMetaRounding(values);
        applyMetaBorder(values);
        applyMetaAction(values);
        applyActionsMetaParam(values);
        applyMetaSize(values);
        applyMetaBackColor(values);
        applyMetaQuery(values);
        applyQueriesMetaParam(values);
        applyMetaPos(values);
        applyMetaClientTag(values);

        // Handlers must be replaced before their entries get metadata, otherwise the parameters
        // would go to the handlers that are about to be discarded.
        applyMetaQueryHandlers(values);
        applyQueryHandlersDataMetaData(values);

        applyMetaAccessibility(values);
        populateAccessibilityWithMetadata(values);
        // Runs last so any query or action it starts already carries the values applied above.
        checkQueryHandlers(values);
    }

    /**
     * Each value is turned into text before matching, so an Integer 3 matches a handler entry
     * keyed "3"; null values are skipped.
     */
    private void checkQueryHandlers(Map<String, Object> values) {
        if (queryHandlers == null || queryHandlers.size() == 0) {
            return;
        }
        if (values == null) {
            return;
        }
        Set<String> keys = values.keySet();
        for ( String key : keys) {
            Object value = values.get(key);
            String s = null;
            if (value != null) {
                s = value.toString();
            }
            if (s != null) {
                checkQueryHandlers(key, s);
            }
        }
    }

    /**
     * Example: a handler with key "status" and entries {"open": Q} plus a default D. The value
     * "closed" selects D and "open" selects Q. The chosen query runs first, then its action goes
     * to the container.
     */
    private void checkQueryHandlers(String key, String value) {
        for (DataSource.QueryHandler queryHandler: queryHandlers) {
            String currentKey = queryHandler.getKey();
            if (key.equals(currentKey)) {
                DataSource.QueryHandlerData data = findValue(queryHandler, value);
                if (data != null) {
                    DataSource.Query query = data.query;
                    WidgetAction action = data.action;
                    if (query != null) {
                        doQuery(query);
                    }
                    if (action != null) {
                        doAction(action);
                    }
                }
            }
        }
    }

    /**
     * Falls back to the handler's default item; when that is also missing, null is returned and
     * nothing runs.
     */
    private DataSource.QueryHandlerData findValue(DataSource.QueryHandler queryHandler, String key) {
        Map<String, DataSource.QueryHandlerData> values = queryHandler.getValues();
        DataSource.QueryHandlerData queryHandlerData = values.get(key);
        if (queryHandlerData == null) {
            queryHandlerData = queryHandler.getDefaultItem();
        }
        return queryHandlerData;
    }

    /**
     * Only a String result changes visibility; JSON objects and other types are logged and
     * ignored.
     */
    private void applyMetaVisibility(Map<String, Object> values) {
        // visibility
        Object result = WidgetHelper2.constructValueFromMetaData(metaData, values, "meta-visibility");
        if (result != null) {
            if (result instanceof String) {
                String visibility = (String) result;
                setWidgetVisibility(new Visibility(visibility));
            }
            else if (result instanceof JSONObject) {
                CyneTorLog.e(this, "Wrong meta-metaData" + result.toString());
            }
            else {
                CyneTorLog.e(this, "Wrong metaData" + result.toString());
            }
        }
    }

    /**
     * The resolved value is cast to Double, so it must be a floating-point number; the cast turns
     * it into View alpha.
     */
    private void applyMetaAlpha(Map<String, Object> values) {
        Object result = WidgetHelper2.constructValueFromMetaData(metaData, values, "meta-alpha");
        if (result != null) {
            Double alpha = (Double) result;
            setAlpha((float)alpha.doubleValue());
        }
    }

    private void applyMetaRounding(Map<String, Object> values) {
        Object result = WidgetHelper2.constructValueFromMetaData(metaData, values, "meta-rounding");
        if (result != null) {
            setRounding(Rounding.createRounding(result));
        }
    }

    /**
     * Builds a fresh Border, which also redraws the background and can raise the padding through
     * setBorder.
     */
    private void applyMetaBorder(Map<String, Object> values) {
        Object result = WidgetHelper2.constructValueFromMetaData(metaData, values, "meta-border");
        if (result != null) {
            setBorder(Border.createBorder(result));
        }
    }

    /**
     * Accepts a JSON object or a non-empty string holding a JSON object. A string that fails to
     * parse is passed on raw, and optActions ignores it, so existing actions stay.
     */
    private void applyMetaAction(Map<String, Object> values) {
        // action
        Object result = WidgetHelper2.constructValueFromMetaData(metaData, values, "meta-action");
        if (result != null) {
            JSONObject actionData = null;
            if (result instanceof JSONObject) {
                actionData = (JSONObject)result;
            }
            else if ((result instanceof String) && !(((String) result).isEmpty())) {
                try {
                    actionData = new JSONObject((String)result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (actionData != null) {
                optActions(actionData);
            }
            else {
                optActions(result);
            }
        }
    }

    /**
     * Covers both the widget's own actions and the actions inside query-handler entries, so
     * parameters reach every action this widget can run.
     */
    private void applyActionsMetaParam(Map<String, Object> values) {
        if (!(actions == null || actions.size() <= 0)) {
            for (WidgetAction action : actions) {
                action.applyMetaData(values);
            }
        }

        ArrayList<WidgetAction> otherActions = getActionsBunch();
        if (!(otherActions == null || otherActions.size() <= 0)) {
            for (WidgetAction action : otherActions) {
                action.applyMetaData(values);
            }
        }
    }

    /**
     * The result is cast to JSONObject, so meta-size must resolve to an object; an active widget
     * then requests layout through setSize.
     */
    private void applyMetaSize(Map<String, Object> values) {
        // size
        Object result = WidgetHelper2.constructValueFromMetaData(metaData, values, "meta-size");
        if (result != null) {
            JSONObject sizeData = (JSONObject) result;
            setSize(new Size(sizeData));
        }
    }

    private void applyMetaBackColor(Map<String, Object> values) {
        // back-color
        Object result = WidgetHelper2.constructValueFromMetaData(metaData, values, "meta-back-color");
        if (result != null) {
            // A non-String value is logged, and the empty string is passed on in place of the bad
            // value.
            String backColor = "";
            if (result instanceof String) {
                backColor = (String) result;
            }
            else {
                CyneTorLog.e(this, "Wrong meta-back-color : " + result);
            }

            setBackColor(Utils.Colors.getColor(backColor));
        }
    }

    /**
     * Replaces the query list without running it; the new queries run on the next activate or on a
     * matching service event.
     */
    private void applyMetaQuery(Map<String, Object> values) {
        // query
        Object result = WidgetHelper2.constructValueFromMetaData(metaData, values, "meta-query");
        if (result != null) {
            setQueries(DataSource.Query.create(result));
        }
    }

    /**
     * Applies to own queries and to the shared action and handler queries from getQueriesBunch.
     */
    private void applyQueriesMetaParam(Map<String, Object> values) {
        if (!(queries == null || queries.size() <= 0)) {
            for (DataSource.Query query : queries) {
                query.applyMetaData(values);
            }
        }
        ArrayList<DataSource.Query> otherQueries = getQueriesBunch();
        if (!(otherQueries == null || otherQueries.size() <= 0)) {
            for (DataSource.Query query : otherQueries) {
                query.applyMetaData(values);
            }
        }
    }

    /**
     * setPos does not request layout, so the new position shows on the next layout pass.
     */
    private void applyMetaPos(Map<String, Object> values) {
        Object result = WidgetHelper2.constructValueFromMetaData(metaData, values, "meta-pos");
        if (result != null) {
            setPos(Position.createPosition(result));
        }
    }

    private void applyMetaClientTag(Map<String, Object> values) {
        Object result = WidgetHelper2.constructValueFromMetaData(metaData, values, "meta-client-tag");
        if (result != null) {
            setClientTag(result);
        }
    }

    private void applyMetaAccessibility(Map<String, Object> values) {
        Object result = WidgetHelper2.constructValueFromMetaData(metaData, values, "meta-accessibility");
        if (result != null) {
            setAccessibility(Accessibility.create(result));
        }
    }

    /**
     * Updates the label, hint and traits from metadata, then always calls setAccessibility again
     * so the delegate and focusable flag match the current texts. With no Accessibility the
     * default delegate is installed.
     */
    private void populateAccessibilityWithMetadata(Map values)
    {
        if (!(getAccessibility() == null))
        {
            if (getAccessibility().applyMetaData(values))
            {
            }
        }
        setAccessibility(getAccessibility());
    }

    /**
     * Lets callers refresh the delegate and focusable flag after changing the Accessibility object
     * directly.
     */
    public void updateAccessibility()
    {
        setAccessibility(getAccessibility());
    }

    private void applyMetaQueryHandlers(Map<String, Object> values) {
        // queryHandlers
        Object result = WidgetHelper2.constructValueFromMetaData(metaData, values, "meta-query-handler");
        if (result != null) {
            setQueryHandlers(DataSource.QueryHandler.create(result));
        }
    }

    /**
     * Parameters go to each entry, to its query and action, and then to the default item and its
     * query and action, so any entry findValue can pick is ready.
     */
    private void applyQueryHandlersDataMetaData(Map<String, Object> values) {
        if (queryHandlers == null || queryHandlers.size() == 0) {
            return;
        }
        for (DataSource.QueryHandler queryHandler: queryHandlers) {
            Map<String, DataSource.QueryHandlerData> currentValues = queryHandler.getValues();
            Set<String> keys = currentValues.keySet();
            for (String key : keys) {
                DataSource.QueryHandlerData queryHandlerData = currentValues.get(key);
                queryHandlerData.applyMetaData(values);
                DataSource.Query query = queryHandlerData.query;
                if (query != null) {
                    query.applyMetaData(values);
                }
                WidgetAction action = queryHandlerData.action;
                if (action != null) {
                    action.applyMetaData(values);
                }
            }
            DataSource.QueryHandlerData defaultValue = queryHandler.getDefaultItem();
            if (defaultValue != null) {
                defaultValue.applyMetaData(values);
                DataSource.Query query = defaultValue.query;
                if (query != null) {
                    query.applyMetaData(values);
                }
                WidgetAction action = defaultValue.action;
                if (action != null) {
                    action.applyMetaData(values);
                }
            }
        }
    }

    /**
     * Resets only properties that have a meta entry, and resets them to fixed defaults rather than
     * the values loaded from JSON. Example: a widget with back-color from JSON and a
     * meta-back-color gets Utils.Colors.getColor(null) after clearing, not its original color.
     * Children are cleared first.
     */
    public void clearMetaData() {
        for (Widget2 subWidget : subWidgets) {
            subWidget.clearMetaData();
        }

        clearMetaVisibility();
        clearMetaAlpha();
        clearMetaRounding();
        clearMetaBorder();
        clearMetaAction();
        clearMetaSize();
        clearMetaBackColor();
        clearMetaQuery();
        clearMetaPos();
        clearMetaClientTag();
        clearMetaAccessability();
        clearMetaQueryHandlers();
    }

    private void clearMetaVisibility() {
        Object result = metaData.get("meta-visibility");
        if (!(result == null)) {
            setWidgetVisibility(new Visibility("visible"));
        }
    }

    private void clearMetaAlpha() {
        Object result = metaData.get("meta-alpha");
        if (!(result == null)) {
            setAlpha(1.0f);
        }
    }

    private void clearMetaRounding() {
        Object result = metaData.get("meta-rounding");
        if (!(result == null)) {
            // Both corners and radius are zero, so the argument order does not matter here.
            setRounding(new Rounding(0, 0));
        }
    }

    private void clearMetaBorder() {
        Object result = metaData.get("meta-border");
        if (!(result == null)) {
            // createBorder(null) gives color 0 and width 0. Padding raised by an earlier border is
            // not lowered again, because matchPaddingToBorder only raises sides.
            setBorder(Border.createBorder(null));
        }
    }

    private void clearMetaAction() {
        Object result = metaData.get("meta-action");
        if (!(result == null)) {
            // setActions(null) still installs the click listener; onWidgetClick then finds no
            // actions and does nothing.
            setActions(null);
        }
    }

    private void clearMetaSize() {
        Object result = metaData.get("meta-size");
        if (!(result == null)) {
            // Size(null) sets both axes to AUTO with value 0.
            setSize(new Size(null));
        }
    }

    private void clearMetaBackColor() {
        Object result = metaData.get("meta-back-color");
        if (!(result == null)) {
            setBackColor(Utils.Colors.getColor(null));
        }
    }

    private void clearMetaQuery() {
        Object result = metaData.get("meta-query");
        if (!(result == null)) {
            // An empty list rather than null, so handleEvent and prepareQueries iterate over
            // nothing.
            setQueries(new ArrayList<DataSource.Query>());
        }
    }

    private void clearMetaPos() {
        Object result = metaData.get("meta-pos");
        if (!(result == null)) {
            // createPosition(null) gives FIXED 0 on both axes, which puts the widget at the
            // top-left corner inside the parent's padding.
            setPos(Position.createPosition(null));
        }
    }

    private void clearMetaClientTag() {
        Object result = metaData.get("meta-client-tag");
        if (!(result == null)) {
            setClientTag(null);
        }
    }

    private void clearMetaAccessability() {
        Object result = metaData.get("meta-accessibility");
        if (!(result == null)) {
            // The default delegate is installed; the focusable flag set by an earlier
            // Accessibility is left as it was.
            setAccessibility(null);
        }
    }

    private void clearMetaQueryHandlers() {
        Object result = metaData.get("meta-query-handler");
        if (!(result == null)) {
            setQueryHandlers(null);
        }
    }

    public MetaData getMetaData() {
        return metaData;
    }

    // Hierarchy

    public void addWidget(Widget2 widget) {
        // The parent link is set after addView, and it must be in place before the next measure,
        // because the child reads the parent's size and padding from it.
        subWidgets.add(widget);
        this.addView(widget);
        widget.parent = this;
    }

    public void removeWidget(Widget2 widget) {
        subWidgets.remove(widget);
        this.removeView(widget);
        widget.parent = null;
    }

    // Validation

    public String isValid() {
        // Children are checked before this widget, and the first message from a child that is not
        // GONE is returned. A null result means valid.
        for ( Widget2 subWidget : subWidgets) {
            String valid = subWidget.isValid();
            if (valid != null && subWidget.getVisibility() != View.GONE) {
                return valid;
            }
        }

        // With the Validation class shown, this always returns null.
        String valid = validation.isValid();
        return valid;
    }

    /**
     * The id changes only when the JSON has an "id" key; otherwise any earlier id is kept.
     * getWidgetById searches by this value.
     */
    private void setId(JSONObject contentData) {
        if (contentData == null) {
            return;
        }
        if (contentData.has("id")) {
            String id = contentData.optString("id");
            if (id != null) {
                widgetId = id;
            }
        }
    }

    private void setCategory(JSONObject contentData) {
        if (contentData == null) {
            return;
        }
        if (contentData.has("category")) {
            String category = contentData.optString("category");
            if (category != null) {
                this.category = category;
            }
        }
    }

    /**
     * Only an active widget requests layout; an inactive one picks up the new size on its next
     * measure pass.
     */
    public void setSize(Size size) {
        this.size = size;

        if (activated) {
            requestLayout();
        }
    }

    public void setPos(Position pos) {
        this.pos = pos;
    }

    public void setPadding(Padding padding) {
        this.padding = padding;
    }

    /**
     * Back color, border and rounding each rebuild the whole background from the current values of
     * all three through handleRounding.
     */
    public void setBackColor(int backColor) {
        this.backColor = backColor;
        handleRounding();
    }

    public void setBorder(Border border) {
        this.border = border;
        handleRounding();
        matchPaddingToBorder();
    }

    public void setRounding(Rounding rounding) {
        this.rounding = rounding;
        handleRounding();
    }

    /**
     * Missing rounding or border count as zero radius, corners and width, so Drawables.setRounded
     * always receives a full set of values.
     */
    private void handleRounding() {
        int backColor = this.backColor;

        int roundingRadius = 0;
        int roundingCorners = 0;
        if (!(rounding == null)) {
            roundingRadius = this.rounding.radius;
            roundingCorners = this.rounding.corners;
        }

        int borderWidth = 0;
        int borderColor = 0;
        if (!(border == null)) {
            borderWidth = this.border.width;
            borderColor = this.border.color;
        }

        Drawables.setRounded(this, backColor, roundingRadius, roundingCorners, borderWidth, borderColor);
    }

    /**
     * Raises each non-null padding side whose raw value is below the border width to FIXED at that
     * width, comparing raw values whatever their type. Example: a border width 2 with left
     * PARENT_RATIO 0.1 gives 0.1 < 2, so left becomes FIXED 2. Sides are never lowered, and the
     * Padding object is changed in place.
     */
    private void matchPaddingToBorder() {
        if (!(border == null)) {
            int borderSize = border.width;
            if (!(padding == null)) {
                if (!(padding.bottom == null)) {
                    if (padding.bottom.getValue() < borderSize) {
                        padding.bottom = new PaddingValue(PaddingType.FIXED, borderSize);
                    }
                }
                if (!(padding.top == null)) {
                    if (padding.top.getValue() < borderSize) {
                        padding.top = new PaddingValue(PaddingType.FIXED, borderSize);
                    }
                }
                if (!(padding.left == null)) {
                    if (padding.left.getValue() < borderSize) {
                        padding.left = new PaddingValue(PaddingType.FIXED, borderSize);
                    }
                }
                if (!(padding.right == null)) {
                    if (padding.right.getValue() < borderSize) {
                        padding.right = new PaddingValue(PaddingType.FIXED, borderSize);
                    }
                }
            }
        }
    }

    /**
     * Visibility always holds VISIBLE, INVISIBLE or GONE, so exactly one branch passes it on to
     * the View.
     */
    public void setWidgetVisibility(Visibility widgetVisibility) {
        this.widgetVisibility = widgetVisibility;
        int visibility = this.widgetVisibility.visibility;

        if (visibility == View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
        else if (visibility == View.INVISIBLE) {
            setVisibility(View.INVISIBLE);
        }
        else if (visibility == View.GONE) {
            setVisibility(View.GONE);
        }
    }

    public void setValidation(JSONObject validationData) {
        validation = new Validation(validationData);
    }

    /**
     * Adds to the existing map, so entries missing from this JSON keep their earlier values. Each
     * entry stores the resolved raw data that applyMetaData later passes to
     * WidgetHelper2.constructValueFromMetaData.
     */
    public void setMetaData(JSONObject contentData) {
        if (metaData == null)
        {
            metaData = new MetaData();
        }

        Object metaVisible = contentData.opt("meta-visibility");
        metaVisible = WidgetHelper2.getWidgetPropertyData(metaVisible);
        if (metaVisible != null) {
            metaData.put("meta-visibility", metaVisible);
        }

        Object metaAlpha = contentData.opt("meta-alpha");
        metaAlpha = WidgetHelper2.getWidgetPropertyData(metaAlpha);
        if (metaAlpha != null) {
            metaData.put("meta-alpha", metaAlpha);
        }

        Object metaRounding = contentData.opt("meta-rounding");
        metaRounding = WidgetHelper2.getWidgetPropertyData(metaRounding);
        if (metaRounding != null) {
            metaData.put("meta-rounding", metaRounding);
        }

        Object metaBordering = contentData.opt("meta-border");
        metaRounding = WidgetHelper2.getWidgetPropertyData(metaBordering);
        if (metaRounding != null) {
            metaData.put("meta-border", metaRounding);
        }

        Object metaAction = contentData.opt("meta-action");
        metaAction = WidgetHelper2.getWidgetPropertyData(metaAction);
        if (metaAction != null) {
            metaData.put("meta-action", metaAction);
        }

        Object metaSize = contentData.opt("meta-size");
        metaSize = WidgetHelper2.getWidgetPropertyData(metaSize);
        if (metaSize != null) {
            metaData.put("meta-size", metaSize);
        }

        Object metaBackColor = contentData.opt("meta-back-color");
        metaBackColor = WidgetHelper2.getWidgetPropertyData(metaBackColor);
        if (metaBackColor != null) {
            metaData.put("meta-back-color", metaBackColor);
        }

        Object metaQuery = contentData.opt("meta-query");
        metaQuery = WidgetHelper2.getWidgetPropertyData(metaQuery);
        if (metaQuery != null) {
            metaData.put("meta-query", metaQuery);
        }

        Object metaPos = contentData.opt("meta-pos");
        metaPos = WidgetHelper2.getWidgetPropertyData(metaPos);
        if (metaPos != null) {
            metaData.put("meta-pos", metaPos);
        }

        Object metaAccessibility = contentData.opt("meta-accessibility");
        metaAccessibility = WidgetHelper2.getWidgetPropertyData(metaAccessibility);
        if (metaAccessibility != null) {
            metaData.put("meta-accessibility", metaAccessibility);
        }

        Object metaClientTag = contentData.opt("meta-client-tag");
        metaClientTag = WidgetHelper2.getWidgetPropertyData(metaClientTag);
        if (metaClientTag != null) {
            metaData.put("meta-client-tag", metaClientTag);
        }

        Object metaQueryHandler = contentData.opt("meta-query-handler");
        metaQueryHandler = WidgetHelper2.getWidgetPropertyData(metaQueryHandler);
        if (metaQueryHandler != null) {
            metaData.put("meta-query-handler", metaQueryHandler);
        }
    }

    /**
     * Accepts one action object or an array of them; entries for which WidgetAction.create returns
     * null are skipped. When nothing is left, the current actions and click listener stay as they
     * are.
     */
    public void optActions(Object actionsData) {
        ArrayList<WidgetAction> actions = new ArrayList<>();
        if (!(actionsData == null)) {
            if (actionsData instanceof JSONObject) {
                WidgetAction action = WidgetAction.create((JSONObject)actionsData);
                if (action != null) actions.add(action);
            }
            else if (actionsData instanceof JSONArray) {
                JSONArray actionsArray = (JSONArray)actionsData;
                if (actionsArray.length() > 0) {
                    for (int i = 0; i < actionsArray.length(); ++i) {
                        try {
                            JSONObject eachActionData = (JSONObject) actionsArray.get(i);
                            WidgetAction action = WidgetAction.create(eachActionData);
                            if (action != null) actions.add(action);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        if (!(actions.isEmpty())) {
            setActions(actions);
        }
    }

    /**
     * setOnClickListener also makes the view clickable, so every tap goes through onWidgetClick.
     */
    public void setActions(ArrayList<WidgetAction> actions) {
        this.actions = actions;
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onWidgetClick();
            }
        });
    }

    /**
     * Replaces the list without installing a click listener, so taps reach this action only if
     * setActions installed one earlier.
     */
    public void setAction(WidgetAction action) {
        this.actions = new ArrayList<>();
        this.actions.add(action);
    }

    public void setQueries(ArrayList<DataSource.Query> queries) {
        this.queries = queries;
    }

    public void setQueryHandlers(ArrayList<DataSource.QueryHandler> queryHandlers) {
        this.queryHandlers = queryHandlers;
    }

    /**
     * The widget is focusable only when a label or hint is present. A null argument installs the
     * default delegate and leaves the focusable flag as it was.
     */
    public void setAccessibility(Accessibility accessibility) {
        this.accessibility = accessibility;

        if (accessibility != null) {
            setAccessibilityDelegate(accessibility.getDelegate());
            setFocusable(accessibility.isAvailable());
        }
        else {
            setAccessibilityDelegate(Accessibility.getDefaultDelegate());
        }
    }

    public void setClientTag(Object clientTag) {
        this.clientTag = clientTag;
    }

    /**
     * Replaces the View activated state with this widget's own flag without calling super, so the
     * view's drawable state is not changed by it.
     */
    @Override
    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    @Override
    public boolean isActivated() {
        return activated;
    }

    /**
     * The image child shares this widget's container but has no click listener. It is added when
     * load runs, so children added later draw above it.
     */
    public void setBackImage(JSONObject backImageJsonData) {
        if (backImageJsonData == null) {
            return;
        }
        ImageWidget2 backImage = new ImageWidget2(this.getContext(), backImageJsonData, null, container);
        addWidget(backImage);
    }

    public String getWidgetId() {
        return widgetId;
    }

    public String getCategory() {
        return category;
    }

    public Size getSize() {
        return size;
    }

    public Position getPos() {
        return pos;
    }

    public Padding getPadding() {
        return padding;
    }

    public ArrayList<Widget2> getSubWidgets() {
        return subWidgets;
    }

    /**
     * Returns only the first action; use getActions for the full list.
     */
    public WidgetAction getAction() {
        return (actions == null || actions.isEmpty()) ? null : actions.get(0);
    }

    public ArrayList<WidgetAction> getActions() {
        return actions;
    }

    public ArrayList<DataSource.Query> getQuery() {
        return queries;
    }

    public ArrayList<DataSource.QueryHandler> getQueryHandlers() {
        return queryHandlers;
    }

    public Accessibility getAccessibility() {
        return accessibility;
    }

    public Object getClientTag() {
        return clientTag;
    }

    /**
     * Depth-first search: this widget first, then each child's subtree in order. An id whose
     * length Str.lenght reports as zero or less returns null at once.
     */
    public Widget2 getWidgetById(String widgetId) {
        if (com.cynetor.vncoredata.utils.Utils.Str.lenght(widgetId) <= 0) {
            return null;
        }
        else if (widgetId.equals(getWidgetId())) {
            return this;
        }
        else {
            for (Widget2 subWidget : getSubWidgets()) {
                Widget2 resevedWidget = subWidget.getWidgetById(widgetId);
                if (resevedWidget != null) {
                    return resevedWidget;
                }
            }
        }
        return null;
    }

    /**
     * Lookups go by name only. An unknown name returns null, and getPositionValue then places that
     * axis at 0.
     */
    public enum PositionType {
        NONE(0, "none"),
        FIXED(1, "fixed"),
        PARENT_RATIO(2, "parent");

        private final int value;
        private final String name;

        PositionType(int value, String name) {
            this.value = value;
            this.name = name;
        }

        public double value() {return this.value;}
        public static PositionType getPositionType(String name) {
            for (PositionType type: PositionType.values()) {
                if (type.name.equals(name)) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * CENTER also accepts "middle". LEFT and TOP act the same in getPositionValue, as do RIGHT and
     * BOTTOM, so one set of names serves both axes.
     */
    public enum PositionAlignment {
        NONE(0, "none", ""),
        LEFT(1, "left", ""),
        RIGHT(2, "right", ""),
        TOP(3, "top", ""),
        BOTTOM(4, "bottom", ""),
        CENTER(5, "center", "middle");

        private final int value;
        private final String name;
        private final String secondName;

        PositionAlignment(int value, String name, String secondName) {
            this.value = value;
            this.name = name;
            this.secondName = secondName;
        }

        public double value() {return this.value;}
        public static PositionAlignment getPositionAlignment(String name) {
            for (PositionAlignment type: PositionAlignment.values()) {
                if (type.name.equals(name) || type.secondName.equals(name)) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * The type is used when it is not NONE; the alignment is read only when the type is NONE.
     */
    public static class PositionValue {
        private PositionType type;
        private PositionAlignment align;
        private double value;

        public PositionValue(PositionType type, double value, PositionAlignment align) {
            this.type = type;
            this.value = value;
            this.align = align;
        }

        public PositionType getType() { return type; }
        public double getValue() { return value; }
        public PositionAlignment getAlign() { return align; }
    }

    public static class Position {
        private PositionValue x;
        private PositionValue y;

        public Position(PositionValue x, PositionValue y) {
            this.x = x;
            this.y = y;
        }
        public PositionValue getX() { return x; }
        public PositionValue getY() { return y; }

        /**
         * A JSON object gives each axis its own value. A preset string sets the same alignment on
         * both axes: "right" means RIGHT on x and on y, which getPositionValue reads as
         * bottom-right. "top" gives top-left and "bottom" gives bottom-right. Unknown strings and
         * other types fall back to FIXED 0 on both axes.
         */
        public static Position createPosition(Object data) {
            PositionValue x = null;
            PositionValue y = null;

            if (!(data == null)) {
                if (data instanceof JSONObject) {
                    JSONObject jsonData = (JSONObject)data;
                    x = createPositionValue(jsonData.opt("x"));
                    y = createPositionValue(jsonData.opt("y"));
                } else if (data instanceof String) {
                    String position = (String) data;
                    PositionAlignment xPositionAlignment = PositionAlignment.NONE;
                    PositionAlignment yPositionAlignment = PositionAlignment.NONE;
                    switch (position) {
                        case "center": {
                            xPositionAlignment = PositionAlignment.CENTER;
                            yPositionAlignment = PositionAlignment.CENTER;
                        }
                        break;
                        case "left": {
                            xPositionAlignment = PositionAlignment.LEFT;
                            yPositionAlignment = PositionAlignment.LEFT;
                        }
                        break;
                        case "right": {
                            xPositionAlignment = PositionAlignment.RIGHT;
                            yPositionAlignment = PositionAlignment.RIGHT;
                        }
                        break;
                        case "top": {
                            xPositionAlignment = PositionAlignment.TOP;
                            yPositionAlignment = PositionAlignment.TOP;
                        }
                        break;
                        case "bottom": {
                            xPositionAlignment = PositionAlignment.BOTTOM;
                            yPositionAlignment = PositionAlignment.BOTTOM;
                        }
                        break;
                        default:
                            break;
                    }
                    if (xPositionAlignment != PositionAlignment.NONE) {
                        x = new PositionValue(PositionType.NONE, 0, xPositionAlignment);
                        y = new PositionValue(PositionType.NONE, 0, yPositionAlignment);
                    }
                }
            }
            // Only x is checked because y is always set together with x by the branches above.
            if (x == null) {
                x = createDefaultPositionValue();
                y = createDefaultPositionValue();
            }

            return new Position(x,y);
        }

        private static PositionValue createDefaultPositionValue() {
            return new PositionValue(PositionType.FIXED, 0, PositionAlignment.NONE);
        }

        /**
         * A JSON object like {"type": "parent", "value": 0.5} sets a type; a string sets an
         * alignment; an Integer is a FIXED raw pixel value, not passed through Screen as sizes
         * are. Other types give NONE with no alignment, which lays out at 0. A missing "value"
         * gives NaN, which becomes 0 when cast to int.
         */
        private static PositionValue createPositionValue(Object data) {
            PositionType positionType = PositionType.NONE;
            double value = 0;
            PositionAlignment alignment = PositionAlignment.NONE;
            if (data instanceof JSONObject) {
                JSONObject jsonData = (JSONObject)data;
                positionType = PositionType.getPositionType(jsonData.optString("type"));
                value = jsonData.optDouble("value");
            }
            if (data instanceof String) {
                alignment = PositionAlignment.getPositionAlignment((String) data);
            }
            else if (data instanceof Integer) {
                positionType = PositionType.FIXED;
                value = (Integer)data;
            }

            return new PositionValue(positionType, value, alignment);
        }
    }

    /**
     * Holds a resolved color and a width in raw units; handleRounding and matchPaddingToBorder
     * read the fields directly.
     */
    public static class Border {
        protected int color;
        protected int width;

        public Border(int color, int width) {
            this.color = color;
            this.width = width;
        }

        /**
         * Anything but a JSON object gives color 0 and width 0. The width is cast to Integer, so a
         * non-integer width in the JSON cannot be used here.
         */
        public static Border createBorder(Object data) {
            int color = 0;
            int width = 0;
            if (data instanceof JSONObject) {
                JSONObject jsonData = (JSONObject) data;
                String strColor = (String) WidgetHelper2.getWidgetPropertyData(jsonData.opt("color"));
                color = Utils.Colors.getColor(strColor);
                Object widthData = WidgetHelper2.getWidgetPropertyData(jsonData.opt("width"));
                if (widthData != null) {
                    width = (Integer) widthData;
                }
            }
            return new Border(color, width);
        }
    }

    /**
     * The constructor takes corners before radius; handleRounding reads the fields directly.
     */
    public static class Rounding {
        public int corners;
        public int radius;

        public Rounding(int corners, int radius) {
            this.corners = corners;
            this.radius = radius;
        }

        /**
         * Corners are decoded by Drawables.Rounding.fromString; a missing radius gives 0 through
         * optInt.
         */
        static public Rounding createRounding(Object data) {
            int corners = 0;
            int radius = 0;
            if (data instanceof JSONObject) {
                JSONObject jsonData = (JSONObject) data;
                corners = Drawables.Rounding.fromString(jsonData.optString("corners"));
                radius = jsonData.optInt("radius");
            }

            return new Rounding(corners, radius);
        }
    }

    /**
     * Lookups go by name; an unknown name returns null, and getMeasuredSize then measures that
     * axis as 0.
     */
    public enum SizeType {
        NONE(0, "none"),
        FIXED(1, "fixed"),
        PARENT_RATIO(2, "parent"),
        ASPECT_RATIO(3, "aspect"),
        AVAIL(4, "avail"),
        AUTO(5, "auto");

        private final int value;
        private final String name;

        SizeType(int value, String name) {
            this.value = value;
            this.name = name;
        }

        public double value() {return this.value;}
        public static SizeType getSizeType(String name) {
            for (SizeType type: SizeType.values()) {
                if (type.name.equals(name)) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * value is a pixel amount for FIXED and a multiplier for the ratio and AVAIL types.
     */
    public static class SizeValue {
        private SizeType type;
        private double value;

        public SizeValue(SizeType type, double value) {
            this.type = type;
            this.value = value;
        }

        public SizeType getType() { return type; }
        public double getValue() { return value; }

    }

    /**
     * Example: the Integer 100 gives FIXED on both axes, converted separately through Screen.ddpX
     * and Screen.ddpY; the string "parent" gives PARENT_RATIO 1 on both axes. Null or unrecognised
     * data gives AUTO on both axes.
     */
    public static class Size {
        private SizeValue width;
        private SizeValue height;

        public Size( Object sizeObject) {
            if (sizeObject == null) {
                width = createDefaultSizeValue();
                height = createDefaultSizeValue();
            } else if ( sizeObject instanceof JSONObject) {
                JSONObject sizeJson = (JSONObject)sizeObject;
                Object w = sizeJson.opt("w");
                // An axis missing from the object defaults to AUTO, so {"w": 50} is fixed in width
                // and auto in height.
                width = w != null ?  createSizeValue(w, true) : createDefaultSizeValue();
                Object h = sizeJson.opt("h");
                height = h != null ? createSizeValue(h, true) : createDefaultSizeValue();
            }
            else if ( sizeObject instanceof Integer) {
                Integer sizeInt = (Integer)sizeObject;
                width = createSizeValue(sizeInt, true);
                height = createSizeValue(sizeInt, false);
            }
            else if ( sizeObject instanceof String) {
                String size = (String)sizeObject;
                if ( size != null) {
                    width = createSizeValue(size, true);
                    height = createSizeValue(size, false);
                }
            }
            else {
                width = createDefaultSizeValue();
                height = createDefaultSizeValue();
            }

            // Guarantees neither axis is null, which lets onMeasure call getType without checks.
            if (width == null) {
                width = createDefaultSizeValue();
            }
            if (height == null) {
                height = createDefaultSizeValue();
            }
        }
        private SizeValue createDefaultSizeValue() {
            return new SizeValue(SizeType.AUTO, 0);
        }
        /**
         * Integers and Doubles go through Screen.ddpX or ddpY according to the axis, and Doubles
         * are rounded first, so 12.6 becomes 13 before conversion. Values in a JSON object are
         * kept raw. A string sets only the type, with getDefaultValue supplying the number.
         */
        private SizeValue createSizeValue(Object data, boolean w) {
            SizeType sizeType = SizeType.NONE;
            double value = 0;

            if (data instanceof JSONObject) {
                JSONObject jsonData = (JSONObject) data;
                sizeType = SizeType.getSizeType(jsonData.optString("type"));
                value = jsonData.optDouble("value");
            }

            if (data instanceof String) {
                sizeType = SizeType.getSizeType((String) data);
                value = getDefaultValue(sizeType);
            } else if (data instanceof Integer) {
                sizeType = SizeType.FIXED;
                if (w) {
                    value = Screen.ddpX((Integer)data);
                }
                else {
                    value = Screen.ddpY((Integer)data);
                }
            } else if (data instanceof Double) {
                int parcedValue = (int)Math.round((Double)data);
                sizeType = SizeType.FIXED;
                if (w) {
                    value = Screen.ddpX(parcedValue);
                }
                else {
                    value = Screen.ddpY(parcedValue);
                }
            }

            return new SizeValue(sizeType, value);
        }
        /**
         * Ratio and AVAIL types named only by a string default to 1, so "aspect" means square and
         * "avail" means all the available space.
         */
        private double getDefaultValue(SizeType sizeType) {
            if (sizeType == SizeType.PARENT_RATIO || sizeType == SizeType.ASPECT_RATIO || sizeType == SizeType.AVAIL) {
                return 1;
            }
            return 0;
        }
        public SizeValue getWidth() { return width; }
        public SizeValue getHeight() { return height; }
    }

    /**
     * Parsed like Padding but with MarginValue parts; getLeft and the other getters resolve each
     * side against the size they are given.
     */
    public static class Margin {
        protected MarginValue left;
        protected MarginValue top;
        protected MarginValue right;
        protected MarginValue bottom;

        public Margin(MarginValue left, MarginValue top, MarginValue right, MarginValue bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        /**
         * "w" and "h" set both sides of an axis, and "l", "t", "r", "b" are applied afterwards, so
         * {"w": 10, "l": 4} gives left 4 and right 10 whatever the key order in the JSON.
         */
        public Margin(Object data) {
            top = bottom = right = left = new MarginValue(MarginType.NONE, 0);

            if (data instanceof JSONObject) {

                JSONObject jsonData = (JSONObject) data;
                if (jsonData.has("w")) {
                    left = right = createMarginValue(jsonData.opt("w"));
                }
                if (jsonData.has("h")) {
                    top = bottom = createMarginValue(jsonData.opt("h"));
                }
                if (jsonData.has("l")) {
                    left = createMarginValue(jsonData.opt("l"));
                }
                if (jsonData.has("t")) {
                    top = createMarginValue(jsonData.opt("t"));
                }
                if (jsonData.has("r")) {
                    right = createMarginValue(jsonData.opt("r"));
                }
                if (jsonData.has("b")) {
                    bottom = createMarginValue(jsonData.opt("b"));
                }
            }
            else if (data instanceof Integer) {
                MarginValue marginValue = createMarginValue(data);
                top = bottom = right = left = marginValue;
            }

        }

        public Margin() {
            this(
                    new MarginValue(MarginType.NONE, 0),
                    new MarginValue(MarginType.NONE, 0),
                    new MarginValue(MarginType.NONE, 0),
                    new MarginValue(MarginType.NONE, 0)
            );
        }

        /**
         * Strings are ignored and give NONE 0. An unknown type name gives a null type, which
         * getMarginItemValue resolves to 0.
         */
        private MarginValue createMarginValue(Object data) {
            MarginType marginType = MarginType.NONE;
            double value = 0;
            if (data instanceof JSONObject) {
                JSONObject jsonData = (JSONObject)data;
                marginType = MarginType.getMarginType(jsonData.optString("type"));
                value = jsonData.optDouble("value");
            }
            if (data instanceof String) {
            }
            else if (data instanceof Integer) {
                marginType=MarginType.FIXED;
                value=(Integer)data;
            }

            return new MarginValue(marginType, value);
        }

        /**
         * PARENT_RATIO multiplies by the size it is given and truncates; NONE or an unknown type
         * gives 0.
         */
        private int getMarginItemValue(MarginValue marginValue, int parentSize) {
            int result = 0;
            MarginType marginType = marginValue.getType();
            if (marginType != MarginType.NONE) {
                if (marginType == MarginType.FIXED ) {
                    result = (int)marginValue.getValue();
                }
                else if (marginType == MarginType.PARENT_RATIO ) {
                    result = (int)(marginValue.getValue() * parentSize);
                }
            }
            return result;
        }

        public int getLeft(int parentWidth) { return getMarginItemValue(left, parentWidth); }
        public int getTop(int parentHeight) { return getMarginItemValue(top, parentHeight); }
        public int getRight(int parentWidth) { return getMarginItemValue(right, parentWidth); }
        public int getBottom(int parentHeight) { return getMarginItemValue(bottom, parentHeight); }
    }

    public enum MarginType {
        NONE(0, "none"),
        FIXED(1, "fixed"),
        PARENT_RATIO(2, "parent");

        private final int value;
        private final String name;

        MarginType(int value, String name) {
            this.value = value;
            this.name = name;
        }

        public double value() {return this.value;}
        public static MarginType getMarginType(String name) {
            for (MarginType type: MarginType.values()) {
                if (type.name.equals(name)) {
                    return type;
                }
            }
            return null;
        }
    }

    public static class MarginValue {
        private MarginType type;
        private double value;

        public MarginValue(MarginType type, double value) {
            this.type = type;
            this.value = value;
        }
        public MarginType getType() { return type; }
        public double getValue() { return value; }
    }

    /**
     * Integers here are raw pixel values, unlike Size, which passes integers through Screen.
     * doLayout reads the padding of the parent, and measuring reads it through
     * calculateParentSizeWithPadding.
     */
    public static class Padding {
        protected PaddingValue left;
        protected PaddingValue top;
        protected PaddingValue right;
        protected PaddingValue bottom;

        public Padding(PaddingValue left, PaddingValue top, PaddingValue right, PaddingValue bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        /**
         * All sides start as NONE 0. Shorthand "w" and "h" come first, then per-side keys override
         * them, as in Margin.
         */
        public Padding(Object data) {
            top = bottom = right = left = new PaddingValue(PaddingType.NONE, 0);

            if (data instanceof JSONObject) {
                JSONObject jsonData = (JSONObject) data;
                if (jsonData.has("w")) {
                    left = right = createPaddingValue(jsonData.opt("w"));
                }
                if (jsonData.has("h")) {
                    top = bottom = createPaddingValue(jsonData.opt("h"));
                }

                if (jsonData.has("l")) {
                    left = createPaddingValue(jsonData.opt("l"));
                }
                if (jsonData.has("t")) {
                    top = createPaddingValue(jsonData.opt("t"));
                }
                if (jsonData.has("r")) {
                    right = createPaddingValue(jsonData.opt("r"));
                }
                if (jsonData.has("b")) {
                    bottom = createPaddingValue(jsonData.opt("b"));
                }
            }
            else if (data instanceof Integer) {
                PaddingValue paddingValue = createPaddingValue(data);
                top = bottom = right = left = paddingValue;
            }
        }

        public Padding() {
            this(
                    new PaddingValue(PaddingType.NONE, 0),
                    new PaddingValue(PaddingType.NONE, 0),
                    new PaddingValue(PaddingType.NONE, 0),
                    new PaddingValue(PaddingType.NONE, 0)
            );
        }

        private PaddingValue createPaddingValue(Object data) {
            PaddingType paddingType = PaddingType.NONE;
            double value = 0;
            if (data instanceof JSONObject) {
                JSONObject jsonData = (JSONObject)data;
                paddingType = PaddingType.getPaddingType(jsonData.optString("type"));
                value = jsonData.optDouble("value");
            }
            if (data instanceof String) {
            }
            else if (data instanceof Integer) {
                paddingType=PaddingType.FIXED;
                value = (Integer)data;
            }

            return new PaddingValue(paddingType, value);
        }

        /**
         * Example: PARENT_RATIO 0.05 against 400 gives 20. FIXED returns the value truncated, and
         * NONE or an unknown type gives 0.
         */
        private int getPaddingItemValue(PaddingValue paddingValue, int parentSize) {
            int result = 0;
            PaddingType paddingType = paddingValue.getType();
            if (paddingType != PaddingType.NONE) {
                if (paddingType == PaddingType.FIXED ) {
                    result = (int)paddingValue.getValue();
                }
                else if (paddingType == PaddingType.PARENT_RATIO ) {
                    result = (int)(paddingValue.getValue() * parentSize);
                }
            }
            return result;
        }

        public int getLeft(int parentWidth) { return getPaddingItemValue(left, parentWidth); }
        public int getTop(int parentHeight) { return getPaddingItemValue(top, parentHeight); }
        public int getRight(int parentWidth) { return getPaddingItemValue(right, parentWidth); }
        public int getBottom(int parentHeight) { return getPaddingItemValue(bottom, parentHeight); }
    }

    public enum PaddingType {
        NONE(0, "none"),
        FIXED(1, "fixed"),
        PARENT_RATIO(2, "parent");

        private final int value;
        private final String name;

        PaddingType(int value, String name) {
            this.value = value;
            this.name = name;
        }

        public double value() {return this.value;}
        public static PaddingType getPaddingType(String name) {
            for (PaddingType type: PaddingType.values()) {
                if (type.name.equals(name)) {
                    return type;
                }
            }
            return null;
        }
    }

    public static class PaddingValue {
        private PaddingType type;
        private double value;

        public PaddingValue(PaddingType type, double value) {
            this.type = type;
            this.value = value;
        }
        public PaddingType getType() { return type; }
        public double getValue() { return value; }
    }

    /**
     * A non-static inner class, so it is created through a Widget2 instance. true maps to visible
     * and false to invisible, "hidden" is another name for invisible, and anything unrecognised
     * stays VISIBLE.
     */
    public class Visibility {
        public int visibility = View.VISIBLE;

        public Visibility(Object data) {
            String visibilityData = null;

            if (data instanceof String) {
                visibilityData = (String)data;
            } else if (data instanceof Boolean) {
                if ((Boolean) data) {
                    visibilityData = "visible";
                } else {
                    visibilityData = "invisible";
                }
            }

            if (!(visibilityData == null)) {
                if (visibilityData.equals("visible")) {
                    visibility = View.VISIBLE;
                } else if (visibilityData.equals("invisible") || visibilityData.equals("hidden")) {
                    visibility = View.INVISIBLE;
                } else if (visibilityData.equals("gone")) {
                    visibility = View.GONE;
                }
            }
        }
    }

    /**
     * Ignores its JSON, and isValid returns null, which Widget2.isValid treats as valid.
     */
    public static class Validation {

        public Validation(JSONObject jsonData) {

        }

        public String isValid() {
            return null;
        }
    }

    public interface OnWidgetClickListener {
        public void onClick(Widget2 widget);
    }

    /**
     * Maps property names such as "meta-alpha" to raw data: a string naming the runtime key, a
     * JSON object with "key" or "meta-key", or another value. It also stores the initial values
     * under "initial-values".
     */
    public static class MetaData extends HashMap<String, Object> {
        /**
         * Reverse lookup: returns the first property whose stored string equals the key. Because
         * HashMap order is unspecified, which property wins when two share a key is not defined.
         */
        public String getMetaDataType(String key) {
            Set<String> types = this.keySet();
            Iterator<String> iterator = types.iterator();
            while (iterator.hasNext())
            {
                String s = iterator.next();
                Object currentKey = this.get(s);
                if (currentKey instanceof String) {
                    if (com.cynetor.vncoredata.utils.Utils.Str.equals((String)currentKey, key)) {
                        return s;
                    }
                }
            }
            return null;
        }

        /**
         * Returns a plain string as it is, the "key" field of a JSON object, and null for anything
         * else.
         */
        public String getMetaDataKey(String type) {
            Object value = this.get(type);
            if (value == null) {
                value = null;
            }
            else if (value instanceof String) {
                value = (String) value;
            }
            else if (value instanceof JSONObject) {
                value = ((JSONObject) value).optString("key");
            }
            else {
                value = null;
            }

            return (String) value;
        }

        /**
         * Only JSON-object entries carry a meta-key; every other kind of entry gives null.
         */
        public String getMetaDataMetaKey(String type) {
            Object value = this.get(type);
            if (!(value == null))
                value = (value instanceof JSONObject) ?  ((JSONObject) value).optString("meta-key") : null;
            return value!=null ? (String)value : null;
        }

        /**
         * Changes the stored JSON object in place, replacing the indirect "meta-key" with a
         * resolved "key"; entries of other types are left as they are.
         */
        public void applyMetaKey(String type, String value) {
            Object typeData = this.get(type);
            if (typeData instanceof JSONObject) {
                JSONObject jsonTypeData = (JSONObject)typeData;
                try {
                    jsonTypeData.put("key", value);
                    jsonTypeData.remove("meta-key");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Kept in the same map as the meta entries; getMetaDataType never returns it because its
         * value is a Map, not a String.
         */
        public void storeInitialData(Map initialValues) {
            this.put("initial-values", initialValues);
        }

        public Map getInitialValues() {
            Object initialValues = this.get("initial-values");
            initialValues = (initialValues instanceof Map) ? (Map)initialValues : null;
            return (Map)initialValues;
        }
    }

    /**
     * Defaults apply to any field missing from the JSON.
     */
    public static class Font
    {
        protected int size;
        protected String family;
        protected String weight;

        public Font(JSONObject jsonData) {
            size = jsonData.optInt("size", 15);
            family = jsonData.optString("family", "StagSans");
            weight = jsonData.optString("weight", "Book");
        }
    }

    /**
     * Affects only dependencies connected after this call; widgets already subscribed are not told
     * about the new handler. Adding the same handler twice makes it get every call twice.
     */
    public static void addExternalServiceHandler(Widget2ExternalServiceHandler handler)
    {
        if (externalHandlers == null) { externalHandlers = new ArrayList<>();  }
        externalHandlers.add(handler);
    }

    /**
     * A handler must have been added first, because the list is null until the first
     * addExternalServiceHandler.
     */
    public static void removeExternalServiceHandler(Widget2ExternalServiceHandler handler)
    {
        externalHandlers.remove(handler);
    }

    /**
     * Holds the label, hint and traits spoken by accessibility services, plus its own metadata for
     * overriding them at runtime; getText joins them into the content description.
     */
    public static class Accessibility
    {
        protected String label;
        protected String hint;
        protected String trait;

        private MetaData metaData;

        protected AccessibilityDelegate delegate;

        public Accessibility(JSONObject jsonData) {

            if( jsonData != null && jsonData.length() > 0 )
            {
                label = (String) (WidgetHelper2.getWidgetPropertyData(jsonData.optString("label", null)));
                hint = (String) (WidgetHelper2.getWidgetPropertyData(jsonData.optString("hint", null)));

                // A hint equal to the label is dropped so the spoken text does not repeat it.
                // Example: label "Pay" with hint "Pay" speaks only "Pay , ".
                if (hint != null && hint.equals(label))
                {
                    hint = null;
                }
                trait = (String) (WidgetHelper2.getWidgetPropertyData(jsonData.optString("traits", null)));
                setMetaData(jsonData);
            }

        }

        /**
         * A JSON object is used directly; a string is resolved through
         * WidgetHelper2.getWidgetPropertyData and used only when that yields a JSON object. Any
         * other input returns null.
         */
        public static Accessibility create(Object data) {
            Accessibility instance = null;
            if (data instanceof JSONObject) {
                instance = new Accessibility((JSONObject)data);
            }
            else if (data instanceof String) {
                Object dataResult = WidgetHelper2.getWidgetPropertyData(data);
                if (dataResult instanceof JSONObject) {
                    instance = new Accessibility((JSONObject)dataResult);
                }
            }
            return instance;
        }

        /**
         * Traits alone do not count; a label or a hint must be non-empty.
         */
        public boolean isAvailable() {
            return ( label != null && !label.isEmpty() )
                        || ( hint != null && !hint.isEmpty() );
        }

        /**
         * Example: label "Pay", trait "button", hint "Opens checkout" gives "Pay , button , Opens
         * checkout". The trait "static_text" is never spoken.
         */
        public String getText() {
            StringBuilder builder = new StringBuilder();
            builder.append(  label != null && !label.isEmpty() ? label + " , " : "" );
            if( trait != null && !trait.isEmpty() && !trait.equals( "static_text" ) )
            {
                builder.append( trait + " , " );
            }
            builder.append( hint  != null && !hint.isEmpty() ? hint : "" );

            return builder.toString();
        }

        /**
         * Builds a new delegate on each call, so callers must install it again to pick up a change
         * in availability.
         */
        public AccessibilityDelegate getDelegate() {
            return createDelegate();
        }

        /**
         * Uses the non-short-circuit | so all three setters run even after one has already changed
         * something.
         */
        public boolean applyMetaData(Map values) {
            return  applyMetaLabel(values) |
                    applyMetaHint(values) |
                    applyMetaTreat(values);
        }

        /**
         * Adds to any earlier entries, like Widget2.setMetaData, but only for "meta-label",
         * "meta-hint" and "meta-traits".
         */
        public void setMetaData(JSONObject contentData) {
            if (metaData == null)
            {
                metaData = new MetaData();
            }

            Object metaLabel = contentData.opt("meta-label");
            metaLabel = WidgetHelper2.getWidgetPropertyData(metaLabel);
            if (metaLabel != null) {
                metaData.put("meta-label", metaLabel);
            }

            Object metaHint = contentData.opt("meta-hint");
            metaHint = WidgetHelper2.getWidgetPropertyData(metaHint);
            if (metaHint != null) {
                metaData.put("meta-hint", metaHint);
            }

            Object metaTreat = contentData.opt("meta-traits");
            metaTreat = WidgetHelper2.getWidgetPropertyData(metaTreat);
            if (metaTreat != null) {
                metaData.put("meta-traits", metaTreat);
            }
        }

        /**
         * The resolved value is cast to String, so these meta entries must resolve to text.
         */
        private boolean applyMetaLabel(Map values) {
            Object result = WidgetHelper2.constructValueFromMetaData(metaData, values, "meta-label");
            if ( result == null )
            {
                return false;
            }
            else
            {
                label = (String) result;
                return true;
            }
        }

        private boolean applyMetaHint(Map values) {
            Object result = WidgetHelper2.constructValueFromMetaData(metaData, values, "meta-hint");
            if ( result == null )
            {
                return false;
            }
            else
            {
                hint = (String) result;
                return true;
            }
        }

        private boolean applyMetaTreat(Map values) {
            Object result = WidgetHelper2.constructValueFromMetaData(metaData, values, "meta-traits");
            if ( result == null )
            {
                return false;
            }
            else
            {
                trait = (String) result;
                return true;
            }
        }

        /**
         * Widgets with no label or hint get a plain default delegate. Otherwise the content
         * description is rebuilt from getText each time node info is created, so later label
         * changes on the same object are picked up.
         */
        private AccessibilityDelegate createDelegate() {
            return isAvailable() ? new AccessibilityDelegate()
            {

                @Override
                public boolean performAccessibilityAction(View host, int action, Bundle args) {
                    return super.performAccessibilityAction(host, action, args);
                }

                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setContentDescription( Accessibility.this.getText() );
                }

                @Override
                public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
                    super.onPopulateAccessibilityEvent(host, event);
                }

            } : getDefaultDelegate();
        }

        public static AccessibilityDelegate getDefaultDelegate()
        {
            return new AccessibilityDelegate();
        }
    }


    /**
     * Lets code outside this class supply service categories beyond the four built-in ones; it
     * should call handleEvent on the widget when one of its events fires.
     */
    public interface Widget2ExternalServiceHandler {
        abstract void connectToServiceOfCategory(Widget2 widget, String serviceCategory);
        abstract void disconnectFromServiceOfCategory(Widget2 widget, String serviceCategory);
    }

    /**
     * Static, so it needs a Context that can show dialogs. The OK button reports the button and
     * message through Utils.Alert.sendAnalytics before dismissing.
     */
    public static void showOfflineAlert(Context context,String message)
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        String title="Warning";

        alert.setTitle(title);
        alert.setMessage(message);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

                Utils.Alert.sendAnalytics(dialog,whichButton,message);
                dialog.dismiss();
            }
        });
        alert.show();
    }
    /**
     * Same names as PositionAlignment, including "middle" for CENTER, but it exposes the name
     * string instead of a numeric value.
     */
    public enum Alignment2D {
        NONE(0, "none", ""),
        LEFT(1, "left", ""),
        RIGHT(2, "right", ""),
        TOP(3, "top", ""),
        BOTTOM(4, "bottom", ""),
        CENTER(5, "center", "middle");

        private final int value;
        private final String name;
        private final String secondName;

        Alignment2D(int value, String name, String secondName) {
            this.value = value;
            this.name = name;
            this.secondName = secondName;
        }

        public String getName() {return this.name;}
        public static Alignment2D getAlignment2D(String name) {
            for (Alignment2D type: Alignment2D.values()) {
                if (type.name.equals(name) || type.secondName.equals(name)) {
                    return type;
                }
            }
            return null;
        }
    }
}
