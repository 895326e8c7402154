/*
 * Starts a vibration with no end time. When the HID_HOST proxy connects, it sends an all-0xff
 * two-byte report to the connected device whose address matches MACAddress, stores that device on
 * the vibrator and closes the proxy at once. Only a later zero report ends it.
 */
package com.galbevan.prj.lib.vibration;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothInputDevice;
import android.bluetooth.BluetoothProfile;

/**
 * The procedure of starting the vibrating until the stop is called explicitly
 */
final class FullVibrationListener implements BluetoothProfile.ServiceListener
{
	private BluetoothVibrator vibrator;
	FullVibrationListener( BluetoothVibrator _vibrator )
	{
		vibrator=_vibrator;
	}
    @Override
    public final void onServiceConnected(int profile, BluetoothProfile proxy)
    {
    	BluetoothInputDevice device=(BluetoothInputDevice) proxy;
    	for( int i=0 ; i<device.getConnectedDevices().size(); ++i )
    	{
    		// Only the connected address is lowercased, so MACAddress must already be held in
    		// lower case for any match.
    		if( device.getConnectedDevices().get(i).getAddress().toLowerCase().equals( BluetoothVibrator.MACAddress ) )
    		{
        		vibrator.device=proxy.getConnectedDevices().get(i);
        		device.hidrawSetReport( vibrator.device , 0x20 , 2 , new byte[] { (byte)0xff , (byte)0xff } );
        		break;
    		}
    	}
    	BluetoothAdapter.getDefaultAdapter().closeProfileProxy( profile , proxy );
    }
    @Override
    public final void onServiceDisconnected(int profile) {
    }
}
