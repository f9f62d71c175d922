package com.zentenia.service.base;

import com.zentenia.core.Preset;

import java.util.ArrayList;

public interface IService {
	String getId();

	/** The presets that processing applies for this service. */
	ArrayList<Preset> getFilterPreset();
}
