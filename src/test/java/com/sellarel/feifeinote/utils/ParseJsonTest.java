/*
 * Checks ParseJson on server replies: the code/desc/data envelope, a user, a flying list and a
 * breath result. A reply the parser cannot use becomes code 210 or null. An object missing a key
 * the parser reads is dropped as a whole.
 */
package com.sellarel.feifeinote.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sellarel.feifeinote.bean.BreathBean;
import com.sellarel.feifeinote.bean.ResultCode;
import com.sellarel.feifeinote.bean.flying.FlyingForList;
import com.sellarel.feifeinote.bean.people.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ParseJsonTest {

    /**
     * A complete login reply. The user's profile, setup and token fields all sit together under
     * "data".
     */
    private static final String USER = "{\"code\":200,\"desc\":\"登录成功\",\"data\":{\"uid\":\"7\",\"nickname\":\"小飞\","
            + "\"email\":\"a@b.c\",\"sign\":\"\",\"head_name\":\"h.jpg\",\"background_name\":\"b.jpg\",\"grade\":\"1\","
            + "\"sex\":\"女生\",\"age\":18,\"privacy_password\":\"\",\"font_size\":\"20\",\"font_color\":\"black\","
            + "\"note_background\":\"a0.png\",\"is_cut\":true,\"is_flying_show_location\":false,\"list_mode\":\"grid\","
            + "\"like\":2,\"amount\":5,\"token_str\":\"tk\",\"created_at\":\"2026-01-01 00:00:00\","
            + "\"expired_at\":\"2026-01-08 00:00:00\"}}";

    @Test
    public void envelopeGivesCodeAndDescOrParseFailure() {
        ResultCode ok = ParseJson.parseJsonToResultCode("{\"code\":200,\"desc\":\"成功\",\"data\":{}}");
        assertTrue(ok.isSuccess());
        assertEquals("成功", ok.getDesc());
        ResultCode refused = ParseJson.parseJsonToResultCode("{\"code\":403,\"desc\":\"密码错误\",\"data\":{}}");
        assertFalse(refused.isSuccess());
        assertEquals(403, refused.getCode());
        // Code 200 without "data" is not taken as success. It becomes 210, the same as a reply
        // that is not JSON.
        assertEquals(210, ParseJson.parseJsonToResultCode("{\"code\":200,\"desc\":\"成功\"}").getCode());
        assertEquals(210, ParseJson.parseJsonToResultCode("<html>").getCode());
        // A null reply gives null, not a 210 result.
        assertNull(ParseJson.parseJsonToResultCode(null));
    }

    @Test
    public void userIsParsedAndAMissingKeyGivesNull() {
        User user = ParseJson.parseJsonToUser(USER);
        assertEquals("7", user.getUid());
        assertEquals("tk", user.getToken().getTokenStr());
        assertEquals(5, user.getAmount());
        // Dropping just the grade key makes the whole user null.
        assertNull(ParseJson.parseJsonToUser(USER.replace("\"grade\":\"1\",", "")));
    }

    @Test
    public void flyingsAndBreathAreParsed() {
        List<FlyingForList> flyings = ParseJson.parseJsonToFlyingForList("{\"data\":{\"flyings\":[{\"id\":\"9\","
                + "\"preview\":\"你好\",\"like\":1,\"view\":2,\"created_at\":\"2026-01-01 00:00:00\",\"user\":{\"id\":\"7\","
                + "\"nickname\":\"小飞\",\"sign\":\"\",\"setup\":{\"head\":\"h.jpg\",\"background\":\"b.jpg\"}}},"
                + "{\"id\":\"10\",\"preview\":\"缺用户\"}]}}");
        // The second item has no user and lacks the other fields, so only the first is kept.
        assertEquals(1, flyings.size());
        assertEquals("9", flyings.get(0).getId());

        BreathBean breath = ParseJson.parseJsonToBreath("{\"data\":{\"notice_num\":3,\"token\":{\"token_str\":\"t2\","
                + "\"created_at\":\"2026-01-01 00:00:00\",\"expired_at\":\"2026-01-08 00:00:00\"}}}");
        assertEquals(3, breath.getNoticeNum());
        assertEquals("t2", breath.getToken().getTokenStr());
        // Without notice_num the breath result is null, even with a token present.
        assertNull(ParseJson.parseJsonToBreath("{\"data\":{\"token\":{\"token_str\":\"t2\"}}}"));
    }
}
