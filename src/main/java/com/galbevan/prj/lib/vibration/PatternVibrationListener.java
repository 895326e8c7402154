package com.galbevan.prj.lib.vibration;

import android.bluetooth.BluetoothInputDevice;
import android.bluetooth.BluetoothProfile;

import com.galbevan.prj.lib.utils.GVibrator;

/**
 * The procedure of starting the bluetooth device with stop after a period of time.
 */
final class PatternVibrationListener implements BluetoothProfile.ServiceListener
{
	BluetoothVibrator vibrator;
	private final long durationMs;
	private final int pattern;
	PatternVibrationListener( BluetoothVibrator _vibrator , int _pattern , long _durationMs )
	{
		vibrator=_vibrator;
		pattern=_pattern;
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
    			// Only patterns BOTH, LEFT and RIGHT send a report: BOTH sets both bytes to 0xff,
    			// LEFT only the first, RIGHT only the second. Any other value sends nothing, yet
    			// the stop below is still posted.
    			switch( pattern )
    			{
    			case GVibrator.VIBRATOR_INDEX_BOTH:
            		device.hidrawSetReport( vibrator.device , 0x20 , 2 , new byte[] { (byte)0xff , (byte)0xff } );
            		break;
    			case GVibrator.VIBRATOR_INDEX_LEFT:
            		device.hidrawSetReport( vibrator.device , 0x20 , 2 , new byte[] { (byte)0xff , (byte)0x00 } );
            		break;
    			case GVibrator.VIBRATOR_INDEX_RIGHT:
            		device.hidrawSetReport( vibrator.device , 0x20 , 2 , new byte[] { (byte)0x00 , (byte)0xff } );
            		break;
    			}
    		}
    	}
    	// -1 schedules no stop, so vibration lasts until stop() is called.
    	if( durationMs != -1 )
    		vibrator.handler.postDelayed( new PatternStopTask( this , device ) , durationMs );
    }
    @Override
    public final void onServiceDisconnected(int profile) {
    }
}
