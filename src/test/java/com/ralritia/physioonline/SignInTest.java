/*
 * Walks the sign-in flows through Robolectric: the Start screen's role pick, sign-up through the
 * disclaimer into home, sign-in, refused input, the reset-code path for a forgotten password and
 * logout from a footer. Each test gets its backend in setUp; members made with member sign in with
 * the password secret1. The signed-in user is read back through SplashActivity.getLogedInID, whose
 * email is "logout" when nobody is signed in. Screens are followed with startNext, and alerts and
 * mail are polled for because replies arrive in the background.
 */
package com.ralritia.physioonline;

import static com.ralritia.physioonline.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import backend.Backend;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Sign up, sign in, wrong password, forgot password, and the footers' logout. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private Backend backend;

    @Before
    public void setUp() {
        backend = backend();
    }

    /** The sign-in screen that the Start screen opens for the picked role. */
    private SignInActivity fromStart(boolean patient) {
        // The Start screen begins on the doctor role, so only a patient needs a click.
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        if (patient) {
            start.findViewById(R.id.patient).performClick();
        }
        start.findViewById(R.id.start_btn).performClick();
        return startNext(start, SignInActivity.class);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Sign-in tests pass an empty name, since only email and password count there.
     */
    private static void fill(Activity screen, String name, String email, String password) {
        type(screen, R.id.name_edittext, name);
        type(screen, R.id.email_edittext, email);
        type(screen, R.id.password_edittext, password);
    }

    /** Waits for an alert with that text. */
    private static void alert(String text) {
        // Looks only at the latest dialog; the null checks cover a moment with no dialog yet or a
        // dialog without a message view.
        waitUntil("alert " + text, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView m = d == null ? null : (TextView) d.findViewById(android.R.id.message);
            return m != null && text.equals(m.getText().toString());
        });
    }

    private Map<String, Object> account(String email) {
        // Throws if no user has that email, so it is called only once the account must exist.
        return backend.table("users").where("email", email).get(0);
    }

    @Test
    public void signUpAsPatientPassesTheDisclaimerIntoHome() {
        SignInActivity screen = fromStart(true);
        fill(screen, "Ali Raza", "ali@mail.example", "pass12");
        screen.findViewById(R.id.sign_up_button).performClick();
        Disclaimer disclaimer = startNext(screen, Disclaimer.class);
        // The sign-in screen finishes once it hands over to the disclaimer.
        assertTrue(screen.isFinishing());

        Map<String, Object> row = account("ali@mail.example");
        // A patient sign-up stores type 1, an account not yet active, and the password as typed.
        assertEquals(1, Backend.num(row.get("type")));
        assertEquals(0, Backend.num(row.get("active")));
        assertEquals("pass12", row.get("password"));
        // A SplashActivity made only to read the user stored on the device.
        User stored = new SplashActivity().getLogedInID(context());
        assertEquals(Backend.num(row.get("id")), stored.getUserId());
        assertEquals("Ali Raza", stored.getUserName());
        // The welcome mail goes out in the background, so the outbox is polled.
        waitUntil("welcome mail", () -> backend.outbox().stream().anyMatch(m -> m.to.equals("ali@mail.example")));

        disclaimer.findViewById(R.id.disclaim_check).performClick();
        HomeAcivity home = startNext(disclaimer, HomeAcivity.class);
        // Accepting as a patient opens the patient main screen.
        assertTrue(shown(home) instanceof MainPatFragment);
    }

    @Test
    public void signUpAsPhysiotherapistOpensTheAddressListFirst() {
        SignInActivity screen = fromStart(false);
        fill(screen, "Dr Hina", "hina@mail.example", "pass12");
        screen.findViewById(R.id.sign_up_button).performClick();
        Disclaimer disclaimer = startNext(screen, Disclaimer.class);
        // Without the patient click the account is type 2, which opens the address list first.
        assertEquals(2, Backend.num(account("hina@mail.example").get("type")));

        disclaimer.findViewById(R.id.disclaim_check).performClick();
        HomeAcivity home = startNext(disclaimer, HomeAcivity.class);
        assertTrue(shown(home) instanceof AddressListFragment);
    }

    @Test
    public void signInToAnExistingAccount() {
        Map<String, Object> sara = member(backend, "Sara Khan", "sara@mail.example", 2);
        SignInActivity screen = fromStart(false);
        fill(screen, "", "sara@mail.example", "secret1");
        screen.findViewById(R.id.sign_in_button).performClick();
        HomeAcivity home = startNext(screen, HomeAcivity.class);
        assertTrue(screen.isFinishing());
        // The signed-in id must be the existing member's, not a new row.
        assertEquals(sara.get("id"), new SplashActivity().getLogedInID(context()).getUserId());
        assertTrue(shown(home) instanceof MainFragment);
    }

    @Test
    public void wrongInputIsRefusedAndNothingStored() {
        member(backend, "Sara Khan", "sara@mail.example", 2);
        SignInActivity screen = fromStart(true);
        // Both fields are still empty here.
        screen.findViewById(R.id.sign_in_button).performClick();
        alert("Enter Email and Password");
        fill(screen, "", "sara@mail.example", "secret1");
        // Email and password without a name are refused on sign-up.
        screen.findViewById(R.id.sign_up_button).performClick();
        alert("Enter Name, Email and Password");

        type(screen, R.id.password_edittext, "wrong");
        screen.findViewById(R.id.sign_in_button).performClick();
        alert("Wrong Email or Password");
        // A failed sign-in leaves nobody stored.
        assertEquals("logout", new SplashActivity().getLogedInID(context()).getUserEmail());

        fill(screen, "Sara Again", "sara@mail.example", "other1");
        screen.findViewById(R.id.sign_up_button).performClick();
        alert("This Email is already registered");
        // Sara plus the one row the backend starts with: the duplicate sign-up stored nothing.
        assertEquals(2, backend.table("users").size());

        type(screen, R.id.email_edittext, "nobody@mail.example");
        screen.findViewById(R.id.forgot_password).performClick();
        alert("This Email is not registered");
        // An unknown email sends no mail, opens no screen and keeps the sign-in screen open.
        assertTrue(backend.outbox().isEmpty());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
        assertEquals("logout", new SplashActivity().getLogedInID(context()).getUserEmail());

        // Opened with no extras (after a logout), sign-up is a patient's.
        screen = Robolectric.buildActivity(SignInActivity.class).setup().get();
        fill(screen, "Omar", "omar@mail.example", "pass12");
        screen.findViewById(R.id.sign_up_button).performClick();
        startNext(screen, Disclaimer.class);
        // No role extra gives type 1.
        assertEquals(1, Backend.num(account("omar@mail.example").get("type")));
    }

    @Test
    public void forgotPasswordThroughToSigningInWithTheNewOne() {
        member(backend, "Sara Khan", "sara@mail.example", 2);
        SignInActivity screen = fromStart(false);
        type(screen, R.id.email_edittext, "sara@mail.example");
        screen.findViewById(R.id.forgot_password).performClick();
        ResetCodeActivity codeScreen = startNext(screen, ResetCodeActivity.class);
        // The reset code is the first run of six digits in the mail body.
        Matcher mailed = Pattern.compile("\\d{6}").matcher(backend.outbox().get(0).body);
        assertTrue(mailed.find());
        assertEquals("sara@mail.example", backend.outbox().get(0).to);
        String code = mailed.group();

        // Types a code sure to differ from the mailed one; typing alone triggers the check, with
        // no button pressed.
        type(codeScreen, R.id.code_editText, code.equals("000000") ? "111111" : "000000");
        waitForToast("Incorrect Code");
        // The right code opens the new-password screen.
        type(codeScreen, R.id.code_editText, code);
        ResetPasswordActivity reset = startNext(codeScreen, ResetPasswordActivity.class);

        type(reset, R.id.password_editText, "newpass1");
        type(reset, R.id.confirm_password_editText, "newpass2");
        reset.findViewById(R.id.reset_button).performClick();
        alert("Passwords do not match");
        // A mismatch leaves the stored password unchanged.
        assertEquals("secret1", account("sara@mail.example").get("password"));
        type(reset, R.id.confirm_password_editText, "newpass1");
        reset.findViewById(R.id.reset_button).performClick();
        SignInActivity again = startNext(reset, SignInActivity.class);

        // After the reset the old password must be refused and the new one accepted.
        fill(again, "", "sara@mail.example", "secret1");
        again.findViewById(R.id.sign_in_button).performClick();
        alert("Wrong Email or Password");
        type(again, R.id.password_edittext, "newpass1");
        again.findViewById(R.id.sign_in_button).performClick();
        startNext(again, HomeAcivity.class);
    }

    @Test
    public void footerLogoutOpensTheSignInScreenSignedOut() {
        signIn(member(backend, "Sara Khan", "sara@mail.example", 2));
        HomeAcivity home = home();
        // Puts the doctors directory in the content area, a screen whose footer has a logout icon.
        home.getFragmentManager().beginTransaction()
                .replace(R.id.content_home_acivity, new DoctorsDirectoryFragment()).commit();
        shown(home).getView().findViewById(R.id.logout_icon_footer_view).performClick();
        SignInActivity screen = startNext(home, SignInActivity.class);
        assertTrue(home.isFinishing());
        assertEquals("logout", new SplashActivity().getLogedInID(context()).getUserEmail());

        fill(screen, "", "sara@mail.example", "secret1");
        screen.findViewById(R.id.sign_in_button).performClick();
        // nextStarted gives the intent without starting home, so its type extra can be checked;
        // Sara is type 2.
        Intent toHome = nextStarted(screen);
        assertEquals(HomeAcivity.class.getName(), toHome.getComponent().getClassName());
        assertEquals(2, toHome.getIntExtra("type", 0));
    }
}
