/*
 * Shows a full-screen status view: a background image from a resource, a centered status message,
 * optional upgrade and skip buttons stacked under it, and a progress label and spinner in the
 * lower half. Callers pick what is visible through setContent or its shortcuts, which set every
 * text and visibility in one call. doLayout then measures and places each child by hand. Button
 * clicks go to the Listener if one is set, and the background bitmap is decoded again on each
 * orientation change.
 */
package com.cynetor.vnshared.ui.panels;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynetor.vncoredata.utils.Screen;
import com.cynetor.vncoreui.ui.controls.RoundedTextButtonControl;
import com.cynetor.vncoreui.ui.core.ContentPanel;
import com.cynetor.vncoreui.utils.Utils;

public class StatusPanel extends ContentPanel {

    /**
     * Receives the clicks of the two buttons; each button calls exactly one of these methods.
     */
    public interface Listener {
        void onUpgrade();
        void onSkip();
    }

    /**
     * Stays null until setListener is called, and clicks made while it is null are dropped.
     */
    protected Listener m_Listener = null;

    /**
     * Drawable resource decoded into m_IconView by onOrientationChanged.
     */
    private int resourceImageId;
    public ImageView m_IconView = null;
    public TextView m_StatusLabel = null;
    public TextView m_ProgressLabel = null;
    public ProgressBar m_ProgressBar = null;
    public RoundedTextButtonControl m_UpgradeBtn = null;
    public RoundedTextButtonControl skipBtn = null;


    public StatusPanel(final Context context, int resourceImageId) {
        super(context);

        this.resourceImageId = resourceImageId;
        // Must come after resourceImageId is stored, because initialize ends by calling
        // onOrientationChanged, which decodes that resource.
        initialize();
    }

    protected void initialize() {
        m_IconView = Utils.Icon.create(this, ImageView.ScaleType.CENTER_CROP);
        m_StatusLabel = Utils.Label.create(this, "", 22, 0xFFBFBFBF, 33, Gravity.CENTER, true);
        m_ProgressLabel = Utils.Label.create(this, "", 18, 0xFFBFBFBF, 33, Gravity.CENTER, false);
        m_ProgressBar = Utils.Progress.create(this, View.GONE)
;

        m_UpgradeBtn = new RoundedTextButtonControl(getContext(), "", 24, 0xFFFFFFFF, 0xFF0180B3, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(m_Listener!=null)
                    m_Listener.onUpgrade();
            }
        });
        addView(m_UpgradeBtn);
        // Both buttons start hidden and only appear once setContent gets a non-null title for
        // them.
        m_UpgradeBtn.setVisibility(View.GONE);

        skipBtn = new RoundedTextButtonControl(getContext(), "", 24, 0xFFFFFFFF, 0xFF4C4C4C, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(m_Listener!=null)
                    m_Listener.onSkip();
            }
        });
        addView(skipBtn);
        skipBtn.setVisibility(View.GONE);

        // Loads the first background bitmap, since no orientation change has happened yet.
        onOrientationChanged();
    }

    @Override
    protected void doLayout(int width, int height) {
        // Icon
        m_IconView.measure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        // The icon is measured at width by height but laid out from minus the status bar height,
        // so the image reaches up behind the status bar.
        m_IconView.layout(0, -getSystemStatusBarHeight(), width, height);

        // Content area
        int maxContentAreaSizeW = width * 4 / 5;
        // Text is capped at 80% of the panel: for a 1000 by 2000 panel, AT_MOST 800 by 1600.
        int maxContentAreaSizeH = height * 4 / 5;
        int contentAreaSizeSpecW = MeasureSpec.makeMeasureSpec(maxContentAreaSizeW, MeasureSpec.AT_MOST);
        int contentAreaSizeSpecH = MeasureSpec.makeMeasureSpec(maxContentAreaSizeH, MeasureSpec.AT_MOST);

        // Status label
        m_StatusLabel.measure(contentAreaSizeSpecW, contentAreaSizeSpecH);

        int statusLabelWidth = m_StatusLabel.getMeasuredWidth();
        int statusLabelHeight = m_StatusLabel.getMeasuredHeight();
        int statusLabelLeft = (width - statusLabelWidth) / 2;
        // Centers the label on both axes: panel width 1000 and label width 600 give left 200.
        int statusLabelTop = (height - statusLabelHeight) / 2;
        m_StatusLabel.layout(statusLabelLeft,
                statusLabelTop,
                statusLabelLeft + statusLabelWidth,
                statusLabelTop + statusLabelHeight);

        // Upgrade button
        m_UpgradeBtn.measure(MeasureSpec.makeMeasureSpec(width-Screen.ddpX(25)*2, MeasureSpec.EXACTLY), 0);
        int buttonWidth = m_UpgradeBtn.getMeasuredWidth();
        int buttonHeight =  m_UpgradeBtn.getMeasuredHeight();
        int buttonLeft = Screen.ddpX(25);
        // The upgrade button sits 25 scaled units below the bottom of the status label.
        int buttonTop = statusLabelTop + statusLabelHeight + Screen.ddpX(25);
        m_UpgradeBtn.layout(buttonLeft,
                buttonTop,
                buttonLeft + buttonWidth,
                buttonTop + buttonHeight);

        // Skip button, below the upgrade button
        skipBtn.measure(MeasureSpec.makeMeasureSpec(width-Screen.ddpX(25)*2, MeasureSpec.EXACTLY), 0);
        buttonWidth = skipBtn.getMeasuredWidth();
        buttonHeight =  skipBtn.getMeasuredHeight();
        buttonLeft = Screen.ddpX(25);
        // The skip button is always placed under the upgrade button's measured height, so it keeps
        // that position even when the upgrade button is hidden.
        buttonTop = buttonTop + m_UpgradeBtn.getMeasuredHeight() + Screen.ddpY(5);
        skipBtn.layout(buttonLeft,
                buttonTop,
                buttonLeft + buttonWidth,
                buttonTop + buttonHeight);

        // Progress label
        m_ProgressLabel.measure(contentAreaSizeSpecW, 0);

        int progressLabelWidth = m_ProgressLabel.getMeasuredWidth();
        int progressLabelHeight = m_ProgressLabel.getMeasuredHeight();
        int progressLabelLeft = (width - progressLabelWidth) / 2;
        // The label is anchored to the bottom edge: a 30 px label sits at height minus 40 in
        // landscape and height minus 45 in portrait.
        int progressLabelTop = height - (m_Orientation == Configuration.ORIENTATION_LANDSCAPE ? progressLabelHeight * 4 / 3 : progressLabelHeight * 3 / 2);
        m_ProgressLabel.layout(progressLabelLeft,
                progressLabelTop,
                progressLabelLeft + progressLabelWidth,
                progressLabelTop + progressLabelHeight);

        // Progress bar
        m_ProgressBar.measure(0,0);

        // The spinner is measured with unspecified specs and drawn at twice its natural size.
        int progressBarWidth = m_ProgressBar.getMeasuredWidth()*2;
        int progressBarHeight = m_ProgressBar.getMeasuredHeight()*2;
        int progressBarLeft = (width - progressBarWidth) / 2;
        // The top lands one bar height below the vertical middle: height 1000 and bar height 100
        // give top 600.
        int progressBarTop = height / 2 +
                (m_Orientation == Configuration.ORIENTATION_LANDSCAPE ? 0 : 0) + (progressBarHeight);
        m_ProgressBar.layout(progressBarLeft,
                progressBarTop,
                progressBarLeft + progressBarWidth,
                progressBarTop + progressBarHeight);
    }

    @Override
    public void onOrientationChanged() {
        Bitmap bitmap = Utils.Image.decodeBitmapFromResource(
                getResources(),
                resourceImageId);
        // If decoding fails, the previous image stays in place.
        if (bitmap != null) {
            m_IconView.setImageBitmap(bitmap);
        }
    }

    /**
     * Shows only a status message, with no buttons, progress label or spinner.
     */
    public void setStatusContent(final String status) {
        setContent(status, null, null, null);
    }
    public void setStatusContent(final String status, final String upgradeTitle, final String skipTitle) {
        setContent(status, upgradeTitle, skipTitle, null);
    }

    /**
     * Shows only progress: the status label is cleared, and because status is null the background
     * image comes back.
     */
    public void setProgressContent(final String progress) {
        setContent(null, null, null, progress);
    }

    public void setListener(Listener listener)
    {
        m_Listener = listener;
    }

    /**
     * Each call replaces all four parts; a null argument hides the matching view, and the image is
     * visible only while status is null.
     */
    public void setContent(final String status, final String upgradeTitle, final String skipTitle, final String progress) {
        m_StatusLabel.setText(status);
        m_ProgressLabel.setText(progress);
        m_ProgressBar.setVisibility(progress != null ? View.VISIBLE : View.GONE);
        m_IconView.setVisibility(status != null ? View.GONE : View.VISIBLE);
        m_UpgradeBtn.setTitle(upgradeTitle);
        m_UpgradeBtn.setVisibility(upgradeTitle!=null ? View.VISIBLE : View.GONE);
        skipBtn.setTitle(skipTitle);
        skipBtn.setVisibility(skipTitle!=null ? View.VISIBLE : View.GONE);
        doLayout();
    }

    /**
     * Returns the status bar height in pixels, or 0 if neither lookup gives a value.
     */
    protected int getSystemStatusBarHeight() {
        int resultTop = 0;

        if (resultTop == 0) {
            // Method 1: system dimension resource
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            // The identifier lookup gives 0 when the resource is not found, so only a positive id
            // is read.
            if (resourceId > 0) {
                resultTop = getResources().getDimensionPixelSize(resourceId);
            }
        }
        if (resultTop == 0){
            // Method 2: visible display frame of the hosting activity
            Context context = getContext();
            // If the context is not an Activity, the fallback is skipped and the result stays 0.
            Activity activity = (context instanceof Activity ? (Activity)context : null);
            if (activity != null) {
                Rect rectangle = new Rect();
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rectangle);
                resultTop = rectangle.top;
            }
        }
        return resultTop;
    }
}
