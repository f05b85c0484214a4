/*
 * Hosts the main screen: a drawer, a toolbar with two icon buttons, and a ViewPager whose two
 * fragments (local notes and flying notes) are tied to a TabLayout. On creation it binds
 * SyncService and runs a sync once the binder arrives; on destroy it unbinds and stops that
 * service. The toolbar colour is kept in step with the page: it blends from the skin colour toward
 * the transparent title-bar colour while the user swipes, and it is reset from the current page in
 * onResume. The back key closes an open drawer or asks for a second press within two seconds
 * before finishing.
 */
package com.sellarel.feifeinote.activity;

import android.animation.ArgbEvaluator;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.badgeview.BGABadgeTextView;

import com.sellarel.feifeinote.R;
import com.sellarel.feifeinote.activity.base.BaseActivity;
import com.sellarel.feifeinote.fragment.BaseFragment;
import com.sellarel.feifeinote.fragment.FlyingFragment;
import com.sellarel.feifeinote.fragment.NoteListFragment;
import com.sellarel.feifeinote.module.badge.BadgeManager;
import com.sellarel.feifeinote.module.skin.SkinManager;
import com.sellarel.feifeinote.module.sync.SyncService;
import com.sellarel.feifeinote.presenter.CreateNotePresenter;
import com.sellarel.feifeinote.presenter.MainPresenter;
import com.sellarel.feifeinote.utils.T;
import com.sellarel.feifeinote.view.MainView;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面Activity
 */
public class MainActivity extends BaseActivity<MainView, MainPresenter> implements MainView, View.OnClickListener, ViewPager.OnPageChangeListener {

    private DrawerLayout drawer;
    /**
     * Time in milliseconds of the last back press that showed the exit hint; it starts at zero, so
     * the first back press always shows the hint instead of finishing.
     */
    private long exitTime;
    //标题按钮
    private BGABadgeTextView left_btn;
    private TextView right_btn;

    private Button mBtnAddNote;
    private Button mBtnGetNotes;
    private Button mBtnTestSync;

    private Button mBtnSync;

    private LinearLayout mToolbar;
    private ViewPager viewPager;
    private TabLayout mtablayout;

    public static String NOTE_ID = "note_id";

    private NavigationView navigationView;
    private TextView mTvNickname;
    private Button mBtnAccount;
    private Button mBtnLogout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service is bound before the layout is built; binding completes later through
        // serviceConn, which triggers the sync.
        initService();
        initView();
    }

    private void initService() {
        Intent intent = new Intent(MainActivity.this, SyncService.class);
        bindService(intent, serviceConn, BIND_AUTO_CREATE);
    }

    private void initView() {
        setContentView(R.layout.activity_main);
        // Order matters: index 0 is the note list and index 1 the flying page, matching the title
        // array and the page index checked in onResume.
        fragments.add(new NoteListFragment());
        fragments.add(new FlyingFragment());
        //设置Toolbar颜色（背景色和字体颜色）
        mToolbar = (LinearLayout) findViewById(R.id.id_toolbar);
        mToolbar.setBackgroundColor(SkinManager.getInstance().getColor());
        //初始化TabLayout
        mtablayout = (TabLayout) findViewById(R.id.tablayout);
        //初始化标题按钮
        left_btn = (BGABadgeTextView) findViewById(R.id.left_btn);
        right_btn = (TextView) findViewById(R.id.right_btn);
        left_btn.setText(R.string.titlebar_menu);
        right_btn.setText(R.string.noteaction_create);
        //设置图标字体
        left_btn.setTypeface(mTypeface);
        right_btn.setTypeface(mTypeface);
        //添加按钮监听
        left_btn.setOnClickListener(this);
        right_btn.setOnClickListener(this);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        viewPager = (ViewPager) findViewById(R.id.viewpater);

        // The adapter serves the prebuilt fragments from the list rather than creating new ones,
        // and takes tab titles from the title array by the same index.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public BaseFragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return title[position];
            }
        });
        //添加PageChange监听
        viewPager.setOnPageChangeListener(this);
        //关联ViewPager
        mtablayout.setupWithViewPager(viewPager);
    }


    @Override
    protected void onResume() {
        super.onResume();
        //设置消息提示
        int noticeCount = BadgeManager.menuButton();
        // The badge is only shown or hidden when its current state differs from the count, so
        // repeated resumes do not redraw it.
        if (noticeCount > 0 && !left_btn.isShowBadge()) {
            left_btn.showCirclePointBadge();
        } else if (noticeCount == 0 && left_btn.isShowBadge()) {
            left_btn.hiddenBadge();
        }
        //若为飞飞记事，则所有Fragment标题栏颜色为透明
        if (viewPager.getCurrentItem() == 1) {
            mToolbar.setBackgroundColor(getResources().getColor(R.color.titlebar_transparent));
        } else {
            mToolbar.setBackgroundColor(SkinManager.getInstance().getColor());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The binding made in initService is released first, then stopService asks the sync
        // service to stop as well.
        unbindService(serviceConn);
        stopService(new Intent(this, SyncService.class));
    }


    @Override
    public MainPresenter initPresenter() {
        return new MainPresenter();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (!drawer.isDrawerOpen(GravityCompat.START)) {
                    // Example: a hint at t=1000 ms and another press at t=2500 ms gives 1500 <
                    // 2000, so the activity finishes; a press at t=4000 ms instead shows the hint
                    // again and resets exitTime.
                    if ((System.currentTimeMillis() - exitTime) >= 2000) {
                        T.showS(MainActivity.this, "再按一次退出飞飞记事");
                        exitTime = System.currentTimeMillis();
                    } else {
                        finish();
                    }
                } else {
                    drawer.closeDrawer(GravityCompat.START);
                }
                // Back is always consumed here, so the default back handling never runs.
                return true;
            case KeyEvent.KEYCODE_MENU:
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    drawer.openDrawer(GravityCompat.START);
                }
                // Menu toggles the drawer but still falls through to the default key handling
                // below.
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:

                drawer.openDrawer(GravityCompat.START);
                break;
            case R.id.right_btn:
                CreateNotePresenter.toCreateNote(MainActivity.this);
                break;
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        //根据滑动百分比修改标题栏颜色
        ArgbEvaluator evaluator = new ArgbEvaluator();
        if (positionOffset > 0) {
            // With two pages the offset is above zero only while moving between page 0 and page 1,
            // so 0.5 gives a colour halfway between the skin colour and the transparent colour,
            // and values near 1 are almost fully transparent.
            int eva = (int) evaluator.evaluate(positionOffset, SkinManager.getInstance().getColor(), getResources().getColor(R.color.titlebar_transparent));
            mToolbar.setBackgroundColor(eva);
        }
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**————————————————变量和内部类区————————————————————————————*/
    private SyncService.MyBinder myBinder;
    private ServiceConnection serviceConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            myBinder = (SyncService.MyBinder) service;
            // A sync is requested each time the connection is established.
            myBinder.sync();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Titles are indexed by page position and must stay the same length as the fragments list.
     */
    private String[] title = {"本地", "放飞"};
    private List<BaseFragment> fragments = new ArrayList<>();
}
