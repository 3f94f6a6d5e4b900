package com.cynetor.vncoreui.ui.core;

/**
 * Passed to a panel in its params as "content_panel_callback"; the panel reports its result
 * through it.
 */
public interface ContentPanelCallback {
    void onResult(Object result);
}
