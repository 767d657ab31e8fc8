/*
 * Holds one biller's id and display name, as read from the billers list reply.
 */
package com.norriria.billpayment;

public class BillersListModel {

    private String BillerId;
    private String BillerName;

    /**
     * Stores both values as given, null included.
     */
    public BillersListModel(String BillerId, String BillerName) {
        this.BillerId= BillerId;
        this.BillerName=BillerName;
    }

    public String getBillerId() {
        return BillerId;
    }

    public void setBillerId(String billerId) {
        BillerId = billerId;
    }

    public String getBillerName() {
        return BillerName;
    }

    public void setBillerName(String billerName) {
        BillerName = billerName;
    }
}
