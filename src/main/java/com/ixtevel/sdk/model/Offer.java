package com.ixtevel.sdk.model;

/**
 * An offer of the wall, with the videos it can be shown with.
 */
public class Offer {
    public Video[] videos;
}
