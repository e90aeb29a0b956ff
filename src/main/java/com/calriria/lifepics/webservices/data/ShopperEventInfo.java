/*
 * Models a shopper's event, with its name, date, type, partner source and merchant, read from
 * JSON. The string parse turns text into a JSONObject, and the object parse reads all six keys.
 * Each key is required, so a missing or unconvertible one throws JSONException. The date arrives
 * as text and is turned into a Date by LifePicsUtils.getDateFromString only when the object is
 * built.
 */
package com.calriria.lifepics.webservices.data;

import com.calriria.lifepics.utils.LifePicsUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ShopperEventInfo {
	private String eventName;
	private Date eventDate;
	private int eventTypeID;
	private String eventTypeOther;
	private String partnerSourceID;
	private int merchantID;
	
	public ShopperEventInfo(String eventName, Date eventDate, int eventTypeID, String eventTypeOther, String partnerSourceID, int merchantID) {
		this.eventName = eventName;
		this.eventDate = eventDate;
		this.eventTypeID = eventTypeID;
		this.eventTypeOther = eventTypeOther;
		this.partnerSourceID = partnerSourceID;
		this.merchantID = merchantID;
	}

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public Date getEventDate() {
		return eventDate;
	}

	public void setEventDate(Date eventDate) {
		this.eventDate = eventDate;
	}

	public int getEventTypeID() {
		return eventTypeID;
	}

	public void setEventTypeID(int eventTypeID) {
		this.eventTypeID = eventTypeID;
	}

	public String getEventTypeOther() {
		return eventTypeOther;
	}

	public void setEventTypeOther(String eventTypeOther) {
		this.eventTypeOther = eventTypeOther;
	}

	public String getPartnerSourceID() {
		return partnerSourceID;
	}

	public void setPartnerSourceID(String partnerSourceID) {
		this.partnerSourceID = partnerSourceID;
	}

	public int getMerchantID() {
		return merchantID;
	}

	public void setMerchantID(int merchantID) {
		this.merchantID = merchantID;
	}
	
	
	public static ShopperEventInfo parse(String json) throws JSONException {
		
		// Because of the cast, text whose top-level value is not a JSON object fails with
		// ClassCastException rather than JSONException.
		JSONObject jsonObject = (JSONObject) new JSONTokener(json).nextValue();
		
		return parse(jsonObject);
	}
	

	/**
	 * EventDate stays a string until the constructor call. Any problem from converting it can
	 * therefore arise only after every other key has been read successfully.
	 */
	public static ShopperEventInfo parse(JSONObject jsonObject) throws JSONException {
		
		// get event name
		String eventName = jsonObject.getString("EventName");
		
		// get event date
		String eventDate = jsonObject.getString("EventDate");
		
		// get event type id
		int eventTypeID = jsonObject.getInt("EventTypeID");
		
		// get event type other
		String eventTypeOther = jsonObject.getString("EventTypeOther");
		
		// get event partner source id
		String partnerSourceID = jsonObject.getString("PartnerSourceID");
		
		// get event merchant id
		int merchantID = jsonObject.getInt("MerchantID");
				
		// What a malformed or empty EventDate becomes depends on getDateFromString. This method
		// passes that result to the constructor without checking it.
		return new ShopperEventInfo(eventName, LifePicsUtils.getDateFromString(eventDate), eventTypeID, eventTypeOther, partnerSourceID, merchantID);
	}
	

}
