package com.ixtevel.sdk.model;

/**
 * The video file that SdkPreferences keeps: where it comes from and where it is stored.
 */
public class VideoFileData {
    public String url;
    public String path;
}
