/*
 * Guards one State value behind a read/write lock, so callers can change it through Transition
 * functions or run code only while it holds a given value. runOrDefer builds on runIfReady to post
 * work to the stored Activity's UI thread when READY, and otherwise passes OfferTask offers to the
 * Listener. finishTime, set by recordFinishTime, lets isRestartAllowed refuse a restart within 30
 * seconds of a finish.
 */
package com.lanmebex.android.state;

import android.app.Activity;

import com.lanmebex.android.Offer;
import com.lanmebex.android.util.Logger;

import java.util.Date;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class StateGate {
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    ReentrantReadWriteLock.ReadLock readLock = lock.readLock();

    private ReentrantReadWriteLock.WriteLock writeLock = lock.writeLock();

    //Time Tracking for OnStart
    private Date finishTime;

    Activity activity;
    State state = State.OFF;

    private Listener listener;

    public StateGate(Listener listener) {
        if (listener == null) {
            throw new NullPointerException("listener==null");
        }

        this.listener = listener;
    }

    /**
     * A null result from apply means the transition is rejected, and the state stays unchanged.
     */
    public final boolean transition(Transition transition) {
        writeLock.lock();

        try {
            State newState = transition.apply(state);

            if (newState == null) {
                return false;
            } else {
                state = newState;
                return true;
            }
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * The identity check against fromState and the update happen in one write-lock hold, so
     * another writer cannot change the state between them.
     */
    public final boolean transitionFrom(State fromState, Transition transition) {
        writeLock.lock();

        try {
            if (state != fromState) {
                return false;
            }

            State newState = transition.apply(state);

            if (newState == null) {
                return false;
            }

            state = newState;

            return true;
        } finally {
            writeLock.unlock();
        }
    }

    public final void withState(StateCallback callback) {
        readLock.lock();

        try {
            callback.onState(state);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * The callback runs while the read lock is held, so writers wait until it returns; calling
     * transition from inside it on the same thread would block, since a read lock cannot be
     * upgraded to a write lock.
     */
    public final boolean runIfState(State requiredState, StateCallback callback) {
        readLock.lock();

        try {
            if (state != requiredState) {
                return false;
            }

            callback.onState(state);

            return true;
        } finally {
            readLock.unlock();
        }
    }

    public final boolean runIfReady(Runnable task) {
        return runIfInState(State.READY, task);
    }

    private boolean runIfInState(State requiredState, Runnable task) {
        readLock.lock();

        try {
            if (state != requiredState) {
                return false;
            }

            task.run();

            return true;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Only the posting is guarded; the task runs later on the UI thread, when the state may have
     * changed. When not READY, only OfferTask tasks are saved, and others are dropped.
     */
    public final boolean runOrDefer(final Runnable task) {
        // Posts the task to the current activity's UI thread
        boolean didRun = runIfReady(new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(task);
            }
        });

        if (!didRun && task instanceof OfferTask) {
            Offer offer = ((OfferTask) task).getOffer();
            Logger.debug("runOnUIThread failed with offer, saving for later");
            deferOffer(offer);
        }

        return didRun;
    }

    public final boolean isRestartAllowed() {
        try {
            if (finishTime != null) {
                Logger.debug("onStart called with finish date : " + finishTime.toString());

                long finishMillis = finishTime.getTime();
                long nowMillis = new Date().getTime();

                // With finishMillis 100000 and nowMillis 120000, 100000 > 90000 so the restart is
                // refused; at nowMillis 131000 it is allowed.
                if (finishMillis > nowMillis - 1000 * 30) {
                    return false;
                }
            }

            return true;
        }
        finally {
            // Clearing on every return means one recorded finish blocks at most one check.
            finishTime = null;
        }
    }

    /**
     * Records only when READY, reading state without the lock.
     */
    public final void recordFinishTime() {
        if (state == State.READY) {
            finishTime = new Date();
        }
    }

    public final void setActivity(Activity activity) {
        this.activity = activity;
    }

    public final Activity getActivity() {
        return activity;
    }

    public final void deferOffer(Offer offer) {
        this.listener.handleOffer(offer);
    }
}
