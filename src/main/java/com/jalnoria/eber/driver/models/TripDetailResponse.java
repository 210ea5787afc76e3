/*
 * Carries one trip's fields as a plain holder filled by setters one by one, with no constructor
 * arguments and no checks. Amounts, distance and time arrive and leave as text, so any number
 * formatting or arithmetic happens in the code that reads them. Trip state is spread over several
 * separate int flags that this class neither derives nor keeps consistent.
 */
package com.jalnoria.eber.driver.models;

/**
 * One trip: a row of the trip history, or the trip detail of one trip. A bare one with only
 * the date set heads a day in the history list.
 */
public class TripDetailResponse {

    private String tripId;
    private String uniqueId;
    private String date;
    private String tripTime;
    private String sourceAddress;
    private String destinationAddress;
    /**
     * Kept as a String rather than a number, so it is shown as received. Summing totals means
     * parsing each one first, and a null from a header row has to be skipped.
     */
    private String total;
    private String totalDistance;
    private String totalTime;
    private String currency;
    /**
     * AppUtils.getDistanceUnit shows 1 as kilometres and any other value, the default 0 included,
     * as miles.
     */
    private int unit;
    /**
     * A double, unlike total, so the two can't be compared without first parsing total.
     */
    private double providerServiceFees;
    private double isCancellationFee;
    /**
     * These are separate int flags: nothing here stops cancelled and completed from both being
     * set, and each keeps whatever number it is given.
     */
    private int isTripCancelledByProvider;
    private int isTripCancelled;
    private int isTripCompleted;
    private int isTripEnd;
    private int isUserRated;
    /**
     * These user fields stay null on a row made only to head a day, so a list that reads them has
     * to allow for null.
     */
    private String userFirstName;
    private String userLastName;
    private String userPicture;
    private String userPhone;
    /**
     * Stored as given, with no check that it holds a usable image reference.
     */
    private String mapImage;

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    /**
     * On a day header row this is the only field set; every other getter returns null or zero
     * there.
     */
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTripTime() {
        return tripTime;
    }

    public void setTripTime(String tripTime) {
        this.tripTime = tripTime;
    }

    public String getSourceAddress() {
        return sourceAddress;
    }

    public void setSourceAddress(String sourceAddress) {
        this.sourceAddress = sourceAddress;
    }

    public String getDestinationAddress() {
        return destinationAddress;
    }

    public void setDestinationAddress(String destinationAddress) {
        this.destinationAddress = destinationAddress;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(String totalDistance) {
        this.totalDistance = totalDistance;
    }

    public String getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public double getProviderServiceFees() {
        return providerServiceFees;
    }

    public void setProviderServiceFees(double providerServiceFees) {
        this.providerServiceFees = providerServiceFees;
    }

    public void setIsCancellationFee(double isCancellationFee) {
        this.isCancellationFee = isCancellationFee;
    }

    public void setIsTripCancelledByProvider(int isTripCancelledByProvider) {
        this.isTripCancelledByProvider = isTripCancelledByProvider;
    }

    public int getIsTripCancelled() {
        return isTripCancelled;
    }

    public void setIsTripCancelled(int isTripCancelled) {
        this.isTripCancelled = isTripCancelled;
    }

    public int getIsTripCompleted() {
        return isTripCompleted;
    }

    public void setIsTripCompleted(int isTripCompleted) {
        this.isTripCompleted = isTripCompleted;
    }

    public int getIsTripEnd() {
        return isTripEnd;
    }

    public void setIsTripEnd(int isTripEnd) {
        this.isTripEnd = isTripEnd;
    }

    public int getIsUserRated() {
        return isUserRated;
    }

    public void setIsUserRated(int isUserRated) {
        this.isUserRated = isUserRated;
    }

    public String getUserFirstName() {
        return userFirstName;
    }

    public void setUserFirstName(String userFirstName) {
        this.userFirstName = userFirstName;
    }

    public String getUserLastName() {
        return userLastName;
    }

    public void setUserLastName(String userLastName) {
        this.userLastName = userLastName;
    }

    public String getUserPicture() {
        return userPicture;
    }

    public void setUserPicture(String userPicture) {
        this.userPicture = userPicture;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getMapImage() {
        return mapImage;
    }

    public void setMapImage(String mapImage) {
        this.mapImage = mapImage;
    }
}
