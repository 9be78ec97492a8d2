/*
 * Shows a start screen where the user picks the doctor or the patient role by tapping one of two
 * images, then opens SignInActivity with that choice. The two image listeners keep the field flag
 * and the on-screen highlight in step: the chosen image gets the blue border and its check mark,
 * and the other is dimmed with its mark hidden. The start button reads flag only when pressed and
 * passes it on as the boolean extra "doctor". Both startActivity overrides and finish call empty
 * hook methods after the framework call.
 */
package com.ralritia.physioonline;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class StartActivity extends AppCompatActivity {

    /**
     * True means doctor; it starts true so pressing start without tapping either image sends the
     * doctor choice.
     */
    boolean flag = true;
    ImageView imageView;
    Context mContext;
    ImageView doctorImageView,patientImageView;
    ImageView doctorSelect, patientSelect;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setVisibility(View.GONE);
        // Kept so the anonymous click listener can build its Intent, since this inside the
        // listener is the listener itself.
        mContext = this;
        Button btn = (Button) findViewById(R.id.start_btn);
        doctorImageView = (ImageView) findViewById(R.id.doctor);
        patientImageView = (ImageView) findViewById(R.id.patient);

        doctorSelect = (ImageView) findViewById(R.id.doctor_select);
        patientSelect = (ImageView) findViewById(R.id.patient_select);
        // Only the patient mark is hidden here; the doctor mark's starting visibility comes from
        // the layout, matching flag starting as true.
        patientSelect.setVisibility(View.INVISIBLE);

        // Each listener sets both marks and both borders, so exactly one role looks selected no
        // matter which was tapped before.
        doctorImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doctorSelect.setVisibility(View.VISIBLE);
                patientSelect.setVisibility(View.INVISIBLE);
                doctorImageView.setBackgroundResource(R.drawable.doted_border_blue);
                patientImageView.setBackgroundResource(R.drawable.doted_border_dim);
                flag = true;
            }
        });

        patientImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doctorSelect.setVisibility(View.INVISIBLE);
                patientSelect.setVisibility(View.VISIBLE);
                doctorImageView.setBackgroundResource(R.drawable.doted_border_dim);
                patientImageView.setBackgroundResource(R.drawable.doted_border_blue);
                flag = false;
            }
        });

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent homeIntent = new Intent(mContext , SignInActivity.class);
                // Carries true for doctor and false for patient under the key "doctor".
                homeIntent.putExtra("doctor", flag);
                startActivity(homeIntent);
            }
        });
    }



    /**
     * Overrides the finish method so we have a hook
     * that runs when this activity is finished.
     */
    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish, so the hook sees the activity already marked as finishing.
        onLeaveThisActivity();
    }

    /**
     * Override the startActivity method so we have a hook
     * that runs when we start a new Activity.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // The start button's launch goes through this override, so the hook runs after the sign-in
        // screen has been requested.
        onStartNewActivity();
    }

    /**
     * Override the startActivity method so we have a hook
     * that runs when we start a new Activity.
     */
    @Override
    public void startActivity(Intent intent, Bundle options) {
        super.startActivity(intent, options);
        onStartNewActivity();
    }

    /**
     * Empty hook; code placed here runs after every startActivity call made by this activity.
     */
    public void onStartNewActivity(){

    }

    public void onLeaveThisActivity(){

    }
}
