/*
 * Stand-in for flickrj-android's Permission: the access the app asks for, sent as "perms".
 */
package com.gmail.yuyang226.flickr.auth;

public enum Permission {
	WRITE
}
