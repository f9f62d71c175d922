package com.lanmebex.android;

/**
 * An offer that waits for the gate to be ready; its caller fills it.
 */
public class Offer {
}
