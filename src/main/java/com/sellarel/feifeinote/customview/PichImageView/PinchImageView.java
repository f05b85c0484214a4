// 可双指缩放、双击缩放、拖动的 ImageView，并支持遮罩与外部矩阵动画（查看大图用）
package com.sellarel.feifeinote.customview.PichImageView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The drawn matrix is the fit-center matrix for the current drawable and view size, followed by
 * mOuterMatrix. Pinch, drag and double tap change only mOuterMatrix and keep its scale between 1
 * and MAX_SCALE. mMask optionally clips the drawing.
 */
public class PinchImageView extends ImageView {

    /**
     * A double-tap zoom animates over 200 ms to 2x, and a pinch cannot go past 4x the fitted size.
     */
    private static final long DOUBLE_TAP_TIME = 200L;
    private static final float DOUBLE_TAP_SCALE = 2f;
    private static final float MAX_SCALE = 4f;

    // 从缩略图页面传到大图页面的信息
    private static PinchImageInfo sBind;

    // 叠加在 fit-center 基础矩阵之上的外部矩阵
    private final Matrix mOuterMatrix = new Matrix();
    /**
     * Reused on every draw, so onDraw does not create a new Matrix each frame.
     */
    private final Matrix mDrawMatrix = new Matrix();
    // 遮罩（视图坐标），null 表示不裁剪
    private RectF mMask;
    /**
     * Kept so that starting a new mask or matrix animation can cancel the one still running.
     */
    private ValueAnimator mMaskAnimator;
    private ValueAnimator mMatrixAnimator;

    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    /**
     * Overwrites the single static slot. getBind returns the last value bound, or null before any
     * bind.
     */
    public static void bind(PinchImageInfo info) {
        sBind = info;
    }

    public static PinchImageInfo getBind() {
        return sBind;
    }

    public PinchImageView(Context context) {
        this(context, null);
    }

    public PinchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getOuterScale();
                // Clamps the step so the outer scale stays in [1, 4]. At scale 3, a raw factor of
                // 1.5 becomes min(4/3, 1.5) = 1.33, ending at 4. At scale 1.2, a factor of 0.5
                // becomes 1/1.2 = 0.83, ending at 1.
                float factor = Math.max(1f / scale, Math.min(MAX_SCALE / scale, detector.getScaleFactor()));
                mOuterMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                // Scaling around the focus point can open a gap at an edge, so the position is
                // corrected before redrawing.
                limitTranslate();
                invalidate();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only after a second tap is ruled out, so a double tap never also counts as
                // a click.
                performClick();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                Matrix end = new Matrix();
                // At or below 1x, the target is 2x centered on the tap point. Otherwise the target
                // stays the identity, which animates back to the fitted view.
                if (getOuterScale() <= 1f) {
                    end.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                outerMatrixTo(end, DOUBLE_TAP_TIME);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Dragging pans only when zoomed in and no pinch is active. distanceX and
                // distanceY are old minus new positions, so they are negated to follow the finger.
                if (getOuterScale() > 1f && !mScaleDetector.isInProgress()) {
                    mOuterMatrix.postTranslate(-distanceX, -distanceY);
                    limitTranslate();
                    invalidate();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // Every event goes to both detectors and is consumed, so the view receives the whole
        // gesture sequence.
        return true;
    }

    // 遮罩从当前位置变到 mask
    public void zoomMaskTo(RectF mask, long duration) {
        if (mMaskAnimator != null) mMaskAnimator.cancel();
        final RectF end = new RectF(mask);
        // With no duration, or no mask yet to animate from, the copy is applied at once. Copying
        // keeps the caller's RectF out of this view.
        if (duration <= 0 || mMask == null) {
            mMask = end;
            invalidate();
            return;
        }
        final RectF start = new RectF(mMask);
        mMaskAnimator = ValueAnimator.ofFloat(0f, 1f);
        mMaskAnimator.setDuration(duration);
        mMaskAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (float) animation.getAnimatedValue();
                // Linear step per side: a left edge going from 0 to 100 is 25 at f = 0.25. mMask
                // is updated in place on each frame.
                mMask.set(start.left + (end.left - start.left) * f, start.top + (end.top - start.top) * f,
                        start.right + (end.right - start.right) * f, start.bottom + (end.bottom - start.bottom) * f);
                invalidate();
            }
        });
        mMaskAnimator.start();
    }

    // 外部矩阵从当前值变到 endMatrix
    public void outerMatrixTo(Matrix endMatrix, long duration) {
        if (mMatrixAnimator != null) mMatrixAnimator.cancel();
        if (duration <= 0) {
            mOuterMatrix.set(endMatrix);
            invalidate();
            return;
        }
        // Each of the nine values moves linearly from start to end, which for scale-and-translate
        // matrices gives a smooth zoom and pan. The end state is not passed through
        // limitTranslate.
        final float[] start = new float[9];
        final float[] end = new float[9];
        final float[] now = new float[9];
        mOuterMatrix.getValues(start);
        endMatrix.getValues(end);
        mMatrixAnimator = ValueAnimator.ofFloat(0f, 1f);
        mMatrixAnimator.setDuration(duration);
        mMatrixAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (float) animation.getAnimatedValue();
                for (int i = 0; i < 9; i++) now[i] = start[i] + (end[i] - start[i]) * f;
                mOuterMatrix.setValues(now);
                invalidate();
            }
        });
        mMatrixAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable d = getDrawable();
        // Recomputed on every draw because the drawable or size can change. Skipped when there is
        // no drawable or the view has no size yet.
        if (d != null && getWidth() > 0 && getHeight() > 0) {
            setImageMatrix(getCurrentMatrix(mDrawMatrix));
        }
        if (mMask != null) {
            // save and restore limit the clip to this one draw.
            canvas.save();
            canvas.clipRect(mMask);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }

    // 基础矩阵（fit-center）再叠加外部矩阵
    private Matrix getCurrentMatrix(Matrix result) {
        // Needs a non-null drawable. Maps the drawable's own bounds onto its fit-center rect, then
        // applies the outer matrix in view coordinates. A 1000x500 image in a 500x500 view fits to
        // (0,125,500,375): a scale of 0.5 plus a 125 px shift down.
        Drawable d = getDrawable();
        RectF fit = new RectF();
        MathUtils.calculateScaledRectInContainer(new RectF(0, 0, getWidth(), getHeight()),
                d.getIntrinsicWidth(), d.getIntrinsicHeight(), ScaleType.FIT_CENTER, fit);
        MathUtils.calculateRectTranslateMatrix(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()), fit, result);
        result.postConcat(mOuterMatrix);
        return result;
    }

    private float getOuterScale() {
        float[] values = new float[9];
        mOuterMatrix.getValues(values);
        // MSCALE_X equals the zoom only while the outer matrix holds uniform scale and
        // translation, which is all the gestures here produce.
        return values[Matrix.MSCALE_X];
    }

    // 拖动/缩放后不让图片边缘离开视图（图片比视图小时居中）
    private void limitTranslate() {
        Drawable d = getDrawable();
        if (d == null) return;
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getCurrentMatrix(new Matrix()).mapRect(rect);
        float dx, dy;
        // On each axis, content no larger than the view is centered, and larger content is pulled
        // back so no gap shows. With a view 500 wide and content 1000 wide at left 50, dx = -50;
        // with left -700 and right 300, dx = 200.
        if (rect.width() <= getWidth()) dx = (getWidth() - rect.width()) / 2 - rect.left;
        else dx = rect.left > 0 ? -rect.left : (rect.right < getWidth() ? getWidth() - rect.right : 0);
        if (rect.height() <= getHeight()) dy = (getHeight() - rect.height()) / 2 - rect.top;
        else dy = rect.top > 0 ? -rect.top : (rect.bottom < getHeight() ? getHeight() - rect.bottom : 0);
        mOuterMatrix.postTranslate(dx, dy);
    }

    public static class MathUtils {

        // 计算尺寸为 srcWidth x srcHeight 的图片按 scaleType 放进 container 后所占的矩形
        public static void calculateScaledRectInContainer(RectF container, float srcWidth, float srcHeight, ScaleType scaleType, RectF result) {
            if (scaleType == ScaleType.FIT_XY) {
                result.set(container);
                return;
            }
            float sx = container.width() / srcWidth;
            float sy = container.height() / srcHeight;
            float scale;
            // CENTER_CROP covers the container, CENTER and MATRIX keep the source size,
            // CENTER_INSIDE fits without enlarging, and every other type fits inside.
            if (scaleType == ScaleType.CENTER_CROP) scale = Math.max(sx, sy);
            else if (scaleType == ScaleType.CENTER || scaleType == ScaleType.MATRIX) scale = 1f;
            else if (scaleType == ScaleType.CENTER_INSIDE) scale = Math.min(1f, Math.min(sx, sy));
            else scale = Math.min(sx, sy);
            float w = srcWidth * scale;
            float h = srcHeight * scale;
            // FIT_START and MATRIX pin to the top-left, FIT_END pins to the bottom-right, and
            // every other type is centered.
            if (scaleType == ScaleType.FIT_START || scaleType == ScaleType.MATRIX) {
                result.set(container.left, container.top, container.left + w, container.top + h);
            } else if (scaleType == ScaleType.FIT_END) {
                result.set(container.right - w, container.bottom - h, container.right, container.bottom);
            } else {
                float l = container.centerX() - w / 2;
                float t = container.centerY() - h / 2;
                result.set(l, t, l + w, t + h);
            }
        }

        // 计算把 from 矩形变换到 to 矩形的矩阵
        public static void calculateRectTranslateMatrix(RectF from, RectF to, Matrix result) {
            // Moves the top-left of from to the origin, scales by the width and height ratios,
            // then moves to the top-left of to. From (0,0,1000,500) to (0,125,500,375) this gives
            // a scale of 0.5 and a shift of (0,125).
            result.reset();
            result.postTranslate(-from.left, -from.top);
            result.postScale(to.width() / from.width(), to.height() / from.height());
            result.postTranslate(to.left, to.top);
        }
    }
}
