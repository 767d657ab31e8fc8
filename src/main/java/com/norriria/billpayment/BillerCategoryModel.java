/*
 * Keeps a category's code and name, both set once by the constructor and never changed.
 */
package com.norriria.billpayment;

/**
 * Holds the code and display name of one biller category from the get_biller_category response.
 */
public class BillerCategoryModel {

    private String CategoryCode;
    private String CategoryName;

    public BillerCategoryModel(String CategoryCode, String CategoryName) {
        this.CategoryCode = CategoryCode;
        this.CategoryName = CategoryName;
    }

    public String getCategoryCode() {
        return CategoryCode;
    }

    public String getCategoryName() {
        return CategoryName;
    }
}
