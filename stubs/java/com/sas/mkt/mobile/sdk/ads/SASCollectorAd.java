// Stand-in for the SAS SDK's SASCollectorAd (not served by any registry). Plain ad stand-in: there is no
// ad server, so every load reports that no ad is available.
package com.sas.mkt.mobile.sdk.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sas.ia.android.sdk.AbstractAd;

import java.util.Map;

public class SASCollectorAd extends AbstractAd {
    public static final int ERROR_NO_AD = 204;

    public SASCollectorAd(Context context) {
        super(context);
    }

    public void load(String spotId, Map<String, String> attributes) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.onLoadFailed(SASCollectorAd.this, ERROR_NO_AD, "No ad available", null);
                }
            }
        });
    }
}
