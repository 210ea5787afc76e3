/*
 * Holds one country's name, phone code and allowed phone-number length range, with a getter and
 * setter per field. The picker dialog reads the name and code to build its rows. The lengths stay
 * 0 until set, and nothing here checks that the minimum does not exceed the maximum.
 */
package com.jalnoria.eber.driver.models;

/**
 * One country of the country list: its phone code and the allowed phone number lengths.
 */
public class Country {

    private String countryPhoneCode;
    private String countryName;
    private int phoneNumberMaxLength;
    private int phoneNumberMinLength;

    public String getCountryPhoneCode() {
        return countryPhoneCode;
    }

    public void setCountryPhoneCode(String countryPhoneCode) {
        this.countryPhoneCode = countryPhoneCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public int getPhoneNumberMaxLength() {
        return phoneNumberMaxLength;
    }

    public void setPhoneNumberMaxLength(int phoneNumberMaxLength) {
        this.phoneNumberMaxLength = phoneNumberMaxLength;
    }

    public int getPhoneNumberMinLength() {
        return phoneNumberMinLength;
    }

    public void setPhoneNumberMinLength(int phoneNumberMinLength) {
        this.phoneNumberMinLength = phoneNumberMinLength;
    }
}
