/*
 * Holds a user's id, name and auto-login URL, all as strings. The string overload of parse
 * tokenizes the text and hands the object to the JSONObject overload, which reads "UserId",
 * "UserName" and "AutoLoginUrl". Any missing key throws JSONException, and text whose top level is
 * not an object fails the cast with ClassCastException.
 */
package com.calriria.lifepics.webservices.data;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MeijerUserInfo {

	private String userId;
	private String userName;
	private String autoLoginUrl;
	

	public MeijerUserInfo(String userId, String userName, String autoLoginUrl){
		this.userId = userId;
		this.userName = userName;
		this.autoLoginUrl = autoLoginUrl;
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

	public String getAutoLoginUrl() {
		return autoLoginUrl;
	}

	public void setAutoLoginUrl(String autoLoginUrl) {
		this.autoLoginUrl = autoLoginUrl;
	}

	public static MeijerUserInfo parse(String json) throws JSONException {

		JSONObject object = (JSONObject) new JSONTokener(json).nextValue();
		return parse(object);
	}

	public static MeijerUserInfo parse(JSONObject object) throws JSONException {

		String userId = object.getString("UserId");
		String userName = object.getString("UserName");
		String autoLoginUrl = object.getString("AutoLoginUrl");

		return new MeijerUserInfo(userId, userName,
				autoLoginUrl);

	}

}
