/*
 * Draws outlined text. onDraw strokes the text with its own paint, centred at the baseline, and
 * then lets the normal TextView drawing fill it on top. The outline colour comes from a layout
 * attribute or from setStrokeColor, and its width is fixed. setTextSize, setAlpha and setTypeface
 * copy each change onto the stroke paint so the outline follows the fill.
 */
package com.yj.livestream.util.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.yj.common.util.LogUtils;
import com.yj.livestream.R;

/**
 * 描边TextView
 **/
public class StrokeTextView extends AppCompatTextView {
    private static final String TAG = StrokeTextView.class.getCanonicalName();
    private TextPaint mStrokePaint; // 描边画笔
    private int strokeColor = 16777215; //描边颜色
    private int strokeWidth = 10; //描边宽度

    public StrokeTextView(Context context) {
        this(context, null);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (attrs != null) {
            // Only index 0 of the styleable is read, as the colour. A missing value keeps the
            // default.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.strokeTextview);
            try {
                strokeColor = a.getColor(0, 16777215);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                a.recycle();
            }
        }

        // init runs after super, so overrides that super construction calls see a null paint.
        // setAlpha and setTypeface check for that.
        init();
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        // Depends on init having created the paint.
        mStrokePaint.setColor(strokeColor);
        invalidate();
    }

    void init() {
        // The null check makes repeated calls create the paint only once.
        if (null == mStrokePaint) {
            mStrokePaint = new TextPaint();
            mStrokePaint.setAntiAlias(true);
            // Read from the TextView, which already holds any size the layout set.
            mStrokePaint.setTextSize(getTextSize());
            mStrokePaint.setColor(strokeColor);
            mStrokePaint.setStyle(Paint.Style.STROKE);
            mStrokePaint.setStrokeWidth(strokeWidth);
            mStrokePaint.setDither(true);
            // Centre alignment pairs with onDraw, which passes the view's horizontal middle as x.
            mStrokePaint.setTextAlign(Paint.Align.CENTER);
        }
    }


    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        LogUtils.e(TAG + " setText");
        super.setText(text, type);
    }

    @Override
    public void setTextSize(float size) {
        LogUtils.e(TAG + " setTextSize");
        super.setTextSize(size);
        // getTextSize returns pixels after unit conversion, so the outline gets the same scaled
        // size as the fill.
        mStrokePaint.setTextSize(getTextSize());
    }

    @Override
    public void setAlpha(float alpha) {
        LogUtils.e(TAG + " setAlpha");
        super.setAlpha(alpha);
        // The view alpha 0..1 is mirrored onto the paint as 0..255, for example 0.5 -> 128. A
        // layout's alpha is set during super construction, before init creates the paint.
        if (null != mStrokePaint)
            mStrokePaint.setAlpha(Math.round(getAlpha() * 255));
    }

    @Override
    public void setTypeface(Typeface tf) {
        LogUtils.e(TAG + " setTypeface");
        if (null != mStrokePaint)
            mStrokePaint.setTypeface(tf);

        super.setTypeface(tf);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        LogUtils.e(TAG + " onDraw");
        String text = getText().toString();// 描边
        int baseline = getBaseline();
        // x is the middle of the view, for example 150 for a width of 300. Drawing before super
        // means the fill covers the inner half of the stroke.
        canvas.drawText(text, getWidth() / 2, baseline, mStrokePaint);
        super.onDraw(canvas);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        LogUtils.e(TAG + " onMeasure");
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
