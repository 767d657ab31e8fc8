package com.norriria.models;

/**
 * Fields are package-private, so code in com.norriria.models can read and write them without the
 * accessors.
 */
public class Recent {
    String activityName;
    String terminalID;
    /**
     * Time is kept as a String; its format is whatever the caller stores.
     */
    String visitedTime;

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }


    public String getVisitedTime() {
        return visitedTime;
    }

    public void setVisitedTime(String visitedTime) {
        this.visitedTime = visitedTime;
    }

    public String getTerminalID() {
        return terminalID;
    }

    public void setTerminalID(String terminalID) {
        this.terminalID = terminalID;
    }
}
