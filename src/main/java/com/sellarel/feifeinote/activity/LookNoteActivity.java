/*
 * Shows one saved note read-only and offers a menu to change its privacy or reminder or to delete
 * it. onCreate binds SyncService, loads the note from the presenter, and then builds the layout.
 * It decodes the stored content into segments. Text goes into disabled EditTexts, and each image
 * becomes an inflated image row followed by a new EditText. Views are found by id, and their
 * positions in mEditLayout are kept in mHashMap. The delete action passes the service binder to
 * the presenter, and onDestroy releases the binding.
 */
package com.sellarel.feifeinote.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sellarel.feifeinote.R;
import com.sellarel.feifeinote.activity.account.SecurityActivity;
import com.sellarel.feifeinote.activity.base.BaseActivity;
import com.sellarel.feifeinote.bean.note.NoteForClient;
import com.sellarel.feifeinote.bean.note.resource.NoteImage;
import com.sellarel.feifeinote.bean.note.resource.NoteResource;
import com.sellarel.feifeinote.customview.PichImageView.PinchImageInfo;
import com.sellarel.feifeinote.customview.PichImageView.PinchImageView;
import com.sellarel.feifeinote.module.imageloader.UILUtils;
import com.sellarel.feifeinote.module.skin.SkinManager;
import com.sellarel.feifeinote.module.sync.SyncService;
import com.sellarel.feifeinote.presenter.CreateNotePresenter;
import com.sellarel.feifeinote.presenter.LookNotePresenter;
import com.sellarel.feifeinote.utils.DecodeNoteResource;
import com.sellarel.feifeinote.utils.FontSizeConvert;
import com.sellarel.feifeinote.utils.ImageUtils;
import com.sellarel.feifeinote.utils.L;
import com.sellarel.feifeinote.utils.ScreenUtils;
import com.sellarel.feifeinote.utils.T;
import com.sellarel.feifeinote.view.LookNoteView;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 查看笔记界面
 */
public class LookNoteActivity extends BaseActivity<LookNoteView, LookNotePresenter> implements LookNoteView, View.OnClickListener {

    /**
     * Encoded content string from the note, decoded by initDatabaseDatas. ResStr holds the note's
     * resource names, and the nth image segment is paired with ResStr[n].
     */
    private String NoteContent = null;
    private String[] ResStr = null;

    /**
     * Stores the binder once the bind completes. Disconnection does nothing, so myBinder keeps its
     * last value.
     */
    private ServiceConnection serviceConn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            myBinder = (SyncService.MyBinder) service;
        }
    };

    /**
     * Stays null until onServiceConnected runs. The delete menu hands this value to the presenter
     * as it stands.
     */
    private SyncService.MyBinder myBinder = null;

    private NoteForClient note = null;

    private int note_id;

    private TextView look_note_lock, look_note_remind;

    private TextView look_btn_left, look_btn_right, look_btn_edit;

    private TextView note_location, note_weather, note_time, note_count;

    private LinearLayout mEditLayout, note_layout;

    private TextView remindText;

    private int selectId = 0;

    /**
     * nextEdit is never reassigned here, so every EditText created in createDynamicLayout starts
     * with empty text.
     */
    private String preEdit = "";
    private String nextEdit = "";
    // 最后添加的EditText的ID
    private int addEditId = 0;

    /**
     * All text boxes in display order. adjustFontStyle walks this list to style them and count
     * characters.
     */
    private ArrayList<EditText> edits;
    private LayoutInflater mInflater;
    private EditText edit;

    /**
     * Maps an EditText id to its child index in mEditLayout. The first box (id 0) sits at index 0;
     * after one image row at index 1, the box with id 1 sits at index 2.
     */
    private Map<Integer, Integer> mHashMap;

    /**
     * The menu view is inflated once on first use, while mRightMenu is rebuilt on every tap of the
     * right button.
     */
    private View menu;
    private PopupWindow mRightMenu;

    /**
     * Re-reads the note and syncs the reminder label and icon, for example after returning from
     * another screen. The remindText guard means this only runs once the menu has been opened at
     * least once.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        L.i("onstart");
        if (remindText != null) {
            note = mPresenter.getNote(this);
            if (note.isRemind()) {
                remindText.setText("取消提醒");
                look_note_remind.setVisibility(View.VISIBLE);
            } else {
                remindText.setText("添加提醒");
                look_note_remind.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Order matters: initView reads the note that initNote loads, and initDatabaseDatas needs the
     * views from initView. adjustFontStyle runs last so its count covers every filled box. Empty
     * content leaves only the first EditText.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initService();
        initNote();
        initView();
        if (!NoteContent.equals("")) {
            initDatabaseDatas(NoteContent);
            L.i("note = " + NoteContent);
        } else {
            L.i("没有数据");
        }

        adjustFontStyle();
    }

    /**
     * 绑定同步服务
     */
    private void initService() {
        // BIND_AUTO_CREATE starts the service if needed. The connection arrives asynchronously, so
        // myBinder is set later through serviceConn.
        bindService(new Intent(this, SyncService.class), serviceConn, BIND_AUTO_CREATE);
    }

    /**
     * 初始化笔记
     */
    private void initNote() {
        note = mPresenter.getNote(this);
        NoteContent = note.getContent();
        ResStr = note.getAllNoteResourceToArray();
    }

    /**
     * 初始化view
     */
    private void initView() {
        // 初始化界面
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
                // Tapping the location shows its full text as a long toast.
                T.showL(LookNoteActivity.this, note_location.getText().toString());
            }
        });
        note_weather.setText(note.getWeather());
        note_time.setText(note.getCreateTime());

        look_note_lock = (TextView) findViewById(R.id.look_note_lock);
        look_note_remind = (TextView) findViewById(R.id.look_note_remind);

        look_note_lock.setText(R.string.noteoperatebar_privacy_open);
        look_note_remind.setText(R.string.noteoperatebar_remind);

        look_note_lock.setTypeface(mTypeface);
        look_note_remind.setTypeface(mTypeface);

        // 初始化提醒和隐私图标
        initNoteStatus();
        look_btn_edit = (TextView) findViewById(R.id.look_btn_edit);
        look_btn_left = (TextView) findViewById(R.id.look_btn_left);
        look_btn_right = (TextView) findViewById(R.id.look_btn_right);

        look_btn_left.setText(R.string.titlebar_back);
        look_btn_right.setText(R.string.noteoperatebar_more);
        look_btn_edit.setText(R.string.noteaction_modify);

        look_btn_left.setTypeface(mTypeface);
        look_btn_right.setTypeface(mTypeface);
        look_btn_edit.setTypeface(mTypeface);

        look_btn_left.setOnClickListener(this);
        look_btn_right.setOnClickListener(this);
        look_btn_edit.setOnClickListener(this);

        edits = new ArrayList<>();
        mHashMap = new HashMap<>();
        // The first box gets id 0, matching addEditId's start value. This lets initDatabaseDatas
        // find it with findViewById(addEditId) before any image has been added.
        edit = (EditText) findViewById(R.id.look_edit);
        // 第一个EditText的ID为0
        edit.setId(0);

        edits.add(edit);
        mHashMap.put(edit.getId(), 0);
        mEditLayout = (LinearLayout) findViewById(R.id.look_Edit_layout);
        note_layout = (LinearLayout) findViewById(R.id.id_look_background);
        // The note supplies its own background drawable.
        note_layout.setBackground(note.getBackgroundDrawable());
        mInflater = LayoutInflater.from(this);
    }

    /**
     * 初始化笔记提醒、加密状态
     */
    private void initNoteStatus() {
        if (note.isPrivacy()) {
            look_note_lock.setVisibility(View.VISIBLE);
        } else {
            look_note_lock.setVisibility(View.GONE);
        }
        if (note.isRemind()) {
            look_note_remind.setVisibility(View.VISIBLE);
        } else {
            look_note_remind.setVisibility(View.GONE);
        }
    }

    /**
     * 调整字体颜色和大小
     */
    private void adjustFontStyle() {
        // Sums the text lengths of all boxes and applies the note's font size and colour to each.
        // Color.parseColor throws IllegalArgumentException for a code it cannot parse.
        int count = 0;
        for (EditText editText : edits) {
            count += editText.getText().length();
            editText.setTextSize(note.getFontSize());
            editText.setTextColor(Color.parseColor(note.getFontColorCode()));
        }
        note_count.setText(String.valueOf(count));
    }

    /**
     * 处理从数据库中拿到的数据，给它添加到对应的位置
     *
     * @param content
     */
    private void initDatabaseDatas(String content) {
        // Each segment containing "img" inserts an image row and a new box; any other segment is
        // written into the newest box. index rises twice per image: the row goes at index and its
        // box at index+1. For example, [text, img, text] puts the first text in box 0, the image
        // at 1, and box 1 at 2, and the last text then fills box 1.
        List<String> datas = DecodeNoteResource.decodeContent(content);

        int len = datas.size();
        int index = 0, picCount = 0;
        for (int i = 0; i < len; i++) {
            String data = datas.get(i);
            if (i == 0 && data.contains("img")) {
                // 第一个为图片时清空文字框并停止处理
                edit.setText("");
                break;
            }

            if (datas.get(i).contains("img")) {// 处理图片
                index++;
                // picCount advances once per image, so the images and ResStr must have matching
                // order and count.
                createDynamicLayout(datas.get(i), index, ResStr[picCount++]);
                index++;
            } else {// 处理文字
                // addEditId is the id of the most recently added box, so each text segment
                // replaces whatever that box holds.
                EditText editText = (EditText) findViewById(addEditId);
                editText.setText(datas.get(i));
            }
        }
    }

    /**
     * 动态添加布局
     *
     * @param image_path     图片路径
     * @param btnInsertIndex 图片插入的位置
     */
    private void createDynamicLayout(String image_path, final int btnInsertIndex, String resName) {
        // 获取子布局
        View myView = mInflater.inflate(R.layout.image_layout, null);

        // Inflates one image row, then adds an EditText right after it in mEditLayout. The
        // EditText's id, text and position are recorded so that later text segments can reach it.
        Button del_image = null;

        final ImageView addView = (ImageView) myView.findViewById(R.id.add_image);
        del_image = (Button) myView.findViewById(R.id.del_image);
        // The delete button in the image layout is hidden on this read-only screen.
        del_image.setVisibility(View.GONE);

        // Inserting at btnInsertIndex shifts every later child down by one. mHashMap values are
        // not adjusted here.
        mEditLayout.addView(myView, btnInsertIndex);// 动态添加布局

        // 动态添加一个Edittext
        EditText addEditText = new EditText(this);
        addEditText.setText(nextEdit);
        addEditText.setSelection(addEditText.length());
        // Pre-increment makes the new id equal to addEditId, which initDatabaseDatas then uses for
        // the following text.
        addEditText.setId(++addEditId);
        // Disabled so the note cannot be edited from this screen.
        addEditText.setEnabled(false);
        addEditText.setTextSize(note.getFontSize());
        addEditText.setTextColor(Color.parseColor(note.getFontColorCode()));
        // The resource name is attached as a tag, which links the box to its image.
        addEditText.setTag(resName);
        // 保存添加的文字框
        edits.add(addEditText);
        // Places the box directly after its image row.
        mHashMap.put(addEditText.getId(), btnInsertIndex + 1);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are plain pixel values, not converted from dp.
        lp.leftMargin = 8;
        lp.topMargin = 8;

        addEditText.setBackground(null);
        // 将该edit添加到指定位置
        mEditLayout.addView(addEditText, mHashMap.get(addEditText.getId()), lp);

        L.i("Tag", "imgName = " + resName);

        // Names containing "img" are resolved through the note's resources and loaded by URI with
        // Universal Image Loader. Anything else is decoded as a file path, with sampling bounded
        // by the screen width and the screen width plus 200.
        if (image_path.contains("img")) {
            NoteResource noteResource = note.getNoteResource(resName);
            // Resources that are not NoteImage leave the ImageView empty.
            if (noteResource instanceof NoteImage) {
                NoteImage noteImage = (NoteImage) noteResource;
                String uri = noteImage.getResUri();
                ImageLoader.getInstance().displayImage(uri, addView, UILUtils.localSimple());
            }
        } else {
            // 从路径加载这张图片
            Bitmap bitmap = ImageUtils.decodeSampledBitmapFromPath(image_path, ImageUtils.getScreenWidth(this),
                    ImageUtils.getScreenWidth(this) + 200);
            addView.setImageBitmap(bitmap);// 显示图片
        }

        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                L.i("点击了查看图片");
                Intent intent = new Intent(LookNoteActivity.this, ImageViewActivity.class);
                // Image details are handed over through PinchImageView.bind rather than as intent
                // extras. They must be bound before ImageViewActivity starts.
                PinchImageView.bind(new PinchImageInfo(addView));
                startActivity(intent);
            }
        });
    }

    /**
     * 调整HashMap的下标，将index及其之后的下标全部增加size
     *
     * @param index
     * @param size
     */
    private void adjustHashMapIndex(int index, int size) {
        // put on an existing key does not change the map's structure, so updating during keySet
        // iteration is allowed. With {0:0, 1:2}, index 2 and size 2 give {0:0, 1:4}.
        for (Integer key : mHashMap.keySet()) {
            Integer value = mHashMap.get(key);
            if (value >= index)
                mHashMap.put(key, value + size);
        }
    }

    /**
     * Nothing to do here, since the delete handler already finishes the activity.
     */
    @Override
    public void deleteNoteSuccess() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.look_btn_left:
                finish();
                break;
            case R.id.look_btn_edit:
                // The edit screen takes over, and this read-only copy is finished so it is not
                // left behind.
                CreateNotePresenter.toEditNote(this, note.getId());
                finish();
                break;
            case R.id.look_btn_right:
                // Builds the menu and its listeners only once. The listeners read the note field
                // at click time, so they see the note as it is then.
                if (menu == null) {
                    menu = mInflater.inflate(R.layout.popup_rightmenu_layout, null);

                    LinearLayout rightMenuBg = (LinearLayout) menu.findViewById(R.id.id__rightMenu_bg);
                    rightMenuBg.setBackgroundColor(SkinManager.getInstance().getColor());

                    LinearLayout lock = (LinearLayout) menu.findViewById(R.id.id_note_lock);
                    LinearLayout delete = (LinearLayout) menu.findViewById(R.id.id_note_delete);
                    LinearLayout remind = (LinearLayout) menu.findViewById(R.id.id_note_remind);
                    // The layout puts the icon text at child 0 and the label at child 1 of each
                    // menu row.
                    remindText = (TextView) remind.getChildAt(1);
                    final TextView lockText = (TextView) lock.getChildAt(1);
                    if (note.isRemind()) {
                        remindText.setText("取消提醒");
                    } else {
                        remindText.setText("添加提醒");
                    }
                    if (note.isPrivacy()) {
                        lockText.setText("关闭隐私");
                    } else {
                        lockText.setText("开启隐私");
                    }

                    TextView deleteView = (TextView) delete.getChildAt(0);
                    TextView remindView = (TextView) remind.getChildAt(0);
                    TextView lockView = (TextView) lock.getChildAt(0);

                    deleteView.setText(R.string.noteaction_delete);
                    remindView.setText(R.string.noteoperatebar_remind);
                    lockView.setText(R.string.noteoperatebar_privacy_open);

                    deleteView.setTypeface(mTypeface);
                    remindView.setTypeface(mTypeface);
                    lockView.setTypeface(mTypeface);

                    lock.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // A false return is treated as having no privacy password. In that
                            // case the screen shows a toast, opens SecurityActivity and finishes.
                            // On success, the label and icon follow note.isPrivacy() as the
                            // presenter left it.
                            if (!mPresenter.setNotePrivacy(note, !note.isPrivacy())) {
                                T.showL(LookNoteActivity.this, "请先创建隐私密码，才能开启隐私。");
                                mRightMenu.dismiss();
                                startActivity(new Intent(LookNoteActivity.this, SecurityActivity.class));
                                finish();
                            } else {
                                if (note.isPrivacy()) {
                                    lockText.setText("关闭隐私");
                                    look_note_lock.setVisibility(View.VISIBLE);
                                } else {
                                    look_note_lock.setVisibility(View.GONE);
                                    lockText.setText("开启隐私");
                                }
                            }
                        }
                    });
                    delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Closes the popup before finishing so its window does not outlive the
                            // activity.
                            if (mRightMenu.isShowing()) {
                                mRightMenu.dismiss();
                            }
                            // Deletion goes through the presenter together with the sync binder.
                            mPresenter.deleteNote(myBinder, note);
                            finish();
                        }
                    });
                    remind.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (note.isRemind()) {
                                // Passing 0L as the time turns an existing reminder off.
                                mPresenter.setNoteRemind(note, 0L);
                                remindText.setText("添加提醒");
                                look_note_remind.setVisibility(View.GONE);
                            } else {
                                // Closes the menu before the picker opens. The picker is
                                // non-cyclic, picks month, day, hour and minute, and returns the
                                // chosen time as epoch milliseconds.
                                mRightMenu.dismiss();
                                new TimePickerDialog.Builder()
                                        .setCallBack(new OnDateSetListener() {
                                            @Override
                                            public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
                                                // The formatter is only used to build the
                                                // confirmation toast.
                                                SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                                                Date d = new Date(millseconds);
                                                mPresenter.setNoteRemind(note, millseconds);
                                                remindText.setText("取消提醒");
                                                look_note_remind.setVisibility(View.VISIBLE);
                                                T.showS(LookNoteActivity.this, "将于" + sf.format(d) + "，提醒你！");
                                            }
                                        }).setCancelStringId("取消").setSureStringId("添加").setTitleStringId("定时提醒").setCyclic(false)
                                        .setMonthText("月").setDayText("日").setHourText("时").setMinuteText("分").setThemeColor(SkinManager.getInstance().getColor()).setType(Type.MONTH_DAY_HOUR_MIN)
                                        .setWheelItemTextNormalColor(LookNoteActivity.this.getResources().getColor(R.color.timetimepicker_default_text_color))
                                        .setWheelItemTextSelectorColor(LookNoteActivity.this.getResources().getColor(R.color.timepicker_toolbar_bg)).setWheelItemTextSize(13).build().show(getSupportFragmentManager(), "remind");
                            }
                        }
                    });
                }
                // The popup is half the screen wide and wraps its content height.
                mRightMenu = new PopupWindow(menu, ScreenUtils.getScreenWidth(this) / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
                mRightMenu.setFocusable(true);
                // A non-null background with focus lets the popup close on outside touches and the
                // back key.
                mRightMenu.setBackgroundDrawable(new BitmapDrawable());
                mRightMenu.setAnimationStyle(R.style.popupWindow_menu_anim);
                mRightMenu.showAsDropDown(v, 0, FontSizeConvert.ConvertToDIP(0, this));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with bindService in initService.
        unbindService(serviceConn);
    }

    @Override
    public LookNotePresenter initPresenter() {
        // Supplies the presenter to BaseActivity.
        return new LookNotePresenter();
    }
}
