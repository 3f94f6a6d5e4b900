// Stand-in for ExoPlayer 1.x's ApicFrame (not served by any registry): an attached picture.
package com.google.android.exoplayer.metadata.id3;

public final class ApicFrame extends Id3Frame {
    public final String mimeType;
    public final String description;
    public final byte[] pictureData;

    public ApicFrame(String mimeType, String description, byte[] pictureData) {
        super("APIC");
        this.mimeType = mimeType;
        this.description = description;
        this.pictureData = pictureData;
    }
}
