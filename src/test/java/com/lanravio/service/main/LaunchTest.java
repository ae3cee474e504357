package com.lanravio.service.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import androidx.viewpager.widget.ViewPager;

import backend.BackendServer;

import com.fanstracker.like.follower.fans.app.R;
import com.google.gson.JsonObject;
import com.lanravio.service.AccountManager;
import com.lanravio.service.FakeActivity;
import com.lanravio.service.TestBackend;
import com.lanravio.service.entity.TabJumpEvent;
import com.lanravio.service.review.ReviewHomeActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() {
        server = TestBackend.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Asserts that the launcher activity is SplashV2Activity, starts it as the system would, and
     * waits for the next activity it starts.
     */
    private Intent launchAndWaitForNext() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        assertEquals(SplashV2Activity.class.getName(), info.activityInfo.name);
        Robolectric.buildActivity(SplashV2Activity.class, launch.setClassName(app, info.activityInfo.name)).setup();
        // A one-element array lets the lambda hand back the intent it takes.
        Intent[] next = new Intent[1];
        // Each call to getNextStartedActivity removes the intent it returns, so the same intent is
        // never seen twice.
        TestBackend.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void launcherOpensMainWhenOnline() {
        Intent next = launchAndWaitForNext();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The splash passes the loaded settings on; the 120 coins come from the default data file.
        assertTrue(next.hasExtra("appSettings"));
        assertEquals(120, AccountManager.getInstance().getUser().coins);
    }

    @Test
    public void launcherOpensReviewHomeWhenOffline() {
        JsonObject data = server.data();
        // With online set to false in the backend data, the splash opens ReviewHomeActivity
        // instead of MainActivity.
        data.getAsJsonObject("settings").addProperty("online", false);
        server.setData(data.toString());
        assertEquals(ReviewHomeActivity.class.getName(), launchAndWaitForNext().getComponent().getClassName());
    }

    @Test
    public void fakeActivityForwardsPushAndInviteOnlyForOne() {
        // The extras arrive as strings. The forwarded intent carries IS_PUSH and IS_INVITE as the
        // int 1, even for an IS_PUSH value of "x".
        Intent intent = new Intent(app, FakeActivity.class).putExtra("IS_PUSH", "x")
                .putExtra("IS_INVITE", "1").putExtra("INVITE_MESSAGE", "hi");
        // FakeActivity finishes as soon as it is set up.
        assertTrue(Robolectric.buildActivity(FakeActivity.class, intent).setup().get().isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(1, next.getIntExtra("IS_PUSH", 0));
        assertEquals(1, next.getIntExtra("IS_INVITE", 0));
        assertEquals("hi", next.getStringExtra("INVITE_MESSAGE"));

        // With IS_INVITE "0", neither extra is forwarded.
        Robolectric.buildActivity(FakeActivity.class, new Intent(app, FakeActivity.class).putExtra("IS_INVITE", "0")).setup();
        next = shadowOf(app).getNextStartedActivity();
        assertFalse(next.hasExtra("IS_INVITE") || next.hasExtra("IS_PUSH"));
    }

    @Test
    public void mainHostsOneOfferPagePerItemThenPostAndAccount() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ViewPager pager = main.findViewById(R.id.main_vp);
        // The adapter appears only after the settings answer arrives, so the looper is run until
        // then.
        TestBackend.waitFor(() -> pager.getAdapter() != null);
        // Four pages in total, from the offer items in the default data plus the post and account
        // pages.
        assertEquals(4, pager.getAdapter().getCount());
        assertTrue(AccountManager.getInstance().getSkuIds().contains("com.fans.limit500"));
        // Posting on the shared bus moves the pager at once to page 1.
        EventBus.getDefault().post(new TabJumpEvent("popular", 1, 2));
        assertEquals(1, pager.getCurrentItem());
        // its pages leave the shared EventBus
        controller.pause().stop().destroy();
    }
}
