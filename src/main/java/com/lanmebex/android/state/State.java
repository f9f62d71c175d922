/*
 * The two states a gate can be in: OFF and READY.
 */
package com.lanmebex.android.state;

public enum State {
    OFF, READY
}
