/*
 * Wraps note sync against the server and OSS object storage. Each server call (download, add,
 * edit, delete) posts form parameters through Interview.visitSecurity and folds the outcome into a
 * ResultCode. The code is 211 when the response body is null, 210 on IOException or an unparsable
 * payload, and otherwise the JSON's own result code, with the parsed payload attached on success.
 * Resource files travel separately: syncNoteRes uploads a note's files under "note/<sid>/", and
 * the download methods fetch single files by key and hand the stream to NoteResourceManager.
 * Download failures are only logged, so those methods never throw to the caller.
 */
package com.sellarel.feifeinote.module.sync;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.sellarel.feifeinote.bean.Api;
import com.sellarel.feifeinote.bean.Constant;
import com.sellarel.feifeinote.bean.Param;
import com.sellarel.feifeinote.bean.ResultCode;
import com.sellarel.feifeinote.bean.note.NoteForDownload;
import com.sellarel.feifeinote.bean.note.NoteForServer;
import com.sellarel.feifeinote.dao.UserManager;
import com.sellarel.feifeinote.module.oss.OSSHelper;
import com.sellarel.feifeinote.module.oss.bean.OSSKey;
import com.sellarel.feifeinote.net.Interview;
import com.sellarel.feifeinote.utils.L;
import com.sellarel.feifeinote.utils.NoteResourceManager;
import com.sellarel.feifeinote.utils.ParseJson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 记事同步
 */
public class Sync {
    private static final String CHANNEL_ID = "sync";
    /**
     * One fixed id, so each sync notification replaces the previous one instead of stacking.
     */
    private static final int NOTIFICATION_ID = 1;

    /**
     * 下载云端记事和放飞
     *
     * @param tokenStr 刚登录得到的token
     * @return 成功时为NoteForDownload
     */
    public ResultCode download(String tokenStr) {
        ResultCode result;
        try {
            // The uid comes from the stored user, so a user must already be saved; the token is
            // passed in because it was just obtained at login.
            String uid = UserManager.getInstance().readUser().getUid();
            // Uses the overload with an explicit API version and an empty parameter list; the
            // other calls use the short form.
            String content = Interview.visitSecurity(Api.DefaultApiVersion, "note/download", uid, tokenStr,
                    new ArrayList<Param>(0));
            if (null == content) {
                result = ResultCode.newInstance(211, "content null");
            } else {
                result = ParseJson.parseJsonToResultCode(content);
                // The payload is parsed only when the server reports success; otherwise the
                // server's own code and description are returned.
                if (result.isSuccess()) {
                    NoteForDownload noteForDownload = ParseJson.parseJsonToNoteDownload(content);
                    // Here the result itself becomes the NoteForDownload, which is a ResultCode
                    // subtype, whereas add and edit attach their payload to the existing result.
                    result = noteForDownload != null ? noteForDownload : ResultCode.newInstance(210, "数据解析失败");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = ResultCode.newInstance(210, "无法连接网络");
        }
        return result;
    }

    /**
     * 下载记事资源
     */
    public void downloadResource(Context context, String noteSid, String resName) {
        try {
            // The OSS key is the note prefix plus the resource name, e.g. sid "abc" and "img.jpg"
            // give "note/abc/img.jpg"; the local file is saved under the same resName.
            NoteResourceManager.saveNoteResourceIS(context,
                    OSSHelper.getInstance().getObject(Constant.BUCKET_NAME, getKeyNote(noteSid) + resName), resName);
        } catch (IOException | ClientException | ServiceException e) {
            e.printStackTrace();
            L.e("下载记事资源失败：" + resName);
        }
    }

    /**
     * 下载放飞资源
     */
    public void downloadFlyingResource(Context context, String flyingSid, String resName) {
        try {
            // Same flow as downloadResource, but with the flying key prefix from Constant and the
            // flying resource store.
            NoteResourceManager.saveFlyingResourceIS(context,
                    OSSHelper.getInstance().getObject(Constant.BUCKET_NAME, Constant.getKeyFlying(flyingSid) + resName), resName);
        } catch (IOException | ClientException | ServiceException e) {
            e.printStackTrace();
            L.e("下载放飞资源失败：" + resName);
        }
    }

    /**
     * 服务器添加记事
     *
     * @return 成功时object=NoteForServer(本地id, sid)
     */
    public ResultCode add(NoteForServer note) {
        ResultCode result;
        try {
            String content = Interview.visitSecurity("note/create", noteParams(note));
            if (null == content) {
                result = ResultCode.newInstance(211, "content null");
            } else {
                result = ParseJson.parseJsonToResultCode(content);
                if (result.isSuccess()) {
                    NoteForServer noteForServer = ParseJson.parseJsonToNoteServer(content);
                    // The server's success result is kept and carries the parsed NoteForServer
                    // with the local id and the server sid.
                    result = noteForServer != null ? result.setObject(noteForServer) : ResultCode.newInstance(210, "数据解析失败");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = ResultCode.newInstance(210, "无法连接网络");
        }
        return result;
    }

    /**
     * 修改服务器记事
     *
     * @return 成功时string=需要上传的资源字符串
     */
    public ResultCode edit(NoteForServer note) {
        ResultCode result;
        try {
            String content = Interview.visitSecurity("note/edit", noteParams(note));
            if (null == content) {
                result = ResultCode.newInstance(211, "content null");
            } else {
                result = ParseJson.parseJsonToResultCode(content);
                if (result.isSuccess()) {
                    // The response's "resource" value names the resources still to upload, as the
                    // method's contract states.
                    result = result.setString(ParseJson.parseJsonToKey(content, "resource"));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = ResultCode.newInstance(210, "无法连接网络");
        }
        return result;
    }

    /**
     * 删除服务器记事
     */
    public ResultCode delete(String sid) {
        ResultCode result;
        try {
            List<Param> params = new ArrayList<>(1);
            // Deletion identifies the note only by its server sid, not by its local id.
            params.add(new Param("sid", sid));
            String content = Interview.visitSecurity("note/delete", params);
            if (null == content) {
                result = ResultCode.newInstance(211, "content null");
            } else {
                result = ParseJson.parseJsonToResultCode(content);
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = ResultCode.newInstance(210, "无法连接网络");
        }
        return result;
    }

    /**
     * 上传记事资源到OSS
     */
    public void syncNoteRes(String sid, List<File> files) throws ClientException, ServiceException {
        List<OSSKey> ossKeys = new ArrayList<>();
        for (File file : files) {
            ossKeys.add(new OSSKey(getKeyNote(sid) + file.getName(), file.getAbsolutePath()));
        }
        // All keys go in one putMultiObject call; OSS exceptions reach the caller, unlike in the
        // download methods.
        OSSHelper.getInstance().putMultiObject(Constant.BUCKET_NAME, ossKeys);
    }

    /**
     * 系统通知
     */
    public static void notification(Context context, String title, String info) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "记事同步",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle(title)
                .setContentText(info)
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    // 记事资源在OSS上的key前缀
    private static String getKeyNote(String sid) {
        return "note/" + sid + "/";
    }

    // 记事的表单参数，时间为毫秒时间戳
    private static List<Param> noteParams(NoteForServer note) {
        List<Param> params = new ArrayList<>();
        // Each field is sent as a string form value: numbers and booleans go through
        // String.valueOf (privacy true sends "true"), and Param turns null strings into "".
        params.add(new Param("id", String.valueOf(note.getId())));
        params.add(new Param("sid", String.valueOf(note.getSid())));
        params.add(new Param("content", note.getContent()));
        params.add(new Param("font_size", String.valueOf(note.getFontSize())));
        params.add(new Param("font_color_name", note.getFontColorName()));
        params.add(new Param("background_name", note.getBackgroundName()));
        params.add(new Param("location", note.getLocation()));
        params.add(new Param("weather", note.getWeather()));
        params.add(new Param("resource", note.getResourceStr()));
        params.add(new Param("is_privacy", String.valueOf(note.isPrivacy())));
        params.add(new Param("remind_time", String.valueOf(note.getRemindTime())));
        params.add(new Param("created_at", String.valueOf(note.getCreatedAt())));
        params.add(new Param("updated_at", String.valueOf(note.getUpdatedAt())));
        return params;
    }
}
