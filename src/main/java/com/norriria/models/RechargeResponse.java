/*
 * Holds the outcome of a recharge request as strings: status, amounts, date, mobile number,
 * operator and its reference, transaction ids, and an error code with a message, each filled only
 * through setters.
 */
package com.norriria.models;

/**
 * No constructor is declared, so the default one leaves every field null until a setter fills it.
 */
public class RechargeResponse {
    /**
     * Package-private fields are open to direct access from any class in this package, not only
     * through the accessors.
     */
    String status;
    String trnAmount;
    String TrnDate;
    String debitAmount;
    String mobileNo;
    String operatorRef;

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

    String txnID;
    String userTxnID;

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    String operator;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }



    public String getTrnAmount() {
        return trnAmount;
    }

    public void setTrnAmount(String trnAmount) {
        this.trnAmount = trnAmount;
    }

    public String getDebitAmount() {
        return debitAmount;
    }

    public void setDebitAmount(String debitAmount) {
        this.debitAmount = debitAmount;
    }


    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }


    public String getOperatorRef() {
        return operatorRef;
    }

    public void setOperatorRef(String operatorRef) {
        this.operatorRef = operatorRef;
    }


    /**
     * Nothing here ties errorcode or msg to status, so any of the three may be null on its own.
     */
    String errorcode;
    String msg;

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


}
