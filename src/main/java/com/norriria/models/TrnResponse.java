/*
 * Holds a transaction's result as strings: status, transaction and debit amounts, fees, mode,
 * error code and message, date, request id, transaction ids and an OtpRefNo value, each read and
 * written through a plain getter and setter.
 */
package com.norriria.models;

import java.io.Serializable;

/**
 * Implements Serializable without a serialVersionUID, so the JVM derives one from the class shape,
 * and adding or renaming a field stops earlier serialized copies from loading.
 */
public class TrnResponse implements Serializable {

    /**
     * Package-private fields let classes in this package bypass the accessors; the default
     * constructor leaves all of them null.
     */
    String status;
    String TrnAmount;
    String Fees;
    String DebitAmount;
    String mode;
    String errorcode;
    String msg;
    String TrnDate;
    String RequestID;
    String txnID;
    String userTxnID;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTxnID() {
        return txnID;
    }

    public void setTxnID(String txnID) {
        this.txnID = txnID;
    }

    public String getUserTxnID() {
        return userTxnID;
    }

    public void setUserTxnID(String userTxnID) {
        this.userTxnID = userTxnID;
    }

    public String getTrnAmount() {
        return TrnAmount;
    }

    public void setTrnAmount(String trnAmount) {
        TrnAmount = trnAmount;
    }

    public String getFees() {
        return Fees;
    }

    public void setFees(String fees) {
        Fees = fees;
    }

    public String getDebitAmount() {
        return DebitAmount;
    }

    public void setDebitAmount(String debitAmount) {
        DebitAmount = debitAmount;
    }


    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getErrorcode() {
        return errorcode;
    }

    public void setErrorcode(String errorcode) {
        this.errorcode = errorcode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getTrnDate() {
        return TrnDate;
    }

    public void setTrnDate(String trnDate) {
        TrnDate = trnDate;
    }

    /**
     * Declared apart from the other fields but stored, read and written the same way.
     */
    String OtpRefNo;

    public String getRequestID() {
        return RequestID;
    }

    public void setRequestID(String requestID) {
        RequestID = requestID;
    }


    public String getOtpRefNo() {
        return OtpRefNo;
    }

    public void setOtpRefNo(String otpRefNo) {
        OtpRefNo = otpRefNo;
    }

}
