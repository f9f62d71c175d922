/*
 * Reports every bar move to the inherited listener as (bar index, OPACITY, progress), where the
 * index is the bar's position in BAR_IDS.
 */
package com.zentenia.panels.okcancel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.SeekBar;

import com.smsbackupandroid.lib.R;
import com.zentenia.panels.bars.BarTypes;

/**
 * An OK/Cancel panel with the brightness, hue, saturation and temperature bars, tags 0 to 3.
 */
public class OKCancelBarsPanel extends OKCancelPanel {
	private static final int[] BAR_IDS = { R.id.barBrightness, R.id.barHue, R.id.barSaturation, R.id.barTemperature };
	/**
	 * These follow BAR_IDS order: brightness 60, hue 180, saturation 100, temperature 100.
	 */
	private static final int[] DEFAULT_VALUES = { 60, 180, 100, 100 };

	public OKCancelBarsPanel(Context context) {
		super(context);
	}

	public OKCancelBarsPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OKCancelBarsPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void inflateDefault() {
		// The layout must be inflated before findViews and the findViewById lookups below, which
		// find nothing until it is attached to this panel.
		LayoutInflater.from(context).inflate(R.layout.panel_ok_cancel_bars, this);
		findViews();
		for (int i = 0; i < BAR_IDS.length; i++) {
			// Java only lets the anonymous listener capture a final local, so i is copied once per
			// bar.
			final int tag = i;
			((SeekBar) findViewById(BAR_IDS[i])).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// The handler fires for user and programmatic moves alike, since fromUser is
					// not checked, and it drops the change while no listener is set.
					if (listener != null)
						listener.onChange(tag, BarTypes.OPACITY, progress);
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});
		}
	}

	/** Puts each bar at its neutral value and reports it. */
	public void setToDefaultValues() {
		// The listener gets index i, e.g. bar 1 (hue) is reported with 180.
		for (int i = 0; i < BAR_IDS.length; i++) {
			((SeekBar) findViewById(BAR_IDS[i])).setProgress(DEFAULT_VALUES[i]);
			if (listener != null)
				listener.onChange(i, BarTypes.OPACITY, DEFAULT_VALUES[i]);
		}
	}

	public void hideColorBar() {
		findViewById(R.id.colorBar).setVisibility(GONE);
	}
}
