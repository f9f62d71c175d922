package com.zentenia.service;

import com.zentenia.app_photoeditor.ChooseProcessingActivity;
import com.zentenia.panels.ButtonPanel;
import com.zentenia.panels.PanelManager;
import com.zentenia.panels.okcancel.IOkCancelListener;
import com.zentenia.service.base.IService;

import java.util.List;

/**
 * A service of the editor that places a shape on the photo through its panels.
 */
public abstract class ShapeService implements IService {
	protected ChooseProcessingActivity chooseProcessing;
	protected PanelManager panelManager;
	protected List<String> stickerProductIds;
	private String id;
	private String title;

	public ShapeService(ChooseProcessingActivity chooseProcessing, PanelManager panelManager, String id, String title) {
		this.chooseProcessing = chooseProcessing;
		this.panelManager = panelManager;
		this.id = id;
		this.title = title;
	}

	public ShapeService self() {
		return this;
	}

	@Override
	public String getId() {
		return id;
	}

	/** The title of the service's group of items. */
	public String getActionGroup() {
		return title;
	}

	public abstract IOkCancelListener getOkCancelListener();

	public abstract ButtonPanel.OnStateListener getOnStateListener();
}
