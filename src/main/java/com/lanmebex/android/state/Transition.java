package com.lanmebex.android.state;

public interface Transition {
    /** The state that follows current, or null when the transition is refused. */
    State apply(State current);
}
