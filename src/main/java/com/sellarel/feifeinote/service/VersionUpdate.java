/*
 * Asks the server whether a newer app version exists, sending the current version code. On success
 * it attaches the version model parsed by ParseJson.parseJsonToAppVersion as the result's object.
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
 * 版本更新
 */
public class VersionUpdate {

    /**
     * 检查更新
     *
     * @param oldCode 老版本的code
     */
    public ResultCode update(int oldCode) {
        ResultCode result;
        try {
            List<Param> params = new ArrayList<>();
            // The int version code is sent as its decimal string, so 12 becomes "12".
            params.add(new Param("old_code", String.valueOf(oldCode)));
            String content = Interview.visit("update", params);
            if (null == content) {
                result = ResultCode.newInstance(211, "content null");
            } else {
                result = ParseJson.parseJsonToResultCode(content);
                if (result.isSuccess()) {
                    result.setObject(ParseJson.parseJsonToAppVersion(content));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = ResultCode.newInstance(210, "无法连接网络");
        }
        return result;
    }


}
