/*
 * Holds one survey question and its counts as strings, with plain getters and setters.
 * writeToParcel writes the six fields and the Parcel constructor, reached through CREATOR, reads
 * them back. Both go in the same order, total_participant first and option_4 last. That order must
 * stay matched on both sides, or values land in the wrong fields after a round trip.
 */
package com.ralritia.physioonline;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One question of a survey report: its text, the four option counts and the number of
 * participants. Parcelable, as it travels in the "report" extra.
 */
public class survey_model implements Parcelable {

    /**
     * Each field starts as an empty string, so the getters of a model made with the no-argument
     * constructor return "" until a setter runs.
     */
    String total_participant = "";
    String question_for_survey = "";
    String option_1 = "";
    String option_2 = "";
    String option_3 = "";
    String option_4 = "";

    public survey_model() {
    }

    /**
     * Reads in exactly writeToParcel's order. A field that was written as null comes back as null,
     * not as the empty default.
     */
    protected survey_model(Parcel in) {
        total_participant = in.readString();
        question_for_survey = in.readString();
        option_1 = in.readString();
        option_2 = in.readString();
        option_3 = in.readString();
        option_4 = in.readString();
    }

    /**
     * Android uses this to rebuild models from a Parcel, for example when they travel in an Intent
     * extra. newArray lets it allocate typed arrays.
     */
    public static final Creator<survey_model> CREATOR = new Creator<survey_model>() {
        @Override
        public survey_model createFromParcel(Parcel in) {
            return new survey_model(in);
        }

        @Override
        public survey_model[] newArray(int size) {
            return new survey_model[size];
        }
    };

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order written here is the order the Parcel constructor reads, so add or move fields in
     * both places together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(total_participant);
        dest.writeString(question_for_survey);
        dest.writeString(option_1);
        dest.writeString(option_2);
        dest.writeString(option_3);
        dest.writeString(option_4);
    }

    public String getTotal_participant() {
        return total_participant;
    }

    public void setTotal_participant(String newTotal_participant) {
        total_participant = newTotal_participant;
    }

    public String getQuestion_for_survey() {
        return question_for_survey;
    }

    public void setQuestion_for_survey(String newQuestion_for_survey) {
        question_for_survey = newQuestion_for_survey;
    }

    public String getOption_1() {
        return option_1;
    }

    public void setOption_1(String newOption_1) {
        option_1 = newOption_1;
    }

    public String getOption_2() {
        return option_2;
    }

    public void setOption_2(String newOption_2) {
        option_2 = newOption_2;
    }

    public String getOption_3() {
        return option_3;
    }

    public void setOption_3(String newOption_3) {
        option_3 = newOption_3;
    }

    public String getOption_4() {
        return option_4;
    }

    public void setOption_4(String newOption_4) {
        option_4 = newOption_4;
    }
}
