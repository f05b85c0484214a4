/*
 * Logs users in, registers them and downloads their profile images. login and register send their
 * form fields through Interview.visit. On success they replace the whole result with the
 * ResultCode built by ParseJson.parseJsonToUser. downloadHead fetches the head and background
 * objects from the OSS bucket and saves them under the app's external "user" directory. Failures
 * inside downloadHead are logged only.
 */
package com.sellarel.feifeinote.service;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.sellarel.feifeinote.bean.Constant;
import com.sellarel.feifeinote.bean.Param;
import com.sellarel.feifeinote.bean.ResultCode;
import com.sellarel.feifeinote.module.oss.OSSHelper;
import com.sellarel.feifeinote.net.Interview;
import com.sellarel.feifeinote.utils.FileUtils;
import com.sellarel.feifeinote.utils.L;
import com.sellarel.feifeinote.utils.ParseJson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UserLogin {

    /**
     * 登录
     */
    public ResultCode login(String email, String password) {
        ResultCode result;
        try {
            List<Param> params = new ArrayList<>();
            params.add(new Param("email", email));
            params.add(new Param("password", password));

            // Uses the unauthenticated visit, since no token exists yet; the password is sent
            // exactly as given.
            String content = Interview.visit("login", params);
            if (null == content) {
                result = ResultCode.newInstance(211, "content null");
            } else {
                result = ParseJson.parseJsonToResultCode(content);
                if (result.isSuccess()) {
                    // On success the reply is parsed a second time, into a user result, which
                    // replaces the one holding only the code.
                    result = ParseJson.parseJsonToUser(content);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = ResultCode.newInstance(210, "无法连接网络");
        }
        return result;
    }

    /**
     * 注册
     **/
    public ResultCode register(String email, String password, String nickname, String sex) {
        ResultCode result;
        try {
            List<Param> params = new ArrayList<>();
            params.add(new Param("email", email));
            params.add(new Param("password", password));
            params.add(new Param("nickname", nickname));
            params.add(new Param("sex", sex));
            String content = Interview.visit("register", params);
            if (null == content) {
                result = ResultCode.newInstance(211, "content null");
            } else {
                result = ParseJson.parseJsonToResultCode(content);
                if (result.isSuccess()) {
                    result = ParseJson.parseJsonToUser(content);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = ResultCode.newInstance(210, "无法连接网络");
        }
        return result;
    }

    /**
     * 下载用户信息
     *
     * @param context        上下文
     * @param headName       头像名
     * @param backgroundName 背景名
     */
    public void downloadHead(Context context, String headName, String backgroundName) {
        try {
            // Both images are saved into this directory under their own names, so a headName of
            // "h.png" becomes user/h.png.
            File userDir = context.getExternalFilesDir("user");
            //下载头像
            if (!headName.contains("default")) {
                FileUtils.saveFile(OSSHelper.getInstance().getObject(Constant.BUCKET_NAME,
                        Constant.getKeyUserHead(headName, false)), new File(userDir, headName));
            }

            //下载背景
            if (!backgroundName.contains("default")) {
                FileUtils.saveFile(OSSHelper.getInstance().getObject(Constant.BUCKET_NAME,
                        Constant.getKeyBackground(backgroundName, false)), new File(userDir, backgroundName));
            }
        } catch (IOException | ServiceException | ClientException e) {
            e.printStackTrace();
            L.e("下载用户头像或背景失败");
        }
    }

}
