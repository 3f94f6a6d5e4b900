/*
 * Callback that receives a Path after it changes.
 */
package com.weltazo.wflibrary.directions;

public abstract class PathUpdateListener {

    public abstract void onPathUpdated(Path path);

    /**
     * Do-nothing listener to pass instead of null.
     */
    public static PathUpdateListener NULL = new PathUpdateListener() {
        public void onPathUpdated(Path path) {
        };
    };
}
