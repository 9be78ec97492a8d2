/*
 * Runs a survey one question at a time: it loads the questions for the Survey passed in the
 * arguments, records the chosen option, posts each answer to a server, and opens a report after
 * the last answer. onCreateView reads the Survey and starts AsyncGetQuestions, which fills
 * mQuestionArrayList and shows question 0. The radio listeners write ANSWER, and the Next button
 * starts AsyncSubmitSurvey, which sends the question at mRecordNumber. On success it either
 * advances to the next question or, on the last one, runs GetSurveyReport and swaps in
 * SurveyListFragment. All three tasks post form-encoded data, read the whole reply as text, and
 * update the shared fields only in onPostExecute, on the UI thread.
 */
package com.ralritia.physioonline;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the survey's progress in fields shared by the click listeners and the three tasks.
 * mRecordNumber selects the question and ANSWER holds the option picked for it.
 */
public class SurveyFragment extends Fragment {


    Context mContext;
    TextView mHomeFooterButtonIcon, mDisclaimerFooterButtonIcon, mLogoutFooterButtonIcon,
            mContactFooterButtonIcon,mQuestionContentTextView,  mQuestionNumberTextView,
            mSurveyTitleTextView,mSurveyDateTextView,mSurveyTimeTextView;
    RadioGroup  mOptionsRadioGroup;
    RadioButton  mOneRadioButton, mTwoRadioButton, mThreeRadioButton, mFourRadioButton;
    Button mNExtButton;
    ArrayList <Question> mQuestionArrayList;
    RelativeLayout mProgressLayout;
    /**
     * An empty string means no option is chosen yet, and the Next button refuses to submit while
     * it is empty. The radio listeners set it to "1" through "4", and it is reset after each
     * accepted submission.
     */
    String ANSWER="";
    /**
     * Read from the arguments under "survey". Its id is sent by all three requests.
     */
    Survey survey;

    /**
     * Shown only while an answer is being submitted, and dismissed when the reply arrives.
     */
    ProgressDialog progressDialog;
    /**
     * Formats the parsed survey timestamp for the date label. Like the other formatters here, it
     * is only used on the UI thread in onCreateView.
     */
    SimpleDateFormat dateFormat= new SimpleDateFormat("MM-dd-yyy");
    /**
     * Zero-based index into mQuestionArrayList of the question on screen. It is shown as index
     * plus one, and the submit task sends the question at this index.
     */
    int mRecordNumber=0;
   /**
    * Logged-in user's id as a decimal string, sent as member_id with each answer.
    */
   String my_id = "";
    AlertDialog.Builder notifyAlert;
    /**
     * Parses the survey's stored date string. The date and time labels are both derived from it.
     */
    SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Rows of the survey report, filled by GetSurveyReport and handed to the SurveyReport
     * activity.
     */
    List<survey_model> survey_list_model = new ArrayList<>();
    /**
     * Twelve-hour clock with an AM/PM marker, used for the time label.
     */
    SimpleDateFormat timeformat=new SimpleDateFormat ("hh:mm aa");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View v = inflater.inflate(R.layout.fragment_survey, container, false);
        // The hosting activity is used for the dialogs, toasts, the font lookup and starting the
        // report activity, so it must be set before inializeFooter runs.
        mContext = getActivity();

        inializeFooter(v);

        mSurveyTitleTextView= (TextView) v.findViewById(R.id.survey_title_tv);
        mSurveyDateTextView= (TextView) v.findViewById(R.id.date_tv);
        mSurveyTimeTextView= (TextView) v.findViewById(R.id.time_tv);
        mQuestionContentTextView= (TextView) v.findViewById(R.id.question_textview);
        mQuestionNumberTextView= (TextView) v.findViewById(R.id.question_no_textview);
        mNExtButton= (Button) v.findViewById(R.id.next_btn);
        mOptionsRadioGroup = (RadioGroup) v.findViewById(R.id.options_radio_group);
        mOneRadioButton= (RadioButton) v.findViewById(R.id.one_radio);
        mTwoRadioButton= (RadioButton) v.findViewById(R.id.two_radio);
        mThreeRadioButton= (RadioButton) v.findViewById(R.id.three_radio);
        mFourRadioButton= (RadioButton) v.findViewById(R.id.four_radio);
        mProgressLayout= (RelativeLayout) v.findViewById(R.id.progress_layout);
        // Hidden until a loading task's onPreExecute makes it visible.
        mProgressLayout.setVisibility(View.INVISIBLE);

        // The dialog cannot be cancelled by back or an outside touch, so it stays up until
        // AsyncSubmitSurvey's onPostExecute dismisses it.
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("Processing");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // Reads the logged-in user through SplashActivity's getLogedInID and turns the int id into
        // a string for form encoding.
        my_id = Integer.toString(new SplashActivity().getLogedInID(mContext).getUserId());
        mQuestionArrayList = new ArrayList<>();
        // The caller must supply arguments holding a Serializable Survey under "survey". Every
        // request depends on its id.
        survey = (Survey) getArguments().getSerializable("survey");


        // Runs asynchronously, so the title, date and time below are set before the questions
        // arrive. The question views are filled later, in onPostExecute.
        new AsyncGetQuestions().execute();

        mSurveyTitleTextView.setText( survey.getSurveyTitle());
        Date date = null;
        try {
            // The survey date is expected in "yyyy-MM-dd HH:mm:ss" form.
            date = simpleDateFormat.parse(survey.getSurveyDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The same Date fills both labels, once as a date and once as a 12-hour time.
        mSurveyDateTextView.setText(dateFormat.format(date));
        mSurveyTimeTextView.setText(timeformat.format(date));

        mNExtButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The size check guards the get(mRecordNumber) done by the submit task. For
                // example, before the questions load the size is 0, so 0 >= 0 blocks submission
                // even if an option was tapped.
                if(ANSWER.equals("") || mRecordNumber>=mQuestionArrayList.size()){

                    Toast.makeText(mContext, "Select any option..!", Toast.LENGTH_LONG).show();
                }else {
                    new AsyncSubmitSurvey().execute();


                }


            }
        });

        // Each listener maps one button to a 1-based option number. Only the checked event writes
        // ANSWER, so the unchecked event fired for the previously selected button leaves it alone.
        mOneRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    ANSWER = "1";
                }
            }
        });

        mTwoRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    ANSWER = "2";
                }
            }
        });

        mThreeRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    ANSWER = "3";
                }
            }
        });

        mFourRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    ANSWER = "4";
                }
            }
        });




        return v;
    }

    /**
     * Sets up the four footer icons with an icon font. Home and contact replace the fragment in
     * content_home_acivity, and the disclaimer icon opens a share chooser with a plain-text
     * message.
     */
    private void inializeFooter(View v) {

        mHomeFooterButtonIcon = (TextView) v.findViewById(R.id.home_icon_footer_view);
        mLogoutFooterButtonIcon = (TextView) v.findViewById(R.id.logout_icon_footer_view);
        mDisclaimerFooterButtonIcon = (TextView) v.findViewById(R.id.disclaimer_icon_footer_view);
        mContactFooterButtonIcon = (TextView) v.findViewById(R.id.contact_icon_footer_view);

        // The icons are characters drawn with the typeface that FontManager returns for this font
        // file, so all four views need it.
        Typeface iconFont = FontManager.getTypeface(mContext.getApplicationContext(), "fontawesome-webfont.ttf");

        mHomeFooterButtonIcon.setTypeface(iconFont);
        mLogoutFooterButtonIcon.setTypeface(iconFont);
        mDisclaimerFooterButtonIcon.setTypeface(iconFont);
        mContactFooterButtonIcon.setTypeface(iconFont);

        mHomeFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainFragment cFragment = new MainFragment();
                // The replace is not added to the back stack, so pressing back does not return to
                // this survey.
                android.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content_home_acivity, cFragment);
                ft.commit();
            }
        });

        mLogoutFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        mDisclaimerFooterButtonIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // Sends plain text with the app name as the subject.
                // FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET keeps the share target from staying in this
                // task when the task is reset.
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                share.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.app_name));
                share.putExtra(Intent.EXTRA_TEXT,"Download this app: \n" + "https://play.google.com/store/apps/details?id=com.app.practice360");
                startActivity(Intent.createChooser(share, "Share using"));
            }
        });

        mContactFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ContactFragment cFragment = new ContactFragment();
                android.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content_home_acivity, cFragment);
                ft.commit();
            }
        });


    }


    /**
     * Numbers the question as mRecordNumber plus one followed by ")", so index 2 shows "3)". It
     * trims the question and option texts but does not touch the radio selection, which the caller
     * clears.
     */
    public void assignValuesToViews(Question question){

        mQuestionNumberTextView.setText(Integer.toString(mRecordNumber+1)+")");
        mQuestionContentTextView.setText(question.getQuesContent().trim());
        mOneRadioButton.setText(question.getOptionA().trim());
        mTwoRadioButton.setText(question.getOptionB().trim());
        mThreeRadioButton.setText(question.getOptionC().trim());
        mFourRadioButton.setText(question.getOptionD().trim());

    }
    /**
     * Starts the report request. It is called after the last answer is accepted.
     */
    public void callsurvayAct(){
        new GetSurveyReport().execute();

    }



    private void showSurveyDialog( String report){
        android.support.v7.app.AlertDialog.Builder notifyAlert2 = new android.support.v7.app.AlertDialog.Builder(mContext);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View root = inflater.inflate(R.layout.survey_list,null);

        survey_adapter adp = new survey_adapter(getActivity(), survey_list_model);
        ListView lst = (ListView) root.findViewById(R.id.survey_list);
        lst.setAdapter(adp);
        notifyAlert2.setAdapter(adp, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        notifyAlert2.show();
    }

    /**
     * Builds a new builder on each call and shows a message with no buttons. The dialog closes
     * through the default back or outside-touch behaviour.
     */
    public void notifyAlert(String string){

        notifyAlert = new AlertDialog.Builder(mContext);
        notifyAlert.setMessage(string);
        notifyAlert.show();
    }

    /**
     * Posts the survey id, expects a JSON object with a "servey_report" array, and opens
     * SurveyReport with the parsed rows when at least one row was read.
     */
    class GetSurveyReport extends AsyncTask<String, Integer, String> {

        /**
         * Set in onPreExecute and cleared in onCancelled. doInBackground touches the network only
         * while it is true.
         */
        boolean running;

        @Override
        public void onPreExecute() {

            mProgressLayout.setVisibility(View.VISIBLE);

            running = true;
        }


        @Override
        public String doInBackground(String... params) {

            if (running) {
                try {
                    URL url = new URL("http://survey-host.example/physio/get_survey_report.php");
                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();

                    httpURLConnection.setRequestMethod("POST");
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setDoInput(true);
                    // The body is written and the writer closed before the reply is requested, so
                    // the whole form is sent first.
                    OutputStream outputStream = httpURLConnection.getOutputStream();
                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));


                    // Sends a single form field, survey_id, with both name and value URL-encoded.
                    String data = URLEncoder.encode("survey_id", "UTF-8") + "=" + URLEncoder.encode(survey.getSurveyId(), "UTF-8");

                    bufferedWriter.write(data);


                    bufferedWriter.flush();
                    bufferedWriter.close();
                    outputStream.close();

                    InputStream inputStream = httpURLConnection.getInputStream();
                    // The reply is decoded as ISO-8859-1, while the request body is written as
                    // UTF-8.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "iso_8859_1"));
                    StringBuilder stringBuilder = new StringBuilder();
                    String JSON_STRING;

                    // readLine drops line endings, so each line gets a newline back. The final
                    // trim then strips the trailing one.
                    while ((JSON_STRING = bufferedReader.readLine()) != null) {
                        publishProgress(1);
                        stringBuilder.append(JSON_STRING + "\n");
                    }

                    bufferedReader.close();
                    inputStream.close();
                    httpURLConnection.disconnect();
                    return stringBuilder.toString().trim();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Null stands for any I/O failure, or for a task cancelled before it started.
            // onPostExecute treats it as a network error.
            return null;
        }




        @Override
        public void onProgressUpdate(Integer... values) {
        }


        @Override
        public void onPostExecute(String result) {
            // Cleared first so rows from an earlier run never reach the report.
            survey_list_model.clear();
            if (result != null) {



                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getJSONArray throws if the key is missing. The catch below handles that case
                    // too.
                    JSONArray jArray = jsonObject.getJSONArray("servey_report");


                    if (jArray.length() > 0) {
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject json_data = jArray.getJSONObject(i);

                            survey_model sv = new survey_model();

                            sv.setTotal_participant(json_data.getString("total_participantes"));
                            sv.setQuestion_for_survey(json_data.getString("question"));
                            sv.setOption_1(json_data.getString("option1"));
                            sv.setOption_2(json_data.getString("option2"));
                            sv.setOption_3(json_data.getString("option3"));
                            sv.setOption_4(json_data.getString("option4"));


                            survey_list_model.add(sv);

                        }


                        // The progress layout is hidden here only after at least one row was
                        // parsed.
                        mProgressLayout.setVisibility(View.INVISIBLE);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Drops any partly filled list, so a half-parsed reply never opens the report.
                    survey_list_model.clear();
                }


            } else {
                notifyAlert("Network Error. Please try again");
            }
            // When no rows were parsed, whether from an empty array, a parse error or a network
            // failure, no activity is started.
            if (survey_list_model.isEmpty()) return;
            Intent intent = new Intent(mContext, SurveyReport.class);

            // The rows go to the report as a Parcelable list under "report", so each survey_model
            // must be Parcelable for the extra to be written.
            intent.putParcelableArrayListExtra("report", (ArrayList<? extends Parcelable>) survey_list_model);

            // Started through mContext, the activity captured in onCreateView, rather than through
            // this fragment.
            mContext.startActivity(intent);

        }


        @Override
        public void onCancelled(String string) {
            // Clearing the flag only matters if doInBackground has not yet passed its check.
            running = false;
            super.onCancelled();
        }
    }




    /**
     * Posts the answer for the current question. On success it advances to the next question, or
     * finishes the survey after the last one.
     */
    class AsyncSubmitSurvey extends AsyncTask<String, Integer, String> {

        boolean running;

        @Override
        public void onPreExecute() {

            // The guard avoids a second show call if a submit is started while the dialog is
            // already up.
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
            running = true;
        }


        @Override
        public String doInBackground(String... params) {

            if (running) {
                try {
                    URL url = new URL("http://survey-host.example/physio/sumit_survey.php");
                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();

                    httpURLConnection.setRequestMethod("POST");
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setDoInput(true);
                    OutputStream outputStream = httpURLConnection.getOutputStream();
                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));


                    // Sends four fields: survey_id, question_id of the question at mRecordNumber,
                    // member_id and answer. The reply is read as the same value, for example
                    // answer=3 when the third option was picked.
                    String data = URLEncoder.encode("survey_id", "UTF-8") + "=" + URLEncoder.encode(survey.getSurveyId(), "UTF-8") + "&"
                            + URLEncoder.encode("question_id", "UTF-8") + "=" + URLEncoder.encode(mQuestionArrayList.get(mRecordNumber).getQuesId(), "UTF-8") + "&"
                            + URLEncoder.encode("member_id", "UTF-8") + "=" + URLEncoder.encode(my_id, "UTF-8") + "&"
                            + URLEncoder.encode("answer", "UTF-8") + "=" + URLEncoder.encode(ANSWER, "UTF-8");


                    bufferedWriter.write(data);


                    bufferedWriter.flush();
                    bufferedWriter.close();
                    outputStream.close();

                    InputStream inputStream = httpURLConnection.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "iso_8859_1"));
                    StringBuilder stringBuilder = new StringBuilder();
                    String JSON_STRING;

                    while ((JSON_STRING = bufferedReader.readLine()) != null) {
                        publishProgress(1);
                        stringBuilder.append(JSON_STRING + "\n");
                    }

                    bufferedReader.close();
                    inputStream.close();
                    httpURLConnection.disconnect();
                    return stringBuilder.toString().trim();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }



        @Override
        public void onProgressUpdate(Integer... values) {
        }


        @Override
        public void onPostExecute(String result) {

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (result != null) {
                // Defaults to -1, so a reply without a numeric "success" counts as a failure.
                int suc = -1;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    suc= jsonObject.getInt("success");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only a positive success value counts. Otherwise the index and the selection
                // stay, so tapping Next resends the same question.
                if(suc<=0){
                    notifyAlert("Something went wrong. Please try again");
                }else if(mRecordNumber+1==mQuestionArrayList.size()){


                    Toast.makeText(mContext, "Congrats You have Completed Survey Successfully", Toast.LENGTH_SHORT).show();
                    // The report task keeps running after this fragment is replaced below. Its
                    // result reaches the activity through mContext.
                    callsurvayAct();




                    // The survey list replaces this fragment without a back-stack entry.
                    SurveyListFragment cFragment = new SurveyListFragment();
                    android.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.replace(R.id.content_home_acivity, cFragment);
                    ft.commit();


                }else {
                    // The index is advanced before the views are refilled, so assignValuesToViews
                    // shows the next number. Clearing the group and ANSWER makes Next require a
                    // new choice for that question.
                    mRecordNumber++;
                    mOptionsRadioGroup.clearCheck();
                    ANSWER = "";
                    assignValuesToViews(mQuestionArrayList.get(mRecordNumber));
                }

            } else {
                notifyAlert("Network Error. Please try again");
            }
        }


        @Override
        public void onCancelled(String string) {
            running = false;
            super.onCancelled();
        }
    }



    /**
     * Posts the survey id under "id" and reads a "server_response" array of questions into
     * mQuestionArrayList, then shows the first one.
     */
    class AsyncGetQuestions extends AsyncTask<String, Integer, String> {

        boolean running;

        @Override
        public void onPreExecute() {

            mProgressLayout.setVisibility(View.VISIBLE);

            running = true;
        }


        @Override
        public String doInBackground(String... params) {

            if (running) {
                try {
                    URL url = new URL("http://survey-host.example/physio/get_questions_list.php");
                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();

                    httpURLConnection.setRequestMethod("POST");
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setDoInput(true);
                    OutputStream outputStream = httpURLConnection.getOutputStream();
                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));


                    String data = URLEncoder.encode("id", "UTF-8") + "=" + URLEncoder.encode(survey.getSurveyId(), "UTF-8");

                    bufferedWriter.write(data);


                    bufferedWriter.flush();
                    bufferedWriter.close();
                    outputStream.close();

                    InputStream inputStream = httpURLConnection.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "iso_8859_1"));
                    StringBuilder stringBuilder = new StringBuilder();
                    String JSON_STRING;

                    while ((JSON_STRING = bufferedReader.readLine()) != null) {
                        publishProgress(1);
                        stringBuilder.append(JSON_STRING + "\n");
                    }

                    bufferedReader.close();
                    inputStream.close();
                    httpURLConnection.disconnect();
                    return stringBuilder.toString().trim();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }




        @Override
        public void onProgressUpdate(Integer... values) {
        }


        @Override
        public void onPostExecute(String result) {
            if (result != null) {



                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jArray = jsonObject.getJSONArray("server_response");


                    if (jArray.length() > 0) {
                        // The list is replaced only when the reply has questions. With an empty
                        // array the list stays as it was, and an empty list keeps Next blocked by
                        // its size check.
                        mQuestionArrayList.clear();
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject json_data = jArray.getJSONObject(i);
                            Question question = new Question();
                            // Numeric ids are stored as strings because they are later
                            // form-encoded for the submit request.
                            question.setQuesId(Integer.toString(json_data.getInt("question_id")));
                            question.setSurveyId(Integer.toString(json_data.getInt("survey_id")));
                            question.setQuesContent(json_data.getString("question_content"));
                            question.setOptionA(json_data.getString("option_a"));
                            question.setOptionB(json_data.getString("option_b"));
                            question.setOptionC(json_data.getString("option_c"));
                            question.setOptionD(json_data.getString("option_d"));

                            mQuestionArrayList.add(question);


                        }

                        mProgressLayout.setVisibility(View.INVISIBLE);
                        // Shows question 0. mRecordNumber still holds its initial 0 here, so the
                        // label reads "1)".
                        assignValuesToViews(mQuestionArrayList.get(0));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                notifyAlert("Network Error. Please try again");
            }
        }



        @Override
        public void onCancelled(String string) {
            running = false;
            super.onCancelled();
        }
    }


}
