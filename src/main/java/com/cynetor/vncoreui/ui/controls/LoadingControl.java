package com.cynetor.vncoreui.ui.controls;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynetor.vncoredata.utils.Screen;
import com.cynetor.vncoreui.R;
import com.cynetor.vncoreui.ui.core.BaseView;
import com.cynetor.vncoreui.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A loading panel with a title, an info label and three icons that cycle through shades on a
 * repeating timer.
 */
public class LoadingControl extends BaseView {

    // These are the different loading steps for the control
    protected int m_CurrentStep;

    // The height position of the ratio of the width to
    // help with layout
    private double defaultHeightRatio = 1;

    // This is the main loading title 'Loading'
    protected TextView m_LoadingLabel;

    // This is the description of what the item this
    // is loading
    protected TextView m_InfoLabel;

    // These are the items that step through an icon change
    // on each step of the loading process.
    protected ImageView m_Item1;
    protected ImageView m_Item2;
    protected ImageView m_Item3;

    // This timer will cause a heartbeat on the loading process
    // which will cause the icons to update on a heartbeat tick.
    protected Timer m_ItemsTimer;


    public LoadingControl(Context context, String info) {
        super(context);

        // The first timer tick runs immediately and advances to step 2, so the step-1 images set
        // below are replaced at once.
        m_CurrentStep = 1;

        m_LoadingLabel = Utils.Label.create(this, "Loading", 24, 0xFF191919, 6, Gravity.LEFT);
        m_InfoLabel = Utils.Label.create(this, info, 20, 0xFF7F7F7F, 6);

        m_Item1 = Utils.Icon.create(this, R.drawable.progress_dark);
        m_Item2 = Utils.Icon.create(this, R.drawable.progress_light);
        m_Item3 = Utils.Icon.create(this, R.drawable.progress_light);

        startItemsTimer();
    }

    private void startItemsTimer() {
        m_ItemsTimer = new Timer();
        m_ItemsTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer ticks run on a background thread, so the icon changes are posted to the UI
                // thread.
                com.cynetor.vncoredata.utils.Utils.Thread.runOnUiThread(getContext(), new Runnable() {
                    @Override
                    public void run() {
                        update();
                    }
                });
            }
        }, 0, 300);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (m_ItemsTimer == null) {
            startItemsTimer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (m_ItemsTimer != null) {
            m_ItemsTimer.cancel();
            m_ItemsTimer = null;
        }
        super.onDetachedFromWindow();
    }

    // This method allows the step info of the loading
    // to update be updated.
    public void setText(String text) {
        m_InfoLabel.setText(text);
        doLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // When the parent gives no height, the height is width times the ratio, which makes the
        // control square by default.
        if (height <= 0) {
            height = (int) ((double) width * defaultHeightRatio);
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void doLayout(int contentWidth, int contentHeight) {
        m_LoadingLabel.measure(0, 0);
        m_InfoLabel.measure(0, 0);
        m_Item1.measure(0, 0);
        m_Item2.measure(0, 0);
        m_Item3.measure(0, 0);

        // Icons are laid out at half their natural size.
        int itemHeight = m_Item1.getMeasuredHeight() / 2;
        int itemWidth = m_Item1.getMeasuredWidth() / 2;
        int laodingW = m_LoadingLabel.getMeasuredWidth() ;
        int loadingH = m_LoadingLabel.getMeasuredHeight();
        int infoW = m_InfoLabel.getMeasuredWidth();
        int infoH = m_InfoLabel.getMeasuredHeight();

        // Block height is the title, the info label and the icon row, plus 5 between title and
        // info and 15 between info and icons. The block is centered vertically.
        int dataHeight = Screen.ddpY(5) + loadingH + infoH + Screen.ddpY(5) * 3 + itemHeight;
        int layoutY = (contentHeight / 2) - (dataHeight / 2);
        int layoutX = (contentWidth / 2) - (laodingW / 2);

        // Layout the Main Title of Loading
        m_LoadingLabel.layout(layoutX,
                layoutY,
                layoutX + laodingW,
                layoutY + loadingH);

        layoutY += Screen.ddpY(5) + loadingH;
        layoutX = (contentWidth / 2) - (infoW / 2);

        // Layout the Info Label
        m_InfoLabel.layout(layoutX,
                layoutY,
                layoutX + infoW,
                layoutY + infoH);

        layoutY += Screen.ddpY(5) * 3 + infoH;
        // The row width is 3 icons plus 2 gaps of 3. For example, icons of 20 give 66, so the row
        // starts 33 left of center.
        layoutX = (contentWidth / 2) - (((itemWidth * 3) + (Screen.ddpX(3) * 2)) / 2);

        // Layout the 3 icons used to show the progress of loading
        m_Item1.layout(layoutX,
                layoutY,
                layoutX + itemWidth,
                layoutY + itemHeight);

        layoutX += Screen.ddpX(3) + itemWidth;
        m_Item2.layout(layoutX,
                layoutY,
                layoutX + itemWidth,
                layoutY + itemHeight);

        layoutX += Screen.ddpX(3) + itemWidth;
        m_Item3.layout(layoutX,
                layoutY,
                layoutX + itemWidth,
                layoutY + itemHeight);
    }

    // This method will uupdate the icons over and over
    // to give the control the 'LOADING' effect.
     private void update() {

        // Steps cycle 1, 2, 3, 1. Any other value restarts at 1.
        if (m_CurrentStep == 1 || m_CurrentStep == 2) {
            m_CurrentStep++;
        } else {
            m_CurrentStep = 1;
        }

        switch (m_CurrentStep) {
            case 1:
                m_Item1.setImageResource(R.drawable.progress_dark);
                m_Item2.setImageResource(R.drawable.progress_light);
                m_Item3.setImageResource(R.drawable.progress_light);
                break;
            case 2:
                m_Item1.setImageResource(R.drawable.progress_medium);
                m_Item2.setImageResource(R.drawable.progress_dark);
                m_Item3.setImageResource(R.drawable.progress_light);
                break;
            case 3:
                m_Item1.setImageResource(R.drawable.progress_medium);
                m_Item2.setImageResource(R.drawable.progress_medium);
                m_Item3.setImageResource(R.drawable.progress_dark);
                break;
        }
    }

    public static LoadingControl create(ViewGroup superView, String info) {
        LoadingControl view = new LoadingControl(superView.getContext(), info);
        superView.addView(view);
        return view;
    }
}
