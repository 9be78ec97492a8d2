/*
 * Builds the app's main menu screen: five tiles that open other screens and a two-icon footer, all
 * shown inside the activity container content_home_acivity. onCreateView inflates the layout, sets
 * mContext and looks up the tiles. It then styles the footer and tile icons with one icon typeface
 * before attaching click handlers. Tiles that open fragments replace the container and push the
 * change onto the back stack, so Back returns to this menu. The profile tile instead starts
 * EditProfileActivity with the logged-in User as an extra, and the footer icons replace the
 * container without a back-stack entry.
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
import android.widget.LinearLayout;
import android.widget.TextView;

public class MainFragment extends Fragment {
    TextView mHomeFooterButtonIcon;
    TextView mLogoutFooterButtonIcon;
    Context mContext;
    LinearLayout mNewsButton;
    LinearLayout mAppointmentsButton;
    LinearLayout mVideoButton;
    LinearLayout mProfileButton;
    LinearLayout mWebinarButton;
    TextView mAha;
    TextView uptodateTextView;
    TextView chatTextView;
    TextView textbooksTextView;
    TextView mProfileTextView;
    User user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main, container, false);
        // mContext must be set before inializeFooter and inializeIconsTypeface, which read its
        // application context for the font, and before the profile handlers use it to build the
        // Intent.
        mContext = getActivity();
        // View IDs and field names do not line up one to one. By the code, about_Jour_layout opens
        // appointments, agenda_layout opens news, online_layout opens videos, picture_layout opens
        // the profile and chat_layout opens OnlineLearingFragment.
        mAppointmentsButton = (LinearLayout) v.findViewById(R.id.about_Jour_layout);
        mNewsButton = (LinearLayout) v.findViewById(R.id.agenda_layout);
        mVideoButton = (LinearLayout) v.findViewById(R.id.online_layout);
        mProfileButton = (LinearLayout) v.findViewById(R.id.picture_layout);
        mWebinarButton = (LinearLayout) v.findViewById(R.id.chat_layout);
        inializeFooter(v);
        inializeIconsTypeface(v);
        user = new SplashActivity().getLogedInID(mContext);
        mAppointmentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppointmentListFragment cFragment = new AppointmentListFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                // Recording the transaction under "about" means Back pops AppointmentListFragment
                // and restores this menu; the news tile below uses the same name.
                ft.addToBackStack("about");
                ft.replace(R.id.content_home_acivity, cFragment);
                ft.commit();
            }
        });
        mNewsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsListFragment cFragment = new NewsListFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.addToBackStack("about");
                ft.replace(R.id.content_home_acivity, cFragment);
                ft.commit();
            }
        });

        mVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideosFragment cFragment = new VideosFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                // Follows the same back-stack pattern under the name "videoLecture", with a new
                // VideosFragment instance made on each click.
                ft.addToBackStack("videoLecture");
                ft.replace(R.id.content_home_acivity, cFragment);
                ft.commit();
            }
        });
        mProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user =new SplashActivity().getLogedInID(mContext);
                Intent intent = new Intent(mContext, EditProfileActivity.class);
                intent.putExtra("object",user);
                intent.putExtra("hidden",0);
                startActivity(intent);
            }
        });
        mWebinarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnlineLearingFragment cFragment = new OnlineLearingFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                // The back-stack entry named "chat" lets Back return here from
                // OnlineLearingFragment.
                ft.addToBackStack("chat");
                ft.replace(R.id.content_home_acivity, cFragment);
                ft.commit();
            }
        });
        mProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts EditProfileActivity as a separate activity rather than a fragment. It
                // passes the User read at click time under "object" and 0 under "hidden"; putExtra
                // accepts the User only because it is Serializable or Parcelable.
                Intent intent = new Intent(mContext, EditProfileActivity.class);
                intent.putExtra("object",new SplashActivity().getLogedInID(mContext));
                intent.putExtra("hidden",0);
                startActivity(intent);
            }
        });
        return v;
    }

    /**
     * Styles the home and logout footer icons and wires them, and neither transaction goes on the
     * back stack. The home icon replaces this menu with a new MainFragment, which rebuilds the
     * screen from scratch, and the logout icon opens VideosFragment.
     */
    private void inializeFooter(View v) {
        mHomeFooterButtonIcon = (TextView) v.findViewById(R.id.home_icon_footer_view);
        mLogoutFooterButtonIcon = (TextView) v.findViewById(R.id.logout_icon_footer_view);
        Typeface iconFont = FontManager.getTypeface(mContext.getApplicationContext(), "fontawesome-webfont.ttf");
        mHomeFooterButtonIcon.setTypeface(iconFont);
        mLogoutFooterButtonIcon.setTypeface(iconFont);
        mHomeFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragment cFragment = new MainFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content_home_acivity, cFragment);
                ft.commit();
            }
        });
        mLogoutFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideosFragment cFragment = new VideosFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content_home_acivity, cFragment);
                ft.commit();
            }
        });

    }
    /**
     * Applies the typeface FontManager returns for fontawesome-webfont.ttf to the five tile icon
     * TextViews. Each ID must exist in fragment_main, or the setTypeface call on the missing view
     * throws a NullPointerException.
     */
    private void inializeIconsTypeface(View v) {
        mAha = (TextView) v.findViewById(R.id.aha_jour_icon);
        uptodateTextView = (TextView) v.findViewById(R.id.uptodate_jour_icon);
        chatTextView = (TextView) v.findViewById(R.id.chat_icon);
        textbooksTextView = (TextView) v.findViewById(R.id.text_book_jour_icon);
        mProfileTextView = (TextView) v.findViewById(R.id.powerpoint_jour_icon);
        Typeface iconFont = FontManager.getTypeface(mContext.getApplicationContext(), "fontawesome-webfont.ttf");
        mAha.setTypeface(iconFont);
        uptodateTextView.setTypeface(iconFont);
        chatTextView.setTypeface(iconFont);
        textbooksTextView.setTypeface(iconFont);
        mProfileTextView.setTypeface(iconFont);
    }
    private void checkForProfile(Context context){
        User loggedInUser = new SplashActivity().getLogedInID(context);
        if (null != loggedInUser.getSpeciality() && !loggedInUser.getSpeciality().equals("") && !loggedInUser.getSpeciality().equals("-1")) {
            DiscussionListFragment cFragment = new DiscussionListFragment();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.content_home_acivity, cFragment);
            ft.addToBackStack("post");
            ft.commit();
        } else {
            Intent editProfileIntent = new Intent(mContext, EditProfileActivity.class);

            editProfileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            editProfileIntent.putExtra("registered", 0);
            editProfileIntent.putExtra("type", loggedInUser.getUserType());
            editProfileIntent.putExtra("object", loggedInUser);
            startActivity(editProfileIntent);
        }
    }
}
