/*
 * Forwards show and hide to the listener given at construction, handing it this panel's items list
 * on show, and only stores the root panel so that PanelManager.upLevel can read it back.
 */
package com.zentenia.panels;

import java.util.List;

/**
 * A panel of items; showing and hiding it goes to its OnStateListener.
 */
public class ButtonPanel implements IPanel {

	public interface OnStateListener {
		void onShow(List<LauncherItemView> items);

		void onHide();
	}

	private List<LauncherItemView> items;
	private OnStateListener onStateListener;
	private IPanel rootPanel;

	/**
	 * The listener must be non-null, because show and hide call it without a check.
	 */
	public ButtonPanel(List<LauncherItemView> items, OnStateListener onStateListener) {
		this.items = items;
		this.onStateListener = onStateListener;
	}

	public List<LauncherItemView> getItems() {
		return items;
	}

	@Override
	public void show() {
		onStateListener.onShow(items);
	}

	@Override
	public void hide() {
		onStateListener.onHide();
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
