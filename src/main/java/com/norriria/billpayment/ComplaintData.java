/*
 * Pairs a complaint type's label with its code as two strings, readable through the public fields
 * or the getters.
 */
package com.norriria.billpayment;

public class ComplaintData {

    public String ComplaintType;
    public String ComplaintTypeCode;


    public ComplaintData(String ComplaintType, String ComplaintTypeCode) {
        this.ComplaintType = ComplaintType;
        this.ComplaintTypeCode = ComplaintTypeCode;
    }

    /**
     * Leaves both fields null until the setters are called.
     */
    public ComplaintData()
    {

    }

    public String getComplaintType() {
        return ComplaintType;
    }

    public void setComplaintType(String complaintType) {
        ComplaintType = complaintType;
    }

    public String getComplaintTypeCode() {
        return ComplaintTypeCode;
    }

    public void setComplaintTypeCode(String complaintTypeCode) {
        ComplaintTypeCode = complaintTypeCode;
    }
}
