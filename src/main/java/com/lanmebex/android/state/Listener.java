/*
 * Callback that receives an Offer through its single method, handleOffer.
 */
package com.lanmebex.android.state;

import com.lanmebex.android.Offer;

public interface Listener {
    void handleOffer(Offer offer);
}
