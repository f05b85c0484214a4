/*
 * Fetches the shared list of flying notes for paging and the top ranking. update asks for notes
 * newer than a flag and load asks for older ones. Both read a type key from the reply, and when
 * type is "empty" they set only type and skip the flags and the list. Otherwise they store the
 * flags as keys and the parsed list as the object, so the caller can keep its preflag and lastflag
 * for the next request. top attaches the parsed ranking.
 */
package com.sellarel.feifeinote.service;

import com.sellarel.feifeinote.bean.Param;
import com.sellarel.feifeinote.bean.ResultCode;
import com.sellarel.feifeinote.net.Interview;
import com.sellarel.feifeinote.utils.ParseJson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Flyings {
    /**
     * 更新飞记列表
     * 成功时key:type,preflag=最新的，lastflag=最旧的（type为empty时只有type）
     */
    public ResultCode update(String preFlag) {
        ResultCode result;
        try {
            List<Param> params = new ArrayList<>(1);
            // The caller's preFlag marks the newest note it already holds.
            params.add(new Param("preflag", preFlag));
            String content = Interview.visitSecurity("flying/update", params);
            if (null == content) {
                result = ResultCode.newInstance(211, "content null");
            } else {
                result = ParseJson.parseJsonToResultCode(content);
                if (result.isSuccess()) {
                    String type = ParseJson.parseJsonToKey(content, "type");
                    result.setKey("type", type);
                    // Only type is set for an "empty" reply, so preflag, lastflag and the object
                    // keep whatever the parsed ResultCode held. Callers should check type before
                    // reading them.
                    if (!type.equals("empty")) {
                        result.setKey("preflag", ParseJson.parseJsonToKey(content, "preflag"));
                        result.setKey("lastflag", ParseJson.parseJsonToKey(content, "lastflag"));
                        result.setObject(ParseJson.parseJsonToFlyingForList(content));
                    }

                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = ResultCode.newInstance(210, "无法连接网络");
        }
        return result;
    }

    /**
     * 加载更多飞记列表
     * 成功时key:type,lastflag=最旧的（type为empty时只有type）
     */
    public ResultCode load(String preFlag) {
        ResultCode result;
        try {
            List<Param> params = new ArrayList<>(2);
            params.add(new Param("preflag", preFlag));
            // lastflag is always sent as the constant "0", and the method's argument goes under
            // preflag.
            params.add(new Param("lastflag", "0"));
            String content = Interview.visitSecurity("flying/load", params);
            if (null == content) {
                result = ResultCode.newInstance(211, "content null");
            } else {
                result = ParseJson.parseJsonToResultCode(content);
                if (result.isSuccess()) {
                    String type = ParseJson.parseJsonToKey(content, "type");
                    result.setKey("type", type);
                    // Unlike update, this stores only lastflag, so the caller's newest flag stays
                    // unchanged while older pages load.
                    if (!type.equals("empty")) {
                        result.setKey("lastflag", ParseJson.parseJsonToKey(content, "lastflag"));
                        result.setObject(ParseJson.parseJsonToFlyingForList(content));
                    }

                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = ResultCode.newInstance(210, "无法连接网络");
        }
        return result;
    }

    /**
     * 获取排行榜
     */
    public ResultCode top() {
        ResultCode result;
        try {
            List<Param> params = new ArrayList<>(0);
            String content = Interview.visitSecurity("flying/top", params);
            if (null == content) {
                result = ResultCode.newInstance(211, "content null");
            } else {
                result = ParseJson.parseJsonToResultCode(content);
                if (result.isSuccess()) {
                    // On success, the object becomes the ranking from parseJsonToFlyingTops; the
                    // request itself has no parameters.
                    result.setObject(ParseJson.parseJsonToFlyingTops(content));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = ResultCode.newInstance(210, "无法连接网络");
        }
        return result;
    }
}
