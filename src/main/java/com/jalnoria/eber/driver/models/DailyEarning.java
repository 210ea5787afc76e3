/*
 * Holds one day's earning as three strings: amount, date and currency. Because the amount is text,
 * code that sums days has to parse each one first.
 */
package com.jalnoria.eber.driver.models;

/**
 * One day of the weekly earning: the provider's amount that day.
 */
public class DailyEarning {

    private String amount;
    private String date;
    private String currency;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
