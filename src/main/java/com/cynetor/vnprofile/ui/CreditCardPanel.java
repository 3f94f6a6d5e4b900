/*
 * Builds a full-screen panel that collects a card holder name, card number, expiry month and year,
 * CVV and billing postal code, checks them locally, and submits them through
 * RequestExecutor.addCreditCard. When the save succeeds, the stored card PIN and password in
 * Settings are cleared. The panel then either closes or, if the protect checkbox is ticked,
 * replaces its rows with a two-field PIN form; a matching PIN is stored as the card PIN. Every
 * exit goes first to the Listener, then to the ContentPanelCallback, then to the base close
 * behaviour. The visibility of m_ProgressDone is the shared flag that blocks a second submit while
 * one is running.
 */
package com.cynetor.vnprofile.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cynetor.vncoredata.data.Settings;
import com.cynetor.vncoredata.data.User;
import com.cynetor.vncoredata.data.http.Http;
import com.cynetor.vncoredata.utils.Screen;
import com.cynetor.vncoreui.R;
import com.cynetor.vncoreui.data.UIConfig;
import com.cynetor.vncoreui.data.UIConfigs;
import com.cynetor.vncoreui.ui.controls.ButtonControl;
import com.cynetor.vncoreui.ui.controls.ImageControl;
import com.cynetor.vncoreui.ui.controls.RoundedRectControl;
import com.cynetor.vncoreui.ui.controls.SpinnerControl;
import com.cynetor.vncoreui.ui.core.BaseView;
import com.cynetor.vncoreui.ui.core.ContentPanel;
import com.cynetor.vncoreui.ui.core.ContentPanelCallback;
import com.cynetor.vncoreui.ui.core.ListItem;
import com.cynetor.vncoreui.utils.Utils;
import com.cynetor.vnprofile.data.RequestExecutor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * The PIN-related fields (m_Pass1, m_Pass2, m_ButtonProtect) stay null until protectPanel runs.
 * The watchers that read them are attached only inside that method, after the fields are assigned.
 */
public class CreditCardPanel extends ContentPanel {
    public static final int SELECT_PICTURE = 1;
    protected CreditCardTopBanner m_ccBanner;

    /**
     * This color is static and shared by every instance. The listener constructor overwrites it
     * with its own m_BackgroundColor, which also affects panels built later with the one-argument
     * constructor.
     */
    protected static int s_BackViewColor  = 0xffffffff;
    /**
     * Fill color for the rounded row backgrounds and the edit text backgrounds of all row views.
     * It is parsed once, when the class loads.
     */
    protected static int s_BackEditTextColor  = Utils.Colors.getColor("#ffffff");
    protected static int s_TextColor  = 0xff191919;
    protected static final int m_MenuButtonSize = 50;
    /**
     * Gutters are in design units and are scaled to pixels through Screen.ddpX and Screen.ddpY
     * wherever they are used.
     */
    protected static final int m_OuterGutterX  = 10;
    protected static final int m_OuterGutterY  = 10;

    /**
     * Integer ids passed to CreditCardListItemView to choose its hint, input type and length
     * filter. Unknwon (0) means "no tag", and m_TagListner skips it.
     */
    public static class Tag {
        public static final int Unknwon = 0;
        public static final int Name     = 1;
        public static final int Number   = 2;
        public static final int CVV      = 3;
        public static final int PostCode = 4;
        public static final int Pass1    = 5;
        public static final int Pass2    = 6;
    }

    /**
     * Both onDone and onCancel fall through to onComplete, whose default pops this panel. In this
     * file only onComplete is invoked, from doClose and onBackPressed.
     */
    public static class Listener {
        protected void onDone (CreditCardPanel ccPanel) { onComplete(ccPanel); }
        protected void onCancel (CreditCardPanel ccPanel) { onComplete(ccPanel); }

        protected void onComplete (CreditCardPanel ccPanel) {
            ccPanel.popContentPanel();
        }
    }

    /**
     * When non-null, the listener takes precedence over contentPanelCallback and over the base
     * close behaviour.
     */
    protected Listener m_Listener = null;
    public Listener getListener () { return (m_Listener); }
    public void     setListener (Listener listener) { m_Listener = listener; }

    protected LinearLayout		m_ContentLayoutView;
    protected ScrollView		m_ContentScrollView;
    protected LinearLayout m_ExtraLayoutView;

    protected CreditCardListItemView m_Name;
    protected CreditCardListItemView m_Pass1;
    protected CreditCardListItemView m_Pass2;
    protected CreditCardListItemView m_Number;
    protected CreditCardListItemView m_CVV;
    protected CreditCardListItemView m_PostCode;
    protected CreditCardCheckListItemView m_ProtectCC;
    protected ExpiresItem m_Expires;

    protected TextView m_LabelStatus;

    protected ButtonControl m_ButtonDone;
    protected ButtonControl m_ButtonProtect;
    protected ButtonControl m_ButtonProtectCancel;
    protected ProgressBar m_ProgressDone;
    protected boolean m_InProtectMode = false;

    /**
     * Leaves s_BackViewColor at whatever value it currently holds, which may come from an earlier
     * panel built with a listener.
     */
    public CreditCardPanel(Context context) {
        super(context);
        create();
    }

    /**
     * The static color is assigned before create() so that the scroll and layout backgrounds built
     * there use this panel's background. The listener can be set afterwards because create() never
     * reads it.
     */
    public CreditCardPanel(Context context, Listener listener) {
        super(context);
        s_BackViewColor = m_BackgroundColor;
        create();
        setListener(listener);
    }


    /**
     * Only consulted by doClose and onBackPressed, and only when no Listener is set. It is always
     * called with a null result.
     */
    private ContentPanelCallback contentPanelCallback;

    /**
     * A non-null params must be a JSONObject, or the cast throws ClassCastException. opt yields
     * null for a missing key, which leaves the callback unset. A value of another type under that
     * key also throws on the cast.
     */
    public static CreditCardPanel create(Context context, Object params) {
        CreditCardPanel ccPanel = new CreditCardPanel(context);

        if (params != null) {
            ContentPanelCallback callback = (ContentPanelCallback) ((JSONObject) params).opt("content_panel_callback");
            ccPanel.setContentPanelCallback(callback);
        }

        return ccPanel;
    }

    public void setContentPanelCallback(ContentPanelCallback contentPanelCallback) {
        this.contentPanelCallback = contentPanelCallback;
    }

    /**
     * Builds the tree scroll view > content layout > extra layout. Rows are separated by Spacing
     * items, and addView order is on-screen order. Every row here lives in m_ExtraLayoutView so
     * that protectPanel can swap the whole form out in one removeAllViews call.
     */
    public void create() {
        fullScreen = true;

        // Header Bar
        UIConfig config = UIConfigs.getInstance().getConfig();
        // The second argument is passed as the fallback title text.
        String title = config.getContentString("panel_title_credit_card", "Payment Method");
        m_HeaderBar = HeaderBar.create(this, title);

        m_ContentScrollView = new ScrollView(getContext());
        m_ContentScrollView.setBackgroundColor(s_BackViewColor);

        m_ContentLayoutView = new LinearLayout(getContext());
        m_ContentLayoutView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        m_ContentLayoutView.setOrientation(LinearLayout.VERTICAL);
        // Gutter padding on all four sides keeps the rows off the scroll view's edges.
        m_ContentLayoutView.setPadding(Screen.ddpX(m_OuterGutterX), Screen.ddpY(m_OuterGutterY),
                                       Screen.ddpX(m_OuterGutterX), Screen.ddpY(m_OuterGutterY));
        m_ContentLayoutView.setBackgroundColor(s_BackViewColor);
        m_ContentScrollView.addView(m_ContentLayoutView);
        addView(m_ContentScrollView);

        m_ExtraLayoutView = new LinearLayout(getContext());
        m_ExtraLayoutView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        m_ExtraLayoutView.setOrientation(LinearLayout.VERTICAL);
        m_ExtraLayoutView.setBackgroundColor(s_BackViewColor);
        m_ExtraLayoutView.setPadding(Screen.ddpX(10), 0,
                Screen.ddpX(10), 0);
        m_ContentLayoutView.addView(m_ExtraLayoutView);
        m_ExtraLayoutView.addView(new ListItem.Spacing(getContext(), 25));

        m_Name      = new CreditCardListItemView(getContext(), Tag.Name);
        m_Number    = new CreditCardListItemView(getContext(), Tag.Number);
        // m_Expires is typed as the ExpiresItem interface, which is why it needs the BaseView cast
        // when it is added below.
        m_Expires   = new ExpiresItemView(getContext());
        m_CVV       = new CreditCardListItemView(getContext(), Tag.CVV);
        m_PostCode  = new CreditCardListItemView(getContext(), Tag.PostCode);

        // The banner is added only when the config supplies a "cc_top_banner" image spec.
        // Otherwise the first row follows directly after the top spacing.
        UIConfig.ConfigImageSpec imageSpec = null;
        if (config != null) {
            imageSpec = config.getImageSpec("cc_top_banner");
        }

        if (imageSpec != null) {
            m_ccBanner = new CreditCardTopBanner(getContext(), imageSpec);
            m_ExtraLayoutView.addView(m_ccBanner);

            m_ExtraLayoutView.addView(new ListItem.Spacing(getContext(), 20));
        }




        m_ExtraLayoutView.addView(m_Name);
        m_ExtraLayoutView.addView(new ListItem.Spacing(getContext(), 3));
        m_ExtraLayoutView.addView(m_Number);
        m_ExtraLayoutView.addView(new ListItem.Spacing(getContext(), 3));
        m_ExtraLayoutView.addView((BaseView)m_Expires);
        m_ExtraLayoutView.addView(new ListItem.Spacing(getContext(), 3));
        m_ExtraLayoutView.addView(m_CVV);
        m_ExtraLayoutView.addView(new ListItem.Spacing(getContext(), 3));
        m_ExtraLayoutView.addView(m_PostCode);
        m_ExtraLayoutView.addView(new ListItem.Spacing(getContext(), 3));

        m_ProtectCC = new CreditCardCheckListItemView(getContext());
        m_ExtraLayoutView.addView(m_ProtectCC);
        m_ExtraLayoutView.addView(new ListItem.Spacing(getContext(), 3));
        // The status label starts empty and grey. setStatus later changes its text and color for
        // errors, progress and success.
        m_LabelStatus = Utils.Label.create(m_ExtraLayoutView, "", 18, 0xffbfbfbf, 33, true);
        m_ExtraLayoutView.addView(new ListItem.Spacing(getContext(), 20));

        // m_SaveClickListener is already non-null here, because instance field initializers run
        // before the constructor body calls create().
        m_ButtonDone = new ButtonControl(getContext(), "Save", m_SaveClickListener);
        m_ExtraLayoutView.addView(m_ButtonDone);

        // The spinner starts GONE. setCC treats it being VISIBLE as "request in flight" and
        // ignores further Save clicks until a callback hides it again.
        m_ProgressDone = Utils.Progress.create(m_ButtonDone, View.GONE);
        m_ExtraLayoutView.addView(new ListItem.Spacing(getContext(), 25));
    }

    @Override
    public void activate() {
        super.activate();

        // Only debug builds prefill the fields with sample values, to speed up manual testing.
        if (com.cynetor.vncoredata.utils.Utils.Package.isDebugBuild(getContext())) {
            m_Name.setValue("John Smith");
            m_Number.setValue("4111111111111111");
            m_Expires.setExpires("12", "2017");
            m_CVV.setValue("123");
            m_PostCode.setValue("94947");
        }
    }

    /**
     * Cancels and clears whichever of the two request handles is set, so their results are not
     * delivered after the panel goes inactive.
     */
    @Override
    public void deactivate() {
        super.deactivate();

        if (braintreeTokenRequest != null) {
            braintreeTokenRequest.cancel();
            braintreeTokenRequest = null;
        }

        if (saveRequest != null) {
            saveRequest.cancel();
            saveRequest = null;
        }
    }

    /**
     * Places the header bar at the top with its scaled height and gives the scroll view the rest.
     * For example, contentHeight 800 with a 100-pixel header puts the scroll view at y 100 with
     * height 700. The max() keeps the height at 0 if the header is taller than the panel.
     */
    @Override
    protected void doLayout(int contentWidth, int contentHeight) {
        int x = 0, y = 0;
        int w = contentWidth, h = contentHeight;

        int headerBarHeight = Screen.ddpY(m_HeaderBar.m_ContentHeight);
        m_HeaderBar.layout(x, y, x + w, y + headerBarHeight);
        y += headerBarHeight;
        h = Math.max(h - headerBarHeight, 0);

        m_ContentScrollView.layout(x, y, x + w, y + h);

        // A height spec of 0 is UNSPECIFIED mode, so the content layout measures its full natural
        // height. That lets it grow past the scroll view and be scrolled.
        m_ContentLayoutView.measure(
                MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                0);
        m_ContentLayoutView.layout(0, 0, w, m_ContentLayoutView.getMeasuredHeight());

    }

    @Override
    public String getAnalyticsPanelName() {
        return ("VNCreditCardPanel");
    }

    /**
     * Hook for subclasses and empty here. m_TagListner calls it only for views whose tag is a
     * non-zero Integer.
     */
    protected void onTag (int tag) {
    }

    View.OnClickListener m_TagListner = new View.OnClickListener() {
        public void onClick(View view) {
            // A missing tag or one that is not an Integer falls back to Unknwon, so the click is
            // ignored. The instanceof test already rejects null.
            Object tagObj = view.getTag();
            int tag = Tag.Unknwon;
            if (tagObj != null && tagObj instanceof Integer) {
                tag = (Integer)tagObj;
            }

            if (tag != Tag.Unknwon) {
                onTag(tag);
            }
        }
    };

    /**
     * A row showing an "Expires" label followed by month and year spinners. Index 0 of each
     * spinner list is a text placeholder, which the getters turn into 0 and setCC rejects as
     * missing.
     */
    public static class ExpiresItemView extends BaseView implements ExpiresItem {
        protected RoundedRectControl m_BackPanel = null;
        protected int m_BackPanelRadius = 5;

        protected TextView m_ExpiresView    = null;
        protected SpinnerControl m_ExpiresMonth   = null;
        protected SpinnerControl m_ExpiresYear  = null;
        protected int m_OuterGutterX = 20;
        protected int m_InnerGutterX = 5;
        protected int m_ContentHeight = 60;

        // Hides the "Month"/"Year" placeholder entry from the drop-down list
        private class SpinnerArrayAdapter extends ArrayAdapter<String> {
            public SpinnerArrayAdapter(Context context, int resource, List<String> objects) {
                super(context, resource, objects);
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = null;
                // The placeholder is replaced by a GONE TextView. Passing null as convertView for
                // the other positions forces a fresh view, so the hidden view built for position 0
                // is never recycled into a real entry.
                if (position == 0) {
                    TextView tv = new TextView(getContext());
                    tv.setVisibility(View.GONE);
                    v = tv;
                } else {
                    v = super.getDropDownView(position, null, parent);
                }
                return v;
            }
        }

        public ExpiresItemView (Context context) {
            super (context);
            m_BackPanel = RoundedRectControl.create(this, m_BackPanelRadius,
                s_BackEditTextColor, 1, 0xff444444);
            m_ExpiresView = Utils.Label.create(this, "Expires", 24, s_TextColor, 6);

            m_ExpiresMonth = new SpinnerControl(getContext(), null);
            List<String> months= new ArrayList<String>();

            months.add("Month");
            // Months are zero-padded "01" to "12". getExpMonth parses them back to 1 to 12, and
            // setExpires needs two-digit strings such as "03" to find a match.
            for (int i = 1; i <= 12; i++) {
                months.add(String.format("%02d", i));
            }
            SpinnerArrayAdapter monthsAdapter =
                    new SpinnerArrayAdapter(getContext(),
                            android.R.layout.simple_spinner_item, months);
            monthsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            m_ExpiresMonth.setAdapter(monthsAdapter);
            addView(m_ExpiresMonth);

            m_ExpiresYear = new SpinnerControl(getContext(), null);
            List<String> years= new ArrayList<String>();

            years.add("Year");
            // Lists the current year and the ten years after it, 11 entries in all. "%02d" leaves
            // four-digit years unchanged, so the entries are plain four-digit strings.
            int c_year = Calendar.getInstance().get(Calendar.YEAR);
            for (int i = 1; i <= 11; i++, c_year++) {
                years.add(String.format("%02d", c_year));
            }
            SpinnerArrayAdapter yearsAdapter =
                    new SpinnerArrayAdapter(getContext(),
                            android.R.layout.simple_spinner_item, years);
            yearsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            m_ExpiresYear.setAdapter(yearsAdapter);
            addView(m_ExpiresYear);
        }

        /**
         * A first unconstrained pass gets the label's natural width. The remaining width is then
         * split equally between the spinners. Example: contentWidth 1000, scaled outer gutter 40,
         * label 200 and scaled inner gutter 10 give w = 920, spinnersWidth = 710, and 355 pixels
         * per spinner.
         */
        @Override
        protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
            int contentWidth = MeasureSpec.getSize(widthMeasureSpec);
            int contentHeight = 0;

            m_ExpiresMonth.measure(0, 0);
            m_ExpiresYear.measure(0, 0);
            m_ExpiresView.measure(0, 0);

            int labelW = m_ExpiresView.getMeasuredWidth();
            int w = Math.max(contentWidth - Screen.ddpX(m_OuterGutterX) * 2, 0);
            int spinnersWidth = w - labelW - Screen.ddpX(m_InnerGutterX);
            int spinnerWidth = spinnersWidth/2;
            m_ExpiresMonth.measure(MeasureSpec.makeMeasureSpec(spinnerWidth, MeasureSpec.EXACTLY), 0);
            m_ExpiresYear.measure(MeasureSpec.makeMeasureSpec(spinnerWidth, MeasureSpec.EXACTLY), 0);

            // Row height is fixed: m_ContentHeight is adjusted by Utils.AppView.getViewHeight and
            // then scaled, independent of the height spec.
            contentHeight = Screen.ddpY(Utils.AppView.getViewHeight(m_ContentHeight));

            setMeasuredDimension(contentWidth, contentHeight);
        }
        /**
         * Lays out label, month and year from left to right after the outer gutter. Each is
         * centered vertically, and the year sits directly against the month with no gap.
         */
        @Override
        protected void doLayout (int contentWidth, int contentHeight) {
            int x = 0, y = 0;
            int w = contentWidth, h = contentHeight;

            m_BackPanel.layout(x, y, x + w, y + h);

            int outerGutterX = Screen.ddpX(m_OuterGutterX);
            int innerGutterX = Screen.ddpX(m_InnerGutterX);
            x += outerGutterX;

            int labelW = m_ExpiresView.getMeasuredWidth();
            int labelH = m_ExpiresView.getMeasuredHeight();
            y = contentHeight / 2 - labelH / 2;
            m_ExpiresView.layout(x, y, x + labelW, y + labelH);

            x += labelW + innerGutterX;
            int mW = m_ExpiresMonth.getMeasuredWidth();
            int mH = m_ExpiresMonth.getMeasuredHeight();
            y = contentHeight / 2 - mH / 2;
            m_ExpiresMonth.layout(x, y, x + mW, y + mH);

            x += mW;
            int yearW = m_ExpiresYear.getMeasuredWidth();
            int yearH = m_ExpiresYear.getMeasuredHeight();
            y = contentHeight / 2 - yearH / 2;
            m_ExpiresYear.layout(x, y, x + yearW, y + yearH);
        }

        /**
         * Searches for an exact string match in each adapter and selects the first hit. A value
         * with no match, including null, leaves that spinner's current selection unchanged.
         */
        @Override
        public void setExpires(String month, String year) {
            for(int i=0; i<m_ExpiresMonth.getAdapter().getCount(); i++) {
                if(m_ExpiresMonth.getAdapter().getItem(i).equals(month)) {
                    m_ExpiresMonth.setSelection(i);
                    break;
                }
            }

            for(int i=0; i<m_ExpiresYear.getAdapter().getCount(); i++) {
                if(m_ExpiresYear.getAdapter().getItem(i).equals(year)) {
                    m_ExpiresYear.setSelection(i);
                    break;
                }
            }
        }

        /**
         * Returns 1 to 12, or 0 when nothing valid is selected. The "Month" placeholder, or a null
         * selection, makes parseInt throw NumberFormatException, which yields 0.
         */
        @Override
        public int getExpMonth() {
            int result = 0;
            if(m_ExpiresMonth != null) {
                String month = (String)m_ExpiresMonth.getSelectedItem();
                try {
                    result = Integer.parseInt(month);
                    if (result < 1 || result > 12) {
                        result = 0;
                    }
                }
                catch (NumberFormatException nfe)	{
                    result = 0;
                }
            }
            return result;
        }

        /**
         * Returns the parsed four-digit year, or 0 for the "Year" placeholder. No range check is
         * applied, because the list only offers real years.
         */
        @Override
        public int getExpYear() {
            int result = 0;
            if(m_ExpiresYear != null) {
                String year = (String)m_ExpiresYear.getSelectedItem();
                try {
                    result = Integer.parseInt(year);
                }
                catch (NumberFormatException nfe)	{
                    result = 0;
                }
            }
            return result;
        }
    }

    /**
     * Lets the panel read and set the expiry without depending on the concrete row view. Both
     * getters use 0 to mean "not chosen".
     */
    public interface ExpiresItem {
        public void setExpires(String month, String year);
        public int getExpMonth();
        public int getExpYear();
    }

    /**
     * A single-line text entry row on a rounded background. The tag fixes its hint, keyboard type
     * and, for the two PIN tags, a 4-character limit, which the panel's PIN watcher relies on.
     */
    public static class CreditCardListItemView extends BaseView {
        protected RoundedRectControl m_BackPanel;
        protected EditText	m_EditText;

        protected int m_Tag;
        protected int m_BackPanelRadius = 5;
        protected int m_ContentH = 60;
        protected int m_OuterGutterX = 10;
        protected int m_InnerGutterX = 15;

        public CreditCardListItemView (Context context, int tag) {
            super (context);

            m_BackPanel = RoundedRectControl.create(this, m_BackPanelRadius,
                                                    s_BackEditTextColor, 1, 0xff444444);

            m_Tag = tag;

            // Any other tag gets an empty hint and keeps the input type that Utils.Edit.create
            // set.
            String hint = "";
            if (tag == Tag.Name) {
                hint = "Name on Card";
            } else if (tag == Tag.Number) {
                hint = "Card Number";
            } else if (tag == Tag.Pass1) {
                hint = "New PIN";
            } else if (tag == Tag.Pass2) {
                hint = "Confirm PIN";
            } else if (tag == Tag.CVV) {
                hint = "CVV";
            } else if (tag == Tag.PostCode) {
                hint = "Billing Zip Code";
            }
            m_EditText = Utils.Edit.create(this, "", 24, s_TextColor, 6);
            m_EditText.setBackgroundColor(s_BackEditTextColor);

            if (tag == Tag.Name) {
                m_EditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
            } else if (tag == Tag.Number) {
                m_EditText.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else if (tag == Tag.CVV) {
                m_EditText.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else if (tag == Tag.PostCode) {
                m_EditText.setInputType(InputType.TYPE_CLASS_TEXT);
            } else if (tag == Tag.Pass1) {
                // The password variation masks the digits. LengthFilter(4) refuses input beyond
                // four characters, including pasted text, so a PIN field never holds more than 4.
                m_EditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                InputFilter[] FilterArrayP1 = new InputFilter[1];
                FilterArrayP1[0] = new InputFilter.LengthFilter(4);
                m_EditText.setFilters(FilterArrayP1);
            } else if (tag == Tag.Pass2) {
                m_EditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                InputFilter[] FilterArrayP2 = new InputFilter[1];
                FilterArrayP2[0] = new InputFilter.LengthFilter(4);
                m_EditText.setFilters(FilterArrayP2);
            }

            m_EditText.setHint(hint);
            m_EditText.setHintTextColor(s_TextColor);
            // This watcher does nothing. The panel attaches its own watcher to the PIN rows for
            // button state.
            m_EditText.addTextChangedListener(m_TextWatcher);

        }

        /**
         * Returns the raw text without trimming, so whitespace counts toward the length checks in
         * setCC.
         */
        public String getValue () {
            String value = m_EditText.getText().toString();
            return (value);
        }

        public void setValue (String value) {
            m_EditText.setText(value);
        }

        /**
         * Width comes from the parent spec and height is a fixed scaled row height, whatever the
         * text size.
         */
        @Override
        protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
            int contentWidth = MeasureSpec.getSize(widthMeasureSpec);
            int contentHeight = 0;

            contentHeight = Screen.ddpY(Utils.AppView.getViewHeight(m_ContentH));

            setMeasuredDimension(contentWidth, contentHeight);
        }

        /**
         * The edit text is measured AT_MOST the width left inside the gutters and centered
         * vertically. It is then laid out across that full width even if it measured narrower.
         */
        @Override
        protected void doLayout (int contentWidth, int contentHeight) {
            int x = 0, y = 0;
            int w = contentWidth, h = contentHeight;

            m_BackPanel.layout(x, y, x + w, y + h);

            int outerGutterX = Screen.ddpX(m_OuterGutterX);
            x += outerGutterX;
            w = Math.max(w - outerGutterX * 2, 0);

            m_EditText.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), 0);
            int titleH = m_EditText.getMeasuredHeight();

            int titleY = (h - titleH) / 2;
            m_EditText.layout(x, titleY, x + w, titleY + titleH);
        }

        protected TextWatcher m_TextWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

    }

    /**
     * A checkbox row whose state is read once, in needProtect after a successful save, to decide
     * whether to show the PIN form.
     */
    public static class CreditCardCheckListItemView extends BaseView {
        protected RoundedRectControl m_BackPanel;
        protected CheckBox m_CheckProtect;

        protected int m_Tag;
        protected int m_BackPanelRadius = 5;
        protected int m_ContentH = 60;
        protected int m_OuterGutterX = 10;
        protected int m_InnerGutterX = 15;

        public CreditCardCheckListItemView (Context context) {
            super (context);

            m_BackPanel = RoundedRectControl.create(this,
                m_BackPanelRadius, s_BackEditTextColor, 1, 0xff444444);

            m_CheckProtect = Utils.Check.create(this, "Add a PIN for extra protection", 24, s_TextColor, 6, true);
        }

        public boolean getIsChecked () {
            boolean value = m_CheckProtect.isChecked();
            return (value);
        }

        @Override
        protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
            int contentWidth = MeasureSpec.getSize(widthMeasureSpec);
            int contentHeight = 0;

            // Same fixed-height rule as the text rows, so all rows line up at equal height.
            contentHeight = Screen.ddpY(Utils.AppView.getViewHeight(m_ContentH));

            setMeasuredDimension(contentWidth, contentHeight);
        }
        @Override
        protected void doLayout (int contentWidth, int contentHeight) {
            int x = 0, y = 0;
            int w = contentWidth, h = contentHeight;

            m_BackPanel.layout(x, y, x + w, y + h);

            int outerGutterX = Screen.ddpX(m_OuterGutterX);
            x += outerGutterX;
            w = Math.max(w - outerGutterX * 2, 0);

            m_CheckProtect.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), 0);
            int titleH = m_CheckProtect.getMeasuredHeight();

            int titleY = (h - titleH) / 2;
            m_CheckProtect.layout(x, titleY, x + w, titleY + titleH);
        }

    }


    /**
     * Every Save tap goes through setCC, which holds the in-flight guard and the validation.
     */
    protected View.OnClickListener m_SaveClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            setCC();
        }
    };

    /**
     * Request handles that deactivate cancels and clears when they are non-null.
     */
    private Http.JsonRequest braintreeTokenRequest;
    private Http.JsonRequest saveRequest;



    /**
     * Attached only to the two PIN fields in protectPanel. After every edit it enables Protect,
     * with white text, only when both fields hold exactly 4 characters; otherwise the button is
     * disabled and greyed.
     */
    private TextWatcher textWatcher= new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if( (m_Pass1.getValue().length() == 4) &&
                    (m_Pass2.getValue().length() == 4) ) {
                m_ButtonProtect.setEnabled(true);
                m_ButtonProtect.m_TextView.setTextColor(Color.WHITE);
            } else {
                m_ButtonProtect.setEnabled(false);
                m_ButtonProtect.m_TextView.setTextColor(Color.DKGRAY);
            }
        }
    };

    /**
     * Repeats the PIN check on key events. An OnKeyListener runs before the EditText applies the
     * key, so it sees the text before that key; textWatcher then catches the result. Returning
     * false lets the EditText still handle the key.
     */
    View.OnKeyListener m_keyListener = new View.OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if( (m_Pass1.getValue().length() == 4) &&
                    (m_Pass2.getValue().length() == 4) ) {
                m_ButtonProtect.setEnabled(true);
                m_ButtonProtect.m_TextView.setTextColor(Color.WHITE);
            } else {
                m_ButtonProtect.setEnabled(false);
                m_ButtonProtect.m_TextView.setTextColor(Color.DKGRAY);
            }
            return false;
        }
    };

    protected View.OnClickListener m_ProtectClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            setProtect();
        }
    };

    /**
     * Closes without storing a PIN. needProtect already cleared the stored PIN and password, so
     * the new card is left with neither.
     */
    protected View.OnClickListener m_ProtectCancelClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            doClose();
        }
    };


    /**
     * A null status makes the label show no text while resetting it to the default grey.
     */
    protected void setStatus () {
        setStatus(null);
    }

    protected void setStatus (String status) {
        setStatus(status, 0xffbfbfbf);
    }

    protected void setStatus (String status, int color) {
        m_LabelStatus.setText(status);
        m_LabelStatus.setTextColor(color);
    }

    /**
     * Blocks re-entry while the progress spinner is visible, then validates. Name and postal code
     * must be non-empty, month and year non-zero, the CVV at least 3 characters, and the number 12
     * to 19 characters. Example: a 2-character CVV fails the first check, while an 11-digit number
     * passes it but fails the length check.
     */
    protected void setCC() {
        if (m_ProgressDone.getVisibility() == View.VISIBLE) {
            return;
        }
        String name		= m_Name.getValue();
        String ccnumber = m_Number.getValue();
        int expMonth = m_Expires.getExpMonth();
        int expYear = m_Expires.getExpYear();
        String cvv		= m_CVV.getValue();
        String postCode = m_PostCode.getValue();

        if(	(name.length() == 0) ||
                (ccnumber.length() == 0) ||
                (expMonth == 0) ||
                (expYear == 0) ||
                (postCode.length() == 0) ||
                (cvv.length()<3) ) {
            setStatus("Error: Invalid Credit Card Info", 0xffff0000);
            return;
        }
        if(!((ccnumber.length())>=12 && (ccnumber.length()<=19))) {
            setStatus("Error: Invalid Credit Card Number", 0xffff0000);
            return;
        }


        // The spinner is shown before the request so that any Save tap from here until a callback
        // hides it is ignored.
        m_ProgressDone.setVisibility(View.VISIBLE);

        setStatus("Processing...", 0xffbfbfbf);

        // The values are read from the views again instead of using the locals, but nothing
        // changes them in between, so the same values are sent. Both callbacks hide the spinner to
        // release the guard.
        RequestExecutor.getInstance().addCreditCard(getContext(), m_Number.getValue(), m_CVV.getValue(), m_PostCode.getValue(), m_Expires.getExpMonth(), m_Expires.getExpYear(), m_Name.getValue(), new RequestExecutor.AddCreditCardCallback() {
            @Override
            public void onSuccess(User.CreditCard creditCard) {
                m_ProgressDone.setVisibility(View.GONE);
                setStatus("Succeeded!", 0xffffffff);
                needProtect();
            }

            @Override
            public void onError(String errorMessage) {
                m_ProgressDone.setVisibility(View.GONE);
                alertMessage(errorMessage, "OK", null);
                setStatus();
            }
        });

        // The keyboard is hidden right after the request is dispatched, without waiting for the
        // result.
        Utils.Keyboard.hide(m_ButtonDone);
    }

    /**
     * Exit order: the Listener first, then the callback with a null result, and only if neither is
     * set, closePanel. onBackPressed follows the same precedence.
     */
    protected void doClose() {
        if (m_Listener != null) {

            m_Listener.onComplete(CreditCardPanel.this);

        } else if (contentPanelCallback != null) {

            contentPanelCallback.onResult(null);

        } else {

            closePanel();

        }
    }


    /**
     * The stored PIN and password are cleared before branching, so a PIN set for an earlier card
     * never stays attached after a new card is saved.
     */
    protected void needProtect() {

        Settings.getInstance().setUserCCPassword(null);
        Settings.getInstance().setUserCCPin(null);

        if(m_ProtectCC.getIsChecked()) {
            protectPanel();
        }
        else {
            doClose();
        }
    }

    /**
     * Both buttons clear the stored PIN and password and cancel the dialog. The positive button
     * then opens the PIN form, and the negative one closes the panel.
     */
    protected void protectAlertMessage (final String message, String buttonPositiveTitle, String buttonNegativeTitle) {
        AlertDialog messageAlert = new AlertDialog.Builder(getContext()).create();
        messageAlert.setTitle(getResources().getString(R.string.app_name));
        messageAlert.setMessage(message);
        messageAlert.setButton(AlertDialog.BUTTON_POSITIVE, buttonPositiveTitle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                Utils.Alert.sendAnalytics(dialogInterface, which, message);
                Settings.getInstance().setUserCCPassword(null);
                Settings.getInstance().setUserCCPin(null);
                dialogInterface.cancel();
                protectPanel();
            }
        });
        messageAlert.setButton(AlertDialog.BUTTON_NEGATIVE, buttonNegativeTitle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                Utils.Alert.sendAnalytics(dialogInterface, which, message);
                Settings.getInstance().setUserCCPassword(null);
                Settings.getInstance().setUserCCPin(null);
                dialogInterface.cancel();
                doClose();
            }
        });
        messageAlert.show();
    }

    /**
     * Replaces every row in m_ExtraLayoutView, including the card fields, the status label and the
     * Save button, with the PIN form. The card row views stay referenced but detached. Protect
     * starts disabled and grey until both PIN fields hold 4 characters.
     */
    protected void protectPanel() {
        m_InProtectMode = true;
        m_ExtraLayoutView.removeAllViews();
        m_ExtraLayoutView.addView(new ListItem.Spacing(getContext(), 25));
        Utils.Label.create(m_ExtraLayoutView,
                "Please enter a 4 digit PIN code to protect this credit card on future orders.",
                20, s_TextColor, 33,
                true);
        m_ExtraLayoutView.addView(new ListItem.Spacing(getContext(), 25));



        // Listeners are attached only after both PIN fields exist, because each listener reads
        // both m_Pass1 and m_Pass2.
        m_Pass1 = new CreditCardListItemView(getContext(), Tag.Pass1);
        m_Pass2 = new CreditCardListItemView(getContext(), Tag.Pass2);
        m_Pass1.m_EditText.setOnKeyListener(m_keyListener);
        m_Pass1.m_EditText.addTextChangedListener(textWatcher);
        m_Pass2.m_EditText.setOnKeyListener(m_keyListener);
        m_Pass2.m_EditText.addTextChangedListener(textWatcher);

        m_ExtraLayoutView.addView(m_Pass1);
        m_ExtraLayoutView.addView(new ListItem.Spacing(getContext(), 3));
        m_ExtraLayoutView.addView(m_Pass2);
        m_ExtraLayoutView.addView(new ListItem.Spacing(getContext(), 25));

        Utils.Label.create(m_ExtraLayoutView,
                "*If you forget your 4 digit PIN code you will need to re-enter your Credit Card details",
                18, s_TextColor, 33,
                true);
        m_ExtraLayoutView.addView(new ListItem.Spacing(getContext(), 25));


        m_ButtonProtect = new ButtonControl(getContext(), "Protect", m_ProtectClickListener);
        m_ButtonProtect.setEnabled(false);
        m_ButtonProtect.m_TextView.setTextColor(Color.DKGRAY);
        m_ExtraLayoutView.addView(m_ButtonProtect);
        m_ExtraLayoutView.addView(new ListItem.Spacing(getContext(), 25));
        m_ButtonProtectCancel = new ButtonControl(getContext(), "Cancel", m_ProtectCancelClickListener);
        m_ExtraLayoutView.addView(m_ButtonProtectCancel);
        m_ExtraLayoutView.addView(new ListItem.Spacing(getContext(), 25));

        // Re-runs layout with the current size so the replaced content is measured and placed
        // immediately.
        doLayout(getWidth(), getHeight());
    }

    /**
     * The positive button is added only when a title is given. With a null handler, tapping it
     * just dismisses the dialog, as AlertDialog does after any button click.
     */
    protected void alertMessage (String message, String buttonTitle, DialogInterface.OnClickListener buttonHandler) {
        AlertDialog messageAlert = new AlertDialog.Builder(getContext()).create();
        messageAlert.setTitle(getResources().getString(R.string.app_name));
        messageAlert.setMessage(message);
        if (buttonTitle != null) {
            messageAlert.setButton(AlertDialog.BUTTON_POSITIVE, buttonTitle, buttonHandler);
        }
        messageAlert.show();
    }


    /**
     * compareTo returning 0 means the two strings are identical. Because Protect is enabled only
     * at 4 characters each, a stored PIN is always exactly 4 digits. On a mismatch the form stays
     * open so the user can retry.
     */
    protected void setProtect() {
        String p1 = m_Pass1.getValue();
        String p2 = m_Pass2.getValue();
        if(p1.compareTo(p2) == 0) {
            Settings.getInstance().setUserCCPin(p1);

            // Only the PIN is kept, and the password setting is cleared alongside it.
            Settings.getInstance().setUserCCPassword(null);

            Utils.Keyboard.hide(m_ButtonProtect);

            doClose();
        }
        else {
            /**
             * Display an error message
             */
            alertMessage("The PIN code does not match. Please try again.",
                    "OK", null);
        }
    }

    /**
     * Reports the back press as handled when the Listener or the callback took it. Otherwise the
     * base class decides and its result is returned.
     */
    @Override
    public boolean onBackPressed() {
        boolean handled = true;

        if (m_Listener != null) {

            m_Listener.onComplete(CreditCardPanel.this);

        } else if (contentPanelCallback != null) {

            contentPanelCallback.onResult(null);

        } else {

            handled = super.onBackPressed();

        }

        return handled;
    }

    /**
     * Shows the configured banner image at the full row width, with its height derived from the
     * image's aspect ratio.
     */
    private static class CreditCardTopBanner extends BaseView {

        private ImageControl imageControl;

        public CreditCardTopBanner(Context context, UIConfig.ConfigImageSpec imageSpec) {
            super(context);
            this.imageControl = ImageControl.create(this, ImageView.ScaleType.CENTER_CROP, imageSpec);
            this.imageControl.update();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            final int contentWidth = MeasureSpec.getSize(widthMeasureSpec);
            // Height follows width times the image height ratio. For example, width 1000 with a
            // ratio of 0.4 gives a 400-pixel banner.
            final int contentHeight = (int)(contentWidth * imageControl.getHeightRatio());

            setMeasuredDimension(contentWidth, contentHeight);
        }

        @Override
        protected void doLayout(int contentWidth, int contentHeight) {
            int x = 0, y = 0;
            int w = contentWidth, h = contentHeight;

            // The image is measured exactly to the banner's size, and CENTER_CROP fills that box
            // by cropping any overflow.
            imageControl.measure(
                    MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY)
            );
            imageControl.layout(x, y, x+w, y+h);
        }
    }
}
