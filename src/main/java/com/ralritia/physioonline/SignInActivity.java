package com.ralritia.physioonline;

import android.support.v7.app.AppCompatActivity;

public class SignInActivity extends AppCompatActivity {
}
