/*
 * Renders a background bitmap scaled by sx and sy, then each Component in list order, so later
 * entries cover earlier ones. Type 0 is text placed by its own x, y, scale and rotation, and any
 * other type is a bitmap drawn through its own matrix. A first finger down hit-tests the list and
 * moves the hit component to the end; one finger then drags it and two fingers scale and rotate
 * it. In edit mode, drags and pinches are ignored, and tapping a text sends its string to OnEdit
 * and keeps its index for updateText.
 */
package com.yj.livestream.util.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.yj.common.network.bean.Component;
import com.yj.common.util.LogUtils;
import com.yj.livestream.R;
import com.yj.livestream.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class PosterView extends View {

    private Paint paint;
    private TextPaint textPaint;
    private Bitmap bitmap;
    /**
     * Scale factors for the background, used only when bgMatrix is first built.
     */
    private float sx = 1.0f;
    private float sy = 1.0f;
    private Matrix bgMatrix;

    private MODE mode;
    private PointF point;
    private Matrix currentMatrix;
    private Component current;
    /**
     * Finger distance and angle taken at the second finger down; pinch moves are measured against
     * them.
     */
    private float distance;
    private float rotation;
    private long now;

    private List<Component> componentList;

    private boolean edit = false;

    /**
     * Index of the text chosen for editing, or -1 for none. While it is not -1, a finger down is
     * ignored.
     */
    private int currentIndex = -1;

    private OnEdit onEdit;

    /**
     * Leaving edit mode forgets the chosen text and resets init, so the next updateText call is
     * swallowed.
     */
    public void setEdit(boolean edit) {
        this.edit = edit;
        if (!edit) {
            currentIndex = -1;
            init = false;
        }
    }

    /**
     * False means the next updateText call only sets this flag and returns without changing any
     * text.
     */
    private boolean init = false;

    public PosterView(Context context) {
        this(context, null);
    }

    public PosterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PosterView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PosterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mode = MODE.NONE;
        point = new PointF();
        currentMatrix = new Matrix();
        init();
    }

    void init() {
        paint = new Paint();
        textPaint = new TextPaint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(50.0f);
        textPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (bitmap != null) {
            // Built on the first draw from the sx and sy in effect then, and reused by every later
            // draw.
            if (bgMatrix == null) {
                bgMatrix = new Matrix();
                bgMatrix.postScale(sx, sy);
            }
            canvas.drawBitmap(bitmap, bgMatrix, paint);
        }

        if (componentList != null) {
            for (Component component : componentList) {
                switch (component.getType()) {
                    case 0: {
                        canvas.save();
                        Rect rect = new Rect();
                        // Text size is the base 50 times the component's scale. The canvas rotates
                        // about the view center, not about the text itself.
                        textPaint.setTextSize(50.0f * component.getScale());
                        textPaint.getTextBounds(component.getText(), 0, component.getText().length(), rect);
                        float cx = getWidth() / 2.0f;
                        float cy = getHeight() / 2.0f;
                        canvas.rotate(component.getRotation(), cx, cy);
                        // Subtracting the bounds' left and top makes x and y the top-left corner
                        // of the text box rather than its baseline.
                        canvas.drawText(component.getText(), -rect.left + component.getX(), -rect.top + component.getY(), textPaint);
                        canvas.restore();
                    }
                    break;
                    default: {
                        canvas.drawBitmap(component.getBitmap(), component.getMatrix(), paint);
                    }
                    break;
                }
            }
        }
    }

    /**
     * 计算两个触摸点之间的距离
     */
    public float distance(MotionEvent event) {
        // Needs at least two pointers, since index 1 is read.
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 计算两个触摸点的中点
     */
    public PointF mid(MotionEvent event) {
        float midx = event.getX(1) + event.getX(0);
        float midy = event.getY(1) + event.getY(0);
        return new PointF(midx / 2, midy / 2);
    }

    public float rotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        // The angle runs from finger 1 to finger 0, in degrees from -180 to 180.
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking drops the pointer index bits, so ACTION_POINTER_DOWN and UP match whichever
        // finger caused them.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {

                // componentList must have been set or added to before the first touch, because
                // size() is called on it here.
                if (currentIndex == -1) {
                    mode = MODE.DRAG;

                    // With nothing picked yet, the last component in the list, which is drawn on
                    // top, becomes current.
                    if (current == null && componentList.size() > 0) {
                        current = componentList.get(componentList.size() - 1);
                    }

                    boolean hit = false;
                    // set only when a text was handed to the edit callback
                    boolean editHit = false;

                    // Every component is tested, and later hits overwrite earlier ones, so the
                    // topmost hit wins.
                    for (Component component : componentList) {
                        switch (component.getType()) {
                            case 0: {
                                Rect rect = new Rect();
                                textPaint.setTextSize(50.0f);
                                textPaint.getTextBounds(component.getText(), 0, component.getText().length(), rect);
                                LogUtils.e("x " + component.getX() + " y " + component.getY() + " scale " + component.getScale());
                                LogUtils.e("width " + rect.width() + " height " + rect.height());
                                // The box is measured at the base size and grown about its center.
                                // For x 200, width 100 and scale 1.5, afterX is ceil(200 - 25) =
                                // 175 and the right edge is 175 + 150 = 325.
                                int afterX = (int) Math.ceil(component.getX() - (rect.width() * (component.getScale() - 1.0f) / 2));
                                int afterY = (int) Math.ceil(component.getY() - (rect.height() * (component.getScale() - 1.0f) / 2));
                                LogUtils.e("after x " + afterX);
                                LogUtils.e("after y " + afterY);
                                Rect hitRect = new Rect(afterX,
                                        afterY,
                                        (int) Math.ceil(afterX + rect.width() * component.getScale()),
                                        (int) Math.ceil(afterY + rect.height() * component.getScale()));
                                LogUtils.e("top " + hitRect.top + " left " + hitRect.left + " bottom " + hitRect.bottom + " right " + hitRect.right);
                                LogUtils.e("eventX " + event.getX() + " eventY " + event.getY());
                                if (hitRect.contains((int) event.getX(), (int) event.getY())) {
                                    LogUtils.e("on text");
                                    current = component;
                                    hit = true;
                                    if (edit && onEdit != null) {
                                        onEdit.editText(component.getText());
                                        editHit = true;
                                    }
                                }
                            }
                            break;
                            default: {

                                float[] values = new float[9];
                                Bitmap bitmap = component.getBitmap();
                                component.getMatrix().getValues(values);
                                float x = values[Matrix.MTRANS_X];
                                float y = values[Matrix.MTRANS_Y];
                                // Image bounds come only from the matrix translation and scale
                                // entries times the bitmap size.
                                float width = values[Matrix.MSCALE_X] * bitmap.getWidth();
                                float height = values[Matrix.MSCALE_Y] * bitmap.getHeight();

                                if (new Rect((int) x, (int) y, (int) (x + width), (int) (y + height)).contains((int) event.getX(), (int) event.getY())) {
                                    LogUtils.e("on img");
                                    current = component;
                                    hit = true;
                                }
                            }
                            break;
                        }
                    }
                    // Moving the hit component to the end draws it on top and makes it win the
                    // next hit test.
                    if (hit) {
                        componentList.remove(current);
                        componentList.add(current);
                    }
                    if (edit && editHit) {
                        // The text was just moved to the end, so its index is the last one.
                        currentIndex = componentList.size() - 1;
                    }
                    if (current != null && current.getType() == 1) {
                        currentMatrix.set(current.getMatrix());
                        current.getMatrix().set(currentMatrix);
                    }
                    // Start point for drag offsets.
                    point.set(event.getX(), event.getY());
                }
            }
            break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                if (!edit && current != null) {
                    mode = MODE.ZOOM;
                    rotation = rotation(event);
                    // Start values for the pinch.
                    distance = distance(event);
                    // If the fingers are 10 pixels apart or less, the midpoint and saved matrix
                    // are left as they were.
                    if (distance > 10f) {
                        current.setMinPoint(mid(event));
                        if (current.getType() == 1) {
                            currentMatrix.set(current.getMatrix());
                        }
                    }
                    // A text goes on from the scale and rotation an earlier pinch left it at.
                    if (current.getType() == 0) {
                        // For example, a text already at scale 2 with the fingers 200 apart stores
                        // 100. Spreading to 300 gives 300 / 100 = 3, which is the old scale times
                        // 1.5.
                        rotation -= current.getRotation();
                        distance /= current.getScale();
                    }
                }
            }
            break;
            case MotionEvent.ACTION_POINTER_UP: {
                if (!edit) {
                    // With mode NONE, moves of the finger still down do nothing until a new
                    // gesture starts.
                    mode = MODE.NONE;
                    LogUtils.e("手指离开屏1");
                }
            }
            break;
            case MotionEvent.ACTION_UP: {
                if (!edit) {
                    LogUtils.e("手指离开屏");
                }
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                if (!edit && current != null) {
                    if (mode == MODE.DRAG) {
                        float x = event.getX() - point.x;
                        float y = event.getY() - point.y;
                        // Image offsets are measured from the down point and applied to the saved
                        // matrix, so they do not add up. Text instead adds each move's offset and
                        // resets point on every move.
                        if (current.getType() == 1) {
                            current.getMatrix().set(currentMatrix);
                            current.getMatrix().postTranslate(x, y);
                        } else {
                            // The offset is divided by the scale, so at scale 2 a 40-pixel finger
                            // move shifts the text by 20.
                            current.setX(current.getX() + x / current.getScale());
                            current.setY(current.getY() + y / current.getScale());
                            point.set(event.getX(), event.getY());
                        }
                    } else if (mode == MODE.ZOOM) {
                        float distance = distance(event);
                        // Rotation is relative to the angle at the second finger down (for a text,
                        // less the rotation it had then).
                        float rotation = rotation(event) - this.rotation;
                        // Rotation is applied even when the fingers are too close to rescale.
                        current.setRotation(rotation);
                        if (distance > 10f) {
                            // Scale is relative to the start distance: from 200 to 300 gives 1.5.
                            // For an image it is applied to the saved matrix about the stored
                            // midpoint.
                            float scale = distance / this.distance;
                            current.setScale(scale);
                            if (current.getType() == 1) {
                                current.getMatrix().set(currentMatrix);
                                current.getMatrix().postScale(scale, scale, current.getMinPoint().x, current.getMinPoint().y);
                                current.getMatrix().postRotate(rotation, current.getMinPoint().x, current.getMinPoint().y);
                            }
                        }
                    }
                }
            }
            break;
        }
        // Every event redraws, and returning true keeps the rest of the gesture coming to this
        // view.
        postInvalidate();
        return true;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        postInvalidate();
    }

    /**
     * The new sx and sy take effect only if bgMatrix has not yet been built by a draw.
     */
    public void setBitmap(Bitmap bitmap, float sx, float sy) {
        this.bitmap = bitmap;
        this.sx = sx;
        this.sy = sy;
        postInvalidate();
    }

    public void setComponentList(List<Component> componentList) {
        this.componentList = componentList;
        postInvalidate();
    }

    public void setOnEdit(OnEdit onEdit) {
        this.onEdit = onEdit;
    }

    public void addComponent(Component component) {
        // The list is created on the first add.
        if (componentList == null) {
            componentList = new ArrayList<>();
        }
        componentList.add(component);
        postInvalidate();
    }

    /**
     * After setEdit(false), the first call only sets init. After that, a call with no chosen text
     * shows a toast, and otherwise it replaces the text at currentIndex and redraws.
     */
    public void updateText(String text) {
        if (currentIndex == -1 && init) {
            Utils.showToast(getContext(), R.string.wrong_index);
            return;
        }
        if (!init) {
            init = true;
            return;
        }
        LogUtils.e("currentIndex " + currentIndex);
        componentList.get(currentIndex).setText(text);
        postInvalidate();
    }

    /**
     * 触摸状态枚举
     */
    private enum MODE {
        NONE,//无状态
        DRAG,// 拖动
        ZOOM,//缩放
    }

    /**
     * Receives the string of a text component tapped while in edit mode.
     */
    public interface OnEdit {
        void editText(String text);
    }
}
