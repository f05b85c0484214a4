// 新手引导遮罩：依次高亮队列中的 View 并显示提示图片，点击进入下一个，全部看完后隐藏
package com.sellarel.userguideview;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Queue;

public class UserGuideView extends View {

    private static final float BLUR_RADIUS = 15f;

    private Queue<GuideView> mGuideViews;
    private GuideView mCurrent;
    /**
     * Semi-transparent black, with alpha 0x99 out of 0xFF.
     */
    private int mMaskColor = 0x99000000;
    private Paint mClearPaint;
    private OnDismissListener mOnDismissListener;

    public UserGuideView(Context context) {
        this(context, null);
    }

    public UserGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(LAYER_TYPE_SOFTWARE, null); // BlurMaskFilter 需要软件绘制
        mClearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLEAR makes drawn pixels fully transparent, so drawing the target rectangle with this
        // paint cuts a hole in the mask.
        mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        setMaskblurstyle(0);
    }

    // 高亮区域边缘的模糊方式，对应 BlurMaskFilter.Blur 的序号（0 = NORMAL）
    public void setMaskblurstyle(int style) {
        // Blur has four values, NORMAL, SOLID, OUTER and INNER, so only 0 to 3 are valid; other
        // values throw ArrayIndexOutOfBoundsException.
        mClearPaint.setMaskFilter(new BlurMaskFilter(BLUR_RADIUS, BlurMaskFilter.Blur.values()[style]));
        invalidate();
    }

    public void setMaskColor(int color) {
        mMaskColor = color;
        invalidate();
    }

    public void setHighLightViews(Queue<GuideView> guideViews) {
        mGuideViews = guideViews;
        // Shows the first item at once and keeps the queue itself, which later clicks keep
        // polling, so the caller's queue is emptied.
        mCurrent = guideViews.poll();
        invalidate();
    }

    public void setOnDismissListener(OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mCurrent == null) return;
        int[] own = new int[2];
        int[] loc = new int[2];
        getLocationInWindow(own);
        mCurrent.target.getLocationInWindow(loc);
        // Both locations are window coordinates, and subtracting this view's own turns them into
        // its local coordinates. For example, a target at (100, 300) and this view at (0, 50) give
        // a rect starting at (100, 250).
        RectF rect = new RectF(loc[0] - own[0], loc[1] - own[1],
                loc[0] - own[0] + mCurrent.target.getWidth(), loc[1] - own[1] + mCurrent.target.getHeight());

        // The mask and the hole go into an offscreen layer so that CLEAR erases only the mask;
        // restoring the layer composites the holed mask over the content.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawColor(mMaskColor);
        canvas.drawRect(rect, mClearPaint);
        canvas.restoreToCount(layer);

        int w = mCurrent.tip.getIntrinsicWidth();
        int h = mCurrent.tip.getIntrinsicHeight();
        // Centres the tip on the target and clamps it inside the view: a width of 200 with centre
        // 50 gives -50, which is raised to 0.
        int left = (int) Math.max(0, Math.min(rect.centerX() - w / 2f, getWidth() - w));
        // Below puts the tip's top at the target's bottom; above puts the tip's bottom at the
        // target's top.
        int top = mCurrent.tipPosition == GuideView.TIP_BELOW ? (int) rect.bottom : (int) rect.top - h;
        mCurrent.tip.setBounds(left, top, left + w, top + h);
        mCurrent.tip.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) performClick();
        return true; // 遮罩显示时拦截所有触摸
    }

    // 点击显示下一个，队列为空时隐藏
    @Override
    public boolean performClick() {
        super.performClick();
        // setHighLightViews must have run first, since this polls mGuideViews.
        mCurrent = mGuideViews.poll();
        if (mCurrent == null) {
            setVisibility(GONE);
            if (mOnDismissListener != null) mOnDismissListener.onDismiss();
        }
        invalidate();
        return true;
    }

    public interface OnDismissListener {
        void onDismiss();
    }
}
