/*
 * Handles actions on a single flying note, identified by flying_id: showing its details, liking it
 * and reporting it. Each method sends the id to its own endpoint through Interview.visitSecurity
 * and builds a ResultCode from the reply. On success it fills a different part of the result: the
 * object for show, two keys for like, and the string for report. A null reply gives code 211, and
 * an IOException gives code 210.
 */
package com.sellarel.feifeinote.service;

import com.sellarel.feifeinote.bean.Param;
import com.sellarel.feifeinote.bean.ResultCode;
import com.sellarel.feifeinote.net.Interview;
import com.sellarel.feifeinote.utils.ParseJson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FlyingDetail {

    /**
     * 查看飞记信息
     * 成功时object=飞记详情
     */
    public ResultCode show(String flyingId) {
        // The parameter list is built before the try block, since building it does no I/O.
        List<Param> params = new ArrayList<>();
        params.add(new Param("flying_id", flyingId));
        ResultCode result;
        try {
            String content = Interview.visitSecurity("flying/show", params);
            if (null == content) {
                result = ResultCode.newInstance(211, "content null");
            } else {
                result = ParseJson.parseJsonToResultCode(content);
                if (result.isSuccess()) {
                    // On success, the object becomes the detail model from
                    // parseJsonToFlyingForDetail, and result takes setObject's return value.
                    result = result.setObject(ParseJson.parseJsonToFlyingForDetail(content));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = ResultCode.newInstance(210, "无法连接网络");
        }
        return result;
    }

    /**
     * 点赞
     * 成功时key:like_num=点赞的数量,view_num=浏览的数量
     */
    public ResultCode like(String flyingId) {
        List<Param> params = new ArrayList<>();
        params.add(new Param("flying_id", flyingId));
        ResultCode result;
        try {
            String content = Interview.visitSecurity("flying/like", params);
            if (null == content) {
                result = ResultCode.newInstance(211, "content null");
            } else {
                result = ParseJson.parseJsonToResultCode(content);
                if (result.isSuccess()) {
                    // like_num and view_num are both copied as strings under the same key names,
                    // so callers read them with those exact keys.
                    result.setKey("like_num", ParseJson.parseJsonToKey(content, "like_num"));
                    result.setKey("view_num", ParseJson.parseJsonToKey(content, "view_num"));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = ResultCode.newInstance(210, "无法连接网络");
        }
        return result;
    }

    /**
     * 举报
     *
     * @param type   舉報類型
     * @param reason 舉報理由
     */
    public ResultCode report(String flyingId, String type, String reason) {
        List<Param> params = new ArrayList<>();
        params.add(new Param("flying_id", flyingId));
        params.add(new Param("type", type));
        params.add(new Param("reason", reason));
        ResultCode result;
        try {
            String content = Interview.visitSecurity("flying/report", params);
            if (null == content) {
                result = ResultCode.newInstance(211, "content null");
            } else {
                result = ParseJson.parseJsonToResultCode(content);
                if (result.isSuccess()) {
                    // On success, the server's msg text replaces the string field.
                    result = result.setString(ParseJson.parseJsonToKey(content, "msg"));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = ResultCode.newInstance(210, "无法连接网络");
        }
        return result;
    }
}
