package com.lanravio.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.lanravio.service.tiktok.TikTokSessionNew;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaunchLoginActivityTest {
    /**
     * Collects every String posted on the bus while registered.
     */
    public static class Recorder {
        final List<String> events = new ArrayList<>();

        @Subscribe
        public void on(String event) {
            events.add(event);
        }
    }

    @Test
    public void usernameLogsInAndEmptyNameStays() {
        TestBackend.reset();
        Recorder recorder = new Recorder();
        // Registered before the activity is built so the success event posted during login is
        // caught.
        EventBus.getDefault().register(recorder);
        LaunchLoginActivity activity = Robolectric.buildActivity(LaunchLoginActivity.class).setup().get();
        activity.findViewById(R.id.login_button).performClick();
        assertEquals("Please enter your username", ShadowToast.getTextOfLatestToast());
        // The empty-name click must leave the activity running.
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.login_username)).setText("alice");
        activity.findViewById(R.id.login_button).performClick();
        // The login answer arrives from the backend, so the main looper is run until the activity
        // finishes.
        TestBackend.waitFor(activity::isFinishing);
        // Unregistered before the assertions so the shared default bus never keeps the recorder if
        // one fails.
        EventBus.getDefault().unregister(recorder);
        // The stored session's user carries the typed name as its uniqueId.
        assertEquals("alice", new TikTokSessionNew(activity).getUserInfo().getUser().getUniqueId());
        assertEquals("TikTok", AccountManager.getInstance().getLoginType());
        assertTrue(recorder.events.contains("tiktokLoginSuccess"));
    }
}
