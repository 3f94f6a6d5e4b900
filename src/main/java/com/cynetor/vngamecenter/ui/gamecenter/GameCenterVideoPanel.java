/*
 * Video panel for game center content that can start from a direct URL, a play, a score or a play
 * guid. When it has no URL, activate derives a play URL and loadPlay queues a Game.Play request.
 * The response listener then stores the fetched play and calls tryPlay, and playAllowed hands that
 * play's video feeds to the player. A Meridian listener, held between activate and deactivate,
 * retries playback when the location type changes, since that type feeds isGeoSatisfied. The
 * static create factory maps JSON params to the matching constructor.
 */
package com.cynetor.vngamecenter.ui.gamecenter;

import android.content.Context;
import android.widget.ProgressBar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.cynetor.vncoredata.data.http.Requests;
import com.cynetor.vncoredata.utils.Utils;
import com.cynetor.vncoreui.data.UIConfigs;
import com.cynetor.vngamecenter.data.Game;
import com.cynetor.vngamecenter.data.GameStats;
import com.cynetor.vnlocationservice.Meridian;
import com.cynetor.vnlocationservice.venues.Venues;
import com.cynetor.vnshared.data.events.Events;

import org.json.JSONObject;

public class GameCenterVideoPanel extends VideoContentPanel {

    // ====================================================================================================
    // Constructor region

    public GameCenterVideoPanel(Context context, String url, boolean live, boolean geoBlocked) {
        super(context, url, live, geoBlocked);
        // Only panels built from a play, score, guid or a JSON with video_type get the game center
        // title; the live and redzone panels that create builds also come through here, so they
        // take the generic video title.
        m_GameCenter = false;
    }

    public GameCenterVideoPanel(Context context, String playGuid) {
        // No URL is passed, so activate resolves one from the guid; geo blocking follows the
        // config's game center setting instead of a caller flag.
        super(context,null, false, UIConfigs.getInstance().getConfig().geoBlockGameCenter() );
        this.playGuid = playGuid;
        m_GameCenter = true;
    }

    public GameCenterVideoPanel(Context context, Game.Play play) {
        super(context,null, false, UIConfigs.getInstance().getConfig().geoBlockGameCenter() );
        this.play = play;
        m_GameCenter = true;
    }

    public GameCenterVideoPanel(Context context, GameStats.Score score) {
        super(context, null, false, UIConfigs.getInstance().getConfig().geoBlockGameCenter() );
        this.score = score;
        m_GameCenter = true;
    }

    public GameCenterVideoPanel(Context context, Object params) {
        super(context, params);
        // Only the presence of the video_type key matters here, not its value.
        if (params instanceof JSONObject && ((JSONObject)params).has("video_type") == true) {
            m_GameCenter = true;
        }
    }

    // ====================================================================================================
    // Members region

    protected Request<?> request = null;

    // ====================================================================================================
    // Methods region

    @Override
    public String getTitle() {
        // Falls back in two steps: first the game center config string (game center panels only),
        // then the generic video config string, which defaults to "Video". Example: a score panel
        // with no title and no game center string gets the panel_title_video value.
        String title = this.title;
        if (Utils.Str.lenght(title) <= 0) {
            if (m_GameCenter == true) {
                title = UIConfigs.getConfigContentString("panel_title_gamecenter_video", null);
            }
            if (Utils.Str.lenght(title) <= 0) {
                title = UIConfigs.getConfigContentString("panel_title_video","Video");
            }
        }
        return title;
    }

    @Override
    protected void doLayout(int width, int height) {
        super.doLayout(width, height);
        if (progressBar != null) {
            // Both specs are 0, which means UNSPECIFIED, so the bar reports its natural size; that
            // size is doubled and centered. Example: in a 400x300 panel a 24px bar becomes 48x48
            // at (176, 126).
            progressBar.measure(0, 0);
            int pbW = progressBar.getMeasuredWidth() * 2;
            int pbH = progressBar.getMeasuredHeight() * 2;
            int x = (width - pbW) / 2;
            int y = (height - pbH) / 2;
            progressBar.layout(x, y, x + pbW, y + pbH);
        }
    }

    @Override
    public void activate() {
        super.activate();
        // Added on every activate and removed in deactivate, so the two calls must stay paired.
        Meridian.getInstance().addListener(meridianListener);
        if (getUrl() == null) {
            String url = null;

            // Priority is the score's guid, then a play that still lacks videos, then a bare guid.
            // A play that already has videos needs no fetch, because playAllowed plays its feeds
            // directly.
            if (score != null) {
                url = Game.Play.getUrl(score.getPlayGuid());
            } else if (play != null && play.getVideos().size() == 0) {
                url = play.getUrl();
            } else if (playGuid != null) {
                url = Game.Play.getUrl(playGuid);
            }

            if (url != null) {
                loadPlay(url);
            }
        }
    }

    @Override
    public void deactivate() {
        super.deactivate();
        Meridian.getInstance().removeListener(meridianListener);
        if (request != null) {
            // Cancelling stops the response listener from storing a play and calling tryPlay once
            // the panel is inactive. Clearing the field lets the next activate start fresh.
            request.cancel();
            request = null;
        }
    }

    // ====================================================================================================
    // Override region

    @Override
    protected boolean isGeoSatisfied() {
        // Satisfied when the user is inside a venue or when Meridian reports any location type
        // other than UNKNOWN; the null check covers the Venues singleton being absent.
        return ((Venues.getInstance()!= null && Venues.getInstance().getInsideVenue() != null) || Meridian.getInstance().getLocationType() != Meridian.LocationType.UNKNOWN );
    }

    @Override
    public boolean hasUrlData() {
        // Only a score and a play without videos are checked here. With neither of them, or with a
        // play that already has videos, the result is the base class answer.
        boolean hasData = true;
        boolean hasUrlData = super.hasUrlData();
        if (hasUrlData == false) {
            String url = null;

            if (score != null) {
                url = Game.Play.getUrl(score.getPlayGuid());
            } else if (play != null && play.getVideos().size() == 0) {
                url = play.getUrl();
            }

            if (url == null) {
                hasData = false;
            }
        }
        return hasData;
    }

    @Override
    public String getAnalyticsPanelName() {
        return "VNGameCenterVideoPanel";
    }

    // ====================================================================================================
    // Private region

    private void loadPlay(String url) {
        // Hides any earlier error and shows the spinner before queueing; the request is kept in
        // the field so deactivate can cancel it.
        if (url != null) {
            hideError();
            showProgress(true);
            Requests.getInstance().getQueue().add(request = new Game.Play.Request(url, responseListener));
        }
    }
    private ProgressBar progressBar;
    private String playGuid;
    private Game.Play play;
    private GameStats.Score score;

    protected void showProgress(boolean show) {
        // Repeated calls with the same flag do nothing, because the bar is created only when
        // absent and removed only when present.
        if (show == true && progressBar == null) {
            addView(progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall));
            doLayout();
        } else if (show == false && progressBar != null) {
            removeView(progressBar);
            progressBar = null;
        }
    }

    @Override
    protected void playAllowed() {
        // A play with feeds is played here directly under its guid; otherwise the base class plays
        // its URL.
        if (play != null && play.getVideos().size() > 0) {
            Events.VideoFeeds feeds = play.getVideos();
            video.setPlayGuid(play.getGuid());
            video.play(feeds);

            // Camera controls are set only when there are several feeds, using the index the
            // player picked after play(feeds). Example: with 3 feeds and index 1, setCameras(3, 1)
            // runs and the multi flag comes from feeds.get(1).
            if (feeds.size() > 1) {
                int index = video.getFeedIndex();
                Events.VideoFeed feed = feeds.get(index);
                controls.setIsMulti(feed.isMulti());
                controls.setCameras(feeds.size(), index);
            }

        } else {
            super.playAllowed();
        }
    }

    // ====================================================================================================
    // Listener region

    private Response.Listener<Game.Play> responseListener = new Response.Listener<Game.Play>() {
        @Override
        public void onResponse(Game.Play play) {
            // Clearing request first marks the load as done, so deactivate has nothing to cancel.
            // The fetched play replaces any earlier one, and its feeds become available to
            // playAllowed.
            request = null;
            GameCenterVideoPanel.this.play = play;
            showProgress(false);
            updateContentVisibility();
            tryPlay();
        }
    };

    private boolean m_GameCenter;

    private Meridian.Listener meridianListener = new Meridian.Listener() {
        @Override
        public void onLocationTypeChanged() {
            // A location type change can flip isGeoSatisfied, so playback is retried.
            tryPlay();
        }
    };

    // ====================================================================================================
    // Static region

    public static GameCenterVideoPanel create(Context context, Object params) {
        // A recognised video_type picks the play or URL constructor; otherwise a play_guid picks
        // the guid constructor. Anything else (an unknown type, no keys, or non-JSON params) ends
        // in the params constructor.
        GameCenterVideoPanel panel = null;
        if (params instanceof JSONObject) {
            JSONObject json = (JSONObject)params;
            String videoType = json.optString("video_type");
            String playGuid = json.optString("play_guid");
            if (Utils.Str.isNotEmpty(videoType) == true) {
                switch (videoType) {
                    case "last_play": {
                        String source = ((JSONObject) params).optString("source");
                        if (source != null) {
                            // try to lookup for play
                            Game.Play play = null;
                            // Searches the recent plays for one whose guid equals source; the
                            // first match wins.
                            Game.Plays recentPlays = Game.getInstance().getRecentPlays();
                            for (Game.Play iter : recentPlays) {
                                if (iter.getGuid() != null && iter.getGuid().equals(source)) {
                                    play = iter;
                                    break;
                                }
                            }

                            if (play != null) {
                                panel = new GameCenterVideoPanel(context, play);
                                // The matched-play panel skips setParams, unlike the other
                                // branches.
                                break;
                            }
                        }
                    }
                    // no matching play: falls through to the video url of this type
                    case "live":
                    case "redzone": {
                        // After a fall-through from last_play, videoType is still "last_play", so
                        // that type's URL is used. Both live and geo_blocked default to true when
                        // absent.
                        String url = Game.getInstance().getVideoUrl(videoType);
                        boolean live = json.optBoolean("live", true);
                        boolean geoBlocked = json.optBoolean("geo_blocked", true);
                        panel = new GameCenterVideoPanel(context, url, live, geoBlocked);
                        panel.setParams(json);
                        break;
                    }
                }
            } else if (Utils.Str.isNotEmpty(playGuid) == true) {
                panel = new GameCenterVideoPanel(context, playGuid);
                panel.setParams(json);
            }
        }

        if (panel == null) {
            panel = new GameCenterVideoPanel(context, params);
        }
        return panel;
    }
}
