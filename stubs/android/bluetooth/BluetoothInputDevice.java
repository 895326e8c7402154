/*
 * Stand-in for the device ROM's Bluetooth input-device (HID host) profile proxy, which no SDK jar
 * or registry serves. It holds the connected devices it is given and records each report sent to
 * them, so that a run can read what reached a pad. Compiled with the main code, left out of the jar.
 */
package android.bluetooth;

import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

public final class BluetoothInputDevice implements BluetoothProfile {
	/** Each report sent, as "ADDRESS 0xID TYPE DATA" with the data in hex: "E4:17:D8:2A:9C:01 0x20 2 ffff". */
	public final List<String> reports = new ArrayList<>();
	private final List<BluetoothDevice> connected;

	public BluetoothInputDevice(List<BluetoothDevice> connected) {
		this.connected = connected;
	}

	public boolean hidrawSetReport(BluetoothDevice device, int id, int type, byte[] data) {
		StringBuilder report = new StringBuilder(String.format("%s 0x%02x %d ", device.getAddress(), id, type));
		for (byte b : data) {
			report.append(String.format("%02x", b));
		}
		reports.add(report.toString());
		return true;
	}

	@Override
	public List<BluetoothDevice> getConnectedDevices() {
		return new ArrayList<>(connected);
	}

	@Override
	public List<BluetoothDevice> getDevicesMatchingConnectionStates(int[] states) {
		List<BluetoothDevice> matching = new ArrayList<>();
		for (int state : states) {
			if (state == STATE_CONNECTED) {
				matching.addAll(connected);
			}
		}
		return matching;
	}

	@Override
	public int getConnectionState(BluetoothDevice device) {
		return connected.contains(device) ? STATE_CONNECTED : STATE_DISCONNECTED;
	}

	@Override
	public void onServiceConnected(IBinder service) {
	}

	@Override
	public void onServiceDisconnected() {
	}

	@Override
	public BluetoothAdapter getAdapter() {
		return BluetoothAdapter.getDefaultAdapter();
	}
}
