/*
 * Client frame type that adds nothing to MainFrame and only forwards the context.
 */
package com.cynetor.vnclient.ui;

import android.content.Context;

import com.cynetor.vnshared.ui.MainFrame;

public class CowboysMainFrame extends MainFrame {
    public CowboysMainFrame(Context context) {
        super(context);
    }
}
