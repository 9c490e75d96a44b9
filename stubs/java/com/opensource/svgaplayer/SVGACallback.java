/*
 * Stand-in for the SVGA player's SVGACallback (com.opensource.svgaplayer.SVGACallback): what
 * SVGAImageView tells the app while it plays.
 */
package com.opensource.svgaplayer;

public interface SVGACallback {

    void onPause();

    void onFinished();

    void onRepeat();

    void onStep(int frame, double percentage);
}
