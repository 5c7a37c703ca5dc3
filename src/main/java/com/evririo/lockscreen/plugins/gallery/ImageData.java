package com.evririo.lockscreen.plugins.gallery;

/**
 * Image data class that holds all data need for image processing.
 */
public class ImageData {
    /**
     * Plain holder. Path may be null when no file name is stored, and angle is in degrees as
     * stored.
     */
    private String mTitle;
    private String path;
    private int mID;
    private int angle;

    /**
     * Default constructor
     */
    public ImageData() {
    }


    /**
     * All parameters constructor.
     * @param title title of the image
     * @param filePath path to the image file
     * @param id id of the image
     * @param imageAngle rotation angle of the image in degrees
     */
    public ImageData(final String title, final String filePath, int id, int imageAngle) {
        mTitle = title;
        path = filePath;
        mID = id;
        angle = imageAngle;
    }

    /**
     * @return path to the image
     */
    public String getPath() {
        return path;
    }

    /**
     * @return rotation angle of the image in degrees
     */
    public int getAngle() {
        return angle;
    }

    @Override
    public String toString() {
        return "ImageData [id:" + mID + "  path: " + path + "]";
    }
}
