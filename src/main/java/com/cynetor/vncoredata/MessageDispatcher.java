package com.cynetor.vncoredata;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Delivers events by name to every registered module. A module registered again under the same
 * name replaces the earlier one.
 */
public class MessageDispatcher {

    private static final MessageDispatcher g_Instance = new MessageDispatcher();

    private final Map<String, BaseModule> m_Modules = new LinkedHashMap<String, BaseModule>();

    public static MessageDispatcher getInstance() {
        return g_Instance;
    }

    synchronized void register(BaseModule module) {
        m_Modules.put(module.name, module);
    }

    private synchronized BaseModule[] modules() {
        return m_Modules.values().toArray(new BaseModule[0]);
    }

    /**
     * Returns the first non-null answer of the modules, or null when none answers.
     */
    public Object notifyModuleForEvent(String event, Object param) {
        for (BaseModule module : modules()) {
            Object result = module.notifyModuleForEvent(event, param);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    public void notifyModuleForEventAsync(String event, Object param, BaseModule.CallbackImpl callback) {
        for (BaseModule module : modules()) {
            module.notifyModuleForEventAsync(event, param, callback);
        }
    }
}
