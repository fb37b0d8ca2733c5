/*
 * Stand-in for the offer wall service's load failure callback.
 */
package com.ixtevel.sdk.network;

public interface OnOfferWallLoadFailed {
    void onOfferWallLoadFailed(String errorMessage);
}
