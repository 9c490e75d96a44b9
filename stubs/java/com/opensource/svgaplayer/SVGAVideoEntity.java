/*
 * Stand-in for the SVGA player's SVGAVideoEntity (com.opensource.svgaplayer.SVGAVideoEntity): a
 * loaded animation file. The stand-in does not decode the file's frames; every animation plays as
 * one second of FRAMES frames at FPS.
 */
package com.opensource.svgaplayer;

public class SVGAVideoEntity {

    static final int FPS = 20;
    static final int FRAMES = 20;

    SVGAVideoEntity() {
    }
}
