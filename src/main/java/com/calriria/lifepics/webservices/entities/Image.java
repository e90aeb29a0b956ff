/*
 * Holds one picture's metadata: its ID, the date added as text and as Unix time, size, caption and
 * title, file name, server and SD card paths, pixel size, album ID, and whether it is selected.
 */
package com.calriria.lifepics.webservices.entities;

public class Image {
    public String ImageID;
    public String DateAdded;
    public int DateAddedUnixTime;
    public int ImageSize;
    public String ImageCaption;
    public String ImageTitle;
    public String FileName;
    public String Path;
    public String Path_SDCard;
    public int ImageWidth;
    public int ImageHeight;
    public String AlbumID;
    public boolean Selected;

    /**
     * Builds a multi-line dump for logging, led by a dashed separator line; null strings print as
     * "null", and AlbumID is the only field left out.
     */
    public String toString(){
        return new StringBuilder()
                .append("\n-------------------------------------------------\n")
                .append("ImageID: ").append(this.ImageID).append("\n")
                .append("DateAdded: ").append(this.DateAdded).append("\n")
                .append("ImageSize: ").append(this.ImageSize).append("\n")
                .append("ImageTitle: ").append(this.ImageTitle).append("\n")
                .append("ImageCaption: ").append(this.ImageCaption).append("\n")
                .append("ImageFileName: ").append(this.FileName).append("\n")
                .append("Path: ").append(this.Path).append("\n")
                .append("SD Path: ").append(this.Path_SDCard).append("\n")
                .append("Width & Height: ").append(this.ImageWidth).append(" x ").append(this.ImageHeight).append("\n")
                .append("Date Added Unix Time: ").append(this.DateAddedUnixTime).append("\n")
                .append("Selected ").append(this.Selected).append("\n")
                .toString();
    }
}
