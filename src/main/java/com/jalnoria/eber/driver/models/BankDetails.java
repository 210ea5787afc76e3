/*
 * Holds the provider's bank account fields as plain strings, each written through its own setter.
 * The class has no getters or checks, and every field stays null until its setter runs.
 */
package com.jalnoria.eber.driver.models;

/**
 * The provider's bank account as the server keeps it.
 */
public class BankDetails {

    /**
     * This is the server's id for the record, separate from accountNumber.
     */
    private String id;
    private String accountHolderName;
    private String accountNumber;
    private String bankName;
    private String bankBranch;
    private String bankUniqueCode;
    private String swiftCode;
    private String beneficiaryAddress;

    public void setId(String id) {
        this.id = id;
    }

    public void setAccountHolderName(String accountHolderName) {
        this.accountHolderName = accountHolderName;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setBankBranch(String bankBranch) {
        this.bankBranch = bankBranch;
    }

    public void setBankUniqueCode(String bankUniqueCode) {
        this.bankUniqueCode = bankUniqueCode;
    }

    public void setSwiftCode(String swiftCode) {
        this.swiftCode = swiftCode;
    }

    public void setBeneficiaryAddress(String beneficiaryAddress) {
        this.beneficiaryAddress = beneficiaryAddress;
    }
}
