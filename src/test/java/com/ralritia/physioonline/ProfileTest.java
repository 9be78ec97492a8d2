/*
 * Checks the member's own profile screen, reached from the drawer, and another member's read-only
 * profile, reached from a discussion. FIELDS fixes the order of the eight text fields, and texts
 * reads them in that order, so expected arrays and the column list line up by index. Each test
 * signs in as a newly added type-2 member whose backend row map is checked after the app writes.
 * The locally stored User, read back through getLogedInID, must change or stay as the backend
 * does.
 */
package com.ralritia.physioonline;

import static com.ralritia.physioonline.TestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import backend.Backend;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The own profile (fields, picture) and another member's profile, read-only. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * The order matches the columns name, phone, specialty, city, designation, dob, pmdc and cnic.
     * So address_edittext holds the city, and designation_edittext is stored as the User's intro.
     */
    private static final int[] FIELDS = {R.id.name_edittext, R.id.phone_edittext, R.id.specialty_edittext,
            R.id.address_edittext, R.id.designation_edittext, R.id.dob_edittext, R.id.pmdc_edittext, R.id.cnic_edittext};

    private Backend backend;
    private Map<String, Object> sara;

    @Before
    public void setUp() {
        backend = backend();
        sara = member(backend, "Sara Khan", "sara@mail.example", 2);
        signIn(sara);
    }

    /**
     * Opens home, taps the drawer's profile entry and returns the EditProfileActivity that the tap
     * started.
     */
    private EditProfileActivity openOwnProfile() {
        HomeAcivity home = home();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.profile, 0);
        return startNext(home, EditProfileActivity.class);
    }

    private static String[] texts(Activity a) {
        String[] out = new String[FIELDS.length];
        for (int i = 0; i < FIELDS.length; i++) {
            out[i] = ((EditText) a.findViewById(FIELDS[i])).getText().toString();
        }
        return out;
    }

    @Test
    public void editOwnProfileFromTheDrawer() {
        HomeAcivity home = home();
        EditProfileActivity edit = openOwnProfile();
        // A newly added member has only a name, so the other seven fields start empty.
        assertArrayEquals(new String[] {"Sara Khan", "", "", "", "", "", "", ""}, texts(edit));
        String[] values = {"Sara K. Ali", "0300-1234567", "Sports", "Lahore", "Senior physiotherapist", "1990-05-04",
                "PMDC-77", "35202-1234567-8"};
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) edit.findViewById(FIELDS[i])).setText(values[i]);
        }
        edit.findViewById(R.id.female_radio).performClick();
        edit.findViewById(R.id.contineu_profile_button).performClick();
        waitForToast("Profile Updated Successfully");
        // A successful save closes the edit screen.
        assertTrue(edit.isFinishing());

        // Each value must land in its column of Sara's backend row, and the female radio must be
        // stored as gender Female.
        String[] columns = {"name", "phone", "specialty", "city", "designation", "dob", "pmdc", "cnic"};
        for (int i = 0; i < columns.length; i++) {
            assertEquals(values[i], sara.get(columns[i]));
        }
        assertEquals("Female", sara.get("gender"));
        // The locally stored user must carry the same values in FIELDS order, while id, type,
        // email and active stay as they were.
        User stored = new SplashActivity().getLogedInID(context());
        assertArrayEquals(values, new String[] {stored.getUserName(), stored.getPhone(), stored.getSpeciality(),
                stored.getAddress(), stored.getIntro(), stored.getDob(), stored.getPmdc(), stored.getCnin()});
        assertEquals("Female", stored.getGender());
        assertEquals((int) (Integer) sara.get("id"), stored.getUserId());
        assertEquals(2, stored.getUserType());
        assertEquals("sara@mail.example", stored.getUserEmail());
        assertEquals(1, stored.getActive());

        // Reopening the profile shows the saved values and gender. The home screen's picture area
        // then passes a User carrying the new name as its "object" extra.
        EditProfileActivity again = openOwnProfile();
        assertArrayEquals(values, texts(again));
        assertTrue(((RadioButton) again.findViewById(R.id.female_radio)).isChecked());
        home.findViewById(R.id.picture_layout).performClick();
        assertEquals(values[0], ((User) nextStarted(home).getSerializableExtra("object")).getUserName());
    }

    @Test
    public void changeThePicture() throws Exception {
        EditProfileActivity edit = openOwnProfile();
        edit.findViewById(R.id.profile_image_view).performClick();
        // The picture tap starts a chooser wrapping a pick intent. It is answered below with a URI
        // whose content is registered on the shadow content resolver.
        ShadowActivity.IntentForResult chooser = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        byte[] picture = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4, 5};
        Uri uri = Uri.parse("content://gallery.example/pictures/face.png");
        shadowOf(edit.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(picture));
        shadowOf(edit).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(uri));
        waitForToast("Picture Updated Successfully");

        // The stored pic is an upload URL ending in the picked file's name, and fetching it must
        // give back exactly the registered bytes. The local user gets the same pic but keeps its
        // name.
        String url = (String) sara.get("pic");
        assertTrue(url, url.startsWith("http://files.example/uploads/") && url.endsWith("face.png"));
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(picture, in.readAllBytes());
        }
        assertEquals(url, new SplashActivity().getLogedInID(context()).getPic());
        assertEquals("Sara Khan", new SplashActivity().getLogedInID(context()).getUserName());
    }

    @Test
    public void anotherMembersProfileFromADiscussionIsReadOnly() {
        Map<String, Object> omar = member(backend, "Omar Malik", "omar@mail.example", 2);
        omar.put("specialty", "Neuro");
        omar.put("city", "Karachi");
        omar.put("designation", "Consultant");
        omar.put("gender", "Male");
        omar.put("pmdc", "PMDC-12");
        // The posts row and the Post built from it share id, author id and text. The Post reaches
        // DiscussionFragment under the "discussion" key, and the fragment is placed directly
        // rather than through the drawer.
        Map<String, Object> row = backend.table("posts").insert(Backend.row("post_category", "General",
                "post_title", "Knee rehab", "post_content", "Which protocol?", "post_by_id", omar.get("id"),
                "post_by_name", "Omar Malik", "post_by_pic", "", "post_date", "2024-03-01 10:00:00"));
        Post post = new Post();
        post.setPostId(String.valueOf(row.get("id")));
        post.setPostById((Integer) omar.get("id"));
        post.setPostTitle("Knee rehab");
        post.setPostContent("Which protocol?");
        post.setPostByName("Omar Malik");
        post.setPostDate("2024-03-01 10:00:00");
        Bundle args = new Bundle();
        args.putSerializable("discussion", post);
        DiscussionFragment discussion = new DiscussionFragment();
        discussion.setArguments(args);

        HomeAcivity home = home();
        home.getFragmentManager().beginTransaction().replace(R.id.content_home_acivity, discussion).commit();
        // Tapping the author's name opens EditProfileActivity for Omar rather than for the
        // signed-in member.
        shown(home).getView().findViewById(R.id.post_by_name_tv).performClick();
        EditProfileActivity profile = startNext(home, EditProfileActivity.class);

        // The fields Omar has no value for, which are phone, dob and cnic, show empty.
        assertArrayEquals(new String[] {"Omar Malik", "", "Neuro", "Karachi", "Consultant", "", "PMDC-12", ""},
                texts(profile));
        // Every field and the gender radio are disabled, the save button is gone and the picture
        // has no click listener, so this screen offers no way to write.
        for (int id : FIELDS) {
            assertFalse(profile.findViewById(id).isEnabled());
        }
        RadioButton male = (RadioButton) profile.findViewById(R.id.male_radio);
        assertTrue(male.isChecked());
        assertFalse(male.isEnabled());
        assertEquals(View.GONE, profile.findViewById(R.id.contineu_profile_button).getVisibility());
        assertFalse(profile.findViewById(R.id.profile_image_view).hasOnClickListeners());
    }

    @Test
    public void emptyNameUnknownUserAndNoPictureAreRefused() {
        EditProfileActivity edit = openOwnProfile();
        ((EditText) edit.findViewById(R.id.name_edittext)).setText("  ");
        edit.findViewById(R.id.contineu_profile_button).performClick();
        assertEquals("Enter Data Correctly", dialogMessage());
        assertEquals("Sara Khan", sara.get("name"));

        edit.findViewById(R.id.profile_image_view).performClick();
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        waitForToast("You haven't picked any picture");

        // Deleting Sara's users row makes the next save fail, so the failure alert shows, the
        // screen stays open and the local name is unchanged.
        backend.table("users").delete((Integer) sara.get("id"));
        ((EditText) edit.findViewById(R.id.name_edittext)).setText("Sara K. Ali");
        edit.findViewById(R.id.contineu_profile_button).performClick();
        waitUntil("the failure alert", () -> "Something went wrong .. please try again".equals(dialogMessage()));
        assertFalse(edit.isFinishing());
        assertEquals("Sara Khan", new SplashActivity().getLogedInID(context()).getUserName());
    }
}
