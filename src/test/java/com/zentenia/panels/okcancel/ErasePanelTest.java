/*
 * Checks ErasePanel's buttons and what they report to its listener. A click before any listener is
 * set must not fail, and inflateForFiltergram leaves the panel with one child. A dynamic proxy
 * then records each listener call, and after setLocked(true) OK reports onLocked instead of onOK.
 */
package com.zentenia.panels.okcancel;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.smsbackupandroid.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ErasePanelTest {

	@Test
	public void autoAndManualReportToTheListener() {
		ErasePanel panel = new ErasePanel(Robolectric.setupActivity(Activity.class));
		panel.findViewById(R.id.btnAuto).performClick();
		panel.inflateForFiltergram();
		assertEquals(1, panel.getChildCount());

		List<String> calls = new ArrayList<>();
		panel.setOnOkCancelListener((IOkCancelListener) Proxy.newProxyInstance(IOkCancelListener.class.getClassLoader(),
				new Class[] { IOkCancelListener.class }, (proxy, method, args) -> {
					// Arguments print through deepToString, so one that is itself an array or list
					// shows nested, as in onChange[[true]].
					calls.add(method.getName() + (args == null ? "" : Arrays.deepToString(args)));
					return null;
				}));
		panel.findViewById(R.id.btnAuto).performClick();
		panel.findViewById(R.id.btnManual).performClick();
		panel.findViewById(R.id.btnOk).performClick();
		panel.findViewById(R.id.btnCancel).performClick();
		panel.setLocked(true);
		panel.findViewById(R.id.btnOk).performClick();
		assertEquals(Arrays.asList("onChange[[true]]", "onChange[[false]]", "onOK", "onCancel", "onLocked[true]"), calls);
	}
}
