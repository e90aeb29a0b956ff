/*
 * Immutable key and value pair; both fields are set once in the constructor.
 */
package com.calriria.lifepics.webservices.entities;

public class ProgressUpdateBE {

	public final String	Key;
	public final String Value;

	public ProgressUpdateBE(String k, String v) 
	{
		this.Key = k;
		this.Value = v;
	}//.ProgressUpdateBE()
	
}//class ProgressUpdateBE
