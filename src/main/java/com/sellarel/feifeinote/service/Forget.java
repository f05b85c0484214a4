/*
 * Handles the two-step password recovery. send asks the server to email a code, and resetPassword
 * later submits that code with the email and the new password. Both use plain Interview.visit,
 * since the user is not logged in, and return only the parsed code: 211 for a null reply and 210
 * for an IOException.
 */
package com.sellarel.feifeinote.service;

import com.sellarel.feifeinote.bean.Param;
import com.sellarel.feifeinote.bean.ResultCode;
import com.sellarel.feifeinote.net.Interview;
import com.sellarel.feifeinote.utils.ParseJson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 忘记密码
 */
public class Forget {

    /**
     * 发送验证码，验证码由服务器发到邮箱，在服务器上校验
     */
    public ResultCode send(String email) {
        ResultCode result;
        try {
            List<Param> params = new ArrayList<>();
            params.add(new Param("email", email));
            // Nothing comes back except the code; the verification code itself reaches the user by
            // email and is never seen by this class.
            String content = Interview.visit("password/forget", params);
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
     * 更改密码
     *
     * @param securityCode 验证码
     * @param password     新密码
     */
    public ResultCode resetPassword(String securityCode, String email, String password) {
        ResultCode result;
        try {
            List<Param> params = new ArrayList<>();
            // The email must match the one passed to send, because the server checks the code
            // against it. securityCode goes under the wire name "code".
            params.add(new Param("email", email));
            params.add(new Param("code", securityCode));
            params.add(new Param("password", password));
            String content = Interview.visit("password/reset", params);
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
}
