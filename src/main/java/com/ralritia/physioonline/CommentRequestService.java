package com.ralritia.physioonline;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Polls the comments of one discussion ("commentRequest") while it runs and broadcasts each whole
 * answer as "commentResponse" to DiscussionFragment.CommentRequestReceiver.
 */
public class CommentRequestService extends Service {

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
                    while (syncThread == Thread.currentThread()) {
                        String result = getComments(id);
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
        return START_NOT_STICKY;
    }

    private void stopSync() {
        Thread old = syncThread;
        syncThread = null;
        if (old != null) {
            old.interrupt();
        }
    }

    private String getComments(String discussionId) {
        try {
            URL url = new URL(User.get_comments_list_url);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setDoInput(true);
            OutputStream outputStream = httpURLConnection.getOutputStream();
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
            String data = URLEncoder.encode("discussion_id", "UTF-8") + "=" + URLEncoder.encode(discussionId, "UTF-8");
            bufferedWriter.write(data);
            bufferedWriter.flush();
            bufferedWriter.close();
            outputStream.close();

            InputStream inputStream = httpURLConnection.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "iso_8859_1"));
            StringBuilder sb = new StringBuilder();
            String JSON_STRING;
            while ((JSON_STRING = bufferedReader.readLine()) != null) {
                sb.append(JSON_STRING + "\n");
            }

            bufferedReader.close();
            inputStream.close();
            httpURLConnection.disconnect();
            return sb.toString().trim();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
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
