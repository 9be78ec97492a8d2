/*
 * Drives the home screen through its navigation drawer, checking the news list and the admin's
 * member activation screen. Each test signs in as users row 1 and taps a drawer item, then waits
 * for the matching fragment. The news test pages through the list by scrolling to its end, then
 * opens the newest row. The activation tests read rows as "name:button text" strings, search for a
 * member, and flip that member's active flag.
 */
package com.ralritia.physioonline;

import static com.ralritia.physioonline.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Fragment;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The news list with its paging and detail, and the admin's member activation. */
@RunWith(RobolectricTestRunner.class)
public class NewsAndActivationTest {

    private Backend backend;

    @Before
    public void setUp() {
        backend = backend();
    }

    /**
     * Signs in as users row 1, which the activation screen lists as "Admin", then fires the drawer
     * entry with the given menu id as if it were tapped.
     */
    private HomeAcivity homeWithDrawerItem(int item) {
        signIn(backend.table("users").byId(1));
        HomeAcivity home = home();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return home;
    }

    /**
     * Selecting the last adapter position brings the list to its end, which is where the next page
     * is requested; settle lets that request finish.
     */
    private static void scrollToEnd(ListView list) {
        list.setSelection(list.getAdapter().getCount() - 1);
        settle();
    }

    @Test
    public void newsPagesTwentyAtATimeAndARowOpensTheNews() {
        HomeAcivity home = homeWithDrawerItem(R.id.news);
        ListView list = waitForFragment(home, NewsListFragment.class).getView().findViewById(R.id.listview_news);
        waitUntil("first page", () -> list.getAdapter().getCount() == 20);
        scrollToEnd(list);
        // With 25 news rows, the first request brings 20 and the second brings the remaining 5. A
        // third scroll must not ask again, because a page shorter than 20 marks the end, so the
        // "No more record found" toast never shows.
        waitUntil("second page", () -> list.getAdapter().getCount() == 25);
        scrollToEnd(list);
        settle();
        assertEquals(25, list.getAdapter().getCount());
        assertFalse("no third request after a short page", ShadowToast.showedToast("No more record found"));

        // Row 0 is the newest item, id 25, with its date shown as month-day-year and its time in
        // 12-hour form.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("01-25-2024 12:48 PM", ((TextView) row.findViewById(R.id.news_date_tv)).getText() + " "
                + ((TextView) row.findViewById(R.id.news_time_tv)).getText());
        list.performItemClick(row, 0, 0);
        View news = waitForFragment(home, NewsFragment.class).getView();
        Map<Integer, String> shown = new LinkedHashMap<>();
        for (int id : new int[] {R.id.news_title_tv, R.id.news_content_tv, R.id.news_date_tv, R.id.news_time_tv}) {
            shown.put(id, ((TextView) news.findViewById(id)).getText().toString());
        }
        // The detail screen must show the title and content of news row 25, with the date and time
        // in the same form as the list row.
        Map<String, Object> newest = backend.table("news").byId(25);
        assertEquals(newest.get("news_title"), shown.get(R.id.news_title_tv));
        assertEquals(newest.get("news_content"), shown.get(R.id.news_content_tv));
        assertEquals("01-25-2024", shown.get(R.id.news_date_tv));
        assertEquals("12:48 PM", shown.get(R.id.news_time_tv));
    }

    /** The shown rows as "name:button text". */
    private static String rows(HomeAcivity home) {
        // Reads the laid-out children rather than the adapter, so only rows actually placed in the
        // list count.
        ListView list = waitForFragment(home, ActivateFragment.class).getView().findViewById(R.id.listview_activate);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            out.append(((TextView) row.findViewById(R.id.name_tv)).getText()).append(':')
                    .append(((TextView) row.findViewById(R.id.activate_button)).getText()).append(' ');
        }
        return out.toString().trim();
    }

    @Test
    public void aListOfOneMemberFinishesLoading() {
        HomeAcivity home = homeWithDrawerItem(R.id.activet);
        // Only users row 1 exists, so one row comes back. The list's isLoading field, read by
        // reflection, must then be false, so a single-row result does not leave the list waiting
        // for more.
        waitUntil("the admin", () -> rows(home).equals("Admin:Deactivate"));
        settle();
        assertFalse(ReflectionHelpers.<Boolean>getField(shown(home).getView().findViewById(R.id.listview_activate), "isLoading"));
    }

    @Test
    public void adminSearchesAMemberAndFlipsTheActiveFlag() {
        member(backend, "Sara Khan", "sara@mail.example", 2);
        // Omar's map is set inactive here and read again at the end, so the test relies on it
        // being the stored row.
        Map<String, Object> omar = member(backend, "Omar Farooq", "omar@mail.example", 1);
        omar.put("active", 0);
        HomeAcivity home = homeWithDrawerItem(R.id.activet);
        waitUntil("members", () -> rows(home).equals("Admin:Deactivate Sara Khan:Deactivate Omar Farooq:Activate"));

        Fragment screen = shown(home);
        ((EditText) screen.getView().findViewById(R.id.search_members_edittext)).setText("OMAR");
        screen.getView().findViewById(R.id.search_online_btn).performClick();
        waitUntil("search", () -> rows(home).equals("Omar Farooq:Activate"));

        ListView list = screen.getView().findViewById(R.id.listview_activate);
        // Tapping Activate on the only search result sets Omar's active flag to 1. The screen is
        // then replaced by a new fragment instance, which reloads the full list and now shows
        // Deactivate for Omar.
        list.getChildAt(0).findViewById(R.id.activate_button).performClick();
        waitForToast("Done");
        waitUntil("reloaded", () -> shown(home) != screen
                && rows(home).equals("Admin:Deactivate Sara Khan:Deactivate Omar Farooq:Deactivate"));
        assertEquals(1, omar.get("active"));
    }
}
