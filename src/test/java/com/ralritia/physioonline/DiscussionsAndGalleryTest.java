/*
 * Robolectric tests of the discussion lists, a discussion's comments and the gallery, all run by a
 * physiotherapist who is signed in during setUp. show swaps a list fragment into a fresh
 * HomeAcivity. titles reads the Post items the adapter holds, so order and paging are checked on
 * data, not on drawn rows. Opening a discussion starts CommentRequestService: openFirst builds it
 * by hand from the recorded intent and keeps it in a field, and the @After hook destroys it so it
 * does not outlive the test. Picked files go through the shadow content resolver and the
 * activity's pending result, and uploads are fetched back over their stored URL.
 */
package com.ralritia.physioonline;

import static com.ralritia.physioonline.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/** Discussions and the gallery. */
@RunWith(RobolectricTestRunner.class)
public class DiscussionsAndGalleryTest {

    private Backend backend;
    private Map<String, Object> me;
    private HomeAcivity home;
    /**
     * Only openFirst sets this; tests that never open a discussion leave it null, which
     * stopService checks for.
     */
    private ServiceController<CommentRequestService> service;

    @Before
    public void setUp() {
        backend = backend();
        me = member(backend, "Ali Raza", "ali@mail.example", 2);
        signIn(me);
    }

    @After
    public void stopService() {
        if (service != null) service.destroy();
    }

    /**
     * home is reassigned on each call, so every helper that reads it uses the latest activity.
     */
    private void show(Fragment screen) {
        home = home();
        home.getFragmentManager().beginTransaction().replace(R.id.content_home_acivity, screen).commit();
        shown(home);
    }

    /**
     * Inserts a post and then the given number of comments on it, which sets up the comment counts
     * that the most-discussed order ranks by.
     */
    private Map<String, Object> post(String title, String date, Object byId, int comments) {
        Map<String, Object> p = backend.table("posts").insert(Backend.row("post_title", title, "post_content", "About " + title,
                "post_date", date, "post_by_id", byId, "post_by_name", "Dr. Hina Shah", "post_by_specialty", "Sports rehab"));
        for (int i = 0; i < comments; i++) comment(p, "Comment " + i, 0);
        return p;
    }

    private void comment(Map<String, Object> post, String text, Object byId) {
        // comment_type becomes 1 for any text containing a slash, so a URL seeds a file comment
        // and plain text seeds type 0.
        backend.table("comments").insert(Backend.row("discussion_id", post.get("id"), "comment_content", text,
                "comment_by_name", "Dr. Hina Shah", "comment_date", "2024-05-01 10:00:00", "comment_type", text.contains("/") ? 1 : 0, "comment_by_id", byId));
    }

    private void gallery(String pic) {
        // Every gallery row has the title "Spine model" and the same date, so a search for "spine"
        // matches them all.
        backend.table("gallery").insert(Backend.row("post_title", "Spine model", "post_pic_a", pic, "post_date", "2024-01-01 09:00:00"));
    }

    private ListView list() {
        return shown(home).getView().findViewById(R.id.listview_discussion);
    }

    private List<String> titles() {
        List<String> out = new ArrayList<>();
        // Reads items rather than views, so it counts every loaded row, including rows scrolled
        // out of sight.
        for (int i = 0; i < list().getAdapter().getCount(); i++) out.add(((Post) list().getAdapter().getItem(i)).getPostTitle());
        return out;
    }

    /** The picker the screen opened returns a file with this content. */
    private void pick(String uri, String content) {
        Uri picked = Uri.parse(uri);
        shadowOf(home.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(content.getBytes()));
        // Answers the activity's latest startActivityForResult, so pick must follow the click that
        // opened a picker.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(picked));
    }

    private static String bytesAt(Object url) throws Exception {
        return new String(new URL((String) url).openStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void type(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    private static void waitForDialog(String message) {
        // Matches the latest dialog's message view exactly; while no dialog exists the wait simply
        // goes on.
        waitUntil("dialog " + message, () -> ShadowDialog.getLatestDialog() != null
                && message.equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message)));
    }

    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Opens the first listed discussion and runs the comment service it started, as Android would. */
    private DiscussionFragment openFirst() {
        waitUntil("the list", () -> list().getAdapter().getCount() > 0);
        list().performItemClick(list().getAdapter().getView(0, null, list()), 0, 0);
        DiscussionFragment discussion = waitForFragment(home, DiscussionFragment.class);
        Intent started = shadowOf(home).getNextStartedService();
        while (!started.getComponent().getClassName().endsWith("CommentRequestService")) started = shadowOf(home).getNextStartedService();
        // Robolectric only records started services, so this one is built and started here from
        // the recorded intent; without it no comment would arrive.
        service = Robolectric.buildService(CommentRequestService.class, started).create().startCommand(0, 1);
        return discussion;
    }

    private View commentRow(DiscussionFragment discussion, String text) {
        ListView comments = discussion.getView().findViewById(R.id.listview_comments);
        // The one-element array lets the lambda hand the matched row out, because locals it
        // captures must be effectively final.
        View[] row = new View[1];
        waitUntil("comment " + text, () -> {
            for (int i = 0; i < comments.getAdapter().getCount(); i++) {
                row[0] = comments.getAdapter().getView(i, null, comments);
                // contains, not equals, lets a file comment be found by its file name alone, such
                // as plan.txt.
                if (text(row[0], R.id.comment_content_tv).contains(text)) return true;
            }
            return false;
        });
        return row[0];
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void createdDiscussionIsFirstUnderNewest() throws Exception {
        // Dated 2020, so a new discussion dated now sorts above it in the newest order.
        post("Knee rehab plan", "2020-01-01 10:00:00", 5, 0);
        show(new DiscussionListFragment());
        waitUntil("the list", () -> titles().size() == 1);
        home.findViewById(R.id.fab_createDiscussion).performClick();
        View form = waitForFragment(home, CreateDiscussionFragment.class).getView();
        type(form, R.id.title_edittext, "Shoulder pain after surgery");
        type(form, R.id.content_edittext, "Which exercises help?");
        // Only picture slot b gets a file, so slot a must be stored empty and slot b must hold the
        // uploaded bytes.
        form.findViewById(R.id.pic_b_image_view).performClick();
        pick("content://media.example/images/xray.png", "xray bytes");
        form.findViewById(R.id.upload_discussion_button).performClick();

        waitForToast("Discussion Posted Successfully");
        waitUntil("the list again", () -> shown(home) instanceof DiscussionListFragment && titles().size() == 2);
        assertEquals("Shoulder pain after surgery", titles().get(0));
        // Row 1 is the second one inserted, the post the form created.
        Map<String, Object> stored = backend.table("posts").rows().get(1);
        assertEquals(me.get("id"), stored.get("post_by_id"));
        assertEquals("Ali Raza", stored.get("post_by_name"));
        assertEquals("", stored.get("post_pic_a"));
        assertEquals("xray bytes", bytesAt(stored.get("post_pic_b")));
    }

    @Test
    public void mostDiscussedPutsTenCommentsAboveNine() {
        // Both posts share one date. The newest order is expected to list Nine replies first, and
        // most discussed must rank ten comments above nine.
        post("Ten replies", "2024-01-01 09:00:00", 5, 10);
        post("Nine replies", "2024-01-01 09:00:00", 5, 9);
        show(new DiscussionListFragment());
        waitUntil("the newest list, the later of one second first", () -> titles().size() == 2);
        assertEquals("Nine replies", titles().get(0));
        home.findViewById(R.id.most_discussed_discussion_button).performClick();
        waitUntil("the most discussed list", () -> titles().size() == 2);
        assertEquals(List.of("Ten replies", "Nine replies"), titles());
        assertEquals("Ten replies", text(list().getAdapter().getView(0, null, list()), R.id.discussion_title_tv));
    }

    @Test
    public void nextPagesLoadInPlaceUnderBothOrders() {
        // 25 posts make one full page of 20 and a second page of 5.
        for (int i = 0; i < 25; i++) post("Post " + i, "2024-01-01 09:00:00", 5, 0);
        show(new DiscussionListFragment());
        waitUntil("page one", () -> titles().size() == 20);
        // Selecting the last loaded row reaches the end of the list, which triggers loading the
        // next page.
        list().setSelection(19);
        waitUntil("page two", () -> titles().size() == 25);
        settle();
        // After more rows load, the list must stay where it was: the first visible position stays
        // past 0 instead of jumping to the top.
        assertTrue(list().getFirstVisiblePosition() > 0);
        home.findViewById(R.id.most_discussed_discussion_button).performClick();
        waitUntil("most discussed page one", () -> titles().size() == 20);
        // Switching to most discussed starts again from the top.
        assertEquals(0, list().getFirstVisiblePosition());
        list().setSelection(19);
        waitUntil("most discussed page two", () -> titles().size() == 25);
    }

    @Test
    public void commentArrivesThroughTheService() {
        post("Hamstring strain", "2024-01-01 09:00:00", 5, 0);
        show(new DiscussionListFragment());
        DiscussionFragment discussion = openFirst();
        EditText box = discussion.getView().findViewById(R.id.write_comment_edittext);
        box.setText("Try eccentric loading");
        shadowOf(home).setCurrentFocus(box);
        discussion.getView().findViewById(R.id.submit_comment_btn).performClick();

        View row = commentRow(discussion, "Try eccentric loading");
        assertEquals("Ali Raza", text(row, R.id.comment_by_name_tv));
        // A plain text comment keeps the download button gone.
        assertEquals(View.GONE, row.findViewById(R.id.download_file_btn).getVisibility());
        // The box is cleared once the comment is sent.
        assertEquals("", box.getText().toString());
        // Leaving the discussion must unregister its CommentRequestReceiver from the application.
        home.getFragmentManager().popBackStackImmediate();
        assertTrue(shadowOf(home.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(r -> r.broadcastReceiver instanceof DiscussionFragment.CommentRequestReceiver));
    }

    @Test
    public void attachedFileDownloadsFromItsComment() throws Exception {
        // A file comment whose URL has nothing to serve, used below to bring up the
        // failed-download dialog.
        comment(post("Home exercise plans", "2024-01-01 09:00:00", 5, 0), "http://files.example/uploads/0_gone.txt", 0);
        show(new DiscussionListFragment());
        DiscussionFragment discussion = openFirst();
        discussion.getView().findViewById(R.id.attach_file_imageView).performClick();
        pick("content://files.example/docs/plan.txt", "Ten squats daily");
        waitForDialog("Upload File ?");
        yes();

        View row = commentRow(discussion, "plan.txt");
        assertEquals(View.VISIBLE, row.findViewById(R.id.download_file_btn).getVisibility());
        row.findViewById(R.id.download_file_btn).performClick();
        waitForDialog("Are you sure to download file?");
        yes();
        waitForDialog("File Downloaded Successfully");
        // Row 0 is the seeded gone.txt comment and row 1 is the uploaded one.
        String url = (String) backend.table("comments").rows().get(1).get("comment_content");
        // The file is saved in external storage under GynaeApp with the URL's last path segment as
        // its name; a URL ending /uploads/3_plan.txt gives GynaeApp/3_plan.txt.
        String name = "GynaeApp/" + url.substring(url.lastIndexOf("/") + 1);
        assertEquals("Ten squats daily", Files.readString(new File(Environment.getExternalStorageDirectory(), name).toPath()));
        commentRow(discussion, "gone.txt").findViewById(R.id.download_file_btn).performClick();
        waitForDialog("Are you sure to download file?");
        yes();
        waitForDialog("Download Failed. Please try again");
    }

    @Test
    public void authorsNameOpensTheirProfile() {
        Map<String, Object> hina = member(backend, "Dr. Hina Shah", "hina@mail.example", 2);
        // Extra fields put on the live member row, so the profile intent can be checked to carry
        // them.
        hina.put("phone", "0300 1234567");
        hina.put("even_contact", "042 7654321");
        comment(post("Ankle sprain", "2024-01-01 09:00:00", hina.get("id"), 0), "Ice first", hina.get("id"));
        show(new DiscussionListFragment());
        DiscussionFragment discussion = openFirst();
        assertEquals("Sports rehab", text(discussion.getView(), R.id.post_by_speciality_tv));

        commentRow(discussion, "Ice first").findViewById(R.id.comment_by_name_tv).performClick();
        Intent profile = nextStarted(home);
        assertEquals(EditProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The profile opens with the hidden extra set to 1 and the author as a serialized User
        // under object.
        assertEquals(1, profile.getIntExtra("hidden", 0));
        assertEquals("Dr. Hina Shah", ((User) profile.getSerializableExtra("object")).getUserName());
        assertEquals("0300 1234567", ((User) profile.getSerializableExtra("object")).getPhone());
    }

    @Test
    public void longPressDeletesFromMyDiscussionsWithoutOpeningIt() {
        post("My old question", "2024-01-01 09:00:00", me.get("id"), 0);
        show(new DiscussionMyListFragment());
        waitUntil("my list", () -> titles().size() == 1);
        // Lets the list lay out, so getChildAt(0) returns a drawn row that has a size.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View row = list().getChildAt(0);
        // The touch point is the middle of the first row, in the list's own coordinates.
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // held: a long press
        // The up comes a second after the down at the same point. The delete dialog must appear
        // while the list stays on screen, as the next check confirms.
        list().dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, x, y, 0));

        waitForDialog("Are Your Sure to Delete this Discussion ?");
        assertTrue(shown(home) instanceof DiscussionMyListFragment);
        yes();
        waitForDialog("Discussion Deleted Successfully");
        // Reloading a list that is now empty gives the "No more record found" toast.
        waitForToast("No more record found");
        assertEquals(0, titles().size());
        assertEquals(0, backend.table("posts").size());
    }

    @Test
    public void addedGalleryPictureIsListedAndFound() throws Exception {
        gallery("");
        show(new GalleryListFragment());
        waitUntil("the gallery", () -> titles().size() == 1);
        home.findViewById(R.id.fab_createDiscussion).performClick();
        View form = waitForFragment(home, CreateGalleryFragment.class).getView();
        type(form, R.id.title_edittext, "Knee brace fitting");
        form.findViewById(R.id.gallery_image_view).performClick();
        pick("content://media.example/images/brace.jpg", "brace bytes");
        form.findViewById(R.id.upload_gallery_button).performClick();

        waitForToast("Picture Uploaded Successfully");
        waitUntil("the gallery again", () -> shown(home) instanceof GalleryListFragment && titles().size() == 2);
        assertEquals("Knee brace fitting", titles().get(0));
        Map<String, Object> stored = backend.table("gallery").rows().get(1);
        assertEquals("Ali Raza", stored.get("post_by_name"));
        assertEquals("brace bytes", bytesAt(stored.get("post_pic_a")));

        // The search for "brace" must leave only the new picture, since the seeded one is titled
        // "Spine model".
        type(shown(home).getView(), R.id.search_members_edittext, "brace");
        home.findViewById(R.id.search_online_btn).performClick();
        waitUntil("the search", () -> titles().equals(List.of("Knee brace fitting")));
    }

    @Test
    public void gallerySearchPagesOn() {
        // All 25 pictures match "spine", so the search pages like the unfiltered list: 20 rows,
        // then 5.
        for (int i = 0; i < 25; i++) gallery("");
        show(new GalleryListFragment());
        waitUntil("the gallery", () -> titles().size() == 20);
        type(shown(home).getView(), R.id.search_members_edittext, "spine");
        home.findViewById(R.id.search_online_btn).performClick();
        waitUntil("the search", () -> titles().size() == 20);
        list().setSelection(19);
        waitUntil("its second page", () -> titles().size() == 25);
        settle();
        assertEquals(25, titles().size());
    }

    @Test
    public void galleryPictureOpensZoomed() {
        gallery("http://files.example/uploads/spine.png");
        show(new GalleryListFragment());
        waitUntil("the gallery", () -> titles().size() == 1);
        // Tapping a picture opens PicDisplayActivity with its URL in the "url" extra, shown in a
        // zoomable ImageViewTouch.
        list().performItemClick(list().getAdapter().getView(0, null, list()), 0, 0);
        PicDisplayActivity zoom = startNext(home, PicDisplayActivity.class);
        assertEquals("http://files.example/uploads/spine.png", zoom.getIntent().getStringExtra("url"));
        assertTrue(zoom.findViewById(R.id.image_view) instanceof ImageViewTouch);
    }

    @Test
    public void galleryPictureIsRequired() {
        show(new GalleryListFragment());
        home.findViewById(R.id.fab_createDiscussion).performClick();
        View form = waitForFragment(home, CreateGalleryFragment.class).getView();
        type(form, R.id.title_edittext, "No picture yet");
        // With a title but no picture picked, the upload is refused with the error dialog.
        form.findViewById(R.id.upload_gallery_button).performClick();
        assertEquals("Enter Data Correctly", dialogMessage());
        // Pending work is settled before counting rows, so a late insert would still show up in
        // the count.
        settle();
        assertEquals(0, backend.table("gallery").size());
    }
}
