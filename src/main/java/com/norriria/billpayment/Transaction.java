/*
 * Keeps the parts of one bill payment that the screens use, as strings taken from the server's
 * reply. The constructor's thirteen same-typed parameters must be given in the reply's exact
 * order, because a swap would not be caught.
 */
package com.norriria.billpayment;

/**
 * One bill payment from the get_transactions response. The constructor takes the 13 fields in the
 * reply's order; only those the lists and the receipt show are kept.
 */
public class Transaction {

    private String BillerId;
    private String Amount;
    private String BillerName;
    private String TransDate;
    private String TxnId;
    private String AccHolderName;
    private String ComplaintRefId;
    private String BillNo;

    /**
     * TransTime, PaymentStatus, ComplaintInitiated, TxnMode and AccNo are accepted but discarded,
     * so no getter can return them.
     */
    public Transaction(String TransTime, String BillerId, String PaymentStatus, String Amount, String BillerName,
                       String ComplaintInitiated, String TransDate, String TxnMode, String TxnId, String AccHolderName,
                       String ComplaintRefId, String AccNo, String BillNo) {
        this.BillerId = BillerId;
        this.Amount = Amount;
        this.BillerName = BillerName;
        this.TransDate = TransDate;
        this.TxnId = TxnId;
        this.AccHolderName = AccHolderName;
        this.ComplaintRefId = ComplaintRefId;
        this.BillNo = BillNo;
    }

    public String getBillerId() {
        return BillerId;
    }

    public String getAmount() {
        return Amount;
    }

    public String getBillerName() {
        return BillerName;
    }

    public String getTransDate() {
        return TransDate;
    }

    public String getTxnId() {
        return TxnId;
    }

    public String getAccHolderName() {
        return AccHolderName;
    }

    public String getComplaintRefId() {
        return ComplaintRefId;
    }

    public String getBillNo() {
        return BillNo;
    }
}
