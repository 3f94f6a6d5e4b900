/*
 * Describes one piece of AR content bound to a named target: its URL, whether it is an image or a
 * video, its x, y and z offsets, its scale factor and a looping flag, all fixed at construction.
 * Instances sort by target name.
 */
package com.cyromex.attstadium.android.vuforia;

public abstract class Content implements Comparable<Content> {

    /**
     * Defaults used by the short constructor: no offset, unit scale, no looping.
     */
    private static final float DEFAULT_SCALE_FACTOR = 1.0f;
    private static final float DEFAULT_OFFSET = 0;
    private static final boolean DEFAULT_LOOPING = false;

    public enum Type {
        IMAGE,
        VIDEO
    }

    /**
     * Package-private and final, so classes in this package read them directly and a Content never
     * changes after construction.
     */
    final String targetName;
    final String contentUrl;
    final Type type;

    final float offsetX;
    final float offsetY;
    final float offsetZ;

    final float scaleFactor;
    final boolean loopContent;

    public Content(String targetName, String contentUrl, Type type) {
        this(targetName, contentUrl, type,
                DEFAULT_OFFSET,
                DEFAULT_OFFSET,
                DEFAULT_OFFSET,
                DEFAULT_SCALE_FACTOR,
                DEFAULT_LOOPING);
    }

    public Content(String targetName, String contentUrl, Type type,
                   float offsetX, float offsetY, float offsetZ,
                   float scaleFactor, boolean loopContent) {

        this.targetName = targetName;
        this.contentUrl = contentUrl;
        this.type = type;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.offsetZ = offsetZ;
        this.scaleFactor = scaleFactor;
        this.loopContent = loopContent;
    }

    public String getTargetName() { return targetName; }

    public String getContentUrl() {
        return contentUrl;
    }

    public Type getType() { return type; }

    @Override
    public int compareTo(Content another) {
        return targetName.compareTo(another.targetName);
    }

    public boolean isVideoType() {
        return Type.VIDEO == type;
    }

    public boolean isImageType() {
        return Type.IMAGE == type;
    }

}
