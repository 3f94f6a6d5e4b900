// Stand-in for the Meridian indoor location SDK's one-shot LocationRequest (not served by any registry).
// Plain device stand-in: there is no indoor positioning here, so every request reports an error on the
// main thread.
package com.arubanetworks.meridian.location;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.arubanetworks.meridian.editor.EditorKey;

public class LocationRequest {

    public enum ErrorType { NO_PROVIDER }

    public interface LocationRequestListener {
        void onResult(MeridianLocation location);

        void onError(ErrorType errorType);
    }

    public static LocationRequest requestCurrentLocation(Activity activity, EditorKey appKey, final LocationRequestListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(ErrorType.NO_PROVIDER);
            }
        });
        return new LocationRequest();
    }
}
