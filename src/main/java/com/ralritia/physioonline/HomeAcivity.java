/*
 * Hosts the main screen: a navigation drawer plus one content container whose fragment is swapped
 * as the user moves around. onCreate starts BackgroundBroadcastService if ActivityManager does not
 * list it as running, loads the signed-in User through SplashActivity, and picks the first
 * fragment from the launch extras and the user type. When launched with a notification extra, it
 * then stacks a chat or discussion fragment on top. onNavigationItemSelected maps each drawer item
 * to a fragment replacement, an activity start, a share or rate intent, or logout. onBackPressed
 * unwinds in order: open drawer, then fragment back stack, then a two-press exit.
 */
package com.ralritia.physioonline;

import android.app.ActivityManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Registers itself as the drawer's item listener in onCreate, so every drawer tap lands in
 * onNavigationItemSelected.
 */
public class HomeAcivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    String JSON_STRING = "";

    /**
     * Signed-in user, read once in onCreate. The home drawer item reads its user type later, so
     * onCreate must have run first.
     */
    User userobj;
    /**
     * Set to this activity in onCreate. It is the Context for intents, the SplashActivity helpers
     * and the isServiceRunning toast.
     */
    Context mContext;
    TextView mNavNameTextView, mNavEmailTextView;
    ImageView mNavProfileImageView;
    NavigationView navigationView;
    /**
     * True for two seconds after a back press at the root of the fragment stack, and a second
     * press in that window exits. The Handler callback in onBackPressed resets it.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home_acivity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        mContext = this;

        // Starts the service only when ActivityManager does not list it, so re-creating this
        // activity does not issue another start.
        if(!isMyServiceRunning(BackgroundBroadcastService.class))
        {

            Intent serviceIntent = new Intent(getBaseContext(), BackgroundBroadcastService.class); //Intent to start service
            startService(serviceIntent);
            Log.i("Service ","#########");
        }

        // SplashActivity is created here only to call its getLogedInID helper with this context.
        // The returned User decides which home fragment and drawer items appear.
        SplashActivity bao = new SplashActivity();
        userobj = bao.getLogedInID(mContext);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        mNavEmailTextView = (TextView) findViewById(R.id.nav_profile_email_textview);

        // Ties the drawer to the toolbar button. syncState sets the icon to match the drawer's
        // current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);



        Intent in = getIntent();
        // The launching intent must carry extras: getExtras() returns null when there are none,
        // and this read and the ones below would then throw.
        int type =  in.getExtras().getInt("type");

        // A true ad extra takes precedence over the user type: the activation item is hidden and
        // AddressListFragment is shown first. A missing key reads as false.
        boolean ad = getIntent().getExtras().getBoolean("ad");
        if(ad)
        {
            navigationView = (NavigationView) findViewById(R.id.nav_view);
            Menu nav_Menu = navigationView.getMenu();

            nav_Menu.findItem(R.id.activet).setVisible(false);

            AddressListFragment mainfragm = new AddressListFragment();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            // The first fragment is committed without a back-stack entry, so onBackPressed never
            // pops it and falls through to the exit logic instead.
            fragmentTransaction.replace(R.id.content_home_acivity, mainfragm);
            fragmentTransaction.commit();

        }else
        if(userobj.getUserType() ==1){
            showPatient();


            MainPatFragment mainfragm = new MainPatFragment();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.content_home_acivity, mainfragm);
            fragmentTransaction.commit();

        }else if(userobj.getUserType() ==2){
            navigationView = (NavigationView) findViewById(R.id.nav_view);
            Menu nav_Menu = navigationView.getMenu();

            nav_Menu.findItem(R.id.activet).setVisible(false);
        MainFragment mainfragm = new MainFragment();
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content_home_acivity, mainfragm);
        fragmentTransaction.commit();

    }else{
            navigationView = (NavigationView) findViewById(R.id.nav_view);
            Menu nav_Menu = navigationView.getMenu();

            nav_Menu.findItem(R.id.activet).setVisible(true);
            MainFragment mainfragm = new MainFragment();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.content_home_acivity, mainfragm);
            fragmentTransaction.commit();
        }


        // A notification extra layers one more fragment over the home fragment chosen above.
        // Because it is added to the back stack, the first back press returns to that home
        // fragment.
        Bundle bundle = in.getExtras();
        // Only the values chat and post are handled; any other non-null value leaves the home
        // fragment in place. notify_id is forwarded unchanged as a fragment argument and may be
        // null.
        if(bundle.getString("notification") !=null ) {
            String flag = in.getExtras().getString("notification");
            String notify_id = in.getExtras().getString("notify_id");


            if (flag.equals("chat")) {

                ChatFragment mainfragm = new ChatFragment();
                Bundle bundl = new Bundle();
                bundl.putString("notify_id", notify_id);
                mainfragm.setArguments(bundl);
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.content_home_acivity, mainfragm);
                fragmentTransaction.addToBackStack("Home Activity");
                fragmentTransaction.commit();
            }else
            if (flag.equals("post")) {
                DiscussionFragment mainfragm = new DiscussionFragment();
                Bundle bundl = new Bundle();
                bundl.putString("notify_id", notify_id);
                mainfragm.setArguments(bundl);
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.content_home_acivity, mainfragm);
                fragmentTransaction.addToBackStack("Home Activity");
                fragmentTransaction.commit();
            }
        }



    }
    /**
     * Hides the news, activation, webinar and description drawer items. It is called only for user
     * type 1 in onCreate.
     */
    private void showPatient() {

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        Menu nav_Menu = navigationView.getMenu();

        nav_Menu.findItem(R.id.news).setVisible(false);
        nav_Menu.findItem(R.id.activet).setVisible(false);
        nav_Menu.findItem(R.id.webinar).setVisible(false);
        nav_Menu.findItem(R.id.description).setVisible(false);

    }

        /**
         * Inflates the toolbar menu; returning true makes it show.
         */
        @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_acivity, menu);
        return true;
    }

    /**
     * The settings item is consumed with no action, and every other id goes to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Each branch swaps the content fragment, starts another screen or intent, or logs out.
     * Afterwards the drawer is closed for every item, and returning true marks the item as handled
     * so it shows as selected.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.profile) {

            // Re-reads the signed-in user instead of using userobj, then passes it to
            // EditProfileActivity as the object extra with hidden set to 0.
            User obj;
            SplashActivity bao = new SplashActivity();
            obj = bao.getLogedInID(mContext);

            Intent i = new Intent(mContext, EditProfileActivity.class);
            i.putExtra("object", obj);
            i.putExtra("hidden",0);
            startActivity(i);

        } else if (id == R.id.description) {

                // The fragment branches call addToBackStack before replace. The order does not
                // matter because the back-stack entry records the whole transaction at commit. The
                // entry names repeat, but onBackPressed pops without a name, so they are never
                // looked up.
                AddressListFragment mainfragm = new AddressListFragment();
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.addToBackStack("xdddd");
                fragmentTransaction.replace(R.id.content_home_acivity, mainfragm);
                fragmentTransaction.commit();



        }else if (id == R.id.activet) {


            ActivateFragment mainfragm = new ActivateFragment();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.addToBackStack("xddddd");
            fragmentTransaction.replace(R.id.content_home_acivity, mainfragm);
            fragmentTransaction.commit();

        }else if (id == R.id.home) {




            // Home picks the fragment by userobj's type alone: type 1 gets MainPatFragment and
            // every other type gets MainFragment.
            if(userobj.getUserType() ==1) {

                MainPatFragment mainfragm = new MainPatFragment();
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.addToBackStack("dhded");
                fragmentTransaction.replace(R.id.content_home_acivity, mainfragm);
                fragmentTransaction.commit();
            }else{
                MainFragment mainfragm = new MainFragment();
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.addToBackStack("dhdd");
                fragmentTransaction.replace(R.id.content_home_acivity, mainfragm);
                fragmentTransaction.commit();
            }


        }  else if (id == R.id.videos) {

            VideosFragment mainfragm = new VideosFragment();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.addToBackStack("dhdd");
            fragmentTransaction.replace(R.id.content_home_acivity, mainfragm);
            fragmentTransaction.commit();

        }  else if (id == R.id.news) {

            NewsListFragment mainfragm = new NewsListFragment();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.addToBackStack("dhdd");
            fragmentTransaction.replace(R.id.content_home_acivity, mainfragm);
            fragmentTransaction.commit();

        }  else if (id == R.id.qr) {

            // QrScannerFragment is started as an activity through an explicit intent, not through
            // a fragment transaction.
            Intent intent = new Intent(mContext, QrScannerFragment.class);
            startActivity(intent);
        }
        else if (id == R.id.webinar)
        {
            OnlineLearingFragment mainfragm = new OnlineLearingFragment();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.addToBackStack("dhdd");
            fragmentTransaction.replace(R.id.content_home_acivity, mainfragm);
            fragmentTransaction.commit();
        }else if (id == R.id.feedback) {


            ContactFragment mainfragm = new ContactFragment();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.addToBackStack("dkdd");
            fragmentTransaction.replace(R.id.content_home_acivity, mainfragm);
            fragmentTransaction.commit();
        }else if (id == R.id.disclaimer) {

            DisclaimerFragment mainfragm = new DisclaimerFragment();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.addToBackStack("ddd");
            fragmentTransaction.replace(R.id.content_home_acivity, mainfragm);
            fragmentTransaction.commit();

        }else if (id == R.id.appoint) {

            AppointmentListFragment mainfragm = new AppointmentListFragment();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.addToBackStack("xddd");
            fragmentTransaction.replace(R.id.content_home_acivity, mainfragm);
            fragmentTransaction.commit();

        } else if (id == R.id.logout) {
            // Logout order: clear the stored login, stop the background service started in
            // onCreate, open StartActivity with NEW_TASK and CLEAR_TOP, then finish this activity
            // so back cannot return here.
            SplashActivity bao = new SplashActivity();
            bao.setLogOut(mContext);
            Intent serviceIntent = new Intent(mContext, BackgroundBroadcastService.class); //Intent to stop service
            stopService(serviceIntent);
            Intent i = new Intent(mContext, StartActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();

        }else if (id == R.id.share) {

                    // Sends a plain-text subject and body through the system chooser, so the user
                    // picks the target app each time.
                    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                    String shareBody = "Download this app: \nhttps://play.google.com/store/apps/details?id=com.ralritia.physioonline";
                    sharingIntent.setType("text/plain");
                    sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                 String shareSub = getApplicationContext().getString(R.string.app_name);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share using"));



        } else if (id == R.id.rate) {

                // Tries the store app's market URI first. If no activity can handle it, the
                // ActivityNotFoundException branch opens the web store page in a browser instead.
                Intent rateIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id="+"com.ralritia.physioonline"));
                // NO_HISTORY keeps the store screen out of the history once the user leaves it.
                // CLEAR_WHEN_TASK_RESET removes it when the task is reset from the launcher.
                rateIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);


                try {
                    startActivity(rateIntent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + "com.ralritia.physioonline" )));
                }

        }else if (id == R.id.discussions) {

            DiscussionListFragment mainfragm = new DiscussionListFragment();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.addToBackStack("dhdd");
            fragmentTransaction.replace(R.id.content_home_acivity, mainfragm);
            fragmentTransaction.commit();

        }else if (id == R.id.my_discussions) {

            DiscussionMyListFragment mainfragm = new DiscussionMyListFragment();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.addToBackStack("dhdd");
            fragmentTransaction.replace(R.id.content_home_acivity, mainfragm);
            fragmentTransaction.commit();

        }else if (id == R.id.gallery) {

            GalleryListFragment mainfragm = new GalleryListFragment();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.addToBackStack("dhdd");
            fragmentTransaction.replace(R.id.content_home_acivity, mainfragm);
            fragmentTransaction.commit();

        }else if (id == R.id.doctors) {

            DoctorsDirectoryFragment mainfragm = new DoctorsDirectoryFragment();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.addToBackStack("dhdd");
            fragmentTransaction.replace(R.id.content_home_acivity, mainfragm);
            fragmentTransaction.commit();

        }else if (id == R.id.textbooks) {

            TextBooksListFragment mainfragm = new TextBooksListFragment();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.addToBackStack("dhdd");
            fragmentTransaction.replace(R.id.content_home_acivity, mainfragm);
            fragmentTransaction.commit();

        }else if (id == R.id.guidelines) {

            GuidelinesListFragment mainfragm = new GuidelinesListFragment();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.addToBackStack("dhdd");
            fragmentTransaction.replace(R.id.content_home_acivity, mainfragm);
            fragmentTransaction.commit();

        }else if (id == R.id.prepare) {

            PrepareListFragment mainfragm = new PrepareListFragment();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.addToBackStack("dhdd");
            fragmentTransaction.replace(R.id.content_home_acivity, mainfragm);
            fragmentTransaction.commit();

        }else if (id == R.id.surveys) {

            SurveyListFragment mainfragm = new SurveyListFragment();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.addToBackStack("dhdd");
            fragmentTransaction.replace(R.id.content_home_acivity, mainfragm);
            fragmentTransaction.commit();

        }else if (id == R.id.uptodate) {

            UptodateFragment mainfragm = new UptodateFragment();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.addToBackStack("dhdd");
            fragmentTransaction.replace(R.id.content_home_acivity, mainfragm);
            fragmentTransaction.commit();

        }else if (id == R.id.journal) {

            OnlineJournalFragment mainfragm = new OnlineJournalFragment();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.addToBackStack("dhdd");
            fragmentTransaction.replace(R.id.content_home_acivity, mainfragm);
            fragmentTransaction.commit();

        }else if (id == R.id.drugs) {

            DrugsFragment mainfragm = new DrugsFragment();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.addToBackStack("dhdd");
            fragmentTransaction.replace(R.id.content_home_acivity, mainfragm);
            fragmentTransaction.commit();

        }else if (id == R.id.interactions) {

            DrugInteractionsFragment mainfragm = new DrugInteractionsFragment();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.addToBackStack("dhdd");
            fragmentTransaction.replace(R.id.content_home_acivity, mainfragm);
            fragmentTransaction.commit();

        }else if (id == R.id.procedures) {

            ProceduresFragment mainfragm = new ProceduresFragment();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.addToBackStack("dhdd");
            fragmentTransaction.replace(R.id.content_home_acivity, mainfragm);
            fragmentTransaction.commit();

        }else if (id == R.id.mom) {

            MOMFragment mainfragm = new MOMFragment();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.addToBackStack("dhdd");
            fragmentTransaction.replace(R.id.content_home_acivity, mainfragm);
            fragmentTransaction.commit();

        }else if (id == R.id.live) {

            LiveLearningFragment mainfragm = new LiveLearningFragment();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.addToBackStack("dhdd");
            fragmentTransaction.replace(R.id.content_home_acivity, mainfragm);
            fragmentTransaction.commit();

        }else if (id == R.id.about) {

            AboutFragment mainfragm = new AboutFragment();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.addToBackStack("dhdd");
            fragmentTransaction.replace(R.id.content_home_acivity, mainfragm);
            fragmentTransaction.commit();

        }
        // Runs after every branch, including logout, so the drawer is closed whichever item was
        // tapped.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    public void logout(Context context) {
    }

    /**
     * With the drawer open, a press only closes the drawer.
     */
    @Override
    public void onBackPressed() {
        // Three steps in order: close an open drawer, else pop one fragment transaction, else
        // handle the two-press exit. The first two return early, so one press does only one thing.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
            return;
        }

        // Fragments chosen from the drawer and notification fragments sit on this stack. The first
        // fragment set in onCreate does not, so the count is zero once back at it.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
            return;
        }else{
            // Example: a first press at time 0 sets the flag and shows the toast. A second press
            // at 1.5 s finds it true and calls super, which finishes the activity. A second press
            // at 2.5 s finds it reset and starts over.
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                return;
            }
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Please click BACK again to exit.", Toast.LENGTH_SHORT).show();
            // The Handler is created on the main thread, so the reset runs there after 2000 ms.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce=false;
                }
            }, 2000);

        }


    }



    private void hideItem() {

    }
    private void showItem() {


    }

    /**
     * Same running-service check as isMyServiceRunning, but with the service's class name written
     * out, and it shows a short toast before checking.
     */
    private boolean isServiceRunning() {
        Toast.makeText(mContext,"yyy",Toast.LENGTH_SHORT).show();
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.ralritia.physioonline.BackgroundBroadcastService".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans every running service ActivityManager reports, using Integer.MAX_VALUE as the limit,
     * and compares fully qualified class names. It logs and returns true on the first match, or
     * logs and returns false after the loop.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.i ("isMyServiceRunning?", true+"");
                return true;
            }
        }
        Log.i ("isMyServiceRunning?", false+"");
        return false;
    }





}
