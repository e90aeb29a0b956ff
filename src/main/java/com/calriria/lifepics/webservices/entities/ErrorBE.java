/*
 * Holds an error code, description and message from a service response.
 */
package com.calriria.lifepics.webservices.entities;

public class ErrorBE {

	public int			Code;
	public String		Description;
	public String		Message;
	
	public ErrorBE() 
	{
		
	}//.ErrorBE()
	
	public ErrorBE(int code)
	{
		this.Code = code;
	}//.ErrorBE()
	
	@Override
	public String toString()
	{
		// Message is left out, so Code 3 with a null Description reads "Error code [3] null".
		return "Error code ["+ Code +"] "+ Description;
	}//.toString()
	
}//class ErrorBE
