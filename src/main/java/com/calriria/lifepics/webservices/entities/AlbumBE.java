/*
 * Plain data holder for one album, with helpers that pluralise its photo count, print its fields
 * for logging and check whether two albums match by ID and image count.
 */
package com.calriria.lifepics.webservices.entities;

public class AlbumBE {
	
	public int					Id;
	public String				AlbumId;
	public String				Name;
	public String				Date;
	public int					Parent;
	public int					NumImages;
	
	public String				ImagePath;
	public String				PhotoCount;
	public String				Orientation;
	public String				Email;
	
	public boolean				HasChildren;
	public boolean				OnPhone;
	
	public AlbumBE()
	{
		
	}
	
	/**
	 * Built from NumImages: 1 gives "1 photo", and any other value, including 0, gives a plural
	 * form such as "0 photos".
	 */
	public String getPhotoCount()
	{
		String count;
		
		if (NumImages == 1)
			count = ""+ NumImages +" photo";
		else
			count = ""+ NumImages +" photos";
		
		return count;
	}
	
	@Override
	public String toString()
	{
		return	"Name: "+ Name +"\n" +
				"AlbumID: "+ AlbumId +"\n" +
				"ParentID: "+ Parent +"\n" +
				"Date: "+ Date +"\n" +
				"NumImages: "+ NumImages +"\n" +
				"ImagePath: "+ ImagePath +"\n" +
				"Orientation: "+ Orientation +"\n" +
				"Email: "+ Email +"\n";
	}//.toString()

	/**
	 * Albums are equal only if both AlbumId strings and NumImages match; a null argument or null
	 * AlbumId throws inside the try and is reported as not equal.
	 */
	public boolean Compare(AlbumBE album)
	{
		boolean areAlbumsEqual = true;
		
		try
		{
			if (this.AlbumId.compareTo(album.AlbumId) != 0)
				areAlbumsEqual = false;
			
			if (this.NumImages != album.NumImages)
				areAlbumsEqual = false;

		}//try
		catch (Exception ex)
		{
			areAlbumsEqual = false;
		}
		
		return areAlbumsEqual;
	}//.Compare()
	
}//class AlbumBE
