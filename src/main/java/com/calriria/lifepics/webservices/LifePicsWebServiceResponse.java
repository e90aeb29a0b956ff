package com.calriria.lifepics.webservices;

public interface LifePicsWebServiceResponse {
	/**
	 * Called once per request. The SmugMug calls always pass null for error and message.
	 */
	public void resultHandler (boolean success, Object obj, com.calriria.lifepics.webservices.entities.Error error, String message);
}
