/*
 * Stand-in for the SVGA player's SVGADynamicEntity (com.opensource.svgaplayer.SVGADynamicEntity):
 * the texts the app puts into an animation, by the key of the place they go.
 */
package com.opensource.svgaplayer;

import android.text.TextPaint;

import java.util.HashMap;
import java.util.Map;

public class SVGADynamicEntity {

    final Map<String, String> texts = new HashMap<>();
    final Map<String, TextPaint> paints = new HashMap<>();

    public void setDynamicText(String text, TextPaint paint, String key) {
        texts.put(key, text);
        paints.put(key, paint);
    }
}
