/*
 * Tests GVibratorManager on the two pads that host() and ControllerService provide. The phone
 * vibrator is checked through Robolectric's shadow, the wired pad through recorded input vibrator
 * calls, and the Bluetooth pad through reports to the stub profile. The tests also check that each
 * Bluetooth call closes the HID host proxy once it is done.
 */
package com.galbevan.prj.lib.utils;

import static com.galbevan.prj.lib.ControllerExample.host;
import static com.galbevan.prj.lib.ControllerExample.inputVibrations;
import static com.galbevan.prj.lib.utils.DeviceScannerTest.MAC;
import static com.galbevan.prj.lib.utils.DeviceScannerTest.block;
import static java.util.Arrays.asList;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothInputDevice;
import android.bluetooth.BluetoothProfile;
import android.os.Vibrator;

import com.galbevan.prj.lib.controller.ControllerService;
import com.galbevan.prj.lib.data.BFDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVibrator;

import java.util.List;

/** Player 100 is the Bluetooth pad, player 101 the pad on input id 2. */
@RunWith(RobolectricTestRunner.class)
public class GVibratorManagerTest {
	/**
	 * Start of every report to the Bluetooth pad: upper-case address, report id 0x20 and type 2,
	 * followed by two data bytes in hex.
	 */
	private static final String REPORT = MAC.toUpperCase() + " 0x20 2 ";
	private BluetoothInputDevice profile;
	private GVibratorManager manager;

	@Before
	public void startService() throws Exception {
		profile = host(block("2717", "3144", "Gamepad", MAC) + block("045e", "028e", "Wired", ""));
		ControllerService.playerIds = new int[4];
		Robolectric.buildService(ControllerService.class).create();
		manager = new GVibratorManager(RuntimeEnvironment.getApplication());
	}

	private List<String> reportsAfter(int ms) {
		// Runs main-looper tasks due within ms, which is where timed stops arrive.
		ShadowLooper.idleMainLooper(ms, MILLISECONDS);
		return profile.reports;
	}

	@Test
	public void phoneVibratesForTheTimeAndStops() {
		ShadowVibrator phone = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Vibrator.class));
		manager.vibrateDefault(300);
		assertTrue(phone.isVibrating());
		assertEquals(300, phone.getMilliseconds());
		manager.stopDefault();
		assertFalse(phone.isVibrating());
	}

	@Test
	public void padVibratesThroughTheInputDeviceOfItsEventId() {
		manager.vibrateIndex(101);
		manager.vibrateIndex(101, 300);
		manager.vibrateIndex(101, 300, GVibrator.VIBRATOR_STRE_HEAVY);
		manager.vibrateIndex(101, 300, GVibrator.VIBRATOR_STRE_LIGHT, GVibrator.VIBRATOR_INDEX_LEFT);
		manager.stopvibrateIndex(101);
		// Every form goes to input id 2. The untimed call records Integer.MAX_VALUE, and strength
		// or side leave the recorded 300 as it is.
		assertEquals(asList("vibrate 2 " + Integer.MAX_VALUE, "vibrate 2 300", "vibrate 2 300", "vibrate 2 300",
				"cancelVibrate 2"), inputVibrations);
	}

	@Test
	public void bluetoothPadStartsAndStopsAndClosesEachProxy() {
		ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
		manager.vibrateIndex(100);
		// An untimed start sends ffff and no stop within 1000 ms, yet it still closes the proxy,
		// so the next call needs a new one.
		assertEquals(asList(REPORT + "ffff"), reportsAfter(1000));
		assertFalse(adapter.hasActiveProfileProxy(BluetoothProfile.HID_HOST));
		adapter.setProfileProxy(BluetoothProfile.HID_HOST, profile);
		manager.vibrateIndex(100, 300);
		// The second start brings the count to two. The proxy stays open until the stop at 300 ms
		// sends 0000 and closes it.
		assertEquals(2, reportsAfter(299).size());
		assertTrue(adapter.hasActiveProfileProxy(BluetoothProfile.HID_HOST));
		assertEquals(REPORT + "0000", reportsAfter(1).get(2));
		assertFalse(adapter.hasActiveProfileProxy(BluetoothProfile.HID_HOST));
		adapter.setProfileProxy(BluetoothProfile.HID_HOST, profile);
		// A stop sends 0000 at once and closes the proxy.
		manager.stopvibrateIndex(100);
		assertFalse(adapter.hasActiveProfileProxy(BluetoothProfile.HID_HOST));
		assertEquals(asList(REPORT + "ffff", REPORT + "ffff", REPORT + "0000", REPORT + "0000"), profile.reports);
	}

	@Test
	public void bluetoothStrengthAndSideGiveTheirBytes() {
		int heavy = GVibrator.VIBRATOR_STRE_HEAVY, light = GVibrator.VIBRATOR_STRE_LIGHT;
		manager.vibrateIndex(100, 300, heavy);
		manager.vibrateIndex(100, 300, light);
		manager.vibrateIndex(100, 300, heavy, GVibrator.VIBRATOR_INDEX_LEFT);
		manager.vibrateIndex(100, 300, light, GVibrator.VIBRATOR_INDEX_LEFT);
		manager.vibrateIndex(100, 300, heavy, GVibrator.VIBRATOR_INDEX_RIGHT);
		manager.vibrateIndex(100, 300, light, GVibrator.VIBRATOR_INDEX_RIGHT);
		// Heavy gives byte ff and light 77; LEFT fills the first byte, RIGHT the second, and no
		// side fills both.
		assertEquals(asList("ffff", "7777", "ff00", "7700", "00ff", "0077"),
				profile.reports.stream().map(report -> report.substring(REPORT.length())).toList());
		// After 300 ms, each of the six starts has its 0000 stop, twelve reports in all.
		assertEquals(12, reportsAfter(300).size());
		assertFalse(shadowOf(BluetoothAdapter.getDefaultAdapter()).hasActiveProfileProxy(BluetoothProfile.HID_HOST));
	}

	@Test
	public void addressNotConnectedGetsNoReport() {
		((BFDevice) ControllerService.mBfDevices.get(0)).setMac("aa:bb:cc:dd:ee:ff");
		manager.vibrateIndex(100, 300);
		manager.stopvibrateIndex(100);
		assertTrue(reportsAfter(300).isEmpty());
	}

	@Test
	public void unknownPlayerDoesNothing() {
		// Only players 100 and 101 exist, so 103 reaches neither the profile nor the input
		// vibrators.
		manager.vibrateIndex(103, 300, GVibrator.VIBRATOR_STRE_HEAVY, GVibrator.VIBRATOR_INDEX_BOTH);
		manager.stopvibrateIndex(103);
		assertTrue(reportsAfter(300).isEmpty());
		assertTrue(inputVibrations.isEmpty());
	}
}
