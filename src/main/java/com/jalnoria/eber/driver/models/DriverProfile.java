/*
 * Holds one shared set of fare, tax and payment figures for a trip in a single object made when
 * the class loads. The constructor is private and getInstance hands back that same object, so
 * whatever one caller sets is what every later reader gets. Each field is set and read on its own
 * through a plain getter and setter pair, and no value is checked, rounded or worked out from
 * another. Nothing in the class clears the fields, so a figure left over from an earlier fill
 * stays until its setter is called again.
 */
package com.jalnoria.eber.driver.models;

/**
 * The fares of the current trip and the prices of its service, as the invoice shows them.
 * One instance, filled by ResponseParser.parseFareDetails.
 */
public class DriverProfile {

    /**
     * Created eagerly with the class, so getInstance never returns null and needs no lazy creation
     * or locking; this one object carries the state for every caller.
     */
    private static DriverProfile instance = new DriverProfile();

    /**
     * Every double here starts at 0.0 and every String at null until set, so a reader can't tell
     * an amount that was never filled from a real zero.
     */
    private double tax;
    /**
     * Held as int, unlike the other amounts, so a fractional distance has to be cut down by the
     * caller before setBasePriceDistance.
     */
    private int basePriceDistance;
    private double basePrice;
    private double pricePerUnitDistance;
    private double priceForTotalTime;
    private double priceForWaitingTime;
    /**
     * Only the multiplier is kept. surgeFee, distanceCost, timeCost and total are stored as given,
     * so the class never checks that they agree with the prices and the multiplier.
     */
    private double surgeMultiplier;
    private double userTax;
    private double providerTax;
    private double minFare;
    private double distanceCost;
    private double timeCost;
    private double surgeFee;
    private double referralBonus;
    private double promoBonus;
    private double totalDistance;
    private double total;
    private double totalTime;
    private double totalWaitingTime;
    /**
     * Stored as text and stays null until set, so code that joins it to an amount has to allow for
     * null.
     */
    private String currency;
    /**
     * AppUtils.getDistanceUnit reads 1 as kilometres and any other value, the default 0 included,
     * as miles.
     */
    private int unit;
    private double taxFee;
    private String invoiceNumber;
    private double totalAfterTaxFees;
    /**
     * An int code, stored without any check against the wallet, card and cash amounts below.
     */
    private int paymentMode;
    private double waitingTimeCost;
    /**
     * The wallet, remaining, card and cash parts are four independent fields, and nothing here
     * makes them add up to total.
     */
    private double walletPayment;
    private double remainingPayment;
    private double cardPayment;
    private double cashPayment;
    private double tipAmount;
    private double tollAmount;
    private double userMiscellaneousTaxFee;
    private double userCityTaxFee;
    private double providerMiscellaneousTaxFee;
    private double providerCityTaxFee;
    /**
     * An int code kept beside tripTypeAmount; the two are set separately and can be left out of
     * step.
     */
    private int tripType;
    private double tripTypeAmount;
    /**
     * An int flag rather than a boolean, so any value is kept and a reader must decide for itself
     * which values count as set.
     */
    private int isMinFareUsed;

    /**
     * Private, so code outside can't make a second object; together with the eager field this
     * keeps the single shared instance.
     */
    private DriverProfile() {

    }

    /**
     * Returns the same object on every call, so holding on to the reference is the same as calling
     * this again.
     */
    public static DriverProfile getInstance() {
        return instance;
    }

    public double getTax() {
        return tax;
    }

    public void setTax(double tax) {
        this.tax = tax;
    }

    public int getBasePriceDistance() {
        return basePriceDistance;
    }

    public void setBasePriceDistance(int basePriceDistance) {
        this.basePriceDistance = basePriceDistance;
    }

    public double getBasePrice() {
        return basePrice;
    }

    public void setBasePrice(double basePrice) {
        this.basePrice = basePrice;
    }

    public double getPricePerUnitDistance() {
        return pricePerUnitDistance;
    }

    public void setPricePerUnitDistance(double pricePerUnitDistance) {
        this.pricePerUnitDistance = pricePerUnitDistance;
    }

    public double getPriceForTotalTime() {
        return priceForTotalTime;
    }

    public void setPriceForTotalTime(double priceForTotalTime) {
        this.priceForTotalTime = priceForTotalTime;
    }

    public double getPriceForWaitingTime() {
        return priceForWaitingTime;
    }

    public void setPriceForWaitingTime(double priceForWaitingTime) {
        this.priceForWaitingTime = priceForWaitingTime;
    }

    public double getSurgeMultiplier() {
        return surgeMultiplier;
    }

    public void setSurgeMultiplier(double surgeMultiplier) {
        this.surgeMultiplier = surgeMultiplier;
    }

    public double getUserTax() {
        return userTax;
    }

    public void setUserTax(double userTax) {
        this.userTax = userTax;
    }

    public double getProviderTax() {
        return providerTax;
    }

    public void setProviderTax(double providerTax) {
        this.providerTax = providerTax;
    }

    public double getMinFare() {
        return minFare;
    }

    public void setMinFare(double minFare) {
        this.minFare = minFare;
    }

    public double getDistanceCost() {
        return distanceCost;
    }

    public void setDistanceCost(double distanceCost) {
        this.distanceCost = distanceCost;
    }

    public double getTimeCost() {
        return timeCost;
    }

    public void setTimeCost(double timeCost) {
        this.timeCost = timeCost;
    }

    public double getSurgeFee() {
        return surgeFee;
    }

    public void setSurgeFee(double surgeFee) {
        this.surgeFee = surgeFee;
    }

    public double getReferralBonus() {
        return referralBonus;
    }

    public void setReferralBonus(double referralBonus) {
        this.referralBonus = referralBonus;
    }

    public double getPromoBonus() {
        return promoBonus;
    }

    public void setPromoBonus(double promoBonus) {
        this.promoBonus = promoBonus;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(double totalDistance) {
        this.totalDistance = totalDistance;
    }

    public double getTotal() {
        return total;
    }

    /**
     * Overwrites only total; the parts it is made of keep whatever they held, so they have to be
     * set together for the invoice figures to agree.
     */
    public void setTotal(double total) {
        this.total = total;
    }

    public double getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(double totalTime) {
        this.totalTime = totalTime;
    }

    public double getTotalWaitingTime() {
        return totalWaitingTime;
    }

    public void setTotalWaitingTime(double totalWaitingTime) {
        this.totalWaitingTime = totalWaitingTime;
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

    public double getTaxFee() {
        return taxFee;
    }

    public void setTaxFee(double taxFee) {
        this.taxFee = taxFee;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    public void setTotalAfterTaxFees(double totalAfterTaxFees) {
        this.totalAfterTaxFees = totalAfterTaxFees;
    }

    public int getPaymentMode() {
        return paymentMode;
    }

    public void setPaymentMode(int paymentMode) {
        this.paymentMode = paymentMode;
    }

    public double getWaitingTimeCost() {
        return waitingTimeCost;
    }

    public void setWaitingTimeCost(double waitingTimeCost) {
        this.waitingTimeCost = waitingTimeCost;
    }

    public double getWalletPayment() {
        return walletPayment;
    }

    public void setWalletPayment(double walletPayment) {
        this.walletPayment = walletPayment;
    }

    public double getRemainingPayment() {
        return remainingPayment;
    }

    public void setRemainingPayment(double remainingPayment) {
        this.remainingPayment = remainingPayment;
    }

    public double getCardPayment() {
        return cardPayment;
    }

    public void setCardPayment(double cardPayment) {
        this.cardPayment = cardPayment;
    }

    public double getCashPayment() {
        return cashPayment;
    }

    public void setCashPayment(double cashPayment) {
        this.cashPayment = cashPayment;
    }

    public double getTipAmount() {
        return tipAmount;
    }

    public void setTipAmount(double tipAmount) {
        this.tipAmount = tipAmount;
    }

    public double getTollAmount() {
        return tollAmount;
    }

    public void setTollAmount(double tollAmount) {
        this.tollAmount = tollAmount;
    }

    public double getUserMiscellaneousTaxFee() {
        return userMiscellaneousTaxFee;
    }

    public void setUserMiscellaneousTaxFee(double userMiscellaneousTaxFee) {
        this.userMiscellaneousTaxFee = userMiscellaneousTaxFee;
    }

    public double getUserCityTaxFee() {
        return userCityTaxFee;
    }

    public void setUserCityTaxFee(double userCityTaxFee) {
        this.userCityTaxFee = userCityTaxFee;
    }

    public double getProviderMiscellaneousTaxFee() {
        return providerMiscellaneousTaxFee;
    }

    public void setProviderMiscellaneousTaxFee(double providerMiscellaneousTaxFee) {
        this.providerMiscellaneousTaxFee = providerMiscellaneousTaxFee;
    }

    public double getProviderCityTaxFee() {
        return providerCityTaxFee;
    }

    public void setProviderCityTaxFee(double providerCityTaxFee) {
        this.providerCityTaxFee = providerCityTaxFee;
    }

    public int getTripType() {
        return tripType;
    }

    public void setTripType(int tripType) {
        this.tripType = tripType;
    }

    public double getTripTypeAmount() {
        return tripTypeAmount;
    }

    public void setTripTypeAmount(double tripTypeAmount) {
        this.tripTypeAmount = tripTypeAmount;
    }

    public int getIsMinFareUsed() {
        return isMinFareUsed;
    }

    public void setIsMinFareUsed(int isMinFareUsed) {
        this.isMinFareUsed = isMinFareUsed;
    }
}
