/*
 * Form for creating or changing the security password, with the mode taken from the "create"
 * intent extra. In create mode both fields must match, and the result is reported as RESULT_OK. In
 * edit mode the first field must equal the stored password before the second is saved. Both paths
 * save the new password as the "spwd" option and close the screen.
 */
package com.sellarel.feifeinote.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellarel.feifeinote.MyActivity;
import com.sellarel.feifeinote.R;
import com.sellarel.feifeinote.pifu.PiFuPackageManager;

/**
 * 创建安全密码，或修改密码时使用
 */
public class SpwdCreate extends MyActivity implements View.OnClickListener {
	private Intent intent;
	private LinearLayout titleBar;
	private ImageButton btnLeft;
	private ImageButton btnRight;
	private Button btnOk;
	private TextView title;
    private TextView tv1,tv2;
    private EditText et1,et2;
	private boolean isCreate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		intent=getIntent();
		// A missing extra defaults to create mode.
		isCreate=intent.getBooleanExtra("create", true);
		setContentView(R.layout.spwd_create);
		initView();
		onPiFu();
	}
	/**
	 * 初始化视图
	 */
	private void initView() {
		titleBar=(LinearLayout)findViewById(R.id.title_bar);
		btnLeft=(ImageButton)findViewById(R.id.btn_left);
		btnRight=(ImageButton)findViewById(R.id.btn_right);
		btnOk=(Button)findViewById(R.id.ok);
		title=(TextView)findViewById(R.id.title);
		tv1=(TextView)findViewById(R.id.tv1);
		tv2=(TextView)findViewById(R.id.tv2);
		et1=(EditText)findViewById(R.id.et1);
		et2=(EditText)findViewById(R.id.et2);
		// The same two fields are relabelled: repeat-password in create mode, old and new password
		// in edit mode.
		if(isCreate){
			title.setText("创建安全密码");
			tv1.setText("输入密码：");
			tv2.setText("重复密码：");
		}else{
			title.setText("修改安全密码");
			tv1.setText("输入原密码：");
			tv2.setText("输入新密码：");
		}
		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		btnOk.setOnClickListener(this);
	}
	
	/**
	 * 换肤
	 */
	@Override
	public void onPiFu(){
		titleBar.setBackgroundDrawable(PiFuPackageManager.getSkin("common_top_nav_bg",null));
		btnLeft.setImageDrawable(PiFuPackageManager.getSkin("common_back",null));
		btnRight.setImageDrawable(PiFuPackageManager.getSkin("common_help", null));
		// The OK button takes the skin's colour, like the other buttons on these screens.
		btnOk.setBackgroundColor(PiFuPackageManager.getColor());
	}

	/**
	 * 视图点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_right:
			Toast.makeText(this, "密码很重要，一定不能忘！", Toast.LENGTH_SHORT).show();
			break;
		case R.id.ok:
			if(isCreate){//创建安全密码
				// Example: "12345" fails the length check, while "123456" twice is saved.
				if(checkSpwd(et1.getText().toString())){
					if(et1.getText().toString().equals(et2.getText().toString())){
						getApp().setOption(2, "spwd", et2.getText().toString());
						// Spwd waits for this result code to show its tip.
						setResult(RESULT_OK, null);
						finish();
					}else{
						Toast.makeText(this, "两次密码不相同！", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(this, "密码必须是6位数字！", Toast.LENGTH_SHORT).show();
				}
			}else{//修改安全密码
				if(checkSpwd(et1.getText().toString())){
					// The typed text is compared with the stored option value.
					if(et1.getText().toString().equals(getApp().getOption(2, "spwd"))){
						// The new password gets the same length check as the old one.
						if(checkSpwd(et2.getText().toString())){
							getApp().setOption(2, "spwd", et2.getText().toString());
							finish();
						}else{
							Toast.makeText(this, "新密码必须是6位数字！", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(this, "原密码错误！", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(this, "密码必须是6位数字！", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
	}
	/**
	 * 验证密码格式
	 */
	private boolean checkSpwd(String spwd){
       // Counts characters only: any string of six or more characters passes.
       return spwd.length()>=6;
	}
	
	
}
