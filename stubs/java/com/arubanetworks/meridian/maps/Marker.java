// Stand-in for the Meridian indoor location SDK's map Marker (not served by any registry): position and
// name only, nothing is drawn.
package com.arubanetworks.meridian.maps;

import android.graphics.Bitmap;

public class Marker {
    private float x;
    private float y;
    private String name;
    private boolean showsCallout;
    private boolean collision = true;

    public Marker(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Bitmap getBitmap() {
        return null;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShowsCallout(boolean showsCallout) {
        this.showsCallout = showsCallout;
    }

    public void setCollision(boolean collision) {
        this.collision = collision;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void invalidate() {
    }
}
