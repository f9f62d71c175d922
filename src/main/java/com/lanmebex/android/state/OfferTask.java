/*
 * A Runnable that can also return an Offer through getOffer.
 */
package com.lanmebex.android.state;

import com.lanmebex.android.Offer;

public interface OfferTask extends Runnable {
    Offer getOffer();
}
