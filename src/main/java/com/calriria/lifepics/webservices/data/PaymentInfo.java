/*
 * Holds the card and billing details as plain mutable state. The payment screen fills it through
 * the setters and later code reads it back through the getters, with no check or conversion in
 * between.
 */
package com.calriria.lifepics.webservices.data;

import com.calriria.lifepics.utils.LifePicsUtils;

/**
 * The card and billing details entered on the payment screen. It stays on the device: nothing
 * sends or stores it as JSON.
 */
public class PaymentInfo {
	/**
	 * Every field starts null and stays null until its setter runs. Nothing here trims, validates
	 * or formats a value, so any rule on content belongs to the form that fills it.
	 */
	private String billingName;
	private String billingAddress1;
	private String billingCity;
	private String billingState;
	private String billingZip;
	private String cardNumber;
	private LifePicsUtils.CreditCardType cardType;
	private String expirationDate;
	private String cvv;
	private String emailAddress;

	public String getBillingName() {
		return billingName;
	}

	public void setBillingName(String billingName) {
		this.billingName = billingName;
	}

	public String getBillingAddress1() {
		return billingAddress1;
	}

	public void setBillingAddress1(String billingAddress1) {
		this.billingAddress1 = billingAddress1;
	}

	public String getBillingCity() {
		return billingCity;
	}

	public void setBillingCity(String billingCity) {
		this.billingCity = billingCity;
	}

	public String getBillingState() {
		return billingState;
	}

	public void setBillingState(String billingState) {
		this.billingState = billingState;
	}

	public String getBillingZip() {
		return billingZip;
	}

	public void setBillingZip(String billingZip) {
		this.billingZip = billingZip;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public void setCardType(LifePicsUtils.CreditCardType cardType) {
		this.cardType = cardType;
	}

	/**
	 * "MM/YY", as the payment form checks it.
	 */
	public String getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(String expirationDate) {
		this.expirationDate = expirationDate;
	}

	public String getCvv() {
		return cvv;
	}

	public void setCvv(String cvv) {
		this.cvv = cvv;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}
}
