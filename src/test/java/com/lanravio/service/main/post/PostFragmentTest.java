/*
 * Robolectric tests of PostFragmentV6 in a bare FragmentActivity, reading the fragment's fields
 * and views directly. Each test resets TestBackend and clears the AccountManager settings and
 * user. addLink types text into etUserName and taps post_add. The fragment finds a post link in
 * the text, loads that page from the test backend and puts a media entry at the front of
 * mediaList, with either the page's cover or "default". Other tests cover the account header with
 * its click targets, and the check-in countdown taken from AppSettings.
 */
package com.lanravio.service.main.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fanstracker.like.follower.fans.app.R;
import com.google.gson.Gson;
import com.lanravio.common.net.NetUrlNew;
import com.lanravio.service.AccountManager;
import com.lanravio.service.InsLoginActivity;
import com.lanravio.service.LaunchLoginActivity;
import com.lanravio.service.TestBackend;
import com.lanravio.service.data.bean.reponse.AppSettings;
import com.lanravio.service.data.bean.reponse.CheckInProgress;
import com.lanravio.service.tiktok.TikTokSessionNew;
import com.lanravio.service.tiktok.TikTokUserInfoNew;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PostFragmentTest {
    /**
     * Post links built on this base are answered by the test backend. Ids 7001, 7002 and 7003 give
     * a page with a cover, one without a cover, and one left unanswered.
     */
    private static final String POST = NetUrlNew.BASE_CLIENT_RES_URL + "post/";

    @Before
    public void setUp() {
        TestBackend.reset();
        // Both are singleton state: clearing them keeps a user or countdown from an earlier test
        // out of the header and timer.
        AccountManager.getInstance().setAppSettings(null);
        AccountManager.getInstance().setUser(null);
    }

    /**
     * Each call builds a new activity. commitNow has already created the view when the fragment is
     * returned, so its fields can be used at once.
     */
    private static PostFragmentV6 open() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PostFragmentV6 fragment = new PostFragmentV6();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private static void addLink(PostFragmentV6 fragment, String text) {
        fragment.etUserName.setText(text);
        fragment.requireView().findViewById(R.id.post_add).performClick();
    }

    @Test
    public void coverOfLinkedPostGoesFirstAndIsRestored() {
        PostFragmentV6 fragment = open();
        // The link sits inside other words. The stored id is only the URL, so the fragment must
        // cut the link out of the text.
        addLink(fragment, "Watch my video " + POST + "7001 on TikTok");
        // The loading view stays visible while the page request is in flight and is hidden once
        // the entry is added.
        assertEquals(View.VISIBLE, fragment.requireView().findViewById(R.id.post_loading).getVisibility());
        TestBackend.waitFor(() -> fragment.mediaList.size() == 1);
        assertEquals("http://127.0.0.1:18181/avatar/cover7001.png", fragment.mediaList.get(0).getPicture());
        assertEquals(POST + "7001", fragment.mediaList.get(0).getId());
        assertEquals(View.GONE, fragment.requireView().findViewById(R.id.post_loading).getVisibility());
        // Lets the adapter bind the new entry before its row is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = fragment.requireView().findViewById(R.id.post_media);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(POST + "7001", ((TextView) row.findViewById(R.id.post_media_link)).getText().toString());
        // The newly added entry is the selected row.
        assertTrue(row.isSelected());

        // A new fragment in a new activity shows the same cover, so the list outlives the fragment
        // instance.
        PostFragmentV6 restored = open();
        assertEquals("http://127.0.0.1:18181/avatar/cover7001.png", restored.mediaList.get(0).getPicture());
    }

    @Test
    public void pageWithoutCoverAndUnansweredPageAddDefaultOnce() {
        PostFragmentV6 fragment = open();
        // Text with no link starts no request, so the loading view never appears.
        addLink(fragment, "no link here");
        assertEquals(View.GONE, fragment.requireView().findViewById(R.id.post_loading).getVisibility());

        addLink(fragment, POST + "7002");
        TestBackend.waitFor(() -> fragment.mediaList.size() == 1);
        assertEquals("default", fragment.mediaList.get(0).getPicture());

        addLink(fragment, POST + "7003");
        // After 6 s the unanswered page has added its default entry, giving 2. Another 6 s leaves
        // 2, so that entry is added only once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(2, fragment.mediaList.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(2, fragment.mediaList.size());
        // The newest link goes to index 0, ahead of the 7002 entry.
        assertEquals(POST + "7003", fragment.mediaList.get(0).getId());
        assertEquals("default", fragment.mediaList.get(0).getPicture());
    }

    @Test
    public void accountPartShowsUserAndClicksReachHandlers() {
        // Gson's fromJson on a String reads leniently, which accepts the unquoted keys and single
        // quotes. The counts are given as strings.
        new TikTokSessionNew(RuntimeEnvironment.getApplication()).saveUserInfo(new Gson().fromJson(
                "{user:{id:'1001',uniqueId:'alice',nickname:'Alice'},stats:{followerCount:'1520',heartCount:'20300',videoCount:'48'}}",
                TikTokUserInfoNew.UserInfo.class));
        AppSettings.User user = new AppSettings.User();
        user.coins = 120;
        AccountManager.getInstance().setUser(user);
        PostFragmentV6 fragment = open();
        assertEquals("120", fragment.coinNum.getText().toString());
        assertEquals("Alice", fragment.tvNickName.getText().toString());
        assertEquals("48", fragment.tvVideos.getText().toString());
        // A saved TikTok session hides the login tip.
        assertEquals(View.GONE, fragment.llLoginTip.getVisibility());

        fragment.help.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Drains the looper between clicks so each start is read from the shadow in order;
        // getNextStartedActivity removes what it returns.
        shadowOf(Looper.getMainLooper()).idle();
        fragment.userInfoLayout.performClick();
        assertEquals(LaunchLoginActivity.class.getName(),
                shadowOf(fragment.requireActivity()).getNextStartedActivity().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle();
        // The login type picks the target of the login tip: with "Instagram" the tip opens
        // InsLoginActivity.
        AccountManager.getInstance().setLoginType("Instagram");
        fragment.llLoginTip.performClick();
        assertEquals(InsLoginActivity.class.getName(),
                shadowOf(fragment.requireActivity()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void checkInCountdownShowsAndHidesAtTheEnd() {
        AppSettings settings = new AppSettings();
        settings.checkInProgress = new CheckInProgress();
        // 3600 seconds is one hour, so idling one hour runs the countdown to its end, where the
        // timer is hidden.
        settings.checkInProgress.countdown = 3600;
        AccountManager.getInstance().setAppSettings(settings);
        PostFragmentV6 fragment = open();
        shadowOf(Looper.getMainLooper()).idle();
        TextView timer = fragment.requireView().findViewById(R.id.post_timer);
        // the first tick comes a moment after the start, so the display begins one second lower
        assertEquals("Ends in  00:59:59", timer.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        assertEquals(View.GONE, timer.getVisibility());
    }
}
