package com.cynetor.vncoreui.ui;

import android.content.pm.ActivityInfo;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;

import com.cynetor.vncoreui.ui.core.UIOrientationEnabler;
import com.cynetor.vncoreui.ui.core.UITouchEnabler;

/**
 * Base activity of the panel screens. Panels switch touch input off while they animate and
 * allow or lock rotation (locked to portrait) through it.
 */
public abstract class VNActivity extends AppCompatActivity implements UITouchEnabler, UIOrientationEnabler {

    protected boolean m_EnableTouch = true;
    protected boolean m_EnableOrientation = false;

    @Override
    public boolean uiEnableTouch() {
        return m_EnableTouch;
    }

    @Override
    public void uiEnableTouch(boolean enabled) {
        m_EnableTouch = enabled;
    }

    @Override
    public boolean uiEnableOrientation() {
        return m_EnableOrientation;
    }

    @Override
    public void uiEnableOrientation(boolean enabled) {
        m_EnableOrientation = enabled;
        setRequestedOrientation(enabled ? ActivityInfo.SCREEN_ORIENTATION_SENSOR : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return !m_EnableTouch || super.dispatchTouchEvent(ev);
    }
}
