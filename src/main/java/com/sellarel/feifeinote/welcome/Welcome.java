/*
 * First-run intro pager. initView inflates three pages (welcome_h1, welcome_h2, welcome_tiaozhuan)
 * for a ViewPager. onPageSelected highlights the matching dot by first resetting all three dots to
 * page and then setting the selected one to page_now. The button on the last page opens
 * MainActivity and finishes this activity. The back key is consumed, so that button is the only
 * way out.
 */
package com.sellarel.feifeinote.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.sellarel.feifeinote.MainActivity;
import com.sellarel.feifeinote.MyActivity;
import com.sellarel.feifeinote.R;

import java.util.ArrayList;

public class Welcome extends MyActivity implements OnPageChangeListener {

	private ViewPager viewpager;
	private View v1, v2, v3, v4;
	private ArrayList<View> list = new ArrayList<View>();
	private pagerAdapter pad;
	private ImageView pageOne, pageTwo, pageThree, pageFour;
	private Button start;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before setContentView, which is called inside initView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// initView assigns v1, v2 and v4, so it must run before they are added to the list;
		// otherwise nulls would be added.
		initView();
		// This add order is the page order and matches cases 0 to 2 in onPageSelected.
		list.add(v1);
		list.add(v2);
		list.add(v4);
		pad = new pagerAdapter(list);
		viewpager.setAdapter(pad);
		start.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Welcome.this
						.startActivity(new Intent(Welcome.this,
								MainActivity.class));
				Welcome.this.finish();
			}
		});
		viewpager.setOnPageChangeListener(this);
	}

	private void initView() {
		setContentView(R.layout.welcome_main);
		pageOne = (ImageView) findViewById(R.id.dian1);
		pageTwo = (ImageView) findViewById(R.id.dian2);
		pageFour = (ImageView) findViewById(R.id.dian4);
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		LayoutInflater inflater = LayoutInflater.from(this);
		v1 = inflater.inflate(R.layout.welcome_h1, null);
		v2 = inflater.inflate(R.layout.welcome_h2, null);
		v4 = inflater.inflate(R.layout.welcome_tiaozhuan, null);
		start = (Button) v4.findViewById(R.id.kaishi);

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// Clearing every dot first leaves exactly one highlighted after any page change.
		reset();
		switch (arg0) {
		case 0:
			pageOne.setImageResource(R.drawable.page_now);
			break;
		case 1:
			pageTwo.setImageResource(R.drawable.page_now);
			break;
		case 2:
			// Position 2 is the third page, v4, so its dot is pageFour.
			pageFour.setImageResource(R.drawable.page_now);
			break;
		}
	}

	private void reset() {
		pageOne.setImageResource(R.drawable.page);
		pageTwo.setImageResource(R.drawable.page);
		pageFour.setImageResource(R.drawable.page);

	}

	// 屏蔽返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true only for back, which swallows it; other keys report not handled and super
		// is not called.
		return keyCode == KeyEvent.KEYCODE_BACK;
	}

}
