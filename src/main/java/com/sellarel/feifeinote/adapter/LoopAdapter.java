/*
 * Supplies the pages of a looping RollPagerView, one ImageView per FlyingTop. Each image URI is
 * loaded by the shared Universal Image Loader with the UILUtils.flyingSimple() options.
 */
package com.sellarel.feifeinote.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sellarel.feifeinote.bean.FlyingTop;
import com.sellarel.feifeinote.module.imageloader.UILUtils;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.LoopPagerAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class LoopAdapter extends LoopPagerAdapter{

    private Context mContext;
    private List<FlyingTop> flyingTops;

    public LoopAdapter(RollPagerView viewPager, Context context) {
        super(viewPager);
        mContext = context;
    }

    /**
     * Must be called before the pager asks for pages, because getView and getRealCount read this
     * list directly.
     */
    public void setFlyingTops(List<FlyingTop> flyingTops){
        this.flyingTops = flyingTops;
    }

    @Override
    public View getView(ViewGroup container, int position) {
        ImageView bg1 = new ImageView(mContext);
        // FIT_XY stretches the image to fill the whole page, ignoring its aspect ratio.
        bg1.setScaleType(ImageView.ScaleType.FIT_XY);
        ImageLoader.getInstance().displayImage(flyingTops.get(position).getImgUri(),bg1, UILUtils.flyingSimple());
        return bg1;
    }

    @Override
    public int getRealCount() {
        return flyingTops.size();
    }
}
