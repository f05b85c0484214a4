/*
 * Drives the create/edit note screen. It opens the screen for a new or an existing note and loads
 * that note or a saved draft. It then either saves the note locally and syncs it through the
 * service binder, or sends it as a flying note in a background task that also uploads its images
 * to OSS. The Baidu location and the weather for the located city are cached in fields and stamped
 * on new notes, so they hold whatever has arrived by save time, possibly null. Note backgrounds
 * are decoded on a background thread into a volatile map that callers check through
 * backgroundsEnabled.
 */
package com.sellarel.feifeinote.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.sellarel.feifeinote.R;
import com.sellarel.feifeinote.activity.base.BaseActivity;
import com.sellarel.feifeinote.bean.Constant;
import com.sellarel.feifeinote.bean.ResultCode;
import com.sellarel.feifeinote.bean.flying.Flying;
import com.sellarel.feifeinote.bean.note.NoteForClient;
import com.sellarel.feifeinote.bean.note.OperateNote;
import com.sellarel.feifeinote.bean.people.User;
import com.sellarel.feifeinote.dao.FlyingsManager;
import com.sellarel.feifeinote.dao.NotesManager;
import com.sellarel.feifeinote.dao.UserManager;
import com.sellarel.feifeinote.module.oss.OSSHelper;
import com.sellarel.feifeinote.module.oss.bean.OSSKey;
import com.sellarel.feifeinote.module.sync.SyncService;
import com.sellarel.feifeinote.service.FlyingNote;
import com.sellarel.feifeinote.utils.L;
import com.sellarel.feifeinote.utils.NetworkUtil;
import com.sellarel.feifeinote.utils.NoteResourceManager;
import com.sellarel.feifeinote.utils.ParseRes;
import com.sellarel.feifeinote.utils.SP;
import com.sellarel.feifeinote.view.CreateNoteView;
import com.thinkpage.lib.api.TPCity;
import com.thinkpage.lib.api.TPListeners;
import com.thinkpage.lib.api.TPWeatherManager;
import com.thinkpage.lib.api.TPWeatherNow;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CreateNotePresenter extends BasePresenter<CreateNoteView> implements BDLocationListener {
    /**
     * Intent action that opens the note screen; the NOTE_ID extra carries 0 for a new note or the
     * id of the note to edit, and -1 is used when the extra is absent.
     */
    private static final String ACTION = "com.sellarel.feifeinote.CreateOrEditNote";
    private static final String NOTE_ID = "note_id";
    private static final int TYPE_CREATE = 0;
    private static final int TYPE_NONE = -1;
    /**
     * Static, so it reflects the most recent getNote call across all instances.
     */
    public static boolean isCreate;

    private String locationAddr;
    private LocationClient mLocationClient = null;

    private String locationWeather;

    /**
     * Written by the preload thread and read from other threads, hence volatile; it stays null
     * until loading finishes.
     */
    private volatile Map<String, Bitmap> bgs;

    /**
     * Must be called before location or weather can be filled in; results arrive in
     * onReceiveLocation, and detach stops the client.
     */
    public void initLocation() {
        mLocationClient = new LocationClient(getContext());
        mLocationClient.registerLocationListener(this);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        option.setIgnoreKillProcess(false);
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }

    private void initWeather(String city) {
        if (city == null) return;
        TPWeatherManager manager = TPWeatherManager.sharedWeatherManager();
        manager.initWithKeyAndUserId("YOUR_TP_KEY", "YOUR_TP_USER_ID");

        // Every "市" character is removed from the city name before the lookup. The result reaches
        // locationWeather only when the callback fires, so a note saved before then gets no
        // weather.
        manager.getWeatherNow(new TPCity(city.replace("市", "")), TPWeatherManager.TPWeatherReportLanguage.kSimplifiedChinese, TPWeatherManager.TPTemperatureUnit.kCelsius, new TPListeners.TPWeatherNowListener() {
            @Override
            public void onTPWeatherNowAvailable(TPWeatherNow tpWeatherNow, String s) {
                if (tpWeatherNow != null) {
                    locationWeather = tpWeatherNow.text;
                    L.i("天气：" + locationWeather);
                } else {
                    L.d(s);
                }
            }
        });
    }

    public static void toCreateNote(Context context) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(NOTE_ID, TYPE_CREATE);
        context.startActivity(intent);
    }

    public static void toEditNote(Context context, int id) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(NOTE_ID, id);
        context.startActivity(intent);
    }

    /**
     * Returns null when the intent has no NOTE_ID. Id 0 builds a new note from the draft if one is
     * flagged, or otherwise from the user's font and background settings. Any other id loads that
     * stored note for editing. Backgrounds start loading in parallel in both cases.
     */
    public NoteForClient getNote(BaseActivity activity) {
        int id = activity.getIntent().getIntExtra(NOTE_ID, TYPE_NONE);

        if (id == TYPE_NONE) return null;

        preload(activity);

        NoteForClient note;
        if (id == TYPE_CREATE) {
            isCreate = true;
            note = new NoteForClient();
            if (isDraft()) {
                note.setContent((String) SP.get("draft_content", ""));
                note.setResourceStr((String) SP.get("draft_resource", ""));
                note.setBackgroundName(activity, (String) SP.get("draft_background", ""));
                note.setFontSize((Integer) SP.get("draft_font_size", 0));
                note.setFontColorName(activity, (String) SP.get("draft_font_color", ""));
                note.handleDraftResource(activity);
            } else {
                User user = UserManager.getInstance().readUser();
                // The user's font size is stored as a string and must parse as an int, or
                // NumberFormatException is thrown.
                note.setFontSize(Integer.parseInt(user.getFontSize()));
                note.setFontColorName(activity, user.getFontColor());
                note.setBackgroundName(activity, user.getNoteBackground());
            }
            note.setTag(NoteForClient.TYPE.CREATE);
        } else {
            isCreate = false;
            // The id must name a stored note.
            note = getNoteById(activity, id);
            note.setTag(NoteForClient.TYPE.EDIT);
        }
        return note;
    }

    private void preload(final Context context) {
        // Starts a new thread on each call; bgs, and so backgroundsEnabled, stay unset until the
        // thread finishes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                bgs = loadAllBackgrounds(context);
            }
        }).start();
    }

    private NoteForClient getNoteById(Context context, int id) {
        NotesManager manager = new NotesManager(context);
        NoteForClient note = manager.getNote(id);
        note.setFontColorName(context, note.getFontColorName());
        note.setBackgroundName(context, note.getBackgroundName());
        note.handleResource(context);
        return note;
    }

    /**
     * Dispatches on the tag that getNote set; any other tag does nothing.
     */
    public void putNote(Context context, SyncService.MyBinder binder, NoteForClient source) {
        switch (source.getTag()) {
            case CREATE:
                createNewNote(context, binder, source);
                break;

            case EDIT:
                editNote(context, binder, source);
                break;

            default:
                break;
        }
    }

    /**
     * Stores every editable field plus the draft flag in one edit, which getNote reads back when
     * creating a note.
     */
    public void putDraft(NoteForClient source) {
        SharedPreferences.Editor edit = SP.getEdit();
        edit.putBoolean("draft", true);
        edit.putString("draft_content", source.getContent());
        edit.putString("draft_resource", source.getCurrentResStr());
        edit.putString("draft_background", source.getBackgroundName());
        edit.putInt("draft_font_size", source.getFontSize());
        edit.putString("draft_font_color", source.getFontColorName());
        SP.saveEdit(edit);
    }

    private boolean isDraft() {
        return (boolean) SP.get("draft", false);
    }


    /**
     * Writes only when a draft is flagged, resetting each field to the same default that getNote
     * reads with.
     */
    public void clearDraft() {
        boolean hasDraft = (boolean) SP.get("draft", false);
        if (hasDraft) {
            SharedPreferences.Editor edit = SP.getEdit();
            edit.putBoolean("draft", false);
            edit.putString("draft_content", "");
            edit.putString("draft_resource", "");
            edit.putString("draft_background", "");
            edit.putInt("draft_font_size", 0);
            edit.putString("draft_font_color", "");
            SP.saveEdit(edit);
        }
    }

    public boolean canFlying(NoteForClient note) {
        return note.getTag() == NoteForClient.TYPE.CREATE;
    }

    /**
     * Clears the draft and stamps the cached weather, the location and the current time. It then
     * moves temporary resources into place; only if that succeeds is the note stored and its add
     * operation handed to the sync binder.
     */
    private void createNewNote(Context context, SyncService.MyBinder binder, NoteForClient note) {
        clearDraft();
        note.setWeather(locationWeather);
        note.setLocation(locationAddr);
        note.setCreatedAt(System.currentTimeMillis());
        try {
            if (!NoteResourceManager.transferRes(context, note.getCurrentResStr())) {
                view.createNoteFail("新建记事，临时文件删除失败");
            } else {
                NotesManager notesManager = new NotesManager(context);
                OperateNote operateNote = notesManager.addNote(note);
                binder.sync(operateNote);
                view.createNoteSuccess();
            }
        } catch (IOException e) {
            e.printStackTrace();
            view.createNoteFail("文件异常");
        }
    }

    public void newFlying(Context context, NoteForClient note) {
        // Checked before anything else, so an offline attempt leaves the draft in place.
        if (!NetworkUtil.isConnectingToInternet(context)) {
            view.flyingFail(context.getString(R.string.no_internet));
            return;
        }

        clearDraft();
        note.setWeather(locationWeather);
        note.setLocation(locationAddr);
        note.setCreatedAt(System.currentTimeMillis());
        try {
            // Resources go to the flying-note location instead of the note store; the send, upload
            // and local save continue in FlyingAsyncTask.
            if (!NoteResourceManager.transferResToFlyingRes(context, note.getCurrentResStr())) {
                view.flyingFail("放飞，临时文件删除失败");
            } else {
                new FlyingAsyncTask(new Flying(note)).execute();
            }
        } catch (IOException e) {
            e.printStackTrace();
            view.flyingFail("文件异常");
        }
    }

    private void editNote(Context context, SyncService.MyBinder binder, NoteForClient note) {
        NotesManager notesManager = new NotesManager(context);
        try {
            // Merges the edited resource list with the note's original one before the row is
            // updated.
            if (!NoteResourceManager.mergeRes(context, note.getCurrentResStr(), note.getResourceStr())) {
                view.editNoteFail("编辑记事，临时文件无法删除");
            } else {
                notesManager.modifyNote(note);
                // The edit is synced as an EDIT operation keyed by the note's local id and its
                // sid.
                OperateNote operateNote = new OperateNote(note.getId(), note.getSid(), OperateNote.Operate.EDIT);
                binder.sync(operateNote);
                view.editNoteSuccess();
            }
        } catch (IOException e) {
            e.printStackTrace();
            view.editNoteFail("文件异常");
        }
    }

    public boolean isCut() {
        return UserManager.getInstance().readUser().isCut();
    }

    /**
     * Returns true when the text matches the last stored value; otherwise it stores the new text
     * and returns false. Calling twice with the same new text therefore returns false and then
     * true.
     */
    public boolean isCutContentDuplicate(String newCutContent) {
        String lastCutContent = (String) SP.get("last_cut_content", "");
        if (lastCutContent.equals(newCutContent)) {
            return true;
        } else {
            SP.put("last_cut_content", newCutContent);
            return false;
        }
    }

    public boolean showFlyingTip() {
        return (boolean) SP.get("guide_flying", true);
    }

    public void setFlyingTipNo() {
        SP.put("guide_flying", false);
    }

    /**
     * Returns null if the asset cannot be opened or decoded.
     */
    public static Bitmap getBackgroundBitmap(Context context, String name) {
        Bitmap bitmap = null;
        AssetManager am = context.getResources().getAssets();
        try (InputStream is = am.open("note_background/" + name)) {
            bitmap = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Unlike getBackgroundBitmap, open and read failures are thrown to the caller.
     */
    public static Drawable getBackgroundDrawable(Context context, String name) throws IOException {
        AssetManager am = context.getResources().getAssets();
        try (InputStream is = am.open("note_background/" + name)) {
            return Drawable.createFromStream(is, name);
        }
    }

    /**
     * Rebuilds the full color map on each call; an unknown name gives null.
     */
    public static String getfontcolorCode(Context context, String name) {
        return getAllFontColors(context).get(name);
    }


    /**
     * inSampleSize 4 decodes each image at a quarter of its width and height, e.g. 1080x1920
     * becomes 270x480. The LinkedHashMap keeps the asset listing order, and an IOException stops
     * the loop and returns the images decoded so far.
     */
    public static Map<String, Bitmap> loadAllBackgrounds(Context context) {
        Map<String, Bitmap> bgs = new LinkedHashMap<>();

        AssetManager am = context.getResources().getAssets();
        try {
            String[] backgrounds = am.list("note_background");
            for (String name : backgrounds) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 4;
                try (InputStream is = am.open("note_background/" + name)) {
                    bgs.put(name, BitmapFactory.decodeStream(is, null, options));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bgs;
    }

    public boolean backgroundsEnabled() {
        return bgs != null;
    }

    /**
     * May be null until preload finishes, so check backgroundsEnabled first.
     */
    public Map<String, Bitmap> getAllBackgrounds() {
        return bgs;
    }

    /**
     * Decodes full-size drawables into a HashMap, so iteration order does not follow the asset
     * listing.
     */
    public Map<String, Drawable> getAllBackgroundsForDrawable(Context context) {
        Map<String, Drawable> bgs = new HashMap<>();
        AssetManager am = context.getResources().getAssets();
        try {
            String[] backgrounds = am.list("note_background");
            for (String name : backgrounds) {
                try (InputStream is = am.open("note_background/" + name)) {
                    bgs.put(name, Drawable.createFromStream(is, name));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bgs;
    }

    /**
     * Pairs the two resource arrays by index; the value array must be at least as long as the key
     * array, and a repeated key keeps its last value.
     */
    public static Map<String, String> getAllFontColors(Context context) {
        Map<String, String> colors = new HashMap<>();
        String[] key = context.getResources().getStringArray(R.array.font_color_key);
        String[] value = context.getResources().getStringArray(R.array.font_color_value);
        for (int i = 0; i < key.length; i++) {
            colors.put(key[i], value[i]);
        }
        return colors;
    }


    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // Both fields are overwritten on every location update, and the weather is queried again
        // for each reported city.
        locationAddr = bdLocation.getAddrStr();
        L.i("位置：" + locationAddr);
        initWeather(bdLocation.getCity());
    }

    /**
     * Runs the network send and the image upload off the main thread, then reports progress and
     * the result to the view on the main thread.
     */
    class FlyingAsyncTask extends AsyncTask<Void, String, ResultCode> {
        private Flying flying;

        public FlyingAsyncTask(Flying flying) {
            this.flying = flying;
        }

        @Override
        protected ResultCode doInBackground(Void... params) {
            FlyingNote flyingNote = new FlyingNote();
            ResultCode result = flyingNote.sendNewFlying(flying);

            // A failed send, or a note with no resources, ends here without any upload.
            if (!result.isSuccess() ||
                    TextUtils.isEmpty(flying.getResourceStr())) {
                return result;
            }

            publishProgress("正在上传图片");
            // Each object key is the prefix derived from the server's returned string plus the
            // file name.
            String preKey = Constant.getKeyFlying(result.getString());
            List<OSSKey> ossKeys = new ArrayList<>();
            List<File> ossFiles = ParseRes.parseResStr(flying.getResourceStr(), getContext().getExternalFilesDir("user_flying"));
            for (File file : ossFiles) {
                ossKeys.add(new OSSKey(preKey + file.getName(), file.getAbsolutePath()));
            }
            try {
                OSSHelper.getInstance().putMultiObject(Constant.BUCKET_NAME, ossKeys);
                return result;
            } catch (ClientException | ServiceException e) {
                e.printStackTrace();
                // Code 215 marks an upload failure after a successful send, and the flying is then
                // not saved locally.
                return ResultCode.newInstance(215, "图片上传失败");
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            view.flyingProgress(values[0]);
        }

        @Override
        protected void onPostExecute(ResultCode resultCode) {
            // Success also requires the returned string, which becomes the flying's sid before the
            // flying is saved.
            if (resultCode.isSuccess() && resultCode.existString()) {
                flying.setSid(resultCode.getString());
                saveFlying(flying);
            } else {
                L.i("tag", resultCode.getDesc() + "(" + resultCode.getCode() + ")");
                view.flyingFail(resultCode.getDesc() + "(" + resultCode.getCode() + ")");
            }
        }

    }


    private void saveFlying(Flying flying) {
        new FlyingsManager(getContext()).addFlying(flying);
        view.flyingSuccess();
    }

    @Override
    public void detach() {
        super.detach();

        if (mLocationClient != null) {
            mLocationClient.stop();
        }
    }
}
