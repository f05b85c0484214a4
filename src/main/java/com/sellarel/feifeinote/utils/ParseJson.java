/*
 * Turns server JSON responses into app beans using org.json. Every parser except
 * parseJsonToResultCode reads its payload from the top-level "data" object and catches
 * JSONException by printing the stack trace. Single-object parsers then return null, or a partly
 * filled object when the failure comes after construction. List parsers return whatever entries
 * were added before the failure. Required keys are read with the throwing getters, so one missing
 * or mistyped field aborts the whole parse.
 */
package com.sellarel.feifeinote.utils;

import com.sellarel.feifeinote.bean.BreathBean;
import com.sellarel.feifeinote.bean.FlyingTop;
import com.sellarel.feifeinote.bean.ResultCode;
import com.sellarel.feifeinote.bean.flying.Flying;
import com.sellarel.feifeinote.bean.flying.FlyingForDetail;
import com.sellarel.feifeinote.bean.flying.FlyingForList;
import com.sellarel.feifeinote.bean.note.NoteForDownload;
import com.sellarel.feifeinote.bean.note.NoteForServer;
import com.sellarel.feifeinote.bean.people.OtherUser;
import com.sellarel.feifeinote.bean.people.Sex;
import com.sellarel.feifeinote.bean.people.Token;
import com.sellarel.feifeinote.bean.people.User;
import com.sellarel.feifeinote.module.update.AppVersion;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseJson {

    /**
     * 解析JSON返回结果
     */
    public static ResultCode parseJsonToResultCode(String json) {
        // Checks only that "code", "desc" and "data" exist; "data" itself is never read here.
        ResultCode resultCode;
        // A null body gives null, while malformed JSON or a missing key gives code 210 with the
        // parse-failure message.
        if (json == null) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("code") && jsonObject.has("desc") && jsonObject.has("data")) {
                resultCode = ResultCode.newInstance(jsonObject.getInt("code"), jsonObject.getString("desc"));
            } else {
                resultCode = ResultCode.newInstance(210, "数据解析失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            resultCode = ResultCode.newInstance(210, "数据解析失败");
        }
        return resultCode;
    }

    /**
     * 读取Json数据，解析成User
     */
    public static User parseJsonToUser(String json) {
        User user = null;
        try {
            JSONObject jsonObject = new JSONObject(json).getJSONObject("data");
            // Token fields are read from the same "data" object as the user fields, not from a
            // nested "token" object as in parseJsonToBreath.
            JSONObject tokenObject = jsonObject;
            Token token = new Token(tokenObject.getString("token_str"),
                    tokenObject.getString("created_at"), tokenObject.getString("expired_at"));
            Sex sex = Sex.newInstance(jsonObject.getString("sex"));
            // Arguments are passed to the User constructor by position, so this order must match
            // its parameters.
            user = new User(jsonObject.getString("uid"), jsonObject.getString("nickname"),
                    jsonObject.getString("email"), jsonObject.getString("sign"), jsonObject.getString("head_name"),
                    jsonObject.getString("background_name"), jsonObject.getString("grade"), sex,
                    jsonObject.getInt("age"), jsonObject.getString("privacy_password"), jsonObject.getString("font_size"),
                    jsonObject.getString("font_color"), jsonObject.getString("note_background"),
                    jsonObject.getBoolean("is_cut"), jsonObject.getBoolean("is_flying_show_location"),
                    jsonObject.getString("list_mode"), jsonObject.getInt("like"),
                    jsonObject.getInt("amount"), token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return user;
    }

    /**
     * 读取Json数据，解析成BreathBean
     */
    public static BreathBean parseJsonToBreath(String json) {
        BreathBean breathBean = null;
        try {
            JSONObject jsonObject = new JSONObject(json).getJSONObject("data");
            // Here the token is nested under "data.token", and "notice_num" sits beside it in
            // "data".
            JSONObject tokenObject = jsonObject.getJSONObject("token");
            Token token = new Token(tokenObject.getString("token_str"),
                    tokenObject.getString("created_at"), tokenObject.getString("expired_at"));
            breathBean = new BreathBean(token, jsonObject.getInt("notice_num"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return breathBean;
    }

    /**
     * 读取Json数据，解析成Token
     */
    public static Token parseJsonToToken(String json) {
        Token token = null;
        try {
            // Expects "token_str", "created_at" and "expired_at" directly under "data", the same
            // layout parseJsonToUser reads its token from.
            JSONObject jsonObject = new JSONObject(json).getJSONObject("data");
            token = new Token(jsonObject.getString("token_str"),
                    jsonObject.getString("created_at"), jsonObject.getString("expired_at"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return token;
    }

    /**
     * 读取Json数据，解析成NoteForServer
     */
    public static NoteForServer parseJsonToNoteServer(String json) {
        NoteForServer noteForServer = null;
        try {
            JSONObject jsonObject = new JSONObject(json).getJSONObject("data");
            // "id" is read as a string and then parsed with Integer.parseInt. A non-numeric id
            // throws NumberFormatException, which this catch does not handle.
            noteForServer = new NoteForServer(Integer.parseInt(jsonObject.getString("id")), jsonObject.getString("sid"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return noteForServer;
    }

    /**
     * 读取Json数据，解析成NoteForDownload
     */
    public static NoteForDownload parseJsonToNoteDownload(String json) {
        NoteForDownload noteForDownload = null;
        // If any note or flying entry fails, the method returns null rather than the entries
        // already read.
        List<NoteForServer> notes = new ArrayList<>();
        List<Flying> flyings = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(json).getJSONObject("data");
            // The "notes" and "flyings" arrays must both be present, even when empty.
            JSONArray noteArray = jsonObject.getJSONArray("notes");
            for (int i = 0; i < noteArray.length(); i++) {
                JSONObject obj = noteArray.getJSONObject(i);
                // Each note entry needs all twelve fields, and its three time strings go through
                // TimeUtil.date2TimeStamp.
                notes.add(new NoteForServer(obj.getString("id"), obj.getString("content"),
                        obj.getInt("font_size"), obj.getString("font_color_name"), obj.getString("background_name"),
                        obj.getString("location"), obj.getString("weather"), obj.getString("resource"),
                        obj.getBoolean("is_privacy"), TimeUtil.date2TimeStamp(obj.getString("remind_time")),
                        TimeUtil.date2TimeStamp(obj.getString("created_at")), TimeUtil.date2TimeStamp(obj.getString("updated_at"))));
            }
            JSONArray flyingArray = jsonObject.getJSONArray("flyings");
            for (int i = 0; i < flyingArray.length(); i++) {
                JSONObject obj = flyingArray.getJSONObject(i);
                // Flying entries carry "like" and "view" counts in place of "is_privacy" and
                // "remind_time".
                flyings.add(new Flying(obj.getString("id"), obj.getString("content"),
                        obj.getInt("font_size"), obj.getString("font_color_name"), obj.getString("background_name"),
                        obj.getString("location"), obj.getString("weather"), obj.getString("resource"),
                        TimeUtil.date2TimeStamp(obj.getString("created_at")), TimeUtil.date2TimeStamp(obj.getString("updated_at")),
                        obj.getInt("like"), obj.getInt("view")));
            }
            // NoteForDownload is created only after both arrays parse completely.
            noteForDownload = new NoteForDownload(notes, flyings);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return noteForDownload;
    }

    /**
     * 读取Json数据，解析成FlyingTop List
     */
    public static List<FlyingTop> parseJsonToFlyingTops(String json) {
        List<FlyingTop> flyingTops = new ArrayList<>();
        try {
            // The path is data.items, and each item gives a "title" and an "img" string.
            JSONArray itemArray = new JSONObject(json).getJSONObject("data").getJSONArray("items");
            // A bad item stops the loop, so earlier items are returned and later ones lost; the
            // list is never null.
            for (int i = 0; i < itemArray.length(); i++) {
                JSONObject itemObject = itemArray.getJSONObject(i);
                flyingTops.add(new FlyingTop(itemObject.getString("title"), itemObject.getString("img")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return flyingTops;
    }

    /**
     * 读取Json数据，解析成FlyingForList List
     */
    public static List<FlyingForList> parseJsonToFlyingForList(String json) {
        List<FlyingForList> flyingForLists = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(json).getJSONObject("data");
            JSONArray flyingArray = jsonObject.getJSONArray("flyings");
            for (int i = 0; i < flyingArray.length(); i++) {
                JSONObject flyingObject = flyingArray.getJSONObject(i);
                // Each flying nests its author under "user", with "head" and "background" inside
                // "user.setup".
                JSONObject userObject = flyingObject.getJSONObject("user");
                JSONObject setupObject = userObject.getJSONObject("setup");
                // OtherUser here gets five fields; the detail parser also passes email, sex, the
                // location flag and two counts.
                OtherUser otherUser = new OtherUser(userObject.getString("id"), userObject.getString("nickname"),
                        userObject.getString("sign"), setupObject.getString("head"), setupObject.getString("background"));
                FlyingForList flyingForList = new FlyingForList(flyingObject.getString("id"), otherUser, flyingObject.getString("preview"),
                        flyingObject.getInt("like"), flyingObject.getInt("view"), TimeUtil.date2TimeStamp(flyingObject.getString("created_at")));
                flyingForLists.add(flyingForList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return flyingForLists;
    }

    /**
     * 读取Json数据，解析成FlyingForDetail
     */
    public static FlyingForDetail parseJsonToFlyingForDetail(String json) {
        FlyingForDetail flyingForDetail = null;
        try {
            JSONObject jsonObject = new JSONObject(json).getJSONObject("data");
            JSONObject userObject = jsonObject.getJSONObject("user");
            JSONObject setupObject = userObject.getJSONObject("setup");
            // "flying_info", which holds "like" and "amount", sits inside "user" next to "setup".
            JSONObject flyingInfoObject = userObject.getJSONObject("flying_info");
            OtherUser otherUser = new OtherUser(userObject.getString("id"), userObject.getString("nickname"),
                    userObject.getString("email"), userObject.getString("sign"), userObject.getString("sex"),
                    setupObject.getString("head"), setupObject.getString("background"), setupObject.getBoolean("is_flying_show_location"),
                    flyingInfoObject.getInt("like"), flyingInfoObject.getInt("amount"));
            // Arguments follow the FlyingForDetail constructor order and end with the OtherUser
            // built above.
            flyingForDetail = new FlyingForDetail(jsonObject.getString("id"), jsonObject.getString("content"),
                    jsonObject.getInt("font_size"), jsonObject.getString("font_color_name"), jsonObject.getString("background_name"),
                    jsonObject.getString("location"), jsonObject.getString("weather"), jsonObject.getString("resource"),
                    jsonObject.getInt("like"), jsonObject.getInt("view"), jsonObject.getString("created_at"), otherUser);
            // This runs after flyingForDetail is assigned, so if "is_like" or "is_report" is
            // missing the object is still returned, without its option status set.
            flyingForDetail.setOptionStatus(jsonObject.getBoolean("is_like"), jsonObject.getBoolean("is_report"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return flyingForDetail;
    }

    /**
     * 读取Json数据，解析成AppVersion
     */
    public static AppVersion parseJsonToAppVersion(String json) {
        AppVersion appVersion = null;
        try {
            JSONObject jsonObject = new JSONObject(json).getJSONObject("data");
            // Version details are read only when "update" is true. If one of them is missing, the
            // AppVersion built from the flag alone is still returned.
            Boolean isUpdate = jsonObject.getBoolean("update");
            appVersion = new AppVersion(isUpdate);
            if (isUpdate) {
                appVersion.setVersionInfo(jsonObject.getInt("version_code"), jsonObject.getString("version_name"),
                        jsonObject.getString("description"), jsonObject.getString("url"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return appVersion;
    }

    /**
     * 读取Json，返回我想要的key对应的Value
     */
    public static String parseJsonToKey(String json, String key) {
        // Returns data[key] as a string, or null when "data" or the key is missing.
        String value = null;
        try {
            JSONObject jsonObject = new JSONObject(json).getJSONObject("data");
            value = jsonObject.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }
}
