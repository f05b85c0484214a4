/*
 * Shows one image full screen, growing it out of the thumbnail it was opened from and shrinking it
 * back on close. Its source is the PinchImageInfo the opener stored with PinchImageView.bind
 * before starting this activity. Entry and exit each animate three things over ANIM_TIME: the
 * background alpha, the mask rectangle and the outer matrix of the PinchImageView. finish reuses
 * the thumbnail rectangle and matrix computed on entry to run the same motion in reverse.
 */
package com.sellarel.feifeinote.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.ImageView;

import com.sellarel.feifeinote.R;
import com.sellarel.feifeinote.customview.PichImageView.PinchImageInfo;
import com.sellarel.feifeinote.customview.PichImageView.PinchImageView;

/**
 * 查看大图的页面
 */
public class ImageViewActivity extends Activity {

    private static final long ANIM_TIME = 200L;

    private View mBackground;
    private PinchImageView mImageView;
    private ObjectAnimator mBackgroundAnimator;

    private RectF mThumbMaskRect;
    private Matrix mThumbImageMatrix;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final PinchImageInfo pinchImageInfo = PinchImageView.getBind();
        final Rect pinchRect = pinchImageInfo.getRect();
        final ImageView.ScaleType scaleType = pinchImageInfo.getScaleType();
        final Point origImageSize = pinchImageInfo.getImageSize();

        setContentView(R.layout.activity_pic_view);
        mImageView = (PinchImageView) findViewById(R.id.imageview);
        mBackground = findViewById(R.id.background);
        mImageView.setImageDrawable(pinchImageInfo.getDrawable());

        // Posted so it runs after layout, when the view's size and on-screen position are known;
        // getWidth and getHeight return zero before the view is laid out.
        mImageView.post(new Runnable() {
            @Override
            public void run() {
                mImageView.setAlpha(1);

                mBackgroundAnimator = ObjectAnimator.ofFloat(mBackground, "alpha", 0, 1);
                mBackgroundAnimator.setDuration(ANIM_TIME);
                mBackgroundAnimator.start();

                Rect tempRect = new Rect();
                mImageView.getGlobalVisibleRect(tempRect);

                // The bound rectangle is in screen coordinates, and subtracting the view's own top
                // makes it local to the view; e.g. a thumbnail at top 500 in a view starting at 75
                // becomes 425. Only the vertical edges are shifted.
                pinchRect.top = pinchRect.top - tempRect.top;
                pinchRect.bottom = pinchRect.bottom - tempRect.top;

                mThumbMaskRect = new RectF(pinchRect);
                RectF bigMaskRect = new RectF(0, 0, mImageView.getWidth(), mImageView.getHeight());
                // A zero-length jump to the thumbnail rectangle, followed by an animated change to
                // the full view, makes the visible area grow out of where the thumbnail was.
                mImageView.zoomMaskTo(mThumbMaskRect, 0);
                mImageView.zoomMaskTo(bigMaskRect, ANIM_TIME);

                RectF thumbImageMatrixRect = new RectF();
                PinchImageView.MathUtils.calculateScaledRectInContainer(new RectF(pinchRect), origImageSize.x, origImageSize.y, scaleType, thumbImageMatrixRect);

                RectF bigImageMatrixRect = new RectF();
                PinchImageView.MathUtils.calculateScaledRectInContainer(new RectF(0, 0, mImageView.getWidth(), mImageView.getHeight()), origImageSize.x, origImageSize.y, ImageView.ScaleType.FIT_CENTER, bigImageMatrixRect);

                mThumbImageMatrix = new Matrix();
                // The matrix maps the full-view FIT_CENTER placement onto where the thumbnail drew
                // the image with its own scale type; jumping to it and then animating to the
                // identity matrix moves the picture from its thumbnail spot to its full-screen
                // spot.
                PinchImageView.MathUtils.calculateRectTranslateMatrix(bigImageMatrixRect, thumbImageMatrixRect, mThumbImageMatrix);

                mImageView.outerMatrixTo(mThumbImageMatrix, 0);
                mImageView.outerMatrixTo(new Matrix(), ANIM_TIME);
            }
        });

        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mImageView.playSoundEffect(SoundEffectConstants.CLICK);
                finish();
            }
        });
    }

    @Override
    public void finish() {

        // While a background fade is running, whether opening or closing, repeated clicks or back
        // presses do nothing.
        if (mBackgroundAnimator != null && mBackgroundAnimator.isRunning()) {
            return;
        }

        mBackgroundAnimator = ObjectAnimator.ofFloat(mBackground, "alpha", mBackground.getAlpha(), 0f);
        mBackgroundAnimator.setDuration(ANIM_TIME);
        mBackgroundAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The real finish waits until the fade ends, and the zero transition stops the
                // system from adding its own animation on top.
                ImageViewActivity.super.finish();
                ImageViewActivity.this.overridePendingTransition(0, 0);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        mBackgroundAnimator.start();

        // Reverses the entry motion using the thumbnail mask and matrix saved by the runnable
        // posted in onCreate.
        mImageView.zoomMaskTo(mThumbMaskRect, ANIM_TIME);
        mImageView.outerMatrixTo(mThumbImageMatrix, ANIM_TIME);
    }
}
