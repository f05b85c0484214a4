/*
 * Screen for writing a new note: it checks where it was launched from, builds the editor, offers
 * the clipboard text, restores any unsaved draft, then applies the skin. Leaving by the back
 * button, the back key or destruction saves the title and content as a draft in option group 2.
 * Confirming instead builds a Note, stores it through NotesManager, notifies the widget when
 * launched from there, and clears the draft. clearTemp sets isClearTemp, so the later onDestroy
 * call to saveTemp does not write the saved note back as a draft.
 */
package com.sellarel.feifeinote;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellarel.feifeinote.note.Note;
import com.sellarel.feifeinote.pifu.PiFuPackageManager;
import com.sellarel.feifeinote.utils.FromType;
import com.sellarel.feifeinote.utils.NotesManager;
import com.sellarel.feifeinote.utils.WidgetManager;
import com.sellarel.feifeinote.utils.WidgetManager.SendType;

public class AddNote extends MyActivity implements OnClickListener{
	private EditText et_title, et_content;
	private TextView et_clear, et_length, title;
	private LinearLayout mainBg;
	private LinearLayout titleBar;
	private Intent intent;
	private ImageButton btnBack, btnOk;
	private FromType fromType;
	private Note note;
	/**
	 * Set only by clearTemp; once true, saveTemp writes nothing for the rest of this activity's
	 * life.
	 */
	private boolean isClearTemp;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// initFrom runs first because onPiFu switches on fromType. initView must come before
		// initSetCut and loadTemp, since both write into et_content.
		initFrom();
		initView();
		initSetCut();
		loadTemp();
		onPiFu();
	}

	private void saveTemp(String title, String content) {
		if (!isClearTemp) {
			getApp().setOption(2, "temp_title",
					title);
			getApp().setOption(2,
					"temp_content", content);
			// Both fields must be non-empty to report result 3. Callers run
			// setResult(RESULT_CANCELED) just before this, so a full draft overrides that cancel,
			// while a partly empty one leaves it.
			if (!title.equals("") && !content.equals("")) {
				AddNote.this.setResult(3, null);
			}
		}
	}

	private void loadTemp() {
		String tempTitle = (String) getApp().getOption(2,
				"temp_title");
		// An empty stored value means there is no draft, so the field keeps its empty layout text.
		if (!tempTitle.equals("")) {
			et_title.setText(tempTitle);
		}
		String tempContent = (String) getApp().getOption(2,
				"temp_content");
		if (!tempContent.equals("")) {
			et_content
					.setText((String) getApp().getOption(2,
							"temp_content"));
			// Puts the cursor after the restored text; setText also fires the watcher, which shows
			// the length counter.
			et_content.setSelection(tempContent.length());
		}
	}

	private void clearTemp() {
		isClearTemp = true;
		getApp().setOption(2, "temp_title", "");
		getApp().setOption(2, "temp_content", "");
	}

	private void initSetCut() {
		final ClipboardManager cbm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		SharedPreferences pre = getSharedPreferences("note",
				Context.MODE_PRIVATE);
		// The clipboard offer is on unless the "set_cut" preference has been turned off.
		final Boolean set_cup = pre.getBoolean("set_cut", true);

		if (cbm.hasPrimaryClip() && set_cup) {
			ClipData clipData = cbm.getPrimaryClip();
			int count = clipData.getItemCount();
			if (count > 0) {
				final String cm = clipData.getItemAt(0).coerceToText(this)
						.toString();
				// Only clip text that differs from the last offered text is shown. It is stored
				// before the dialog opens, so a declined clip is not offered again on the next
				// launch.
				if (!pre.getString("copy_content", "").equals(cm)){
					Editor editor = pre.edit();
					editor.putString("copy_content", cm);
					editor.commit();

					String sub_cm = cm;
					// Shortens the preview only: a 40-character clip shows its first 34 characters
					// plus "...", and the full text is still what gets inserted.
					if (cm.length() > 35) {
						sub_cm = cm.substring(0, 34) + "...";
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("使用剪切板里的内容吗？");
					builder.setMessage(sub_cm);
					builder.setPositiveButton("使用",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Chosen after loadTemp has already run, so the clip replaces
									// any restored draft content.
									et_content.setText(cm);
									et_content.setSelection(cm.length());
								}
							});
					builder.setNegativeButton("不要", null);
					AlertDialog dialog = builder.create();
					dialog.show();
				}
			}
		}
	}

	private void initFrom() {
		intent = this.getIntent();
		fromType = (FromType) intent.getSerializableExtra("FromType");
		// Only MAIN and WIDGET launches are accepted; any other source shows a warning and closes.
		switch (fromType) {
		case MAIN:
		case WIDGET:
			break;
		default:
			Toast.makeText(this, "安全提示：未知来源！", Toast.LENGTH_LONG).show();
			this.finish();
			break;
		}
	}

	private void initView() {
		setContentView(R.layout.add_note);
		title = (TextView) this.findViewById(R.id.title);
		et_title = (EditText) this.findViewById(R.id.add_title);
		et_content = (EditText) this.findViewById(R.id.add_content);
		et_length = (TextView) this.findViewById(R.id.content_length);
		et_clear = (TextView) this.findViewById(R.id.btn_clear);
		titleBar = (LinearLayout) this.findViewById(R.id.title_bar);
		mainBg = (LinearLayout) this.findViewById(R.id.main_bg);
		btnBack = (ImageButton) this.findViewById(R.id.btn_left);
		btnOk = (ImageButton) this.findViewById(R.id.btn_right);
		btnBack.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		et_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The length counter and the clear button appear only while the content is
				// non-empty.
				if (s.length() > 0) {
					et_length.setVisibility(View.VISIBLE);
					et_clear.setVisibility(View.VISIBLE);
					et_length.setText(String.valueOf(s.length()));
				} else {
					et_length.setVisibility(View.GONE);
					et_clear.setVisibility(View.GONE);
				}
			}
		});
		et_clear.setOnClickListener(new OnClickListener() {
			private AlertDialog Dialog;
			private AlertDialog.Builder builder;
			@Override
			public void onClick(View v) {
				builder = new AlertDialog.Builder(AddNote.this);
				builder.setTitle("温馨提示");
				builder.setMessage("你确定清空记事内容吗？");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Emptying the content fires the watcher again, which hides the
								// counter and the clear button.
								et_title.setText("");
								et_content.setText("");
							}
						});
				builder.setNegativeButton("取消", null);
				Dialog = builder.create();
				Dialog.show();
			}
		});
		title.setText("新建记事");
		et_content.requestFocus();
		// Called last because it styles the fields found above.
		setNoteFont();
	}

	private void setNoteFont() {
		int[] notefontColors = { R.color.notefont_follow_skin,
				R.color.notefont_black, R.color.notefont_pink,
				R.color.notefont_green };
		int[] notefontSizes = { 14, 16, 18, 20 };
		// Index 0 means text follows the skin colour from PiFuPackageManager; 1 to 3 pick a fixed
		// colour from notefontColors.
		int isSkin = (Integer) getApp().getOption(
				3, "notefont_color");
		if (isSkin == 0) {
			et_title.setTextColor(PiFuPackageManager.getColor());
			et_content.setTextColor(PiFuPackageManager.getColor());
		} else {
			et_content.setTextColor(getResources().getColor(
					notefontColors[(Integer) getApp().getOption(
							3,
							"notefont_color")]));
			et_title.setTextColor(getResources().getColor(
					notefontColors[(Integer) getApp().getOption(
							3,
							"notefont_color")]));
		}
		// Option 3 "notefont_size" must be 0 to 3: for example, 2 gives 18 for both fields.
		et_title.setTextSize(notefontSizes[(Integer) getApp().getOption(
				3, "notefont_size")]);
		et_content.setTextSize(notefontSizes[(Integer) getApp().getOption(
				3, "notefont_size")]);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			this.setResult(RESULT_CANCELED, null);
			saveTemp(et_title.getText().toString(), et_content.getText().toString());
			this.finish();
			break;
		case R.id.btn_right:
			// An empty body blocks saving; the title alone may be empty.
			if (et_content.getText().toString().equals("")) {
				Toast toast=Toast
						.makeText(
								this,
								"亲，写点啥吧！\n比如，今天发生的事、会议内容等。",
								Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				toast.show();
			} else {
				note = new Note();
				String title = et_title.getText().toString();
				String content = et_content.getText().toString();
				// An empty title falls back to the stored "default_title" option.
				if (title.equals("")) {
					title = (String) getApp().getOption(2,
							"default_title");
				}
				note.setTitle(title);
				note.setContent(content);
				note.setPostTime(System.currentTimeMillis());
				// The id returned by the store is set on the note before the widget broadcast, so
				// the widget receives the stored note's id.
				int noteId = NotesManager.getInstance().addNewNote(note);
				note.setId(noteId);
				//开启保存广播
				if (fromType == FromType.WIDGET) {
					WidgetManager.sendBroadcastToWidget(this, note, SendType.ADDNOTE);
				}
				// Must run before finish so onDestroy's saveTemp does not turn the just-saved note
				// into a draft.
				clearTemp();
				this.setResult(RESULT_OK, null);
				AddNote.this.finish();
			}

			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Handled like the back button; every other key returns false and is reported as
		// unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.setResult(RESULT_CANCELED, null);
			saveTemp(et_title.getText().toString(), et_content.getText().toString());
			this.finish();
			handled = true;
		}
		return handled;
	}

	@Override
	public void onPiFu() {
		// A widget launch gets the home-style back icon; a main launch gets the plain back icon.
		switch (fromType) {
		case MAIN:
			btnBack.setImageDrawable(PiFuPackageManager.getSkin("common_back",
					null));
			break;
		case WIDGET:
			btnBack.setImageDrawable(PiFuPackageManager.getSkin(
					"common_back_home", null));
			break;
		}

		titleBar.setBackgroundDrawable(PiFuPackageManager.getSkin(
				"common_top_nav_bg", null));
		btnOk.setImageDrawable(PiFuPackageManager
				.getSkin("common_ok", null));
		mainBg.setBackgroundColor(PiFuPackageManager.getColor());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Saves the draft on exits that skip the back paths; it does nothing after clearTemp.
		saveTemp(et_title.getText().toString(), et_content.getText().toString());
	}
}
