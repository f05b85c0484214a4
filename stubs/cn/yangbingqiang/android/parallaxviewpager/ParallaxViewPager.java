/*
 * Stand-in for ParallaxViewPager (cn.yangbingqiang.android.parallaxviewpager, not served), written from the app's
 * calls: a support ViewPager (inflated from a layout) where a page being left moves at half speed under the next one.
 */
package cn.yangbingqiang.android.parallaxviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class ParallaxViewPager extends ViewPager {

    public ParallaxViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                page.setTranslationX(position > -1 && position < 0 ? -position * page.getWidth() / 2 : 0);
            }
        });
    }
}
