/*
 * Keeps the latest news updates for the current game, fetched from the URL that Game.Updates
 * supplies. load sends at most one request at a time. A good reply replaces the stored updates and
 * tells listeners through onNewsChanged on the UI thread, and then the status is set. It loads
 * when it goes online and on every refresh; the panels read getUpdates and subscribe through the
 * Listener class.
 */
package com.cynetor.vngamecenter.data;

import android.app.Application;

import com.android.volley.Response;
import com.cynetor.vncoredata.data.DataActivity;
import com.cynetor.vncoredata.data.User;
import com.cynetor.vncoredata.data.http.Http;
import com.cynetor.vncoredata.data.http.Requests;

/**
 * The game's news updates from the game host's "updates" ({"updates":[{title,text,photo_url,time}]}),
 * newest first as the host sends them.
 */
public class News extends DataActivity {

    /**
     * Listener type reported through getListenerClass; onNewsChanged is the method name that load
     * passes to the notifier.
     */
    public static class Listener extends DataActivity.Listener {
        public void onNewsChanged() {}
    }

    protected static News g_Instance = null;

    /**
     * Null until the first good reply; a failed reply keeps the previous updates.
     */
    private Game.Updates m_Updates = null;
    private Http.JsonRequest m_Request = null;

    public static News initInstance(Application context) {
        g_Instance = new News(context);
        return g_Instance;
    }

    public static News getInstance() {
        return g_Instance;
    }

    private News(Application context) {
        super(context);
    }

    @Override
    protected Class<Listener> getListenerClass() {
        return Listener.class;
    }

    @Override
    public void initOnline(boolean online) {
        super.initOnline(online);
        if (online) {
            load();
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        load();
    }

    public Game.Updates getUpdates() {
        return m_Updates;
    }

    public void load() {
        String url = Game.Updates.getUrl();
        // With no URL or a pending request, the call returns with no new request and no status
        // change, and the caller gets no notice.
        if (url == null || m_Request != null) {
            return;
        }
        m_Request = new Http.JsonRequest(url, User.getInstance().getAppAuthProvider(), new Response.Listener<Http.ObjectQueryResponse>() {
            @Override
            public void onResponse(Http.ObjectQueryResponse response) {
                // Cleared first so that a reload started by a listener can go out.
                m_Request = null;
                if (response.getResponseCode() == 200 && response.getObject() != null) {
                    m_Updates = new Game.Updates(response.getObject().optJSONArray(Game.Updates.getName()));
                    // Listeners hear of a change on every good reply, even when the content is
                    // unchanged.
                    notifyListenersOnUiThread("onNewsChanged");
                }
                // 3 when any updates are held, from this or an earlier load; 4 only when none has
                // ever loaded.
                setStatus(m_Updates != null ? 3 : 4);
            }
        });
        Requests.getInstance().getQueue().add(m_Request);
        setStatus(2);
    }
}
