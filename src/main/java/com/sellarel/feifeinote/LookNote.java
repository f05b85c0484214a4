/*
 * Shows one note read-only and lets the user copy it, open it in the editor, toggle full-screen
 * reading, lock or unlock it, set or cancel a reminder, and change the note font. The note arrives
 * in the launching intent, but only its id is used: the note is reloaded from NotesManager and
 * reloaded again in onRestart, so edits saved elsewhere appear. Title-bar buttons and the "more"
 * popup's items all go through onClick, and each state change is saved with NotesManager.editNote
 * before the icons and menu labels are updated. onCreate must call initFrom first, because the
 * later setup steps read note and fromType.
 */
package com.sellarel.feifeinote;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellarel.feifeinote.alarm.AlarmReceiver;
import com.sellarel.feifeinote.alarm.DateTimePickerDialog;
import com.sellarel.feifeinote.alarm.DateTimePickerDialog.OnDateTimeSetListener;
import com.sellarel.feifeinote.note.Note;
import com.sellarel.feifeinote.pifu.PiFuPackageManager;
import com.sellarel.feifeinote.setting.Spwd;
import com.sellarel.feifeinote.utils.FromType;
import com.sellarel.feifeinote.utils.NotesManager;

/**
 * 查看笔记的activity
 * 
 */
public class LookNote extends MyActivity implements OnClickListener,
		OnTouchListener {
	private TextView tv_title;
	private TextView tv_content;
	private LinearLayout ll_copy;
	private LinearLayout ll_edit;
	private LinearLayout ll_more_spwd;
	private LinearLayout ll_more_bell;
	private LinearLayout ll_more_notefont_size;
	private LinearLayout ll_more_notefont_color;
	private ImageButton btn_back;
	private ImageButton btn_option;
	private LinearLayout titleBarAlarm;
	private LinearLayout titleBarSpwd;
	private LinearLayout looknoteMore;
	private ScrollView btnDoubleClick;
	private LinearLayout titleBar;
	private LinearLayout bottomBar;
	private LinearLayout mainBg;
	private TextView tv_spwd;
	private TextView tv_bell;
	private Note note;
	/**
	 * True while the title and bottom bars are hidden and the window is full screen; onClick,
	 * onKeyDown and onRestart read it to choose between entering and leaving full screen.
	 */
	private boolean isFullScreen;
	private Intent intent;
	/**
	 * Double-tap state for onTouch: isFirst says which timestamp the next ACTION_DOWN fills, and
	 * moveClick holds the scroll offset at that press.
	 */
	private boolean isFirst = true;
	private long firClick = 0;
	private long secClick = 0;
	private int moveClick = 0;
	private TextView title;
	private FromType fromType;
	private PopupWindow myPopWindow;
	private boolean myPopIsShowing;
	/** 笔记字体颜色 默认，黑，粉，绿 **/
	private int[] notefontColors={R.color.notefont_follow_skin,R.color.notefont_black,R.color.notefont_pink,R.color.notefont_green};
	/** 笔记字体大小 迷你，正常，大大，特大**/
	private int[] notefontSizes={14,16,18,20};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.look_note);
		// initFrom sets note and fromType, which initView, iniPopupWindow, initTitleBar and onPiFu
		// all read, so it has to run before them.
		initFrom();
		initView();
		iniPopupWindow();
		initTitleBar();
		onPiFu();
	}

	/**
	 * 初始化所有控件
	 */
	private void initView() {
		tv_title = (TextView) findViewById(R.id.look_title);
		tv_content = (TextView) findViewById(R.id.look_content);
		ll_copy = (LinearLayout) findViewById(R.id.btn_copy);
		ll_edit = (LinearLayout) findViewById(R.id.btn_edit);
		btn_back = (ImageButton) findViewById(R.id.btn_left);
		btn_option = (ImageButton) findViewById(R.id.btn_right);
		titleBar = (LinearLayout) findViewById(R.id.title_bar);
		bottomBar = (LinearLayout) findViewById(R.id.bottom_bar);
		mainBg = (LinearLayout) findViewById(R.id.main_bg);
		titleBarAlarm = (LinearLayout) findViewById(R.id.title_bar_alarm);
		titleBarSpwd = (LinearLayout) findViewById(R.id.title_bar_spwd);
		titleBarAlarm.setOnClickListener(this);
		titleBarSpwd.setOnClickListener(this);
		looknoteMore = (LinearLayout) findViewById(R.id.looknote_more);
		btn_back.setOnClickListener(this);
		btn_option.setOnClickListener(this);
		ll_copy.setOnClickListener(this);
		ll_edit.setOnClickListener(this);
		tv_title.setOnClickListener(this);
		btnDoubleClick = (ScrollView) findViewById(R.id.look_content_main);
		btnDoubleClick.setOnTouchListener(this);
		tv_title.setText(note.getTitle());
		tv_content.setText(note.getContent());
		setNoteFont();
	}
	/**
	 * 初始化
	 */
	private void initFrom() {
		intent = getIntent();
		// The launch source decides which back icon onPiFu shows; only MAIN, ALARM and WIDGET are
		// accepted here.
		fromType = (FromType) intent.getSerializableExtra("FromType");
		switch (fromType) {
		case MAIN:
		case ALARM:
		case WIDGET:
			break;
		default:
			Toast.makeText(this, "安全提示：未知来源！", Toast.LENGTH_LONG).show();
			finish();
			break;
		}
		note = (Note) intent.getSerializableExtra("Note");
		// Reloads by id so the screen shows the stored note rather than the copy serialized into
		// the intent.
		note = NotesManager.getInstance().getNoteFromDB(note.getId());
	}
	/**
	 * 引导页
	 */
	@Override
	protected void onStart() {
		super.onStart();
		addGuide(R.id.main_bg, R.drawable.guide_look, "guide_look");
	}
	/**设置笔记字体**/
	private void setNoteFont(){
		// Option 3 "notefont_color" is an index into notefontColors, and 0 means use the skin
		// colour; e.g. 2 gives R.color.notefont_pink. "notefont_size" indexes notefontSizes the
		// same way, so 1 gives 16, applied by setTextSize in sp.
		int isSkin=(Integer) getApp().getOption(3,
				"notefont_color");
		if(isSkin==0){
			tv_title.setTextColor(PiFuPackageManager.getColor());
			tv_content.setTextColor(PiFuPackageManager.getColor());
		}else{
			tv_content.setTextColor(getResources().getColor(notefontColors[(Integer) getApp().getOption(3,
					"notefont_color")]));
			tv_title.setTextColor(getResources().getColor(notefontColors[(Integer) getApp().getOption(3,
					"notefont_color")]));
		}
		tv_title.setTextSize(notefontSizes[(Integer) getApp().getOption(3,
				"notefont_size")]);
		tv_content.setTextSize(notefontSizes[(Integer) getApp().getOption(3,
				"notefont_size")]);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.btn_left:
			finish();
			break;
		// 开启关闭弹窗
		case R.id.btn_right:
			// The same button opens the popup below itself or closes it, depending on whether it
			// is showing now.
			if (myPopWindow.isShowing()) {

				myPopWindow.dismiss();
				myPopIsShowing = false;
			} else {

				myPopWindow.showAsDropDown(btn_option, 0, 0);
				myPopIsShowing = true;
			}
			break;
		// 密码菜单
		case R.id.title_bar_spwd:

			// The lock icon in the title bar only reports that the note is protected; the lock is
			// toggled from the popup.
			Toast.makeText(LookNote.this, "记事已设置密码保护！",
					Toast.LENGTH_SHORT).show();
			break;
		// 提醒菜单
		case R.id.title_bar_alarm:

			// Formats the stored alarm time in milliseconds as year, date and 24-hour time for the
			// toast.
			int flag = DateUtils.FORMAT_24HOUR | DateUtils.FORMAT_SHOW_TIME
					| DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE;
			String alarmDate;

			alarmDate = DateUtils.formatDateTime(LookNote.this,
					note.getAlarmTime(), flag);
			Toast.makeText(LookNote.this, "将于" + alarmDate + "，提醒你！",
					Toast.LENGTH_LONG).show();
			break;
		// 全屏阅读
		case R.id.look_title:
			// Tapping the title toggles full-screen reading.
			if (!isFullScreen) {
				startFullScreen();
			} else {
				cancleFullScreen();
			}
			break;
		// 复制
		case R.id.btn_copy:
			// 复制文本到剪贴板
			ClipboardManager cbm = (ClipboardManager) this
					.getSystemService(CLIPBOARD_SERVICE);
			// The same text goes both to the system clipboard and to the "note" preferences under
			// "copy_content".
			cbm.setPrimaryClip(ClipData.newPlainText("simple text",
					tv_content.getText().toString()));
			// 保存到sharedpreferences，在我创建的时候粘贴使用
			SharedPreferences pre = getSharedPreferences("note", MODE_PRIVATE);
			Editor editor = pre.edit();
			editor.putString("copy_content", tv_content.getText().toString());
			editor.commit();
			Toast.makeText(LookNote.this, "复制记事内容成功！",
					Toast.LENGTH_SHORT).show();
			break;
		// 编辑
		case R.id.btn_edit:

			// The editor gets the current note and LOOKNOTE as its source; when this activity
			// comes back, onRestart reloads the note so the changes show.
			Intent intent = new Intent(this, EditNote.class);
			intent.putExtra("Note", note);
			intent.putExtra("FromType", FromType.LOOKNOTE);
			startActivity(intent);
			break;
		// 更多菜单，设置密码
		case R.id.more_spwd:
			// An empty option 2 "spwd" means no password has been set, so locking is not allowed
			// and the password screen opens instead. Otherwise the lock flag flips, is saved, and
			// the title-bar icon and menu label are updated to match.
			if (!getApp().getOption(2, "spwd").equals("")) {
				if (note.getIsLock()) {
					note.setIsLock(false);
					NotesManager.getInstance().editNote(note);
					Toast.makeText(LookNote.this, "已取消密码保护！",
							Toast.LENGTH_SHORT).show();
					titleBarSpwd.setVisibility(View.GONE);
					tv_spwd.setText("添加保护");
				} else {
					note.setIsLock(true);
					NotesManager.getInstance().editNote(note);
					Toast.makeText(LookNote.this, "已添加密码保护！",
							Toast.LENGTH_SHORT).show();
					titleBarSpwd.setVisibility(View.VISIBLE);
					tv_spwd.setText("取消保护");
				}

			} else {
				Intent in = new Intent(this, Spwd.class);
				startActivity(in);
			}
			// The popup closes in every branch, including when the password screen is opened.
			myPopWindow.dismiss();
			myPopIsShowing = false;
			break;
		// 更多菜单，设置提醒
		case R.id.more_bell:
			// While option 1 "guide_alarm" is true, an explanation comes first. The flag is
			// cleared and setReminder runs only when "我知道了" is pressed; if the dialog is cancelled
			// instead, no reminder is set and the explanation shows again next time.
			if ((Boolean) getApp().getOption(1,
					"guide_alarm")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(LookNote.this);
				builder.setTitle(getResources().getString(
						R.string.guide_alarm_explain_title));
				builder.setMessage(getResources().getString(
						R.string.guide_alarm_explain_content));
				builder.setPositiveButton("我知道了",
						new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										getApp().setOption(1,
												"guide_alarm", false);
										setReminder();
									}
								});
				builder.show();
			} else {
				setReminder();
			}
			break;
		// openDialog(1) is the size list and openDialog(2) the colour list.
		case R.id.more_notefont_size:
			openDialog(1);
			break;
		case R.id.more_notefont_color:
			openDialog(2);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning to this screen, for example from the editor, always starts out of full screen.
		if (isFullScreen) {
			cancleFullScreen();
		}
		// 更新note信息
		note = NotesManager.getInstance().getNoteFromDB(note.getId());
		// The note comes from the database again, so the text and reminder state are refreshed
		// from what the editor or an alarm may have changed.
		tv_title.setText(note.getTitle());
		tv_content.setText(note.getContent());
		// 根据已设置情况显示状态
		if (note.getAlarmTime() == 0) {
			// An alarm time of 0 means no reminder, so the bell icon is hidden and the menu offers
			// to add one.
			titleBarAlarm.setVisibility(View.GONE);

			tv_bell.setText("添加提醒");
		} else {
			titleBarAlarm.setVisibility(View.VISIBLE);

			tv_bell.setText("取消提醒");
		}
	}

	/**
	 * 初始化标题，提醒和密码
	 */
	private void initTitleBar() {
		// Only turns the icons on for a note that has a reminder or a lock; nothing here hides
		// them.
		if (note.getAlarmTime() != 0) {
			titleBarAlarm.setVisibility(View.VISIBLE);
		}
		if (note.getIsLock()) {
			titleBarSpwd.setVisibility(View.VISIBLE);
		}
	}

	private void setReminder() {
		// Acts as a toggle: with no reminder (alarm time 0) it asks for a time, otherwise it
		// cancels the existing one.
		if (note.getAlarmTime() == 0) {
			// The picker opens at the current time.
			DateTimePickerDialog dateTimePicker = new DateTimePickerDialog(
					LookNote.this, System.currentTimeMillis());
			dateTimePicker.set24HourView(true);

			dateTimePicker
					.setOnDateTimeSetListener(new OnDateTimeSetListener() {
						@Override
						public void OnDateTimeSet(AlertDialog dialog, long date) {

							// 添加定时器
							int flag = DateUtils.FORMAT_24HOUR
									| DateUtils.FORMAT_SHOW_TIME
									| DateUtils.FORMAT_SHOW_YEAR
									| DateUtils.FORMAT_SHOW_DATE;

							AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
							Intent intentAlarm = new Intent(LookNote.this,
									AlarmReceiver.class);
							intentAlarm.putExtra("note", note);
							// The note id is the PendingIntent request code, so each note has its
							// own alarm and the cancel branch can rebuild a matching PendingIntent
							// from the same receiver class and id. Extras are not part of that
							// match.
							int alarmId = note.getId();
							PendingIntent pi = PendingIntent.getBroadcast(
									LookNote.this, alarmId, intentAlarm, 0);
							// RTC_WAKEUP takes wall-clock milliseconds and wakes the device when
							// the alarm fires.
							alarmManager.set(AlarmManager.RTC_WAKEUP, date, pi);
							// 设置标记
							tv_bell.setText("取消提醒");
							// Saving the chosen time is what onRestart, initTitleBar and the menu
							// label rely on to know a reminder exists.
							note.setAlarmTime(date);
							NotesManager.getInstance().editNote(note);
							titleBarAlarm.setVisibility(View.VISIBLE);
							myPopWindow.dismiss();
							myPopIsShowing = false;
							String alarmDate;
							alarmDate = DateUtils
									.formatDateTime(LookNote.this, date, flag);
							Toast.makeText(LookNote.this,
									"将于" + alarmDate + "，提醒你！",
									Toast.LENGTH_SHORT).show();

						}

					});
			dateTimePicker.show();
		} else {
			// 取消提醒

			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			Intent intentAlarm = new Intent(LookNote.this, AlarmReceiver.class);
			intentAlarm.putExtra("note", note);
			// Built the same way as when the reminder was set, so alarmManager.cancel finds and
			// removes that alarm.
			int alarmId = note.getId();
			PendingIntent pi = PendingIntent.getBroadcast(LookNote.this,
					alarmId, intentAlarm, 0);
			alarmManager.cancel(pi);

			// 设置标记
			tv_bell.setText("添加提醒");
			// Writing 0 back marks the note as having no reminder.
			note.setAlarmTime(0);
			NotesManager.getInstance().editNote(note);
			titleBarAlarm.setVisibility(View.GONE);
			myPopWindow.dismiss();
			myPopIsShowing = false;
			Toast.makeText(LookNote.this, "已取消定时提醒！", Toast.LENGTH_SHORT)
					.show();
		}
	}
	/**
	 * The item index "which" is both the saved option value and the index into the matching array;
	 * e.g. picking "大大" saves 2 and sets a size of 18.
	 */
	private void openDialog(final int position){
		AlertDialog.Builder builder=null;
		switch (position) {
		case 1:
			builder=new Builder(LookNote.this);
			builder.setTitle("字体大小");
			builder.setItems(new String[] { "迷你", "正常","大大","特大" },
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							getApp().setOption(3,
									"notefont_size",which);
							tv_title.setTextSize(notefontSizes[which]);
							tv_content.setTextSize(notefontSizes[which]);
							myPopWindow.dismiss();
							myPopIsShowing = false;

						}
					});
			builder.show();
			break;
		case 2:
			builder=new Builder(LookNote.this);
			builder.setTitle("字体颜色");
			builder.setItems(new String[] { "跟随皮肤", "正常黑","可爱粉","舒适绿" },
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							getApp().setOption(3,
									"notefont_color",which);
							// Index 0 means follow the skin, so the colour comes from
							// PiFuPackageManager instead of notefontColors.
							if(which==0){
								tv_title.setTextColor(PiFuPackageManager.getColor());
								tv_content.setTextColor(PiFuPackageManager.getColor());
							}else{
								tv_content.setTextColor(getResources().getColor(notefontColors[which]));
								tv_title.setTextColor(getResources().getColor(notefontColors[which]));
							}
							myPopWindow.dismiss();
							myPopIsShowing = false;
						}
					});
			builder.show();
			break;

		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves full screen if it is on and finishes only otherwise. Other keys return false
		// so they get default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isFullScreen) {
				cancleFullScreen();

			}else {
				finish();
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Undoes startFullScreen: the bars come back, the screen may sleep again, and both window
	 * flags are removed.
	 */
	private void cancleFullScreen() {
		isFullScreen = false;
		tv_title.setKeepScreenOn(false);
		bottomBar.setVisibility(View.VISIBLE);
		titleBar.setVisibility(View.VISIBLE);
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		// Clears only the FLAG_FULLSCREEN bit and keeps the other window flags.
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attrs);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}

	private void startFullScreen() {
		isFullScreen = true;
		tv_title.setKeepScreenOn(true);
		bottomBar.setVisibility(View.GONE);
		titleBar.setVisibility(View.GONE);
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		// FLAG_FULLSCREEN hides the status bar, and FLAG_LAYOUT_NO_LIMITS below lets the window
		// lay out past the screen decorations.
		attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(attrs);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}

	@Override
	public void onPiFu() {
		// Coming from the main list shows a plain back icon. Coming from an alarm or a widget
		// shows a back-home icon.
		switch (fromType) {
		case MAIN:
			btn_back.setImageDrawable(PiFuPackageManager
					.getSkin("common_back",
							null));
			break;
		case ALARM:
			btn_back.setImageDrawable(PiFuPackageManager.getSkin(
					"common_back_home", null));
			break;
		case WIDGET:
			btn_back.setImageDrawable(PiFuPackageManager.getSkin(
					"common_back_home", null));
			break;
		default:
			break;
		}
		btn_option.setImageDrawable(PiFuPackageManager.getSkin(
				"common_option", null));
		((ImageView) findViewById(R.id.iv_copy)).setImageDrawable(PiFuPackageManager
				.getSkin("common_copy", null));
		((ImageView) findViewById(R.id.iv_edit)).setImageDrawable(PiFuPackageManager
				.getSkin("common_edit", null));
		// The bar backgrounds and the page colour come from the current skin.
		titleBar.setBackgroundDrawable(PiFuPackageManager.getSkin(
				"common_top_nav_bg", null));
		bottomBar.setBackgroundDrawable(PiFuPackageManager.getSkin(
				"common_bottom_nav_bg", null));
		mainBg.setBackgroundColor(PiFuPackageManager.getColor());
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Each press fills firClick and secClick in turn, and a gap of 350 ms or less opens the
		// editor. For example, presses at 1000 and 1200 ms give 200 and open it. On the very first
		// press secClick is still 0, so the gap is large.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 双击内容进入编辑
			moveClick = btnDoubleClick.getScrollY();
			if (isFirst) {
				firClick = System.currentTimeMillis();
				isFirst = false;
			} else {
				secClick = System.currentTimeMillis();
				isFirst = true;
			}
			if (Math.abs(secClick - firClick) <= 350) {

				Intent intent = new Intent(this, EditNote.class);
				intent.putExtra("Note", note);
				intent.putExtra("FromType", FromType.LOOKNOTE);
				startActivity(intent);
				// The event is consumed only when the editor opens; otherwise false lets the
				// ScrollView keep scrolling.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			// 滚动过则不算作点击
			if (Math.abs(btnDoubleClick.getScrollY() - moveClick) > 25) {
				if (!isFirst) {
					firClick = 0;
				} else {
					secClick = 0;
				}

			}
			break;

		default:
			break;
		}
		return false;
	}

	/**
	 * The popup is built once from its own layout. Its labels start from the note's lock and
	 * reminder state, and later handlers keep them in step.
	 */
	private void iniPopupWindow() {
		View contentView = LayoutInflater.from(LookNote.this).inflate(
				R.layout.looknote_more_popupwindow, null);
		// 获取控件
		ll_more_spwd = (LinearLayout) contentView
				.findViewById(R.id.more_spwd);
		ll_more_bell = (LinearLayout) contentView
				.findViewById(R.id.more_bell);
		ll_more_notefont_size=(LinearLayout) contentView
				.findViewById(R.id.more_notefont_size);
		ll_more_notefont_color=(LinearLayout) contentView
				.findViewById(R.id.more_notefont_color);
		tv_spwd = (TextView) contentView
				.findViewById(R.id.more_spwd_content);
		tv_bell = (TextView) contentView
				.findViewById(R.id.more_bell_content);
		if (note.getIsLock()) {
			tv_spwd.setText("取消保护");
		} else {
			tv_spwd.setText("添加保护");
		}
		if (note.getAlarmTime() == 0) {
			tv_bell.setText("添加提醒");
		} else {
			// 说明已经设置
			tv_bell.setText("取消提醒");
		}
		ll_more_spwd.setOnClickListener(this);
		ll_more_bell.setOnClickListener(this);
		ll_more_notefont_size.setOnClickListener(this);
		ll_more_notefont_color.setOnClickListener(this);

		myPopWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		myPopWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.looknote_more));
		// With a background drawable set, setOutsideTouchable(true) lets a tap outside the popup
		// dismiss it.
		myPopWindow.setOutsideTouchable(true);
	}
}
