package com.zentenia.panels;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows one panel at a time by name; upLevel goes back to the current panel's root.
 */
public class PanelManager {
	private Map<String, IPanel> panels = new HashMap<String, IPanel>();
	private IPanel currPanel;

	public void addPanel(String name, IPanel panel) {
		panels.put(name, panel);
	}

	public IPanel getPanel(String name) {
		return panels.get(name);
	}

	public IPanel getCurrPanel() {
		return currPanel;
	}

	public void ShowPanel(String name, IPanel root) {
		IPanel panel = panels.get(name);
		if (currPanel != null)
			currPanel.hide();
		panel.setRootPanel(root);
		currPanel = panel;
		panel.show();
	}

	public void upLevel() {
		if (currPanel == null)
			return;
		currPanel.hide();
		currPanel = currPanel.getRootPanel();
		if (currPanel != null)
			currPanel.show();
	}
}
