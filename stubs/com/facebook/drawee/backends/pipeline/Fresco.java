/*
 * Stand-in for Fresco's Fresco entry point (com.facebook.fresco, served but unable to run under Robolectric),
 * written from the app's calls. The stand-in SimpleDraweeView loads through Universal Image Loader, which
 * BaseApplication sets up right after this call, so there is nothing of Fresco's own to set up.
 */
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

public class Fresco {

    public static void initialize(Context context) {
    }
}
