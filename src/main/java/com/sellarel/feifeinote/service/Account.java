/*
 * Wraps the account endpoints, each as one blocking call that returns a ResultCode. Most methods
 * build a Param list, call Interview.visitSecurity and turn the JSON reply into a ResultCode
 * through ParseJson. On success some of them copy one field of the reply into the result's string.
 * The head and background changes upload the file to an OSS bucket through Interview.visitOSS
 * instead, passing callback maps with it. Failures become error codes rather than exceptions: 211
 * for a null reply, 210 for an IOException and 1 for OSS client or service errors. logout only
 * writes a log line and returns nothing.
 */
package com.sellarel.feifeinote.service;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.sellarel.feifeinote.bean.Api;
import com.sellarel.feifeinote.bean.Constant;
import com.sellarel.feifeinote.bean.Param;
import com.sellarel.feifeinote.bean.ResultCode;
import com.sellarel.feifeinote.net.Interview;
import com.sellarel.feifeinote.utils.L;
import com.sellarel.feifeinote.utils.ParseJson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 账号信息
 */
public class Account {


    /**
     * 修改头像
     *
     * @param file 头像文件
     * @return code=成功，返回头像文件名
     */
    public ResultCode modifyHead(File file) {
        ResultCode result;
        try {
            // visitOSS gets the API version, the bucket, an object key built from the file name,
            // the file, the server path "account/modify/head" and the two callback maps.
            Interview interview = new Interview();
            // OSS回调参数
            Map<String, String> callbackMap = new HashMap<>();
            // The placeholder inside callbackBody and the key put into callbackVarMap must have
            // the same name, x:head_name, so that both refer to one variable. The value is the
            // bare file name, for example "a.jpg", and not a path.
            callbackMap.put("callbackBody", "head_name=${x:head_name}");
            Map<String, String> callbackVarMap = new HashMap<>();
            callbackVarMap.put("x:head_name", file.getName());

            String content = interview.visitOSS(Api.DefaultApiVersion, Constant.BUCKET_NAME, Constant.getKeyUserHead
                    (file.getName(), false), file, "account/modify/head", callbackMap, callbackVarMap);
            // A null reply is treated as a failure of its own, with code 211, and is kept apart
            // from an unreachable network.
            if (null == content) {
                result = ResultCode.newInstance(211, "content null");
            } else {
                result = ParseJson.parseJsonToResultCode(content);
                // On success the string field is replaced with head_name from the reply, and
                // result becomes whatever setString returns.
                if (result.isSuccess()) {
                    result = result.setString(ParseJson.parseJsonToKey(content, "head_name"));
                }
            }
        } catch (ClientException e) {
            e.printStackTrace();
            result = ResultCode.newInstance(1, "客户端异常");
        } catch (ServiceException e) {
            e.printStackTrace();
            result = ResultCode.newInstance(1, "服务器异常");
        }
        return result;
    }

    /**
     * 修改背景
     *
     * @param file 背景文件
     * @return code=成功，返回背景文件名
     */
    public ResultCode modifyBackground(File file) {
        ResultCode result;
        try {
            Interview interview = new Interview();
            // OSS回调参数
            Map<String, String> callbackMap = new HashMap<>();
            // Works the same way as modifyHead, but with the background_name variable, the
            // background object key and the "account/modify/background" path.
            callbackMap.put("callbackBody", "background_name=${x:background_name}");
            Map<String, String> callbackVarMap = new HashMap<>();
            callbackVarMap.put("x:background_name", file.getName());

            String content = interview.visitOSS(Api.DefaultApiVersion, Constant.BUCKET_NAME, Constant
                    .getKeyBackground(file.getName(), false), file, "account/modify/background", callbackMap,
                    callbackVarMap);
            if (null == content) {
                result = ResultCode.newInstance(211, "content null");
            } else {
                result = ParseJson.parseJsonToResultCode(content);
                if (result.isSuccess()) {
                    result = result.setString(ParseJson.parseJsonToKey(content, "background_name"));
                }
            }
        } catch (ClientException e) {
            e.printStackTrace();
            result = ResultCode.newInstance(1, "客户端异常");
        } catch (ServiceException e) {
            e.printStackTrace();
            result = ResultCode.newInstance(1, "服务器异常");
        }
        return result;
    }

    /**
     * 退出登录
     *
     * @param uid   用户id
     * @param token 用户token
     */
    public void logout(String uid, String token) {
        try {
            // Uses the versioned visitSecurity overload, which takes the uid and token explicitly,
            // with an empty parameter list. Every outcome, network failure included, is only
            // logged under the tag "tag", so the caller cannot learn whether the server accepted
            // the logout.
            String content = Interview.visitSecurity(Api.DefaultApiVersion, "account/logout", uid, token, new
                    ArrayList<Param>(0));
            if (null == content) {
                L.i("tag", "content null");
            } else {
                ResultCode result = ParseJson.parseJsonToResultCode(content);
                if (result.isSuccess()) {
                    L.i("tag", "退出登录成功");
                } else {
                    L.i("tag", result.getDesc());
                }
            }
        } catch (IOException e) {
            L.i("tag", "无法连接网络");
        }
    }

    /**
     * 修改个人信息
     *
     * @param nickname 昵称
     * @param age      年龄
     * @param sex      性别
     * @param sign     个性签名
     */
    public ResultCode modifyProfile(String nickname, int age, String sex, String sign) {
        ResultCode result;
        try {
            List<Param> params = new ArrayList<>();
            params.add(new Param("nickname", nickname));
            // age is sent as its decimal string, so 25 becomes "25". sign is sent under the wire
            // name "signature".
            params.add(new Param("age", String.valueOf(age)));
            params.add(new Param("sex", sex));
            params.add(new Param("signature", sign));
            // The two-argument visitSecurity takes no uid or token, unlike the call in logout. The
            // reply is only parsed into a code, so no profile data comes back.
            String content = Interview.visitSecurity("account/modify/profile", params);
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
     * 修改设置
     *
     * @param isCut                是否裁切
     * @param isFlyingShowLocation 是否上传定位（用於飞梦）
     * @param fontSize             字体大小
     * @param fontColor            字体颜色
     * @param noteBackground       默认笔记背景
     */
    public ResultCode modifySetup(String isCut, String isFlyingShowLocation, String fontSize, String
            fontColor, String noteBackground) {
        ResultCode result;
        try {
            List<Param> params = new ArrayList<>();
            // All five settings are sent exactly as the caller gives them; no conversion or check
            // happens here.
            params.add(new Param("is_cut", isCut));
            params.add(new Param("is_flying_show_location", isFlyingShowLocation));
            params.add(new Param("font_size", fontSize));
            params.add(new Param("font_color", fontColor));
            params.add(new Param("note_background", noteBackground));
            String content = Interview.visitSecurity("account/modify/setup", params);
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
     * 显示被赞次数
     */
    public ResultCode getFlyingLike() {
        ResultCode result;
        try {
            List<Param> params = new ArrayList<>(0);
            // The request carries no parameters, only the endpoint.
            String content = Interview.visitSecurity("account/show/flying_like", params);
            if (null == content) {
                result = ResultCode.newInstance(211, "content null");
            } else {
                result = ParseJson.parseJsonToResultCode(content);
                if (result.isSuccess()) {
                    // On success, the value under flying_like_num is stored in the string field as
                    // text.
                    result.setString(ParseJson.parseJsonToKey(content, "flying_like_num"));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = ResultCode.newInstance(210, "无法连接网络");
        }
        return result;
    }

    /**
     * 意见反馈
     *
     * @param type    反馈类型
     * @param content 反馈内容
     */
    public ResultCode feedback(String type, String content) {
        ResultCode result;
        try {
            List<Param> params = new ArrayList<>();
            params.add(new Param("type", type));
            params.add(new Param("content", content));
            // The reply goes into responseContent because the name content is already taken by the
            // feedback text parameter.
            String responseContent = Interview.visitSecurity("feedback", params);
            if (null == responseContent) {
                result = ResultCode.newInstance(211, "content null");
            } else {
                result = ParseJson.parseJsonToResultCode(responseContent);
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = ResultCode.newInstance(210, "无法连接网络");
        }
        return result;
    }

    /**
     * 修改密码
     *
     * @param oldPassword 旧密码（未加密）
     * @param newPassword 新密码（未加密）
     */
    public ResultCode modifyPassword(String oldPassword, String newPassword) {
        ResultCode result;
        try {
            List<Param> params = new ArrayList<>();
            // Both passwords are sent exactly as given; nothing in this method hashes or encodes
            // them.
            params.add(new Param("old_password", oldPassword));
            params.add(new Param("new_password", newPassword));
            String content = Interview.visitSecurity("account/modify/password", params);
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
     * 修改隐私密码
     *
     * @param password        账号密码原密码（未加密）
     * @param privacyPassword 新密码（未加密）
     */
    public ResultCode modifyPrivacyPassword(String password, String privacyPassword) {
        ResultCode result;
        try {
            List<Param> params = new ArrayList<>();
            // Sends the account's current password together with the new privacy password.
            params.add(new Param("password", password));
            params.add(new Param("privacy_password", privacyPassword));
            String content = Interview.visitSecurity("account/modify/privacy", params);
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
     * 验证密码（未加密）
     * 成功时string=result
     */
    public ResultCode verifyPassword(String password) {
        ResultCode result;
        try {
            List<Param> params = new ArrayList<>();
            params.add(new Param("password", password));
            String content = Interview.visitSecurity("account/verify/password", params);
            if (null == content) {
                result = ResultCode.newInstance(211, "content null");
            } else {
                result = ParseJson.parseJsonToResultCode(content);
                if (result.isSuccess()) {
                    // On success, the value under the reply's result key is put into the string
                    // field for the caller to read.
                    result.setString(ParseJson.parseJsonToKey(content, "result"));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = ResultCode.newInstance(210, "无法连接网络");
        }
        return result;
    }

}
