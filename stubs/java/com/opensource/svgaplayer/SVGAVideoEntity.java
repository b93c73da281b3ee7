// Stand-in for SVGAPlayer-Android's SVGAVideoEntity: a decoded source with a fixed plain frame size, fps and length.
package com.opensource.svgaplayer;

import com.opensource.svgaplayer.utils.SVGARect;

public class SVGAVideoEntity {

    private final SVGARect videoSize = new SVGARect(500, 500);
    private final int fps = 15;
    private final int frames = 45;
    SVGAVideoEntity() {
    }

    public int getFPS() {
        return fps;
    }

    public SVGARect getVideoSize() {
        return videoSize;
    }

    public int getFrames() {
        return frames;
    }
}
