/*
 * Fragment form of the disclaimer, shown inside the home screen's content area, which takes the
 * user type from SplashActivity's getLogedInID lookup instead of from intent extras. For type 2 it
 * fills four text views with the disclaimer paragraphs, then sets up a two-icon footer. The footer
 * icons are drawn in an icon font. Each click replaces the fragment in R.id.content_home_acivity:
 * the home icon picks a fragment by user type, and the other icon opens VideosFragment.
 */
package com.ralritia.physioonline;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class DisclaimerFragment extends Fragment {

    /**
     * Fragments need a public no-argument constructor so the system can recreate them, for
     * instance after a configuration change.
     */
    public DisclaimerFragment(){}
    TextView textViewa,textViewb,textViewc,textViewd;
    Context mContext;
    TextView mHomeFooterButtonIcon;
    TextView mLogoutFooterButtonIcon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_disclaimer, container, false);

        // The host activity, kept for the font lookup and for the login lookups made when the
        // footer is clicked.
        mContext = getActivity();
        textViewa = (TextView) v.findViewById(R.id.textViewa);
        textViewb = (TextView) v.findViewById(R.id.textViewb);
        textViewc = (TextView) v.findViewById(R.id.textViewc);
        textViewd = (TextView) v.findViewById(R.id.textViewd);

        // Only type 2 replaces the text; other types keep what the layout was inflated with.
        if (new SplashActivity().getLogedInID(mContext).getUserType()==2){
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

        //intialize footer
        inializeFooter(v);

        return v;
    }

    /**
     * Needs the inflated root so it can find the footer views; a layout without those ids would
     * make the setTypeface calls below throw.
     */
    private void inializeFooter(View v){

        mHomeFooterButtonIcon=(TextView) v.findViewById(R.id.home_icon_footer_view);
        mLogoutFooterButtonIcon=(TextView) v.findViewById(R.id.logout_icon_footer_view);
        // Both footer TextViews are drawn in this icon font, which FontManager loads with the
        // application context.
        Typeface iconFont=FontManager.getTypeface(mContext.getApplicationContext(),"fontawesome-webfont.ttf");
        mHomeFooterButtonIcon.setTypeface(iconFont);
        mLogoutFooterButtonIcon.setTypeface(iconFont);
        mHomeFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 gets MainPatFragment, and every other value, type 2 included, gets
                // MainFragment; the type is looked up again on each click.
                if (new SplashActivity().getLogedInID(mContext).getUserType()==1) {
                    MainPatFragment cFragment = new MainPatFragment();
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    // replace removes whatever fragment is in the container, this one included,
                    // and without addToBackStack, Back does not bring the disclaimer back.
                    ft.replace(R.id.content_home_acivity, cFragment);
                    ft.commit();
                }else{
                    MainFragment mainFragment = new MainFragment();
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.replace(R.id.content_home_acivity, mainFragment);
                    ft.commit();
                }
            }
        });

        mLogoutFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This icon swaps the content area to VideosFragment; nothing in this listener
                // logs the user out.
                VideosFragment cFragment = new VideosFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content_home_acivity, cFragment);
                ft.commit();

            }
        });
    }

}
