/*
 * Stand-in for the offer wall service's load callback.
 */
package com.ixtevel.sdk.network;

public interface OnOfferWallLoadSuccess {
    void onOfferWallLoadSuccess();
}
