/*
 * Builds the side menu: a header with the cached user's avatar, nickname and signature, plus
 * entries that open other activities. One onClick switch on view id handles every entry. The user
 * is read from UserManager before the layout is inflated, and read again on every resume so the
 * header and the nickname badge stay current. Its presenter is an EmptyPresenter that only meets
 * BaseFragment's attach and detach contract.
 */
package com.sellarel.feifeinote.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.badgeview.BGABadgeTextView;

import com.sellarel.feifeinote.R;
import com.sellarel.feifeinote.activity.AboutActivity;
import com.sellarel.feifeinote.activity.SetupActivity;
import com.sellarel.feifeinote.activity.SkinActivity;
import com.sellarel.feifeinote.activity.WelcomeActivity;
import com.sellarel.feifeinote.activity.account.AccountActivity;
import com.sellarel.feifeinote.bean.people.User;
import com.sellarel.feifeinote.dao.UserManager;
import com.sellarel.feifeinote.module.badge.BadgeManager;
import com.sellarel.feifeinote.module.imageloader.UILUtils;
import com.sellarel.feifeinote.presenter.EmptyPresenter;
import com.sellarel.feifeinote.utils.L;
import com.sellarel.feifeinote.utils.T;
import com.sellarel.feifeinote.view.EmptyView;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 左滑菜单
 */
public class MenuFragment extends BaseFragment<EmptyView, EmptyPresenter> implements View.OnClickListener {

    private View mView;
    //个人布局
    private LinearLayout UserCenter_btn;
    //头像
    private ImageView User_Head;
    /**
     * The image loader singleton is kept so onResume can reload the avatar into the same view.
     */
    private ImageLoader imageloader;
    //用户
    private User user;
    //网名
    private BGABadgeTextView User_Name;
    private TextView User_Sign;

    //相册
    private LinearLayout photos_btn;
    //皮肤
    private LinearLayout pifu_btn;
    //关于
    private LinearLayout about_btn;
    //设置
    private LinearLayout setting_btn;
    //Hi菜单
    private LinearLayout hi_btn;
    private Button finish_btn;//关闭软件


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // This must run before initView, which reads user right away.
        initUser();
        mView = inflater.inflate(R.layout.left_menu_fragment, container, false);
        initView();
        return mView;
    }

    /**
     * Only calls super, so the presenter is still detached by BaseFragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public EmptyPresenter initPresenter() {
        return new EmptyPresenter();
    }

    /**
     * 初始化用户信息
     */
    private void initUser() {
        // 获取用户数据
        user = UserManager.getInstance().readUser();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        //设置字体图标
        initFontIcon();

        //用户布局
        UserCenter_btn = (LinearLayout) mView.findViewById(R.id.id_UserCenter);
        //头像
        User_Head = (ImageView) mView.findViewById(R.id.id_UserHead);
        imageloader = ImageLoader.getInstance();
        // UILUtils.localHead supplies the display options for the avatar.
        imageloader.displayImage(user.getHeadUri(getContext()), User_Head, UILUtils.localHead());
        //网名
        User_Name = ((BGABadgeTextView) mView.findViewById(R.id.id_UserName));
        User_Name.setText(user.getNickName());
        //个性签名
        User_Sign = (TextView) mView.findViewById(R.id.id_UserSign);
        // Adds an opening quotation mark before the signature. If getSign returns null, string
        // concatenation shows the word null.
        User_Sign.setText("“" + user.getSign());

        //相册
        photos_btn = (LinearLayout) mView.findViewById(R.id.id_photos_btn);
        //皮肤
        pifu_btn = (LinearLayout) mView.findViewById(R.id.id_pifu_btn);
        //关于
        about_btn = (LinearLayout) mView.findViewById(R.id.id_about_btn);
        //设置
        setting_btn = (LinearLayout) mView.findViewById(R.id.id_setting_btn);
        hi_btn = (LinearLayout) mView.findViewById(R.id.id_hi_btn);

        //关闭软件
        finish_btn = (Button) mView.findViewById(R.id.id_finish_btn);

        //设置监听
        finish_btn.setOnClickListener(this);
        // All seven clickable views share this fragment as their listener, and onClick tells them
        // apart by id.
        hi_btn.setOnClickListener(this);
        photos_btn.setOnClickListener(this);
        pifu_btn.setOnClickListener(this);
        about_btn.setOnClickListener(this);
        setting_btn.setOnClickListener(this);
        UserCenter_btn.setOnClickListener(this);
    }

    /**
     * 初始化字体图标
     */
    private void initFontIcon() {
        // These text views show menu icons as string resources drawn in the shared icon font.
        TextView pifu = (TextView) mView.findViewById(R.id.id_pifu_icon);
        TextView photos = (TextView) mView.findViewById(R.id.id_photos_icon);
        TextView setting = (TextView) mView.findViewById(R.id.id_setting_icon);
        TextView about = (TextView) mView.findViewById(R.id.id_about_icon);
        TextView hello = (TextView) mView.findViewById(R.id.id_hello_icon);
        TextView exit = (TextView) mView.findViewById(R.id.id_exit_icon);
        hello.setText(R.string.menu_body_hi);
        pifu.setText(R.string.menu_body_skin);
        photos.setText(R.string.menu_body_album);
        setting.setText(R.string.menu_body_setup);
        about.setText(R.string.menu_body_about);
        exit.setText(R.string.menu_bottom_exit);

        // onCreate runs before onCreateView, so BaseFragment has already loaded mTypeface here.
        exit.setTypeface(mTypeface);
        hello.setTypeface(mTypeface);
        pifu.setTypeface(mTypeface);
        photos.setTypeface(mTypeface);
        setting.setTypeface(mTypeface);
        about.setTypeface(mTypeface);
    }

    @Override
    public void onClick(View v) {
        // Any view id not listed falls through and does nothing.
        switch (v.getId()) {
            case R.id.id_UserCenter:
                //用户
                Intent intent = new Intent(getContext(), AccountActivity.class);
                startActivity(intent);
                break;
            case R.id.id_pifu_btn:
                //皮肤
                startActivity(new Intent(getContext(), SkinActivity.class));
                break;
            case R.id.id_photos_btn:
                //相册
                T.showS(getActivity(), "正在开发，敬请期待！");
                break;
            case R.id.id_setting_btn:
                //设置
                startActivity(new Intent(getContext(), SetupActivity.class));
                break;
            case R.id.id_hi_btn:
                //HI
                startActivity(new Intent(getContext(), WelcomeActivity.class));
                break;
            case R.id.id_about_btn:
                //关于
                startActivity(new Intent(getContext(), AboutActivity.class));
                break;
            case R.id.id_finish_btn:
                //关闭软件
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //修改昵称
        int noticeCount = BadgeManager.menuNickname();
        // With a count of 2 and no badge, a dot is shown. With 0 and a badge, it is hidden. In any
        // other case, such as a negative count, the badge is left as it is.
        if (noticeCount > 0 && !User_Name.isShowBadge())
            User_Name.showCirclePointBadge();
        else if (noticeCount == 0 && User_Name.isShowBadge())
            User_Name.hiddenBadge();
        //读取缓存
        user = UserManager.getInstance().readUser();
        // Re-reads the cached user on each resume so that edits made while another screen was on
        // top appear in the header.
        User_Name.setText(user.getNickName());
        User_Sign.setText("“" + user.getSign());
        L.i("更改头像");
        imageloader.displayImage(user.getHeadUri(getContext()), User_Head, UILUtils.localHead());
    }
}
