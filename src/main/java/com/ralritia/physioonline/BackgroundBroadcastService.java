package com.ralritia.physioonline;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BackgroundBroadcastService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
