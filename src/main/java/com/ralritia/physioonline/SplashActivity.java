/*
 * Shows a splash screen, loads the stored profile from the default SharedPreferences and, after a
 * three-second background delay, opens the next screen. A stored email of "logout" leads to
 * StartActivity, an active flag of 1 to HomeAcivity, and anything else to Disclaimer; the last two
 * receive the user and its type as extras. The same class provides setLogIn, setRegister,
 * setLogOut and getLogedInID, which other screens call with their own context. All values are
 * stored as strings, and numeric ones are parsed back with Integer.parseInt.
 */
package com.ralritia.physioonline;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {
    Context mContext;
    SharedPreferences.Editor myEditor;
    SharedPreferences myShare;
    User user;
    private IntentFilter mIntentFilter;
    String register;
    AsyncThread splashTask;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mContext=this;
        user = new User();
        // Missing keys fall back to sentinels: "logout" for email, "*" for name and picture, "-1"
        // for id, type and most profile fields, and "0" for active and rating.
        myShare  = PreferenceManager.getDefaultSharedPreferences(mContext);

        user.setUserEmail(myShare.getString("email",  "logout"));
        user.setUserName(myShare.getString("name",  "*"));
        user.setPic(myShare.getString("pic", "*"));
        // id, type and active are always written as decimal integers by the setters below, so
        // these parses succeed on stored values.
        user.setUserId(Integer.parseInt(myShare.getString("id",  "-1")));

        user.setGender(myShare.getString("gender",  "-1"));
        user.setSpeciality(myShare.getString("specialty",  "-1"));
        user.setAddress(myShare.getString("address",  "-1"));
        user.setPhone(myShare.getString("phone",  "-1"));
        user.setIntro(myShare.getString("intro",  "-1"));
        user.setDob(myShare.getString("dob",  "-1"));
        user.setPmdc(myShare.getString("pmdc",  "-1"));
        user.setCnin(myShare.getString("cnic",  "-1"));
        register=myShare.getString("register",  "-1");
        // With no stored active flag the default of 0 sends a logged-in user to Disclaimer rather
        // than home.
        user.setActive(Integer.parseInt(myShare.getString("active", "0")));
        user.setRating(myShare.getString("rating","0"));
        user.setUserType(Integer.parseInt(myShare.getString("type", "-1")));
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("");

        // Kept in a field so onDestroy can cancel it.
        splashTask = new AsyncThread();
        splashTask.execute();
    }

    @Override
    protected void onDestroy() {
        // leaving the splash during its delay opens no next screen
        splashTask.cancel(true);
        super.onDestroy();
    }

    /**
     * Null or empty email, name or picture leave the previously stored value in place; id and type
     * are always written.
     */
    public void setLogIn(String email,int id,int type,String name,String pic,Context context){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        if(email!=null&&!email.equals("")) editor.putString("email", email);
        if(name!=null&&!name.equals("")) editor.putString("name", name);
        if(pic!=null&&!pic.equals("")) editor.putString("pic", pic);
        editor.putString("id", ""+id);
        editor.putString("type", ""+type);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();

    }

    /**
     * Writes the same sentinels the loaders use as defaults; the email value "logout" is what
     * AsyncThreadLast checks to route to StartActivity.
     */
    public void setLogOut(Context context){

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("email", "logout");
        editor.putString("name", "*");
        editor.putString("pic", "*");
        editor.putString("id", "-1");
        editor.putString("type", "-1");
        editor.putString("gender","-1");
        editor.putString("specialty","-1");
        editor.putString("address","-1");
        editor.putString("phone","-1");
        editor.putString("intro","-1");
        editor.putString("register","0");
        editor.putString("active","0");
        editor.putString("dob","-1");
        editor.putString("cnic","-1");
        editor.putString("pmdc","-1");
        editor.putString("rating","0");
        editor.apply();

    }

    /**
     * Each string argument is stored only when non-null and non-empty. id, type and active are
     * always written, and rating is not touched.
     */
    public void setRegister(String email,int id,int type,String name,String pic,String gender,String specialty,
                            String address,String phone,String intro,String registration,int active,String dob,String pmdc,String cnic
                            ,Context context){
        SharedPreferences.Editor editor =PreferenceManager.getDefaultSharedPreferences(context).edit();
        if(email!=null&&!email.equals("")) editor.putString("email", email);
        if(name!=null&&!name.equals("")) editor.putString("name", name);
        if(pic!=null&&!pic.equals("")) editor.putString("pic", pic);
        editor.putString("id", ""+id);
        editor.putString("type", ""+type);
        if(gender!=null&&!gender.equals("")) editor.putString("gender", gender);
        if(specialty!=null&&!specialty.equals("")) editor.putString("specialty", specialty);
        if(address!=null&&!address.equals("")) editor.putString("address", address);
        if(phone!=null&&!phone.equals("")) editor.putString("phone", phone);
        if(intro!=null&&!intro.equals("")) editor.putString("intro", intro);
        if(dob!=null&&!dob.equals("")) editor.putString("dob", dob);
        if(registration!=null&&!registration.equals("")) editor.putString("register", registration);
        if(pmdc!=null&&!pmdc.equals("")) editor.putString("pmdc", pmdc);
        if(cnic!=null&&!cnic.equals("")) editor.putString("cnic", cnic);
        editor.putString("active",""+active);
        editor.apply();
    }

    /**
     * Builds a User from the given context's default preferences rather than this activity's
     * fields, so any screen can call it. It does not read rating or register.
     */
    public User getLogedInID(Context context){

        SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
        User userC=new User();
        int id=Integer.parseInt(app_preferences.getString("id", "-1"));
        int type=Integer.parseInt(app_preferences.getString("type", "-1"));
        String email=app_preferences.getString("email", "logout");
        String name=app_preferences.getString("name", "*");
        String pic=app_preferences.getString("pic", "*");
        userC.setUserId(id);
        userC.setUserType(type);
        userC.setUserEmail(email);
        userC.setUserName(name);
        userC.setPic(pic);
        userC.setActive(0);
        userC.setGender(app_preferences.getString("gender", "-1"));
        userC.setSpeciality(app_preferences.getString("specialty", "-1"));
        userC.setAddress(app_preferences.getString("address", "-1"));
        userC.setPhone(app_preferences.getString("phone", "-1"));
        userC.setIntro(app_preferences.getString("intro", "-1"));
        userC.setPmdc(app_preferences.getString("pmdc", "-1"));
        userC.setCnin(app_preferences.getString("cnic", "-1"));
        userC.setDob(app_preferences.getString("dob", "-1"));
        userC.setActive(Integer.parseInt(app_preferences.getString("active", "0")));
        return userC;
    }

    /**
     * Waits three seconds off the main thread, then hands off to AsyncThreadLast.
     */
    class AsyncThread extends AsyncTask<String, Integer, String> {
        boolean running;

        @Override
        public void onPreExecute() {
        }

        @Override
        public String doInBackground(String... args) {

            try {
                // cancel(true) from onDestroy interrupts this sleep; the exception is caught, and
                // a cancelled task ends in onCancelled instead of onPostExecute.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onProgressUpdate(Integer... progress) {

        }

        @Override
        public void onPostExecute(String result) {
            // Runs on the main thread only when the delay finished without cancellation.
            new AsyncThreadLast().execute();

        }

        @Override
        public void onCancelled(String result) {
            running = false;
            super.onCancelled();
        }

    }
    /**
     * Has no background work; its onPostExecute does the routing, using the user loaded in
     * onCreate.
     */
    class AsyncThreadLast extends AsyncTask<String, Integer, String> {
        boolean running;

        @Override
        public void onPreExecute() {
        }

        @Override
        public String doInBackground(String... args) {

            return null;
        }

        @Override
        public void onProgressUpdate(Integer... progress) {

        }

        @Override
        public void onPostExecute(String result) {
            if (user.getUserEmail().equals("logout")) {
                startActivity(new Intent(mContext,StartActivity.class));
                // finish removes the splash from the back stack, so Back does not return to it.
                finish();
            } else  {
                if(user.getActive()==1) {
                    Intent homeIntent = new Intent(mContext,HomeAcivity.class);
                    Intent in = getIntent();
                    // Notification extras are forwarded only when the launching intent has extras;
                    // Bundle.getString gives null for a missing key, and that null is forwarded.
                    if(in.getExtras()!=null)
                    {
                        String notify = in.getExtras().getString("notification");
                        String notifyPostId=in.getExtras().getString("notify_id");
                        homeIntent.putExtra("notification", notify);
                        homeIntent.putExtra("notify_id", notifyPostId);
                    }
                    homeIntent.putExtra("type", user.getUserType());
                    homeIntent.putExtra("object", user);

                    startActivity(homeIntent);
                    finish();
                }else {
                    // Users whose stored active flag is not 1 go to Disclaimer with the same type
                    // and user extras.
                    Intent homeRegIntent=new Intent(mContext,Disclaimer.class);
                    homeRegIntent.putExtra("type", user.getUserType());
                    homeRegIntent.putExtra("object", user);

                    startActivity(homeRegIntent);
                    finish();
                }
            }

        }

        @Override
        public void onCancelled(String result) {
            running = false;
            super.onCancelled();
        }

    }
}
