/*
 * Inflates panel_erase into this panel and wires its two buttons to the inherited listener.
 * btnAuto reports onChange(true) and btnManual reports onChange(false).
 */
package com.zentenia.panels.okcancel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.smsbackupandroid.lib.R;

/**
 * "Erase" control panel.
 */
public class ErasePanel extends OKCancelPanel {

	public ErasePanel(Context context) {
		super(context);
	}

	public ErasePanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ErasePanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void inflateDefault() {
		LayoutInflater.from(context).inflate(R.layout.panel_erase, this);
		// findExtraViews must follow inflation, since findViewById only searches the children just
		// added.
		findViews();
		findExtraViews();
	}

	@Override
	public void inflateForFiltergram() {
		// Clearing first keeps the re-inflation from adding a second set of views.
		removeAllViews();
		inflateDefault();
	}

	protected void findExtraViews() {
		ImageButton btnAuto = (ImageButton) findViewById(R.id.btnAuto);
		ImageButton btnManual = (ImageButton) findViewById(R.id.btnManual);
		btnAuto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks made before a listener is set are ignored.
				if (listener != null) {
					listener.onChange(true);
				}
			}
		});
		btnManual.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onChange(false);
				}
			}
		});
	}
}
