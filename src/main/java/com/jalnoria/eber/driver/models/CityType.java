/*
 * Holds one vehicle type's pricing for a city as plain fields filled by setters, with no getters
 * or logic. Prices are doubles, while counts such as the base-price distance, maximum space and
 * unit are ints. Unset numbers stay 0 and unset strings stay null. The class does no arithmetic,
 * so how the base price and the distance and time rates combine is left to whoever reads it.
 */
package com.jalnoria.eber.driver.models;

/**
 * A vehicle type offered in a city, with its prices.
 */
public class CityType {

    private String id;
    private String typeId;
    private String typeName;
    private String typeImageUrl;
    /**
     * This is a bare int code, and this class attaches no meaning to its values, as with unit
     * below.
     */
    private int serviceType;
    private double basePrice;
    /**
     * An int, unlike the prices, so a fractional distance must be converted before it is set.
     */
    private int basePriceDistance;
    private double pricePerUnitDistance;
    private double priceForTotalTime;
    private double priceForWaitingTime;
    private double cancellationFee;
    private double tax;
    private double providerProfit;
    private double minFare;
    private int maxSpace;
    private String currency;
    /**
     * This is a bare code with no meaning defined here. It is stored alongside currency so the
     * rates can be read in the right units.
     */
    private int unit;

    public void setId(String id) {
        this.id = id;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setTypeImageUrl(String typeImageUrl) {
        this.typeImageUrl = typeImageUrl;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    public void setBasePrice(double basePrice) {
        this.basePrice = basePrice;
    }

    public void setBasePriceDistance(int basePriceDistance) {
        this.basePriceDistance = basePriceDistance;
    }

    public void setPricePerUnitDistance(double pricePerUnitDistance) {
        this.pricePerUnitDistance = pricePerUnitDistance;
    }

    public void setPriceForTotalTime(double priceForTotalTime) {
        this.priceForTotalTime = priceForTotalTime;
    }

    public void setPriceForWaitingTime(double priceForWaitingTime) {
        this.priceForWaitingTime = priceForWaitingTime;
    }

    public void setCancellationFee(double cancellationFee) {
        this.cancellationFee = cancellationFee;
    }

    public void setTax(double tax) {
        this.tax = tax;
    }

    public void setProviderProfit(double providerProfit) {
        this.providerProfit = providerProfit;
    }

    public void setMinFare(double minFare) {
        this.minFare = minFare;
    }

    public void setMaxSpace(int maxSpace) {
        this.maxSpace = maxSpace;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }
}
