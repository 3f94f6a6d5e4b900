package com.dallemex.lib.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallemex.lib.R;

/**
 * A small convenience layout composed of a text label and an
 * {@link com.dallemex.lib.views.ImageCheckBox}.
 */
public class TitledImageCheckBox extends LinearLayout {

    /**
     * These match the title position attribute. Any other value inflates no layout.
     */
    private final static int POSITION_TOP = 0;
    private final static int POSITION_BOTTOM = 1;

    private TextView titleView;
    private ImageCheckBox toggleView;

    public TitledImageCheckBox(Context context) {
        this(context, null);
    }

    public TitledImageCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(VERTICAL);

        TypedArray styles = context.obtainStyledAttributes(attrs, R.styleable.TitledImageCheckBox);

        // Index 1 of the styleable holds the title position.
        int position = styles.getInteger(R.styleable.TitledImageCheckBox_labelPosition,
                POSITION_TOP);

        // This must run before setupViewMargin, which pads the titleView that this step looks up.
        setupViewOrientation(position);

        setupViewMargin(styles, position);

        // Recycle only after both setup steps have read from the array.
        styles.recycle();
    }

    /**
     * Sets the padding between the title and the toggle.
     * @param styles to use
     * @param position of view
     */
    private void setupViewMargin(TypedArray styles, int position) {
        // Index 0 of the styleable holds the title spacing.
        int margin = styles.getDimensionPixelSize(R.styleable.TitledImageCheckBox_labelPaddingBottom, -1);
        // The -1 default marks an absent attribute, so a spacing of zero is still applied.
        if (margin >= 0) {
            switch (position) {
                case POSITION_TOP:
                    // Padding goes on the side facing the toggle: below a title on top, and above
                    // a title at the bottom.
                    titleView.setPadding(0, 0, 0, margin);
                    break;
                case POSITION_BOTTOM:
                    titleView.setPadding(0, margin, 0, 0);
                    break;
            }
        }
    }

    /**
     * Set the label position to top (default) or bottom.
     * Inflates a different view depending on the title position attribute.
     * @param position of view
     */
    private void setupViewOrientation(int position) {
        // For a position other than 0 or 1 nothing is inflated, and titleView and toggleView are
        // null.
        switch (position) {
            case POSITION_TOP:
                inflate(getContext(), R.layout.dallemex_titled_image_checkbox_top,
                        this);
                break;
            case POSITION_BOTTOM:
                inflate(getContext(), R.layout.dallemex_titled_image_checkbox_bottom,
                        this);
                break;
        }

        titleView = (TextView) findViewById(R.id.dallemex_title);
        toggleView = (ImageCheckBox) findViewById(R.id.dallemex_toggle);
    }

    public void setTitle(String title) {
        titleView.setText(title);

        // The text size is applied again on every title change.
        float h2TextSize = getResources()
                .getDimension(R.dimen.dallemex_taxonomy_text_size);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, h2TextSize);
    }

    public void setImage(int imageId) {
        toggleView.setImageResource(imageId);
    }

    public void setChecked(boolean isChecked) {
        toggleView.setChecked(isChecked);
    }

    public boolean isChecked() {
        return toggleView.isChecked();
    }

    public void setOnToggleListener(ImageCheckBox.OnToggleListener listener) {
        toggleView.setOnToggleListener(listener);
    }
}
