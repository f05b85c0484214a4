/*
 * Creates and deletes flying notes on the server. sendNewFlying turns the fields of a Flying into
 * string parameters for "flying/create" and returns the new id as the result's string.
 * deleteFlying sends only the id and returns just the code. Both map a null reply to 211 and an
 * IOException to 210.
 */
package com.sellarel.feifeinote.service;

import com.sellarel.feifeinote.bean.Param;
import com.sellarel.feifeinote.bean.ResultCode;
import com.sellarel.feifeinote.bean.flying.Flying;
import com.sellarel.feifeinote.net.Interview;
import com.sellarel.feifeinote.utils.ParseJson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FlyingNote {
    /**
     * 发送新飞记
     *
     * @param flying 飞记信息
     * @return 成功时string=飞记id
     */
    public ResultCode sendNewFlying(Flying flying) {
        List<Param> params = new ArrayList<>();
        params.add(new Param("content", flying.getContent()));
        // Numeric fields such as fontSize, like and view are sent as decimal strings. Parameter
        // names here are camelCase, unlike the snake_case names used by the other endpoints.
        params.add(new Param("fontSize", String.valueOf(flying.getFontSize())));
        params.add(new Param("fontColorName", flying.getFontColorName()));
        params.add(new Param("backgroundName", flying.getBackgroundName()));
        params.add(new Param("location", flying.getLocation()));
        params.add(new Param("weather", flying.getWeather()));
        // Resources go as one string, taken from getResourceStr, rather than as separate
        // parameters.
        params.add(new Param("resource", flying.getResourceStr()));
        params.add(new Param("like", String.valueOf(flying.getLike())));
        params.add(new Param("view", String.valueOf(flying.getView())));
        ResultCode result;
        try {
            String content = Interview.visitSecurity("flying/create", params);
            if (null == content) {
                result = ResultCode.newInstance(211, "content null");
            } else {
                result = ParseJson.parseJsonToResultCode(content);
                if (result.isSuccess()) {
                    // The id assigned by the server under flying_id becomes the string, which
                    // callers need for a later deleteFlying.
                    result = result.setString(ParseJson.parseJsonToKey(content, "flying_id"));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = ResultCode.newInstance(210, "无法连接网络");
        }
        return result;
    }

    /**
     * 删除飞记
     *
     * @param flyingID 飞记的id
     * @return code=成功*/
    public ResultCode deleteFlying(String flyingID) {
        List<Param> params = new ArrayList<>();
        params.add(new Param("flying_id", flyingID));
        ResultCode result;
        try {
            // Success is judged from the reply's code alone; no other field is read.
            String content = Interview.visitSecurity("flying/delete", params);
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
