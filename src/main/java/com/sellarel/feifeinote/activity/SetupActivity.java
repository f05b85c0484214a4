/*
 * Lets the user edit note settings: two toggle flags, the default note background, the font size
 * and the font colour. Background images are loaded into a map on a separate thread at creation,
 * and the background picker refuses to open until that map is set. Font size and colour are chosen
 * from list dialogs whose positions index parallel arrays; the chosen index goes to SP while the
 * mapped value goes to the presenter. When the activity is destroyed, it passes itself to the
 * presenter's update.
 */
package com.sellarel.feifeinote.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.feifeinote.R;
import com.sellarel.feifeinote.activity.base.BaseActivity;
import com.sellarel.feifeinote.adapter.BackgroundAdapter;
import com.sellarel.feifeinote.module.skin.SkinManager;
import com.sellarel.feifeinote.presenter.SetupPresenter;
import com.sellarel.feifeinote.utils.SP;
import com.sellarel.feifeinote.utils.T;
import com.sellarel.feifeinote.view.BaseView;
import com.zhl.cbdialog.CBDialogBuilder;

import java.util.Map;

/**
 * 基础设置Activity
 */
public class SetupActivity extends BaseActivity<BaseView, SetupPresenter> implements BaseView, View.OnClickListener {
    /**
     * Null until the loading thread started in onCreate assigns it; openDialog(1) checks this
     * before showing the picker.
     */
    private Map<String, Bitmap> mImages;
    /**
     * Position-for-position parallel to the five colour labels in openDialog case 3.
     */
    private String[] notefontColors = {"black", "blue", "pink", "orange", "green"};
    /**
     * Position-for-position parallel to the size labels in openDialog case 2.
     */
    private int[] notefontSizes = {15, 20, 25, 30};

    private LinearLayout noteBackground;
    private LinearLayout notefontSize;
    private LinearLayout notefontColor;

    private TextView tvNoteBackground;
    private TextView tvNotefontSize;
    private TextView tvNotefontColor;

    private CheckedTextView isCut;
    private CheckedTextView isFlyingShowLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //读取背景图片
        new Thread(new Runnable() {
            @Override
            public void run() {
                mImages = mPresenter.getAllNoteBackgrounds(SetupActivity.this);
            }
        }).start();
        initView();

    }

    private void initView() {
        setContentView(R.layout.activity_setup);
        TextView titlebarLeft = (TextView) findViewById(R.id.tv_titlebar_left);
        TextView titlebarRight = (TextView) findViewById(R.id.tv_titlebar_right);
        TextView titlebarTitle = (TextView) findViewById(R.id.tv_titlebar_title);

        assert titlebarLeft != null;
        assert titlebarRight != null;
        assert titlebarTitle != null;

        titlebarLeft.setText(R.string.titlebar_back);
        titlebarLeft.setTypeface(mTypeface);
        titlebarLeft.setOnClickListener(this);

        titlebarRight.setVisibility(View.INVISIBLE);
        titlebarTitle.setText(R.string.activity_setup);

        isCut = (CheckedTextView) findViewById(R.id.set_cut);
        isCut.setChecked(mPresenter.getIsCut());

        isFlyingShowLocation = (CheckedTextView) findViewById(R.id.set_is_flying_show_location);
        isFlyingShowLocation.setChecked(mPresenter.getIsFlyingShowLocation());

        noteBackground = (LinearLayout) findViewById(R.id.note_background);
        notefontSize = (LinearLayout) findViewById(R.id.notefont_size);
        notefontColor = (LinearLayout) findViewById(R.id.notefont_color);

        tvNoteBackground = (TextView) findViewById(R.id.note_background_content);
        tvNotefontSize = (TextView) findViewById(R.id.notefont_size_content);
        tvNotefontColor = (TextView) findViewById(R.id.notefont_color_content);

        //Setup Data
        isCut.setChecked(mPresenter.getIsCut());
        isFlyingShowLocation.setChecked(mPresenter.getIsFlyingShowLocation());
        String bgName = mPresenter.getDefaultNoteBackgroundName();
        // The stored name includes the file extension, which is stripped for display, so "bg1.png"
        // shows as "bg1".
        tvNoteBackground.setText(bgName.replace(".png", ""));
        tvNotefontSize.setText(mPresenter.getDefaultNoteFontSize());
        tvNotefontColor.setText(mPresenter.getDefaultNoteFontColorName());

        //Register Listener
        isCut.setOnClickListener(this);
        isFlyingShowLocation.setOnClickListener(this);
        noteBackground.setOnClickListener(this);
        notefontSize.setOnClickListener(this);
        notefontColor.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_cut:
                // The box is toggled first so isChecked returns the new state that is then stored.
                isCut.toggle();
                //要存储的新状态
                mPresenter.setIsCut(isCut.isChecked());
                break;
            //选择富文本背景
            case R.id.note_background:
                openDialog(1);
                break;
            //选择字体大小
            case R.id.notefont_size:
                openDialog(2);
                break;
            //选择内容字体颜色
            case R.id.notefont_color:
                openDialog(3);
                break;
            //放飞时是否显示地点
            case R.id.set_is_flying_show_location:
                isFlyingShowLocation.toggle();
                mPresenter.setIsFlyingShowLocation(isFlyingShowLocation.isChecked());
                break;
            case R.id.tv_titlebar_left:
                this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * 选择背景图/字体颜色/字体大小
     *
     * @param position 背景图/字体颜色/字体大小
     */
    private void openDialog(int position) {
        // The builder is created on every call but is only used by cases 2 and 3; case 1 builds
        // its own dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (position) {
            //选择背景图
            case 1:
                if (mImages != null) {
                    //启动填充背景图对话框
                    chooseBackGround();
                } else {
                    T.showS(this, "正在加载背景图哦！");
                }
                break;
            //选择字体大小
            case 2:
                // Labels match notefontSizes by position, so which = 2 selects "25" and 25.
                final String[] bitems = {"15", "20", "25", "30"};
                builder.setTitle("字体大小");
                builder.setItems(bitems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //存储新状态which
                        SP.put("notefont_size", which);
                        //更新presenter
                        mPresenter.setDefaultNoteFontSize(notefontSizes[which]);
                        //更新单个TextView内容
                        tvNotefontSize.setText(String.valueOf(notefontSizes[which]));
                    }
                });
                builder.show();
                break;
            //选择字体颜色
            case 3:
                // Labels are parallel to notefontColors, so which = 1 stores index 1 in SP, and
                // the presenter and the label both get "blue".
                final String[] items = {"高级黑", "经典蓝", "浪漫粉", "梦幻橙", "沁心绿"};
                builder.setTitle("字体颜色");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //存储新状态which
                        SP.put("notefont_color", which);
                        //更新presenter
                        mPresenter.setDefaultNoteFontColorName(notefontColors[which]);
                        //更新单个TextView内容
                        tvNotefontColor.setText(notefontColors[which]);
                    }
                });
                builder.show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter's update receives the activity after the lifecycle call, once all choices
        // made on this screen are final.
        mPresenter.update(this);
    }

    @Override
    public SetupPresenter initPresenter() {
        return new SetupPresenter();
    }

    /**
     * 选择富文本背景图
     */
    private void chooseBackGround() {
        // The picker closes on an outside touch, has no title, confirm button or icon, and slides
        // in from the bottom.
        CBDialogBuilder bgBuilder = new CBDialogBuilder(this, CBDialogBuilder.DIALOG_STYLE_NORMAL, 0.95F)
                .setTouchOutSideCancelable(true)
                .setTitle(null)
                .showConfirmButton(false)
                .showIcon(false)
                .setDialogAnimation(CBDialogBuilder.DIALOG_ANIM_SLID_BOTTOM)
                .setDialoglocation(11);
        final Dialog dialog = bgBuilder.create();
        View popupView = LayoutInflater.from(this).inflate(R.layout.popup_editbg_layout, null);
        TextView title = (TextView) popupView.findViewById(R.id.id_editbg_title);
        title.setVisibility(View.GONE);
        RecyclerView mRecyclerView = (RecyclerView) popupView.findViewById(R.id.id_recyclerView);
        LinearLayout bg = (LinearLayout) popupView.findViewById(R.id.id_editbg_layout);
        bg.setBackgroundColor(SkinManager.getInstance().getColor());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // The adapter lists the loaded map; a click hands back the image's name and its bitmap.
        BackgroundAdapter mAdapter = new BackgroundAdapter(this, mImages);
        mAdapter.setOnItemClickListener(new BackgroundAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(Object imgName, Bitmap bgBitmap) {
                String bgName = (String) imgName;
                // Only the name is saved; the label strips ".png" as in initView, and the dialog
                // closes after one pick.
                mPresenter.setDefaultNoteBackgroundName(bgName);
                tvNoteBackground.setText(bgName.replace(".png", ""));
                dialog.dismiss();
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        bgBuilder.setView(popupView);
        dialog.show();
    }
}
