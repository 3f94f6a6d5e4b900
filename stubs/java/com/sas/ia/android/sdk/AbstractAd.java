// Stand-in for the SAS ads SDK's AbstractAd (not served by any registry): an empty ad view.
package com.sas.ia.android.sdk;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class AbstractAd extends FrameLayout {
    protected AdDelegate delegate;

    protected AbstractAd(Context context) {
        super(context);
    }

    public void setDelegate(AdDelegate delegate) {
        this.delegate = delegate;
    }
}
