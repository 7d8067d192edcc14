/*
 * Drives Robolectric's paused main looper and its record of popup windows. tap clicks a view in
 * the shown popup, then runs the queued work, so popup and text see the settled screen.
 * assertEndsApp turns a System.exit into a catchable exception for the length of one action.
 */
package com.dorritec.kinghacker.stophaze;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.security.Permission;
import java.time.Duration;

import org.robolectric.RuntimeEnvironment;

/** What the tests do as the host and the user: let time pass, read and tap the shown popup. */
class Host {

    static void idle() {
        // Runs the tasks that fall due within two seconds of fake clock time, delayed posts
        // included; tasks due later stay queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The content of the popup shown last, or null when none is showing. */
    static View popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // A dismissed popup stays the latest one recorded, which is why isShowing is checked.
        return popup != null && popup.isShowing() ? popup.getContentView() : null;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void tap(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /** Runs the tap and checks that it ends the app through System.exit. */
    static void assertEndsApp(Runnable tap) {
        class Exit extends SecurityException {
        }
        SecurityManager previous = System.getSecurityManager();
        // checkPermission allows everything, so this manager does not refuse its own later
        // replacement by the previous one; only checkExit throws.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new Exit();
            }
        });
        try {
            tap.run();
            // fail throws an AssertionError, which is not a RuntimeException, so it escapes the
            // catch below.
            fail("the app did not end");
        } catch (RuntimeException e) {
            // Follows the cause chain because the exit may come wrapped; a chain that reaches its
            // end without an Exit rethrows the tap's own exception.
            for (Throwable t = e; !(t instanceof Exit); t = t.getCause()) {
                if (t == null) {
                    throw e;
                }
            }
        } finally {
            System.setSecurityManager(previous);
        }
    }
}
