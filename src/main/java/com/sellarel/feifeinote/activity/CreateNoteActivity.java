/*
 * Lets the user write or edit a note as a vertical run of text boxes and images inside one
 * LinearLayout, then hands the result to a presenter to save, keep as a draft or send as a flying
 * note. Text boxes are tracked three ways that must stay in step: the edits list, their view ids
 * (0 for the top box, then 1, 2, ... from addEditId) and mHashMap, which maps each id to its child
 * index in the layout. Adding an image first splits the selected box's text at the cursor, then
 * waits for the gallery or camera result. It then shifts later indexes by two and inserts an image
 * row plus a new text box; deleting an image reverses this. On submit the layout children are
 * flattened into one string with numbered image markers, and the presenter callbacks either close
 * the screen or show the error.
 */
package com.sellarel.feifeinote.activity;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sellarel.feifeinote.R;
import com.sellarel.feifeinote.activity.base.BaseActivity;
import com.sellarel.feifeinote.adapter.BackgroundAdapter;
import com.sellarel.feifeinote.adapter.FontColorAdapter;
import com.sellarel.feifeinote.bean.note.NoteForClient;
import com.sellarel.feifeinote.bean.note.resource.NoteImage;
import com.sellarel.feifeinote.bean.note.resource.NoteResource;
import com.sellarel.feifeinote.bean.note.resource.NoteResourceFactory;
import com.sellarel.feifeinote.customview.PichImageView.PinchImageInfo;
import com.sellarel.feifeinote.customview.PichImageView.PinchImageView;
import com.sellarel.feifeinote.module.imageloader.UILUtils;
import com.sellarel.feifeinote.module.skin.SkinManager;
import com.sellarel.feifeinote.module.sync.SyncService;
import com.sellarel.feifeinote.module.userguideview.GuideUtil;
import com.sellarel.feifeinote.presenter.CreateNotePresenter;
import com.sellarel.feifeinote.utils.CDBDialogLoading;
import com.sellarel.feifeinote.utils.DecodeNoteResource;
import com.sellarel.feifeinote.utils.ImageUtils;
import com.sellarel.feifeinote.utils.L;
import com.sellarel.feifeinote.utils.PermissionUtil;
import com.sellarel.feifeinote.utils.ResourceManager;
import com.sellarel.feifeinote.utils.ScreenPixel;
import com.sellarel.feifeinote.utils.T;
import com.sellarel.feifeinote.utils.ToastUtil;
import com.sellarel.feifeinote.view.CreateNoteView;
import com.sellarel.feifeinote.view.LookNoteView;
import com.sellarel.userguideview.GuideView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhl.cbdialog.CBDialogBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

/**
 * Serves as the view for CreateNotePresenter and as the click listener for every toolbar button
 * and text box, so onClick dispatches on the id of the view that was tapped.
 */
public class CreateNoteActivity extends BaseActivity<CreateNoteView,CreateNotePresenter> implements CreateNoteView,View.OnClickListener,LookNoteView {

    /**
     * Request code for the gallery pick, matched in onActivityResult; it has the same value as
     * MY_PERMISSIONS_REQUEST_STORAGE, but the two arrive through different callbacks.
     */
    private static final int RESUL_LOAD_IMAGE = 1;//用于在和本地图片建立联系
    /**
     * Request code for the camera capture; the photo is written to the temp file from
     * ResourceManager and read back by path.
     */
    private static final int RESUL_TAKE_IMAGE = 2;//用于与打开系统相机拍摄图片建立联系


    private TextView mSure;  //右边提交确定按钮
    private TextView mAddPic;  //底部导航栏左边  添加图片  按钮
    private TextView mBack;  //标题栏左边  返回按钮

    private TextView mEdFont;  //底部导航栏中间  字体大小 按钮
    private SeekBar mSeekBar;
    private GridView mGridFontColor;

    private TextView mEdbackground; //底部导航栏右边  换背景 按钮
    private RecyclerView mRecyclerView; //背景内容的 弹出窗口中  RecyclerView
    private BackgroundAdapter mAdapter;//背景弹出窗口中的  Adapter

    private TextView mFlying;  //底部导航栏右上角  飞以及返回记事 按钮


    private LinearLayout note_layout;

    /**
     * Most recently created popup; the photo chooser's buttons dismiss through this field, so it
     * must be the window that initPopupWindow built for them.
     */
    private PopupWindow popupWindow;
    /**
     * Content view shared by the font panel, the background panel and the photo chooser; each
     * assigns it just before initPopupWindow wraps it, so it always holds whichever panel was
     * opened last.
     */
    private View popupView;
    private LayoutInflater mInflater;
    private LinearLayout mEditLayout;
    private EditText edit;
    /**
     * Background bitmaps by name, fetched from the presenter the first time the background panel
     * is built and reused after that.
     */
    private Map<String, Bitmap> mImages; //可选的背景图片
    /**
     * Note being created or edited, supplied by the presenter in initNote; it holds font size,
     * color, background and the named resources that image rows refer to.
     */
    private NoteForClient note;
    /**
     * Every text box now in the layout, top box included; font changes loop over it, and a size of
     * 1 is how the emptiness checks know that no image row exists.
     */
    private ArrayList<EditText> edits; //用来存储记事中所有的 EditText
    private TextView mFontSize;

    /**
     * Filled in when the sync service connects and passed to putNote; it is null until the
     * connection arrives.
     */
    private SyncService.MyBinder myBinder;
    /**
     * Intent extra key used to pass the note id to LookNoteActivity.
     */
    private static final String NOTE_ID = "note_id"; //用来获得当前 note_id 用于更新或查看笔记
    /**
     * Bounds of the font panel: the seek bar runs from 0 to MAX_FONTSIZE minus MIN_FONTSIZE, and
     * the font size is the progress plus MIN_FONTSIZE.
     */
    private static final int MAX_FONTSIZE = 30;
    private static final int MIN_FONTSIZE = 15;

    /**
     * Only stores the binder; disconnection leaves the last binder in the field.
     */
    private ServiceConnection serviceConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            myBinder = (SyncService.MyBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Id of the text box that last got a click or focus; images are inserted below it, and
     * setEditValue splits its text.
     */
    private int selectId = 0; //默认 EditText 的id 为 0
    /**
     * Text before the cursor in the selected box, captured by setEditValue before the gallery or
     * camera opens and written back into that box when the result returns.
     */
    private String preEdit = "";
    /**
     * Text after the cursor, which moves into the new text box created below the inserted image.
     */
    private String nextEdit = "";
    /**
     * Highest text box id in use; each new box takes ++addEditId, and after a deletion the value
     * steps back to the highest id still found in the layout.
     */
    private int addEditId = 0; //EditText 递增是从 1 开始的
    private LinearLayout btn_layout; //底部导航栏的布局 用来制作引导页面
    /**
     * Maps each text box id to its child index in mEditLayout; an image row always sits at its
     * box's index minus one, so neighbouring boxes are two indexes apart.
     */
    private Map<Integer, Integer> mHashMap;
    /**
     * Buffer that only flyingFail touches; encodeNoteContent builds into its own local builder of
     * the same name.
     */
    private StringBuilder noteContent = new StringBuilder();
    private StringBuilder notePicStr = new StringBuilder();



    //***************  临时记录的 note  **********************
    private String NoteContent =  null ;
    /**
     * Content and resource names copied from the note in initNote; initDatabaseDatas hands out
     * ResStr entries to image segments in the order they appear.
     */
    private String[] ResStr = null;
    //***************  临时记录的 note  **********************

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the note must be loaded before initViews reads its background, and the
        // views must exist before saved content or clipboard text is placed into them.
        super.onCreate(savedInstanceState);
        initService();
        initNote();
        initViews();
        // Location and weather are only requested for new notes; see getLocation.
        getLocation();

        // Existing content is rebuilt from the snapshot; when there is no content, the clipboard
        // text is offered instead.
        if(!NoteContent.equals("")) {
            initDatabaseDatas(NoteContent);
        }else{
            //从系统粘贴板粘贴文本至记事
            initSetCut();
        }

        // Runs after every text box exists, so each box gets the note's size and color and focus
        // ends on the last box.
        adjustFontStyle();

        // Queues the walkthrough highlights for the toolbar, the fly button and the save button.
        guide();
    }

    /**
     * Offers to paste the clipboard's first item into the top box, only when the presenter allows
     * it and isCutContentDuplicate rejects the preview.
     */
    private void initSetCut(){
        ClipboardManager  clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (clip.hasPrimaryClip()&&mPresenter.isCut()){
            ClipData clipData = clip.getPrimaryClip();
            int count = clipData.getItemCount();
            if (count>0) {
                String sub_cm;
                final String cm = clipData.getItemAt(0).coerceToText(this).toString();
                // The preview is cut to 34 characters plus four dots when the text is longer than
                // 35; for example a 40-character clip shows its first 34 characters and "....",
                // while a 35-character clip is shown whole.
                if (cm.length() > 35) {
                    sub_cm = cm.substring(0, 34) + "....";
                }else{sub_cm=cm;}
                // The duplicate check is made on the shortened preview, not on the full text.
                if(!mPresenter.isCutContentDuplicate(sub_cm)) {
                CBDialogBuilder builder = new CBDialogBuilder(this);
                builder.setTouchOutSideCancelable(true)
                        .showConfirmButton(true).showCancelButton(true)
                        .showIcon(false)
                        .setDialogAnimation(CBDialogBuilder.DIALOG_ANIM_SLID_RIGHT)
                        .setDialoglocation(10)
                        .setTitle("是否粘贴内容？")
                        .setMessage(sub_cm)
                        .setCancelButtonText("不要").setConfirmButtonText("是的")
                        .setButtonClickListener(true, new CBDialogBuilder.onDialogbtnClickListener() {
                            @Override
                            public void onDialogbtnClick(Context context, Dialog dialog, int whichBtn) {
                                // Button index 0 pastes the full clip, not the preview, and moves
                                // the cursor to its end.
                                if (whichBtn == 0) {
                                    edit.setText(cm);
                                    edit.setSelection(cm.length());
                                }
                            }
                        }).create().show();
                }
            }
        }
    }

    /**
     * Applies the note's stored font size and color to every box; the identity check against the
     * list's last element gives focus to the final box and puts its cursor at the end.
     */
    private void adjustFontStyle() {
        for (EditText editText : edits) {
            editText.setTextSize(note.getFontSize());
            editText.setTextColor(Color.parseColor(note.getFontColorCode()));
            if(editText == edits.get(edits.size()-1)){

                editText.requestFocus();
                editText.setSelection(editText.length());
            }
        }
    }

    /**
     * 用来从数据库中 分析出 该笔记应该显示的内容
     */

    private void initDatabaseDatas(String content){
        // Rebuilds rows from stored content: each segment that contains "img" becomes an image row
        // using the next name from ResStr, and every other segment fills the most recently created
        // text box.
        List<String> datas = DecodeNoteResource.decodeContent(content);
        int size = datas.size();
        // k indexes ResStr and advances only on image segments.
        int k=0; //k 用来记录第几张图片
        int index=0;

        for (int i=0;i < size;i++){

                // When the first segment is an image, the top box is emptied and the loop ends.
                if(i == 0 && datas.get(i).contains("img")){
                    edit.setText("");
                    break;
                }


                if (datas.get(i).contains("img")){

                    // index advances by two for each image, so each image row takes an odd index
                    // and its box the even one after it. For example, the first image goes at 1
                    // with its box at 2, and the second at 3 with its box at 4. No shifting of
                    // mHashMap is needed because rows are only appended here.
                    index++;
                    createDynamicLayout(datas.get(i),index,ResStr[k++]);
                    index++;
                }else{
                    // addEditId names the box created by the latest image, or 0 before any image,
                    // so the text lands below the image that came before it.
                    EditText editText = ((EditText)findViewById(addEditId));
                    editText.setText(datas.get(i).toString());
                }

        }
    }

    /**
     * Inserts an image row at btnInsertIndex and a new text box right after it, holding nextEdit.
     * Callers must already have shifted mHashMap so both slots are free. The delete button's
     * handler undoes the insertion and merges the text upward.
     */
    private void createDynamicLayout(String image_path,int btnInsertIndex,String resName) {
        // The previous newest box loses its layout weight, so only the box added here stretches to
        // fill the remaining height.
        setPreEditWeight();
        View myView = mInflater.inflate(R.layout.image_layout, null);
        final ImageView addView = (ImageView) myView.findViewById(R.id.add_image);
        final Button delView = (Button) myView.findViewById(R.id.del_image);

        mEditLayout.addView(myView, btnInsertIndex);

        //添加一个 EditText  控件用于在图片之间输入文字
        final EditText addEditText = new EditText(this);
        // Clicks and focus both go through onClick, so selectId follows the box the user is typing
        // in.
        addEditText.setOnClickListener(this); //监听点击 确保笔记可以随意添加图片
        addEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    CreateNoteActivity.this.onClick(v);
                }
            }
        });

        addEditText.requestFocus();
        addEditText.setText(nextEdit);
        addEditText.setSelection(addEditText.length());
        addEditText.clearFocus();

        // The new id also becomes selectId, so an image inserted next goes below this box.
        addEditText.setId(++addEditId);
        selectId = addEditText.getId();
        addEditText.setTextSize(note.getFontSize());
        addEditText.setTextColor(Color.parseColor(note.getFontColorCode()));
        // The tag holds the resource name of the image above this box; onActivityResult uses it to
        // register the next image after that one.
        addEditText.setTag(resName);
        edits.add(addEditText); //Tag 记录着上方图片的资源名
        // The box sits one index below its image row.
        mHashMap.put(addEditText.getId(), btnInsertIndex + 1);
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Weight 1 on the newest box lets it take the leftover height.
        lp.weight = 1;
        lp.leftMargin = 8;
        lp.topMargin = 8;
        addEditText.setGravity(Gravity.TOP);
        addEditText.setBackground(null);

        mEditLayout.addView(addEditText,mHashMap.get(addEditText.getId()),lp);


        L.i("Tag", "imgName = " + resName);

        // A string that contains "img" is a stored segment from initDatabaseDatas, resolved by
        // resName to the note's image URI; anything else is a file path from the gallery or
        // camera.
        if (image_path.contains("img")) {
            NoteResource noteResource = note.getNoteResource(resName);
            if (noteResource instanceof NoteImage) {
                String uri = ((NoteImage) noteResource).getResUri();
                ImageLoader.getInstance().displayImage(uri, addView, UILUtils.localSimple());
            }

        } else {
            // The bitmap is decoded from the file with a requested size of screen width by screen
            // width plus 200.
            int wh = ImageUtils.getScreenWidth(this);
            Bitmap bitmap = ImageUtils.decodeSampledBitmapFromPath(image_path, wh, wh + 200);
            addView.setImageBitmap(bitmap);
            L.i("image_path = " + image_path);
        }

        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                L.i("点击了查看图片");
                Intent intent = new Intent(CreateNoteActivity.this, ImageViewActivity.class);
                // The tapped image view is handed to PinchImageView through PinchImageInfo before
                // ImageViewActivity starts.
                PinchImageView.bind(new PinchImageInfo(addView));
                startActivity(intent);
            }
        });

        delView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mEditLayout.removeView(myView);

                //把被显示图片删除之后，必须要把下面的 editText 内容插到上面的 editText 中
                int removeIndex = mHashMap.get(addEditText.getId());

                if (!addEditText.getText().equals("")) {
                    int preEditKey = -1;
                    Set<Integer> keySet = mHashMap.keySet();
                    for (Integer key : keySet) {
                        // The box above the image is the one whose index is two lower, because the
                        // image row and this box fill the slots in between.
                        if (removeIndex - 2 == mHashMap.get(key)) {
                            preEditKey = key;
                            break;
                        }
                    }
                    // A key of 0 (the top box) or -1 (none found) fails the test, and the else
                    // branch appends to the top box through edit.
                    if (preEditKey > 0) {
                        EditText editText = ((EditText) findViewById(preEditKey));
                        editText.append(addEditText.getText());
                        editText.setSelection(editText.getText().length()); //使游标移到最后的位置
                        ((LinearLayout.LayoutParams)editText.getLayoutParams()).weight=1;
                    } else {
                        edit.append(addEditText.getText());
                        edit.setSelection(edit.length());
                        if(addEditId==0) {
                            ((LinearLayout.LayoutParams)edit.getLayoutParams()).weight=1;
                        }
                    }
                }

                // The box is removed from the layout and from the list before any indexes are
                // shifted.
                mEditLayout.removeView(addEditText);
                edits.remove(addEditText);
                L.i("Tag", "删除的名字 " + resName);

                // Removes the image resource from the note by name.
                note.delete(resName);

                // Every index at or after the removed box moves back by two, closing the gap. For
                // example, with boxes at 0, 2 and 4, deleting the image above the box at 2 moves
                // the box at 4 to 2; the entry for the removed box is dropped just after.
                adjustHashMapIndex(removeIndex, -2);
                //删除该 EditText 在 mHashMap 中的位置记录
                mHashMap.remove(addEditText.getId());
                while (addEditId > 0 && findViewById(addEditId) == null) addEditId--; //退回到还在的最后一个 EditText，不重用仍在的 id
            }
        });
    }

    /**
     * Clears the layout weight of the box whose id is addEditId, the most recently created one.
     */
    private void setPreEditWeight(){
        EditText edittext = ((EditText)findViewById(addEditId));
        ((LinearLayout.LayoutParams)(edittext.getLayoutParams())).weight=0;
    }


    /**
     * Adds diff to every recorded index at or above btnInsertIndex: +2 makes room for an image and
     * its box, and -2 closes that room. For example, with boxes at 0 and 2, inserting after box 0
     * uses btnInsertIndex 1 and moves the box at 2 to 4.
     */
    private void adjustHashMapIndex(int btnInsertIndex, int diff) {
        Iterator<Integer> iterator = mHashMap.keySet().iterator();

        while (iterator.hasNext()) {
            Integer key = iterator.next();
            if (mHashMap.get(key) >= btnInsertIndex)
                //循环所有的 key，找出位置 大于等于 btnInsertIndex 的 key，并全部加上 diff
                mHashMap.put(key, mHashMap.get(key) + diff);
        }
    }


    //1.新建一个 记事 的笔记本
    //2.查看 或 编辑 在数据库的笔记信息
    private void initNote() {

        // The presenter decides whether this is a new note or an existing one and returns it; its
        // content and resource-name array are copied aside for initDatabaseDatas.
        note = mPresenter.getNote(this);

        /***************  临时记录的 note  **********************/
        NoteContent =  note.getContent() ;
        ResStr = note.getAllNoteResourceToArray();
        /***************  临时记录的 note  **********************/
    }

    /**
     * 初始化服务
     */
    private void initService() {
        // Binds with auto-create; the binder arrives later in serviceConn, and onDestroy releases
        // the binding.
        Intent service = new Intent(CreateNoteActivity.this, SyncService.class);
        bindService(service, serviceConn, Service.BIND_AUTO_CREATE);
    }


    /**
     * 获取天气与位置信息，没有权限时先申请权限
     */
    private void getLocation() {
        // Only new notes fetch location and weather.
        if (mPresenter.isCreate) {
            // From Android 6.0 on, all four permissions are checked at runtime; if any one is
            // missing, the flow makes a request instead of calling initLocation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // the List Of the Permission , you want to request the Runtime of User
                final String[] PERMISSIONS_CONTACT = {Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
                // Check whether the Permission is Valuable or  Not
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    // Check whether a rationale should be shown before requesting
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(CreateNoteActivity.this, Manifest.permission
                            .ACCESS_COARSE_LOCATION) &&
                            !ActivityCompat.shouldShowRequestPermissionRationale(CreateNoteActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) &&
                            !ActivityCompat.shouldShowRequestPermissionRationale(CreateNoteActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                            !ActivityCompat.shouldShowRequestPermissionRationale(CreateNoteActivity.this, Manifest.permission.READ_PHONE_STATE)) {
                        // When no rationale is due for any of them, the system request is made at
                        // once; the answer comes back in onRequestPermissionsResult, which calls
                        // initLocation if access is granted.
                        ActivityCompat.requestPermissions(CreateNoteActivity.this, PERMISSIONS_CONTACT, MY_PERMISSIONS_REQUEST_LOCATION);
                        return;
                    }
                    // Otherwise an indefinite snackbar explains the reason, and its action makes
                    // the same request.
                    Snackbar.make(mBack, "如果想让记事记录当前位置和天气信息，需要赋予飞飞记事定位的权限！", Snackbar.LENGTH_INDEFINITE).setAction("好的", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(CreateNoteActivity.this, PERMISSIONS_CONTACT, MY_PERMISSIONS_REQUEST_LOCATION);
                        }
                    }).show();
                    return;
                }
            }

            // Reached below Android 6.0, or when all four permissions are already granted.
            mPresenter.initLocation();

        }
    }


    /**
     * 初始化所有的View
     */
    private void initViews() {
        // The layout is set here, so this must run before any findViewById.
        setContentView(R.layout.new_note);
        ToastUtil.initToast(this);

        edits = new ArrayList<EditText>();
        mHashMap = new HashMap<Integer, Integer>();

        edit = (EditText) findViewById(R.id.edit);
        edit.setOnClickListener(this);
        edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    CreateNoteActivity.this.onClick(v);
                }
            }
        });

        // The top box gets id 0; generated boxes count up from 1, so id 0 always means the top
        // box.
        edit.setId(0);
        edits.add(edit);
        // The top box sits at child index 0.
        mHashMap.put(edit.getId(), 0);


        mEditLayout = ((LinearLayout) findViewById(R.id.Edit_layout));
        note_layout = (LinearLayout) findViewById(R.id.id_note_layout);
        // The background comes from the note, so initNote must already have run.
        note_layout.setBackground(note.getBackgroundDrawable());

        // The title shows whether a note is being created or edited.
        if (mPresenter.isCreate)
            ((TextView) findViewById(R.id.tv_titlebar_title)).setText(R.string.activity_create_note);
        else
            ((TextView) findViewById(R.id.tv_titlebar_title)).setText(R.string.activity_update_note);


        mAddPic = ((TextView) findViewById(R.id.id_addPic));
        mEdFont = ((TextView) findViewById(R.id.id_edfont));
        mEdbackground = ((TextView) findViewById(R.id.id_edBackground));
        mFlying = ((TextView) findViewById(R.id.id_flying));
        mBack = ((TextView) findViewById(R.id.tv_titlebar_left));
        mSure = ((TextView) findViewById(R.id.tv_titlebar_right));


        //Create Note Buttom Toolbar
        mAddPic.setTypeface(mTypeface);
        mAddPic.setText(R.string.notetoolbar_picture_album);

        mEdFont.setTypeface(mTypeface);
        mEdFont.setText(R.string.notetoolbar_font);

        mEdbackground.setTypeface(mTypeface);
        mEdbackground.setText(R.string.notetoolbar_background);

        mFlying.setTypeface(mTypeface);
        mFlying.setText(R.string.notetoolbar_flying_close);


        mBack.setTypeface(mTypeface);
        mSure.setTypeface(mTypeface);
        mBack.setText(R.string.titlebar_back);
        mSure.setText(R.string.titlebar_ok);

        mSure.setOnClickListener(this);
        mBack.setOnClickListener(this);

        mEdbackground.setOnClickListener(this);
        mFlying.setOnClickListener(this);
        mEdFont.setOnClickListener(this);
        mAddPic.setOnClickListener(this);

        mInflater = LayoutInflater.from(this);

        // Toolbar container, used as the anchor for the photo chooser and as the first walkthrough
        // target.
        btn_layout = (LinearLayout) findViewById(R.id.btn_layout);
    }

    private void guide() {
        Queue<GuideView> guideViews = new LinkedList<GuideView>();
        Resources resource = getResources();

        guideViews.offer(new GuideView(btn_layout, resource.getDrawable(R.drawable.guide_toolbar),GuideView.TIP_ABOVE));
        guideViews.offer(new GuideView(mFlying, resource.getDrawable(R.drawable.guide_flying),GuideView.TIP_ABOVE));
        guideViews.offer(new GuideView(mSure, resource.getDrawable(R.drawable.guide_save),GuideView.TIP_BELOW));

        GuideUtil.guide(this, R.id.id_note_layout, guideViews);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A storage grant resumes the add-picture flow that permissionStorage stopped, opening the
        // chooser over the toolbar.
        if (requestCode == MY_PERMISSIONS_REQUEST_STORAGE) {
            if (PermissionUtil.verifyPermissions(grantResults)) {
                createPhotoDialog();
                initPopupWindow(btn_layout);
            } else {
                T.showL(this, "无权限，记事无法添加照片！");
            }
        } else if (requestCode == MY_PERMISSIONS_REQUEST_LOCATION) {
            // A location grant starts the fetch that getLocation put off.
            if (PermissionUtil.verifyPermissions(grantResults)) {
                mPresenter.initLocation();
            } else {
                T.showL(this, "无权限，记事无法获取位置和天气！");
            }
        } else {
            // Any other request code goes to the base class.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onClick(View v) {
        //隐藏键盘，注意对 EditText 控件的屏蔽
        if (getCurrentFocus() != null && !(v instanceof EditText)) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        // Any tap or focus on a text box makes it the insertion target.
        if (v instanceof EditText) {
            selectId = v.getId();
        }

        switch (v.getId()) {
            case R.id.tv_titlebar_left: //标题栏的  返回按钮
                // When editing, back returns to the note's viewer with its id; when creating, it
                // opens the drafts dialog, or simply closes if nothing was typed.
                if(!mPresenter.isCreate){
                    Intent i  = new Intent(CreateNoteActivity.this,LookNoteActivity.class);
                    i.putExtra(NOTE_ID,note.getId());
                    startActivity(i);
                    finish();
                }else {
                    if (!NoteContentIsEmpty()) {
                        createDraftsDialog();
                    } else {
                        finish();
                    }
                }
                break;
            case R.id.tv_titlebar_right: //标题栏的  提交按钮
                // Empty means only the top box exists and it has no text.
                if(isContentEmpty()){
                    T.showS(CreateNoteActivity.this,"内容不能为空哦！");
                }else {
                    // Content is encoded before either path, so the presenter receives the current
                    // layout.
                    note.setContent(encodeNoteContent(mEditLayout));//将 EditText 中的内容进行整合,存入note中
                    // Flying mode shows the reminder dialog first unless the user has turned it
                    // off; otherwise a loading dialog stays up until flyingSuccess or flyingFail
                    // closes it.
                    if(isFlying ==1){
                        if(mPresenter.showFlyingTip()) {
                            createFlyingRemind();
                        }else{
                            createDialog();
                            mPresenter.newFlying(CreateNoteActivity.this, note);
                        }
                    }else {
                        // Normal notes go to the presenter together with whatever binder
                        // serviceConn has received so far.
                        mPresenter.putNote(CreateNoteActivity.this, myBinder, note);
                    }
                }
                break;
            case R.id.id_edfont: //使文本 字体大小 可调 的弹窗

                // The panel is built once and cached in the button's tag; later clicks reuse it
                // with its current seek bar and color state.
                popupView = (View) v.getTag();

                if (popupView == null) {
                    popupView = mInflater.inflate(R.layout.popup_edfont_layout, null);
                    mSeekBar = (SeekBar) popupView.findViewById(R.id.id_seekbar_font);
                    mFontSize = (TextView) popupView.findViewById(R.id.id_font_size);

                    // The seek bar works as an offset from MIN_FONTSIZE: a size of 20 shows
                    // progress 5, and progress 0 to 15 covers sizes 15 to 30.
                    mSeekBar.setProgress(note.getFontSize() - MIN_FONTSIZE);
                    mFontSize.setText(String.valueOf(note.getFontSize()));

                    mSeekBar.setMax(MAX_FONTSIZE - MIN_FONTSIZE);

                    mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            // While dragging, every box and the label show the new size; the note
                            // itself is updated only when the drag stops.
                            mFontSize.setText(String.valueOf(progress + MIN_FONTSIZE));
                            for (EditText editText : edits) {
                                editText.setTextSize(progress + MIN_FONTSIZE);
                            }
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            note.setFontSize(seekBar.getProgress() + MIN_FONTSIZE);
                        }
                    });

                    mGridFontColor = (GridView) popupView.findViewById(R.id.id_font_color);
                    FontColorAdapter adapter = new FontColorAdapter(this, this.mPresenter.getAllFontColors(this),note.getFontColorName());
                    adapter.setOnFontColorItemCheckedListener(new FontColorAdapter.OnFontColorItemCheckedListener() {
                        @Override
                        public void OnFontColorItemCheckedListener(String colorName) {
                            L.i("ColorName = " + colorName);
                            for (EditText editText : edits) {
                                // setFontColorName stores the choice on the note and returns the
                                // color code, which is parsed and applied to every box.
                                editText.setTextColor(Color.parseColor(note.setFontColorName(CreateNoteActivity.this,colorName)));
                            }
                        }
                    });
                    mGridFontColor.setAdapter(adapter);

                    v.setTag(popupView);
                }
                initPopupWindow(v);
                break;

            case R.id.id_edBackground: //显示背景的弹出窗口

                // Uses the same tag caching as the font panel; when backgrounds are disabled no
                // panel is built, and popupView keeps the tag value.
                popupView = (View) v.getTag();

                if (popupView == null && this.mPresenter.backgroundsEnabled()) {

                    if(mImages == null)
                        this.mImages = mPresenter.getAllBackgrounds();

                    popupView = mInflater.inflate(R.layout.popup_editbg_layout, null);
                    mRecyclerView = (RecyclerView) popupView.findViewById(R.id.id_recyclerView);
                    LinearLayout bg = (LinearLayout) popupView.findViewById(R.id.id_editbg_layout);
                    bg.setBackgroundColor(SkinManager.getInstance().getColor());

                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                    mRecyclerView.setLayoutManager(linearLayoutManager);

                    mAdapter = new BackgroundAdapter(this, mImages);
                    mAdapter.setOnItemClickListener(new BackgroundAdapter.OnItemClickListener() {
                        // setBackgroundName saves the chosen name on the note and returns the
                        // drawable shown behind it.
                        @Override
                        public void OnItemClick(Object imgName, Bitmap bgBitmap) {
                            //修改选中背景
                            note_layout.setBackground(note.setBackgroundName(CreateNoteActivity.this,(String) imgName));

                        }

                    });
                    mRecyclerView.setAdapter(mAdapter);

                    v.setTag(popupView);
                }
                // The background panel is one third of the screen height.
                initPopupWindow(v, ScreenPixel.getScreenHeight(this)/3);
                break;

            case R.id.id_addPic: //底部导航栏的  添加图片
                // Without storage permission, a request is made and the chooser opens later from
                // onRequestPermissionsResult.
                if (permissionStorage()) {
                    createPhotoDialog();
                    initPopupWindow(btn_layout);
                }
                break;

            case R.id.id_flying:
                // The presenter decides whether the type may change; isFlying toggles between 0
                // and 1 and indexes flyStatus for the button label.
                if (mPresenter.canFlying(note)) {
                    if (isFlying == 0) {//转换为 飞
                        ToastUtil.showToast("飞", SkinManager.getInstance().getColor());
                        // Only the switch into flying mode plays the pulse animation.
                        initAnimator();
                        isFlying = 1;
                        mFlying.setText(flyStatus[isFlying]);
                    } else {//转换为 记
                        ToastUtil.showToast("记", SkinManager.getInstance().getColor());
                        isFlying = 0;
                        mFlying.setText(flyStatus[isFlying]);
                    }
                }else{
                    T.showS(CreateNoteActivity.this,"编辑记事时，不能切换类型！");
                }
                break;
        }
    }

    /**
     * Builds the reminder shown before a flying submit. Its confirm button turns future reminders
     * off if the checkbox is ticked, then shows the loading dialog and sends the note.
     */
    private void createFlyingRemind() {
        CBDialogBuilder builder = new CBDialogBuilder(this);
        builder.setTouchOutSideCancelable(true)
                .setTitle(getString(R.string.flying_remind_title))
                .showConfirmButton(false)
                .showIcon(false)
                .setDialogAnimation(CBDialogBuilder.DIALOG_ANIM_SLID_BOTTOM)
                .setDialoglocation(10);

        final Dialog dialog = builder.create();

        View view =mInflater.inflate(R.layout.flying_remind_dialog,null);
        final CheckBox isCancelRemind = (CheckBox) view.findViewById(R.id.id_flying_remind_check);
        Button confirm = (Button)view.findViewById(R.id.id_flying_remind_confirm);
        confirm.setBackgroundColor(SkinManager.getInstance().getColor());
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isCancelRemind.isChecked()){
                    mPresenter.setFlyingTipNo();
                }
                dialog.dismiss();
                createDialog();
                mPresenter.newFlying(CreateNoteActivity.this,note);
            }
        });

        builder.setView(view);
        dialog.show();
    }

    /**
     * Returns true when reading external storage is allowed right now; otherwise it starts a
     * request and returns false, so the caller stops until the result arrives.
     */
    private boolean permissionStorage() {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Check whether the Permission is Valuable or  Not
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager
                    .PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_STORAGE);
            } else {
                result = true;
            }
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 创建照片的底部弹窗界面
     */
    private void createPhotoDialog() {
        // Builds the chooser into popupView; the caller then shows it with initPopupWindow, which
        // also sets the popupWindow field that both buttons dismiss.
        popupView = mInflater.inflate(R.layout.popup_takephoto_layout, null);
        LinearLayout bg = (LinearLayout) popupView.findViewById(R.id.id_takePhoto_bg);
        bg.setBackgroundColor(SkinManager.getInstance().getColor());


        LinearLayout take = (LinearLayout) popupView.findViewById(R.id.id_take_photo);
        LinearLayout get = (LinearLayout) popupView.findViewById(R.id.id_get_photo);
        TextView take_icon = (TextView) popupView.findViewById(R.id.id_takePhoto_icon);
        TextView get_icon = (TextView) popupView.findViewById(R.id.id_getPhoto_icon);

        take_icon.setTypeface(mTypeface);
        get_icon.setTypeface(mTypeface);

        //  相册
        get.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The note's image limit is checked before the picker opens.
                if(note.addNoteImageEnabled()) {
                    // The cursor split is captured now because, on return, the selected box's text
                    // is replaced by preEdit, and nextEdit moves into the new box.
                    setEditValue();
                    Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(i, RESUL_LOAD_IMAGE);
                    if (popupWindow.isShowing())
                        popupWindow.dismiss();
                }else{
                    T.showS(CreateNoteActivity.this, "你不能再添加更多的图片了哦！");
                }
            }
        });

        // 照相
        take.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(note.addNoteImageEnabled()) {
                    setEditValue();
                    //用隐式意图打开系统相机程序，拍摄出的图片保存到临时文件中
                    Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes to a fixed temp file, whose path onActivityResult reads
                    // back.
                    File file = ResourceManager.getTempFile(CreateNoteActivity.this);
                    Uri imageUri = Uri.fromFile(file);
                    i.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(i, RESUL_TAKE_IMAGE);
                    if (popupWindow.isShowing())
                        popupWindow.dismiss();
                }else{
                    T.showS(CreateNoteActivity.this, "你不能再添加更多的图片！");
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on a new note with content is consumed to show the drafts dialog; back while
        // editing opens the viewer, finishes, and still passes the key on to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(mPresenter.isCreate) {
                if (!NoteContentIsEmpty()) {
                    createDraftsDialog();
                    return true;
                }
            }else{
                Intent i  = new Intent(CreateNoteActivity.this,LookNoteActivity.class);
                i.putExtra(NOTE_ID,note.getId());
                startActivity(i);
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The builder is kept across calls so its settings are made once; each call still creates a
     * fresh dialog and a freshly inflated view.
     */
    private CBDialogBuilder mBackDialog;

    private void createDraftsDialog() {
        if (mBackDialog==null) {
            mBackDialog = new CBDialogBuilder(this, CBDialogBuilder.DIALOG_STYLE_NORMAL, 0.95f);
            mBackDialog.setTouchOutSideCancelable(true)
                    .setTitle("你有内容未提交哦")
                    .showConfirmButton(false)
                    .showIcon(false)
                    .setDialogAnimation(CBDialogBuilder.DIALOG_ANIM_SLID_BOTTOM)
                    .setDialoglocation(11);
        }

        final Dialog dialog = mBackDialog.create();

        View view = mInflater.inflate(R.layout.drafts_dialog, null);
        // All four buttons share one dialog instance, so any of them can dismiss it.
        setDraftsDialogListener(view, R.id.id_drafts_commit, dialog);
        setDraftsDialogListener(view, R.id.id_drafts_save, dialog);
        setDraftsDialogListener(view, R.id.id_drafts_giveup, dialog);
        setDraftsDialogListener(view, R.id.id_drafts_cancel, dialog);
        mBackDialog.setView(view);
        dialog.show();
    }

    /**
     * Wires one drafts-dialog button, chosen by its id.
     */
    private void setDraftsDialogListener(View view, int id, final Dialog dialog) {
        switch (id) {
            // Commit works like the title bar submit but skips the empty check and the flying
            // reminder.
            case R.id.id_drafts_commit:
                view.findViewById(id).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        note.setContent(encodeNoteContent(mEditLayout));
                        if(isFlying ==1){
                            createDialog();
                            mPresenter.newFlying(CreateNoteActivity.this, note);
                        }else {
                            mPresenter.putNote(CreateNoteActivity.this, myBinder, note);
                        }
                        dialog.dismiss();
                    }
                });
                break;
                
            case R.id.id_drafts_save:
                view.findViewById(id).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Save encodes the content, sets background, font size and color again
                        // with their current values, stores the draft through the presenter, then
                        // closes.
                        note.setContent(encodeNoteContent(mEditLayout));
                        note.setBackgroundName(CreateNoteActivity.this,note.getBackgroundName());
                        note.setFontSize(note.getFontSize());
                        note.setFontColorName(CreateNoteActivity.this,note.getFontColorName());
                        mPresenter.putDraft(note);
                        dialog.dismiss();
                        finish();
                    }
                });
                break;
                
            case R.id.id_drafts_giveup:
                view.findViewById(id).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Give up clears any stored draft and closes without saving.
                        mPresenter.clearDraft();
                        dialog.dismiss();
                        finish();
                    }
                });
                break;
                
            case R.id.id_drafts_cancel:
                view.findViewById(id).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                break;
        }
    }

    /**
     * Shows the shared loading indicator, which flyingSuccess and flyingFail dismiss.
     */
    private void createDialog() {
        CDBDialogLoading.showLoading(this);
    }

    /**
     * Same test as isContentEmpty: only the top box exists and its text is empty.
     */
    private boolean NoteContentIsEmpty() {
        return edits.size() == 1 && edit.getText().toString().equals("");
    }

    /**
     * 按 editLayout 中子控件的顺序，把文字和图片占位整合进 content 中
     */
    private String encodeNoteContent(LinearLayout editLayout) {
        // Walks the layout children in order, appending each box's text and a numbered marker for
        // every other child. For example, "ab", an image, "cd", an image and an empty box encode
        // to "ab[img,1]cd[img,2]"; marker numbers count from 1 in layout order.
        StringBuilder noteContent = new StringBuilder();
        int count = editLayout.getChildCount();
        int countPic=0;
        for(int i = 0 ;i<count;i++){
            View view = editLayout.getChildAt(i);
            if(view instanceof EditText){
                noteContent.append(((EditText)view).getText());
            }else{
                countPic++;
                noteContent.append("[img,"+countPic+"]");
            }
        }
        return noteContent.toString();

    }

   /**
    * 创建note
    * */
    @Override
    public  void createNoteSuccess(){finish();}
    @Override
    public void createNoteFail(String msg){
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 保存编辑
     * */

    @Override
    public  void editNoteSuccess(){
        // A successful edit closes this screen and reopens the viewer for the same note id.
        finish();
        Intent i = new Intent(this,LookNoteActivity.class);
        i.putExtra(NOTE_ID,note.getId());
        startActivity(i);
    }
    @Override
    public  void editNoteFail(String msg){
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 删除note
     * */
    @Override
    public  void deleteNoteSuccess(){}

    /**
     * The content counts as present when any image row exists or the top box has text.
     */
    public boolean isContentEmpty(){
        return !(edits.size()>1||!TextUtils.isEmpty(edit.getText()));
    }


    //飞飞的状态
    private int[] flyStatus = {R.string.notetoolbar_flying_close,R.string.notetoolbar_flying_open};
    //默认状态
    private int isFlying = 0;
    /**
     * Request codes for storage and location, told apart in onRequestPermissionsResult; isFlying
     * above is 0 for a normal note and 1 for flying, and indexes flyStatus.
     */
    private int MY_PERMISSIONS_REQUEST_STORAGE = 1;
    private int MY_PERMISSIONS_REQUEST_LOCATION = 2;

    /**
     * 飞飞状态切换时的缩放动画
     */
    private void initAnimator() {
        // Scales the fly button up to twice its size over 2 seconds, then back to normal over
        // another 2 seconds, 4 seconds in all; play(...).before(...) runs the two sets one after
        // the other.
        final AnimatorSet animator = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(mFlying, "scaleX", 2.0f);
        scaleX.setDuration(2000);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(mFlying, "scaleY", 2.0f);
        scaleY.setDuration(2000);
        animator.playTogether(scaleX, scaleY);

        final AnimatorSet animatorBack = new AnimatorSet();
        ObjectAnimator scaleX2 = ObjectAnimator.ofFloat(mFlying, "scaleX", 1f);
        scaleX2.setDuration(2000);
        ObjectAnimator scaleY2 = ObjectAnimator.ofFloat(mFlying, "scaleY", 1f);
        scaleY2.setDuration(2000);
        animatorBack.playTogether(scaleX2, scaleY2);

        final AnimatorSet animatorAll = new AnimatorSet();
        animatorAll.play(animator).before(animatorBack);
        animatorAll.start();
    }

    /**
     * Builds a 3-second move of 300 pixels right and down together with a 1x-to-3x scale around
     * the center; setAnimation only attaches it to the fly button, and no fill is kept afterwards.
     */
    private void initAnimation() {
        L.i("初始化动画");
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation trans = new TranslateAnimation(0, 300, 0, 300);
        trans.setDuration(3000);
        ScaleAnimation scale = new ScaleAnimation(1.0f, 3.0f, 1f, 3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation
                .RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(3000);
        animationSet.addAnimation(trans);
        animationSet.addAnimation(scale);
        animationSet.setFillAfter(false);
        mFlying.setAnimation(animationSet);
    }


    /**
     * Shows popupView at full width along the bottom of the anchor's window, sized to its content
     * and focusable, so it takes touches and the back key.
     */
    private void initPopupWindow(View v) {
        popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams
                .WRAP_CONTENT);
        popupWindow.setFocusable(true);
        // A non-null background drawable is set together with focusability, so touching outside
        // can dismiss the window.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.popupWindow_anim);

        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Same as the one-argument version, but with a fixed height.
     */
    private void initPopupWindow(View v, int height) {
        popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, height);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.popupWindow_anim);

        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 摄像头与相册的回调，在当前选中的 EditText 后插入图片
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case RESUL_LOAD_IMAGE:
                // Gallery result: the picked Uri is resolved to a file path through the MediaStore
                // DATA column; a missing or empty cursor stops with a toast.
                if (resultCode == RESULT_OK && data != null) {
                    Uri select_image = data.getData(); //得到图片的Uri

                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    Cursor cursor = getContentResolver().query(select_image, filePathColumn, null, null, null);
                    String resName = null;
                    String image_path = null;
                    if (cursor != null && cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        image_path = cursor.getString(columnIndex);
                        L.i("路径为", "that is " + image_path);
                        cursor.close();

                        // The selected box keeps only the text before the cursor; the rest reaches
                        // the new box through nextEdit.
                        EditText editSelect = (EditText) findViewById(selectId);
                        editSelect.setText(preEdit);
                        // A box other than the top one carries the name of the image above it in
                        // its tag, so the new image is registered after that one; from the top box
                        // the image is registered first.
                        if (editSelect.getId() != 0) {//当前插入的位置在其他资源之下
                            String preName = (String) editSelect.getTag();
                            L.i("Tag", "当前位置的上一个图片的名字是 " + preName);
                            //插入在指定图片之后
                            if(note.getAllNoteResourceToArray() == null) {
                                resName = note.addResourceFirst(CreateNoteActivity.this, NoteResourceFactory.RESOURCE_TYPE.IMAGE,image_path);
                            }else{
                                resName = note.addResourceAfter(CreateNoteActivity.this, preName,NoteResourceFactory
                                        .RESOURCE_TYPE.IMAGE,image_path);
                            }
                        } else {
                            //默认插到记事的首部 即removeIndex=0;
                            resName = note.addResourceFirst(CreateNoteActivity.this, NoteResourceFactory.RESOURCE_TYPE.IMAGE,image_path);
                        }
                        // Example: a selected box at index 2 gives insert index 3; entries at 3 or
                        // later move down by two, the image takes 3 and the new box takes 4.
                        int btnInsertIndex = mHashMap.get(selectId) + 1;
                        adjustHashMapIndex(btnInsertIndex, 2); //将之后的位置 加 2 防止新插入的图片位置发生冲突
                        createDynamicLayout(image_path, btnInsertIndex, resName);

                    } else {
                        if (cursor != null) cursor.close();
                        T.showS(CreateNoteActivity.this, "图片添加失败，换一张图试试！");
                        L.i("没有获得图片");
                    }
                }

                break;

            case RESUL_TAKE_IMAGE: //使用摄像头
                if (resultCode == RESULT_OK) {
                    //获取拍摄图片的路径
                    String resName = null;
                    // Camera result: the photo is read from the temp file that was passed as
                    // EXTRA_OUTPUT; the rest mirrors the gallery branch.
                    String image_path = ResourceManager.getTempFilePath(CreateNoteActivity.this);

                    EditText editSelect = (EditText) findViewById(selectId);
                    editSelect.setText(preEdit);
                    if (editSelect.getId() != 0) {//当前插入的位置在其他资源之下
                        String preName = (String) editSelect.getTag();
                        L.i("Tag", "当前位置的上一个图片的名字是 " + preName);
                        //插入在指定图片之后
                        if(note.getAllNoteResourceToArray() == null) {
                            resName = note.addResourceFirst(CreateNoteActivity.this, NoteResourceFactory.RESOURCE_TYPE.IMAGE,image_path);
                           }else{
                            resName = note.addResourceAfter(CreateNoteActivity.this, preName,NoteResourceFactory.RESOURCE_TYPE.IMAGE,
                                    image_path);
                            }
                    } else {
                        //默认插到记事的首部 即removeIndex=0;
                        resName = note.addResourceFirst(CreateNoteActivity.this, NoteResourceFactory.RESOURCE_TYPE.IMAGE,image_path);
                       }
                    int btnInsertIndex = mHashMap.get(selectId) + 1;
                    adjustHashMapIndex(btnInsertIndex, 2); //将之后的位置 加 2 防止新插入的图片位置发生冲突
                    createDynamicLayout(image_path, btnInsertIndex, resName);
                }
                break;
        }
    }

    /**
     * 根据 设置 selectedId 来设置当前 editId 的前置 与后置文字,并将其分别绑定在 preEdit nextEdit 中
     */
    public void setEditValue() {
        // Splits the selected box's text at the cursor; for example "hello" with the cursor at 2
        // gives preEdit "he" and nextEdit "llo".
        EditText editText = (EditText) findViewById(selectId);
        // A top box whose cursor is still at 0 is treated as having its cursor at the end, so the
        // image goes after all of its text.
        if (selectId == 0 && editText.getSelectionStart() == 0) {
            editText.setSelection(editText.length());
        }

        int index = editText.getSelectionStart();
        L.i("Tag", "edit id=" + editText.getId() + " selection= " + index);
        preEdit = editText.getText().toString().substring(0, index);
        nextEdit = editText.getText().toString().substring(index, editText.getText().length());
        L.i("Tag", "pre = " + preEdit + " next = " + nextEdit);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the binding made in initService.
        unbindService(serviceConn);
    }

    @Override
    public CreateNotePresenter initPresenter() {
        // Creates a new CreateNotePresenter on each call.
        return new CreateNotePresenter();
    }

    @Override
    public void flyingSuccess() {
        // Closes the loading dialog that createDialog showed, then leaves the screen.
        Toast.makeText(CreateNoteActivity.this, "放飞成功", Toast.LENGTH_SHORT).show();
        CDBDialogLoading.dismiss();

        finish();
    }

    @Override
    public void flyingProgress(String msg) {

    }

    @Override
    public void flyingFail(String msg) {
        // On failure the screen stays open for another try, and the loading dialog is closed.
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        CDBDialogLoading.dismiss();

        // Clears only the field buffer; the note and the layout keep their content.
        noteContent.delete(0, noteContent.length());//清空内容
    }

}
