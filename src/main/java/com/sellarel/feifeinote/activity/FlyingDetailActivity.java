/*
 * Displays one posted note in read-only form. The serialized list item from the intent is handed
 * to the presenter, which answers through getFlyingSuccess or getFlyingFail. On success, the note
 * content is decoded and rebuilt inside a vertical layout as disabled EditTexts alternating with
 * image views, using the font size, font color and background taken from the detail object. A
 * floating menu is shown on upward scroll and hidden otherwise; it sends like and report requests
 * and disables its buttons until a failure callback re-enables them. Tapping the author's avatar
 * opens a popup with the author's profile and dims the window until it closes.
 */
package com.sellarel.feifeinote.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.feifeinote.R;
import com.sellarel.feifeinote.activity.base.BaseActivity;
import com.sellarel.feifeinote.bean.flying.FlyingForDetail;
import com.sellarel.feifeinote.bean.flying.FlyingForList;
import com.sellarel.feifeinote.bean.people.OtherUser;
import com.sellarel.feifeinote.bean.people.Sex;
import com.sellarel.feifeinote.customview.MyScrollView;
import com.sellarel.feifeinote.customview.PichImageView.PinchImageInfo;
import com.sellarel.feifeinote.customview.PichImageView.PinchImageView;
import com.sellarel.feifeinote.module.imageloader.UILUtils;
import com.sellarel.feifeinote.module.skin.SkinManager;
import com.sellarel.feifeinote.presenter.FlyingDetailPresenter;
import com.sellarel.feifeinote.utils.DecodeNoteResource;
import com.sellarel.feifeinote.utils.ImageUtils;
import com.sellarel.feifeinote.utils.L;
import com.sellarel.feifeinote.utils.ScreenUtils;
import com.sellarel.feifeinote.utils.T;
import com.sellarel.feifeinote.view.FlyingDetailView;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhl.cbdialog.CBDialogBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlyingDetailActivity extends BaseActivity<FlyingDetailView, FlyingDetailPresenter> implements FlyingDetailView, View.OnClickListener {
    /**
     * Intent extra key. The caller must put a serializable FlyingForList under this key; initView
     * casts it back.
     */
    public static String FLYING_DETAIL = "flying_detail";
    // 放飞详情数据
    private FlyingForDetail mFlyingDetail;
    // edit动态相关的field
    private Map<Integer, Integer> mHashMap;
    private LayoutInflater mInflater;
    private LinearLayout mEditLayout;
    private ImageLoader imageLoader;
    // 放飞内容
    private String NoteContent = null;
    // 放飞图片资源名集合
    private String[] ResStr = null;
    private EditText edit;
    /**
     * Id given to the first, XML-defined EditText. Because it is 0, it matches the starting value
     * of addEditId.
     */
    private int selectId = 0;
    // 上下edit
    private String preEdit = "", nextEdit = "";
    // 记录新增edit的id
    private int addEditId = 0;
    /**
     * Every text box in the note, the first one included, so adjustFontStyle can restyle all of
     * them.
     */
    private ArrayList<EditText> edits;
    // 数据字段
    private TextView note_location, location_icon, note_weather, weather_icon, note_time, note_like;
    // 滚动view
    private MyScrollView mScrollView;
    private FrameLayout mDetailBg;
    private FloatingActionMenu mFloatMenu;
    private FloatingActionButton mFloatPraise, mFloatInform;
    private ImageView mTitleRight;
    // 弹出框Field
    private View popupView;
    private ImageView mHead, mBackground;
    private TextView mUserName, mUserSign, mUserAge, mUserSex, mUserPraise, mUserHeart;
    private RelativeLayout mBackgroundLayout;
    private OtherUser user;
    //举报对话框
    private Dialog reportDialog;
    /**
     * Report category chosen in the dialog's list. It stays null until an item is tapped and keeps
     * its value across later openings of the dialog.
     */
    private FlyingDetailPresenter.ReportType type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageLoader = ImageLoader.getInstance();
        initView();
    }

    @Override
    public FlyingDetailPresenter initPresenter() {
        return new FlyingDetailPresenter();
    }


    // 初始化View
    private void initView() {
        setContentView(R.layout.activity_flying_detail);
        FlyingForList fly = (FlyingForList) getIntent().getSerializableExtra(FLYING_DETAIL);
        // Results come back through getFlyingSuccess, which uses views found further down in this
        // method. The callback must therefore arrive after initView has returned.
        mPresenter.getFlying(fly);
        initTitle();
        // dynamic edit
        edit = (EditText) findViewById(R.id.id_flyingDetail_content);
        edits = new ArrayList<>();
        mHashMap = new HashMap<>();
        // Setting the id before adding the edit to the list and map keeps findViewById(addEditId)
        // able to resolve it while addEditId is still 0.
        edit.setId(selectId);
        edits.add(edit);
        mHashMap.put(edit.getId(), selectId);
        mInflater = LayoutInflater.from(this);
        mEditLayout = (LinearLayout) findViewById(R.id.flying_Edit_layout);
        // 数据字段
        note_location = (TextView) findViewById(R.id.note_location);
        note_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                T.showL(FlyingDetailActivity.this,note_location.getText().toString());
            }
        });
        note_weather = (TextView) findViewById(R.id.note_weather);
        note_time = (TextView) findViewById(R.id.note_time);
        note_like = (TextView) findViewById(R.id.note_like);
        location_icon = (TextView) findViewById(R.id.note_location_icon);
        weather_icon = (TextView) findViewById(R.id.note_weather_icon);
        TextView time_icon = (TextView) findViewById(R.id.note_time_icon);
        TextView like_icon = (TextView) findViewById(R.id.note_like_icon);
        location_icon.setTypeface(mTypeface);
        weather_icon.setTypeface(mTypeface);
        time_icon.setTypeface(mTypeface);
        like_icon.setTypeface(mTypeface);
        // 滚动布局背景色
        mDetailBg = (FrameLayout) findViewById(R.id.flying_detail_bg);
        //悬浮按钮
        mFloatMenu = (FloatingActionMenu) findViewById(R.id.id_flyingDetail_floatMenu);
        mFloatPraise = (FloatingActionButton) findViewById(R.id.id_flyingDetail_floatPraise);
        mFloatInform = (FloatingActionButton) findViewById(R.id.id_flyingDetail_floatInform);
        setFloatBtnStyle();
        mFloatPraise.setOnClickListener(this);
        mFloatInform.setOnClickListener(this);
        // 滚动view
        mScrollView = (MyScrollView) findViewById(R.id.id_flyingDetail_scroll);
        // Scrolling up shows the floating menu. Scrolling down or any move hides it, but only if
        // it is currently shown.
        mScrollView.setOnScrollingStatusListener(new MyScrollView.OnScrollingStatusListener() {
            @Override
            public void OnScrollUp() {
                mFloatMenu.showMenu(true);
            }

            @Override
            public void OnScrollDown() {
                if (mFloatMenu.isShown())
                    mFloatMenu.hideMenu(true);
            }

            @Override
            public void OnScrollMove() {
                if (mFloatMenu.isShown())
                    mFloatMenu.hideMenu(true);
            }
        });
    }

    // 设置悬浮按钮样式
    private void setFloatBtnStyle() {
        // The same skin color is used for the normal and pressed states, so the buttons do not
        // change color when pressed.
        int colorNormal = SkinManager.getInstance().getColor();
        mFloatMenu.setMenuButtonColorNormal(colorNormal);
        mFloatMenu.setMenuButtonColorPressed(colorNormal);
        mFloatPraise.setColorNormal(colorNormal);
        mFloatPraise.setColorPressed(colorNormal);
        mFloatInform.setColorNormal(colorNormal);
        mFloatInform.setColorPressed(colorNormal);
    }

    // 初始化Title
    private void initTitle() {
        TextView mBack = (TextView) findViewById(R.id.tv_titlebar_left);
        mBack.setTypeface(mTypeface);
        mBack.setText(R.string.titlebar_back);
        mBack.setOnClickListener(this);
        mTitleRight = (ImageView) findViewById(R.id.tv_titlebar_right);
        TextView title = (TextView) findViewById(R.id.tv_titlebar_title);
        title.setText("放飞详情");
    }

    // 获取数据成功
    @Override
    public void getFlyingSuccess(FlyingForDetail flyingForDetail) {
        mFlyingDetail = flyingForDetail;
        L.i("location = " + mFlyingDetail.getLocation() + " weather = " + mFlyingDetail.getWeather());
        note_location.setText(mFlyingDetail.getLocation());
        note_weather.setText(mFlyingDetail.getWeather());
        note_time.setText(mFlyingDetail.getCreatedAt());
        note_like.setText(String.valueOf(mFlyingDetail.getLike()));
        if (mFlyingDetail.isLike()) {
            // Only runs when the note is already liked, so the button ends up disabled. Otherwise
            // it keeps its current enabled state.
            mFloatPraise.setEnabled(!mFlyingDetail.isLike());
        }
        if (mFlyingDetail.isReport()) {
            mFloatInform.setEnabled(!mFlyingDetail.isReport());
        }
        initUserInfo();
        // 获取放帖主体内容
        NoteContent = mFlyingDetail.getContent();
        // Image resource names in note order. initDatabaseDatas uses them one per image marker, so
        // the array needs at least as many entries as the content has image pieces.
        ResStr = mFlyingDetail.getAllNoteResourceToArray();
        // Empty content skips the layout rebuild. In that case only the first edit exists and is
        // styled below.
        if (!NoteContent.equals("")) {
            // 图片显示
            initDatabaseDatas(NoteContent);
            L.i("note = " + NoteContent);
        } else
            L.i("没有数据");

        // 对edit样式再次设置
        adjustFontStyle();
        mDetailBg.setBackground(mFlyingDetail.getBackgroundDrawable());
    }

    private void adjustFontStyle() {
        for (EditText e : edits) {
            e.setTextSize(mFlyingDetail.getFontSize());
            e.setTextColor(Color.parseColor(mFlyingDetail.getFontColorCode()));
        }
    }

    // 解析放飞内容，显示其中的文字和图片
    private void initDatabaseDatas(String string) {
        // Splits the stored content into ordered pieces. A piece containing "img" is treated as an
        // image marker, and any other piece is treated as text.
        List<String> list = DecodeNoteResource.decodeContent(string);// 解析笔记内容

        // index is the layout position of the last view added, n counts image markers consumed
        // from ResStr, and result is not read.
        int index = 0;
        int n = 0;
        int result = 0;

        // 设置编辑框的内容
        for (int i = 0; i < list.size(); i++) {
            // 如果一开始就是图片，则清空第一个edit的默认显示并结束
            if (i == 0) {
                if (list.get(i).contains("img")) {
                    edit.setText("");
                    break;
                }
            }
            // For each image, the image view goes at index+1 and a new edit at index+2. Starting
            // from 0 this gives image 1, edit 2, then image 3, edit 4, with the XML edit staying
            // at position 0.
            if (list.get(i).contains("img")) {

                index += 1;
                // 当添加的是网络图片时，需要传图片的网络路径
                String path = list.get(i);
                // Uses the n-th resource name, so images and ResStr entries are matched by their
                // order.
                createDynamicLayout(path, index, ResStr[n]);
                n += 1;
                index += 1;
            } else {

                // Text goes into the edit created after the latest image, or into the first edit
                // if no image has appeared yet. A text piece that follows another text piece
                // overwrites the earlier one.
                EditText edit = ((EditText) findViewById(addEditId));
                edit.setText(list.get(i));
            }
        }
    }

    private void createDynamicLayout(String image_path, final int btnInsertIndex, String resName) {
        // 加载布局文件，设置图片的属性
        View myView = mInflater.inflate(R.layout.flying_image_layout, null);
        final ImageView addView = (ImageView) myView.findViewById(R.id.add_image);
        addView.setMaxWidth(ScreenUtils.getScreenWidth(this));
        // 在指定位置插入图片View
        mEditLayout.addView(myView, btnInsertIndex);
        // The edit that follows this image, created empty apart from nextEdit, so text pieces
        // after the image can be written into it.
        EditText addEditText = new EditText(this);
        // 设置edit文本
        addEditText.setText(nextEdit);
        // 光标移到文本末尾
        addEditText.setSelection(addEditText.length());
        // 设置新增EditText的ID值
        addEditId += 1;
        addEditText.setId(addEditId);
        // Disabled so the note stays read-only.
        addEditText.setEnabled(false);

        addEditText.setTextSize(mFlyingDetail.getFontSize());
        addEditText.setTextColor(Color.parseColor(mFlyingDetail.getFontColorCode()));

        // 设置标记
        addEditText.setTag(resName);
        edits.add(addEditText);
        // 保存ID值对应的插入位置
        mHashMap.put(addEditText.getId(), btnInsertIndex + 1);

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addEditText.setBackground(null);
        // The position read back from the map is the value stored just above.
        mEditLayout.addView(addEditText, mHashMap.get(addEditText.getId()), lp);

        L.i("Tag", "imgName = " + resName);
        // 显示图片
        if (image_path.contains("img")) {
            String path = mFlyingDetail.getImageUri(resName);
            // 从网络加载图片
            imageLoader.displayImage(path, addView, UILUtils.flyingSimple());
        } else {
            Bitmap bmap = ImageUtils.decodeSampledBitmapFromPath(image_path, ImageUtils.getScreenWidth(this), ImageUtils.getScreenWidth(this) + 200);
            addView.setImageBitmap(bmap);
        }

        addView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                L.i("点击了查看图片");
                Intent intent = new Intent(FlyingDetailActivity.this, ImageViewActivity.class);
                // Hands the tapped view's image info to PinchImageView before ImageViewActivity
                // starts. The intent itself carries no extras.
                PinchImageView.bind(new PinchImageInfo(addView));
                FlyingDetailActivity.this.startActivity(intent);
            }
        });
    }

    //初始化用户信息
    private void initUserInfo() {
        user = mFlyingDetail.getUser();
        // The author's setting controls the location and weather fields together. INVISIBLE hides
        // them but keeps their space in the layout.
        if (user.isFlyingShowLocation()) {
            note_location.setVisibility(View.VISIBLE);
            note_weather.setVisibility(View.VISIBLE);
            weather_icon.setVisibility(View.VISIBLE);
            location_icon.setVisibility(View.VISIBLE);
        } else {
            note_location.setVisibility(View.INVISIBLE);
            note_weather.setVisibility(View.INVISIBLE);
            weather_icon.setVisibility(View.INVISIBLE);
            location_icon.setVisibility(View.INVISIBLE);
        }
        // 设置用户头像
        imageLoader.displayImage(user.getHeadUri(), mTitleRight, UILUtils.flyingUserHead());
        // The avatar click listener is only attached here. This means the profile popup can only
        // open once the detail and user have been loaded.
        mTitleRight.setOnClickListener(this);
    }

    @Override
    public void getFlyingFail(String msg) {
        T.showS(this, msg);
    }

    @Override
    public void likeSuccess(int like, int look) {
        note_like.setText(String.valueOf(like));
    }

    @Override
    public void likeFail(String msg) {
        T.showS(this, msg);
        // Re-enables the button that onClick disabled before sending the like request.
        mFloatPraise.setEnabled(true);
    }

    @Override
    public void reportSuccess(String msg) {
        T.showS(this, msg);
    }

    @Override
    public void reportFail(String msg) {
        T.showS(this, msg);
        mFloatInform.setEnabled(true);
    }

    // 监听事件
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //点赞
            case R.id.id_flyingDetail_floatPraise:
                if (mFlyingDetail != null && !mFlyingDetail.isLike()) {
                    // Disabling before the request blocks repeated likes while one is pending.
                    // Only likeFail turns the button back on.
                    mFloatPraise.setEnabled(false);
                    mPresenter.like(mFlyingDetail);
                }
                break;
            //举报
            case R.id.id_flyingDetail_floatInform:
                if (mFlyingDetail != null && !mFlyingDetail.isReport()) {
                    // The dialog is built once and reused, so the listeners below outlive a single
                    // opening.
                    if (reportDialog == null) {
                        reportDialog = new CBDialogBuilder(this)
                                .setTouchOutSideCancelable(true)
                                .setConfirmButtonText("确认")
                                .setButtonClickListener(false, new CBDialogBuilder.onDialogbtnClickListener() {
                                    @Override
                                    public void onDialogbtnClick(Context context, Dialog dialog, int whichBtn) {
                                        // Confirming before picking a list item only shows a
                                        // toast. The request is sent only when a type is set and
                                        // whichBtn is 0, and only then is the dialog dismissed.
                                        if (type == null) {
                                            T.showS(FlyingDetailActivity.this, "请选择举报类型！");
                                        } else {
                                            if (whichBtn == 0) {
                                                mFloatInform.setEnabled(false);
                                                mPresenter.report(mFlyingDetail, type);
                                                dialog.dismiss();
                                            }
                                        }
                                    }
                                })
                                .setDialogAnimation(CBDialogBuilder.DIALOG_ANIM_SLID_RIGHT)
                                .setDialoglocation(10)
                                .setTitle("举报类型")
                                .setItems(new String[]{"广告", "色情", "暴力", "违法", "其他"}, new CBDialogBuilder.onDialogItemClickListener() {
                                    @Override
                                    public void onDialogItemClick(CBDialogBuilder.DialogItemAdapter ItemAdapter, Context context, CBDialogBuilder dialogbuilder, Dialog dialog, int position) {
                                        // List positions map in order onto the five ReportType
                                        // values, matching the order of the item labels above.
                                        switch (position) {
                                            case 0:
                                                type = FlyingDetailPresenter.ReportType.ad;
                                                break;
                                            case 1:
                                                type = FlyingDetailPresenter.ReportType.eroticism;
                                                break;
                                            case 2:
                                                type = FlyingDetailPresenter.ReportType.violence;
                                                break;
                                            case 3:
                                                type = FlyingDetailPresenter.ReportType.law;
                                                break;
                                            case 4:
                                                type = FlyingDetailPresenter.ReportType.other;
                                                break;
                                        }
                                    }
                                })
                                .create();
                    }
                    reportDialog.show();
                }
                break;
            case R.id.tv_titlebar_left:
                finish();
                break;
            case R.id.tv_titlebar_right:// 点击用户头像事件
                // The popup content is inflated once and then reused. initInfoDialog rebinds its
                // fields on every tap.
                if (popupView == null) {
                    popupView = mInflater.inflate(R.layout.flying_detail_dialog, null);
                }
                initInfoDialog(popupView);
                // Anchors the popup under the tapped avatar, with a height of one third of the
                // screen.
                initPopupWindow(view, ScreenUtils.getScreenHeight(this) / 3);
                break;
            default:
                break;
        }
    }

    private void initPopupWindow(View parent, int height) {
        // A new PopupWindow is created on every tap around the shared popupView.
        PopupWindow popup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, height);
        if (!popup.isShowing()) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Dims the activity's window to 70% alpha while the popup is open. The dismiss
            // listener restores it to 1.0.
            lp.alpha = 0.7f;
            getWindow().setAttributes(lp);
        }
        popup.setFocusable(true);
        // A non-null background lets the focusable popup be dismissed by touching outside it or by
        // pressing back on older platform versions.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setAnimationStyle(R.style.popupWindow_menu_anim);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                FlyingDetailActivity.this.getWindow().setAttributes(lp);
            }
        });
        popup.showAsDropDown(parent);
    }

    private void initInfoDialog(View view) {
        mUserHeart = (TextView) view.findViewById(R.id.id_UserCenter_heart);
        mUserHeart.setTypeface(mTypeface);
        mUserPraise = (TextView) view.findViewById(R.id.id_UserCenter_praise);
        mUserName = (TextView) view.findViewById(R.id.id_UserCenter_name);
        mUserSign = (TextView) view.findViewById(R.id.id_UserCenter_sigin);
        mUserAge = (TextView) view.findViewById(R.id.id_UserCenter_age);
        mUserSex = (TextView) view.findViewById(R.id.id_UserCenter_sex);
        // Relies on user having been set by initUserInfo during getFlyingSuccess.
        showUserSex();
        mUserName.setText(user.getNickName());
        mUserSign.setText("“" + user.getSign());
        mUserPraise.setText(String.valueOf(user.getLike()));
        mHead = (ImageView) view.findViewById(R.id.id_UserCenter_head);
        imageLoader.displayImage(user.getHeadUri(), mHead, UILUtils.flyingUserHead());
        mBackground = (ImageView) view.findViewById(R.id.id_flyingDetail_bg);
        imageLoader.displayImage(user.getBackgroundUri(), mBackground, UILUtils.flyingUserBackground());
        mBackgroundLayout = (RelativeLayout) view.findViewById(R.id.id_UserCenter_bg);
    }

    private void showUserSex() {
        // Boy and girl are shown as glyphs in the icon typeface. Any other value leaves the field
        // empty.
        if (user.getSex() == Sex.boy) {
            mUserSex.setText(R.string.account_sex_boy);
            mUserSex.setTypeface(mTypeface);
        } else if (user.getSex() == Sex.girl) {
            mUserSex.setText(R.string.account_sex_girl);
            mUserSex.setTypeface(mTypeface);
        } else {
            mUserSex.setText("");
        }
    }

}
