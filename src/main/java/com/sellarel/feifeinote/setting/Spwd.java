/*
 * Password-protection screen that shows one of two panels depending on whether a security password
 * is stored. An empty stored "spwd" string shows a create button, and any other value shows edit
 * and cancel buttons. changeMain rebuilds the panel from the store whenever the screen starts
 * again, so changes made in SpwdCreate show up on return. Creating goes through
 * startActivityForResult so a tip can be shown on success. Cancelling asks for the current
 * password in a dialog before clearing it.
 */
package com.sellarel.feifeinote.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellarel.feifeinote.MyActivity;
import com.sellarel.feifeinote.R;
import com.sellarel.feifeinote.pifu.PiFuPackageManager;
import com.sellarel.feifeinote.spwd.SecurityPasswordEditText;

/**
 * 安全选项界面
 */
public class Spwd extends MyActivity implements View.OnClickListener {
	private LinearLayout titleBar;
	private LinearLayout mainLayout;
	private ImageButton btnLeft;
	private ImageButton btnRight;
	private TextView title;

	private Button btnCreate,btnEdit,btnCancle;
	private LayoutInflater inflater;

	/**
	 * Last stored password read by changeMain. An empty string means protection is off.
	 */
	private String spwd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.spwd_layout);
		initView();
		onPiFu();
	}

	/**
	 * 初始化视图控件
	 */
	private void initView() {
		inflater=LayoutInflater.from(this);
		titleBar=(LinearLayout)findViewById(R.id.title_bar);
		btnLeft=(ImageButton)findViewById(R.id.btn_left);
		btnRight=(ImageButton)findViewById(R.id.btn_right);
		title=(TextView)findViewById(R.id.title);
		title.setText("密码保护");
		
		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		mainLayout=(LinearLayout)findViewById(R.id.main);
		// onStart calls changeMain again right after onCreate, so on first launch the panel is
		// built twice.
		changeMain();
	}

	/**
	 * 根据情况切换视图
	 */
	private void changeMain() {
		// The value is cast to String, so the option must hold a string.
		spwd=(String)getApp().getOption(2, "spwd");
		// Empty means no password is set, so the create panel is shown.
		if(spwd.equals("")){
			RelativeLayout re=(RelativeLayout) inflater.inflate(R.layout.spwd_main, null);
			
			btnCreate=(Button)re.findViewById(R.id.create);
			btnCreate.setOnClickListener(this);
			btnCreate.setBackgroundColor(PiFuPackageManager.getColor());
			// Clearing first keeps only one panel in mainLayout when changeMain runs again.
			mainLayout.removeAllViews();
			mainLayout.addView(re);
			
		}
		else{
			RelativeLayout re=(RelativeLayout) inflater.inflate(R.layout.spwd_main_other, null);
			btnEdit=(Button)re.findViewById(R.id.edit);
			btnCancle=(Button)re.findViewById(R.id.cancle);
			btnEdit.setOnClickListener(this);
			btnCancle.setOnClickListener(this);
			btnEdit.setBackgroundColor(PiFuPackageManager.getColor());
			btnCancle.setBackgroundColor(PiFuPackageManager.getColor());
			mainLayout.removeAllViews();
			mainLayout.addView(re);
		}
		
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Runs again on return from SpwdCreate, so a newly created or edited password switches the
		// panel.
		changeMain();
	}
	/**
	 * 点击事件监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_right:
			Toast.makeText(Spwd.this, "告诉你个秘密，千万不要忘记密码！", Toast.LENGTH_SHORT).show();
			break;
		case R.id.create:
			Intent intent=new Intent(Spwd.this, SpwdCreate.class);
			intent.putExtra("create", true);
			// Request code 100 is matched in onActivityResult to show the tip after a password is
			// created.
			startActivityForResult(intent, 100);
			break;
			
		case R.id.edit:
			Intent intent2=new Intent(Spwd.this, SpwdCreate.class);
			intent2.putExtra("create", false);
			// Editing uses plain startActivity, so no result comes back and no tip is shown.
			startActivity(intent2);
			break;
		case R.id.cancle:
			View view=LayoutInflater.from(this).inflate(R.layout.spwd_dialog, null);
			final SecurityPasswordEditText spwdv=(SecurityPasswordEditText) view.findViewById(R.id.spwd);
			// The password is captured when the dialog is built, and the dialog compares the entry
			// against this value.
			final String pwd=(String) getApp().getOption(2, "spwd");
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setView(view);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Example: with "123456" stored, entering 123456 clears protection, and any
					// other input only shows a toast.
					if(pwd.equals(spwdv.getInputnumber())){
						// Storing an empty string turns protection off, and changeMain then shows
						// the create panel.
						getApp().setOption(2, "spwd", "");
						changeMain();
					}else{
						Toast.makeText(Spwd.this, "密码错误！", Toast.LENGTH_SHORT).show();
					}
				}
			});
			AlertDialog Dialog=builder.create();
			Dialog.show();
            changeMain();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SpwdCreate sets RESULT_OK only after a password is saved in create mode, so backing out
		// shows no tip.
		if(requestCode==100&&resultCode==RESULT_OK){//创建安全密码成功
			showTip();
		}
	}

	private void showTip() {
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle("温馨提醒");
		builder.setMessage("1.密码保护功能已开启，快去给你的记事加锁吧！\n2.请牢记你的安全密码！");
		builder.setPositiveButton("知道了", null);
		builder.show();
	}

	/**
	 * 换肤
	 */
	@Override
	public void onPiFu() {
		titleBar.setBackgroundDrawable(PiFuPackageManager.getSkin("common_top_nav_bg",null));
		btnLeft.setImageDrawable(PiFuPackageManager.getSkin("common_back",null));
		btnRight.setImageDrawable(PiFuPackageManager.getSkin("common_help", null));
	
	}

}
