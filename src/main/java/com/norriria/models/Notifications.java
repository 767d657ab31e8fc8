/*
 * Carries one notification's sender, message text, sender identifier, reference caption and
 * numbers, amount and type, all fixed at construction and changeable through setters.
 */
package com.norriria.models;

public class Notifications {
    /**
     * Not set by the constructor, so it stays 0 until setNid assigns it.
     */
    private int nid;

    private String from;
    private String message;
    private String senderMid;
    private String refCaption;
    private String refNos;
    private String amount;

    public Integer getNotificationType() {
        return NotificationType;
    }

    public void setNotificationTypet(Integer notificationType) {
        NotificationType = notificationType;
    }

    /**
     * A boxed Integer, so it can be null; getNotificationType then returns null, and unboxing that
     * result into an int throws NullPointerException.
     */
    private Integer NotificationType;

    /**
     * The only constructor, so every instance needs all seven values up front.
     */
    public Notifications(String from, String message, String senderMid, String refCaption, String refNos, String amount, Integer NotificationType) {
        this.from = from;
        this.message = message;
        this.senderMid = senderMid;
        this.refCaption = refCaption;
        this.refNos = refNos;
        this.amount = amount;
        this.NotificationType = NotificationType;
    }

    public int getNid() {
        return nid;
    }

    public void setNid(int nid) {
        this.nid = nid;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSenderMid() {
        return senderMid;
    }

    public void setSenderMid(String senderMid) {
        this.senderMid = senderMid;
    }

    public String getRefCaption() {
        return refCaption;
    }

    public void setRefCaption(String refCaption) {
        this.refCaption = refCaption;
    }

    public String getRefNos() {
        return refNos;
    }

    public void setRefNos(String refNos) {
        this.refNos = refNos;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    @Override
    public String toString() {
        // Joins five fields with " : ", e.g. nid 0, from "A", message "Hi", senderMid "M1" and
        // refCaption "R" give "0 : A : Hi : M1 : R"; refNos, amount and the type are left out.
        return nid + " : " + from + " : " + message + " : " + senderMid + " : " + refCaption;
    }
}
