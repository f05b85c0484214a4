/*
 * Builds the sign string that Interview sends with each signed call.
 */
package com.sellarel.feifeinote.net;

import com.sellarel.feifeinote.utils.EncryptUtil;
import com.sellarel.feifeinote.utils.L;

public class UrlSign {

    // MD5 of "uri&token&timestamp" with the uid appended
    public static String sign(String uri, String token, String uid, String timestamp) {
        // Only the uri and timestamp are logged here, not the token.
        L.d("string:" + uri + "&" + timestamp);
        String sign = EncryptUtil.stringMD5(uri + "&" + token + "&" + timestamp) + uid;
        L.d("sign:" + sign);
        return sign;
    }

}
