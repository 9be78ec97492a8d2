/*
 * Shows a report list of survey_model entries passed in the launching intent, plus a participant
 * total read from the first entry.
 */
package com.ralritia.physioonline;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SurveyReport extends AppCompatActivity {
    ListView listView;
    TextView noOfpart;
    List<survey_model> survey_list =new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.survey_list);
        // Replaces the empty initial list with the one the caller stored in the intent under
        // "report".
        survey_list = getIntent().getParcelableArrayListExtra("report");
        survey_adapter adp =new survey_adapter(SurveyReport.this,survey_list);
        listView =(ListView)findViewById(R.id.survey_list);
        listView.setAdapter(adp);

        noOfpart = (TextView)findViewById(R.id.part_noo);
        // The total is read only from the first entry, so the list must hold at least one item at
        // this point.
        noOfpart.setText(survey_list.get(0).getTotal_participant());


    }
}
