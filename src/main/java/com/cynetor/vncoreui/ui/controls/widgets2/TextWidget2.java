/*
 * Renders a configurable text label as a Widget2 by wrapping one Android TextView that every
 * setter writes into. load reads the widget JSON once, covering plain text, HTML, color, line
 * limit, alignment, font and underline. setMetaData records which meta keys the widget supports,
 * so applyMetaData can later overwrite text, HTML, font and color from runtime values and
 * clearMetaData resets only those. Sizing follows the base widget's two steps: getMeasuredAutoSize
 * lets the TextView report its natural size for AUTO dimensions, then setMeasuredValues and
 * doLayout force it to the final box.
 */
package com.cynetor.vncoreui.ui.controls.widgets2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

import com.cynetor.vncoredata.utils.Screen;
import com.cynetor.vncoredata.utils.Utils;
import com.cynetor.vncoredata.utils.CyneTorLog;
import com.cynetor.vncoreui.ui.core.Widget2Container;
import com.cynetor.vncoreui.utils.Drawables;

import java.util.Map;

import org.json.JSONObject;

public class TextWidget2 extends Widget2 {
    private String text;
    private TextView textView;
    private Font font;
    private int textColor;
    private int gravity;
    private int maxLines;
    private String htmlText;
    private Boolean underLine;

    public TextWidget2(Context context, JSONObject data, OnWidgetClickListener listener, Widget2Container parent) {
        super(context, data, listener, parent);
    }

    protected void load(JSONObject data) {
        // The TextView is created and attached first, because each setter called below
        // dereferences it.
        this.textView = new TextView(this.getContext());
        this.addView(this.textView);
        super.load(data);

        // Plain text is set before HTML. setHtmlText only touches the TextView for a non-null
        // value, so HTML replaces the plain text when both are given and leaves it alone
        // otherwise.
        String text = (String)WidgetHelper2.getWidgetPropertyData(data.opt("text"));
        this.setText(text);
        String htmlText = (String)WidgetHelper2.getWidgetPropertyData(data.opt("html"));
        this.setHtmlText(htmlText);
        String textColor = (String)WidgetHelper2.getWidgetPropertyData(data.opt("text-color"));
        // A missing or empty color falls back to opaque black.
        if(Utils.Str.lenght(textColor) <= 0) {
            textColor = "#000000";
        }

        this.setTextColor(com.cynetor.vncoreui.utils.Utils.Colors.getColor(textColor));
        Integer mLines = (Integer)WidgetHelper2.getWidgetPropertyData(data.opt("line-count"));
        // A missing line count becomes 0, which setMaxLines ignores, so the line count stays
        // unlimited.
        this.setMaxLines(mLines != null ? mLines : 0);

        String align = (String)WidgetHelper2.getWidgetPropertyData(data.opt("text-align"));
        this.setGravity(WidgetHelper2.getGravity(align));
        JSONObject fontData = (JSONObject)WidgetHelper2.getWidgetPropertyData(data.opt("font"));
        // A null font object still yields a Font filled with the defaults.
        this.setFont(new Font(fontData));
        Boolean underline = (Boolean)WidgetHelper2.getWidgetPropertyData(data.optBoolean("underline", false));
        this.setUnderLine(underline);
    }

    /**
     * Passes the widget's accessibility delegate on to the inner TextView; with no accessibility
     * set, the TextView keeps its current delegate.
     */
    public void setAccessibility(Accessibility accessibility) {
        super.setAccessibility(accessibility);
        if (this.getAccessibility() != null) {
            this.textView.setAccessibilityDelegate(this.getAccessibility().getDelegate());
        }

    }

    protected void doLayout(int width, int height) {
        this.padding.getLeft(this.parent != null ? this.parent.getMeasuredWidth() : 0);
        this.padding.getRight(this.parent != null ? this.parent.getMeasuredWidth() : 0);
        this.padding.getTop(this.parent != null ? this.parent.getMeasuredHeight() : 0);
        this.padding.getBottom(this.parent != null ? this.parent.getMeasuredHeight() : 0);
        super.doLayout(width, height);
        // The TextView fills the whole widget box from its own origin; padding is applied inside
        // it by setPadding rather than by offsetting it.
        this.textView.layout(0, 0, width, height);
    }

    /**
     * A missing size or dimension counts as AUTO and is logged. When neither axis is AUTO, the
     * inputs come back unchanged. Otherwise the TextView is measured unspecified (spec 0) on each
     * AUTO axis and exactly on the other, and both of its measured values are returned. For
     * example, width AUTO with height fixed at 100 px gives {natural text width, 100}.
     */
    protected int[] getMeasuredAutoSize(int measuredWidth, int measuredHeight) {
        int[] values = new int[]{measuredWidth, measuredHeight};
        SizeType wT;
        if (this.size != null && this.size.getWidth() != null) {
            wT = this.size.getWidth().getType();
        } else {
            wT = SizeType.AUTO;
        }

        SizeType hT;
        if (this.size != null && this.size.getHeight() != null) {
            hT = this.size.getHeight().getType();
        } else {
            hT = SizeType.AUTO;
        }

        if (size == null) {
            CyneTorLog.e(this, "Missing size while getMeasuredAutoSize");
        }

        if (wT == SizeType.AUTO || hT == SizeType.AUTO) {
            if (wT == SizeType.AUTO && hT == SizeType.AUTO) {
                this.textView.measure(0, 0);
            } else if (wT == SizeType.AUTO && hT != SizeType.AUTO) {
                this.textView.measure(0, MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY));
            } else if (wT != SizeType.AUTO && hT == SizeType.AUTO) {
                this.textView.measure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY), 0);
            }

            int mWidth = this.textView.getMeasuredWidth();
            int mHeight = this.textView.getMeasuredHeight();
            values[0] = mWidth;
            values[1] = mHeight;
        }

        return values;
    }

    /**
     * Forces the TextView to exactly the final size, so that its measurement matches the bounds
     * doLayout gives it.
     */
    protected void setMeasuredValues(int measuredWidth, int measuredHeight) {
        this.textView.measure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY));
    }

    /**
     * Steps run in the order text, HTML, font, color, so when both meta-text and meta-html
     * resolve, the HTML is what shows.
     */
    public void applyMetaData(Map<String, Object> metaDataInput) {
        super.applyMetaData(metaDataInput);
        this.applyTextMetaData(metaDataInput);
        this.applyHtmlMetaData(metaDataInput);
        this.applyFontMetaData(metaDataInput);
        this.applyTextColorMetaData(metaDataInput);
    }

    /**
     * Writes straight to the TextView, so the text field keeps its value from load. A non-string
     * is shown through String.valueOf; for example, the Integer 42 becomes "42".
     */
    private void applyTextMetaData(Map<String, Object> metaDataInput) {
        Object oData = WidgetHelper2.constructValueFromMetaData(this.metaData, metaDataInput, "meta-text");
        if (oData != null) {
            String txt;
            if (oData instanceof String) {
                txt = (String)oData;
            } else {
                txt = String.valueOf(oData);
            }

            this.textView.setText(txt);
        }

    }

    /**
     * Unlike setHtmlText, this neither updates htmlText nor runs removeCircumflexCapA on the
     * markup. A non-String value fails the cast.
     */
    private void applyHtmlMetaData(Map<String, Object> metaDataInput) {
        Object oData = WidgetHelper2.constructValueFromMetaData(this.metaData, metaDataInput, "meta-html");
        if (oData != null) {
            String formattedHtml = (String)oData;
            this.textView.setText(Html.fromHtml(formattedHtml));
        }

    }

    private void applyFontMetaData(Map<String, Object> metaDataInput) {
        Object oData = WidgetHelper2.constructValueFromMetaData(this.metaData, metaDataInput, "meta-font");
        if (oData != null) {
            JSONObject fontData = (JSONObject)oData;
            this.setFont(new Font(fontData));
        }

    }

    /**
     * An Integer is used directly as an ARGB color and a String is parsed; any other type leaves
     * 0, which Android draws as fully transparent.
     */
    private void applyTextColorMetaData(Map<String, Object> metaDataInput) {
        Object oData = WidgetHelper2.constructValueFromMetaData(this.metaData, metaDataInput, "meta-text-color");
        if (oData != null) {
            int textColor = 0;
            if (oData instanceof Integer) {
                textColor = (Integer)oData;
            } else if (oData instanceof String) {
                textColor = com.cynetor.vncoreui.utils.Utils.Colors.getColor((String)oData);
            }

            this.setTextColor(textColor);
        }

    }

    /**
     * Each clear step acts only when setMetaData stored the matching key, so widgets without that
     * key keep their loaded values.
     */
    public void clearMetaData() {
        super.clearMetaData();
        this.clearTextMetaData();
        this.clearHtmlMetaData();
        this.clearFontMetaData();
        this.clearTextColorMetaData();
    }

    private void clearTextMetaData() {
        Object result = this.metaData.get("meta-text");
        if (result != null) {
            this.setText(null);
        }

    }

    private void clearHtmlMetaData() {
        Object result = this.metaData.get("meta-html");
        if (result != null) {
            this.setText(null);
        }

    }

    /**
     * An empty JSON object gives the Font defaults of size 15 and the default family and weight.
     */
    private void clearFontMetaData() {
        Object result = this.metaData.get("meta-font");
        if (result != null) {
            this.setFont(new Font(new JSONObject()));
        }

    }

    private void clearTextColorMetaData() {
        Object result = this.metaData.get("meta-text-color");
        if (result != null) {
            this.setTextColor(Color.BLACK);
        }

    }

    /**
     * opt returns null for a missing key, so only keys present in data are stored, and only those
     * later activate their clear steps.
     */
    public void setMetaData(JSONObject data) {
        super.setMetaData(data);
        Object o = data.opt("meta-text");
        if (o != null) {
            this.metaData.put("meta-text", o);
        }

        o = data.opt("meta-font");
        if (o != null) {
            this.metaData.put("meta-font", o);
        }

        o = data.opt("meta-text-color");
        if (o != null) {
            this.metaData.put("meta-text-color", o);
        }

        o = data.opt("meta-html");
        if (o != null) {
            this.metaData.put("meta-html", o);
        }

    }

    /**
     * Only FIXED padding reaches the TextView; any other type counts as 0. Horizontal sides are
     * scaled with Screen.ddpX and vertical sides with Screen.ddpY. The null check covers calls
     * made while the TextView does not exist yet.
     */
    public void setPadding(Padding padding) {
        super.setPadding(padding);
        int pLeft = 0;
        int pRight = 0;
        int pTop = 0;
        int pBottom = 0;
        PaddingValue pV = this.padding.left;
        if (pV.getType() == PaddingType.FIXED) {
            pLeft = (int)pV.getValue();
        }

        pV = this.padding.right;
        if (pV.getType() == PaddingType.FIXED) {
            pRight = (int)pV.getValue();
        }

        pV = this.padding.bottom;
        if (pV.getType() == PaddingType.FIXED) {
            pBottom = (int)pV.getValue();
        }

        pV = this.padding.top;
        if (pV.getType() == PaddingType.FIXED) {
            pTop = (int)pV.getValue();
        }

        if (this.textView != null) {
            this.textView.setPadding(Screen.ddpX(pLeft), Screen.ddpY(pTop), Screen.ddpX(pRight), Screen.ddpY(pBottom));
        }

    }

    public void setRounding(Rounding rounding) {
        super.setRounding(rounding);
        this.handleRounding();
    }

    /**
     * Combines the rounding radius and corner flags, the border width and color, and the
     * background color into the TextView's background; a missing rounding or border contributes
     * zeros.
     */
    private void handleRounding() {
        int radius = 0;
        int conerFlags = 0;
        int borderWidth = 0;
        int borderColor = 0;
        if (this.rounding != null) {
            radius = this.rounding.radius;
            conerFlags = this.rounding.corners;
        }

        if (this.border != null) {
            borderWidth = this.border.width;
            borderColor = this.border.color;
        }

        Drawables.setRounded(this.textView, this.backColor, radius, conerFlags, borderWidth, borderColor);
    }

    public void setText(String text) {
        this.text = text;
        this.textView.setText(this.text);
    }

    public void setFont(Font font) {
        this.font = font;
        // The size is scaled with Screen.ddpY and set in raw pixels, so Android applies no further
        // sp scaling.
        this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)Screen.ddpY(this.font.size));
        Typeface typeface = com.cynetor.vncoreui.utils.Font.createTypeface(this.font.family, this.font.weight);
        this.textView.setTypeface(typeface);
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        this.textView.setTextColor(this.textColor);
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        this.textView.setGravity(this.gravity);
    }

    /**
     * Only a positive limit is applied, together with an end ellipsis; 0 or less leaves the
     * TextView untouched and so does not lift a limit set earlier.
     */
    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        if (this.maxLines > 0) {
            this.textView.setMaxLines(this.maxLines);
            this.textView.setEllipsize(TextUtils.TruncateAt.END);
        }

    }

    /**
     * A null value leaves the current text on screen.
     */
    public void setHtmlText(String htmlText) {
        this.htmlText = htmlText;
        if (this.htmlText != null) {
            this.textView.setText(Html.fromHtml(Utils.Str.removeCircumflexCapA(htmlText)));
        }

    }

    /**
     * Only ever adds the underline flag, so false leaves the existing flags as they are; a null
     * value fails on unboxing.
     */
    public void setUnderLine(Boolean underLine) {
        this.underLine = underLine;
        if (this.underLine) {
            this.textView.setPaintFlags(this.textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }

    }

    public static class Font {
        public String family;
        public String weight;
        public int size;

        public Font(JSONObject data) {
            if (data == null) {
                this.size = 15;
                this.family = com.cynetor.vncoreui.utils.Font.DEFAULT_FAMILY;
                this.weight = com.cynetor.vncoreui.utils.Font.DEFAULT_WEIGHT;
            } else {
                this.size = data.optInt("size", 15);
                this.family = data.optString("family", com.cynetor.vncoreui.utils.Font.DEFAULT_FAMILY);
                this.weight = data.optString("weight", com.cynetor.vncoreui.utils.Font.DEFAULT_WEIGHT);
            }

        }
    }
}
