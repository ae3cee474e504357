package com.lanravio.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import backend.BackendServer;

import com.lanravio.common.net.NetUrlNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.net.URI;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * The README's start command: the backend stand-in on 127.0.0.1 with its data file (-Dapp.data),
 * the manifest's launcher started as Android would, then the optional steps of -Dapp.actions
 * (";"-separated: page:N, click:id, tap:shown text, type:id=text, wait:seconds, back). Prints each screen's texts
 * and saves target/screen-N.png. Not a test: surefire runs it only when named with -Dtest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Controllers of activities covered by a newer one, stopped; the top one is brought back when
     * the front activity finishes.
     */
    private final java.util.ArrayDeque<ActivityController<? extends Activity>> stack = new java.util.ArrayDeque<>();
    private ActivityController<? extends Activity> controller;
    private Activity current;
    /**
     * Screenshot counter; it is pre-incremented, so the first file is screen-1.png.
     */
    private int shots;

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start(URI.create(NetUrlNew.BASE_CLIENT_RES_URL).getPort(),
                Paths.get(System.getProperty("app.data", "stubs/backend/data.json")));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first activity matching the launcher intent; get(0) throws if the manifest declares
        // none.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        // The explicit class name makes the intent match what the system would deliver to that
        // activity.
        controller = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class),
                launch.setClassName(info.activityInfo.packageName, info.activityInfo.name)).setup();
        current = controller.get();
        // Three seconds here is 15 rounds of settle.
        settle(3);
        show();
        // An unset property splits to a single empty string, which isBlank skips.
        for (String step : System.getProperty("app.actions", "").split(";")) {
            if (step.isBlank()) continue;
            System.out.println("== " + step.trim());
            // Splitting at most once keeps later colons in the argument, e.g. "type:id=a:b" gives
            // "type" and "id=a:b".
            String[] kv = step.trim().split(":", 2);
            String arg = kv.length > 1 ? kv[1] : "";
            switch (kv[0]) {
                // Uses the first ViewPager found depth-first in the activity window and switches
                // without animation.
                case "page": findPager(current.getWindow().getDecorView()).setCurrentItem(Integer.parseInt(arg), false); break;
                case "click": view(arg).performClick(); break;
                // Searches the shown dialog belonging to the current activity if there is one,
                // otherwise the activity's own window.
                case "tap": if (!tap(shownDialog() != null ? shownDialog().getWindow().getDecorView() : current.getWindow().getDecorView(), arg)) System.out.println("No shown text: " + arg); break;
                // The argument splits at the first "=", so "login_username=a=b" sets the text
                // "a=b".
                case "type": ((TextView) view(arg.split("=", 2)[0])).setText(arg.split("=", 2)[1]); break;
                case "wait": break;
                case "back": current.onBackPressed(); break;
                default: throw new IllegalArgumentException(step);
            }
            // wait:N settles for N seconds; every other step settles for 2.
            settle("wait".equals(kv[0]) ? Integer.parseInt(arg) : 2);
            show();
        }
        server.stop();
    }

    /** Lets network answers and timers run for about the given seconds, following started activities. */
    private void settle(int seconds) throws Exception {
        // Each round advances looper time by 200 ms and sleeps 100 ms of real time for io threads.
        // For example, 3 seconds is 15 rounds: 3 s of looper time and 1.5 s of real time.
        for (int i = 0; i < seconds * 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(100);
            // Loops because the restored activity may itself be finishing; it stops when the stack
            // is empty even if current is finishing.
            while (current.isFinishing() && !stack.isEmpty()) {
                controller = stack.pop().restart().resume();
                current = controller.get();
            }
            // Each round takes at most one started intent from the application's queue.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                // another app (a store or web page) opens and the user comes back
                System.out.println("Opened outside the app: " + next.getData());
                // The pause and resume mimic leaving for the outside screen and returning to the
                // same activity.
                controller.pause().resume();
            } else if (next != null) {
                // A finishing activity is not pushed, so it can't be restored later.
                if (!current.isFinishing()) stack.push(controller.pause().stop());
                // setup runs create, start and resume on the new activity.
                controller = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
                current = controller.get();
            }
        }
    }

    private View view(String idName) {
        int id = current.getResources().getIdentifier(idName, "id", current.getPackageName());
        Dialog dialog = shownDialog();
        // A shown dialog is searched first, so its views win over same-id views behind it.
        View v = dialog != null ? dialog.findViewById(id) : null;
        return v != null ? v : current.findViewById(id);
    }

    /** Clicks the shown text's nearest clickable view. */
    private static boolean tap(View v, String text) {
        // Views that are not shown, and everything under them, are skipped.
        if (!v.isShown()) return false;
        // contentEquals compares the text exactly, whether it is a String or styled text.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            // Walks up the parents to the first clickable view and clicks it. The walk ends at the
            // root, whose parent is not a View; if nothing is clickable, the search continues into
            // the children.
            for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
                if (c.isClickable()) return c.performClick();
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View child = ((ViewGroup) v).getChildAt(i);
                // Inside a ViewPager, only the child whose left edge equals the pager's scroll
                // offset is searched, which is the page on screen.
                if ((!(v instanceof ViewPager) || child.getLeft() == v.getScrollX()) && tap(child, text)) return true;
            }
        }
        return false;
    }

    private Dialog shownDialog() {
        // Only the most recent dialog is considered; older dialogs that are still open are not
        // seen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        android.content.Context c = dialog.getContext();
        // Unwraps context wrappers down to the Activity, so a dialog belonging to an earlier
        // activity is ignored.
        while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        return c == current ? dialog : null;
    }

    private static ViewPager findPager(View v) {
        // Depth-first; returns the first pager found, or null.
        if (v instanceof ViewPager) return (ViewPager) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ViewPager p = findPager(((ViewGroup) v).getChildAt(i));
                if (p != null) return p;
            }
        }
        return null;
    }

    private void show() {
        System.out.println("Activity: " + current.getClass().getName());
        StringBuilder texts = new StringBuilder();
        collect(current.getWindow().getDecorView(), texts);
        System.out.println("Screen: " + texts);
        Dialog dialog = shownDialog();
        if (dialog != null) {
            StringBuilder d = new StringBuilder();
            collect(dialog.getWindow().getDecorView(), d);
            System.out.println("Dialog: " + d);
        }
        // Prints the last toast shown so far, so the same toast can appear again on later screens.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        View root = current.getWindow().getDecorView();
        try (FileOutputStream out = new FileOutputStream("target/screen-" + (++shots) + ".png")) {
            // At least 1x1, because a bitmap cannot have a zero width or height before layout.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            System.out.println("Screenshot: target/screen-" + shots + ".png");
        } catch (Exception | LinkageError e) {
            System.out.println("No screenshot: " + e);
        }
    }

    private static void collect(View v, StringBuilder out) {
        if (!v.isShown()) return;
        // Empty texts are left out, and each text is preceded by " | ".
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(" | ").append(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View child = ((ViewGroup) v).getChildAt(i);
                // a pager's pages other than the one on screen are left out
                if (!(v instanceof ViewPager) || child.getLeft() == v.getScrollX()) collect(child, out);
            }
        }
    }
}
