/*
 * Stops vibration. As soon as the HID_HOST proxy connects, it sends a two-byte zero report to the
 * connected device matching MACAddress, stores that device on the vibrator and then closes the
 * proxy.
 */
package com.galbevan.prj.lib.vibration;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothInputDevice;
import android.bluetooth.BluetoothProfile;

/**
 * The procedure of stopping the vibrating by sending a zero report
 * through {BluetoothInputDevice}
 */
final class StopVibrationListener implements BluetoothProfile.ServiceListener
{
	private BluetoothVibrator vibrator;
	StopVibrationListener( BluetoothVibrator _vibrator )
	{
		vibrator=_vibrator;
	}
    @Override
    public final void onServiceConnected(int profile, BluetoothProfile proxy)
    {
    	BluetoothInputDevice device=(BluetoothInputDevice) proxy;
    	for( int i=0 ; i<device.getConnectedDevices().size(); ++i )
    	{
    		// Only the connected address is lowercased, so MACAddress must already be lower case.
    		// If nothing matches, no report is sent, but the proxy is still closed.
    		if( device.getConnectedDevices().get(i).getAddress().toLowerCase().equals( BluetoothVibrator.MACAddress ) )
    		{
        		vibrator.device=proxy.getConnectedDevices().get(i);
        		device.hidrawSetReport( vibrator.device , 0x20 , 2 , new byte[] { (byte)0x00 , (byte)0x00 } );
        		break;
    		}
    	}
    	BluetoothAdapter.getDefaultAdapter().closeProfileProxy( profile , proxy );
    }
    @Override
    public final void onServiceDisconnected(int profile) {
    }
}
