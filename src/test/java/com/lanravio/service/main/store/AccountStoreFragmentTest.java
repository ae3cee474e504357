/*
 * Robolectric tests of AccountStoreFragment in a plain FragmentActivity against TestBackend.
 * start() adds the fragment and waits until AccountManager holds settings loaded from the backend,
 * then idles 2 s. The two pager tabs are read through the pager adapter, and row() binds a holder
 * directly, so rows can be read and clicked whether or not they are laid out. Results are checked
 * on the views, on the backend data and on server.events(), the reports the app sent, such as
 * GET_COIN_SUCCESS and log_out.
 */
package com.lanravio.service.main.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import backend.BackendServer;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanravio.common.utils.AppInfo;
import com.lanravio.service.AccountManager;
import com.lanravio.service.R;
import com.lanravio.service.TestBackend;
import com.lanravio.service.data.viewmodel.AppSettingViewModel;
import com.lanravio.service.entity.ChangeCoinEvent;
import com.lanravio.service.ins.InstagramSession;
import com.lanravio.service.main.vip.VipGuideActivity;
import com.lanravio.service.tiktok.TikTokAppNew;
import com.lanravio.service.tiktok.TikTokSessionNew;
import com.lanravio.service.tiktok.TikTokUserInfoNew;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AccountStoreFragmentTest {
    private BackendServer server;
    private ActivityController<FragmentActivity> controller;
    private AccountStoreFragment fragment;

    @Before
    public void setUp() {
        server = TestBackend.reset();
        // start waits for non-null settings, so they must be cleared first. Otherwise the wait
        // would pass on stale settings before the backend load finishes.
        AccountManager.getInstance().setAppSettings(null);
        AccountManager.getInstance().setUser(null);
    }

    @After
    public void tearDown() {
        // controller is still null if a test fails before start. taskListsFollowTheSettings also
        // calls tearDown itself and then starts a second host, which this later destroys.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** The account page in a plain activity, its first settings loaded. */
    private void start() {
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        fragment = new AccountStoreFragment();
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Blocks until the fragment's first settings request has filled the singleton.
        TestBackend.waitFor(() -> AccountManager.getInstance().getAppSettings() != null);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private String text(int id) {
        return ((TextView) fragment.requireView().findViewById(id)).getText().toString();
    }

    private RecyclerView tab(int position) {
        ViewPager pager = fragment.requireView().findViewById(R.id.store_vp);
        // requireView throws unless getItem returns a page whose view already exists.
        return (RecyclerView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).requireView();
    }

    private static StoreTaskListFragment.TaskAdapter.Holder row(RecyclerView list, int position) {
        StoreTaskListFragment.TaskAdapter adapter = (StoreTaskListFragment.TaskAdapter) list.getAdapter();
        // A holder is created and bound outside the layout, so any position can be read even if it
        // is scrolled off screen. The view type passed is 0.
        StoreTaskListFragment.TaskAdapter.Holder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    /** "title +reward" of every row of a task list. */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            StoreTaskListFragment.TaskAdapter.Holder holder = row(list, i);
            // trim drops the trailing space of rows with an empty reward, as in "Order history".
            rows.add((holder.getTitle().getText() + " " + holder.getReward().getText()).trim());
        }
        return rows;
    }

    private List<JsonObject> coinEvents() {
        return server.events().stream().filter(e -> "GET_COIN_SUCCESS".equals(e.get("type").getAsString()))
                .collect(Collectors.toList());
    }

    /**
     * Reads the named entry of a map in the backend data into the given type, for example the
     * "alice" entry of "tiktokUsers".
     */
    private <T> T user(String map, String name, Class<T> type) {
        return new Gson().fromJson(server.data().getAsJsonObject(map).get(name), type);
    }

    @Test
    public void taskListsFollowTheSettings() {
        start();
        // 120 is the seeded balance in the backend data.
        assertEquals("120", text(R.id.tv_coin_num));
        assertEquals(Arrays.asList("Buy coins +5000", "Watch our partner app +30", "Daily check-in +310", "Lucky coins +40",
                "Follow tasks +500", "Like tasks +500", "Download the app +70"), rows(tab(0)));
        assertEquals(Arrays.asList("Order history", "TikTok services", "Log off"), rows(tab(1)));
        // Destroys the first host before the backend data is changed, so the second start builds
        // the page from the edited settings.
        tearDown();

        // Six check-in rewards fall back to the daily reward; a VIP level adds email support.
        JsonObject data = server.data();
        JsonObject settings = data.getAsJsonObject("settings");
        JsonArray checkIns = settings.getAsJsonArray("checkin_rewards");
        checkIns.remove(checkIns.size() - 1);
        // Level 1 is what brings the "Email support" row onto the services tab.
        settings.addProperty("level", 1);
        server.setData(data.toString());
        // Without this, start would see the first settings still cached and not wait for the
        // edited ones.
        AccountManager.getInstance().setAppSettings(null);
        start();
        assertEquals("Daily check-in +10", rows(tab(0)).get(2));
        assertEquals(Arrays.asList("Order history", "TikTok services", "Email support", "Log off"), rows(tab(1)));
    }

    @Test
    public void rateTaskClaimRaisesTheBalanceAndReportsTheGainOnce() {
        start();
        int before = coinEvents().size();
        RecyclerView tasks = fragment.requireView().findViewById(R.id.rv_tasks);
        // a link task opens its link and claims nothing
        row(tasks, rows(tasks).indexOf("Watch our partner app +30")).itemView.performClick();
        assertEquals("http://127.0.0.1:18181/post/ad", shadowOf(controller.get()).getNextStartedActivity().getDataString());
        // The rate task opens the store listing of the app's own package with ACTION_VIEW.
        row(tasks, rows(tasks).indexOf("Rate us 5 stars +50")).itemView.performClick();
        Intent opened = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.fanstracker.like.follower.fans.app", opened.getDataString());

        // Coming back to the page through pause and resume is what claims the rate reward. The
        // test waits for a new GET_COIN_SUCCESS report.
        controller.pause().resume();
        TestBackend.waitFor(() -> coinEvents().size() > before);
        JsonObject report = coinEvents().get(before).getAsJsonObject("data");
        assertEquals("rate_task", report.get("get_way").getAsString());
        assertEquals(50, report.get("coin_count").getAsInt());
        assertEquals("You got 50 coins", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        idle();
        // 120 seeded plus 50 claimed gives 170.
        assertEquals("170", text(R.id.tv_coin_num));

        // A second return claims nothing: the backend balance stays 170 and only one report was
        // added.
        controller.pause().resume();
        idle();
        assertEquals(170, server.data().getAsJsonObject("settings").getAsJsonObject("user").get("coins").getAsInt());
        assertEquals(before + 1, coinEvents().size());
    }

    @Test
    public void headerShowsTheTikTokThenTheInstagramAccount() {
        // A saved TikTok session before start makes the header show that account.
        new TikTokSessionNew(app()).saveUserInfo(user("tiktokUsers", "alice", TikTokUserInfoNew.UserInfo.class));
        start();
        assertEquals("@alice", text(R.id.user_name));
        // TikTok shows videos, followers and hearts, with the label "Likes". Instagram later shows
        // posts, followers and following, with the label "Posts".
        assertEquals(Arrays.asList("87", "1520", "20300", "Likes"),
                Arrays.asList(text(R.id.video_num), text(R.id.followers_num), text(R.id.hearts_num), text(R.id.label_heart)));

        new InstagramSession(app()).saveSession("ds_user_id=2002", user("instagramUsers", "alice_ig", InstagramSession.InsUser.class));
        // The login type is set before INS_LOGIN_SUCCESS is posted, because the refresh picks
        // which session to show from it.
        AccountManager.getInstance().setLoginType("Instagram");
        EventBus.getDefault().post("INS_LOGIN_SUCCESS");
        idle();
        assertEquals("@alice_ig", text(R.id.user_name));
        assertEquals(Arrays.asList("120", "830", "45", "Posts"),
                Arrays.asList(text(R.id.video_num), text(R.id.followers_num), text(R.id.hearts_num), text(R.id.label_heart)));
    }

    @Test
    public void logoutClearsBothSessionsAndResetsTheHeader() {
        // The sheet's "Log out" first, then the services tab's "Log off" row: both do the same.
        for (int way = 0; way < 2; way++) {
            new TikTokSessionNew(app()).saveUserInfo(user("tiktokUsers", "alice", TikTokUserInfoNew.UserInfo.class));
            new InstagramSession(app()).saveSession("ds_user_id=2002", user("instagramUsers", "alice_ig", InstagramSession.InsUser.class));
            // Reports made before this pass are skipped, so the log_out found below belongs to
            // this pass.
            int before = server.events().size();
            if (way == 0) {
                start();
                fragment.requireView().findViewById(R.id.user_icon).performClick();
                idle();
                // Clicks the log-out entry of the sheet opened from the avatar.
                ShadowDialog.getLatestDialog().findViewById(R.id.s3).performClick();
            } else {
                EventBus.getDefault().post("tiktokLoginSuccess");
                idle();
                assertEquals("1520", text(R.id.followers_num));
                row(tab(1), rows(tab(1)).indexOf("Log off")).itemView.performClick();
            }
            idle();
            assertFalse(new TikTokAppNew(app()).isLogin());
            assertFalse(new InstagramSession(app()).hasAccessCookie());
            assertEquals(View.INVISIBLE, fragment.requireView().findViewById(R.id.user_name).getVisibility());
            assertEquals(View.GONE, fragment.requireView().findViewById(R.id.operate_account).getVisibility());
            assertEquals("0", text(R.id.followers_num));
            // The backend must also have received a report containing "log_out".
            TestBackend.waitFor(() -> server.events().stream().skip(before).anyMatch(e -> e.toString().contains("\"log_out\"")));
        }
    }

    /**
     * Counts ChangeCoinEvent posts. It is public and static so the bus can register it, and the
     * test reads count directly.
     */
    public static class CoinChanges {
        int count;

        @Subscribe
        public void onCoinChange(ChangeCoinEvent event) {
            count++;
        }
    }

    @Test
    public void aViewMadeAgainKeepsAFollowerChangeForItAndGetsOneCoinChangePerRefresh() {
        start();
        // the pager drops the page's view and makes it again; the fragment stays
        FragmentManager manager = controller.get().getSupportFragmentManager();
        // Detaching destroys the view but keeps the fragment, as a pager does. The follower change
        // and the first "ifNeedChange" arrive while there is no view.
        manager.beginTransaction().detach(fragment).commitNow();
        AccountManager.getInstance().setNeedChange(true);
        AccountManager.getInstance().setFollowersUpCount(5);
        EventBus.getDefault().post("ifNeedChange");
        manager.beginTransaction().attach(fragment).commitNow();
        idle();
        // Posted again once the view exists; the pending change of 5 must reach followers_up_tv.
        EventBus.getDefault().post("ifNeedChange");
        assertEquals("5", text(R.id.followers_up_tv));

        CoinChanges changes = new CoinChanges();
        EventBus.getDefault().register(changes);
        // The settings view model scoped to the activity is refreshed once. Exactly one
        // ChangeCoinEvent shows the recreated view did not add a second coin-change handler.
        ViewModelProviders.of(controller.get()).get(AppSettingViewModel.class).refreshAppSetting();
        TestBackend.waitFor(() -> changes.count > 0);
        idle();
        EventBus.getDefault().unregister(changes);
        assertEquals(1, changes.count);
    }

    @Test
    public void vipGuideOpensOnlyOnce() {
        start();
        // The first visible hint starts VipGuideActivity. getNextStartedActivity removes it, so
        // the null after the second hint means nothing new was started.
        fragment.setUserVisibleHint(true);
        assertEquals(VipGuideActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        fragment.setUserVisibleHint(true);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void everyTenthNameTapCopiesTheDeviceId() {
        start();
        View name = fragment.requireView().findViewById(R.id.user_name);
        ClipboardManager clipboard = app().getSystemService(ClipboardManager.class);
        // Nine taps leave the clipboard empty; the tenth copies the device id.
        for (int i = 0; i < 9; i++) {
            name.performClick();
        }
        assertFalse(clipboard.hasPrimaryClip());
        name.performClick();
        assertEquals(AppInfo.getDeviceId(app()), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
