/*
 * Plays the host app under Robolectric. host() writes a device list, gives each of its blocks a
 * vibrating input id, records input vibrator calls into the static inputVibrations, and hands the
 * list's Bluetooth pads to a recording HID host profile. run() then creates ControllerService so
 * it scans that list, drives every GVibratorManager form on each pad found, and prints what
 * reached the pad, clearing both records before the next call. The other test classes call host()
 * too, which is why it clears inputVibrations each time.
 */
package com.galbevan.prj.lib;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothInputDevice;
import android.bluetooth.BluetoothProfile;
import android.hardware.input.IInputManager;
import android.hardware.input.InputManager;
import android.hardware.input.InputManagerGlobal;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.InputDevice;

import com.galbevan.prj.lib.controller.ControllerService;
import com.galbevan.prj.lib.data.BFDevice;
import com.galbevan.prj.lib.utils.GVibrator;
import com.galbevan.prj.lib.utils.GVibratorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowInputManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVibrator;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start: does the host app's part under Robolectric for a device list (stubs/devices, or the
 * file given as -Ddevices=FILE), creates ControllerService, vibrates each pad it found in each form,
 * then the phone.
 * mvn -B test -Dtest=ControllerExample [-Ddevices=FILE]
 */
@RunWith(RobolectricTestRunner.class)
public class ControllerExample {
	/** What reached input device vibrators: "vibrate ID MS" or "cancelVibrate ID". */
	public static final List<String> inputVibrations = new ArrayList<>();

	/**
	 * Serves the list as /proc/bus/input/devices, adds an input id with a vibrator for each of its
	 * blocks, records what reaches their vibrators, and connects the list's Bluetooth pads
	 * (2717/3144) to the Bluetooth input-device profile proxy that it returns.
	 */
	public static BluetoothInputDevice host(String list) throws Exception {
		// The target path comes from the INPUT_DEVICES environment variable; if it is unset,
		// Paths.get(null) throws before anything else is set up.
		Files.write(Paths.get(System.getenv("INPUT_DEVICES")), list.getBytes(UTF_8));
		ShadowInputManager input = shadowOf(RuntimeEnvironment.getApplication().getSystemService(InputManager.class));
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		List<BluetoothDevice> connected = new ArrayList<>();
		// Blocks are split on blank lines, and trailing empty strings are dropped, so the blank
		// line ending each block adds no block. Block k gets input id k + 1, so three blocks give
		// ids 1, 2 and 3.
		String[] blocks = list.split("\n\\s*\n");
		for (int k = 0; k < blocks.length; k++) {
			input.addInputDevice(InputDeviceBuilder.newBuilder().setId(k + 1).setHasVibrator(true).build());
			// A pad block whose Uniq is empty does not match, because \S+ needs a character before
			// the line ends, so such a block connects no Bluetooth device.
			Matcher pad = Pattern.compile("Vendor=2717 Product=3144[\\s\\S]*U: Uniq=(\\S+)").matcher(blocks[k]);
			if (pad.find()) {
				// Android's address check accepts only upper-case hex, so the Uniq is upper-cased
				// first.
				connected.add(adapter.getRemoteDevice(pad.group(1).toUpperCase()));
			}
		}
		inputVibrations.clear();
		// Swaps InputManagerGlobal's binder interface for a proxy around the one it held. Each
		// host() call wraps the previous proxy, but each call is still recorded once because the
		// outer proxy returns first.
		Field field = InputManagerGlobal.class.getDeclaredField("mIm");
		field.setAccessible(true);
		Object manager = field.get(InputManagerGlobal.getInstance());
		field.set(InputManagerGlobal.getInstance(), Proxy.newProxyInstance(IInputManager.class.getClassLoader(),
				new Class<?>[] { IInputManager.class }, (proxy, method, args) -> {
					if (method.getName().equals("vibrate") || method.getName().equals("cancelVibrate")) {
						// args[0] is the input id; a duration is added only when the second
						// argument is a VibrationEffect, so cancelVibrate records just the id.
						inputVibrations.add(method.getName() + " " + args[0]
								+ (args[1] instanceof VibrationEffect ? " " + ((VibrationEffect) args[1]).getDuration() : ""));
						return null;
					}
					try {
						return method.invoke(manager, args);
					} catch (InvocationTargetException e) {
						// Rethrows the held manager's own exception rather than the reflection
						// wrapper.
						throw e.getCause();
					}
				}));
		BluetoothInputDevice profile = new BluetoothInputDevice(connected);
		// Later HID_HOST getProfileProxy calls get this object, so its reports show what the
		// Bluetooth pads received.
		shadowOf(adapter).setProfileProxy(BluetoothProfile.HID_HOST, profile);
		return profile;
	}

	@Test
	public void run() throws Exception {
		String file = System.getProperty("devices", "stubs/devices");
		BluetoothInputDevice profile = host(new String(Files.readAllBytes(Paths.get(file)), UTF_8));
		// playerIds is static and may still be taken from an earlier scan; with all four slots
		// taken, new pads get player -1.
		ControllerService.playerIds = new int[4];
		Robolectric.buildService(ControllerService.class).create();
		System.out.println("input ids: " + Arrays.toString(InputDevice.getDeviceIds()));
		GVibratorManager manager = new GVibratorManager(RuntimeEnvironment.getApplication());
		for (Object pad : ControllerService.mBfDevices) {
			BFDevice device = (BFDevice) pad;
			int player = device.getPlayerId();
			System.out.println("\n" + device + "\nevent id: " + device.getEventId());
			// Insertion order keeps the calls running and printing in the listed order.
			Map<String, Runnable> calls = new LinkedHashMap<>();
			calls.put("vibrateIndex(" + player + ")", () -> manager.vibrateIndex(player));
			calls.put("stopvibrateIndex(" + player + ")", () -> manager.stopvibrateIndex(player));
			calls.put("vibrateIndex(" + player + ", 500)", () -> manager.vibrateIndex(player, 500));
			calls.put("vibrateIndex(" + player + ", 500, HEAVY)",
					() -> manager.vibrateIndex(player, 500, GVibrator.VIBRATOR_STRE_HEAVY));
			calls.put("vibrateIndex(" + player + ", 500, LIGHT, LEFT)", () -> manager.vibrateIndex(player, 500,
					GVibrator.VIBRATOR_STRE_LIGHT, GVibrator.VIBRATOR_INDEX_LEFT));
			for (Map.Entry<String, Runnable> call : calls.entrySet()) {
				// Each call binds its own proxy and closes it when done, as on a device.
				shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.HID_HOST, profile);
				call.getValue().run();
				// Runs main-looper tasks due within 500 ms, so the stop of a 500 ms call lands
				// before the print.
				ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
				System.out.println(call.getKey() + " reached: "
						+ (device.getVendorId().equals("2717") ? profile.reports : inputVibrations));
				profile.reports.clear();
				inputVibrations.clear();
			}
		}
		ShadowVibrator phone = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Vibrator.class));
		manager.vibrateDefault(500);
		System.out.println("\nvibrateDefault(500): phone vibrating " + phone.isVibrating() + " for " + phone.getMilliseconds() + " ms");
		manager.stopDefault();
		System.out.println("stopDefault(): phone vibrating " + phone.isVibrating());
	}
}
