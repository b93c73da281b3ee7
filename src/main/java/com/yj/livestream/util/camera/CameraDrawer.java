/*
 * Draws the camera preview with OpenGL ES 2.0. onSurfaceCreated makes an external OES texture,
 * wraps it in a SurfaceTexture that frames are written into, and links the shader program.
 * onDrawFrame then latches the newest frame and draws it as one quad filling the view. The vertex
 * shader maps texture coordinates through the SurfaceTexture's transform matrix and scales the
 * quad by uScale, which center-crops and, for camera id 1, mirrors. getSurfaceTexture returns null
 * until onSurfaceCreated has run, and the setters only store values read at draw time.
 */
package com.yj.livestream.util.camera;

import android.content.res.Resources;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CameraDrawer implements GLSurfaceView.Renderer {
    private static final String VERTEX = "attribute vec4 aPos;\n"
            + "attribute vec4 aTex;\n"
            + "uniform mat4 uTexMatrix;\n"
            + "uniform vec2 uScale;\n"
            + "varying vec2 vTex;\n"
            + "void main() {\n"
            + "  gl_Position = vec4(aPos.xy * uScale, 0.0, 1.0);\n"
            + "  vTex = (uTexMatrix * aTex).xy;\n"
            + "}\n";
    /**
     * The extension line is required to use samplerExternalOES, the sampler type for
     * SurfaceTexture images.
     */
    private static final String FRAGMENT = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 vTex;\n"
            + "uniform samplerExternalOES sTexture;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(sTexture, vTex);\n"
            + "}\n";
    /**
     * Clip-space corners in triangle-strip order: bottom-left, bottom-right, top-left, top-right.
     */
    private static final float[] POS = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * Matching texture corners, which uTexMatrix then maps onto the frame.
     */
    private static final float[] TEX = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    /**
     * Direct buffers in native order, because glVertexAttribPointer reads them from native memory.
     */
    private final FloatBuffer posBuffer = toBuffer(POS);
    private final FloatBuffer texBuffer = toBuffer(TEX);
    private final float[] texMatrix = new float[16];
    private SurfaceTexture surfaceTexture;
    private int textureId;
    private int program;
    private int cameraId;
    /**
     * Zero until setPreviewSize is called, which skips the crop in onDrawFrame.
     */
    private int previewWidth, previewHeight;
    private int viewWidth, viewHeight;

    // The shaders are inline, so nothing is read from resources.
    public CameraDrawer(Resources resources) {
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    // Camera id 1 is the front camera, whose preview is shown mirrored.
    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int[] tex = new int[1];
        GLES20.glGenTextures(1, tex, 0);
        textureId = tex[0];
        // External textures take no mipmaps, so only linear filtering and clamp-to-edge wrapping
        // are set.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Made on the GL thread around the texture it feeds; updateTexImage must later run with
        // this same context current.
        surfaceTexture = new SurfaceTexture(textureId);
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT));
        GLES20.glLinkProgram(program);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        viewWidth = width;
        viewHeight = height;
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (surfaceTexture == null)
            return;
        // Latches the newest camera frame into the texture. Its transform can change from frame to
        // frame, so the matrix is fetched each time.
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(texMatrix);
        // Center-crop the preview into the view.
        float sx = 1f, sy = 1f;
        if (previewWidth > 0 && previewHeight > 0 && viewWidth > 0 && viewHeight > 0) {
            // A 4:3 preview (1.333) in a square view (1.0) gives sx 1.333, so the quad spans
            // -1.333 to 1.333 and an eighth of the width is cut off on each side. A taller preview
            // raises sy instead, and equal ratios keep both at 1.
            float preview = (float) previewWidth / previewHeight, view = (float) viewWidth / viewHeight;
            if (preview > view) sx = preview / view;
            else sy = view / preview;
        }
        // A negative x scale flips the image horizontally.
        if (cameraId == 1) sx = -sx;
        GLES20.glUseProgram(program);
        int aPos = GLES20.glGetAttribLocation(program, "aPos");
        int aTex = GLES20.glGetAttribLocation(program, "aTex");
        GLES20.glEnableVertexAttribArray(aPos);
        // Two floats per vertex; stride 0 means the data is tightly packed.
        GLES20.glVertexAttribPointer(aPos, 2, GLES20.GL_FLOAT, false, 0, posBuffer);
        GLES20.glEnableVertexAttribArray(aTex);
        GLES20.glVertexAttribPointer(aTex, 2, GLES20.GL_FLOAT, false, 0, texBuffer);
        // GLES 2.0 requires transpose to be false, and SurfaceTexture gives the matrix in
        // column-major order.
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0);
        GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "uScale"), sx, sy);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        // The sampler reads texture unit 0, where the texture was just bound.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTexture"), 0);
        // Four strip vertices make two triangles covering the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(aPos);
        GLES20.glDisableVertexAttribArray(aTex);
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private static FloatBuffer toBuffer(float[] data) {
        // 4 bytes per float, so the 8 values take 32 bytes.
        FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Position is reset to 0 after put, so GL reads from the first value.
        buffer.put(data).position(0);
        return buffer;
    }
}
