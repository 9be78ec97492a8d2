/*
 * Runs one background thread that posts the discussion id to the comments-list URL every
 * SYNC_INTERVAL milliseconds and broadcasts each non-null answer. A new start command first
 * retires any running thread, so only the latest discussion is polled. A start without an id just
 * stops polling, and onDestroy stops it too.
 */
package com.ralritia.physioonline;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;


/**
 * Polls the comments of one discussion ("commentRequest") while it runs and broadcasts each whole
 * answer as "commentResponse" to DiscussionFragment.CommentRequestReceiver.
 */
public class CommentRequestService extends Service {

    /**
     * Milliseconds slept between requests, so each round takes about three seconds plus the
     * request time.
     */
    private static final int SYNC_INTERVAL = 3000;

    // the polling thread of the latest start; an older thread ends when it is no longer this one
    private volatile Thread syncThread;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String discussionId = intent != null ? intent.getStringExtra("commentRequest") : null;
        stopSync();
        if (discussionId != null) {
            final String id = discussionId;
            syncThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Clearing or replacing syncThread ends this loop at the next check, even when
                    // the interrupt arrived during the request rather than the sleep.
                    while (syncThread == Thread.currentThread()) {
                        String result = SignInActivity.post(User.get_comments_list_url, "discussion_id", id);
                        // The check is repeated after the request, because a restart while the
                        // post was running would otherwise broadcast an answer for the previous
                        // discussion.
                        if (result != null && syncThread == Thread.currentThread()) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(DiscussionFragment.CommentRequestReceiver.PROCESS_RESPONSE);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra("commentResponse", result);
                            sendBroadcast(broadcastIntent);
                        }
                        try {
                            Thread.sleep(SYNC_INTERVAL);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            });
            syncThread.start();
        }
        // With START_NOT_STICKY, the system does not restart the service on its own once it is
        // killed.
        return START_NOT_STICKY;
    }

    private void stopSync() {
        Thread old = syncThread;
        syncThread = null;
        if (old != null) {
            old.interrupt();
        }
    }

    @Override
    public void onDestroy() {
        stopSync();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
