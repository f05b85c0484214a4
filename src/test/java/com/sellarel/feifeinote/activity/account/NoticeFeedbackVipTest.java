/*
 * Tests the notice page, the feedback form and the VIP page reached from AccountActivity, with a
 * server from StandIn.server() and a logged-in user. The notice test downloads the URL the WebView
 * was told to load using fetch, finds the page's updateNoticeId call in it, and invokes that
 * method on the registered Notice JavaScript interface by reflection. It then checks that the
 * badge is cleared and that the next visit leaves out the notices already seen. The feedback test
 * reads what the server received through getFeedback.
 */
package com.sellarel.feifeinote.activity.account;

import static com.sellarel.feifeinote.activity.account.AccountCentreTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;

import com.sellarel.feifeinote.R;
import com.sellarel.feifeinote.StandIn;
import com.sellarel.feifeinote.utils.SP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.bingoogolapple.badgeview.BGABadgeFrameLayout;
import server.FeifeiServer;

@RunWith(RobolectricTestRunner.class)
public class NoticeFeedbackVipTest {

    @Test
    public void noticePageListsTheNewNoticesAndItsScriptCallClearsTheBadge() throws Exception {
        FeifeiServer server = StandIn.server();
        StandIn.loggedIn("me@feifei.com");
        server.addNotice("新版本", "飞飞记事2.0来了");
        server.addNotice("活动", "放飞有奖");
        // Two notices were added, so the badge starts at 2.
        SP.put("notice_num", 2);
        ActivityController<AccountActivity> centre = Robolectric.buildActivity(AccountActivity.class).setup();
        centre.get().findViewById(R.id.id_UserCenter_notify).performClick();
        NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class,
                shadowOf(centre.get()).getNextStartedActivity()).setup().get();

        // Robolectric's WebView runs no script: fetch the page it was told to load and make the page's call
        WebView web = (WebView) notice.findViewById(R.id.webview);
        String page = fetch(shadowOf(web).getLastLoadedUrl());
        assertTrue(page.contains("飞飞记事2.0来了") && page.contains("放飞有奖"));
        // Captures the quoted digits passed to Notice.updateNoticeId; for example,
        // Notice.updateNoticeId("2") yields "2".
        Matcher call = Pattern.compile("Notice\\.updateNoticeId\\(\"(\\d+)\"\\)").matcher(page);
        assertTrue(call.find());
        Object bridge = shadowOf(web).getJavascriptInterface("Notice");
        Method update = bridge.getClass().getMethod("updateNoticeId", String.class);
        // Page script can reach only methods carrying @JavascriptInterface, so the test checks for
        // the annotation before making the call itself.
        assertTrue(update.isAnnotationPresent(JavascriptInterface.class));
        update.setAccessible(true);
        update.invoke(bridge, call.group(1));

        centre.pause().resume();
        assertFalse(((BGABadgeFrameLayout) centre.get().findViewById(R.id.id_UserCenter_notify_bga)).isShowBadge());
        // the next visit asks only for notices after the last one seen
        NoticeActivity again = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        String next = fetch(shadowOf((WebView) again.findViewById(R.id.webview)).getLastLoadedUrl());
        // The second visit's page must not list the notice that was already seen.
        assertFalse(next.contains("放飞有奖"));
    }

    @Test
    public void feedbackSendsTypeAndContentAndRefusesEmptyContent() throws Exception {
        FeifeiServer server = StandIn.server();
        StandIn.loggedIn("me@feifei.com");
        AccountActivity centre = Robolectric.buildActivity(AccountActivity.class).setup().get();
        centre.findViewById(R.id.id_UserCenter_feedback).performClick();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class,
                shadowOf(centre).getNextStartedActivity()).setup().get();

        // Submitting with empty content is refused with a toast.
        feedback.findViewById(R.id.id_feedback_submit).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        Thread.sleep(2100); // sends are two seconds apart at least
        // Choosing the fault type makes the server record "error" at index 1, with the content at
        // index 2.
        feedback.findViewById(R.id.id_feedback_fault).performClick();
        ((EditText) feedback.findViewById(R.id.id_feedback_info)).setText("保存图片时闪退");
        feedback.findViewById(R.id.id_feedback_submit).performClick();
        StandIn.waitFor(() -> "反馈成功！".equals(ShadowToast.getTextOfLatestToast()));
        List<String[]> received = server.getFeedback();
        // Only one feedback arrives, since the empty submit sent nothing.
        assertEquals(1, received.size());
        assertEquals("error", received.get(0)[1]);
        assertEquals("保存图片时闪退", received.get(0)[2]);
    }

    @Test
    public void vipPageOpens() throws Exception {
        StandIn.server();
        StandIn.loggedIn("me@feifei.com");
        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        assertEquals("专属VIP用户", text(vip, R.id.tv_titlebar_title));
    }

    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner all = new Scanner(in, StandardCharsets.UTF_8.name())) {
            // The \A delimiter makes Scanner return the whole stream as one token; on an empty
            // body, next throws NoSuchElementException.
            return all.useDelimiter("\\A").next();
        }
    }
}
