// Stand-in for SVGAPlayer-Android's SVGAImageView: steps the SVGADrawable's frames on the main looper, looping forever.
package com.opensource.svgaplayer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private SVGACallback callback;
    private boolean animating;
    private boolean clearsAfterDetached = true;
    private int frame;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            Drawable d = getDrawable();
            if (!(d instanceof SVGADrawable)) {
                animating = false;
                return;
            }
            SVGAVideoEntity entity = ((SVGADrawable) d).getVideoItem();
            int frames = entity.getFrames();
            if (frame >= frames) {
                frame = 0;
                if (callback != null) {
                    callback.onRepeat();
                }
            }
            if (callback != null) {
                callback.onStep(frame, (frame + 1) / (double) frames);
            }
            frame++;
            invalidate();
            handler.postDelayed(this, 1000L / entity.getFPS());
        }
    };

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    public void setClearsAfterDetached(boolean clearsAfterDetached) {
        this.clearsAfterDetached = clearsAfterDetached;
    }

    public boolean isAnimating() {
        return animating;
    }

    public void startAnimation() {
        handler.removeCallbacks(step);
        if (!(getDrawable() instanceof SVGADrawable)) {
            return;
        }
        frame = 0;
        animating = true;
        handler.post(step);
    }

    public void pauseAnimation() {
        stop();
        if (callback != null) {
            callback.onPause();
        }
    }

    private void stop() {
        handler.removeCallbacks(step);
        animating = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
        if (clearsAfterDetached) {
            setImageDrawable(null);
        }
    }
}
