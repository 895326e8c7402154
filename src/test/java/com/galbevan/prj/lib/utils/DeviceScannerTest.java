/*
 * Tests DeviceScanner on lists served by ControllerExample.host, which numbers input ids 1, 2 and
 * so on by block. It checks which blocks become pads, which input id each pad takes as its event
 * id, how the four static player slots (players 100 to 103) are taken and freed, and how new or
 * gone devices are found. The slots are static, so each test starts from an empty array.
 */
package com.galbevan.prj.lib.utils;

import static com.galbevan.prj.lib.ControllerExample.host;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.input.InputManager;
import android.view.InputDevice;

import com.galbevan.prj.lib.controller.ControllerService;
import com.galbevan.prj.lib.data.BFDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowInputManager;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceScannerTest {
	/**
	 * Lower case as in the list; host() upper-cases it for the Bluetooth address.
	 */
	public static final String MAC = "e4:17:d8:2a:9c:01";
	/**
	 * A block that the scans do not treat as a pad.
	 */
	static final String KEYS = block("0000", "0001", "gpio-keys", "");

	/** One block of the kernel input list. */
	public static String block(String vendor, String product, String name, String uniq) {
		// Ends with a blank line so that joined blocks stay separate when host() splits them.
		return "I: Bus=0005 Vendor=" + vendor + " Product=" + product + " Version=0001\n"
				+ "N: Name=\"" + name + "\"\nP: Phys=\nS: Sysfs=/devices/input\nU: Uniq=" + uniq
				+ "\nH: Handlers=event\nB: PROP=0\n\n";
	}

	@Before
	public void freeSlots() {
		ControllerService.playerIds = new int[4];
	}

	private static BFDevice pad(List pads, int i) {
		return (BFDevice) pads.get(i);
	}

	private static ShadowInputManager inputManager() {
		return shadowOf(RuntimeEnvironment.getApplication().getSystemService(InputManager.class));
	}

	@Test
	public void serviceKnowsThePadsOfTheList() throws Exception {
		// Ids 1 to 3 follow the blocks. The key block is skipped, the Gamepad takes id 2 and
		// player 100, and Wired takes id 3 and player 101, so the slots read {1, 1, 0, 0}.
		host(KEYS + block("2717", "3144", "Gamepad", MAC) + block("045e", "028e", "Wired", ""));
		Robolectric.buildService(ControllerService.class).create();
		List pads = ControllerService.mBfDevices;
		assertEquals(2, pads.size());
		assertEquals("Gamepad", pad(pads, 0).getName());
		assertEquals(MAC, pad(pads, 0).getMac());
		assertEquals(100, pad(pads, 0).getPlayerId());
		assertEquals(2, pad(pads, 0).getEventId());
		assertEquals("028e", pad(pads, 1).getProductId());
		assertEquals(101, pad(pads, 1).getPlayerId());
		assertEquals(3, pad(pads, 1).getEventId());
		assertArrayEquals(new int[] { 1, 1, 0, 0 }, ControllerService.playerIds);
		assertEquals(2, ShadowLog.getLogsForTag("ControllerService").size());
	}

	@Test
	public void scanSkipsBlocksBeforeTheFirstPadAndGivesTheRestTheLastIds() throws Exception {
		// Ids are 1 to 4 for the blocks plus 9. The first pad is block 2 of 4, so the three blocks
		// from it on take the last three ids 3, 4 and 9: Wired 3, the key block 4, Other 9.
		host(KEYS + block("045e", "028e", "Wired", "") + KEYS + block("1949", "0402", "Other", "11:22"));
		inputManager().addInputDevice(InputDeviceBuilder.newBuilder().setId(9).build());
		List pads = DeviceScanner.scanAllDevices();
		assertEquals(2, pads.size());
		assertEquals(3, pad(pads, 0).getEventId());
		assertEquals("Other", pad(pads, 1).getName());
		assertEquals(9, pad(pads, 1).getEventId());
	}

	@Test
	public void scanHandsTheMiSensorIdToThePadBeforeIt() throws Exception {
		// The MiSensor block yields no pad of its own; its input id 2 goes to the Gamepad block
		// before it.
		host(block("2717", "3144", "Gamepad", MAC) + block("2717", "3144", "Gamepad MiSensor:1", ""));
		List pads = DeviceScanner.scanAllDevices();
		assertEquals(1, pads.size());
		assertEquals("Gamepad", pad(pads, 0).getName());
		assertEquals(2, pad(pads, 0).getEventId());
	}

	@Test
	public void scanWithoutPadIsEmpty() throws Exception {
		host(KEYS + KEYS);
		assertTrue(DeviceScanner.scanAllDevices().isEmpty());
		assertNull(DeviceScanner.scanFirstBFDevice());
	}

	@Test
	public void slotsRunOutAfterFourAndAFreedOneIsTakenAgain() throws Exception {
		String wired = block("045e", "028e", "Wired", "");
		// Five pads take players 100 to 103 and then -1. Freeing player 101 leaves the slots at
		// {1, 0, 1, 1}, so the next scan's first pad takes 101.
		host(wired + wired + wired + wired + wired);
		List pads = DeviceScanner.scanAllDevices();
		assertEquals(5, pads.size());
		assertEquals(103, pad(pads, 3).getPlayerId());
		assertEquals(-1, pad(pads, 4).getPlayerId());
		DeviceScanner.recyclePlayerOrder(pad(pads, 1), ControllerService.playerIds);
		assertEquals(101, pad(DeviceScanner.scanAllDevices(), 0).getPlayerId());
	}

	@Test
	public void firstPadIsFound() throws Exception {
		// The key block is skipped, and Other is returned although Wired follows it.
		host(KEYS + block("1949", "0402", "Other", "11:22") + block("045e", "028e", "Wired", ""));
		BFDevice first = DeviceScanner.scanFirstBFDevice();
		assertEquals("Other", first.getName());
		assertEquals("11:22", first.getMac());
		assertEquals("1949", first.getVendorId());
		assertEquals("0402", first.getProductId());
	}

	@Test
	public void newPadIsTheLastBlockWithTheNewIdAndAFreeSlot() throws Exception {
		String wired = block("045e", "028e", "Wired", "");
		host(wired);
		// This scan records the current state. The second list adds id 2 for the new block, and
		// Wired still holds slot 0, so the new pad gets 101.
		DeviceScanner.scanAllDevices();
		host(wired + block("2717", "3144", "Gamepad", MAC));
		BFDevice added = DeviceScanner.waitForNewDevice();
		assertEquals("Gamepad", added.getName());
		assertEquals(MAC, added.getMac());
		assertEquals(2, added.getEventId());
		assertEquals(101, added.getPlayerId());
	}

	@Test
	public void newMiSensorTakesTheLastUniqAndAnUnknownBlockIsNull() throws Exception {
		String pad = block("2717", "3144", "Gamepad", MAC);
		host(pad);
		DeviceScanner.scanAllDevices();
		host(pad + block("2717", "3144", "Gamepad MiSensor:1", ""));
		BFDevice added = DeviceScanner.waitForNewDevice();
		// A new MiSensor block gets a fixed name and the MAC of the block before it. A list whose
		// last block is not a pad gives null.
		assertEquals("小米蓝牙手柄", added.getName());
		assertEquals(MAC, added.getMac());
		host(pad + pad + KEYS);
		assertNull(DeviceScanner.waitForNewDevice());
	}

	@Test
	public void goneInputIdIsFound() throws Exception {
		host(KEYS + KEYS);
		DeviceScanner.scanAllDevices();
		// Ids were 1 and 2; with 1 removed, the call gives 1, the id that went away.
		inputManager().removeInputDevice(1);
		assertEquals(1, DeviceScanner.waitForNewInputId());
	}

	@Test
	public void noGoneInputIdGivesMinusOne() throws Exception {
		host(KEYS);
		DeviceScanner.scanAllDevices();
		assertEquals(-1, DeviceScanner.waitForNewInputId());
		// With nothing removed, the call gives -1 and leaves the id list as it was.
		assertArrayEquals(new int[] { 1 }, InputDevice.getDeviceIds());
	}

	@Test
	public void recycleFreesTheSlotAndOnlyLogsAnIdOutsideTheRange() throws Exception {
		host(block("045e", "028e", "Wired", ""));
		BFDevice pad = pad(DeviceScanner.scanAllDevices(), 0);
		// Frees slot 0 and sets both of the pad's ids to -1. The second call, made with player -1,
		// leaves the full array as it is and logs one line.
		DeviceScanner.recyclePlayerOrder(pad, ControllerService.playerIds);
		assertArrayEquals(new int[] { 0, 0, 0, 0 }, ControllerService.playerIds);
		assertEquals(-1, pad.getPlayerId());
		assertEquals(-1, pad.getEventId());
		ControllerService.playerIds = new int[] { 1, 1, 1, 1 };
		DeviceScanner.recyclePlayerOrder(pad, ControllerService.playerIds);
		assertArrayEquals(new int[] { 1, 1, 1, 1 }, ControllerService.playerIds);
		assertEquals(1, ShadowLog.getLogsForTag("DeviceScanner").size());
	}
}
