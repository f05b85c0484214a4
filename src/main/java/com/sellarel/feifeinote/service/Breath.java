/*
 * Sends a periodic "verify" request carrying the stored token and the id of the newest notice the
 * client already has. On success it attaches the parsed reply, built by
 * ParseJson.parseJsonToBreath, as the result's object.
 */
package com.sellarel.feifeinote.service;

import com.sellarel.feifeinote.bean.Param;
import com.sellarel.feifeinote.bean.ResultCode;
import com.sellarel.feifeinote.dao.UserManager;
import com.sellarel.feifeinote.net.Interview;
import com.sellarel.feifeinote.utils.ParseJson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Breath {

    /**
     * 验证并得到消息
     *
     * @param preNoticeID 最新的消息的id
     */
    public ResultCode breath(String preNoticeID) {
        // The token is read from the saved user before the try block. If reading it throws, that
        // exception reaches the caller instead of becoming code 210.
        String tokenStr = UserManager.getInstance().readUser().getToken().getTokenStr();
        ResultCode result;
        try {
            List<Param> params = new ArrayList<>();
            params.add(new Param("token_str", tokenStr));
            params.add(new Param("notice_id", preNoticeID));
            // Uses plain Interview.visit and puts the token in the parameters itself, rather than
            // calling visitSecurity.
            String content = Interview.visit("verify", params);
            if (null == content) {
                result = ResultCode.newInstance(211, "content null");
            } else {
                result = ParseJson.parseJsonToResultCode(content);
                if (result.isSuccess()) {
                    result.setObject(ParseJson.parseJsonToBreath(content));
                }
            }
        } catch (IOException e) {
            result = ResultCode.newInstance(210, "无法连接网络");
        }
        return result;
    }
}
