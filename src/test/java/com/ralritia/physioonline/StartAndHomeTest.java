/*
 * Checks the app's entry screens and the home screen through Robolectric: where the splash screen
 * routes for the stored user, the role the Start screen sends, the disclaimer's accept and
 * decline, the drawer items each member type sees, and logout, share, rate and the double-back
 * exit. The stored helper makes a member with a given type and active flag and signs it in, and
 * screens built afterwards read that stored user. Most tests inspect the next started intent
 * rather than open the next screen, and timing is driven by idling the main looper.
 */
package com.ralritia.physioonline;

import static com.ralritia.physioonline.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.view.Menu;

import backend.Backend;

import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The start, the role pick, the disclaimer and the home screen with its drawer. */
@RunWith(RobolectricTestRunner.class)
public class StartAndHomeTest {

    private Backend backend;

    @Before
    public void setUp() {
        backend = backend();
    }

    /**
     * Sets active before signing in, so the stored user carries the flag the screens check.
     */
    private Map<String, Object> stored(int type, int active) {
        Map<String, Object> member = member(backend, "Sara Khan", "sara@mail.example", type);
        member.put("active", active);
        signIn(member);
        return member;
    }

    @Test
    public void splashRoutesByStoredUser() {
        // With no stored user the splash sends to Start and closes.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(StartActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // A stored type-2 member who is not active yet goes to the disclaimer, with the type
        // passed on.
        stored(2, 0);
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent toDisclaimer = nextStarted(splash);
        assertEquals(Disclaimer.class.getName(), toDisclaimer.getComponent().getClassName());
        assertEquals(2, toDisclaimer.getIntExtra("type", 0));

        stored(1, 1);
        // A notification tap arrives as these extras; the splash must forward them to home along
        // with the type.
        Intent tapped = new Intent(context(), SplashActivity.class)
                .putExtra("notification", "chat").putExtra("notify_id", "7");
        splash = Robolectric.buildActivity(SplashActivity.class, tapped).setup().get();
        Intent toHome = nextStarted(splash);
        assertEquals(HomeAcivity.class.getName(), toHome.getComponent().getClassName());
        assertEquals("chat", toHome.getStringExtra("notification"));
        assertEquals("7", toHome.getStringExtra("notify_id"));
        assertEquals(1, toHome.getIntExtra("type", 0));
    }

    @Test
    public void startSendsTheChosenRoleToSignIn() {
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.start_btn).performClick();
        // Untouched, the role is doctor; the default false makes a missing extra fail.
        assertTrue(nextStarted(start).getBooleanExtra("doctor", false));

        start.findViewById(R.id.patient).performClick();
        start.findViewById(R.id.start_btn).performClick();
        Intent intent = nextStarted(start);
        assertEquals(SignInActivity.class.getName(), intent.getComponent().getClassName());
        // Default true, so only an explicit false passes.
        assertFalse(intent.getBooleanExtra("doctor", true));
    }

    @Test
    public void disclaimerAcceptOpensHomeAndDeclineLogsOut() {
        stored(2, 0);
        User user = new SplashActivity().getLogedInID(context());
        // The ad extra set here must be forwarded to home on accept.
        Intent intent = new Intent(context(), Disclaimer.class).putExtra("object", user).putExtra("ad", true);
        Activity disclaimer = Robolectric.buildActivity(Disclaimer.class, intent).setup().get();
        disclaimer.findViewById(R.id.disclaim_check).performClick();
        Intent home = nextStarted(disclaimer);
        assertEquals(HomeAcivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("ad", false));

        // A second disclaimer built from the same intent checks decline.
        disclaimer = Robolectric.buildActivity(Disclaimer.class, intent).setup().get();
        disclaimer.findViewById(R.id.disclaim_denied).performClick();
        assertEquals(StartActivity.class.getName(), nextStarted(disclaimer).getComponent().getClassName());
        assertEquals("logout", new SplashActivity().getLogedInID(context()).getUserEmail());
    }

    @Test
    public void homeShowsTheScreenAndItemsOfEachUserType() {
        stored(1, 1);
        HomeAcivity home = home();
        assertTrue(shown(home) instanceof MainPatFragment);
        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        // Type 1 sees none of these four items but does see appoint.
        for (int id : new int[] {R.id.news, R.id.activet, R.id.webinar, R.id.description}) {
            assertFalse(menu.findItem(id).isVisible());
        }
        assertTrue(menu.findItem(R.id.appoint).isVisible());

        stored(2, 1);
        home = home();
        assertTrue(shown(home) instanceof MainFragment);
        menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        // Type 2 gains news but still not activet, which only type 3 shows here.
        assertFalse(menu.findItem(R.id.activet).isVisible());
        assertTrue(menu.findItem(R.id.news).isVisible());

        stored(3, 1);
        home = home();
        assertTrue(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.activet).isVisible());

        // A type-2 home opened with ad true starts at the address list instead of the main screen.
        Intent firstRun = new Intent(context(), HomeAcivity.class).putExtra("type", 2).putExtra("ad", true);
        home = Robolectric.buildActivity(HomeAcivity.class, firstRun).setup().get();
        assertTrue(shown(home) instanceof AddressListFragment);
    }

    @Test
    public void drawerItemsAndTilesOpenTheirScreens() {
        // Type 3 sees every item listed below.
        stored(3, 1);
        HomeAcivity home = home();
        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        // Home comes last, so the tiles below are clicked on the main screen.
        Object[][] items = {{R.id.news, NewsListFragment.class}, {R.id.webinar, OnlineLearingFragment.class},
                {R.id.activet, ActivateFragment.class}, {R.id.disclaimer, DisclaimerFragment.class},
                {R.id.home, MainFragment.class}};
        for (Object[] item : items) {
            menu.performIdentifierAction((Integer) item[0], 0);
            assertEquals(item[1], shown(home).getClass());
        }
        shown(home).getView().findViewById(R.id.agenda_layout).performClick();
        assertTrue(shown(home) instanceof NewsListFragment);
        // Back returns to the main screen so the next tile can be clicked.
        home.onBackPressed();
        shown(home).getView().findViewById(R.id.chat_layout).performClick();
        assertTrue(shown(home) instanceof OnlineLearingFragment);
    }

    @Test
    public void logoutForgetsTheUser() {
        stored(2, 1);
        HomeAcivity home = home();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.logout, 0);
        assertEquals(StartActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        // Logout also stops the background service.
        assertEquals(BackgroundBroadcastService.class.getName(),
                shadowOf(home).getNextStoppedService().getComponent().getClassName());
        // A stored id of -1 means nobody is signed in.
        assertEquals(-1, new SplashActivity().getLogedInID(context()).getUserId());
        assertTrue(home.isFinishing());
    }

    @Test
    public void shareAndRateOpenTheStoreLink() {
        stored(2, 1);
        HomeAcivity home = home();
        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        menu.performIdentifierAction(R.id.share, 0);
        Intent chooser = nextStarted(home);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.ralritia.physioonline"));

        // No store app: the web page opens instead.
        shadowOf(home.getApplication()).checkActivities(true);
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(new ComponentName("browser.example", "Browser"));
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("http");
        web.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(new ComponentName("browser.example", "Browser"), web);
        // With no market handler, rate falls back to the http store page.
        menu.performIdentifierAction(R.id.rate, 0);
        assertEquals(Uri.parse("http://play.google.com/store/apps/details?id=com.ralritia.physioonline"),
                nextStarted(home).getData());

        IntentFilter store = new IntentFilter(Intent.ACTION_VIEW);
        store.addDataScheme("market");
        store.addCategory(Intent.CATEGORY_DEFAULT);
        // Once an app handles market links, rate opens that link instead.
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(new ComponentName("store.example", "Store"));
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(new ComponentName("store.example", "Store"), store);
        menu.performIdentifierAction(R.id.rate, 0);
        assertEquals("market", nextStarted(home).getData().getScheme());
    }

    @Test
    public void backPopsAScreenThenASecondBackWithinTwoSecondsExits() {
        stored(2, 1);
        HomeAcivity home = home();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.news, 0);
        assertTrue(shown(home) instanceof NewsListFragment);
        // The first back only pops the news screen, so no exit toast shows.
        home.onBackPressed();
        assertTrue(shown(home) instanceof MainFragment);
        assertNull(ShadowToast.getLatestToast());

        // At the main screen back shows the exit toast and waits for a second press.
        home.onBackPressed();
        assertEquals("Please click BACK again to exit.", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // 2100 ms is past the two-second window, so the next back starts a new window instead of
        // exiting.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        home.onBackPressed();
        assertFalse(home.isFinishing());
        // 1500 ms is within the window, so this back finishes home.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
