/*
 * Gives SDK data objects a status value and a listener list, and tells listeners of changes by
 * method name through reflection. setStatus fires onStatusChanged only when the value actually
 * changes. invoke finds the first public method on getListenerClass() whose name, arity and
 * parameter type fit the call, then calls it on each listener that is an instance of its declaring
 * class. Calls run on the caller's thread, or on the main thread through the OnUiThread variants.
 * The lifecycle hooks are empty except clear and reload, which reset the status to 0.
 */
package com.cynetor.vncoredata.data;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.cynetor.vncoredata.utils.CyneTorLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the SDK's data singletons. Status: 0 none, 1 from storage, 2 loading, 3 ok, 4 failed.
 * Listeners are told of changes by method name, looked up on getListenerClass().
 */
public class DataActivity implements AppActivity {

    public static class Listener {
        public void onStatusChanged() {
        }
    }

    protected Application m_Context;
    protected int m_Status = 0;
    protected boolean m_StorageSucceeded = false;

    /**
     * Guarded by its own monitor. invoke copies it before calling out, so listeners may add or
     * remove themselves while being notified.
     */
    private final List<Listener> m_Listeners = new ArrayList<Listener>();

    public DataActivity(Application context) {
        m_Context = context;
    }

    public Context getContext() {
        return m_Context;
    }

    public int getStatus() {
        return m_Status;
    }

    protected void setStatus(int status) {
        // An equal value is ignored, so no notice fires for a repeated status.
        if (m_Status != status) {
            m_Status = status;
            notifyListeners("onStatusChanged");
        }
    }

    /** Tells the listeners the status changed without changing it (EventActivity's event status). */
    protected void notifyStatusChange() {
        notifyListeners("onStatusChanged");
    }

    public boolean isStorageSucceeded() {
        return m_StorageSucceeded;
    }

    protected Class<? extends Listener> getListenerClass() {
        return Listener.class;
    }

    public void addListener(Listener listener) {
        synchronized (m_Listeners) {
            // Null and duplicate listeners are ignored, so each listener hears an event at most
            // once.
            if (listener != null && !m_Listeners.contains(listener)) {
                m_Listeners.add(listener);
            }
        }
    }

    public void removeListener(Listener listener) {
        synchronized (m_Listeners) {
            m_Listeners.remove(listener);
        }
    }

    public void notifyListeners(String method) {
        invoke(method, false, null);
    }

    public void notifyListeners(String method, Object param) {
        invoke(method, true, param);
    }

    public void notifyListenersOnUiThread(String method) {
        notifyListenersOnUiThread(method, false, null);
    }

    public void notifyListenersOnUiThread(String method, Object param) {
        notifyListenersOnUiThread(method, true, param);
    }

    private void notifyListenersOnUiThread(final String method, final boolean hasParam, final Object param) {
        // On the main thread the call runs at once. Otherwise it is posted and runs after this
        // method has returned.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invoke(method, hasParam, param);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    invoke(method, hasParam, param);
                }
            });
        }
    }

    private void invoke(String name, boolean hasParam, Object param) {
        Method method = null;
        // getMethods includes inherited public methods, so a subclass listener class finds its own
        // methods as well as onStatusChanged. Example: onVenuesChanged with a JSONObject argument
        // matches the one-argument method that takes a JSONObject.
        for (Method m : getListenerClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == (hasParam ? 1 : 0)
                    && (param == null || !hasParam || wrap(m.getParameterTypes()[0]).isInstance(param))) {
                method = m;
                break;
            }
        }
        // An unknown name only logs a warning, and no listener is called.
        if (method == null) {
            CyneTorLog.w(this, "No listener method " + name);
            return;
        }
        List<Listener> listeners;
        synchronized (m_Listeners) {
            listeners = new ArrayList<Listener>(m_Listeners);
        }
        for (Listener listener : listeners) {
            // Listeners of a base class that lacks the method are skipped, instead of failing
            // inside invoke.
            if (method.getDeclaringClass().isInstance(listener)) {
                try {
                    if (hasParam) {
                        method.invoke(listener, param);
                    } else {
                        method.invoke(listener);
                    }
                } catch (Exception e) {
                    // Reflection wraps the listener's own exception, so getCause reports the real
                    // one. One failing listener does not stop the others.
                    CyneTorLog.e(this, "Listener " + name + " failed: " + e.getCause());
                }
            }
        }
    }

    /**
     * Only int, boolean, long, double and float are mapped. Any other primitive type is returned
     * as is, and isInstance on a primitive class is always false.
     */
    private static Class<?> wrap(Class<?> type) {
        if (type == int.class) return Integer.class;
        if (type == boolean.class) return Boolean.class;
        if (type == long.class) return Long.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        return type;
    }

    @Override public void activate() {
    }

    @Override public void deactivate() {
    }

    @Override public void initFromStorage() {
    }

    @Override public void initOnline(boolean online) {
    }

    @Override public void refresh() {
    }

    @Override public void clear() {
        // isStorageSucceeded stays false after this until initFromStorage runs again.
        m_StorageSucceeded = false;
        setStatus(0);
    }

    @Override public void reload() {
        // The storage flag is kept, but the status drops to 0, which lets User's status check in
        // initOnline pass again.
        setStatus(0);
    }

    @Override public void onCreate(Activity activity) {
    }

    @Override public void onDestroy(Activity activity) {
    }

    @Override public void onStart(Activity activity) {
    }

    @Override public void onStop(Activity activity) {
    }

    @Override public void onPause(Activity activity) {
    }

    @Override public void onResume(Activity activity) {
    }

    @Override public void onLowMemory(Activity activity) {
    }

    @Override public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override public void onGCMMessageReceived(Bundle data) {
    }
}
