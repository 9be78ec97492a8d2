/*
 * Robolectric tests that open HomeAcivity or QrScannerFragment for a signed-in member and talk to
 * the in-memory backend over HTTP. setUp runs before each test: it resets the backend's tables,
 * outbox and seed, inserts one member of type 2 and stores that member as the signed-in user, so
 * home() opens for them. Each test reaches a screen through the drawer, a footer icon or a started
 * intent. It waits for the app's background requests through TestSupport's polling helpers, then
 * checks both the screen and the backend's tables or outbox.
 */
package com.ralritia.physioonline;

import static com.ralritia.physioonline.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The video list, the feedback form and the web portal's QR link. */
@RunWith(RobolectricTestRunner.class)
public class VideosContactQrTest {

    private Backend backend;
    /**
     * The live row stored in the users table, so a put() on it also changes the backend's copy.
     */
    private Map<String, Object> member;

    @Before
    public void setUp() {
        backend = backend();
        member = member(backend, "Sara Khan", "sara@mail.example", 2);
        signIn(member);
    }

    /**
     * Fires the drawer menu item's selection as a tap would, without opening the drawer.
     */
    private static void drawer(HomeAcivity home, int item) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    @Test
    public void videosAreListedAndATappedOneOpens() {
        HomeAcivity home = home();
        drawer(home, R.id.videos);
        ListView list = waitForFragment(home, VideosFragment.class).getView().findViewById(R.id.listview_online_members);
        // The count and the texts checked below come from the seeded videos table, which reset()
        // reloads before each test.
        waitUntil("4 videos", () -> list.getAdapter().getCount() == 4);
        // Builds the second row (position 1) straight from the adapter, so the click below passes
        // the same view and position to the item listener.
        android.view.View row = list.getAdapter().getView(1, null, list);
        assertEquals("Lower back stretches", ((TextView) row.findViewById(R.id.online_name_tv)).getText().toString());
        assertEquals("Gentle stretches for everyday back stiffness.",
                ((TextView) row.findViewById(R.id.online_specialty_tv)).getText().toString());

        list.performItemClick(row, 1, 1);
        Intent view = nextStarted(home);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://videos.example/back-stretches.mp4"), view.getData());
    }

    @Test
    public void anEmptyVideoListSaysSoAndHomeLeadsAPatientBack() {
        // rows() returns a new list, so deleting from the table while looping over it is allowed.
        for (Map<String, Object> v : backend.table("videos").rows()) backend.table("videos").delete((Integer) v.get("id"));
        // Changing the type to 1 and signing in again stores the member as a patient, so home()
        // shows MainPatFragment.
        member.put("type", 1);
        signIn(member);
        HomeAcivity home = home();
        // In MainPatFragment this footer view opens VideosFragment, which the next line waits for.
        shown(home).getView().findViewById(R.id.logout_icon_footer_view).performClick();
        waitForFragment(home, VideosFragment.class);
        waitForToast("No Result Found");
        shown(home).getView().findViewById(R.id.home_icon_footer_view).performClick();
        // No wait here: shown() runs pending fragment transactions, so the switch back is checked
        // at once.
        assertTrue(shown(home) instanceof MainPatFragment);
    }

    @Test
    public void feedbackReachesTheInboxAndAnEmptyMessageIsRefused() {
        HomeAcivity home = home();
        drawer(home, R.id.feedback);
        android.view.View form = waitForFragment(home, ContactFragment.class).getView();
        EditText subject = form.findViewById(R.id.subject_edittext);
        EditText message = form.findViewById(R.id.message_edittext);
        subject.setText("App idea");
        message.setText("Please add exercise reminders.");
        form.findViewById(R.id.send_button).performClick();
        waitForToast("Message Sent Successfully");
        // Backend.mail() is the only way into the outbox, so one entry means exactly one request
        // reached the mail endpoint.
        assertEquals(1, backend.outbox().size());
        Backend.Mail mail = backend.outbox().get(0);
        assertEquals("feedback@physio.example", mail.to);
        assertEquals("App idea", mail.subject);
        assertTrue(mail.body, mail.body.contains("Please add exercise reminders.")
                && mail.body.contains("Sara Khan") && mail.body.contains("sara@mail.example"));
        // A successful send clears both fields.
        assertEquals("", subject.getText().toString());
        assertEquals("", message.getText().toString());

        // The message field is still empty from the clear above, so only the subject is filled.
        subject.setText("Only a subject");
        form.findViewById(R.id.send_button).performClick();
        assertEquals("Enter Data Correctly", dialogMessage());
        // settle() gives any request the click might have started time to land before the outbox
        // is counted again.
        settle();
        assertEquals(1, backend.outbox().size());
    }

    @Test
    public void aScannedCodeLinksTheAccountAndUnlinkRemovesIt() {
        HomeAcivity home = home();
        drawer(home, R.id.qr);
        // startNext fails unless the drawer started exactly this class, and then builds it with
        // that intent.
        QrScannerFragment qr = startNext(home, QrScannerFragment.class);
        qr.findViewById(R.id.scan_button).performClick();
        Intent scan = nextStarted(qr);
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        // Returns a scan result to the activity as a scanner app would, with the code in
        // SCAN_RESULT.
        shadowOf(qr).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "portal-token-42"));
        waitForToast("Linked Successfully");
        assertEquals(member.get("id"), backend.table("qr_links").where("code", "portal-token-42").get(0).get("user_id"));
        assertTrue(qr.isFinishing());

        // A new instance, since the first one finished after linking.
        qr = Robolectric.buildActivity(QrScannerFragment.class).setup().get();
        qr.findViewById(R.id.unlink_button).performClick();
        waitForToast("Unlinked Successfully");
        assertEquals(0, backend.table("qr_links").size());
        assertTrue(qr.isFinishing());
    }

    @Test
    public void withoutAScannerAppOrALinkTheUserIsTold() {
        QrScannerFragment qr = Robolectric.buildActivity(QrScannerFragment.class).setup().get();
        // With activity checking on, startActivity throws when nothing handles the scan intent, so
        // the app falls back to the dialog.
        shadowOf(qr.getApplication()).checkActivities(true);
        qr.findViewById(R.id.scan_button).performClick();
        assertEquals("No QR scanner app found", dialogMessage());

        // The reset backend holds no link for this member, so unlinking fails; the activity still
        // finishes.
        qr.findViewById(R.id.unlink_button).performClick();
        waitForToast("Something went wrong. Please try again");
        assertTrue(qr.isFinishing());
    }
}
