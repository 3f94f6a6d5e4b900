// Stand-in for the Meridian indoor location SDK's one-shot LocationRequest (not served by any registry).
// Plain device stand-in: the position the beacons would give comes from the cloud stand-in (Cloud,
// apps/APP/location); while it has none, or cannot be reached, the request reports an error. Listeners
// are called on the main thread, unless the request was cancelled first.
package com.arubanetworks.meridian.location;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;

import com.arubanetworks.meridian.Cloud;
import com.arubanetworks.meridian.editor.EditorKey;

import org.json.JSONObject;

import java.util.Date;

public class LocationRequest {

    public enum ErrorType { NO_PROVIDER }

    public interface LocationRequestListener {
        void onResult(MeridianLocation location);

        void onError(ErrorType errorType);
    }

    private volatile boolean cancelled = false;

    public void cancel() {
        cancelled = true;
    }

    public static LocationRequest requestCurrentLocation(Context context, final EditorKey appKey, final LocationRequestListener listener) {
        final LocationRequest request = new LocationRequest();
        new Thread(new Runnable() {
            @Override
            public void run() {
                MeridianLocation found = null;
                try {
                    JSONObject position = Cloud.get(appKey, "location");
                    if (position != null) {
                        found = new MeridianLocation(new EditorKey(position.getString("map_id"), appKey),
                                new PointF((float) position.getDouble("x"), (float) position.getDouble("y")), new Date());
                    }
                } catch (Exception e) {
                    // no position
                }
                final MeridianLocation location = found;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (request.cancelled) {
                            return;
                        }
                        if (location != null) {
                            listener.onResult(location);
                        } else {
                            listener.onError(ErrorType.NO_PROVIDER);
                        }
                    }
                });
            }
        }).start();
        return request;
    }
}
