/*
 * Serializable holder for one survey's id, title and date strings, all starting empty so getters
 * return an empty string rather than null until a setter stores something else.
 */
package com.ralritia.physioonline;

import java.io.Serializable;

public class Survey  implements Serializable {
    String surveyId="";
    String surveyTitle="";
    /**
     * SurveyDataAdapter parses this with the pattern "yyyy-MM-dd HH:mm:ss"; other text shows as a
     * blank date and time.
     */
    String surveyDate="";

    public String getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(String surveyId) {
        this.surveyId = surveyId;
    }

    public String getSurveyTitle() {
        return surveyTitle;
    }

    public void setSurveyTitle(String surveyTitle) {
        this.surveyTitle = surveyTitle;
    }

    public String getSurveyDate() {
        return surveyDate;
    }

    public void setSurveyDate(String surveyDate) {
        this.surveyDate = surveyDate;
    }
}
