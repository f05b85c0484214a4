/*
 * Shows a three-page swipeable welcome sequence with a row of indicator dots and an enter button
 * on the last page. initView sets this activity as the pager's page-change listener, installs an
 * inline adapter, then builds the dots. The spacing between dots is measured once after layout
 * into `space`, and onPageScrolled uses it to slide the highlighted dot. The enter button opens
 * the login screen only while the first-launch flag in SP is still true, and always closes this
 * activity.
 */
package com.sellarel.feifeinote.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.yangbingqiang.android.parallaxviewpager.ParallaxViewPager;

import com.sellarel.feifeinote.R;
import com.sellarel.feifeinote.activity.base.BaseActivity;
import com.sellarel.feifeinote.presenter.EmptyPresenter;
import com.sellarel.feifeinote.utils.SP;
import com.sellarel.feifeinote.view.EmptyView;

public class WelcomeActivity extends BaseActivity<EmptyView,EmptyPresenter> implements ViewPager.OnPageChangeListener{

	private ImageView point;
	private RelativeLayout circleLayout;
	private RelativeLayout mRelativelayout;
	private ParallaxViewPager mViewPager;
	/**
	 * Horizontal distance in pixels between neighbouring grey dots. It stays 0 until the layout
	 * listener measures it, and onPageScrolled does nothing while it is 0.
	 */
	private int space;
	
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		initView();
	}
	@Override
	public EmptyPresenter initPresenter() {
		return new EmptyPresenter();
	}

	
	// 初始化ViewPager和点
	private void initView() {
		mRelativelayout = (RelativeLayout) findViewById(R.id.id_welcome_layout);
		mViewPager = (ParallaxViewPager) findViewById(R.id.id_welcome_viewpager);
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setAdapter(new PagerAdapter() {

			// The last page's inflated layout, created once and reused if the pager instantiates
			// that page again.
			private View view;
			private ImageView welcome_bg;// 欢迎页中每个图片的显示布局ImageView
			private int[] imgs = { R.drawable.welcome_1, R.drawable.welcome_2,
					R.drawable.welcome_3 };
			
			private LayoutInflater mInflater = LayoutInflater
					.from(WelcomeActivity.this); // 用LayoutInflater加载最后一页的布局

			@Override
			public int getCount() {
				return imgs.length;
			}

			// 移除条目
			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView((View) object);
			}

			// 对ViewPager页号为position的创建页面视图，最后一页带进入按钮

			@Override
			public Object instantiateItem(ViewGroup container, int position) {

				// Every page except the last is a new ImageView showing its image. With three
				// images, positions 0 and 1 take this branch and position 2 takes the else branch.
				if (position < getCount() - 1) {
					welcome_bg = new ImageView(WelcomeActivity.this);
					welcome_bg.setBackgroundResource(imgs[position]);
					container.addView(welcome_bg);
					return welcome_bg;
				} else {
					if (view == null) {
						view = mInflater.inflate(
								R.layout.welcome_login_page, container, false);
					}
					ImageView img = (ImageView) view
							.findViewById(R.id.id_welcome_bg);
					Button btn = (Button) view
							.findViewById(R.id.id_welcome_btn);
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) btn
							.getLayoutParams();
					lp.bottomMargin = 100;
					img.setBackgroundResource(imgs[position]);
					btn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The flag defaults to true, so on first run this stores false and
							// opens login. When it is already false, the button only closes this
							// screen.
							if ((Boolean) SP.get("is_welcome",true)) {
								SP.put("is_welcome",false);
								startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
							}
							finish(); // 销毁WelcomeActivity
						}
					});
					
					container.addView(view);
					return view;
				}
			}

			// 判断页面视图是否与instantiateItem返回的对象对应。
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

		});
		// 创建点
		createCirclePoint();
	}
	/**
	 * 动态创建指引点
	 */
	private void createCirclePoint() {
		//动态创建点的容器。
		circleLayout = new RelativeLayout(this);
		circleLayout.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.bottomMargin = 60;
		mRelativelayout.addView(circleLayout,lp);
		
		//创建灰色指引点。
		int count = mViewPager.getAdapter().getCount();
		int pointWidth = 35;
		for (int i = 0; i < count; i++) {
			ImageView hintPoint = new ImageView(this);
			hintPoint.setBackgroundResource(R.drawable.blue_hint_point);
			RelativeLayout.LayoutParams imghintlp = new RelativeLayout.LayoutParams(pointWidth, pointWidth);
			if(i>0){
				// All dots share one RelativeLayout, so each is placed by its left margin. With
				// width 35 and gap 20, dot i sits at i*55 pixels: 0, 55, 110.
				imghintlp.leftMargin = i*(pointWidth+20);
			}
			circleLayout.addView(hintPoint,imghintlp);
		}
		
		//创建蓝色指引点。
		point = new ImageView(this);
		RelativeLayout.LayoutParams imglp = new RelativeLayout.LayoutParams(pointWidth, pointWidth);
		point.setBackgroundResource(R.drawable.blue_point);
		// Added last with no margin, the blue dot is drawn over grey dot 0, and onPageScrolled
		// moves it from there.
		circleLayout.addView(point,imglp);
		
		//获取左边点之间的间距。
		ViewTreeObserver observer = circleLayout.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {//添加layout响应
			@Override
			public void onGlobalLayout() {
				// Global layout can fire many times, and this check keeps the first nonzero
				// measurement. Children 0 and 1 are the first two grey dots, so space is normally
				// 55.
				if(space==0){
					space = circleLayout.getChildAt(1).getLeft()-circleLayout.getChildAt(0).getLeft();
				}
			}
		});
	}
	/**
	 * 拖动ViewPager的回调函数
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		if(space!=0){//等待值响应回来。
			// 重新修改点滑动位置leftMargin。
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) point.getLayoutParams();
			// Position plus offset gives the fractional page. For example, page 1 half scrolled
			// with space 55 gives 55*0.5+55 = 82 pixels, between dots 1 and 2.
			lp.leftMargin = (int) (space*positionOffset+(space*position));
			
			// 立即执行requestLayout方法。
			circleLayout.requestLayout();
		}
	}
	@Override
	public void onPageSelected(int position) {}// 切换页面。
	@Override
	public void onPageScrollStateChanged(int state) {}// 改变滑动状态。
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and reported as handled, so the welcome pages are left only
		// through the enter button; other keys get default handling.
		return 
				keyCode == KeyEvent.KEYCODE_BACK ||
				super.onKeyDown(keyCode, event);
	}


}
