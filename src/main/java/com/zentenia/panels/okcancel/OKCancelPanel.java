/*
 * A panel that inflates an OK and Cancel layout into itself and passes clicks to the listener set
 * by setOnOkCancelListener; with no listener, clicks do nothing. show makes it visible and then
 * calls onShow, and the root panel is kept for IPanel callers.
 */
package com.zentenia.panels.okcancel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.smsbackupandroid.lib.R;
import com.zentenia.panels.IPanel;

/**
 * A panel with OK and Cancel; what they do goes to its IOkCancelListener.
 */
public class OKCancelPanel extends LinearLayout implements IPanel {
	protected Context context;
	protected IOkCancelListener listener;
	private IPanel rootPanel;
	private boolean locked = false;

	public OKCancelPanel(Context context) {
		super(context);
		init(context);
	}

	public OKCancelPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public OKCancelPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Every constructor ends here, so context is set before the layout is inflated.
	 */
	private void init(Context context) {
		this.context = context;
		inflateDefault();
	}

	public void inflateDefault() {
		LayoutInflater.from(context).inflate(R.layout.panel_ok_cancel, this);
		findViews();
	}

	public void inflateForFiltergram() {
		// Clearing first keeps a second inflation from adding another set of buttons.
		removeAllViews();
		inflateDefault();
	}

	protected void findViews() {
		findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// locked is read at click time, so setLocked takes effect without rebinding;
					// while locked, OK reports onLocked(true) instead of onOK.
					if (locked)
						listener.onLocked(true);
					else
						listener.onOK();
				}
			}
		});
		findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onCancel();
			}
		});
	}

	public void setOnOkCancelListener(IOkCancelListener listener) {
		this.listener = listener;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	@Override
	public void show() {
		setVisibility(VISIBLE);
		if (listener != null)
			listener.onShow();
	}

	@Override
	public void hide() {
		setVisibility(GONE);
	}

	@Override
	public void setRootPanel(IPanel rootPanel) {
		this.rootPanel = rootPanel;
	}

	@Override
	public IPanel getRootPanel() {
		return rootPanel;
	}
}
