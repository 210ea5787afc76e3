/*
 * Holds one vehicle as plain fields set one at a time: id, name, model and plate as text, two
 * flags that start false, and the service type and its image reference.
 */
package com.jalnoria.eber.driver.models;

/**
 * One of the provider's vehicles. An empty service type means no type is set for it yet.
 */
public class Vehicle {

    private String id;
    private String name;
    private String model;
    private String plateNo;
    /**
     * Both flags default to false, so a new Vehicle is neither selected nor approved until the
     * setters say so.
     */
    private boolean isSelected;
    private boolean isApproved;
    /**
     * Stays null until setServiceType runs, and any text is stored as given.
     */
    private String serviceType;
    private String typeImageUrl;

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

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getPlateNo() {
        return plateNo;
    }

    public void setPlateNo(String plateNo) {
        this.plateNo = plateNo;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public boolean isApproved() {
        return isApproved;
    }

    public void setApproved(boolean isApproved) {
        this.isApproved = isApproved;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public void setTypeImageUrl(String typeImageUrl) {
        this.typeImageUrl = typeImageUrl;
    }
}
