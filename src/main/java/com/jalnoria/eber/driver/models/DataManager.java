/*
 * Keeps one process-wide instance that screens use to pass trip, user and vehicle data between
 * them. The instance is created when the class loads, and the constructor is private, so
 * getInstance always returns the same object. Only vehicleId can be read back here, and every
 * other field is write-only in this class. Nothing is synchronized, so a write on one thread is
 * not guaranteed to be seen by another.
 */
package com.jalnoria.eber.driver.models;

/**
 * Shared state between screens: the current trip, its user and the vehicle chosen for editing.
 */
public class DataManager {

    /**
     * Created during class initialization, which the JVM runs once, so getInstance needs no null
     * check or lock.
     */
    private static DataManager instance = new DataManager();

    /**
     * The only field with a getter. It carries the vehicle picked for editing from one screen to
     * the next.
     */
    private String vehicleId;

    private boolean isTip;
    private boolean isToll;
    /**
     * This and the other trip states below are ints rather than booleans, so they can hold more
     * than two values. This class defines none of those values.
     */
    private int isTripEnd;
    private String sourceAddress;
    private String destinationAddress;
    private String userId;
    private int paymentMode;
    private int isProviderStatus;
    private int isTripCancelled;
    private int isProviderAccepted;
    private String currency;
    private int unit;
    private String uniqueId;
    private int tripType;
    private String scheduleStartTime;
    /**
     * The coordinates are strings in the server's text form, so they must be parsed before use as
     * numbers.
     */
    private String sourceLatitude;
    private String sourceLongitude;
    private String destinationLatitude;
    private String destinationLongitude;
    private int totalWaitTime;
    /**
     * A String, unlike totalWaitTime, so it must be parsed before any time arithmetic.
     */
    private String waitingTimeStartAfterMinute;
    private double priceForWaitingTime;
    private String mapPinImageUrl;

    private String userFirstName;
    private String userLastName;
    private String userPicture;
    private String userPhone;
    private String userCountryPhoneCode;
    private int timeLeftToRespondsTrip;

    /**
     * The constructor is private, so no second instance can be made from outside and the class is
     * reached only through getInstance.
     */
    private DataManager() {

    }

    public static DataManager getInstance() {
        return instance;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    /**
     * There is one slot, so each call overwrites the last and the most recent screen to set it
     * wins.
     */
    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public void setIsTip(boolean isTip) {
        this.isTip = isTip;
    }

    public void setIsToll(boolean isToll) {
        this.isToll = isToll;
    }

    public void setIsTripEnd(int isTripEnd) {
        this.isTripEnd = isTripEnd;
    }

    public void setSourceAddress(String sourceAddress) {
        this.sourceAddress = sourceAddress;
    }

    public void setDestinationAddress(String destinationAddress) {
        this.destinationAddress = destinationAddress;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPaymentMode(int paymentMode) {
        this.paymentMode = paymentMode;
    }

    public void setIsProviderStatus(int isProviderStatus) {
        this.isProviderStatus = isProviderStatus;
    }

    public void setIsTripCancelled(int isTripCancelled) {
        this.isTripCancelled = isTripCancelled;
    }

    public void setIsProviderAccepted(int isProviderAccepted) {
        this.isProviderAccepted = isProviderAccepted;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setTripType(int tripType) {
        this.tripType = tripType;
    }

    public void setScheduleStartTime(String scheduleStartTime) {
        this.scheduleStartTime = scheduleStartTime;
    }

    public void setSourceLatitude(String sourceLatitude) {
        this.sourceLatitude = sourceLatitude;
    }

    public void setSourceLongitude(String sourceLongitude) {
        this.sourceLongitude = sourceLongitude;
    }

    public void setDestinationLatitude(String destinationLatitude) {
        this.destinationLatitude = destinationLatitude;
    }

    public void setDestinationLongitude(String destinationLongitude) {
        this.destinationLongitude = destinationLongitude;
    }

    public void setTotalWaitTime(int totalWaitTime) {
        this.totalWaitTime = totalWaitTime;
    }

    public void setWaitingTimeStartAfterMinute(String waitingTimeStartAfterMinute) {
        this.waitingTimeStartAfterMinute = waitingTimeStartAfterMinute;
    }

    public void setPriceForWaitingTime(double priceForWaitingTime) {
        this.priceForWaitingTime = priceForWaitingTime;
    }

    public void setMapPinImageUrl(String mapPinImageUrl) {
        this.mapPinImageUrl = mapPinImageUrl;
    }

    public void setUserFirstName(String userFirstName) {
        this.userFirstName = userFirstName;
    }

    public void setUserLastName(String userLastName) {
        this.userLastName = userLastName;
    }

    public void setUserPicture(String userPicture) {
        this.userPicture = userPicture;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public void setUserCountryPhoneCode(String userCountryPhoneCode) {
        this.userCountryPhoneCode = userCountryPhoneCode;
    }

    public void setTimeLeftToRespondsTrip(int timeLeftToRespondsTrip) {
        this.timeLeftToRespondsTrip = timeLeftToRespondsTrip;
    }
}
