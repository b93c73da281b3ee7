/*
 * Flips camera frames horizontally when mirroring is on, by changing the transform matrix before
 * the base filter draws with it; the default fragment shader is kept.
 */
package com.yj.livestream.util.camera_view;

import android.opengl.Matrix;

import androidx.annotation.NonNull;

import com.otaliastudios.cameraview.filter.BaseFilter;

public class MirrorFilter extends BaseFilter {

    boolean isMirrored = false;

    public void setMirrored(boolean mirrored) {
        this.isMirrored = mirrored;
    }

    @Override
    protected void onPreDraw(long timestampUs, @NonNull float[] transformMatrix) {
        if (isMirrored) {
            // Both calls post-multiply, so a coordinate is first shifted by -1 and then rotated
            // 180° about Y, which maps x to 1-x: 0.25 becomes -0.75, then 0.75.
            Matrix.rotateM(transformMatrix, 0, 180f, 0f, 1f, 0f);
            Matrix.translateM(transformMatrix, 0, -1f, 0f, -1f);
        }
        super.onPreDraw(timestampUs, transformMatrix);
    }

    @Override
    protected void onDraw(long timestampUs) {
        super.onDraw(timestampUs);
    }

    @Override
    protected void onPostDraw(long timestampUs) {
        super.onPostDraw(timestampUs);
    }

    @NonNull
    @Override
    public String getFragmentShader() {
        return createDefaultFragmentShader();
    }
}
