// Stand-in for the SAS ads SDK's AdDelegate (not served by any registry).
package com.sas.ia.android.sdk;

import android.graphics.Rect;

public interface AdDelegate {
    void onLoaded(AbstractAd ad);

    void onDefaultLoaded(AbstractAd ad);

    void onLoadFailed(AbstractAd ad, int errorCode, String description, String failingUrl);

    boolean willBeginAction(AbstractAd ad, String url);

    void onActionFinished(AbstractAd ad);

    boolean willExpand(AbstractAd ad, String url);

    void onExpandFinished(AbstractAd ad);

    boolean willResize(AbstractAd ad, Rect size);

    void onResizeFinished(AbstractAd ad);

    boolean willClose(AbstractAd ad);

    void onClosed(AbstractAd ad);
}
