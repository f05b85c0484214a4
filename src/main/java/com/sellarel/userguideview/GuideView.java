// 引导页中的一项：要高亮的目标 View、提示图片以及提示图片的位置
package com.sellarel.userguideview;

import android.graphics.drawable.Drawable;
import android.view.View;

public class GuideView {
    public static final int TIP_ABOVE = 0; // 提示图片在目标上方（底部工具栏）
    public static final int TIP_BELOW = 1; // 提示图片在目标下方（顶部标题栏）

    /**
     * Package-private so UserGuideView reads these fields directly; the target's window position
     * and size define the uncovered hole.
     */
    View target;
    Drawable tip;
    /**
     * UserGuideView checks only for TIP_BELOW, so any other value places the tip above the target.
     */
    int tipPosition;

    public GuideView(View target, Drawable tip, int tipPosition) {
        this.target = target;
        this.tip = tip;
        this.tipPosition = tipPosition;
    }
}
