/*
 * Captures a snapshot of an ImageView at construction time: its visible on-screen rectangle, its
 * image, its scale type and its measured size. Getters only read these values back. The values do
 * not follow later changes to the view, so the object should be built when the view is laid out at
 * its current position.
 */
package com.sellarel.feifeinote.customview.PichImageView;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.sellarel.feifeinote.utils.L;

public class PinchImageInfo {
    private Drawable drawable;
    private Bitmap bitmap;
    private Rect rect;
    private Point imageSize;
    private ImageView.ScaleType scaleType;

    public PinchImageInfo(ImageView imageView) {
        Rect rect = new Rect();
        // Fills the rect with the visible part of the view in window coordinates; a partly clipped
        // view gives a smaller rect than its measured size.
        imageView.getGlobalVisibleRect(rect);
        this.rect = rect;
        this.drawable = imageView.getDrawable();
        this.scaleType = imageView.getScaleType();
        // Measured size is only meaningful after the view has been measured; before that both
        // values are 0.
        this.imageSize = new Point(imageView.getMeasuredWidth(),imageView.getMeasuredHeight());
        L.d(this.rect.toString() + "," + this.scaleType.toString() + "," + this.imageSize.toString());
        L.d(imageView.getWidth() + "," + imageView.getMeasuredWidth());
    }

    /**
     * Stores the given bitmap and not the view's drawable, so getDrawable returns null for objects
     * built this way, and getBitmap returns null for the other constructor.
     */
    public PinchImageInfo(ImageView imageView, Bitmap bitmap) {
        Rect rect = new Rect();
        imageView.getGlobalVisibleRect(rect);
        this.rect = rect;
        this.bitmap = bitmap;
        this.scaleType = imageView.getScaleType();
        this.imageSize = new Point(imageView.getMeasuredWidth(),imageView.getMeasuredHeight());
        L.d(this.rect.toString() + "," + this.scaleType.toString() + "," + this.imageSize.toString());
        L.d(imageView.getWidth() + "," + imageView.getMeasuredWidth());
    }

    public Rect getRect() {
        return rect;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public Point getImageSize() {
        return imageSize;
    }

    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }
}
