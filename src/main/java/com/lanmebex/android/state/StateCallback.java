/*
 * Callback that is handed a State through its single method, onState.
 */
package com.lanmebex.android.state;

public interface StateCallback {
    void onState(State state);
}
