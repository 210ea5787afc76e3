/*
 * Describes one document slot as plain fields set one at a time: its id and name, the picture sent
 * for it, and whether it takes an expiry date and a unique code, along with their values.
 */
package com.jalnoria.eber.driver.models;

/**
 * A document the provider has to upload, with what was uploaded for it so far.
 */
public class ProviderDocument {

    private String id;
    private String name;
    private String documentPicture;
    /**
     * An int, not a boolean like the two flags below, so any value set is kept as is.
     */
    private int isUploaded;
    private boolean isExpiredDate;
    private boolean isUniqueCode;
    private int option;
    private String uniqueCode;
    /**
     * Kept as text exactly as given, with no parsing or format check.
     */
    private String expiredDate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDocumentPicture() {
        return documentPicture;
    }

    public void setDocumentPicture(String documentPicture) {
        this.documentPicture = documentPicture;
    }

    public int getIsUploaded() {
        return isUploaded;
    }

    public void setIsUploaded(int isUploaded) {
        this.isUploaded = isUploaded;
    }

    /**
     * Returns the stored flag only; it never compares expiredDate with the current date.
     */
    public boolean isExpiredDate() {
        return isExpiredDate;
    }

    public void setIsExpiredDate(boolean isExpiredDate) {
        this.isExpiredDate = isExpiredDate;
    }

    public boolean isUniqueCode() {
        return isUniqueCode;
    }

    public void setIsUniqueCode(boolean isUniqueCode) {
        this.isUniqueCode = isUniqueCode;
    }

    public void setOption(int option) {
        this.option = option;
    }

    public String getUniqueCode() {
        return uniqueCode;
    }

    public void setUniqueCode(String uniqueCode) {
        this.uniqueCode = uniqueCode;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }
}
