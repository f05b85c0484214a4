/*
 * Tests the 放飞 feed tab of MainActivity. Other users publish flyings through FlyingNote, the first
 * page shows, and pulling up loads older items until the end toast. Pulling down puts the newest
 * on top without duplicates, the banner shows its image, and an item opens FlyingDetailActivity.
 * syncServiceBinds must run before MainActivity is built, and items, item and clickItem skip the
 * list's header and footer views. Gestures are raw touch events, with the main looper idled after
 * each step.
 */
package com.sellarel.feifeinote.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jude.rollviewpager.RollPagerView;
import com.sellarel.feifeinote.R;
import com.sellarel.feifeinote.StandIn;
import com.sellarel.feifeinote.activity.FlyingDetailActivity;
import com.sellarel.feifeinote.activity.MainActivity;
import com.sellarel.feifeinote.bean.flying.Flying;
import com.sellarel.feifeinote.bean.flying.FlyingForList;
import com.sellarel.feifeinote.bean.people.User;
import com.sellarel.feifeinote.dao.UserManager;
import com.sellarel.feifeinote.module.sync.SyncService;
import com.sellarel.feifeinote.service.FlyingNote;
import com.sellarel.feifeinote.utils.DecodeNoteResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import server.FeifeiServer;

@RunWith(RobolectricTestRunner.class)
public class FlyingFragmentTest {

    /** Publishes flyings as another user through the app's service, then logs the given user back in. */
    static void othersPublish(User me, String... contents) throws Exception {
        // nanoTime gives a new address on each call, so every call publishes as a new user.
        StandIn.loggedIn("other" + System.nanoTime() + "@feifei.test");
        for (String content : contents) {
            assertTrue(new FlyingNote().sendNewFlying(new Flying(content, 20, "black", "a0.png", "杭州", "晴", "", 0)).isSuccess());
        }
        // Saving me back makes it the current user again, so the caller goes on as itself.
        UserManager.getInstance().saveUser(me);
    }

    /** Binding SyncService gives the app's own binder (Robolectric does not create bound services). */
    public static void syncServiceBinds() {
        // The service is created but not started; only its binder is handed to the shadow
        // application.
        SyncService service = Robolectric.buildService(SyncService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), SyncService.class), service.onBind(null));
    }

    /** MainActivity swiped to the 放飞 tab, once the feed shows. */
    public static MainActivity openFeed() throws Exception {
        syncServiceBinds();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.viewpater)).setCurrentItem(1);
        // The feed loads asynchronously, so this returns only once at least one flying shows.
        StandIn.waitFor(() -> items(main) > 0);
        return main;
    }

    static ListView list(MainActivity main) {
        return (ListView) main.findViewById(R.id.id_flying_listView);
    }

    static int items(MainActivity main) {
        ListView list = list(main);
        // A list not yet in the layout counts as empty; otherwise headers and footers are
        // subtracted, so only flyings count.
        return list == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    public static FlyingForList item(MainActivity main, int i) {
        // Adding the header count makes i an index among flyings only.
        return (FlyingForList) list(main).getAdapter().getItem(list(main).getHeaderViewsCount() + i);
    }

    /** Clicks the feed's i-th item, as shown; returns the Intent it starts. */
    public static Intent clickItem(MainActivity main, int i) {
        ListView list = list(main);
        // Selecting the row and idling the looper lays it out before it is looked up.
        list.setSelection(list.getHeaderViewsCount() + i);
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt counts only visible rows. With one header, i = 5 and first visible position
        // 3, the child is 1 + 5 - 3 = 3.
        View row = list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
        // The row's text must match the decoded preview, which shows the right row is clicked.
        assertEquals(DecodeNoteResource.decodeContentToString(item(main, i).getPreviewContent()), ((TextView) row.findViewById(R.id.id_flying_content)).getText().toString());
        row.findViewById(R.id.id_flying_layout).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static void drag(View view, float fromY, float toY) {
        // All events share the down time t and come 10 ms apart in ten steps at x = 100; dragging
        // from 400 to 100 moves 30 px up each step.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pulls up at the bottom of the feed: load more. */
    private static void loadMore(MainActivity main) {
        ListView list = list(main);
        // The list is set to its last row, where pulling up means load more.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        drag(main.findViewById(R.id.id_pulllayout), 400, 100);
    }

    /** Pulls down at the top of the feed: refresh. */
    private static void refresh(MainActivity main) throws Exception {
        ListView list = list(main);
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup pull = (ViewGroup) main.findViewById(R.id.id_pulllayout);
        // A 400 px pull down from near the top triggers a refresh.
        drag(pull, 50, 450);
        // the spinner's animation ends with a draw pass, which Robolectric does not make: end it as View.draw would
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        // The spinner is whichever child of the pull layout is not the list.
        animationEnd.invoke(pull.getChildAt(pull.getChildAt(0) == list ? 1 : 0));
    }

    @Test
    public void feedShowsRefreshesLoadsMoreAndShowsTheBanner() throws Exception {
        FeifeiServer server = StandIn.server();
        User me = StandIn.loggedIn("me@feifei.test");
        String[] twelve = new String[12];
        for (int i = 0; i < 12; i++) {
            twelve[i] = "放飞" + (i + 1);
        }
        othersPublish(me, twelve);
        server.addBannerItem("榜首", server.baseUrl() + "/feifeinote/top.jpg");

        final MainActivity main = openFeed();
        // Twelve flyings were published, but the first page shows ten, newest first.
        assertEquals(10, items(main));
        assertEquals("放飞12", item(main, 0).getPreviewContent());
        RollPagerView banner = (RollPagerView) main.findViewById(R.id.id_flying_viewFlipper);
        final ViewPager pager = (ViewPager) banner.getChildAt(0);
        // The banner's pager holds one page, an ImageView, for its one item.
        StandIn.waitFor(() -> pager.getAdapter().getCount() == 1 && pager.getChildAt(0) instanceof ImageView);

        // load more at the bottom: the two oldest, then the end
        loadMore(main);
        // The second page brings the two oldest, so 放飞1 is last.
        StandIn.waitFor(() -> items(main) == 12);
        assertEquals("放飞1", item(main, 11).getPreviewContent());
        loadMore(main);
        StandIn.waitFor(() -> "已经到底了！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(12, items(main));

        // pull to refresh puts the newest on top; loading more after it adds none twice
        othersPublish(me, "最新的放飞");
        refresh(main);
        StandIn.waitFor(() -> items(main) == 13);
        assertEquals("最新的放飞", item(main, 0).getPreviewContent());
        // The earlier end toast is still the latest one, so without this reset the wait below
        // would pass at once.
        ShadowToast.reset();
        loadMore(main);
        StandIn.waitFor(() -> "已经到底了！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(13, items(main));

        // a refresh with nothing new keeps the feed and does not say there are no flyings
        refresh(main);
        StandIn.waitFor(() -> !((SwipeRefreshLayout) main.findViewById(R.id.id_pulllayout)).isRefreshing());
        // A refresh that finds nothing new must neither show the empty-feed toast nor drop items.
        assertNotEquals("你赶紧放飞一篇记事吧！", ShadowToast.getTextOfLatestToast());
        assertEquals(13, items(main));

        // an item opens its page
        Intent detail = clickItem(main, 0);
        assertEquals(FlyingDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail Intent carries the clicked FlyingForList under FLYING_DETAIL.
        assertEquals(item(main, 0).getId(), ((FlyingForList) detail.getSerializableExtra(FlyingDetailActivity.FLYING_DETAIL)).getId());
    }
}
