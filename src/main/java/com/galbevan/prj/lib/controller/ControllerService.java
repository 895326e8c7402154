/*
 * Android service whose onCreate refills the static pad list from DeviceScanner.scanAllDevices().
 * That scan also marks the static playerIds slots, so callers reset the array before creating the
 * service, as the tests do. Binding is not offered, since onBind gives null.
 */
package com.galbevan.prj.lib.controller;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.galbevan.prj.lib.utils.DeviceScanner;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the known pads and their player slots. Creating the service scans the input device list.
 */
public class ControllerService extends Service {
	private final static String logTag = ControllerService.class.getSimpleName();
	/**
	 * Slot i stands for player 100 + i; 1 means taken.
	 */
	public static int[] playerIds = new int[4];
	/**
	 * The pads the service knows, as BFDevice; GVibratorManager looks players up here.
	 */
	public static List mBfDevices = new ArrayList();

	public static void testLogChange(String msg) {
		Log.i(logTag, msg);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Replaces the list rather than merging into it, so BFDevice objects from an earlier
		// creation are dropped.
		mBfDevices = DeviceScanner.scanAllDevices();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
