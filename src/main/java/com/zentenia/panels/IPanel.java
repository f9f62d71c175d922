package com.zentenia.panels;

public interface IPanel {
	void show();

	void hide();

	void setRootPanel(IPanel rootPanel);

	/** The panel that upLevel returns to. */
	IPanel getRootPanel();
}
