/*
 * Application subclass whose onCreate starts AccountKit once, before any activity of the app
 * starts.
 */
package com.ralritia.physioonline;

import android.app.Application;

import com.facebook.accountkit.AccountKit;

public class MyApplication extends Application
{
    @Override
    public void onCreate()
    {
        super.onCreate();

        AccountKit.initialize(getApplicationContext());
    }
}
