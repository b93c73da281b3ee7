/*
 * Keeps one layer's editable state: position, scale, rotation, optional text, URL and bitmap, plus
 * a Matrix for drawing the bitmap. The setters for x, y, scale and rotation store plain numbers
 * and never touch the matrix. Code that moves an image layer must therefore change both the values
 * and the matrix to keep them in step.
 */
package com.yj.common.network.bean;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;

/**
 * One layer of a PosterView: type 0 draws text at x, y; type 1 draws the bitmap through the
 * matrix. A component is text until a bitmap is set.
 */
public class Component {
    /**
     * Starts at 0, and only setBitmap changes it, even when the bitmap passed is null.
     */
    private int type;
    private String text;
    private String url;
    private Bitmap bitmap;
    private float x;
    private float y;
    private float scale;
    private float rotation;
    /**
     * Final, and getMatrix returns this same object, so callers edit it in place.
     */
    private final Matrix matrix = new Matrix();
    /**
     * Null until setMinPoint is called; nothing here computes it.
     */
    private PointF minPoint;

    /**
     * The matrix starts translated to x, y, so an image starts at the same place a text would.
     */
    public Component(float x, float y, float scale, float rotation) {
        this.x = x;
        this.y = y;
        this.scale = scale;
        this.rotation = rotation;
        matrix.setTranslate(x, y);
    }

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        type = 1;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public PointF getMinPoint() {
        return minPoint;
    }

    public void setMinPoint(PointF minPoint) {
        this.minPoint = minPoint;
    }
}
