/*
 * Holds one transaction row: sender MID, vendor transaction id, entry time, date, amount, display
 * name and account number, with an int id set separately.
 */
package com.norriria.models;

public class Transactions {


    /**
     * Not a constructor parameter, so it reads 0 until setid is called.
     */
    private int id;
    private String fromMID;
    private String vendorTransID;
    private String transDate;
    private String entryTime;
    private String transAmount;
    private String displayName;
    private String acNo;

    /**
     * Parameter order puts entryTime before transDate, the reverse of the field order, so
     * positional callers pass the entry time third and the date fourth.
     */
    public Transactions(String fromMID, String vendorTransID, String entryTime, String transDate, String transAmount, String displayName, String acNo) {
        this.fromMID = fromMID;
        this.vendorTransID = vendorTransID;
        this.entryTime = entryTime;
        this.transDate = transDate;
        this.transAmount = transAmount;
        this.displayName = displayName;
        this.acNo = acNo;
    }

    /**
     * Accessor names keep the field's lowercase first letter after get or set, e.g. getid and
     * getfromMID.
     */
    public int getid() {
        return id;
    }

    public void setid(int id) {
        this.id = id;
    }

    public String getfromMID() {
        return fromMID;
    }

    public void setfromMID(String fromMID) {
        this.fromMID = fromMID;
    }

    public String getvendorTransID() {
        return vendorTransID;
    }

    public void setvendorTransID(String vendorTransID) {
        this.vendorTransID = vendorTransID;
    }

    public String getentryTime() {
        return entryTime;
    }

    public void setentryTime(String entryTime) {
        this.entryTime = entryTime;
    }

    public String gettransDate() {
        return transDate;
    }

    public void settransDate(String transDate) {
        this.transDate = transDate;
    }

    public String gettransAmount() {
        return transAmount;
    }

    public void settransAmount(String transAmount) {
        this.transAmount = transAmount;
    }

    public String getdisplayName() {
        return displayName;
    }

    public void setdisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getacNo() {
        return acNo;
    }

    public void setacNo(String acNo) {
        this.acNo = acNo;
    }

    @Override
    public String toString() {
        // Always returns the empty string, so concatenating or logging a Transactions shows
        // nothing.
        return "";
    }
}
