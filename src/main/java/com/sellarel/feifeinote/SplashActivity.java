/*
 * Splash screen shown at launch: it slides the two name labels in from opposite sides, then runs
 * startup work on a background AsyncTask. The task starts the update check, feedback sync and note
 * cache, and reads the first-start option. The splash is held for at least SHOW_TIME_MIN ms. On
 * the UI thread, the result picks the next screen: Welcome on first start, MainActivity otherwise.
 * The splash then finishes itself.
 */
package com.sellarel.feifeinote;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.sellarel.feifeinote.utils.NotesManager;
import com.sellarel.feifeinote.welcome.Welcome;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;

public class SplashActivity extends MyActivity {

	private TextView mName1;
	private TextView mName2;
	/**
	 * Minimum time in milliseconds that the splash stays visible, however fast the startup work
	 * ends.
	 */
	private static final int SHOW_TIME_MIN = 800;
	private static enum StartCode {
		FIRSTSTART, NORMAL, FAIL
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		initView();
		initAnimation();
		// initView must run before initAnimation, because the animation uses the label fields it
		// fills.
		startTask();
	}

	private void startTask() {
		new AsyncTask<Void, Void, StartCode>() {

			@Override
			protected StartCode doInBackground(Void... params) {
				long startTime = System.currentTimeMillis();
				StartCode result = doSomeThing();
				// Pads the wait up to the minimum: if the work took 300 ms, the thread sleeps 500
				// ms more; if it took 900 ms, there is no sleep.
				long loadingTime = System.currentTimeMillis() - startTime;
				if (loadingTime < SHOW_TIME_MIN) {
					try {
						Thread.sleep(SHOW_TIME_MIN - loadingTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(StartCode startCode) {
				switch (startCode) {
				case FIRSTSTART:
					// Clears the first-start option here, so the next launch takes the NORMAL
					// branch.
					getApp().setOption(1, "first_start",
							false);
					startActivity(new Intent(SplashActivity.this, Welcome.class));
					break;
				case NORMAL:
					startActivity(new Intent(SplashActivity.this,
							MainActivity.class));
					break;
				case FAIL:
					Toast.makeText(SplashActivity.this, "抱歉，飞飞记事启动失败！",
							Toast.LENGTH_LONG).show();
					break;
				}
				// Finishing in every branch removes the splash from the back stack.
				finish();
			}
		}.execute();
	}

	/**
	 * Runs on the AsyncTask's worker thread, so any UI work in the steps it calls has to be posted
	 * back to the main thread.
	 */
	private StartCode doSomeThing() {
		initOtherser();
		initNotes();
		// 判断是否首次安装
		if ((Boolean) getApp().getOption(1,
				"first_start")) {
			// The first install also picks the "moon" skin package before the Welcome screen
			// opens.
			getApp().setPiFuPackage("moon");
			return StartCode.FIRSTSTART;
		} else {
			return StartCode.NORMAL;
		}
	}

	private void initNotes() {
		if (!NotesManager.getInstance().startNotesCache()) {
			// 在后台线程中调用，提示需切回主线程
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(SplashActivity.this, "记事数据初始化失败！",
							Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	private void initAnimation() {
		// Each label starts half a screen width off its place and slides to rest. With a 1080 px
		// screen, the first moves from -540 to 0 and the second from +540 to 0, over 600 ms,
		// inside the minimum splash time.
		int width = getScreenWidth();
		TranslateAnimation translate1 = new TranslateAnimation(-width / 2, 0, 0,
				0);
		translate1.setDuration(600);
		TranslateAnimation translate2 = new TranslateAnimation(width / 2, 0, 0,
				0);
		translate2.setDuration(600);
		mName1.startAnimation(translate1);
		mName2.startAnimation(translate2);
	}

	private void initView() {
		mName1 = (TextView) findViewById(R.id.app_name1);
		mName2 = (TextView) findViewById(R.id.app_name2);
	}

	private int getScreenWidth() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.widthPixels;
	}

	private void initOtherser() {
		UmengUpdateAgent.setUpdateOnlyWifi(false); // 非Wi-Fi网络下也检查更新
		// Each launch starts an update check on any network type.
		UmengUpdateAgent.update(this);
		// 意见反馈
		FeedbackAgent agent = new FeedbackAgent(this);
		agent.sync();
	}
}
