/*
 * Robolectric tests of the review home screen and its follow list. They check that the bottom tabs
 * and the pager keep each other in step and set a status bar colour per page, and that the
 * EventBus strings "ana_setting" and "toFinish" move to the third page or finish the screen. They
 * also check that a username look-up against the test backend fills the follower counts, and that
 * the follow list shows rows or an empty layout from the review data held in the AccountManager
 * singleton, which tests set or clear themselves.
 */
package com.lanravio.service.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fanstracker.like.follower.fans.app.R;
import com.lanravio.service.AccountManager;
import com.lanravio.service.TestBackend;
import com.lanravio.service.data.bean.reponse.ReviewData;
import com.lanravio.service.widget.flycotab.CommonTabLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ReviewHomeActivityTest {

    @Test
    public void tabsAndPagerDriveEachOtherAndAnaSettingOpensTheThirdPage() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are looked up.
        ReviewHomeActivity home = Robolectric.buildActivity(ReviewHomeActivity.class).setup().get();
        ViewPager pager = home.findViewById(R.id.home_vp);
        CommonTabLayout tabs = home.findViewById(R.id.bottom_tabs);
        // Tabs are addressed by child index, so index 1 is the second tab, labelled Explore.
        assertEquals("Explore", ((TextView) tabs.getChildAt(1)).getText().toString());

        tabs.getChildAt(1).performClick();
        // A tab click must move the pager to the same index.
        assertEquals(1, pager.getCurrentItem());
        // Page 1 uses a white status bar, while page 0 uses #2B3133, checked below.
        assertEquals(Color.WHITE, home.getWindow().getStatusBarColor());
        pager.setCurrentItem(0);
        // Moving the pager must move the tab selection back, so the syncing runs both ways.
        assertEquals(0, tabs.getCurrentTab());
        assertEquals(Color.parseColor("#2B3133"), home.getWindow().getStatusBarColor());

        EventBus.getDefault().post("ana_setting");
        // The asserts come straight after the post, so the event must be handled on the posting
        // thread before post returns.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2, tabs.getCurrentTab());
        // Runs whatever is queued on the main looper before the VIP entry on the third page is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.review_vip_entry).performClick();
        // Robolectric records the started intent instead of launching it, so only the target class
        // is checked.
        assertEquals(ReviewVipActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        EventBus.getDefault().post("toFinish");
        assertTrue(home.isFinishing());
    }

    @Test
    public void aLookedUpAccountListsItsFollowers() {
        TestBackend.reset();
        // Clears review data left in the singleton by another test, so only the look-up can fill
        // the counts.
        AccountManager.getInstance().setReviewData(null);
        ReviewHomeActivity home = Robolectric.buildActivity(ReviewHomeActivity.class).setup().get();
        EditText username = home.findViewById(R.id.review_username_et);
        TextView followers = home.findViewById(R.id.review_followers_tv);

        username.setText("nobody");
        home.findViewById(R.id.review_look_up_btn).performClick();
        // The backend answers an unknown username with 404 "user not found", which must surface as
        // this toast; the test waits for it rather than asserting right after the click.
        TestBackend.waitFor(() -> "user not found".equals(ShadowToast.getTextOfLatestToast()));
        username.setText("alice");
        home.findViewById(R.id.review_look_up_btn).performClick();
        // Counts show as number, newline, label: alice has 3 followers and, below, 2 followings in
        // the test data.
        TestBackend.waitFor(() -> followers.getText().toString().equals("3\nFollowers"));
        assertEquals("2\nFollowings", ((TextView) home.findViewById(R.id.review_followings_tv)).getText().toString());

        followers.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The title extra tells the list which side of the review data to show.
        assertEquals("Followers", intent.getStringExtra("title"));
        // The recorded intent is used to build the list, as the system would.
        ReviewFollowListActivity list = Robolectric.buildActivity(ReviewFollowListActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = list.findViewById(R.id.rv_users);
        assertEquals(View.VISIBLE, rows.getVisibility());
        assertEquals(3, rows.getAdapter().getItemCount());
        // Row 0's name view must hold carol, the first follower of alice.
        assertEquals("carol", ((TextView) rows.getChildAt(0).findViewById(R.id.aaa)).getText().toString());
    }

    @Test
    public void aListWithoutRowsShowsTheEmptyLayout() {
        ReviewData data = new ReviewData();
        data.followingList = new ArrayList<>();
        // The data goes straight into the singleton; no look-up runs in this test.
        AccountManager.getInstance().setReviewData(data);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReviewFollowListActivity.class).putExtra("title", "Followings");
        ReviewFollowListActivity list = Robolectric.buildActivity(ReviewFollowListActivity.class, intent).setup().get();
        // An empty following list must show the empty layout and hide the recycler.
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty_layout).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.rv_users).getVisibility());
    }
}
