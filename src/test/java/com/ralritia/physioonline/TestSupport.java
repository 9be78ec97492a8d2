package com.ralritia.physioonline;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import backend.Backend;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the tests share: the backend replacement, the stored user, waiting for the app's tasks. */
final class TestSupport {

    private TestSupport() {
    }

    /** The backend replacement on the proxy port, emptied and seeded again. */
    static Backend backend() {
        Backend backend = Backend.start(Integer.getInteger("http.proxyPort", 18089));
        backend.reset();
        return backend;
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** A member stored in the backend, as sign-up would store one. */
    static Map<String, Object> member(Backend backend, String name, String email, int type) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("name", name);
        row.put("email", email);
        row.put("password", "secret1");
        row.put("type", type);
        row.put("active", 1);
        row.put("online", 0);
        for (String key : new String[] {"pic", "gender", "specialty", "designation", "city", "address", "phone",
                "dob", "pmdc", "cnic", "rating"}) {
            row.put(key, "");
        }
        return backend.table("users").insert(row);
    }

    /** Stores the member as the signed-in user, the way the app stores one. */
    static User signIn(Map<String, Object> member) {
        new SplashActivity().setRegister((String) member.get("email"), (Integer) member.get("id"),
                (Integer) member.get("type"), (String) member.get("name"), "*", "-1", "-1", "-1", "-1", "-1", "1",
                (Integer) member.get("active"), "-1", "-1", "-1", context());
        return new SplashActivity().getLogedInID(context());
    }

    /** HomeAcivity as SplashActivity opens it for the stored user. */
    static HomeAcivity home() {
        User user = new SplashActivity().getLogedInID(context());
        Intent intent = new Intent(context(), HomeAcivity.class);
        intent.putExtra("type", user.getUserType());
        intent.putExtra("object", user);
        return Robolectric.buildActivity(HomeAcivity.class, intent).setup().get();
    }

    /** Runs the main looper until the condition holds (the app's AsyncTasks run on other threads). */
    static void waitUntil(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }

    /** Lets running requests finish and their results reach the screen. */
    static void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The fragment that HomeAcivity shows now. */
    static Fragment shown(Activity home) {
        shadowOf(Looper.getMainLooper()).idle();
        home.getFragmentManager().executePendingTransactions();
        return home.getFragmentManager().findFragmentById(R.id.content_home_acivity);
    }

    /** Waits until the fragment shown is of that class, and returns it. */
    static <T extends Fragment> T waitForFragment(Activity home, Class<T> type) {
        waitUntil(type.getSimpleName(), () -> type.isInstance(shown(home)));
        return type.cast(shown(home));
    }

    /** The activity that `from` started next, waited for. */
    static Intent nextStarted(Activity from) {
        Intent[] next = new Intent[1];
        waitUntil("an activity started from " + from.getClass().getSimpleName(),
                () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the activity that `from` started next, as Android would. */
    static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent intent = nextStarted(from);
        assertNotNull(intent.getComponent());
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " but " + intent.getComponent().getClassName() + " started");
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The message of the latest dialog, waited for. */
    static String dialogMessage() {
        waitUntil("a dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Waits for a toast with that text. */
    static void waitForToast(String text) {
        waitUntil("toast " + text, () -> ShadowToast.showedToast(text));
    }
}
