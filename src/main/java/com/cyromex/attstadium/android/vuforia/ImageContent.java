/*
 * Image content for a named target; it never loops, since both constructors pass false for
 * looping, and the short form takes the default offsets and scale.
 */
package com.cyromex.attstadium.android.vuforia;

public class ImageContent extends Content {
    public ImageContent(String targetName, String contentUrl) {
        super(targetName, contentUrl, Type.IMAGE);
    }

    public ImageContent(String targetName, String contentUrl,
                        float offsetX, float offsetY, float offsetZ,
                        float scaleFactor) {
        super(targetName,
                contentUrl,
                Type.IMAGE,
                offsetX,
                offsetY,
                offsetZ,
                scaleFactor,
                false);
    }

}
