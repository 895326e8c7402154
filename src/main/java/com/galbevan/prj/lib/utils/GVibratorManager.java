package com.galbevan.prj.lib.utils;

import android.content.Context;
import android.os.Vibrator;

import com.galbevan.prj.lib.controller.ControllerService;
import com.galbevan.prj.lib.data.BFDevice;
import com.galbevan.prj.lib.vibration.BluetoothVibrator;
import com.galbevan.prj.lib.vibration.DeviceVibrator;

import java.util.Iterator;

/**
 * Sends vibration either to the phone's own vibrator or to a controller's vibrator, chosen by
 * player id.
 */
public class GVibratorManager {

	private Vibrator systemVibrator;
	private GVibrator currentVibrator;
	private Context context = null;

	public GVibratorManager(Context context) {
		this.context = context;
		systemVibrator = (Vibrator) this.context
				.getSystemService(Context.VIBRATOR_SERVICE);
	}

	public void vibrateDefault(long time) {
		systemVibrator.vibrate(time);
	}

	/**
	 * use the vibrator of the given player to vibrate
	 * 
	 * @param playerId
	 */
	public void vibrateIndex(int playerId) {
		// A new vibrator object is built on every call; an unknown playerId does nothing.
		currentVibrator = findVibrator(playerId);
		// use current vibrator
		if (currentVibrator != null)
			currentVibrator.vibrate();
	}

	/**
	 * use the vibrator of the given player to vibrate for timeMs
	 * 
	 * @param playerId
	 * @param timeMs
	 */
	public void vibrateIndex(int playerId, long timeMs) {
		currentVibrator = findVibrator(playerId);
		if (currentVibrator != null)
			currentVibrator.vibrate(timeMs);
	}

	/**
	 * 
	 * @param playerId
	 * @param timeMs
	 * @param strength : GVibrator.VIBRATOR_STRE_HEAVY / GVibrator.VIBRATOR_STRE_LIGHT
	 */


	public void vibrateIndex(int playerId, int timeMs, int strength) {
		currentVibrator = findVibrator(playerId);
		if (currentVibrator != null)
			currentVibrator.vibrate(timeMs,strength);
	}

	/**
	 * @param playerId
	 * @param timeMs
	 * @param strength GVibrator.VIBRATOR_STRE_HEAVY / GVibrator.VIBRATOR_STRE_LIGHT
	 * @param index 0:双发震动  1：左震动 2：右震动
	 */

	public void vibrateIndex(int playerId, int timeMs, int strength, int index) {
		currentVibrator = findVibrator(playerId);
		if (currentVibrator != null)
			currentVibrator.vibrate(timeMs,strength,index);
	}

	/**
	 * 
	 * @param playerId
	 */
	public void stopvibrateIndex(int playerId) {
		// stop() goes to a freshly built vibrator, not to the object that started vibrating.
		currentVibrator = findVibrator(playerId);
		if (currentVibrator != null)
			currentVibrator.stop();
	}

	public void stopDefault() {
		systemVibrator.cancel();
	}

	/**
	 * Finds the device with this playerId in ControllerService.mBfDevices, or returns null. Also
	 * overwrites currentVibrator.
	 */
	private GVibrator findVibrator(int playerId) {
		currentVibrator = null;
		Iterator iter = ControllerService.mBfDevices.iterator();
		while (iter.hasNext()) {
			BFDevice dev = (BFDevice) iter.next();
			if (dev.getPlayerId() == playerId) {
				// Only product 3144 with vendor 2717 is driven over Bluetooth by MAC; every other
				// match uses its event id.
				if (dev.getProductId().equals("3144") && dev.getVendorId().equals("2717")) {
					currentVibrator = new BluetoothVibrator(context,
							dev.getMac());
					return currentVibrator;
				} else {
					currentVibrator = new DeviceVibrator(context,
							dev.getEventId());
					return currentVibrator;
				}
				
			}
		}
		return currentVibrator;
	}
}
