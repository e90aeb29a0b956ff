/*
 * Holds an encoded image with its width, height and byte-array length.
 */
package com.calriria.lifepics.webservices.entities;

public class ImageToUploadBE {

	public String 	encodedImage;
	public int		Width;
	public int		Height;
	public int		lengthOfByteArray;
	
}//class ImageToUploadBE
