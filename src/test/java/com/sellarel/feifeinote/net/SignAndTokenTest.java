/*
 * Checks two network-layer rules. UrlSign.sign joins uri, token and timestamp with "&", takes the
 * MD5 of that and appends the uid. A Token reports itself expired from five minutes before its
 * expiry time.
 */
package com.sellarel.feifeinote.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sellarel.feifeinote.bean.people.Token;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignAndTokenTest {

    @Test
    public void signIsMd5OfUriTokenAndTimestampFollowedByUid() {
        // md5("login&tk&100")
        assertEquals("d04e65497fff9dcc1a42fa12cd743ac7" + "42", UrlSign.sign("login", "tk", "42", "100"));
    }

    @Test
    public void tokenCountsAsExpiredFiveMinutesEarly() {
        assertTrue(token(DateTime.now().minusMinutes(1)).expired());
        // Four minutes left is inside the five-minute margin, so the token already counts as
        // expired.
        assertTrue(token(DateTime.now().plusMinutes(4)).expired());
        assertFalse(token(DateTime.now().plusMinutes(6)).expired());
    }

    /**
     * The expiry goes in as text to whole seconds, in the same pattern the account tests expect
     * from the server.
     */
    private static Token token(DateTime expiredAt) {
        return new Token("tk", "", expiredAt.toString("yyyy-MM-dd HH:mm:ss"));
    }
}
