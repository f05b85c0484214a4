/*
 * Dialog-style activity opened by tapping the widget's note text. It shows the content that
 * MyWidget saved in the "widgetPre" preferences, sized to 70% of the screen width and 50% of its
 * height. It closes on a touch outside or on back.
 */
package com.sellarel.feifeinote.widget;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.feifeinote.R;

public class Widget_look extends Activity {
	TextView text;
	LinearLayout dialog;
	SharedPreferences pre;

	SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// requestWindowFeature must run before setContentView on the next lines.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setFinishOnTouchOutside(true);// 设置点击外部隐藏
		setContentView(R.layout.widget_look_view);

		// The lookups need the layout already set, so this follows setContentView.
		initView();

		int width = getScreenWidth();
		int height = getScreenHeight();
		// On a 1080x1920 px screen, the first child of the dialog gets 756x960 px; the casts
		// truncate fractional pixels.
		dialog.getChildAt(0).setLayoutParams(
				new LinearLayout.LayoutParams((int) (width * 0.7),
						(int) (height * 0.5)));

		pre = getSharedPreferences("widgetPre", 0);
		pre = getSharedPreferences("widgetPre", 0);
		editor = pre.edit();
		// Shows an empty string when no note has been stored.
		String content = pre.getString("content", "");
		text.setText(content);
	}

	private void initView() {
		text = (TextView) findViewById(R.id.widget_look);
		dialog = (LinearLayout) findViewById(R.id.dialog);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * 返回当前屏幕是高度（px）
	 */
	private int getScreenHeight() {
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.heightPixels;
	}

	/**
	 * 返回当前屏幕是宽度（px）
	 */
	private int getScreenWidth() {
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.widthPixels;
	}

}
