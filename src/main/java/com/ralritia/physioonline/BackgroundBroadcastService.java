/*
 * Started as a Service, it runs a Handler loop that reads the signed-in member's id every 10
 * seconds, keeps the server's online flag in step with that id, and fetches new chat messages and
 * discussion posts. onlineId remembers the id last marked online, so a change of member or a
 * sign-out first marks the old id offline. onDestroy stops the loop and marks the last id offline.
 * AsyncGetNotifications gathers the entries in the background, and notifyUser then posts each one
 * on the main thread, tagged by kind and numbered by message or post id.
 */
package com.ralritia.physioonline;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs while the app is in use: keeps the signed-in member marked online (offline again when it stops or the member
 * signs out) and every few seconds asks for their new chat messages and new discussion posts, each shown as a
 * notification that opens SplashActivity with "notification" ("chat" / "post") and "notify_id" (sender / post id).
 */
public class BackgroundBroadcastService extends Service {

    /**
     * On API 26 and later a notification needs a channel; onCreate creates this one before the
     * first round runs.
     */
    static final String CHANNEL_ID = "physio_notifications";

    Context mContext;
    Handler mHandler;
    Runnable mNotifyPoll;
    /**
     * -1 means this service has marked nobody online; the same value from getLogedInID is treated
     * as signed out.
     */
    int onlineId = -1;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Messages and discussions",
                    NotificationManager.IMPORTANCE_DEFAULT);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }

        // The Handler is created on the thread running onCreate, the main thread, so every round
        // runs there and can start AsyncTasks.
        mHandler = new Handler();
        mNotifyPoll = new Runnable() {
            @Override
            public void run() {
                // read on every round: footer logouts sign out without stopping the service
                int id = new SplashActivity().getLogedInID(mContext).getUserId();
                // Example: with onlineId 5, a sign-out (id -1) sets member 5 to "0" and makes
                // onlineId -1; a later sign-in as 8 sets member 8 to "1". execute() queues tasks
                // on AsyncTask's shared serial executor, so the offline call is sent before the
                // online one.
                if (id != onlineId) {
                    if (onlineId != -1)
                        new AsyncSetOnlineStatus(onlineId, "0").execute();
                    if (id != -1)
                        new AsyncSetOnlineStatus(id, "1").execute();
                    onlineId = id;
                }
                // Nothing is fetched while no member is signed in.
                if (id != -1)
                    new AsyncGetNotifications(id).execute();
                // Each round reschedules itself, so rounds keep coming until onDestroy removes the
                // callback.
                mHandler.postDelayed(this, 10000);
            }
        };
        // The first round runs at once rather than after 10 seconds.
        mHandler.post(mNotifyPoll);
    }

    @Override
    public void onDestroy() {
        // The loop stops first so that no later round can mark the member online again.
        mHandler.removeCallbacks(mNotifyPoll);
        if (onlineId != -1)
            new AsyncSetOnlineStatus(onlineId, "0").execute();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service can only be started, not bound.
        return null;
    }

    /** Shows one notification; its tap opens SplashActivity with the flag and id, which pass on to HomeAcivity. */
    private void notifyUser(String flag, int id, String notifyId, String title, String text) {
        Intent intent = new Intent(mContext, SplashActivity.class);
        // the action keeps a chat's and a post's PendingIntent of the same number apart
        intent.setAction(flag);
        intent.putExtra("notification", flag);
        intent.putExtra("notify_id", notifyId);
        // The request code (id) together with the action keeps PendingIntents apart.
        // FLAG_UPDATE_CURRENT refreshes the extras of a matching one, and FLAG_IMMUTABLE is
        // required on API 31 and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // A message or post returned again in a later round reuses the same tag and id, so it
        // replaces its notification instead of adding a second one.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(R.drawable.profile_icon)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(flag, id, builder.build());
    }

    class AsyncSetOnlineStatus extends AsyncTask<String, Integer, String> {
        int id;
        String status;

        AsyncSetOnlineStatus(int id, String status) {
            this.id = id;
            this.status = status;
        }

        @Override
        public String doInBackground(String... args) {
            // The answer is ignored, since this task has no onPostExecute.
            return SignInActivity.post(User.set_online_status_url, "id", Integer.toString(id), "status", status);
        }
    }

    /** Asks who sent the member new messages, then for those messages, then for new posts; notifies each. */
    class AsyncGetNotifications extends AsyncTask<String, Integer, ArrayList<String[]>> {
        int id;

        AsyncGetNotifications(int id) {
            this.id = id;
        }

        @Override
        public ArrayList<String[]> doInBackground(String... args) {
            // each entry: flag, notification id (message or post), notify_id (sender or post), title, text
            ArrayList<String[]> found = new ArrayList<>();
            try {
                // A null answer skips the chat step; the posts request still runs.
                String senders = SignInActivity.post(User.get_chat_user_notify_url, "id", Integer.toString(id));
                if (senders != null) {
                    JSONArray jSenders = new JSONObject(senders).getJSONArray("server_response");
                    for (int i = 0; i < jSenders.length(); i++) {
                        JSONObject sender = jSenders.getJSONObject(i);
                        String messages = SignInActivity.post(User.get_chat_notify_url, "id", Integer.toString(id),
                                "user_id", Integer.toString(sender.getInt("id")));
                        // A null answer for one sender skips only that sender.
                        if (messages == null)
                            continue;
                        JSONArray jArray = new JSONObject(messages).getJSONArray("server_response");
                        for (int j = 0; j < jArray.length(); j++) {
                            JSONObject json_data = jArray.getJSONObject(j);
                            // A message of type 1 is shown as a file; otherwise its text is shown.
                            String text = json_data.getInt("type") == 1 ? "sent you a file" : json_data.getString("message");
                            found.add(new String[]{"chat", Integer.toString(json_data.getInt("message_id")),
                                    Integer.toString(sender.getInt("id")), "New message from " + sender.getString("name"), text});
                        }
                    }
                }
                String posts = SignInActivity.post(User.get_discussion_notify_url, "id", Integer.toString(id));
                if (posts != null) {
                    JSONArray jArray = new JSONObject(posts).getJSONArray("server_response");
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject json_data = jArray.getJSONObject(i);
                        String postId = Integer.toString(json_data.getInt("post_id"));
                        found.add(new String[]{"post", postId, postId,
                                "New discussion by " + json_data.getString("post_by_name"), json_data.getString("post_title")});
                    }
                }
            } catch (JSONException e) {
                // One try surrounds every step. Malformed JSON stops the gathering but keeps the
                // entries found so far, and an error in the chat step also skips the posts
                // request.
                e.printStackTrace();
            }
            return found;
        }

        @Override
        public void onPostExecute(ArrayList<String[]> found) {
            for (String[] item : found) {
                // Runs on the main thread. item[1] always comes from Integer.toString, so parsing
                // it cannot fail.
                notifyUser(item[0], Integer.parseInt(item[1]), item[2], item[3], item[4]);
            }
        }
    }
}
