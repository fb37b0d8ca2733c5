package com.ixtevel.sdk.model;

/**
 * One video of an offer. Its quality is one of the names in adgate_video_qualities.
 */
public class Video {
    public String quality;
}
