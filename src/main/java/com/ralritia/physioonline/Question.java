/*
 * Serializable holder for one survey question: its id, owning survey id, text, four answer options
 * and a result, all stored as strings.
 */
package com.ralritia.physioonline;

import java.io.Serializable;

/**
 * Being Serializable, a Question can travel as an Intent or Bundle extra; all of its fields are
 * Strings, which are serializable too.
 */
public class Question implements Serializable {

    /**
     * Every field starts as an empty string, so a getter returns "" rather than null until its
     * setter is called; setters store whatever value they are given, including null.
     */
    String quesId = "", surveyId = "", quesContent = "", optionA = "", optionB = "", optionC = "", optionD = "", quesResult = "";

    public Question(){};

    public String getQuesId()
    {
        return quesId;
    }
    public void setQuesId(String id)
    {
        this.quesId = id;
    }

    public String getSurveyId()
    {
        return surveyId;
    }
    public void setSurveyId(String id)
    {
        this.surveyId = id;
    }

    public String getQuesContent()
    {
        return this.quesContent;
    }
    public void setQuesContent(String content)
    {
        this.quesContent = content;
    }

    public String getOptionA()
    {
        return this.optionA;
    }
    public void setOptionA(String option)
    {
        this.optionA = option;
    }

    public String getOptionB()
    {
        return this.optionB;
    }
    public void setOptionB(String option)
    {
        this.optionB = option;
    }

    public String getOptionC()
    {
        return this.optionC;
    }
    public void setOptionC(String option)
    {
        this.optionC = option;
    }

    public String getOptionD()
    {
        return this.optionD;
    }
    public void setOptionD(String option)
    {
        this.optionD = option;
    }

    public String getQuesResult()
    {
        return this.quesResult;
    }
    public void setQuesResult(String result)
    {
        this.quesResult = result;
    }

}
