/*
 * Robolectric tests of chat between members, the background service's notifications and the online
 * flag, run against the Backend replacement. setUp creates one member of each type. Each test
 * signs one in and drives HomeAcivity, ChatFragment or BackgroundBroadcastService. Chat rows are
 * found by drawing every adapter position afresh and matching their text, so message order is not
 * checked. Notifications are read from the shadow NotificationManager, and their content intents
 * are started through SplashActivity to check where a tap leads.
 */
package com.ralritia.physioonline;

import static com.ralritia.physioonline.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/** Chat with a member (text and file), notifications of new messages and posts, online status. */
@RunWith(RobolectricTestRunner.class)
public class ChatAndNotificationsTest {

    private Backend backend;
    private Map<String, Object> ali, bina;

    @Before
    public void setUp() {
        backend = backend();
        ali = member(backend, "Ali Raza", "ali@mail.example", 2);
        bina = member(backend, "Bina Shah", "bina@mail.example", 1);
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    /** Whether a row of the chat shows that text, as the list draws it. */
    private static boolean shows(Fragment chat, String content) {
        ListView list = chat.getView().findViewById(R.id.listview_chat);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView row = list.getAdapter().getView(i, null, list).findViewById(R.id.chat_content_tv);
            if (row.getText().toString().equals(content)) return true;
        }
        return false;
    }

    private static void send(Fragment chat, String message) {
        ((EditText) chat.getView().findViewById(R.id.write_message_edittext)).setText(message);
        chat.getView().findViewById(R.id.send_message_btn).performClick();
    }

    /**
     * Clicks attach, then hands the home activity the given result for the picker intent it
     * started, as if the user had picked or cancelled. Taking that intent removes it from the
     * started queue, so call this once per attach.
     */
    private static void pickFile(Activity home, Fragment chat, int result, Uri file) {
        chat.getView().findViewById(R.id.attach_file_imageView).performClick();
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), result, new Intent().setData(file));
    }

    private static NotificationManager notifications() {
        return (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The one notification the user sees. */
    private static Notification only() {
        assertEquals(1, shadowOf(notifications()).size());
        return shadowOf(notifications()).getAllNotifications().get(0);
    }

    @Test
    public void twoMembersExchangeATextAndAFile() throws Exception {
        // Set on the live row before the list loads, so the online members list includes Bina.
        bina.put("online", 1);
        signIn(ali);
        HomeAcivity aliHome = home();
        aliHome.getFragmentManager().beginTransaction().replace(R.id.content_home_acivity, new OnlineMembersFragment()).commit();
        ListView members = waitForFragment(aliHome, OnlineMembersFragment.class).getView().findViewById(R.id.listview_online_members);
        waitUntil("Bina online", () -> members.getAdapter().getCount() == 1);
        members.performItemClick(null, 0, 0);
        ChatFragment aliChat = waitForFragment(aliHome, ChatFragment.class);
        assertEquals("Bina Shah", text(aliChat, R.id.recipent_name_tv));

        send(aliChat, "Hello Bina");
        waitUntil("Ali's text", () -> shows(aliChat, "Hello Bina"));
        Uri file = Uri.parse("content://media/external/file/plan.txt");
        // The shadow resolver returns these bytes when the app opens this URI.
        shadowOf(aliHome.getContentResolver()).registerInputStream(file, new ByteArrayInputStream("exercise plan".getBytes()));
        pickFile(aliHome, aliChat, Activity.RESULT_OK, file);
        assertEquals("Upload File ?", dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The uploaded file is listed as 1_plan.txt. Its stored message has type 1 and holds a URL
        // that serves the same bytes back.
        waitUntil("Ali's file", () -> shows(aliChat, "1_plan.txt"));
        String url = (String) backend.table("messages").where("type", 1).get(0).get("message");
        try (InputStream in = new URL(url).openStream()) {
            assertEquals("exercise plan", new String(in.readAllBytes()));
        }

        signIn(bina);
        // Builds the same launch a chat notification makes: member type 1, notification "chat",
        // and the sender's id as a string under notify_id.
        Intent opened = new Intent(context(), HomeAcivity.class).putExtra("type", 1)
                .putExtra("notification", "chat").putExtra("notify_id", String.valueOf(ali.get("id")));
        HomeAcivity binaHome = Robolectric.buildActivity(HomeAcivity.class, opened).setup().get();
        ChatFragment binaChat = waitForFragment(binaHome, ChatFragment.class);
        waitUntil("Ali's text and file at Bina", () -> text(binaChat, R.id.recipent_name_tv).equals("Ali Raza")
                && shows(binaChat, "Hello Bina") && shows(binaChat, "1_plan.txt"));

        send(binaChat, "Hi Ali");
        waitUntil("Bina's reply", () -> shows(binaChat, "Hi Ali"));
        // Advances the main looper five seconds so the timed work of Ali's still-open chat runs
        // and can show the reply.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitUntil("Bina's reply at Ali", () -> shows(aliChat, "Hi Ali"));
    }

    @Test
    public void emptyTextSendsNothingAndFailuresAreShown() {
        signIn(ali);
        HomeAcivity home = home();
        User recipent = new User();
        recipent.setUserId((Integer) bina.get("id"));
        recipent.setUserName("Bina Shah");
        ChatFragment chat = new ChatFragment();
        Bundle args = new Bundle();
        args.putSerializable("recipent", recipent);
        chat.setArguments(args);
        home.getFragmentManager().beginTransaction().replace(R.id.content_home_acivity, chat).commit();
        waitForFragment(home, ChatFragment.class);

        // Text that is only spaces counts as empty, so no message is stored.
        send(chat, "   ");
        settle();
        assertEquals(0, backend.table("messages").size());

        // A cancelled pick with no data leads to the "haven't picked" toast.
        pickFile(home, chat, Activity.RESULT_CANCELED, null);
        waitForToast("You haven't picked any file");

        // With the recipient deleted the send fails at the backend; the app shows Connection
        // Failed and stores no message.
        backend.table("users").delete((Integer) bina.get("id"));
        send(chat, "Still there?");
        waitForToast("Connection Failed");
        assertEquals(0, backend.table("messages").size());
    }

    @Test
    public void aNewMessageNotifiesAndItsTapOpensTheChatWithTheSender() {
        signIn(bina);
        // notified 0 marks the message as not yet notified, so the service's round picks it up.
        backend.table("messages").insert(Backend.row("from_id", ali.get("id"), "to_id", bina.get("id"),
                "message", "Are you free today?", "type", 0, "date", Backend.now(), "notified", 0));
        // startCommand(0, 1) passes no flags and start id 1.
        Robolectric.buildService(BackgroundBroadcastService.class).create().startCommand(0, 1);
        waitUntil("a notification", () -> shadowOf(notifications()).size() == 1);
        Notification notification = only();
        assertEquals("New message from Ali Raza", shadowOf(notification).getContentTitle());
        assertEquals("Are you free today?", shadowOf(notification).getContentText());

        // dismissed, it does not come back: only what is new since the last round is notified
        notifications().cancelAll();
        backend.table("messages").insert(Backend.row("from_id", ali.get("id"), "to_id", bina.get("id"),
                "message", "Call me", "type", 0, "date", Backend.now(), "notified", 0));
        // Ten seconds of looper time lets the service's next round run and find the second
        // message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitUntil("the second message", () -> shadowOf(notifications()).size() > 0);
        assertEquals("Call me", shadowOf(only()).getContentText());

        // getSavedIntent gives the intent held by the PendingIntent, which is then used as
        // SplashActivity's launch intent, as a tap would.
        Intent tapped = shadowOf(only().contentIntent).getSavedIntent();
        Activity splash = Robolectric.buildActivity(SplashActivity.class, tapped).setup().get();
        ChatFragment chat = waitForFragment(startNext(splash, HomeAcivity.class), ChatFragment.class);
        waitUntil("the chat with Ali", () -> text(chat, R.id.recipent_name_tv).equals("Ali Raza")
                && shows(chat, "Are you free today?") && shows(chat, "Call me"));
    }

    @Test
    public void aNewPostByAnotherMemberNotifiesAndItsTapOpensTheDiscussion() {
        signIn(bina);
        // Bina's own post is inserted as well, yet exactly one notification, for Ali's post, is
        // expected, so members are not told of their own posts.
        for (Map<String, Object> by : new Map[] {bina, ali}) {
            backend.table("posts").insert(Backend.row("post_category", "all", "post_title", "Knee pain by " + by.get("name"),
                    "post_content", "Any advice?", "post_pic_a", "", "post_pic_b", "", "post_pic_c", "", "post_pic_d", "",
                    "post_by_name", by.get("name"), "post_by_pic", "", "post_date", Backend.now(), "post_by_id", by.get("id"),
                    "post_by_specialty", ""));
        }
        Robolectric.buildService(BackgroundBroadcastService.class).create().startCommand(0, 1);
        waitUntil("a notification", () -> shadowOf(notifications()).size() == 1);
        assertEquals("Knee pain by Ali Raza", shadowOf(only()).getContentText());

        Intent tapped = shadowOf(only().contentIntent).getSavedIntent();
        Activity splash = Robolectric.buildActivity(SplashActivity.class, tapped).setup().get();
        DiscussionFragment discussion = waitForFragment(startNext(splash, HomeAcivity.class), DiscussionFragment.class);
        waitUntil("the post", () -> text(discussion, R.id.post_title_tv).equals("Knee pain by Ali Raza"));
    }

    @Test
    public void homeMarksTheUserOnlineAndLogoutOffline() {
        signIn(ali);
        HomeAcivity home = home();
        // Home starts the service, but Robolectric only records the start, so the test builds the
        // service from that same intent.
        Intent started = shadowOf(home).getNextStartedService();
        ServiceController<BackgroundBroadcastService> service =
                Robolectric.buildService(BackgroundBroadcastService.class, started).create().startCommand(0, 1);
        waitUntil("Ali online", () -> Backend.num(ali.get("online")) == 1);

        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.logout, 0);
        // Logout must stop the same service component that home started.
        assertEquals(started.getComponent(), shadowOf(home).getNextStoppedService().getComponent());
        // Robolectric only records the stop, so the service is destroyed by hand; the offline flag
        // is awaited on the live row afterwards.
        service.destroy();
        waitUntil("Ali offline", () -> Backend.num(ali.get("online")) == 0);
    }
}
