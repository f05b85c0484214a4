/*
 * Settings screen that reads each option from the app's store when it starts, shows it, and writes
 * it back when the user changes it. initView loads the stored values into the rows, then setClick
 * sends every tappable row to onClick. onClick either changes a value in place (cut, list mode),
 * opens another screen (password settings), or calls openDialog for a value chosen in a dialog.
 * The skin drawables are set by onPiFu, which must run after initView because it uses the views
 * found there.
 */
package com.sellarel.feifeinote.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellarel.feifeinote.MyActivity;
import com.sellarel.feifeinote.R;
import com.sellarel.feifeinote.pifu.PiFuPackageManager;

/**
 * 类名: SettingMenu     
 * 描述: 系统设置界面   
 */
public class SettingMenu extends MyActivity implements View.OnClickListener {
	private LinearLayout titleBar;
	private ImageButton btnLeft;
	private ImageButton btnRight;
	private TextView title;
	
	/**
	 * Checkbox row for the "set_cut" boolean option. Its checked state is the value that gets
	 * stored.
	 */
	private CheckedTextView setCut;
	private LinearLayout listMode;
	private TextView listModeContent;
	private LinearLayout spwdSetting;
	private LinearLayout noteDefaultTitle,notefontSize,notefontColor,update,advice;

	/**
	 * Local copy of the "list_mode" option: true shows "列表" and false shows "格子". It is flipped
	 * and saved on each tap.
	 */
	private boolean  listModeStatus;
	/**
	 * Labels indexed by the stored "notefont_size" integer. The order must match the dialog items
	 * in openDialog case 2, so a stored index and a tapped item show the same label.
	 */
	private String[] notefontSizes={"迷你","正常","大大","特大"};
	private String[] notefontColors={"跟随皮肤","正常黑","可爱粉","舒适绿"};
	private TextView tvNoteDefaultTitle,tvNotefontSize,tvNotefontColor;
	/**
	 * Stored indexes into notefontSizes and notefontColors. A stored value outside 0..3 would
	 * throw when the label is looked up.
	 */
	private int notefontSizeContent,notefontColorContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.menu_setting);
		initView();
		// Runs after initView so the title bar and buttons are already found and not null.
		onPiFu();
	}

	/**
	 * 初始化视图
	 */
	private void initView(){
		titleBar=(LinearLayout)findViewById(R.id.title_bar);
		btnLeft=(ImageButton)findViewById(R.id.btn_left);
		btnRight=(ImageButton)findViewById(R.id.btn_right);
		title=(TextView)findViewById(R.id.title);
		title.setText("设置");
		
		setCut = (CheckedTextView) findViewById(R.id.set_cut);
		listMode=(LinearLayout)findViewById(R.id.list_mode);
		spwdSetting=(LinearLayout)findViewById(R.id.setting_spwd);
		listModeContent=(TextView)findViewById(R.id.list_mode_content);
		noteDefaultTitle=(LinearLayout)findViewById(R.id.note_default_title);
		notefontSize=(LinearLayout)findViewById(R.id.notefont_size);
		notefontColor=(LinearLayout)findViewById(R.id.notefont_color);
		tvNoteDefaultTitle=(TextView)findViewById(R.id.note_default_title_content);
		tvNotefontSize=(TextView)findViewById(R.id.notefont_size_content);
		tvNotefontColor=(TextView)findViewById(R.id.notefont_color_content);
		
		// The first argument of getOption matches the cast used here: 1 is read as Boolean, 2 as
		// String and 3 as Integer.
		tvNoteDefaultTitle.setText((String)getApp().getOption(2, "default_title"));
		setCut.setChecked((Boolean)getApp().getOption(1, "set_cut"));
		listModeStatus=(Boolean)getApp().getOption(1, "list_mode");
		listModeContent.setText(listModeStatus?"列表":"格子");
		notefontSizeContent=(Integer)getApp().getOption(3, "notefont_size");
		notefontColorContent=(Integer)getApp().getOption(3, "notefont_color");
		// Example: a stored notefont_size of 2 shows notefontSizes[2], "大大".
		tvNotefontSize.setText(notefontSizes[notefontSizeContent]);
		tvNotefontColor.setText(notefontColors[notefontColorContent]);
		
		setClick();
	}
	/**
	 * 更换皮肤
	 */
	@Override
	public void onPiFu(){
		// Skin images are looked up by name from the current skin package.
		titleBar.setBackgroundDrawable(PiFuPackageManager.getSkin("common_top_nav_bg",null));
		btnLeft.setImageDrawable(PiFuPackageManager.getSkin("common_back",null));
		btnRight.setImageDrawable(PiFuPackageManager.getSkin("common_help", null));
	
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_right:
			Toast.makeText(SettingMenu.this, "有什么问题，请告诉我哟？", Toast.LENGTH_SHORT).show();
			break;
		case R.id.set_cut:
			// CheckedTextView does not toggle itself on click. Toggling first makes isChecked()
			// return the new state that is then saved.
			setCut.toggle();
			getApp().setOption(1,"set_cut",setCut.isChecked());
			break;
		case R.id.list_mode:
			// Flips the flag, then the label and the stored option follow the new value.
			listModeStatus=listModeStatus?false:true;
			listModeContent.setText(listModeStatus?"列表":"格子");
			getApp().setOption(1, "list_mode",listModeStatus);
			// Result code 1 is returned to a caller that started this screen for a result, so it
			// can react to the layout change.
			setResult(1);
			break;
		case R.id.setting_spwd://安全选项
			Intent intent=new Intent(SettingMenu.this, Spwd.class);
			startActivity(intent);
			// This screen closes, so the back button from the password screen does not return
			// here.
			finish();
			break;
		case R.id.note_default_title:
			openDialog(1);
			break;
		case R.id.notefont_size:
			openDialog(2);
			break;
		case R.id.notefont_color:
			openDialog(3);
			break;
		}
	}
	
	/**
	 * Builds and shows one dialog for the row chosen by position: 1 edits the default title, 2
	 * picks a font size, 3 picks a font colour. Each dialog saves its choice and updates the
	 * matching label at once.
	 */
	private void openDialog(final int position) {
		AlertDialog.Builder builder=new AlertDialog.Builder(SettingMenu.this);
		switch (position) {
		case 1:
			final EditText editText=new EditText(SettingMenu.this);
			// The current title appears as a hint, not as text, so the field starts empty.
			editText.setHint((String)getApp().getOption(2, "default_title"));
			editText.setBackgroundColor(PiFuPackageManager.getColor());
			editText.setTextColor(getResources().getColor(R.color.white));
			builder.setTitle("记事的默认标题");
			builder.setView(editText);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					String title=editText.getText().toString();
					// An empty entry is rejected with a toast, and the stored title stays as it
					// was.
					if(title.equals("")){
						Toast.makeText(SettingMenu.this, "默认标题不能为空！", Toast.LENGTH_SHORT).show();
						
					}else{
						getApp().setOption(2, "default_title", title);
						tvNoteDefaultTitle.setText(title);
					}
				}
				
			});
			builder.setNegativeButton("取消", null);
			builder.show();
			break;
		case 2:
			builder.setTitle("字体大小");
			// Example: tapping "大大" gives which = 2, so 2 is stored and notefontSizes[2] is shown.
			builder.setItems(new String[]{"迷你","正常","大大","特大"}, new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The item position itself is stored as the font size index.
					getApp().setOption(3, "notefont_size", which);
					tvNotefontSize.setText(notefontSizes[which]);
				}
				
			});
			builder.show();
			break;
		case 3:
			builder.setTitle("字体颜色");
			// Item order must match notefontColors so the stored index and the label agree.
			builder.setItems(new String[]{"跟随皮肤","正常黑","可爱粉","舒适绿"}, new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					getApp().setOption(3, "notefont_color", which);
					tvNotefontColor.setText(notefontColors[which]);
				}
				
			});
			builder.show();
			break;
		}
		
		}
	/**
	 * Called once from initView. Every listed view routes its clicks to this activity's onClick.
	 */
	private void setClick() {
		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		setCut.setOnClickListener(this);
		listMode.setOnClickListener(this);
		spwdSetting.setOnClickListener(this);
		noteDefaultTitle.setOnClickListener(this);
		notefontSize.setOnClickListener(this);
		notefontColor.setOnClickListener(this);
	}
	
}
