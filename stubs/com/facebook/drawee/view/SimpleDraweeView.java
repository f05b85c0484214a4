/*
 * Stand-in for Fresco's SimpleDraweeView (com.facebook.fresco, served but unable to run under Robolectric), written
 * from the app's calls: an ImageView (inflated from a layout) that shows the image of a Uri through Universal Image
 * Loader; Fresco's asset://<host>/<path> becomes UIL's assets://<path>, other schemes go as they are.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class SimpleDraweeView extends ImageView {

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageURI(Uri uri) {
        String s = "asset".equals(uri.getScheme()) ? "assets://" + uri.getPath().substring(1) : uri.toString();
        ImageLoader.getInstance().displayImage(s, this);
    }
}
