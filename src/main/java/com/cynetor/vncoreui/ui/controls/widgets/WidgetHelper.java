/*
 * Turns JSON content descriptions into UI widgets or list-row items, and applies JSON styling to
 * labels, views and a content header bar. Each factory path (createWidget, create, addListItems)
 * first offers the job to the CoreUIService of the CoreUIModule singleton. It falls back to its
 * own mapping of the "type" string only when that service is absent or yields nothing. In the row
 * path an Item subclass stores a copy of the JSON, reports a CommonWidgetItem number as its view
 * type, and later constructs the matching widget for the ListViewAdapter. The other helpers are
 * standalone: gradients, fonts and text, header setup, scale-type parsing, centering a widget over
 * an action's clickable area, and a metadata lookup.
 */
package com.cynetor.vncoreui.ui.controls.widgets;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynetor.vncoredata.utils.Utils;
import com.cynetor.vncoreui.CoreUIModule;
import com.cynetor.vncoreui.CoreUIService;
import com.cynetor.vncoreui.data.UIConfig;
import com.cynetor.vncoreui.data.UIConfigs;
import com.cynetor.vncoreui.ui.controls.widgets2.Widget2;
import com.cynetor.vncoreui.ui.controls.widgets2.WidgetHelper2;
import com.cynetor.vncoreui.ui.core.ContentPanel;
import com.cynetor.vncoreui.ui.core.ListViewAdapter;
import com.cynetor.vncoreui.utils.Drawables;
import com.cynetor.vncoreui.utils.Font;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WidgetHelper {

    /**
     * Default reference size used by the overloads that take no size, and by the header helper for
     * its menu, back and complex-title widgets.
     */
    public static final double BASE_WIDTH = 320.0;
    public static final double BASE_HEIGHT = 568.0;

    /**
     * Same as the full overload below, with BASE_WIDTH and BASE_HEIGHT as the reference size.
     */
    public static Widget createWidget(Context context, JSONObject contentData, String envUrl, Widget.ActionListener listener) {

        return createWidget(context, BASE_WIDTH, BASE_HEIGHT, contentData, envUrl, listener);
    }

    /**
     * Returns the service's widget whenever it is non-null. Otherwise the "type" string picks a
     * class, and the new widget gets setData and then update before it is returned. A missing or
     * unrecognised type returns null, and then nothing is set or updated.
     */
    public static Widget createWidget(Context context, double baseWidth, double baseHeight, JSONObject contentData, String envUrl, Widget.ActionListener listener) {

        // The module singleton and its service may each be null; either case goes straight to the
        // local mapping.
        CoreUIService coreService = null;
        CoreUIModule module = CoreUIModule.getInstance();
        if (module != null) {
            coreService = module.getCoreUIService();
        }

        Widget widget = null;
        if (coreService != null) {
            // A null result from the service is not final: control drops through to the local
            // mapping.
            widget = coreService.createWidget(context, baseWidth, baseHeight, contentData, envUrl, listener);
            if (widget != null) {
                return widget;
            }
        }

        String klassName = null;
        if (contentData != null) {
            // The null fallback lets a content object with no "type" skip the mapping entirely; a
            // null contentData does the same.
            klassName = Utils.JSON.optString(contentData, "type", null);
        }
        if (klassName != null) {

            // Matching is case-sensitive, so "Image" matches nothing. "caption" and "countdown"
            // are mapped here but have no Item counterpart in the row-item factories below.
            if (klassName.equals("image")) {
                widget = new Widget.ImageWidget(context);

            } else if (klassName.equals("spacing")) {
                widget = new Widget.SpaceWidget(context);

            } else if (klassName.equals("play")) {
                widget = new Widget.PlayWidget(context);

            } else if (klassName.equals("command")) {
                widget = new Widget.CommandWidget(context);

            } else if (klassName.equals("swiper")) {
                widget = new SwiperWidget(context);

            } else if (klassName.equals("text")) {
                widget = new Widget.TextWidget(context);

            } else if (klassName.equals("caption")) {
                widget = new Widget.CaptionWidget(context);

            } else if (klassName.equals("layer")) {
                widget = new Widget.LayerWidget(context);
            }
            else if (klassName.equals("linear-layout")) {
                widget = new LinearLayoutWidget(context);

            } else if (klassName.equals("frame")) {
                widget = new FrameWidget(context);

            } else if (klassName.equals("checklist")) {
                widget = new ChecklistWidget(context);

            } else if (klassName.equals("countdown")) {
                widget = new CountdownWidget(context);

            } else if (klassName.equals("state-image")) {
                // Unlike the other branches, this one goes through a factory method that also
                // receives the content data.
                widget = StateImageWidget.create(context, contentData);

            } else if (klassName.equals("scroll-image")) {
                widget = new ScrollImageWidget(context);

            }else if (klassName.equals("settings-command")) {
                widget = new SettingsCommandWidget(context);

            }
        }

        if (widget != null) {
            // setData runs before update, and both are skipped when no branch matched.
            widget.setData(contentData, envUrl, baseWidth, baseHeight, listener);
            widget.update();
        }

        // An ImageWidget gets a second update call, made through the ImageWidget type; a null
        // widget fails the instanceof test, so null is still returned cleanly.
        if (widget instanceof Widget.ImageWidget) {
            ((Widget.ImageWidget)widget).update();
        }

        return widget;
    }

    /**
     * View-type numbers that each Item subclass returns from getType, so the adapter can tell row
     * kinds apart.
     */
    public enum CommonWidgetItem {

        /**
         * Numbering starts at 1, so the 13 constants use the numbers 1 to 13.
         */
        SPACE(1), IMAGE(2), PLAY(3), COMMAND(4), SWIPER(5),
        TEXT(6), LAYER(7), LINEAR_LAYOUT(8), FRAME(9), CHECKLIST(10),
        STATE_IMAGE(11), SCROLL_IMAGE(12), SETTINGS_COMMAND(13);

        private final int number;

        CommonWidgetItem(int number) {
            this.number = number;
        }

        public int getNumber() {
            return number;
        }

        /**
         * Returns values().length + 1, which is 14 for the 13 constants, so the highest number,
         * 13, stays below the count.
         */
        public static int getCount() {
            return CommonWidgetItem.values().length + 1;
        }
    }

    /**
     * Base for list-row data: holds the content JSON with the settings needed to configure the
     * row's widget later.
     */
    public static abstract class Item extends ListViewAdapter.BaseDataType {

        /**
         * Holds a separate copy of the caller's JSON, or null when copying failed.
         */
        public JSONObject data;
        public String envUrl;
        public double baseWidth;
        public double baseHeight;
        public Widget.ActionListener listener;

        public Item(JSONObject data, String envUrl, double baseWidth, double baseHeight, Widget.ActionListener listener) {
            try {
                // Serialising and re-parsing builds a new object, so later edits to the caller's
                // JSON do not reach this item. If data is null, this line throws before any field
                // is assigned; the catch only prints the trace, leaving data, envUrl and listener
                // null and both sizes 0.
                this.data = new JSONObject(data.toString());
                this.envUrl = envUrl;
                this.baseWidth = baseWidth;
                this.baseHeight = baseHeight;
                this.listener = listener;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static class ImageItem extends Item {

        public ImageItem(JSONObject data, String envUrl, double baseWidth, double baseHeight, Widget.ActionListener listener) {
            super(data, envUrl, baseWidth, baseHeight, listener);
        }

        /**
         * Resolves the "url" entry against envUrl. Strings longer than 4 characters that do not
         * begin with "http:" or "https:" (in any case) are treated as relative and get envUrl
         * prefixed. For example, envUrl "E/" with url "img/a.png" gives "E/img/a.png". A
         * 4-character value such as "a.js" is returned unchanged, and so is an absolute one such
         * as "HTTPS:x".
         */
        public String getImageUrl() {
            String s = Utils.JSON.optString(data, "url", null);
            if (s != null) {
                // regionMatches with ignoreCase true compares the first 5 or 6 characters without
                // regard to case.
                if (s.length() > 4 && !s.regionMatches(true, 0, "http:", 0, 5) && !s.regionMatches(true, 0, "https:", 0, 6)) {
                    s = envUrl + s;
                }
            }
            return s;
        }

        @Override
        public int getType() {
            return CommonWidgetItem.IMAGE.getNumber();
        }

        @Override
        public ListViewAdapter.ListItemInterface create(Context context, View.OnClickListener listener) {
            return new Widget.ImageWidget(context);
        }
    }

    /**
     * Extends ImageItem, so it inherits getImageUrl and only changes the view type and the widget
     * class.
     */
    public static class PlayItem extends ImageItem {

        /**
         * Public flag that starts out true for every new PlayItem.
         */
        public boolean m_CanPlay = true;

        public PlayItem(JSONObject data, String envUrl, double baseWidth, double baseHeight, Widget.ActionListener listener) {
            super(data, envUrl, baseWidth, baseHeight, listener);
        }

        @Override
        public int getType() {
            return CommonWidgetItem.PLAY.getNumber();
        }

        @Override
        public ListViewAdapter.ListItemInterface create(Context context, View.OnClickListener listener) {
            return new Widget.PlayWidget(context);
        }
    }

    public static class LayerItem extends Item {

        public LayerItem(JSONObject data, String envUrl, double baseWidth, double baseHeight, Widget.ActionListener listener) {
            super(data, envUrl, baseWidth, baseHeight, listener);
        }

        @Override
        public int getType() {
            return CommonWidgetItem.LAYER.getNumber();
        }

        @Override
        public ListViewAdapter.ListItemInterface create(Context context, View.OnClickListener listener) {
            return new Widget.LayerWidget(context);
        }
    }

    public static class TextItem extends Item {

        public TextItem(JSONObject data, String envUrl, double baseWidth, double baseHeight, Widget.ActionListener listener) {
            super(data, envUrl, baseWidth, baseHeight, listener);
        }

        @Override
        public int getType() {
            return CommonWidgetItem.TEXT.getNumber();
        }

        @Override
        public ListViewAdapter.ListItemInterface create(Context context, View.OnClickListener listener) {
            return new Widget.TextWidget(context);
        }
    }

    public static class SwiperItem extends Item {

        public SwiperItem(JSONObject data, String envUrl, double baseWidth, double baseHeight, Widget.ActionListener listener) {
            super(data, envUrl, baseWidth, baseHeight, listener);
        }

        @Override
        public int getType() {
            return CommonWidgetItem.SWIPER.getNumber();
        }

        @Override
        public ListViewAdapter.ListItemInterface create(Context context, View.OnClickListener listener) {
            return new SwiperWidget(context);
        }
    }

    public static class LinearLayoutItem extends Item {

        public LinearLayoutItem(JSONObject data, String envUrl, double baseWidth, double baseHeight, Widget.ActionListener listener) {
            super(data, envUrl, baseWidth, baseHeight, listener);
        }

        @Override
        public int getType() {
            return CommonWidgetItem.LINEAR_LAYOUT.getNumber();
        }

        @Override
        public ListViewAdapter.ListItemInterface create(Context context, View.OnClickListener listener) {
            return new LinearLayoutWidget(context);
        }
    }

    public static class FrameItem extends Item {

        public FrameItem(JSONObject data, String envUrl, double baseWidth, double baseHeight, Widget.ActionListener listener) {
            super(data, envUrl, baseWidth, baseHeight, listener);
        }

        @Override
        public int getType() {
            return CommonWidgetItem.FRAME.getNumber();
        }

        @Override
        public ListViewAdapter.ListItemInterface create(Context context, View.OnClickListener listener) {
            return new FrameWidget(context);
        }
    }

    public static class ChecklistItem extends Item {

        public ChecklistItem(JSONObject data, String envUrl, double baseWidth, double baseHeight, Widget.ActionListener listener) {
            super(data, envUrl, baseWidth, baseHeight, listener);
        }

        @Override
        public int getType() {
            return CommonWidgetItem.CHECKLIST.getNumber();
        }

        @Override
        public ListViewAdapter.ListItemInterface create(Context context, View.OnClickListener listener) {
            return new ChecklistWidget(context);
        }
    }

    public static class StateImageItem extends Item {

        public StateImageItem(JSONObject data, String envUrl, double baseWidth, double baseHeight, Widget.ActionListener listener) {
            super(data, envUrl, baseWidth, baseHeight, listener);
        }

        @Override
        public int getType() {
            return CommonWidgetItem.STATE_IMAGE.getNumber();
        }

        @Override
        public ListViewAdapter.ListItemInterface create(Context context, View.OnClickListener listener) {
            // Unlike its siblings, this row's widget is chosen by passing the copied JSON to
            // StateImageWidget.create; if copying failed, that JSON is null. The cast throws
            // ClassCastException at run time if the returned widget does not implement
            // ListItemInterface.
            return (ListViewAdapter.ListItemInterface) StateImageWidget.create(context, data);
        }
    }

    public static class ScrollImageItem extends Item {

        public ScrollImageItem(JSONObject data, String envUrl, double baseWidth, double baseHeight, Widget.ActionListener listener) {
            super(data, envUrl, baseWidth, baseHeight, listener);
        }

        @Override
        public int getType() {
            return CommonWidgetItem.SCROLL_IMAGE.getNumber();
        }

        @Override
        public ListViewAdapter.ListItemInterface create(Context context, View.OnClickListener listener) {
            return new ScrollImageWidget(context);
        }
    }

    /**
     * Inherits CommandItem's constructor path but reports view type 13 and builds a
     * SettingsCommandWidget instead of a CommandWidget.
     */
    public static class SettingsCommandItem extends CommandItem {

        public SettingsCommandItem(JSONObject data, String envUrl, double baseWidth, double baseHeight, Widget.ActionListener listener) {
            super(data, envUrl, baseWidth, baseHeight, listener);
        }

        @Override
        public int getType() {
            return CommonWidgetItem.SETTINGS_COMMAND.getNumber();
        }

        @Override
        public ListViewAdapter.ListItemInterface create(Context context, View.OnClickListener listener) {
            return new SettingsCommandWidget(context);
        }
    }

    public static class CommandItem extends Item {

        public CommandItem(JSONObject data, String envUrl, double baseWidth, double baseHeight, Widget.ActionListener listener) {
            super(data, envUrl, baseWidth, baseHeight, listener);
        }

        @Override
        public int getType() {
            return CommonWidgetItem.COMMAND.getNumber();
        }

        @Override
        public ListViewAdapter.ListItemInterface create(Context context, View.OnClickListener listener) {
            return new Widget.CommandWidget(context);
        }
    }

    public static class SpaceItem extends Item {

        public SpaceItem(JSONObject data, String envUrl, double baseWidth, double baseHeight, Widget.ActionListener listener) {
            super(data, envUrl, baseWidth, baseHeight, listener);
        }

        @Override
        public int getType() {
            return CommonWidgetItem.SPACE.getNumber();
        }

        @Override
        public ListViewAdapter.ListItemInterface create(Context context, View.OnClickListener listener) {
            return new Widget.SpaceWidget(context);
        }
    }

    /**
     * Same as the full overload below, using BASE_WIDTH and BASE_HEIGHT.
     */
    public static ListViewAdapter.BaseDataType create(JSONObject data, String envUrl, Widget.ActionListener listener) {

        return create(BASE_WIDTH, BASE_HEIGHT, data, envUrl, listener);
    }

    /**
     * Builds row data, not a widget. The service is asked first, and a non-null result from it
     * wins. Otherwise the "type" string picks an Item subclass, which copies the JSON. Unknown
     * types, "caption" and "countdown" return null.
     */
    public static ListViewAdapter.BaseDataType create(double baseWidth, double baseHeight, JSONObject data, String envUrl, Widget.ActionListener listener) {

        ListViewAdapter.BaseDataType bdt = null;

        CoreUIService coreService = null;
        CoreUIModule module = CoreUIModule.getInstance();
        if (module != null) {
            coreService = module.getCoreUIService();
        }

        if (coreService != null) {
            // A null from the service sends control on to the local mapping, just as in
            // createWidget.
            bdt = coreService.create(baseWidth, baseHeight, data, envUrl, listener);
            if (bdt != null) {
                return bdt;
            }
        }

        String klassName = null;
        if (data != null) {
            klassName = Utils.JSON.optString(data, "type", null);
        }
        if (klassName != null) {

            if (klassName.equals("image")) {
                bdt = new ImageItem(data, envUrl, baseWidth, baseHeight, listener);

            } else if (klassName.equals("spacing")) {
                bdt = new SpaceItem(data, envUrl, baseWidth, baseHeight, listener);

            } else if (klassName.equals("play")) {
                bdt = new PlayItem(data, envUrl, baseWidth, baseHeight, listener);

            } else if (klassName.equals("command")) {
                bdt = new CommandItem(data, envUrl, baseWidth, baseHeight, listener);

            } else if (klassName.equals("swiper")) {
                bdt = new SwiperItem(data, envUrl, baseWidth, baseHeight, listener);

            } else if (klassName.equals("text")) {
                bdt = new TextItem(data, envUrl, baseWidth, baseHeight, listener);

            } else if (klassName.equals("layer")) {
                bdt = new LayerItem(data, envUrl, baseWidth, baseHeight, listener);

            } else if (klassName.equals("linear-layout")) {
                bdt = new LinearLayoutItem(data, envUrl, baseWidth, baseHeight, listener);

            } else if (klassName.equals("frame")) {
                bdt = new FrameItem(data, envUrl, baseWidth, baseHeight, listener);

            } else if (klassName.equals("checklist")) {
                bdt = new ChecklistItem(data, envUrl, baseWidth,  baseHeight,listener);

            } else if (klassName.equals("state-image")) {
                bdt = new StateImageItem(data, envUrl, baseWidth, baseHeight, listener);

            } else if (klassName.equals("scroll-image")) {
                bdt = new ScrollImageItem(data, envUrl,baseWidth, baseHeight, listener);

            } else if (klassName.equals("settings-command")) {
                bdt = new SettingsCommandItem(data, envUrl,baseWidth, baseHeight, listener);

            }
        }

        return bdt;
    }

    /**
     * Appends at most one row item to lstData. A true return from the service means it already
     * handled the data, so nothing is added here. Otherwise the same mapping as create is used,
     * and unknown or missing types add nothing. lstData must be non-null whenever a type matches.
     */
    public static void addListItems(double baseWidth, double baseHeight, ListViewAdapter.DisplayDataList lstData, JSONObject data, String envUrl, Widget.ActionListener listener) {

        CoreUIService coreService = null;
        CoreUIModule module = CoreUIModule.getInstance();
        if (module != null) {
            coreService = module.getCoreUIService();
        }

        if (coreService != null) {
            // Here the service signals success with a boolean rather than a non-null object.
            boolean ok = coreService.addListItems(baseWidth, baseHeight, lstData, data, envUrl, listener);
            if (ok) {
                return;
            }
        }

        String klassName = null;
        if (data != null) {
            klassName = Utils.JSON.optString(data, "type", null);
        }

        ListViewAdapter.BaseDataType bdt = null;

        if (klassName != null) {
            if (klassName.equals("image")) {
                bdt = new ImageItem(data, envUrl, baseWidth, baseHeight, listener);

            } else if (klassName.equals("spacing")) {
                bdt = new SpaceItem(data, envUrl, baseWidth, baseHeight, listener);

            } else if (klassName.equals("play")) {
                bdt = new PlayItem(data, envUrl, baseWidth, baseHeight, listener);

            } else if (klassName.equals("command")) {
                bdt = new CommandItem(data, envUrl, baseWidth, baseHeight, listener);

            } else if (klassName.equals("swiper")) {
                bdt = new SwiperItem(data, envUrl, baseWidth, baseHeight, listener);

            } else if (klassName.equals("text")) {
                bdt = new TextItem(data, envUrl, baseWidth, baseHeight, listener);

            } else if (klassName.equals("layer")) {
                bdt = new LayerItem(data, envUrl, baseWidth, baseHeight, listener);

            } else if (klassName.equals("linear-layout")) {
                bdt = new LinearLayoutItem(data, envUrl, baseWidth, baseHeight, listener);

            } else if (klassName.equals("frame")) {
                bdt = new FrameItem(data, envUrl, baseWidth, baseHeight, listener);

            } else if (klassName.equals("checklist")) {
                bdt = new ChecklistItem(data, envUrl, baseWidth, baseHeight, listener);

            } else if (klassName.equals("state-image")) {
                bdt = new StateImageItem(data, envUrl, baseWidth, baseHeight, listener);

            } else if (klassName.equals("scroll-image")) {
                bdt = new ScrollImageItem(data, envUrl, baseWidth, baseHeight, listener);

            } else if (klassName.equals("settings-command")) {
                bdt = new SettingsCommandItem(data, envUrl, baseWidth, baseHeight, listener);

            }
        }

        if (bdt != null) {
            // Appends only when a type matched; the service path above is responsible for its own
            // additions.
            lstData.add(bdt);
        }
    }

    /**
     * Paints a two-color gradient. data must be non-null and must hold a "colors" array:
     * optJSONArray gives null for a missing key, and the length call then throws. Only the first
     * two entries are used. With fewer than two, both colors stay 0. Each entry must be a String,
     * or the cast throws an uncaught ClassCastException.
     */
    public static void setGradient(View view, JSONObject data) {
        String orientation = data.optString("orientation");
        JSONArray colorsData = data.optJSONArray("colors");
        int firstColor = 0;
        int lastColor = 0;
        if (colorsData.length() > 1) {
            try {
                firstColor = com.cynetor.vncoreui.utils.Utils.Colors.getColor((String)colorsData.get(0));
                lastColor = com.cynetor.vncoreui.utils.Utils.Colors.getColor((String)colorsData.get(1));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A missing "orientation" yields an empty string, so neither branch runs and the view is
        // left as it was. Any value other than "horizontal" or "vertical" behaves the same.
        if (orientation.equals("horizontal")) {
            Drawables.setHorizontalGradient(view, firstColor, lastColor);
        } else if (orientation.equals("vertical")) {
            Drawables.setVerticalGradient(view, firstColor, lastColor);
        }
    }

    /**
     * A null fontData does nothing. Otherwise the family is always set: it falls back to
     * Font.DEFAULT_FAMILY, and the weight stays null when absent.
     */
    public static void applyFontData(TextView label, JSONObject fontData) {
        if (fontData != null) {
            if (fontData.has("size")) {
                int fontSize = fontData.optInt("size");
                // The size is scaled by 1.3 and truncated: 12 becomes 15 (15.6 truncated) and 14
                // becomes 18 (18.2 truncated).
                double factor = 1.3;
                fontSize = (int)(fontSize * factor);
                com.cynetor.vncoreui.utils.Utils.Label.setTextSize(label, fontSize);
            }

            String fontFamily = Font.DEFAULT_FAMILY;
            if (fontData.has("family")) {
                fontFamily = fontData.optString("family");
            }
            String fontWeight = null;
            if (fontData.has("weight")) {
                fontWeight = fontData.optString("weight");
            }
            com.cynetor.vncoreui.utils.Utils.Label.setFontFamily(label, fontFamily, fontWeight);
        }
    }

    /**
     * Applies "text", "color" and "font" from data, each only when its key is present; a null data
     * does nothing.
     */
    public static void applyTextViewData(TextView label, JSONObject data) {
        if (data != null) {
            if (data.has("text")) {
                String text = data.optString("text");
                label.setText(text);

                // Non-empty text also becomes a spoken label with " header" appended, so
                // "Settings" is announced as "Settings header". Empty text sets the label but
                // leaves its accessibility delegate unchanged.
                if (text != null && !text.isEmpty()) {
                    try {
                        Widget2.Accessibility accessibility = new Widget2.Accessibility(new JSONObject()
                                .put("label", text + " header"));
                        label.setAccessibilityDelegate(accessibility.getDelegate());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (data.has("color")) {
                String color = data.optString("color");
                int col = com.cynetor.vncoreui.utils.Utils.Colors.getColor(color);
                label.setTextColor(col);
            }
            if (data.has("font")) {
                final JSONObject fontData = data.optJSONObject("font");
                applyFontData(label, fontData);
            }
        }
    }

    /**
     * Configures a header bar from JSON. It does nothing unless the UIConfigs instance, its config
     * and data are all non-null, because the config supplies the base URL that the icon and button
     * widgets resolve against. Sections are applied in a fixed order: background, title, height,
     * menu and back icons, complex title, left/right buttons, footer, and secret action.
     */
    public static void applyWidgetsHeaderData(final ContentPanel.WidgetHeaderBar header, final JSONObject data) {

        if (UIConfigs.getInstance() != null) {
            UIConfig config = UIConfigs.getInstance().getConfig();
            if (config != null) {
                if (data != null) {
                    final JSONObject backData = data.optJSONObject("back");
                    if (backData != null) {
                        applyBackData(header, backData);
                    }

                    final JSONObject titleData = data.optJSONObject("title");
                    if (titleData != null) {
                        applyTextViewData(header.m_TitleView, titleData);
                    }

                    // "h" is cast to int, so 44.7 becomes 44, and a size object with no "h" sets
                    // the height to 0. Without a size object, the default is applied only when no
                    // height was set before.
                    final JSONObject sizeData = data.optJSONObject("size");
                    if (sizeData != null) {
                        // if size data exits set the new value for content height
                        header.m_ContentHeight = (int) Utils.JSON.optDouble(sizeData, "h", 0);
                    } else if (header.m_ContentHeight == 0) {
                        header.m_ContentHeight = ContentPanel.HeaderBar.HEADER_BAR_HEIGHT; // if content height is 0 set default value
                    }

                    // A header whose only key is "footer" and whose footer is not an object, such
                    // as {"footer": null}, collapses to zero height. This overrides the default
                    // applied just above.
                    if (data.has("footer") && data.optJSONObject("footer") == null && data.length() == 1) {
                        header.m_ContentHeight = 0;
                    }

                    final String envUrl = config.getContentBaseUrl();

                    final JSONObject menuData = data.optJSONObject("menu-icon");
                    if (menuData != null) {
                        header.menuButton.setData(menuData, envUrl, BASE_WIDTH, BASE_HEIGHT, null);
                        header.menuButton.update();
                    }

                    // When "right" is an object, initRightButton runs here and again in the later
                    // "right" step. rightInitializedFromConfig is cleared between the two calls.
                    final JSONObject rightData = data.optJSONObject("right");
                    if (rightData != null) {
                        header.initRightButton(rightData, envUrl);
                        header.rightInitializedFromConfig = false;
                    }

                    final JSONObject backIconData = data.optJSONObject("back-icon");
                    if (backIconData != null) {
                        header.backButton.setData(backIconData, envUrl, BASE_WIDTH, BASE_HEIGHT, null);
                        header.backButton.update();
                    }

                    // setting accessibility data to back button
                    JSONObject accessibilityData = (JSONObject)WidgetHelper2.getWidgetPropertyData(data.opt("back-accessibility"));
                    if (accessibilityData != null) {
                        if (header != null && header.backButton != null) {
                            header.backButton.setAccessibilityData(accessibilityData);
                            header.backButton.update();
                        }
                    }

                    final JSONObject complexTitleData = data.optJSONObject("complex-title");
                    if (complexTitleData != null) {
                        // createWidget already ran setData and update on this widget. Both run
                        // again once it is attached to the header. initComplexTitle is called even
                        // when no widget could be built.
                        Widget widget = WidgetHelper.createWidget(header.getContext(), BASE_WIDTH, BASE_HEIGHT, complexTitleData, envUrl, null);
                        if (widget != null) {
                            header.addView(widget);
                            widget.setData(complexTitleData, envUrl, BASE_WIDTH, BASE_HEIGHT, null);
                            widget.update();
                        }

                        header.initComplexTitle(complexTitleData);
                    }

                    final JSONObject titleIconData = data.optJSONObject("title-icon");
                    if (titleIconData != null) {
                        header.initTitleIcon(titleIconData, envUrl);
                    }

                    final JSONObject leftData = data.optJSONObject("left");
                    if (leftData != null) {
                        header.initLeftButton(leftData, envUrl);
                    }

                    // Unlike the earlier check, this one tests only for the key, so a non-object
                    // value passes null to initRightButton.
                    if (data.has("right")) {
                        final JSONObject rightButtonData = data.optJSONObject("right");
                        header.initRightButton(rightButtonData, envUrl);
                    }

                    // As with "right", a present but non-object footer reaches initFooter as null.
                    if (data.has("footer")) {
                        final JSONObject footerData = data.optJSONObject("footer");
                        header.initFooter(footerData);
                    }

                    final JSONObject secretActionData = data.optJSONObject("secret-action");
                    if (secretActionData != null) {
                        // A missing "name" gives an empty action string, and "params" may be null.
                        // The tap count and interval fall back to the HeaderBar defaults.
                        String action = secretActionData.optString("name");
                        JSONObject params = secretActionData.optJSONObject("params");
                        header.setSecretAction(action, params);

                        int count = secretActionData.optInt("taps-count", ContentPanel.HeaderBar.DEFAULT_SECRET_TAPS_COUNT);
                        header.setSecretTapsCount(count);

                        long interval = secretActionData.optLong("taps-interval", ContentPanel.HeaderBar.DEFAULT_SECRET_TAPS_INTERVAL);

                        header.setSecretTapsInterval(interval);
                    }
                }
            }
        }
    }

    /**
     * Only the "color" key is read, and it sets a solid background color; a null data leaves the
     * view unchanged.
     */
    public static void applyBackData(View view, JSONObject data) {
        if (data != null) {
            if (data.has("color")) {
                String color = data.optString("color");
                int col = com.cynetor.vncoreui.utils.Utils.Colors.getColor(color);
                view.setBackgroundColor(col);
            }
        }
    }

    /**
     * Maps lowercase, underscore-separated names to ImageView scale types. A null, unknown or
     * differently cased value, such as "CENTER", falls back to FIT_XY.
     */
    public static ImageView.ScaleType getScaleType(String sScaleType) {
        ImageView.ScaleType recentScaleType = ImageView.ScaleType.FIT_XY;
        if (sScaleType != null) {
            switch (sScaleType) {
                case "center":
                    recentScaleType = ImageView.ScaleType.CENTER;
                    break;
                case "center_crop":
                    recentScaleType = ImageView.ScaleType.CENTER_CROP;
                    break;
                case "center_inside":
                    recentScaleType = ImageView.ScaleType.CENTER_INSIDE;
                    break;
                case "fit_center":
                    recentScaleType = ImageView.ScaleType.FIT_CENTER;
                    break;
                case "fit_end":
                    recentScaleType = ImageView.ScaleType.FIT_END;
                    break;
                case "fit_start":
                    recentScaleType = ImageView.ScaleType.FIT_START;
                    break;
                case "fit_xy":
                    recentScaleType = ImageView.ScaleType.FIT_XY;
                    break;
                case "matrix":
                    recentScaleType = ImageView.ScaleType.MATRIX;
                    break;
            }
        }
        return recentScaleType;
    }
    /**
     * Centres the widget over the action's clickable area, using the anchor's bounds in its
     * parent's coordinates. Nothing happens when the action or its anchor is null; otherwise
     * widget must be non-null.
     */
    public static void fitWidgetToAction(Widget widget, Widget.WidgetAction action) {

        if (action == null) {
            return;
        }

        View anchor = action.getClickableAreaView();
        if (anchor == null) {
            return;
        }

        // Passing 0 for both specs means UNSPECIFIED with no size limit, so the measured size is
        // the widget's own preferred size.
        widget.measure(0, 0);
        int h = widget.getMeasuredHeight();
        int w = widget.getMeasuredWidth();
        // With the anchor's left at 100 and right at 200, and a 40-pixel-wide widget: l = 100 + 50
        // - 20 = 130. With its top at 50 and bottom at 90, and a 20-pixel-tall widget: t = 90 - 20
        // - 10 = 60. The layout is then (130, 60, 170, 80).
        int l = anchor.getLeft() + (anchor.getRight() - anchor.getLeft()) / 2 - w / 2;
        int t = anchor.getBottom() - (anchor.getBottom() - anchor.getTop()) / 2 - h / 2;
        widget.layout(l, t, l + w, t + h);
    }

    public static Object getMetaDataValue(JSONObject jsonObject, Map<String, Object> routerMetadata) {
        String key = jsonObject.optString("@key");
        Object value = routerMetadata.get(key);
        if (value != null) {
            if (value instanceof String) {
                value = jsonObject.opt((String) value);
                if (value == null) {
                    value = jsonObject.opt("@default");
                }
                if (value == null) {
                    value = routerMetadata.get(key);
                }
            } else {
                // Non-String metadata values are returned unchanged, and a key missing from
                // routerMetadata returns null.
                value = routerMetadata.get(key);
            }
        }
        return value;
    }
}
