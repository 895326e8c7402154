/*
 * Posted by StrengthVibrationListener with the requested delay. When run on the vibrator's
 * handler, it zeroes both report bytes on the device the vibrator holds then. It then closes the
 * HID_HOST proxy that was left open for it.
 */
package com.galbevan.prj.lib.vibration;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothInputDevice;
import android.bluetooth.BluetoothProfile;

/**
 * Stopping task with specifying the duration time.
 */
final class StrengthStopTask implements Runnable
{
	private StrengthVibrationListener listener=null;
	private final BluetoothInputDevice device;
	StrengthStopTask( StrengthVibrationListener _listener , BluetoothInputDevice _device )
	{
		listener=_listener;
		device=_device;
	}
	@Override
	public final void run()
	{
		if( listener.vibrator.device != null )
    		device.hidrawSetReport( listener.vibrator.device , 0x20 , 2 ,new byte[] { ( byte )0x00 , ( byte )0x00 } );
		// The proxy was kept open for this report.
		BluetoothAdapter.getDefaultAdapter().closeProfileProxy( BluetoothProfile.HID_HOST , device );
	}
}
