/*
 * Maps one account's demand-recovery record from JSON: each Gson @SerializedName ties a field to a
 * JSON key, so AcNo fills acNo, ProductName fills productName and lstDnmdDetails fills the list of
 * DemandDetails rows. Each row pairs amount fields with matching Rcvd-keyed amount fields for one
 * process date, all held as ints. Both classes implement Serializable without declaring a
 * serialVersionUID, so the JVM derives one from the class shape, and changing fields stops earlier
 * serialized copies from being read back.
 */
package com.norriria.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class DemandRecovery implements Serializable {
    @SerializedName("AcNo")
    private String acNo;

    @SerializedName("ProductName")
    private String productName;

    /**
     * The JSON key string, not the field name, decides what is matched in the payload; with no
     * initializer, the list stays null when the key is absent.
     */
    @SerializedName("lstDnmdDetails")
    private List<DemandDetails> demandDetailsList;

    public List<DemandDetails> getDemandDetailsList() {
        return demandDetailsList;
    }

    public void setDemandDetailsList(List<DemandDetails> demandDetailsList) {
        this.demandDetailsList = demandDetailsList;
    }


    public String getAcNo() {
        return acNo;
    }

    public void setAcNo(String acNo) {
        this.acNo = acNo;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    /**
     * Returns Object's default form, the class name and a hash code, so no field values appear
     * when a record is printed or logged.
     */
    @Override
    public String toString() {
        return super.toString();
    }


    /**
     * A non-static inner class, so each instance carries a hidden reference to an enclosing
     * DemandRecovery, Java code must create it as outer.new DemandDetails(), and serializing a row
     * also serializes that enclosing object.
     */
    public class DemandDetails implements Serializable {

        @SerializedName("ProcessDate")
        private String processDate;

        /**
         * Amounts are ints, which Gson reads with integer parsing, so a fractional or out-of-range
         * JSON number makes the parse fail instead of being rounded.
         */
        @SerializedName("PrnAmt")
        private int principalAmount;

        @SerializedName("InterestAmt")
        private int interestAmount;

        @SerializedName("FineAmt")
        private int fineAmt;

        @SerializedName("Discount")
        private int discount;

        @SerializedName("OtherAmt")
        private int otherAmt;

        @SerializedName("TotalDue")
        private int totalDue;

        /**
         * The six Rcvd-keyed fields mirror the six amount fields above key for key (PrnAmt to
         * RcvdPrnAmt, TotalDue to RcvdTotalDue); nothing here computes a total from its parts, so
         * both totals are whatever the payload sends.
         */
        @SerializedName("RcvdPrnAmt")
        private int RecoveredPrnAmt;

        @SerializedName("RcvdInterestAmt")
        private int RecoveredInterestAmt;

        @SerializedName("RcvdFineAmt")
        private int RecoveredFineAmt;

        @SerializedName("RcvdDiscount")
        private int RecoveredDiscount;

        @SerializedName("RcvdOtherAmt")
        private int RecoveredOtherAmt;

        @SerializedName("RcvdTotalDue")
        private int RecoveredTotalDue;



        public String getProcessDate() {
            return processDate;
        }

        public void setProcessDate(String processDate) {
            this.processDate = processDate;
        }

        public int getRecoveredPrnAmt() {
            return RecoveredPrnAmt;
        }

        public void setRecoveredPrnAmt(int recoveredPrnAmt) {
            RecoveredPrnAmt = recoveredPrnAmt;
        }

        public int getRecoveredInterestAmt() {
            return RecoveredInterestAmt;
        }

        public void setRecoveredInterestAmt(int recoveredInterestAmt) {
            RecoveredInterestAmt = recoveredInterestAmt;
        }

        public int getRecoveredFineAmt() {
            return RecoveredFineAmt;
        }

        public void setRecoveredFineAmt(int recoveredFineAmt) {
            RecoveredFineAmt = recoveredFineAmt;
        }

        public int getRecoveredDiscount() {
            return RecoveredDiscount;
        }

        public void setRecoveredDiscount(int recoveredDiscount) {
            RecoveredDiscount = recoveredDiscount;
        }

        public int getRecoveredOtherAmt() {
            return RecoveredOtherAmt;
        }

        public void setRecoveredOtherAmt(int recoveredOtherAmt) {
            RecoveredOtherAmt = recoveredOtherAmt;
        }

        public int getRecoveredTotalDue() {
            return RecoveredTotalDue;
        }

        public void setRecoveredTotalDue(int recoveredTotalDue) {
            RecoveredTotalDue = recoveredTotalDue;
        }

        public int getPrincipalAmount() {
            return principalAmount;
        }

        public void setPrincipalAmount(int principalAmount) {
            this.principalAmount = principalAmount;
        }

        public int getInterestAmount() {
            return interestAmount;
        }

        public void setInterestAmount(int interestAmount) {
            this.interestAmount = interestAmount;
        }

        public int getFineAmt() {
            return fineAmt;
        }

        public void setFineAmt(int fineAmt) {
            this.fineAmt = fineAmt;
        }

        public int getDiscount() {
            return discount;
        }

        public void setDiscount(int discount) {
            this.discount = discount;
        }

        public int getOtherAmt() {
            return otherAmt;
        }

        public void setOtherAmt(int otherAmt) {
            this.otherAmt = otherAmt;
        }

        public int getTotalDue() {
            return totalDue;
        }

        public void setTotalDue(int totalDue) {
            this.totalDue = totalDue;
        }

    }
}
