/*
 * Stand-in for the SVGA player's SVGADrawable (com.opensource.svgaplayer.SVGADrawable): draws the
 * current frame of an animation. With no frames decoded, a frame is the dynamic texts, drawn one
 * under another in the middle of the bounds.
 */
package com.opensource.svgaplayer;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

public class SVGADrawable extends Drawable {

    final SVGAVideoEntity videoItem;
    private final SVGADynamicEntity dynamicItem;

    public SVGADrawable(SVGAVideoEntity videoItem, SVGADynamicEntity dynamicItem) {
        this.videoItem = videoItem;
        this.dynamicItem = dynamicItem;
    }

    /**
     * Draws only the dynamic texts, unlike the library, which draws the current frame's decoded
     * sprites.
     */
    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float y = bounds.exactCenterY();
        for (String key : dynamicItem.texts.keySet()) {
            TextPaint paint = dynamicItem.paints.get(key);
            String text = dynamicItem.texts.get(key);
            canvas.drawText(text, bounds.exactCenterX() - paint.measureText(text) / 2, y, paint);
            y += paint.getTextSize();
        }
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
