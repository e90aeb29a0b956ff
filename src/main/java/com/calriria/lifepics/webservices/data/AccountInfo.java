/*
 * Holds a signed-in user's account and merchant fields, built from JSON by parse and written back
 * as text by toJsonString. parse needs all six keys; a missing key or a MerchantID that is not an
 * integer throws JSONException.
 */
package com.calriria.lifepics.webservices.data;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AccountInfo {
	
	private String userId;
	private String userName;
	private int merchantID;
	private String merchantName;
	private String merchantLogo;
	private String firstName;
	
	public AccountInfo(String userId, String userName, 
						int merchantID, String merchantName, 
						String merchantLogo, String firstName) {
		this.userId = userId;
		this.userName = userName;
		this.merchantID = merchantID;
		this.merchantName = merchantName;
		this.merchantLogo = merchantLogo;
		this.firstName = firstName;
	}
	
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public int getMerchantID() {
		return merchantID;
	}
	public void setMerchantID(int merchantID) {
		this.merchantID = merchantID;
	}
	public String getMerchantName() {
		return merchantName;
	}
	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}
	public String getMerchantLogo() {
		return merchantLogo;
	}
	public void setMerchantLogo(String merchantLogo) {
		this.merchantLogo = merchantLogo;
	}
	public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	
	/**
	 * The cast assumes the top-level value is an object; an array or bare string throws
	 * ClassCastException, not JSONException.
	 */
	public static AccountInfo parse(String json) throws JSONException {
		JSONObject object = (JSONObject)new JSONTokener(json).nextValue();
		return parse(object);
	}
	
	public static AccountInfo parse(JSONObject object) throws JSONException {
		String userId = object.getString("UserId");
		String userName = object.getString("UserName");
		int merchantID = object.getInt("MerchantID");
		String merchantName = object.getString("MerchantName");
		String merchantLogo = object.getString("MerchantLogo");
		String firstName = object.getString("FirstName");
		
		return new AccountInfo(userId,userName,merchantID,merchantName,merchantLogo,firstName);
	}
	
	/**
	 * Writes keys unquoted and MerchantID as a quoted string, e.g.
	 * {UserId:"u1",UserName:"n",MerchantID:"7",...}. org.json accepts unquoted names, and getInt
	 * accepts "7", so parse(String) can read this text back. A null field becomes the text null
	 * inside quotes.
	 */
	public String toJsonString(){
		StringBuilder sb = new StringBuilder("{");
		sb.append("UserId:\"");
		sb.append(userId);
		sb.append("\",");
		sb.append("UserName:\"");
		sb.append(userName);
		sb.append("\",");
		sb.append("MerchantID:\"");
		sb.append(merchantID);
		sb.append("\",");
		sb.append("MerchantName:\"");
		sb.append(merchantName);
		sb.append("\",");
		sb.append("MerchantLogo:\"");
		sb.append(merchantLogo);
		sb.append("\",");
		sb.append("FirstName:\"");
		sb.append(firstName);
		sb.append("\"}");

		return sb.toString();
	}

}
