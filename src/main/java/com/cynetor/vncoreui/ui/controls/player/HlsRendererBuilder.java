/*
 * Gives a Player an HLS stream. buildRenderers parses the stored URL string into a Uri on each
 * call and passes it to Player.setDataSource with a header map holding only User-Agent. Nothing is
 * left pending, so cancel does nothing.
 */
package com.cynetor.vncoreui.ui.controls.player;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * HLS streams (.m3u8 playlists), which the platform player reads itself; fetched with the given
 * user agent.
 */
public class HlsRendererBuilder implements Player.RendererBuilder {

    private final Context m_Context;
    private final String m_UserAgent;
    private final String m_Url;

    public HlsRendererBuilder(Context context, String userAgent, String url) {
        m_Context = context;
        m_UserAgent = userAgent;
        m_Url = url;
    }

    @Override
    public void buildRenderers(Player player) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", m_UserAgent);
        player.setDataSource(m_Context, Uri.parse(m_Url), headers);
    }

    @Override
    public void cancel() {
    }
}
