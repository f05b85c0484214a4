/*
 * Screen for editing an existing note, reusing the add_note layout with the confirm button hidden.
 * initFrom finds the note in the database for MAIN and LOOKNOTE launches, or through WidgetManager
 * for WIDGET launches. If no note results, the activity finishes and onCreate stops before
 * building views. There is no explicit save: leaving by the back button or back key writes the
 * title and content through NotesManager.editNote and, for widget launches, broadcasts the change.
 */
package com.sellarel.feifeinote;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

public class EditNote extends MyActivity implements OnClickListener{
	private EditText et_title, et_content;
	private TextView et_clear, et_length, title;
	private LinearLayout mainBg;
	private LinearLayout titleBar;
	private Intent intent;
	private ImageButton btnBack, btnOk;
	private FromType fromType;
	private Note note;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		initFrom();
		// No note to edit: the activity is already finishing
		if (note == null) {
			return;
		}
		initView();
		initNote();
		onPiFu();
	}

	private void initFrom() {
		intent = this.getIntent();
		fromType = (FromType) intent.getSerializableExtra("FromType");
		switch (fromType) {
		case MAIN:
		case LOOKNOTE:
			note = (Note) intent.getSerializableExtra("Note");
			// Only the id of the note in the intent is used; the fields shown are reloaded from
			// the database.
			note = NotesManager.getInstance().getNoteFromDB(note.getId());
			break;
		case WIDGET:
			note = WidgetManager.getNote(this);
			break;
		default:
			Toast.makeText(this, "安全提示：未知来源！", Toast.LENGTH_LONG).show();
			this.finish();
			break;
		}
		// Covers both an unknown source, where note stays null, and a lookup that found nothing.
		if (note == null) {
			Toast.makeText(this, "安全提示：数据异常！", Toast.LENGTH_LONG).show();
			this.finish();
		}
	}

	private void initNote() {
		et_title.setText(note.getTitle());
		et_content.setText(note.getContent());
		// Puts the cursor at the end of the loaded body; setText already showed the counter
		// through the watcher.
		et_content.setSelection(note.getContent().length());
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
		// Hidden rather than removed, so the title bar keeps its layout; saving happens on leaving
		// instead.
		btnOk.setVisibility(View.INVISIBLE);
		btnBack.setOnClickListener(this);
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
				builder = new AlertDialog.Builder(EditNote.this);
				builder.setTitle("温馨提示");
				builder.setMessage("你确定清空记事内容吗？");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								et_title.setText("");
								et_content.setText("");
							}
						});
				builder.setNegativeButton("取消", null);
				Dialog = builder.create();
				Dialog.show();
			}
		});
		title.setText("编辑记事");
		et_content.requestFocus();
		setNoteFont();
	}

	private void setNoteFont() {
		int[] notefontColors = { R.color.notefont_follow_skin,
				R.color.notefont_black, R.color.notefont_pink,
				R.color.notefont_green };
		int[] notefontSizes = { 14, 16, 18, 20 };
		int isSkin = (Integer) getApp().getOption(
				3, "notefont_color");
		// Same scheme as the new-note screen: colour index 0 follows the skin, and both indices
		// must stay within 0 to 3.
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
		et_title.setTextSize(notefontSizes[(Integer) getApp().getOption(
				3, "notefont_size")]);
		et_content.setTextSize(notefontSizes[(Integer) getApp().getOption(
				3, "notefont_size")]);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			// The note is updated before the broadcast, so the widget receives the edited title
			// and content.
			updateNote();
			if (fromType == FromType.WIDGET) {
				WidgetManager.sendBroadcastToWidget(this, note, SendType.EDITNOTE);
			}
			EditNote.this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key saves exactly as the back button does; other keys return false.
			updateNote();
			if (fromType == FromType.WIDGET) {
				WidgetManager.sendBroadcastToWidget(this, note, SendType.EDITNOTE);
			}
			EditNote.this.finish();
				handled = true;
		}
		return handled;
	}

	private void updateNote() {
		String title = et_title.getText().toString();
		// A cleared title is replaced by "default_title", so a stored note never keeps an empty
		// title from this screen.
		if (title.equals("")) {
			title = (String) getApp().getOption(2,
					 "default_title");
		}
		note.setTitle(title);
		note.setContent(et_content.getText().toString());
		// The note keeps the id and post time it was loaded with; only the title and content
		// change.
		NotesManager.getInstance().editNote(note);
	}

	@Override
	public void onPiFu() {
		// LOOKNOTE and MAIN share the plain back icon; only widget launches get the home-style
		// one.
		switch (fromType) {
		case MAIN:
			btnBack.setImageDrawable(PiFuPackageManager.getSkin("common_back",
					null));
			break;
		case WIDGET:
			btnBack.setImageDrawable(PiFuPackageManager.getSkin(
					"common_back_home", null));
			break;
		case LOOKNOTE:
			btnBack.setImageDrawable(PiFuPackageManager.getSkin(
					"common_back", null));
			break;
		}
		titleBar.setBackgroundDrawable(PiFuPackageManager.getSkin(
				"common_top_nav_bg", null));
		mainBg.setBackgroundColor(PiFuPackageManager.getColor());
	}
}
