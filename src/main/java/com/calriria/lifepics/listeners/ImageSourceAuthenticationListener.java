/*
 * Callback that receives a single boolean authentication result.
 */
package com.calriria.lifepics.listeners;

public interface ImageSourceAuthenticationListener 
{
	public void hasAuthentication(boolean authd);	
}
