/*
 * Keeps one lazily created instance that holds the current service, plus a queue that addToQueue
 * appends to in call order.
 */
package com.zentenia.service.base;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The queue of services whose presets processing applies, in order, and the service in use.
 */
public class ServicesManager {
	private static ServicesManager instance;
	/**
	 * The queue is static, so it is shared across instances, and getServicesQueue returns this
	 * same list.
	 */
	private static List<IService> servicesQueue = new ArrayList<IService>();
	private IService currentService;

	public static synchronized ServicesManager instance() {
		if (instance == null)
			instance = new ServicesManager();
		return instance;
	}

	public static List<IService> getServicesQueue() {
		return servicesQueue;
	}

	public void addToQueue(IService service) {
		Log.d("ServicesManager", "addToQueue " + service.getId());
		servicesQueue.add(service);
	}

	public void setCurrentService(IService service) {
		currentService = service;
	}
}
