/*
 * Starts a full-strength vibration on the connected device matching MACAddress. Unless the
 * duration is -1, it posts a TimedStopTask that zeroes the report after that many milliseconds and
 * then closes the proxy. With -1 the proxy is closed at once, and the vibration lasts until a stop
 * call.
 */
package com.galbevan.prj.lib.vibration;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothInputDevice;
import android.bluetooth.BluetoothProfile;

/**
 * The procedure of starting the bluetooth device with stop after a period of time.
 */
final class TimedVibrationListener implements BluetoothProfile.ServiceListener
{
	BluetoothVibrator vibrator;
	private final long durationMs;
	TimedVibrationListener( BluetoothVibrator _vibrator , long _durationMs )
	{
		vibrator=_vibrator;
		durationMs=_durationMs;
	}
    @Override
    public final void onServiceConnected(int profile, BluetoothProfile proxy)
    {
    	BluetoothInputDevice device=(BluetoothInputDevice) proxy;
    	for( int i=0 ; i<device.getConnectedDevices().size(); ++i )
    	{
    		if( device.getConnectedDevices().get(i).getAddress().toLowerCase().equals( BluetoothVibrator.MACAddress ) )
    		{
    			vibrator.device=proxy.getConnectedDevices().get(i);
        		device.hidrawSetReport( vibrator.device , 0x20 , 2 , new byte[] { (byte)0xff , (byte)0xff } );
        		break;
    		}
    	}
    	// For example, 300 posts the stop 300 ms later. The stop is posted even when no device
    	// matched.
    	if( durationMs != -1 )
    		vibrator.handler.postDelayed( new TimedStopTask( this , device ) , durationMs );
    	else
    		BluetoothAdapter.getDefaultAdapter().closeProfileProxy( profile , proxy );
    }
    @Override
    public final void onServiceDisconnected(int profile) {
    }
}
