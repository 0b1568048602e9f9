/*
 * Plain record stored as an Answers row: a response ID, a sub, and a DataManager answer.
 */
package org.zalvelor.surveymanager.dbModels;

import org.zalvelor.surveymanager.model.DataManager;

public class Answers {
    public long id;
    public String responseID;
    public String sub;
    public DataManager answer;
}
