/*
 * Gives a Player its stream. buildRenderers passes the stored Uri and a header map holding only
 * User-Agent to Player.setDataSource, which sets the source and starts asynchronous preparation.
 * Nothing is left pending between calls, so cancel does nothing.
 */
package com.cynetor.vncoreui.ui.controls.player;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Plain media files (mp4 and the like), fetched with the given user agent.
 */
public class ExtractorRendererBuilder implements Player.RendererBuilder {

    private final Context m_Context;
    private final String m_UserAgent;
    private final Uri m_Uri;

    public ExtractorRendererBuilder(Context context, String userAgent, Uri uri) {
        m_Context = context;
        m_UserAgent = userAgent;
        m_Uri = uri;
    }

    @Override
    public void buildRenderers(Player player) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", m_UserAgent);
        player.setDataSource(m_Context, m_Uri, headers);
    }

    @Override
    public void cancel() {
    }
}
