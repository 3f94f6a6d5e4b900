/*
 * Hosts a spinner-style platform DatePicker inside a Widget2. It starts at the current date and
 * forwards each date change to an optional DatePickerListener. The listener is not given at
 * construction: setMetaData stores the raw "meta-listener" entry, and applyMetaData later resolves
 * it against supplied values and installs it if the result is a DatePickerListener. Layout
 * measures the picker exactly to the widget size, while getMeasuredAutoSize lets the picker's own
 * measurement decide any dimension sized AUTO.
 */
package com.cynetor.vncoreui.ui.controls.widgets2;

import android.content.Context;
import android.view.View;
import android.widget.DatePicker;

import com.cynetor.vncoreui.ui.core.Widget2Container;

import java.util.Calendar;
import java.util.Map;

import org.json.JSONObject;

public class DatePickerWidget2 extends Widget2 {

    private DatePickerListener listener;
    private DatePicker datePicker;

    public DatePickerWidget2(Context context, JSONObject jsonData,
                           OnWidgetClickListener listener,
                           Widget2Container container) {

        super(context, jsonData, listener, container);
    }

    @Override
    protected void load(JSONObject jsonData) {
        datePicker = new DatePicker(getContext());
        datePicker.setSpinnersShown(true);
        datePicker.setCalendarViewShown(false);

        Calendar calendar = Calendar.getInstance();
        // The picker starts at today's date from the default Calendar. The month is zero-based as
        // in Calendar, and the same convention reaches the listener as monthOfYear.
        datePicker.init(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // The field is read at change time, so a listener installed after load
                        // through metadata still receives changes. With none set, changes are
                        // dropped.
                        if (DatePickerWidget2.this.listener != null) {
                            DatePickerWidget2.this.listener.onTextChanged(DatePickerWidget2.this, year, monthOfYear, dayOfMonth);
                        }
                    }
                }
        );
        addView(datePicker);

        super.load(jsonData);
    }

    @Override
    protected void doLayout(int measuredWidth, int measuredHeight) {
        super.doLayout(measuredWidth, measuredHeight);

        // Measuring with exact specs right before layout makes the picker's measured size match
        // the bounds it is then laid out in.
        datePicker.measure(
                View.MeasureSpec.makeMeasureSpec(measuredWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(measuredHeight, View.MeasureSpec.EXACTLY));

        datePicker.layout(0, 0, measuredWidth, measuredHeight);
    }

    @Override
    protected int[] getMeasuredAutoSize(int measuredWidth, int measuredHeight) {
        // Starts as the given size, which is returned unchanged when neither dimension is AUTO.
        int[] output = new int[]{measuredWidth, measuredHeight};

        Widget2.SizeType widthType = size.getWidth().getType();
        Widget2.SizeType heightType = size.getHeight().getType();

        if (widthType == Widget2.SizeType.AUTO ||
                heightType == Widget2.SizeType.AUTO) {

            if (widthType == Widget2.SizeType.AUTO &&
                    heightType == Widget2.SizeType.AUTO) {
                // A spec of 0 is UNSPECIFIED with size 0, so an AUTO dimension is measured
                // unconstrained and the picker reports its natural size, while any non-AUTO
                // dimension is fixed exactly. For example, AUTO width with height 300 yields the
                // picker's natural width and a height of 300.
                datePicker.measure(0, 0);
            } else if (widthType == Widget2.SizeType.AUTO &&
                    heightType != Widget2.SizeType.AUTO) {
                datePicker.measure(0, View.MeasureSpec.makeMeasureSpec(
                        measuredHeight,
                        View.MeasureSpec.EXACTLY));
            } else if (widthType != Widget2.SizeType.AUTO &&
                    heightType == Widget2.SizeType.AUTO) {
                datePicker.measure(
                        View.MeasureSpec.makeMeasureSpec(
                                measuredWidth,
                                View.MeasureSpec.EXACTLY),
                        0);
            }

            // Both outputs are overwritten from the picker, including the dimension that was
            // fixed.
            int measuredTextWidth = datePicker.getMeasuredWidth();
            int measuredTextHeight = datePicker.getMeasuredHeight();

            output[0] = measuredTextWidth;
            output[1] = measuredTextHeight;
        }

        return output;
    }

    @Override
    protected void setMeasuredValues(int measuredWidth, int measuredHeight) {
        datePicker.measure(
                View.MeasureSpec.makeMeasureSpec(measuredWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(measuredHeight, View.MeasureSpec.EXACTLY));
    }

    @Override
    public void applyMetaData(Map<String, Object> values) {
        super.applyMetaData(values);

        applyDatePicketListener(values);
    }

    private void applyDatePicketListener(Map<String, Object> values) {
        Object result = WidgetHelper2.constructValueFromMetaData(metaData, values, "meta-listener");
        // Any other result type is ignored, and the current listener stays in place.
        if (result != null && (result instanceof DatePickerListener)) {
            setListener((DatePickerListener) result);
        }
    }

    @Override
    public void setMetaData(JSONObject contentData) {
        super.setMetaData(contentData);

        // Only a present key is copied, so an absent one leaves any earlier meta-listener entry in
        // metaData.
        Object metaListenerData = contentData.opt("meta-listener");
        if (metaListenerData != null) {
            metaData.put("meta-listener", metaListenerData);
        }
    }

    public void setListener(DatePickerListener listener) {
        this.listener = listener;
    }

    /**
     * The default does nothing. Callers subclass it and override onTextChanged to receive the
     * year, zero-based month and day.
     */
    public static class DatePickerListener {
        public void onTextChanged(DatePickerWidget2 datePickerWidget, int year, int monthOfYear, int dayOfMonth) {}
    }
}
