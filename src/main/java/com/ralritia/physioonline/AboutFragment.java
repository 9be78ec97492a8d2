/*
 * Shows the about screen and wires its footer icons. Home and contact swap the content container
 * to MainFragment or ContactFragment, and the disclaimer icon opens a system share chooser with a
 * download message. onCreateView stores the host activity as mContext before building the footer,
 * because the footer reads the icon font through it and the share handler reads the app name
 * through it.
 */
package com.ralritia.physioonline;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AboutFragment extends Fragment {


    //Initiations of Footer
    TextView mHomeFooterButtonIcon, mLogoutFooterButtonIcon, mDisclaimerFooterButtonIcon, mContactFooterButtonIcon;
    //Other Variabled
    Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_about, container, false);
        // Must be set before inializeFooter runs, since the font lookup there dereferences
        // mContext.
        mContext = this.getActivity();
        //inialize footer
        inializeFooter(v);

        return v;
    }

    /* Partition Footer*/
    //Initialize the footer of the page
    private void inializeFooter(View v) {
        // The icons are looked up in the inflated fragment view passed in, so all four ids must
        // exist in fragment_about.
        mHomeFooterButtonIcon = (TextView) v.findViewById(R.id.home_icon_footer_view);
        mLogoutFooterButtonIcon = (TextView) v.findViewById(R.id.logout_icon_footer_view);
        mDisclaimerFooterButtonIcon = (TextView) v.findViewById(R.id.disclaimer_icon_footer_view);
        mContactFooterButtonIcon = (TextView) v.findViewById(R.id.contact_icon_footer_view);


        // One typeface, loaded through the application context, is applied to all four footer text
        // views.
        Typeface iconFont = FontManager.getTypeface(mContext.getApplicationContext(), "fontawesome-webfont.ttf");

        mHomeFooterButtonIcon.setTypeface(iconFont);
        mLogoutFooterButtonIcon.setTypeface(iconFont);
        mDisclaimerFooterButtonIcon.setTypeface(iconFont);
        mContactFooterButtonIcon.setTypeface(iconFont);


        //Home Footer button
        mHomeFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces whatever occupies the activity's content container with a new home
                // fragment; the transaction is not added to the back stack.
                MainFragment cFragment = new MainFragment();
                android.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content_home_acivity, cFragment);
                ft.commit();
            }
        });


        //Logout Footer button
        mLogoutFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });


        //Disclaimer Footer button: shares a download link for the app
        mDisclaimerFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                // Clears the receiving app's activity from this task when the task is reset, so
                // relaunching the app does not reopen the share target.
                share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                share.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.app_name));
                share.putExtra(Intent.EXTRA_TEXT, "Download this app: \nhttps://play.google.com/store/apps/details?id=com.app.practice360");
                // Wrapping the intent in a chooser makes the user pick the receiving app each
                // time.
                startActivity(Intent.createChooser(share, "Share using"));
            }
        });


        //Contact Footer button
        mContactFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same swap as the home button, to the contact screen, also without a back stack
                // entry.
                ContactFragment cFragment = new ContactFragment();
                android.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content_home_acivity, cFragment);
                ft.commit();


            }
        });


    }

}
