/*
 * About screen: the app name labels slide in, and the icon and arrow run animations loaded from
 * resources. Three content rows open a forced update check, the feedback screen and a short toast,
 * and the back button closes the screen. onCreate assigns every view field in initView before
 * initAnimation and onPiFu use them. onPiFu colours and skins the views from PiFuPackageManager.
 */
package com.sellarel.feifeinote.about;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellarel.feifeinote.MyActivity;
import com.sellarel.feifeinote.R;
import com.sellarel.feifeinote.pifu.PiFuPackageManager;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;

public class About extends MyActivity implements OnClickListener {

	private TextView mName1;
	private TextView mName2;
	private TextView mContent;
	private ImageView mIcon;
	private ImageView mArrow;
	private ImageButton mBack;
	/**
	 * Screen width in pixels, set by getScreenWidth and read only by initAnimation.
	 */
	private int mScreenWidth;
	private LinearLayout mC1;
	private LinearLayout mC2;
	private LinearLayout mC3;
	private LinearLayout bg;
	private LinearLayout titleBar;
	private ImageButton btnLeft;
	private ImageButton btnRight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_layout);
		initView();
		// Order matters: the views must be found before they are animated or skinned.
		initAnimation();
		onPiFu();
	}

	private void initAnimation() {
		// Fills mScreenWidth, which the translations below depend on. Without this call the width
		// stays 0 and the labels would not move.
		getScreenWidth();
		// On a 720 px screen the first label slides from -360 px to its place and the second from
		// +360 px, each over 2000 ms.
		TranslateAnimation translate1 = new TranslateAnimation(-mScreenWidth
				/ 2, 0, 0, 0);
		translate1.setDuration(2000);
		mName1.startAnimation(translate1);
		TranslateAnimation translate2 = new TranslateAnimation(mScreenWidth / 2,
				0, 0, 0);
		translate2.setDuration(2000);
		mName2.startAnimation(translate2);
		Animation rotate = AnimationUtils.loadAnimation(this, R.anim.about_icon);
		mIcon.startAnimation(rotate);
		Animation arrow = AnimationUtils
				.loadAnimation(this, R.anim.about_arrow);
		mArrow.startAnimation(arrow);
	}

	private void getScreenWidth() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		mScreenWidth = outMetrics.widthPixels;
	}

	private void initView() {
		titleBar = (LinearLayout) findViewById(R.id.title_bar); // 标题栏容器
		btnLeft = (ImageButton) findViewById(R.id.btn_left); // 左边按钮
		btnRight = (ImageButton) findViewById(R.id.btn_right); // 右边按钮
		// The right title button is hidden, though onPiFu still gives it a skin image.
		btnRight.setVisibility(View.INVISIBLE);
		mName1 = (TextView) findViewById(R.id.about_name1);
		mName2 = (TextView) findViewById(R.id.about_name2);
		mContent = (TextView) findViewById(R.id.about_content);
		mIcon = (ImageView) findViewById(R.id.about_icon);
		mArrow = (ImageView) findViewById(R.id.arrow);
		// Same view as btnLeft: the back click goes through this reference, and the skin image
		// through the other.
		mBack = (ImageButton) findViewById(R.id.btn_left);
		bg = (LinearLayout) findViewById(R.id.about);
		mC1 = (LinearLayout) findViewById(R.id.content1);
		mC2 = (LinearLayout) findViewById(R.id.content2);
		mC3 = (LinearLayout) findViewById(R.id.content3);
		mBack.setOnClickListener(this);
		mC1.setOnClickListener(this);
		mC2.setOnClickListener(this);
		mC3.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks are dispatched by view id. Every clickable view registered in initView has a case
		// here.
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.content1:
			// Asks for an update check on demand from this screen. SplashActivity runs the regular
			// check at launch.
			UmengUpdateAgent.forceUpdate(About.this);
			break;
		case R.id.content2:
			FeedbackAgent agent = new FeedbackAgent(this);
			agent.setWelcomeInfo("hello，我是记事小飞飞！如果你在使用过程中遇到什么问题，一定要告诉我哟！");
			agent.startFeedbackActivity();
			break;
		case R.id.content3:
			Toast.makeText(this, "我们交个朋友吧！", Toast.LENGTH_SHORT).show();
			break;
		}

	}

	@Override
	public void onPiFu() {
		// The skin's single colour serves both as the page background and as the content text
		// colour.
		bg.setBackgroundColor(PiFuPackageManager.getColor());
		mContent.setTextColor(PiFuPackageManager.getColor());
		// Title bar, back button, hidden help button and arrow take named drawables from the
		// current skin package.
		titleBar.setBackgroundDrawable(PiFuPackageManager.getSkin("common_top_nav_bg", null));
		btnLeft.setImageDrawable(PiFuPackageManager.getSkin("common_back", null));
		btnRight.setImageDrawable(PiFuPackageManager.getSkin("common_help", null));
		mArrow.setImageDrawable(PiFuPackageManager.getSkin("common_about_arrow", null));
	}
}
