/*
 * A plain holder for one about-us or contact-us entry, filled through setters and read through
 * getters; every field is null until it is set.
 */
package com.norriria.models;

/**
 * One about-us or contact-us entry: title, category ("1" contact, "2" about), address lines,
 * phone, mail, the image's server file name and the downloaded image.
 */
public class CategoryDetails {
    private String title;
    /**
     * Kept and compared as text, "1" or "2", not as a number.
     */
    private String category;
    private String address1;
    private String address2;
    private String phoneNo;
    private String mail;
    /**
     * Holds the name just as the server sent it; the downloaded bytes go in image.
     */
    private String imgUrl;
    /**
     * Stored and returned as the same array object, so a change made through either side is seen
     * by the other.
     */
    private byte[] image;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }
}
