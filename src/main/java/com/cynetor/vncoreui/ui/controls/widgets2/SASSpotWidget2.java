/*
 * Hosts an SAS collector ad view that fills the widget and publishes its load lifecycle as meta
 * data. The constructor reads "spot_attributes" and "spot_id" from the JSON. Both setters end in
 * applySASData, which asks the ad to load whenever a spot id is set. Activation and the ad
 * delegate's callbacks move the widget through a Status. applyStatus then publishes that status
 * through applyMetaData as {spotId: {"status": name}}, so templates keyed by the spot id can react
 * to it.
 */
package com.cynetor.vncoreui.ui.controls.widgets2;

import android.content.Context;
import android.graphics.Rect;

import com.sas.ia.android.sdk.AbstractAd;
import com.sas.ia.android.sdk.AdDelegate;
import com.sas.mkt.mobile.sdk.ads.SASCollectorAd;
import com.cynetor.vncoreui.ui.core.Widget2Container;
import com.cynetor.vncoreui.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SASSpotWidget2 extends Widget2 {

    /**
     * Each constant carries the lowercase string that is published as the "status" value; for
     * example, FAILED publishes "failed".
     */
    public enum Status {
        UNKNOWN("unknown"),
        LOADING("loading"),
        DEFAULT("default"),
        ACTIVE("active"),
        FAILED("failed"),
        CLOSED("closed");

        private final String name;

        Status(String name) {
            this.name = name;
        }
    }

    private SASCollectorAd sasCollectorAd;

    private Status status = Status.UNKNOWN;

    private String spotId;
    private Map<String, String> attributes;

    /**
     * Only four callbacks change the status: loaded, default loaded, load failed and closed. The
     * will* hooks return true so each action, expand, resize and close is allowed to go ahead, and
     * the *Finished hooks do nothing.
     */
    private AdDelegate delegate = new AdDelegate() {
        @Override
        public void onLoaded(AbstractAd ad) {
            setStatus(Status.ACTIVE);
        }

        @Override
        public void onDefaultLoaded(AbstractAd ad) {
            setStatus(Status.DEFAULT);
        }

        @Override
        public void onLoadFailed(AbstractAd ad, int errorCode, String description, String failingUrl) {
            setStatus(Status.FAILED);
        }

        @Override
        public boolean willBeginAction(AbstractAd ad, String url) {
            return true;
        }

        @Override
        public void onActionFinished(AbstractAd ad) {
        }

        @Override
        public boolean willExpand(AbstractAd ad, String url) {
            return true;
        }

        @Override
        public void onExpandFinished(AbstractAd ad) {
        }

        @Override
        public boolean willResize(AbstractAd ad, Rect size) {
            return true;
        }

        @Override
        public void onResizeFinished(AbstractAd ad) {
        }

        @Override
        public boolean willClose(AbstractAd ad) {
            return true;
        }

        @Override
        public void onClosed(AbstractAd ad) {
            setStatus(Status.CLOSED);
        }
    };

    public SASSpotWidget2(Context context, JSONObject jsonData, OnWidgetClickListener listener, Widget2Container container) {
        super(context, jsonData, listener, container);

        sasCollectorAd = new SASCollectorAd(context);
        sasCollectorAd.setDelegate(delegate);
        addView(sasCollectorAd);

        // Attributes are set before the spot id, so the load started by setSpotId already carries
        // them. While spotId is still null, setAttributes itself starts no load.
        JSONObject attributesData = (JSONObject) WidgetHelper2.getWidgetPropertyData(jsonData.opt("spot_attributes"));
        setAttributes(attributesData);

        String spotData = (String) WidgetHelper2.getWidgetPropertyData(jsonData.opt("spot_id"));
        setSpotId(spotData);
    }

    @Override
    public void activate() {
        // The flag is checked before super.activate runs, so LOADING is published only when
        // activate is called on a widget not yet marked activated.
        if (!activated) {
            setStatus(Status.LOADING);
        }
        super.activate();
    }

    @Override
    protected void doLayout(int width, int height) {
        // EXACTLY forces the ad view to take the full widget size, with no natural-size
        // adjustment.
        sasCollectorAd.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        sasCollectorAd.layout(0, 0, width, height);
    }

    public void setSpotId(String spotId) {
        this.spotId = spotId;
        applySASData();
    }

    public void setAttributes(JSONObject attributesData) {
        // A null JSON object clears the attributes; if a spot id is set, the ad is then reloaded
        // without them.
        if (attributesData != null) {
            attributes = Utils.toMap(attributesData);
        } else {
            attributes = null;
        }
        applySASData();
    }

    private void applySASData() {
        // Every call made while a spot id is set starts a new load, so changing either the id or
        // the attributes reloads the ad.
        if (spotId != null) {
            // Trigger loading
            sasCollectorAd.load(spotId, attributes);
        }
    }

    public void setStatus(Status status) {
        this.status = status;
        applyStatus();
    }

    private void applyStatus() {
        // Without a spot id there is no key to publish under, so the status is kept only in the
        // field. For example, spot "home" with ACTIVE sends {"home": {"status": "active"}}.
        if (spotId != null) {
            Map<String, Object> values = new HashMap<String, Object>();

            Map<String, Object> statusValues = new HashMap<String, Object>();
            statusValues.put("status", status.name);
            
            values.put(spotId, statusValues);

            applyMetaData(values);
        }
    }

}
