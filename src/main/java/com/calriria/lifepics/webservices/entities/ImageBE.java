/*
 * Holds one image's metadata and location, builds a size-limited URL from its path, prints its
 * fields for logging and compares two images field by field. Compare runs every check without
 * stopping early and turns any exception into a non-match.
 */
package com.calriria.lifepics.webservices.entities;

public class ImageBE {

	public String				ImageID;
	public String				ImageID_MediaStore;
	public String				DateAdded;
	public int					DateAddedUnixTime;
	public int					ImageSize;
	public String				ImageCaption;
	public String				ImageTitle;
	public String				FileName;
	public String				Path;
	public String				Path_SDCard;
	public int					ImageWidth;
	public int					ImageHeight;
	
	public String				AlbumID;
	
	public boolean				Selected;
	public boolean				OnPhone;
	
	/**
	 * Appends "&maxSize=" and the resolution: a Path ending "?id=7" with "250" gives
	 * "...?id=7&maxSize=250".
	 */
	public String getPathAtResolution(String resolution)
	{
		// if it's the image loading or pixel image, just return the path
		if (Path.equalsIgnoreCase("http://www.photo-service.example/marketing/Android/ImageLoading.png"))
			return Path;
		else if (Path.equalsIgnoreCase("http://www.photo-service.example/marketing/Android/Pixel.png"))
			return Path;

		
		return this.Path + "&maxSize=" + resolution; 
	}//.getPathAtResolution()
	
	@Override
	public String toString()
	{
		return "\n-------------------------------------------------"
			+ "\nImageID: "+ ImageID +"\n" +
				 "DateAdded: "+ DateAdded +"\n" +
				 "ImageSize: "+ ImageSize +"\n" +
				 "ImageTitle: "+ ImageTitle +"\n" +
				 "ImageCaption: "+ ImageCaption +"\n" +
				 "ImageFileName: "+ FileName +"\n" +
				 "Path: "+ Path +"\n" +
				 "SD Path: "+ Path_SDCard +"\n" +
				 "Width & Height: "+ ImageWidth + " x " + ImageHeight +"\n"+
				 "Date Added Unix Time: "+ DateAddedUnixTime +"\n" +
				 "Selected "+ Selected +"\n";
	}//.toString()
	
	/**
	 * Matches on ID, date added, size, title, caption, path, dimensions and album; FileName, the
	 * SD path, the Unix time, ImageID_MediaStore and the two flags are not compared.
	 */
	public boolean Compare(ImageBE image)
	{
		boolean areImagesEqual = true;

		if (image == null)
			return false;
		
		try
		{
			// Only this side is trimmed, so " 7" here matches "7" on the other image, but "7" here
			// does not match " 7" there.
			if (this.ImageID.trim().compareTo(image.ImageID) != 0)
				areImagesEqual = false;
		
			if (this.DateAdded.trim().compareTo(image.DateAdded) != 0)
				areImagesEqual = false;
			
			if (this.ImageSize != image.ImageSize)
				areImagesEqual = false;
				
			if (this.ImageTitle.compareToIgnoreCase(image.ImageTitle) != 0)
				areImagesEqual = false;
			
			// image caption could be null so check that first
			if (this.ImageCaption != null && image.ImageCaption != null)
				if (this.ImageCaption.compareToIgnoreCase(image.ImageCaption) != 0)
					areImagesEqual = false;
			
			if (this.Path.compareToIgnoreCase(image.Path) != 0)
				areImagesEqual = false;
		
			if (this.ImageWidth != image.ImageWidth)
				areImagesEqual = false;
			
			if (this.ImageHeight != image.ImageHeight)
				areImagesEqual = false;
			
			if (this.AlbumID.compareToIgnoreCase(image.AlbumID) != 0)
				areImagesEqual = false;
		}//try
		catch (Exception ex)
		{
			// A null ID, date, title, path or album ID on either side lands here.
			ex.printStackTrace();
			areImagesEqual = false;
		}//catch
		
		return areImagesEqual;
	}//.Compare()

}//class ImageBE
