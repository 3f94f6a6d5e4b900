package com.weltazo.wflibrary.map;

import com.weltazo.wflibrary.api.Api;

@Api
public interface WFOnUserFollowListener {

    /** An anonymous listener which will do nothing */
    @Api
    public static final WFOnUserFollowListener NULL = new WFOnUserFollowListener() {

        @Override
        @Api
        public void onFollow(boolean isFollowing) {
            // DO NOTHING
        }
    };

    /**
     * isFollowing gives the follow state after the change.
     */
    @Api
    public void onFollow(boolean isFollowing);
}
