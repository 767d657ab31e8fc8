/*
 * Carries one complaint's five values as plain strings, and nothing parses or formats them. The
 * constructor takes five same-typed arguments, so callers must keep the order exactly: transaction
 * id, amount, date, complaint reference, bill number.
 */
package com.norriria.billpayment;

/**
 * One raised complaint from the get_complaints response: its transaction, amount, date, complaint
 * reference and bill number.
 */
public class ComplaintListModel {

    private String TransactionID;
    private String Amount;
    private String Date;
    private String ComplaintRefId;
    private String BillNumber;

    public ComplaintListModel(String TransactionID, String Amount, String Date, String ComplaintRefId, String BillNumber) {
        this.TransactionID = TransactionID;
        this.Amount = Amount;
        this.Date = Date;
        this.ComplaintRefId = ComplaintRefId;
        this.BillNumber = BillNumber;
    }

    public String getTransactionID() {
        return TransactionID;
    }

    public String getAmount() {
        return Amount;
    }

    public String getDate() {
        return Date;
    }

    public String getComplaintRefId() {
        return ComplaintRefId;
    }

    public String getBillNumber() {
        return BillNumber;
    }
}
