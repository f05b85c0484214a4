/*
 * Shows the create-note user guide once: on first run it lays a full-size UserGuideView over the
 * frame that holds the given view and highlights the queued views. When the guide is dismissed, it
 * records that the guide has been seen.
 */
package com.sellarel.feifeinote.module.userguideview;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.sellarel.feifeinote.R;
import com.sellarel.feifeinote.utils.SP;
import com.sellarel.userguideview.GuideView;
import com.sellarel.userguideview.UserGuideView;

import java.util.Queue;

public class GuideUtil {
    public static void guide(Context context, int mainViewId, Queue<GuideView> guideViews) {
        // The flag defaults to true, so the guide keeps showing until the dismiss listener below
        // stores false.
        boolean isFirst = (boolean) SP.get("guide_createnote", true);
        if (!isFirst) return;

        // The context must be an Activity, or this cast throws.
        View mainView = ((Activity) context).getWindow().getDecorView().findViewById(mainViewId);
        if (mainView == null) return;
        ViewParent mainViewParent = mainView.getParent();
        // The overlay is added to the target's parent, so the target must sit directly inside a
        // FrameLayout for the guide to cover it.
        if (!(mainViewParent instanceof FrameLayout)) return;
        FrameLayout frame = (FrameLayout) mainViewParent;
        if (guideViews == null || guideViews.isEmpty()) return;
        UserGuideView view = new UserGuideView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        view.setMaskblurstyle(0);
        view.setMaskColor(context.getResources().getColor(R.color.mask_color));
        view.setHighLightViews(guideViews);
        view.setOnDismissListener(new UserGuideView.OnDismissListener() {
            @Override
            public void onDismiss() {
                SP.put("guide_createnote", false);
            }
        });

        frame.addView(view);
    }
}
