/*
 * Provides the base for named SDK modules. Constructing one registers it with the
 * MessageDispatcher singleton, so events sent by name can reach notifyModuleForEvent and
 * notifyModuleForEventAsync. Every hook here does nothing or returns null, and subclasses override
 * only the ones they need.
 */
package com.cynetor.vncoredata;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * A named SDK module. Each one registers with MessageDispatcher so that events sent by name reach
 * notifyModuleForEvent.
 */
public class BaseModule {

    public static class Listener {
    }

    public static class CallbackImpl {
        public void onResult(Object param) {
        }
    }

    protected final String name;
    protected Application application;
    /**
     * Plain ArrayList with no locking. Duplicates are kept, and remove drops only the first match.
     */
    protected List<Listener> listeners = new ArrayList<Listener>();

    public BaseModule(String name) {
        this(name, null);
    }

    public BaseModule(String name, Application application) {
        this.name = name;
        this.application = application;
        // Registration happens inside the constructor, so the dispatcher can reach a subclass
        // before that subclass's own constructor body has run. A later module with the same name
        // replaces this one.
        MessageDispatcher.getInstance().register(this);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public Object notifyModuleForEvent(String event, Object param) {
        // Null means the event was not handled, and the dispatcher then asks the next module.
        return null;
    }

    public void notifyModuleForEventAsync(String event, Object param, CallbackImpl callback) {
    }

    public void initModuleActivities(Context context) {
    }

    public void onCreate(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onLowMemory(Activity activity) {
    }
}
