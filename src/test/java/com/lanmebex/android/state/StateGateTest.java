/*
 * Checks StateGate under Robolectric. It covers the README flow, where a task goes to the listener
 * while OFF and runs on the UI thread once READY, and how refused transitions, state checks and
 * the restart window behave.
 */
package com.lanmebex.android.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Log;

import com.lanmebex.android.Offer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StateGateTest {
	/** The README's example, as written there. */
	@Test
	public void readmeExample() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		// README example starts
		final List<Offer> deferred = new ArrayList<Offer>();
		StateGate gate = new StateGate(new Listener() {
			@Override
			public void handleOffer(Offer offer) {
				deferred.add(offer);
			}
		});
		gate.setActivity(activity);

		final Offer offer = new Offer();
		OfferTask show = new OfferTask() {
			@Override
			public Offer getOffer() {
				return offer;
			}

			@Override
			public void run() {
				Log.d("example", "showing the offer");
			}
		};
		boolean ranWhenOff = gate.runOrDefer(show);  // false: OFF, the offer goes to the listener

		gate.transition(new Transition() {
			@Override
			public State apply(State current) {
				return current == State.OFF ? State.READY : null;
			}
		});
		boolean ranWhenReady = gate.runOrDefer(show);  // true: show runs on the activity's UI thread
		gate.recordFinishTime();
		boolean restart = gate.isRestartAllowed();  // false: within 30 s of the finish
		// README example ends
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ranWhenOff);
		assertEquals(1, deferred.size());
		assertTrue(ranWhenReady);
		// show's log line appears only after the main looper has been idled, since the run in
		// READY goes to the UI thread.
		assertEquals(1, ShadowLog.getLogsForTag("example").size());
		assertFalse(restart);
	}

	@Test
	public void refusedTransitionsAndOtherStatesLeaveItAlone() {
		final List<State> seen = new ArrayList<State>();
		StateGate gate = new StateGate(offer -> seen.add(null));
		// The gate starts OFF, as withState later reports, so a transition from READY is refused.
		assertFalse(gate.transitionFrom(State.READY, current -> State.READY));
		assertFalse(gate.runIfState(State.READY, seen::add));
		assertFalse(gate.runOrDefer(() -> seen.add(null)));
		gate.recordFinishTime();
		// While OFF, a recorded finish does not block a restart.
		assertTrue(gate.isRestartAllowed());
		gate.withState(seen::add);

		assertTrue(gate.transitionFrom(State.OFF, current -> State.READY));
		assertTrue(gate.runIfState(State.READY, seen::add));
		// A transition returning null is refused, and the state stays READY.
		assertFalse(gate.transition(current -> null));
		gate.withState(seen::add);
		gate.recordFinishTime();
		assertFalse(gate.isRestartAllowed());
		// The test expects only the first check after a finish in READY to be false; an immediate
		// second check is true.
		assertTrue(gate.isRestartAllowed());
		// No null in the list shows that neither the listener nor the deferred runnable ran.
		assertEquals(Arrays.asList(State.OFF, State.READY, State.READY), seen);
	}
}
