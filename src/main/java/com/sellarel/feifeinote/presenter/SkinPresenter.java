/*
 * Lists the fixed set of app skins with the current one flagged, and switches skins by updating
 * the skin manager and then telling the base activity class to apply the change.
 */
package com.sellarel.feifeinote.presenter;

import com.sellarel.feifeinote.R;
import com.sellarel.feifeinote.activity.base.BaseActivity;
import com.sellarel.feifeinote.bean.Skin;
import com.sellarel.feifeinote.module.skin.SkinManager;
import com.sellarel.feifeinote.view.SkinView;

import java.util.ArrayList;
import java.util.List;

public class SkinPresenter extends BasePresenter<SkinView> {

    public List<Skin> getSkins () {
        List<Skin> skins = new ArrayList<>();
        // Each entry is marked selected when its internal name equals the current skin name, so at
        // most one of the five is selected; the current name must not be null.
        String skinName = SkinManager.getInstance().getSkinName();
        skins.add(new Skin("经典原色", "blue", R.drawable.skin_icon_blue, skinName.equals("blue")));
        skins.add(new Skin("浪漫粉", "pink", R.drawable.skin_icon_pink, skinName.equals("pink")));
        skins.add(new Skin("高级黑", "black", R.drawable.skin_icon_black, skinName.equals("black")));
        skins.add(new Skin("梦幻橙", "orange", R.drawable.skin_icon_orange, skinName.equals("orange")));
        skins.add(new Skin("沁心绿", "green", R.drawable.skin_icon_green, skinName.equals("green")));
        return skins;
    }

    public void changeSkin ( String skinName ) {
        SkinManager.getInstance().changeSkin(skinName);
        BaseActivity.changeSkin();
    }
}
