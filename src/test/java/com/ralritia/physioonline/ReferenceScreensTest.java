/*
 * Drives the home screen's drawer through Robolectric to check the reference screens. Each drawer
 * item must open its fragment, list rows must open documents, chats or profiles, and surveys must
 * store their answers and open a report. setUp signs in a type-2 member through the TestSupport
 * helpers and builds a fresh home screen before every test. Lists fill in the background, so the
 * helpers wait for row counts before clicking, and they click rows built from the adapter. Both
 * tests that swap a backend handler or a system property put it back in a finally block.
 */
package com.ralritia.physioonline;

import static com.ralritia.physioonline.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import java.net.ServerSocket;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The screens reached from the drawer that nothing else opens. */
@RunWith(RobolectricTestRunner.class)
public class ReferenceScreensTest {

    private Backend backend;
    /**
     * The signed-in member's row; its id is what mine filters the answers table by.
     */
    private Map<String, Object> me;
    private HomeAcivity home;

    @Before
    public void setUp() {
        backend = backend();
        me = member(backend, "Sara Khan", "sara@mail.example", 2);
        signIn(me);
        home = home();
    }

    /**
     * Picks a drawer item by menu id and returns the fragment the home screen shows right after,
     * without waiting for any data that fragment loads.
     */
    private Fragment open(int item) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return shown(home);
    }

    /**
     * Waits for at least `rows` rows rather than exactly that many, since the adapter fills in the
     * background; the caller only needs the row it will click to exist.
     */
    private static ListView list(Fragment f, int id, int rows) {
        ListView list = (ListView) f.getView().findViewById(id);
        waitUntil(rows + " rows", () -> list.getAdapter().getCount() >= rows);
        return list;
    }

    /**
     * Builds the row view from the adapter with no view to reuse, then clicks it with the position
     * also passed as the row id; the returned view lets the caller read the texts that row shows.
     */
    private static View click(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
        return row;
    }

    @Test
    public void everyNewDrawerItemOpensItsScreen() {
        // Sixteen menu ids, each paired with the fragment class it must show; the order matters,
        // because the back check below expects the screen opened just before the last item.
        Object[][] items = {{R.id.discussions, DiscussionListFragment.class},
                {R.id.my_discussions, DiscussionMyListFragment.class}, {R.id.gallery, GalleryListFragment.class},
                {R.id.doctors, DoctorsDirectoryFragment.class}, {R.id.textbooks, TextBooksListFragment.class},
                {R.id.guidelines, GuidelinesListFragment.class}, {R.id.prepare, PrepareListFragment.class},
                {R.id.surveys, SurveyListFragment.class}, {R.id.uptodate, UptodateFragment.class},
                {R.id.journal, OnlineJournalFragment.class}, {R.id.drugs, DrugsFragment.class},
                {R.id.interactions, DrugInteractionsFragment.class}, {R.id.procedures, ProceduresFragment.class},
                {R.id.mom, MOMFragment.class}, {R.id.live, LiveLearningFragment.class}, {R.id.about, AboutFragment.class}};
        for (Object[] item : items) {
            assertEquals(item[1], open((Integer) item[0]).getClass());
        }
        // Lets pending work finish, so the back press acts on a settled back stack.
        settle();
        // One back from About must return to the live-learning screen picked just before it, which
        // shows each drawer pick is kept on the back stack.
        home.onBackPressed();
        assertEquals(LiveLearningFragment.class, shown(home).getClass());
    }

    @Test
    public void aReadingListRowOpensItsDocument() {
        // The three reading lists share one list id and one document screen, so a single loop
        // covers them; tables[i] and items[i] must stay paired by index.
        String[] tables = {"textbooks", "guidelines", "prepare"};
        int[] items = {R.id.textbooks, R.id.guidelines, R.id.prepare};
        for (int i = 0; i < 3; i++) {
            List<Map<String, Object>> docs = backend.table(tables[i]).rows();
            // Clicking the last row rather than the first checks that later rows map to their own
            // document.
            int last = docs.size() - 1;
            ListView rows = list(open(items[i]), R.id.listview_online_members, docs.size());
            TextView name = (TextView) click(rows, last).findViewById(R.id.file_name_tv);
            assertEquals(docs.get(last).get("name"), name.getText().toString());
            // Every reading list opens TextBooksFragment, whose web view must load the url stored
            // on the clicked row.
            WebView page = (WebView) waitForFragment(home, TextBooksFragment.class).getView().findViewById(R.id.webView);
            assertEquals(docs.get(last).get("url"), shadowOf(page).getLastLoadedUrl());
        }
    }

    /** Answers the survey's three questions; `beforeReport` runs once the last answer is stored, before the report is asked for. */
    private void answerAll(int position, int[] options, Runnable beforeReport) throws InterruptedException {
        // The survey at list position p is counted below as survey id p + 1, so position 0 is
        // survey 1; the list must show p + 1 rows before the click.
        click(list(open(R.id.surveys), R.id.listview_survey, position + 1), position);
        SurveyFragment survey = waitForFragment(home, SurveyFragment.class);
        TextView number = (TextView) survey.getView().findViewById(R.id.question_no_textview);
        // options hold 1-based choices, so option 2 clicks two_radio at index 1.
        int[] radios = {R.id.one_radio, R.id.two_radio, R.id.three_radio, R.id.four_radio};
        for (int i = 0; i < 3; i++) {
            String shown = (i + 1) + ")";
            // A question is answered only once its number shows, for example "2)" for the second,
            // so a click never lands on the previous question.
            waitUntil("question " + shown, () -> number.getText().toString().equals(shown));
            survey.getView().findViewById(radios[options[i] - 1]).performClick();
            survey.getView().findViewById(R.id.next_btn).performClick();
        }
        // Polls for up to 500 × 10 ms, about five seconds, until the member has three stored
        // answers for this survey; it does not fail on timeout and leaves that to the caller's
        // asserts.
        for (int i = 0; i < 500 && mine(position + 1) < 3; i++) {
            Thread.sleep(10);
        }
        // Runs between the last stored answer and the report request, so a test can change the
        // data or the network the report will see.
        beforeReport.run();
        waitForToast("Congrats You have Completed Survey Successfully");
        settle();
    }

    /**
     * Counts the signed-in member's answers with that survey id; the equals check only matches a
     * survey_id held as an Integer.
     */
    private long mine(int survey) {
        return backend.table("answers").where("member_id", me.get("id")).stream()
                .filter(a -> a.get("survey_id").equals(survey)).count();
    }

    @Test
    public void anAnsweredSurveyIsStoredAndOpensItsReport() throws Exception {
        // An answer from another member (id 99) choosing option 2 on question 1 of survey 1, so
        // the report counts two participants.
        backend.table("answers").insert(Backend.row("survey_id", 1, "question_id", 1, "member_id", 99, "answer", 2));
        answerAll(0, new int[] {2, 1, 4}, () -> { });
        // Only this member's rows are counted, so the extra row leaves the total at exactly three.
        assertEquals(3, mine(1));
        // Only this member answered question 3, so its single row holds option 4.
        assertEquals(4, backend.table("answers").where("question_id", 3).get(0).get("answer"));

        // startNext follows the report screen the finished survey started.
        Activity report = startNext(home, SurveyReport.class);
        assertEquals("2", ((TextView) report.findViewById(R.id.part_noo)).getText().toString());
        ListView rows = (ListView) report.findViewById(R.id.survey_list);
        assertEquals(3, rows.getAdapter().getCount());
        View first = rows.getAdapter().getView(0, null, rows);
        assertEquals(backend.table("questions").byId(1).get("question_content"),
                ((TextView) first.findViewById(R.id.question_tv)).getText().toString());
        // Both answers to question 1 picked option 2, the inserted one and this member's first
        // choice, so option 1 shows 0 and option 2 shows 2.
        assertEquals("0", ((TextView) first.findViewById(R.id.option1_tv)).getText().toString());
        assertEquals("2", ((TextView) first.findViewById(R.id.option2_tv)).getText().toString());
    }

    /** The alerts shown with that message (any message when null). */
    private static long alerts(String text) {
        // Counts every shown dialog of the support AlertDialog type; a null text skips the message
        // check.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof android.support.v7.app.AlertDialog
                && (text == null || text.equals(((TextView) d.findViewById(android.R.id.message)).getText().toString())))
                .count();
    }

    @Test
    public void anEmptyOrFailedReportOpensNothingAndAlertsOnce() throws Exception {
        // The survey at position 1 (id 2) is answered, then all its questions are deleted before
        // the report is asked for, so the report has nothing to show.
        answerAll(1, new int[] {1, 1, 1}, () -> {
            for (Map<String, Object> q : backend.table("questions").where("survey_id", 2)) {
                backend.table("questions").delete((Integer) q.get("id"));
            }
        });
        // An empty report must open no screen and show no alert.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(0, alerts(null));

        // The current proxy port, kept so finally can put it back.
        String port = System.getProperty("http.proxyPort");
        int offline;
        // Binding to port 0 takes a free port; closing the socket leaves nothing listening there,
        // so HTTP sent through it cannot connect.
        try (ServerSocket free = new ServerSocket(0)) {
            offline = free.getLocalPort();
        }
        try {
            // The proxy port is switched only after the answers are stored, so the survey itself
            // succeeds and only the report request fails.
            answerAll(0, new int[] {1, 1, 1}, () -> System.setProperty("http.proxyPort", String.valueOf(offline)));
            waitUntil("the alert", () -> alerts("Network Error. Please try again") > 0);
            // settle gives any repeated alert time to appear, so the count below proves the error
            // is shown exactly once.
            settle();
            assertEquals(1, alerts("Network Error. Please try again"));
            assertNull(shadowOf(home).getNextStartedActivity());
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    /** Searches the members by name; the list then shows that many rows. */
    private static ListView search(Fragment f, String name, int rows) {
        ((EditText) f.getView().findViewById(R.id.search_members_edittext)).setText(name);
        f.getView().findViewById(R.id.search_online_btn).performClick();
        ListView list = (ListView) f.getView().findViewById(R.id.listview_online_members);
        // Waits for an exact count, so a list still holding rows from the previous search fails
        // this wait.
        waitUntil(rows + " rows", () -> list.getAdapter().getCount() == rows);
        return list;
    }

    @Test
    public void membersSearchFindsAMemberWhoseRowOpensTheChat() {
        // Omar, type 2, is the search target; Hina, type 1, is a second member whose name does not
        // match.
        Map<String, Object> omar = member(backend, "Omar Farooq", "omar@mail.example", 2);
        member(backend, "Hina Malik", "hina@mail.example", 1);
        // The discussions screen's footer icon leads to the online members list.
        open(R.id.discussions).getView().findViewById(R.id.disclaimer_icon_footer_view).performClick();
        OnlineMembersFragment members = waitForFragment(home, OnlineMembersFragment.class);
        settle();
        // The lower-case query must still match Omar Farooq.
        search(members, "omar", 1);
        search(members, "nobody", 0);
        // Searching again after an empty result checks the list refills; the clicked row must open
        // a chat addressed to Omar.
        click(search(members, "omar", 1), 0);
        // The recipient arrives as a serialized User under the argument key recipent.
        User recipient = (User) waitForFragment(home, ChatFragment.class).getArguments().getSerializable("recipent");
        assertEquals(omar.get("id"), recipient.getUserId());
        assertEquals("Omar Farooq", recipient.getUserName());
    }

    @Test
    public void aDoctorsDirectoryRowOpensTheReadOnlyProfile() {
        Map<String, Object> omar = member(backend, "Omar Farooq", "omar@mail.example", 2);
        // The city and phone set here must come back as the profile's address and phone.
        omar.put("city", "Lahore");
        omar.put("phone", "0300 1234567");
        Fragment doctors = open(R.id.doctors);
        // Waits for the full list first, so the empty search below starts from loaded rows.
        list(doctors, R.id.listview_online_members, 2);
        search(doctors, "nobody", 0);
        // This button brings the full list back after the empty search.
        doctors.getView().findViewById(R.id.online_members_button).performClick();
        // The admin, then Omar: the signed-in member is left out.
        click(list(doctors, R.id.listview_online_members, 2), 1);
        Intent profile = nextStarted(home);
        assertEquals(EditProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The directory opens the profile with hidden set to 1; the default 0 makes a missing
        // extra fail.
        assertEquals(1, profile.getIntExtra("hidden", 0));
        User shown = (User) profile.getSerializableExtra("object");
        assertEquals(omar.get("id"), shown.getUserId());
        assertEquals("Omar Farooq", shown.getUserName());
        assertEquals("Lahore", shown.getAddress());
        assertEquals("0300 1234567", shown.getPhone());
    }

    @Test
    public void aWebReferenceScreenLoadsItsPage() {
        WebView page = (WebView) open(R.id.drugs).getView().findViewById(R.id.webView);
        // The drugs item loads a fixed page straight into its web view.
        assertEquals("https://reference.medscape.com/drugs/cardiovascular", shadowOf(page).getLastLoadedUrl());
        // The MOM screen's contact footer opens the video lectures.
        open(R.id.mom).getView().findViewById(R.id.contact_icon_footer_view).performClick();
        WebView lectures = (WebView) waitForFragment(home, VideoLectureFragment.class).getView().findViewById(R.id.webView);
        // A page finishing on another site must not run any script.
        shadowOf(lectures).getWebViewClient().onPageFinished(lectures, "http://elsewhere.example/");
        assertNull("no login script on another site", shadowOf(lectures).getLastEvaluatedJavascript());
        // The page it loaded finishing must run a script.
        shadowOf(lectures).getWebViewClient().onPageFinished(lectures, shadowOf(lectures).getLastLoadedUrl());
        assertNotNull(shadowOf(lectures).getLastEvaluatedJavascript());
    }

    @Test
    public void aReadingListRowWithoutItsUrlShowsTheRowsBeforeItAndAlerts() {
        // Replaces the guidelines list handler with two rows, the second lacking its url.
        backend.register("get_guidelines_list.php", f -> "{\"server_response\":[{\"name\":\"A\",\"url\":\"a\"},{\"name\":\"B\"}]}");
        try {
            ListView rows = (ListView) open(R.id.guidelines).getView().findViewById(R.id.listview_online_members);
            // Only the row before the broken one is shown.
            waitUntil("the row before it", () -> rows.getChildCount() == 1);
            assertEquals("Something went wrong. please try agian", dialogMessage());
        } finally {
            // Puts back a handler that lists the guidelines table by name and url, so later
            // requests see the usual list.
            backend.register("get_guidelines_list.php", f -> Backend.list(backend.table("guidelines").rows(), "name", "url"));
        }
    }
}
