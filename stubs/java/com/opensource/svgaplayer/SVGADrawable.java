// Stand-in for SVGAPlayer-Android's SVGADrawable: draws a plain translucent frame of the entity's size fitted to the bounds.
package com.opensource.svgaplayer;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class SVGADrawable extends Drawable {

    private final SVGAVideoEntity videoItem;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SVGADrawable(SVGAVideoEntity videoItem) {
        this.videoItem = videoItem;
        paint.setColor(0x66FFFFFF);
    }

    SVGAVideoEntity getVideoItem() {
        return videoItem;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        double w = videoItem.getVideoSize().getWidth();
        double h = videoItem.getVideoSize().getHeight();
        float scale = (float) Math.min(b.width() / w, b.height() / h);
        float dw = (float) (w * scale);
        float dh = (float) (h * scale);
        float left = b.left + (b.width() - dw) / 2;
        float top = b.top + (b.height() - dh) / 2;
        canvas.drawRect(left, top, left + dw, top + dh, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
