// Stand-in for ExoPlayer 1.x's TextInformationFrame (not served by any registry).
package com.google.android.exoplayer.metadata.id3;

public final class TextInformationFrame extends Id3Frame {
    public final String description;

    public TextInformationFrame(String id, String description) {
        super(id);
        this.description = description;
    }
}
