/*
 * Wraps a platform EditText in a Widget2 and configures it from JSON: placeholder, keyboard type,
 * maximum length, validation regex, colours, alignment, font and an optional update query. Each
 * text change goes through EditTextWatcher, which notifies an EditTextListener. When an update
 * query is set, the watcher also puts the new text into that query under the key stored as
 * "meta-text" and runs it through the container. Metadata works in two steps: setMetaData copies
 * recognised keys into metaData, and applyMetaData resolves them against supplied values and
 * pushes the results into the view. Layout insets the field by the widget's padding, and
 * background changes redraw a rounded, bordered background on the field.
 */
package com.cynetor.vncoreui.ui.controls.widgets2;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.cynetor.vncoredata.utils.Screen;
import com.cynetor.vncoreui.ui.core.Widget2Container;
import com.cynetor.vncoreui.ui.source.DataSource;
import com.cynetor.vncoreui.utils.Drawables;
import com.cynetor.vncoreui.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EditTextWidget2 extends Widget2 {

    /**
     * Created in load. Most setters guard against it being null, but setGravity, setKeyboard and
     * getKeyboardFromString do not.
     */
    EditText mEditTextView;

    /**
     * This listener reaches the watcher only through setReturnHandler, since the watcher keeps its
     * own copy of the reference.
     */
    private EditTextListener mLIstener;
    private int mTextColor;
    private int hintTextColor;
    private int gravity;
    private String mHint;
    private TextWidget2.Font mFont;
    private EditTextWatcher mWatcher;
    private String type;
    private int keyboardType;
    private Integer maxLength;
    /**
     * The query runs on activate and after every text change. setUpdateHandler replaces it whole.
     */
    private DataSource.Query updateHandler;

    public EditTextWidget2(Context context, JSONObject jsonData,
                           OnWidgetClickListener listener,
                           Widget2Container container) {

        super(context, jsonData, listener, container);
    }

    @Override
    protected void load(JSONObject jsonData) {
        // The watcher is built with whatever mLIstener holds at this point. Later listeners are
        // passed to it through setReturnHandler.
        mEditTextView = new EditText(getContext());
        mEditTextView.addTextChangedListener(mWatcher = new EditTextWatcher(mLIstener));
        addView(mEditTextView);

        // Widget-specific properties are read after super.load, each through
        // WidgetHelper2.getWidgetPropertyData. The casts assume the JSON holds the matching type
        // for each key.
        super.load(jsonData);

        String hintData = (String) WidgetHelper2.getWidgetPropertyData(jsonData.opt("placeholder"));
        setHint(hintData);

        String keyboardData = (String) WidgetHelper2.getWidgetPropertyData(jsonData.opt("keyboard"));
        setKeyboard(keyboardData);

        // A null max length leaves the field without a length filter, since setMaxLength ignores
        // null.
        Integer maxLengthData = (Integer) WidgetHelper2.getWidgetPropertyData(jsonData.opt("max-length"));
        setMaxLength(maxLengthData);

        JSONObject validationData = (JSONObject) WidgetHelper2.getWidgetPropertyData(jsonData.opt("validation"));
        setValidation(validationData);

        String textColorData = (String) WidgetHelper2.getWidgetPropertyData(jsonData.opt("text-color"));
        setTextColor(Utils.Colors.getColor(textColorData));

        String hintTextColorData = (String) WidgetHelper2.getWidgetPropertyData(jsonData.opt("hint-text-color"));
        // The hint colour falls back to gray when the key is absent.
        setHintColor(hintTextColorData != null ? Utils.Colors.getColor(hintTextColorData) : Color.GRAY);

        String textAlignData = (String) WidgetHelper2.getWidgetPropertyData(jsonData.opt("text-align"));
        setGravity(WidgetHelper2.getGravity(textAlignData));

        JSONObject fontData = (JSONObject) WidgetHelper2.getWidgetPropertyData(jsonData.opt("font"));
        setFont(new TextWidget2.Font(fontData));

        JSONObject updateHandlerData = (JSONObject) WidgetHelper2.getWidgetPropertyData(jsonData.opt("update-handler"));
        // A handler is set only when "update-handler" holds a "query" object; otherwise none is
        // set here.
        JSONObject object = updateHandlerData != null ? updateHandlerData.optJSONObject("query") : null;
        if (object != null) {
            setUpdateHandler(DataSource.Query.create(object));
        }
    }

    @Override
    public void activate() {
        super.activate();

        // Activation runs the update query once, before any typing, when one is configured.
        if (updateHandler != null) {
            container.performQuery(updateHandler);
        }
    }

    @Override
    protected void doLayout(int measuredWidth, int measuredHeight) {
        // Padding is resolved against the parent's measured size, or against 0 when there is no
        // parent.
        int paddingLeft = padding.getLeft(parent != null ? parent.getMeasuredWidth() : 0);
        int paddingRight = padding.getRight(parent != null ? parent.getMeasuredWidth() : 0);
        int paddingTop = padding.getTop(parent != null ? parent.getMeasuredHeight() : 0);
        int paddingBottom = padding.getBottom(parent != null ? parent.getMeasuredHeight() : 0);

        // The field gets the inner box. For example, with measured width 200 and left and right
        // padding of 10, it spans x 10 to 190, and super.doLayout gets width 180.
        measuredWidth -= (paddingLeft + paddingRight);
        measuredHeight -= (paddingTop + paddingBottom);

        super.doLayout(measuredWidth, measuredHeight);

        mEditTextView.layout(
                paddingLeft,
                paddingTop,
                measuredWidth + paddingLeft,
                measuredHeight + paddingTop);
    }

    @Override
    public void setBackColor(int backColor) {
        super.setBackColor(backColor);

        // The field's background is redrawn whenever the colour or rounding changes, so it follows
        // both of the widget's fields.
        handleRounding();
    }

    @Override
    public void setRounding(Rounding rounding) {
        super.setRounding(rounding);

        handleRounding();
    }

    private void handleRounding() {
        // A missing rounding or border means radius, corners, border width and colour are passed
        // as 0. The current border is read on each call, but in this class only these two setters
        // trigger the redraw.
        int backColor = this.backColor;

        int radius = 0;
        int corners = 0;

        if (this.rounding != null) {
            radius = this.rounding.radius;
            corners = this.rounding.corners;
        }

        int borderWidth = 0;
        int borderColor = 0;

        if (this.border != null) {
            borderWidth = this.border.width;
            borderColor = this.border.color;
        }

        Drawables.setRounded(mEditTextView, backColor, radius, corners, borderWidth, borderColor);
    }

    @Override
    protected int[] getMeasuredAutoSize(int measuredWidth, int measuredHeight) {
        int[] output = new int[]{measuredWidth, measuredHeight};

        Widget2.SizeType widthType = size.getWidth().getType();
        Widget2.SizeType heightType = size.getHeight().getType();

        // When neither dimension is AUTO, the given size is returned. Otherwise both values come
        // from measuring the field, with a 0 spec (UNSPECIFIED) on each AUTO dimension and an
        // exact spec on the other. For example, a fixed width of 250 with AUTO height gives 250
        // and the field's natural height at that width.
        if (widthType == Widget2.SizeType.AUTO ||
                heightType == Widget2.SizeType.AUTO) {

            if (widthType == Widget2.SizeType.AUTO &&
                    heightType == Widget2.SizeType.AUTO) {
                mEditTextView.measure(0, 0);
            } else if (widthType == Widget2.SizeType.AUTO &&
                    heightType != Widget2.SizeType.AUTO) {
                mEditTextView.measure(0, View.MeasureSpec.makeMeasureSpec(
                        measuredHeight,
                        View.MeasureSpec.EXACTLY));
            } else if (widthType != Widget2.SizeType.AUTO &&
                    heightType == Widget2.SizeType.AUTO) {
                mEditTextView.measure(
                        View.MeasureSpec.makeMeasureSpec(
                                measuredWidth,
                                View.MeasureSpec.EXACTLY),
                        0);
            }

            int measuredTextWidth = mEditTextView.getMeasuredWidth();
            int measuredTextHeight = mEditTextView.getMeasuredHeight();

            output[0] = measuredTextWidth;
            output[1] = measuredTextHeight;
        }

        return output;
    }

    @Override
    protected void setMeasuredValues(int measuredWidth, int measuredHeight) {
        // Exact specs force the field to the size decided by the base class.
        mEditTextView.measure(
                View.MeasureSpec.makeMeasureSpec(measuredWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(measuredHeight, View.MeasureSpec.EXACTLY));
    }

    @Override
    public void applyMetaData(Map<String, Object> values) {
        super.applyMetaData(values);

        // Each step resolves one metaData key against the supplied values and changes the view
        // only when the result has the expected type. Other results are ignored.
        applyTextMetaData(values);
        applyTextColorMetaData(values);
        applyFontMetaData(values);
        applyHintMetaData(values);
        applyKeyboardMetaData(values);
        applyMaxLengthMetaData(values);
        applyValidationMetaData(values);
        applyEditTextListener(values);
        // The handler is replaced before applyUpdateHandlerMetaData, so the values are applied to
        // the new query. The reverse order would lose them.
        applyUpdateHandler(values);
        applyUpdateHandlerMetaData(values);
    }

    private void applyUpdateHandler(Map<String, Object> values) {
        // The result is cast without a type check, so a non-null result must be a JSONObject
        // describing the query.
        Object result = WidgetHelper2.constructValueFromMetaData(metaData, values, "meta-update-handler");

        if (result != null) {
            JSONObject jsonData = (JSONObject) result;
            setUpdateHandler(DataSource.Query.create(jsonData));
        }
    }

    private void applyTextMetaData(Map<String, Object> values) {
        Object result = WidgetHelper2.constructValueFromMetaData(metaData, values, "meta-text");

        if (result != null && (result instanceof String)) {
            setText((String) result);
        }
    }

    private void applyTextColorMetaData(Map<String, Object> values) {
        Object result = WidgetHelper2.constructValueFromMetaData(metaData, values, "meta-text-color");

        if (result != null && (result instanceof String)) {
            setTextColor(Utils.Colors.getColor((String) result));
        }
    }

    private void applyFontMetaData(Map<String, Object> values) {
        Object result = WidgetHelper2.constructValueFromMetaData(metaData, values, "meta-font");
        if (result != null && (result instanceof JSONObject)) {
            setFont(new TextWidget2.Font((JSONObject) result));
        }
    }

    private void applyHintMetaData(Map<String, Object> values) {
        Object result = WidgetHelper2.constructValueFromMetaData(metaData, values, "meta-placeholder");
        if (result != null && (result instanceof String)) {
            setHint((String) result);
        }
    }

    private void applyKeyboardMetaData(Map<String, Object> values) {
        Object result = WidgetHelper2.constructValueFromMetaData(metaData, values, "meta-keyboard");
        if (result != null && (result instanceof String)) {
            setKeyboard((String) result);
        }
    }

    private void applyMaxLengthMetaData(Map<String, Object> values) {
        Object result = WidgetHelper2.constructValueFromMetaData(metaData, values, "meta-max-length");
        if (result != null && (result instanceof Integer)) {
            setMaxLength((Integer) result);
        }
    }

    private void applyValidationMetaData(Map<String, Object> values) {
        Object result = WidgetHelper2.constructValueFromMetaData(metaData, values, "meta-validation");
        if (result != null && (result instanceof JSONObject)) {
            setValidation((JSONObject) result);
        }
    }

    private void applyEditTextListener(Map<String, Object> values) {
        Object result = WidgetHelper2.constructValueFromMetaData(metaData, values, "return-handler");
        // An EditTextListener replaces the stored one, and a String is written back into metaData
        // as the handler. Any other result changes nothing.
        if (result != null && (result instanceof EditTextListener)) {
            mLIstener = (EditTextListener) result;
        } else if (result instanceof String) {
            String metaHandler = (String) result;
            metaData.put("return-handler", metaHandler);
        }


        // The watcher is refreshed with the current listener even when this call found none, so a
        // listener set earlier stays active.
        if (mLIstener != null) {
            setReturnHandler(mLIstener);
        }
    }

    private void applyUpdateHandlerMetaData(Map<String, Object> values) {
        if (updateHandler != null) {
            updateHandler.applyMetaData(values);
        }
    }

    @Override
    public void clearMetaData() {
        super.clearMetaData();

        clearTextMetaData();
    }

    private void clearTextMetaData() {
        // Text is cleared only when a meta-text key was configured, so other fields keep their
        // text.
        Object object = metaData.get("meta-text");
        if (object != null) {
            setText(null);
        }
    }

    @Override
    public void setMetaData(JSONObject contentData) {
        super.setMetaData(contentData);

        // Only keys present in contentData are copied. Absent ones keep any value already in
        // metaData, so repeated calls accumulate entries.
        Object metaTextData = contentData.opt("meta-text");
        if (metaTextData != null) {
            metaData.put("meta-text", metaTextData);
        }

        Object metaTextColorData = contentData.opt("meta-text-color");
        if (metaTextColorData != null) {
            metaData.put("meta-text-color", metaTextColorData);
        }

        Object mefaFont = contentData.opt("meta-font");
        if (mefaFont != null) {
            metaData.put("meta-font", mefaFont);
        }

        Object metaPlaceholder = contentData.opt("meta-placeholder");
        if (metaPlaceholder != null) {
            metaData.put("meta-placeholder", metaPlaceholder);
        }

        Object metaKeyboard = contentData.opt("meta-keyboard");
        if (metaKeyboard != null) {
            metaData.put("meta-keyboard", metaKeyboard);
        }

        Object metaMaxLength = contentData.opt("meta-max-length");
        if (metaMaxLength != null) {
            metaData.put("meta-max-length", metaMaxLength);
        }

        Object metaValidation = contentData.opt("meta-validation");
        if (metaValidation != null) {
            metaData.put("meta-validation", metaValidation);
        }

        Object handler = contentData.opt("return-handler");
        if (handler != null) {
            metaData.put("return-handler", handler);
        }
    }

    public void setHint(String hint) {
        mHint = hint;

        if (mEditTextView != null) {
            mEditTextView.setHint(hint);
        }
    }

    public void setFont(TextWidget2.Font font) {
        mFont = font;

        if (mFont != null && mEditTextView != null) {
            // The font size is scaled by Screen.ddpY and set in pixels, so the platform applies no
            // further density scaling.
            mEditTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Screen.ddpY(mFont.size));
            mEditTextView.setTypeface(com.cynetor.vncoreui.utils.Font.createTypeface(
                    mFont.family, mFont.weight));
        }
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;

        if (mEditTextView != null) {
            mEditTextView.setTextColor(mTextColor);
        }
    }

    public void setHintColor(int hintTextColor) {
        this.hintTextColor = hintTextColor;

        if (mEditTextView != null) {
            mEditTextView.setHintTextColor(this.hintTextColor);
        }
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;

        // CENTER_VERTICAL is always ORed into the given gravity; for example, RIGHT becomes RIGHT
        // | CENTER_VERTICAL.
        mEditTextView.setGravity(this.gravity | Gravity.CENTER_VERTICAL);
    }

    public void setKeyboard(String keyboard) {
        this.keyboardType = getKeyboardFromString(keyboard);
        mEditTextView.setInputType(keyboardType);
    }

    public void setMaxLength(Integer maxLength) {
        // A null value keeps the previous limit. A new limit replaces every existing input filter
        // with a single LengthFilter, which blocks input beyond that many characters.
        if (maxLength != null) {
            this.maxLength = maxLength;

            if (mEditTextView != null) {
                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(maxLength);
                mEditTextView.setFilters(FilterArray);
            }
        }
    }

    public void setReturnHandler(EditTextListener listener) {
        // Requires load to have run, since the watcher is created there.
        mWatcher.setListener(listener);
    }

    public void setText(String text) {
        // Setting the same text is skipped, which avoids firing the watcher and re-running the
        // update query. A null text never equals the current string, so setText(null) clears the
        // field.
        if (mEditTextView != null &&
                mEditTextView.getText() != null &&
                !mEditTextView.getText().toString().equals(text)) {
            mEditTextView.setText(text);
        }
    }


    public void setUpdateHandler(DataSource.Query updateHandler) {
        this.updateHandler = updateHandler;
    }

    @Override
    public void setValidation(JSONObject validationData) {
        // Replaces any previous validation. A null object gives a validation with no regexp, whose
        // isValid returns null.
        this.validation = new EditTextValidation(validationData);
    }

    public EditText getEditText() {
        return mEditTextView;
    }

    protected int getKeyboardFromString(String type) {
        int ret = InputType.TYPE_CLASS_TEXT;
        // Null, empty and unrecognised strings fall back to plain text input.
        if (type == null || type.isEmpty()) return ret;
        switch (type) {
            case "words":
                ret = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS;
                break;
            case "number":
                ret = InputType.TYPE_CLASS_NUMBER;
                break;
            case "phone":
                ret = InputType.TYPE_CLASS_PHONE;
                break;
            case "url":
                ret = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
                break;
            case "password":
                ret = InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_PASSWORD;
                // As a side effect, the password case also sets a masking transformation directly
                // on the field, so it needs the view to exist.
                mEditTextView.setTransformationMethod(new PasswordTransformationMethod());
                break;
            case "decimal":
                ret = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
                break;
            case "default":
                ret = InputType.TYPE_CLASS_TEXT;
                break;
        }

        return ret;
    }

    /**
     * The default does nothing. Subclasses override onTextChanged to receive the whole text after
     * every change.
     */
    public static class EditTextListener {

        public void onTextChanged(EditTextWidget2 editWidget, final String text) {
        }
    }

    protected class EditTextWatcher implements TextWatcher {

        EditTextListener mListener;

        EditTextWatcher(EditTextListener listener) {
            mListener = listener;
        }

        public void setListener(EditTextListener listener) {
            mListener = listener;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only afterTextChanged acts, so listeners receive the full text once per change,
            // never partial edit ranges.
            String text = s != null ? s.toString() : "";
            if (mListener != null) {
                mListener.onTextChanged(EditTextWidget2.this, text);
            }

            if (EditTextWidget2.this.updateHandler != null) {
                HashMap values = new HashMap<>();
                // The key for the value is the stored meta-text entry. With no metaData it is the
                // empty string, and with metaData lacking meta-text it is null, which HashMap
                // accepts. The query runs on every change, so typing three characters runs it
                // three times.
                values.put(EditTextWidget2.this.metaData != null ? EditTextWidget2.this.metaData.get("meta-text") : "", text);
                EditTextWidget2.this.updateHandler.applyMetaData(values);
                EditTextWidget2.this.container.performQuery(EditTextWidget2.this.updateHandler);
            }
        }
    }

    public class EditTextValidation extends Validation {

        private String validationKey;
        private String regExp;

        /**
         * A missing key or regexp leaves the field null. With jsonData null both stay null, and
         * validation always passes.
         */
        public EditTextValidation(JSONObject jsonData) {
            super(jsonData);

            if (jsonData != null) {
                validationKey = jsonData.optString("key", null);
                regExp = jsonData.optString("regexp", null);
            }
        }

        @Override
        public String isValid() {
            // Returns null when the text is valid or no regexp is set, and otherwise the
            // validation key, which may itself be null. matches requires the whole text to match
            // the pattern.
            String output = null;

            if (regExp != null) {
                //Get input text
                String text = EditTextWidget2.this.mEditTextView.getText().toString();

                //If the text ends with a space, spaces are removed before matching.
                if (text.endsWith(" ")) {
                    // replace removes every occurrence of the last character, which is a space
                    // here, so "a b " becomes "ab" before matching.
                    text = text.replace(text.substring(text.length() - 1), "");
                }

                //Check if the field is valid
                boolean isValid = text.matches(regExp);

                //If it is not valid, return the validation key
                if (!isValid) {
                    output = validationKey;
                }
            }

            return output;
        }
    }
}
