/*
 * Sizes a GL surface to keep an aspect ratio set through setAspectRatio by shrinking one side of
 * the space the parent offers. Until both ratio parts are nonzero, onMeasure keeps the offered
 * width and height. setAspectRatio stores the ratio and requests a layout, which runs onMeasure
 * again. getLocalWidth and getLocalHeight log and return the laid-out size.
 */
package com.yj.livestream.util.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;

import com.yj.common.util.LogUtils;

public class RoundSurfaceView extends GLSurfaceView {
    private static final String TAG = RoundSurfaceView.class.getCanonicalName();
    /**
     * Size from the last onMeasure, overwritten with the fitted size once a ratio is set.
     */
    private int width, height;
    /**长宽比，默认为0，即未设置*/
    private int mRatioWidth = 0;
    private int mRatioHeight = 0;
    public RoundSurfaceView(Context context) {
        this(context, null);
    }

    public RoundSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // SurfaceView skips onDraw by default, and clearing this flag lets the view draw.
        setWillNotDraw(false);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        LogUtils.e("width " + width + " height " + height + " mRatioWidth " + mRatioWidth + " mRatioHeight " + mRatioHeight);
        if (mRatioWidth == 0 || mRatioHeight == 0) setMeasuredDimension(width, height);
        else {
            // Integer math truncates. With 1080x1920 offered and a 16:9 ratio, 1920*16/9 = 3413 >
            // 1080, so height becomes 1080*9/16 = 607. With 1920x1080 and 4:3, 1080*4/3 = 1440 is
            // not above 1920, so width becomes 1440.
            if (width < height * mRatioWidth / mRatioHeight) {
                height = width * mRatioHeight / mRatioWidth;
                Log.e(TAG, "实际宽度小于预设宽度 width, height " + width +"," + height);
            } else {
                width = mRatioWidth * height / mRatioHeight;
                Log.e(TAG, "实际宽度不小于预设宽度 width, height " + width +"," + height);
            }
            setMeasuredDimension(width, height);
        }
    }
    public int getLocalHeight() {
        Log.e(TAG, "获取 glsurfaceview 高度 " + getHeight());
        return getHeight();
    }

    public int getLocalWidth() {
        Log.e(TAG, "获取 glsurfaceview 宽度 " + getWidth());
        return getWidth();
    }

    /**
     * The arguments are a ratio, not pixels, so 16,9 and 32,18 fit the same. Zero is accepted and
     * turns the ratio off, and only negative values throw.
     */
    public void setAspectRatio(int width, int height) {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("长宽参数不能为负");
        } else {
            mRatioHeight = height;
            mRatioWidth = width;
            requestLayout();
        }
    }
}
