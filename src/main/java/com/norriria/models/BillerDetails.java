/*
 * Holds one biller input field's validation settings as strings: pattern, internal name, data
 * type, length bounds and mandatory flag, stored as given with no checking or conversion.
 */
package com.norriria.models;

public class BillerDetails {
    private String Regex;
    private String InternalName;
    private String DataType;
    private String IsMandatory;

    public String getRegex() {
        return Regex;
    }

    public void setRegex(String regex) {
        Regex = regex;
    }

    public String getInternalName() {
        return InternalName;
    }

    public void setInternalName(String internalName) {
        InternalName = internalName;
    }

    public String getDataType() {
        return DataType;
    }

    public void setDataType(String dataType) {
        DataType = dataType;
    }

    public String getMinLength() {
        return MinLength;
    }

    public void setMinLength(String minLength) {
        MinLength = minLength;
    }

    /**
     * Both lengths are kept as strings, so they must be parsed before any numeric comparison.
     */
    private String MinLength;
    private String MaxLength;

    /**
     * Parameter order is regex, internal name, data type, min length, max length, mandatory flag,
     * so positional callers pass the mandatory flag last.
     */
    public BillerDetails(String regex, String internalName, String dataType, String minLength, String maxLength, String isMandatory) {
        Regex = regex;
        InternalName = internalName;
        DataType = dataType;
        IsMandatory = isMandatory;
        MinLength = minLength;
        MaxLength = maxLength;
    }

    /**
     * Leaves every field null until its setter runs.
     */
    public BillerDetails() {
    }

    public String getIsMandatory() {
        return IsMandatory;
    }

    public void setIsMandatory(String isMandatory) {
        IsMandatory = isMandatory;
    }

    public String getMaxLength() {
        return MaxLength;
    }

    public void setMaxLength(String maxLength) {
        MaxLength = maxLength;
    }


}
