/*
 * Shows the signed-in user's profile page, filled from the User that UserManager returns, and
 * refreshes the text fields and notice badge on each resume. onClick routes taps to other profile
 * screens, to logout through the presenter, or into the picture-change flow. That flow checks
 * storage permission and offers a gallery or camera choice. It then chains activity results: a
 * picked or captured image is cropped, and the crop result goes to the presenter as a head or
 * background change. CHANGE_TYPE and mImageUri carry the choice across these steps and are kept in
 * the instance state, so they survive recreation.
 */
package com.sellarel.feifeinote.activity.account;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.badgeview.BGABadgeFrameLayout;

import com.sellarel.feifeinote.R;
import com.sellarel.feifeinote.activity.LoginActivity;
import com.sellarel.feifeinote.activity.base.BaseActivity;
import com.sellarel.feifeinote.bean.people.Sex;
import com.sellarel.feifeinote.bean.people.User;
import com.sellarel.feifeinote.customview.Listbox;
import com.sellarel.feifeinote.dao.UserManager;
import com.sellarel.feifeinote.module.badge.BadgeManager;
import com.sellarel.feifeinote.module.imageloader.UILUtils;
import com.sellarel.feifeinote.module.skin.SkinManager;
import com.sellarel.feifeinote.presenter.account.AccountPresenter;
import com.sellarel.feifeinote.utils.ImageUtils;
import com.sellarel.feifeinote.utils.L;
import com.sellarel.feifeinote.utils.ResourceManager;
import com.sellarel.feifeinote.utils.SP;
import com.sellarel.feifeinote.utils.ScreenUtils;
import com.sellarel.feifeinote.utils.T;
import com.sellarel.feifeinote.view.AccountView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhl.cbdialog.CBDialogBuilder;

import java.io.IOException;

/**
 * Describe:个人中心。
 *
 */
public class AccountActivity extends BaseActivity<AccountView,AccountPresenter> implements AccountView, View.OnClickListener {

	private TextView mBack; // 返回按钮。
	private Button mExit; //退出按钮。
	
	private Listbox mEditInfo; //编辑资料。
	private Listbox mSafe; //帐号安全。
	private Listbox mNotify; //消息通知。
	private Listbox mFeedback; //意见反馈。
	private RelativeLayout mBackgroundLayout; //大环背景布局。
	private ImageView mBackground; //更换背景
	private ImageView mHead; //头像。
	private TextView mUserHeart; //粉红爱心。
	private TextView mUserPraise; //粉红爱心赞数。
	private TextView mUserName; //用户名。
	private TextView mUserSign; //用户个性签名。
	private TextView mUserAge; //用户年龄。
	private TextView mUserSex; //用户性别。
	private BGABadgeFrameLayout bgaBadgeFrameLayout;

	//标识变量
	private static final int TAKE_PHOTO = 1;// 拍照。
	private static final int PICK_PHOTO = 2;// 选图。
	private static final int CROP_PICTURE = 3;// 图裁剪
	private static final String MODIFY_HEAD = "更换头像";//传输的数据类型。
	private static final String MODIFY_BACKGROUND = "更换背景";//传输的数据类型。
	/**
	 * Holds MODIFY_HEAD or MODIFY_BACKGROUND and is set when a dialog item is chosen.
	 * onActivityResult calls equals on it, so it must be set before any picture result arrives.
	 */
	private String CHANGE_TYPE; // 判断是头像还是背景。
	private ImageLoader imageLoader;//加载器。
	/**
	 * File URI of the working image. It is the camera's output target and is replaced by the
	 * copied path after a gallery pick. After cropping, its path is sent to the presenter.
	 */
	private Uri mImageUri;// 中间变量。
	private int mHeadWidth;// 更换头像头像控件的宽高。
	private int mHeadHeight;
	
	private CBDialogBuilder mDialog; //自定义dialog。

	//权限操作
    private static final int MY_PERMISSIONS_REQUEST_STORAGE_HEAD = 1;
    private static final int MY_PERMISSIONS_REQUEST_STORAGE_BACKGROUND = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {//拍照或选图时界面被重建。
			CHANGE_TYPE = savedInstanceState.getString("change_type");
			mImageUri = savedInstanceState.getParcelable("image_uri");
		}
		
		// initView calls setContentView itself, so it must run before any view lookup.
		initView();
		//获取最新的飞玩点赞数。
		mPresenter.updateFlyingLike();
	}
	/**
	 * Pairs with the restore in onCreate, so the two bundle keys must stay identical.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("change_type", CHANGE_TYPE);
		outState.putParcelable("image_uri", mImageUri);
	}
	@Override
	public AccountPresenter initPresenter() {
		return new AccountPresenter();
	}
	private void initView() {
		
		setContentView(R.layout.activity_account);

		//-------------------------------------
		// 标题栏
		//-------------------------------------
		initTitle();

		//用户信息。
		User user = UserManager.getInstance().readUser();

		mExit = (Button) findViewById(R.id.btn_exit);
		((GradientDrawable)mExit.getBackground()).setColor(SkinManager.getInstance().getColor());		//改Btn颜色。
		mExit.setOnClickListener(this);

		//编辑信息。
		mEditInfo = (Listbox) findViewById(R.id.id_UserCenter_editInfo);
		mSafe = (Listbox) findViewById(R.id.id_UserCenter_safe);
		mNotify = (Listbox) findViewById(R.id.id_UserCenter_notify);
		mFeedback = (Listbox) findViewById(R.id.id_UserCenter_feedback);

		mUserHeart = (TextView) findViewById(R.id.id_UserCenter_heart);
		mUserHeart.setTypeface(mTypeface);
		mUserPraise = (TextView) findViewById(R.id.id_UserCenter_praise);
		mUserPraise.setText(String.valueOf(user.getLike()));//点赞数。
		mUserName = (TextView) findViewById(R.id.id_UserCenter_name);
		mUserSign = (TextView) findViewById(R.id.id_UserCenter_sigin);
		mUserAge = (TextView) findViewById(R.id.id_UserCenter_age);
		mUserSex = (TextView) findViewById(R.id.id_UserCenter_sex);

		showUserSex(user);
		mUserName.setText(user.getNickName());
		mUserSign.setText("“"+user.getSign());
		mUserAge.setText(user.getAge() + "岁");

		mBackgroundLayout = (RelativeLayout) findViewById(R.id.id_UserCenter_bg);
		mBackgroundLayout.getLayoutParams().height = ScreenUtils.getScreenHeight(this)/3;//设置背景高度为屏幕的1/3。

		mHead = (ImageView) findViewById(R.id.id_UserCenter_head);
		imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(user.getHeadUri(this),mHead,UILUtils.localHead());

		//获取头像的宽高。
		ViewTreeObserver observer = mHead.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {//添加layout响应
			@Override
			public void onGlobalLayout() {
				// Records the avatar view's size after every layout pass, overwriting the previous
				// values.
				mHeadWidth = mHead.getWidth();
				mHeadHeight = mHead.getHeight();
			}
		});

		mBackground = (ImageView) findViewById(R.id.id_UserCenter_background);
		imageLoader.displayImage(user.getBackgroundUri(this),mBackground,UILUtils.localBackground());

		mHead.setOnClickListener(this);
		mBackground.setOnClickListener(this);
		mEditInfo.setOnClickListener(this);
		mSafe.setOnClickListener(this);
		mNotify.setOnClickListener(this);
		mFeedback.setOnClickListener(this);
		
		bgaBadgeFrameLayout = (BGABadgeFrameLayout) findViewById(R.id.id_UserCenter_notify_bga);
	}

	/**
	 * 根据用户的性别，显示性别。
	 */
	private void showUserSex(User user) {
		// Only the two known sexes get text in the icon typeface. Any other value, including null,
		// leaves the field blank.
		if (user.getSex() == Sex.boy) {
			mUserSex.setText(R.string.account_sex_boy);
			mUserSex.setTypeface(mTypeface);
		} else if (user.getSex() == Sex.girl){
			mUserSex.setText(R.string.account_sex_girl);
			mUserSex.setTypeface(mTypeface);
		}else {
			mUserSex.setText("");
		}
	}
	/**
	 * 初始化标题栏
	 */
	private void initTitle() {
		mBack = (TextView) findViewById(R.id.tv_titlebar_left);
		mBack.setTypeface(mTypeface);
		mBack.setText(R.string.titlebar_back);
		mBack.setOnClickListener(this);

		findViewById(R.id.tv_titlebar_right).setVisibility(View.INVISIBLE);
		TextView title = (TextView) findViewById(R.id.tv_titlebar_title);
		title.setText("个人中心");	
	}

	@Override
	public void logout() {
		// finishAll runs before the login screen is started.
		finishAll();
		startActivity(new Intent(this, LoginActivity.class));
	}
	@Override
	public void modifyHeadSuccess() {
		// Re-reads the stored user, so this shows whatever head URI UserManager holds after the
		// presenter's change.
		User user = UserManager.getInstance().readUser();
		imageLoader.displayImage(user.getHeadUri(this),mHead,UILUtils.localHead());
	}
	@Override
	public void modifyHeadFail(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	@Override
	public void modifyBackgroundSuccess() {
		User user = UserManager.getInstance().readUser();
		imageLoader.displayImage(user.getBackgroundUri(this),mBackground,UILUtils.localBackground());
	}
	@Override
	public void modifyBackgroundFail(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	@Override
	public void updateFlyingLike(int flyingLikeNum) {
		// Replaces the count that initView took from the stored user with the presenter's value.
		mUserPraise.setText(String.valueOf(flyingLikeNum));//最新的飞玩点赞数。
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.id_UserCenter_background://更换个人中心背景。
				// If permission is missing, permissionStorage only starts a request and returns
				// false. The dialog then opens from onRequestPermissionsResult under the same
				// request code.
				if(permissionStorage(MY_PERMISSIONS_REQUEST_STORAGE_BACKGROUND)){
					changePicture(MODIFY_BACKGROUND);
				}
				break;
			case R.id.id_UserCenter_head://更换个人中心头像。
				if(permissionStorage(MY_PERMISSIONS_REQUEST_STORAGE_HEAD)){
					changePicture(MODIFY_HEAD);
				}
				break;
			case R.id.id_UserCenter_editInfo://编辑资料。
				startActivity(new Intent(this, ProfileActivity.class));
				break;
			case R.id.id_UserCenter_safe://安全设置。
				startActivity(new Intent(this, SecurityActivity.class));
				break;
			case R.id.id_UserCenter_notify://提醒和通知。
				startActivity(new Intent(this,NoticeActivity.class));
				break;
			case R.id.id_UserCenter_feedback://反馈和举报。
				startActivity(new Intent(this, FeedbackActivity.class));
				break;
			case R.id.btn_exit://退出当前账号。
				mPresenter.logout();
				break;
			case R.id.tv_titlebar_left://返回按钮。
				finish();
				break;	
		}

	}

	/**
	 * 权限申请
	 */
	private boolean permissionStorage(int requestCode) {
		boolean isGranted = false;
		// Before Android 6.0 permissions are granted at install time, so the method returns true
		// without asking.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);

			} else {
				isGranted = true;
			}
		}else{
			isGranted = true;
		}
		return isGranted;
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The request code decides which picture to change; any code other than the head code is
		// treated as a background request.
		if(requestCode==MY_PERMISSIONS_REQUEST_STORAGE_HEAD){
			// An empty result array means the request was interrupted, and it is handled as a
			// refusal.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				changePicture(MODIFY_HEAD);
			} else {
				T.showS(this,"将无法更换用户头像");
			}
		}else{
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				changePicture(MODIFY_BACKGROUND);
			} else {
				T.showS(this,"将无法更换用户背景");
			}
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * 单选dialog,更换个人中心头像或背景。
	 */
	private void changePicture(final String title) {

		// The builder is created and styled once and then reused; each call sets only the title
		// and items again.
		if (mDialog == null) {
			mDialog = new CBDialogBuilder(this);
			mDialog.setTouchOutSideCancelable(true).setConfirmButtonText("取消").
					setConfirmBtnDrawable(getResources().getColor(R.color.white))
					.setDialogAnimation(CBDialogBuilder.DIALOG_ANIM_SLID_RIGHT)
					.setDialoglocation(10);
		}
		String[] items = new String[]{"图库","拍照"};
		mDialog.setTitle(title)
				.setItems(items, new CBDialogBuilder.onDialogItemClickListener() {
					@Override
					public void onDialogItemClick(CBDialogBuilder.DialogItemAdapter ItemAdapter, Context context, CBDialogBuilder dialogbuilder, Dialog dialog, int position) {
						// The temp file URI is built on the first choice and then reused, so every
						// capture targets the same file.
						if (mImageUri == null) {
							mImageUri = Uri.parse("file://" + ResourceManager.getTempFilePath(AccountActivity.this));
						}
						//对dialog中item的应对。
						switch (position) {
							// Item 0 is the gallery and item 1 is the camera, matching the items
							// array. Both record the target in CHANGE_TYPE before leaving this
							// screen.
							case 0:
								Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								CHANGE_TYPE = title;
								startActivityForResult(intent, PICK_PHOTO);
								break;
							case 1:
								CHANGE_TYPE = title;
								Intent take = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								take.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
								startActivityForResult(take, TAKE_PHOTO);
								break;
						}
						dialog.dismiss();
					}
				}).create().show();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored. A pick or capture result leads to a crop request, and a
		// CROP_PICTURE result sends mImageUri's path to the presenter.
		if (resultCode == RESULT_OK) {
			if (requestCode == CROP_PICTURE) {//裁剪。
				if (CHANGE_TYPE.equals(MODIFY_HEAD)) {
					mPresenter.modifyHead(mImageUri.getPath());
				} else if(CHANGE_TYPE.equals(MODIFY_BACKGROUND)){
					mPresenter.modifyBackground(mImageUri.getPath());
				}
			}else{
				// A camera result skips this block because the camera has already written into
				// mImageUri. A gallery result must first be resolved to a file path.
				if (requestCode == PICK_PHOTO) {
					Uri select_image = data.getData();  // 原图
					String[] filePathColum = {MediaStore.Images.Media.DATA};
					// Asks the media store for the DATA column of the picked content URI to get a
					// file path.
					Cursor cursor = getContentResolver().query(select_image, filePathColum, null, null, null);
					if (cursor == null) {
						return;
					}
					if (cursor.moveToFirst()) {
						String imagePath = cursor.getString(cursor.getColumnIndex(filePathColum[0]));
						cursor.close();
						//复制到系统临时目录。
						try {
							// mImageUri is switched to the returned path, so the crop step and the
							// later upload use it. On failure, a message is shown and the flow
							// stops.
							String tempPath = ResourceManager.getTempFilePathByFile(this, imagePath);
							mImageUri = Uri.parse("file://" + tempPath);
						} catch (IOException e) {
							e.printStackTrace();
							T.showS(this,"读取图片失败");
							return;
						}
					} else {
						// No row means nothing usable was picked, so the flow stops before
						// cropping.
						L.i("没有选择图片");
						cursor.close();
						return;
					}
				}
				//更换用户头像。
				if (CHANGE_TYPE.equals(MODIFY_HEAD)) {
					//1:1<>200:200;
					ImageUtils.cropImageUri(this,mImageUri,1,1,200,200,CROP_PICTURE);
				} else{
					//获取屏幕宽高。
					int screen_width = (Integer)SP.get("screen_width",600);
					// Screen size comes from SP, with 600 and 300 as defaults when unset. The
					// background crop asks for a 2:1 area of half those sizes, for example 300 by
					// 150 with the defaults.
					int screen_height = (Integer)SP.get("screen_height",300);
					//2:1<>x/2:x
					ImageUtils.cropImageUri(this,mImageUri,2,1,screen_width/2,screen_height/2,CROP_PICTURE);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The badge changes only when its visibility must change: it is shown for a positive count
		// if hidden, and hidden for zero if shown. A badge that is already shown keeps its old
		// text.
		int num = BadgeManager.accountNotice();
		if (num > 0&&!bgaBadgeFrameLayout.isShowBadge()) {
			bgaBadgeFrameLayout.showTextBadge(String.valueOf(num));
		}else if(num == 0&&bgaBadgeFrameLayout.isShowBadge()){
			bgaBadgeFrameLayout.hiddenBadge();
		}
		//修改用户信息
		User user = UserManager.getInstance().readUser();
		// Reloads the text fields so that profile edits appear on return. The images and the like
		// count are not refreshed here.
		mUserName.setText(user.getNickName());
		mUserSign.setText("“"+user.getSign());
		mUserAge.setText(user.getAge() + "岁");
		showUserSex(user);
	}
}
