/*
 * Shows a stored note read-only. Its text and embedded images are rebuilt as a column of EditTexts
 * and inflated image rows, with location, weather, creation time and character count around them.
 * initNote must run before initView and the layout loop, because both read note, NoteContent and
 * ResStr. DecodeNoteResource splits the content into segments. Each image segment adds an image
 * row and a new EditText after it, and later text goes into the newest EditText. Tapping an image
 * hands it to ImageViewActivity through PinchImageView.bind, and the more menu offers delete,
 * whose outcome returns through deleteSuccess or deleteFail.
 */
package com.sellarel.feifeinote.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sellarel.feifeinote.R;
import com.sellarel.feifeinote.activity.base.BaseActivity;
import com.sellarel.feifeinote.bean.flying.FlyingForLook;
import com.sellarel.feifeinote.bean.note.resource.NoteImage;
import com.sellarel.feifeinote.bean.note.resource.NoteResource;
import com.sellarel.feifeinote.customview.PichImageView.PinchImageInfo;
import com.sellarel.feifeinote.customview.PichImageView.PinchImageView;
import com.sellarel.feifeinote.module.imageloader.UILUtils;
import com.sellarel.feifeinote.module.skin.SkinManager;
import com.sellarel.feifeinote.presenter.LookFlyingPresenter;
import com.sellarel.feifeinote.utils.DecodeNoteResource;
import com.sellarel.feifeinote.utils.FontSizeConvert;
import com.sellarel.feifeinote.utils.ImageUtils;
import com.sellarel.feifeinote.utils.L;
import com.sellarel.feifeinote.utils.ScreenUtils;
import com.sellarel.feifeinote.utils.T;
import com.sellarel.feifeinote.view.LookFlyingView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//只读查看页面，编辑相关的控件已隐藏
public class LookFlyingActivity extends BaseActivity<LookFlyingView, LookFlyingPresenter> implements LookFlyingView, View.OnClickListener {

    private EditText edit;
    private ArrayList<EditText> edits;
    private LinearLayout mEditLayout;//动态添加子视图用的布局
    private LinearLayout note_layout;//便签背景的布局
    private TextView note_count;//字数统计的TextView
    //1. 页面框架所需要的字段
    private TextView look_note_remind;//菜单栏的菜单 -> 提醒
    private TextView look_note_lock;//菜单栏的菜单 -> 加密
    private TextView note_time;
    private TextView note_location;
    private TextView note_weather;
    private TextView look_btn_left;
    private TextView look_btn_right;

    private TextView look_btn_edit;
    private LayoutInflater mInflater; // 定义Layout
    private FlyingForLook note;
    private PopupWindow mRightMenu;//更多的菜单 ->删除
    private View menu;


    //便签的内容
    private String NoteContent = null;
    /**
     * Resource names of the note in order; the n-th image segment of the content takes entry n.
     */
    private String[] ResStr = null;
    private int note_id;//便签在数据库中的id

    private int selectId = 0;//保存selection的光标
    private String preEdit = "";//分割之前的字符串
    private String nextEdit = "";//分割之后的字符串
    /**
     * Id of the newest EditText: 0 for the one from the layout, then 1, 2 and so on for each one
     * added after an image. Text segments are written into the view with this id.
     */
    private int addEditId = 0;

    /**
     * Maps each EditText id to the child index it was inserted at in mEditLayout; the layout's own
     * EditText is recorded at 0.
     */
    private Map<Integer, Integer> mHashMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 初始化便签
        initNote();

        // 初始化视图
        initView();

        //初始化数据库的数据！
        if (!NoteContent.equals("")) {//便签的内容不为空
            initDatabaseDatas(NoteContent);
            L.i("note = " + NoteContent);
        } else {
            L.i("没有数据");
        }
        // 调整字体样式
        adjustFontStyle();

    }

    @Override
    public LookFlyingPresenter initPresenter() {
        return new LookFlyingPresenter();
    }

    //调整便签字体的大小和颜色
    private void adjustFontStyle() {
        // Called after the layout loop so the count covers every EditText, including those added
        // after images; e.g. segments of 12 and 30 characters show 42. Each EditText also gets the
        // note's font size and color.
        int count = 0;
        for (EditText editText : edits) {
            count += editText.getText().length(); // 统计字数
            editText.setTextSize(note.getFontSize());
            editText.setTextColor(Color.parseColor(note.getFontColorCode()));
        }
        note_count.setText(String.valueOf(count));
    }


    private void initView() {
        setContentView(R.layout.activity_look_note);
        note_location = (TextView) findViewById(R.id.note_location);
        note_weather = (TextView) findViewById(R.id.note_weather);
        note_time = (TextView) findViewById(R.id.note_time);
        note_count = (TextView) findViewById(R.id.note_count);

        TextView location_icon = (TextView) findViewById(R.id.note_location_icon);
        TextView weather_icon = (TextView) findViewById(R.id.note_weather_icon);
        TextView time_icon = (TextView) findViewById(R.id.note_time_icon);
        TextView count_icon = (TextView) findViewById(R.id.note_count_icon);
        location_icon.setTypeface(mTypeface);
        weather_icon.setTypeface(mTypeface);
        time_icon.setTypeface(mTypeface);
        count_icon.setTypeface(mTypeface);

        note_location.setText(note.getLocation());
        note_location = (TextView) findViewById(R.id.note_location);
        note_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                T.showL(LookFlyingActivity.this, note_location.getText().toString());
            }
        });

        note_weather.setText(note.getWeather());
        note_time.setText(note.getCreateTime());//创建时间
        //菜单栏的设置

        look_note_lock = (TextView) findViewById(R.id.look_note_lock);
        look_note_remind = (TextView) findViewById(R.id.look_note_remind);

        look_note_lock.setText(R.string.noteoperatebar_privacy_open);
        look_note_remind.setText(R.string.noteoperatebar_remind);

        look_note_lock.setTypeface(mTypeface);
        look_note_remind.setTypeface(mTypeface);
        // The lock and remind actions are hidden here, as is the edit button further down.
        look_note_lock.setVisibility(View.GONE);
        look_note_remind.setVisibility(View.GONE);


        // 初始化title
        look_btn_edit = (TextView) findViewById(R.id.look_btn_edit);
        look_btn_left = (TextView) findViewById(R.id.look_btn_left);
        look_btn_right = (TextView) findViewById(R.id.look_btn_right);
        look_btn_left.setText(R.string.titlebar_back);
        look_btn_right.setText(R.string.noteoperatebar_more);
        look_btn_edit.setText(R.string.noteaction_modify);
        look_btn_left.setTypeface(mTypeface);
        look_btn_right.setTypeface(mTypeface);
        look_btn_edit.setTypeface(mTypeface);
        look_btn_edit.setVisibility(View.GONE);
        look_btn_left.setOnClickListener(this);
        look_btn_right.setOnClickListener(this);

        edits = new ArrayList<EditText>();
        mHashMap = new HashMap<Integer, Integer>();
        edit = (EditText) findViewById(R.id.look_edit);
        // Giving the layout's EditText id 0 matches the starting value of addEditId, so
        // findViewById(addEditId) finds it until an image adds a newer one.
        edit.setId(0);
        edits.add(edit);
        mHashMap.put(edit.getId(), 0);
        mEditLayout = (LinearLayout) findViewById(R.id.look_Edit_layout);
        note_layout = (LinearLayout) findViewById(R.id.id_look_background);
        note_layout.setBackground(note.getBackgroundDrawable());
        // 初始化Layout
        mInflater = LayoutInflater.from(this);
    }

    //初始化传入的便签
    private void initNote() {
        note = mPresenter.getFlying(this);
        NoteContent = note.getContent();
        ResStr = note.getAllNoteResourceToArray();//把资源编号转换成字符串数组
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.look_btn_left:
                finish();
                break;
            case R.id.look_btn_right:
                if (menu == null) {//防止重复加载view
                    menu = mInflater.inflate(R.layout.popup_flyrightmenu_layout, null);
                    LinearLayout rightMenuBg = (LinearLayout) menu.findViewById(R.id.id__rightMenu_bg);
                    rightMenuBg.setBackgroundColor(SkinManager.getInstance().getColor());
                    LinearLayout delete = (LinearLayout) menu.findViewById(R.id.id_note_delete);
                    TextView deleteView = (TextView) delete.getChildAt(0);
                    deleteView.setText(R.string.noteaction_delete);
                    deleteView.setTypeface(mTypeface);
                    delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The popup closes before the delete call; the result comes back
                            // through deleteSuccess, which finishes the screen, or through
                            // deleteFail.
                            if (mRightMenu.isShowing())
                                mRightMenu.dismiss();
                            mPresenter.delete(note);
                        }
                    });
                }
                // The menu view is inflated once and reused, but every tap builds a new
                // PopupWindow half the screen wide and drops it just below the tapped button.
                mRightMenu = new PopupWindow(menu, ScreenUtils.getScreenWidth(this) / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
                mRightMenu.setFocusable(true);
                mRightMenu.setBackgroundDrawable(new BitmapDrawable());
                mRightMenu.setAnimationStyle(R.style.popupWindow_menu_anim);
                mRightMenu.showAsDropDown(v, 0, FontSizeConvert.ConvertToDIP(0, this));
                break;
            default:
                break;
        }
    }

    private void initDatabaseDatas(String content) {
        // 分解文字和图片
        List<String> datas = DecodeNoteResource.decodeContent(content);
        int len = datas.size();
        int imageIndex = 0;
        int insertIndex = 0;

        // Walks the decoded segments in order: a segment containing "img" adds an image row and a
        // new EditText and takes the next name from ResStr, and any other segment sets the text of
        // the newest EditText.
        for (int i = 0; i < len; i++) {
            // If the very first segment is an image, the first EditText is cleared and the loop
            // stops, so none of that note's segments are laid out.
            if (i == 0 && (datas.get(i).contains("img"))) {
                edit.setText("");
                break;
            }
            if (datas.get(i).contains("img")) { // 图片
                // insertIndex moves by two per image, one step for the image row and one for its
                // EditText. The first image goes to child 1 and its EditText to 2, the second
                // image to 3 and 4, all after the EditText at child 0.
                insertIndex += 1;
                createDynamicLayout(datas.get(i), insertIndex, ResStr[imageIndex++]);
                insertIndex += 1;
            } else {
                // Text that comes before any image goes into the EditText with id 0; text that
                // comes after an image goes into the EditText created with that image.
                EditText editText = (EditText) findViewById(addEditId);
                editText.setText(datas.get(i));
            }
        }

    }

    // 根据图文重构
    //动态添加 ImageView 和  EditText
    private void createDynamicLayout(String image_path, int btnInsertIndex, String resName) {
        // 生成layout
        View myView = mInflater.inflate(R.layout.flying_image_layout, null);
        final ImageView addView = (ImageView) myView.findViewById(R.id.add_image);
        // The image row goes in at the given child index, and its EditText at index + 1, which is
        // also the value recorded in mHashMap.
        mEditLayout.addView(myView, btnInsertIndex);

        EditText addEditText = new EditText(this);
        addEditText.setText(nextEdit);
        addEditText.setSelection(addEditText.length());
        // Pre-incrementing keeps ids unique and equal to addEditId, so the caller's next
        // findViewById(addEditId) finds this view.
        addEditText.setId(++addEditId);
        addEditText.setEnabled(false);
        addEditText.setTextSize(note.getFontSize());
        addEditText.setTextColor(Color.parseColor(note.getFontColorCode()));
        addEditText.setTag(resName);
        edits.add(addEditText);//保存到数组中去
        mHashMap.put(addEditText.getId(), btnInsertIndex + 1); // 存放新生成的EditText的ID与插入位置的index
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(//new EditText的长宽属性
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addEditText.setBackground(null);
        mEditLayout.addView(addEditText, mHashMap.get(addEditText.getId()), lp);

        L.i("Tag", "imgName = " + resName);
        // A name containing "img" is looked up in the note, and only a NoteImage resource is
        // displayed, loaded by Universal Image Loader from its URI. Any other path is decoded from
        // a file, sampled to about screen width by screen width plus 200 pixels.
        if (image_path.contains("img")) { // 资源名
            NoteResource noteResource = note.getNoteResource(resName);
            if (noteResource instanceof NoteImage) {
                String uri = ((NoteImage) noteResource).getResUri();
                ImageLoader.getInstance().displayImage(uri, addView, UILUtils.localSimple());
                L.i("uri = " + uri);
            }
        } else {
            Bitmap bitmap = ImageUtils.decodeSampledBitmapFromPath(image_path, ImageUtils.getScreenWidth(this), ImageUtils.getScreenWidth(this) + 200);
            addView.setImageBitmap(bitmap);
            L.i("image_path = " + image_path);
        }
        //实现点击图片查看大图的功能
        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                L.i("点击了查看图片");
                Intent intent = new Intent(LookFlyingActivity.this, ImageViewActivity.class);
                // The ImageView's info is stored in a static slot before startActivity, because
                // ImageViewActivity reads it with PinchImageView.getBind in its onCreate.
                PinchImageView.bind(new PinchImageInfo(addView));
                startActivity(intent);
            }
        });
    }


    @Override
    public void deleteSuccess() {
        // After a successful delete the note no longer exists, so the screen shows a toast and
        // closes.
        T.showS(this, "删除成功!");
        finish();
    }

    @Override
    public void deleteFail(String msg) {
        T.showS(this, msg);
    }
}
