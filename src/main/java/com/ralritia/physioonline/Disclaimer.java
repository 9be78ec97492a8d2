/*
 * Shows a disclaimer between sign-in and the home screen, using the user object, ad flag and
 * registration value that the launching intent carries. For user type 2 it puts three paragraphs
 * of disclaimer text into the first three views and empties the fourth, then wires the two
 * buttons. Accepting forwards these values to HomeAcivity. Declining logs out through a
 * SplashActivity helper and returns to StartActivity. Both paths finish this activity.
 */
package com.ralritia.physioonline;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class Disclaimer extends AppCompatActivity {
    private Button disclaimer_check;
    private Button disclaimer_dec;
    User user;

    /**
     * Holds the activity itself so the anonymous click listeners can pass it to the logout helper
     * and to the StartActivity intent.
     */
    Context mContext;
    TextView textViewa,textViewb,textViewc,textViewd;
    /**
     * Set from the launching intent and forwarded unchanged on accept; getBoolean yields false
     * when the extra is absent.
     */
    boolean ad= false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disclaimer);

        //set views to buttons
        disclaimer_check = (Button) findViewById(R.id.disclaim_check);
        disclaimer_dec = (Button)findViewById(R.id.disclaim_denied);
        textViewa = (TextView) findViewById(R.id.textViewa);
        textViewb = (TextView) findViewById(R.id.textViewb);
        textViewc = (TextView) findViewById(R.id.textViewc);
        textViewd = (TextView) findViewById(R.id.textViewd);
        mContext = this;
        // set data to user object and get the value of ad from previous intent
        user = (User) getIntent().getExtras().get("object");
        // getExtras() is null when the launcher added no extras, which makes onCreate throw. A
        // missing "object" extra leaves user null, which makes the type check below throw.
        ad = getIntent().getExtras().getBoolean("ad");
        // set disclaimer txtbox text when user type is phsysiotherapis
        if (user.getUserType()==2){
            // Only type 2 changes the text; any other type keeps the text these views were
            // inflated with.
            textViewa.setText("I do hereby fully understand and agree that this application is only for " +
                    "connecting patient and physiotherapist, I take full responsibility and do hereby " +
                    "absolve Acme Health (Pvt.) Ltd and its director’s employees, officers and agent " +
                    "hereinafter collectively referred as “Acme Health” for all types of liabilities and " +
                    "responsibilities in this regard");
            textViewb.setText("I fully understand and agree that Acme Health does not take any responsibility " +
                    "of any act or behavior of patient, his/her attendants, family members, relatives, " +
                    "friends or any other associates, including but not limited to nonpayment of fees, " +
                    "their violent offences, sexual offences and other offence that would render " +
                    "workplace unsafe for me.");
            textViewc.setText("By accepting this I knowingly and voluntary hereby release hold harmless and" +
                    " indemnify Acme Health from any and all type of liabilities (including attorneys’ fees)," +
                    " claims, demands, actions and causes of action whatsoever arising out of or related to " +
                    "any loss, damage or injury that may be sustained by any person, including myself, or any " +
                    "other party with reference to registering or enrolling  me as physiotherapist in this " +
                    "application");
            textViewd.setText("");
        }
        // confirm with disclaimer if accepted
        disclaimer_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at click time rather than in onCreate; getInt gives 0 if no "registered"
                // extra was sent.
                int reg = getIntent().getExtras().getInt("registered");
                Intent homeIntent = new Intent(getApplicationContext(),HomeAcivity.class);
                // pass registration state, user type and user object on to the home screen
                homeIntent.putExtra("registered",reg);
                // The type travels both on its own and inside the user object; User must be
                // Serializable or Parcelable for this putExtra call to compile.
                homeIntent.putExtra("type",user.getUserType());
                homeIntent.putExtra("object",user);
                homeIntent.putExtra("ad",ad);
                startActivity(homeIntent);
                // Finishing removes the disclaimer from the back stack, so Back from the home
                // screen does not return here.
                finish();
            }
        });
        // logout the user and go back to starting screen
        disclaimer_dec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset Login
                new SplashActivity().setLogOut(mContext);
                Intent homeIntent = new Intent(mContext,StartActivity.class);
                // With CLEAR_TOP, an already running StartActivity is brought forward and the
                // activities above it are closed; finish() still removes this screen if no such
                // instance exists.
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);
                finish();

            }
        });
    }
}
