/*
 * Starts a vibration on one or both sides at one of two strengths, and for any duration other than
 * -1 hands off to a StrengthStopTask that zeroes it later. On proxy connect it finds the connected
 * device matching MACAddress, stores it on the vibrator and picks the report from pattern and
 * strength. While a stop is pending, the proxy stays open and that task closes it. With -1 the
 * proxy is closed here, and the vibration lasts until a stop call.
 */
package com.galbevan.prj.lib.vibration;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothInputDevice;
import android.bluetooth.BluetoothProfile;

import com.galbevan.prj.lib.utils.GVibrator;

/**
 * The procedure of starting the bluetooth device with stop after a period of time.
 */
final class StrengthVibrationListener implements BluetoothProfile.ServiceListener
{
	/**
	 * Package-visible so that StrengthStopTask can read vibrator.device when it runs.
	 */
	BluetoothVibrator vibrator;
	private final long durationMs;
	private final int strength;
	private final int pattern;
	StrengthVibrationListener( BluetoothVibrator _vibrator , int _pattern , int _strength , long _durationMs )
	{
		vibrator=_vibrator;
		pattern=_pattern;
		strength=_strength;
		durationMs=_durationMs;
	}
    @Override
    public final void onServiceConnected(int profile, BluetoothProfile proxy)
    {
    	BluetoothInputDevice device=(BluetoothInputDevice) proxy;
    	for( int i=0 ; i<device.getConnectedDevices().size(); ++i )
    	{
    		// The loop goes on scanning after a match, so each matching entry gets its own report.
    		if( device.getConnectedDevices().get(i).getAddress().toLowerCase().equals( BluetoothVibrator.MACAddress ) )
    		{
    			vibrator.device=proxy.getConnectedDevices().get(i);
    			switch( pattern )
    			{
    			case GVibrator.VIBRATOR_INDEX_BOTH:
    					// Only strengths HEAVY and LIGHT send a report: HEAVY writes 0xff and LIGHT
    					// 0x77. Any other strength, or a pattern other than BOTH, LEFT and RIGHT,
    					// sends nothing, while the stop below is still scheduled.
    					switch( strength )
    					{
	    				case GVibrator.VIBRATOR_STRE_HEAVY:
	    	        		device.hidrawSetReport( vibrator.device , 0x20 , 2 , new byte[] { (byte)0xff , (byte)0xff } );
	    	        		break;
	    				case GVibrator.VIBRATOR_STRE_LIGHT:
	    					device.hidrawSetReport( vibrator.device , 0x20 , 2 , new byte[] { (byte)0x77 , (byte)0x77 } );
	    					break;
	    				default:
	    					break;
    					}
            		break;
    			// LEFT puts the strength byte first and 0x00 second; for example, LIGHT gives
    			// {0x77, 0x00}.
    			case GVibrator.VIBRATOR_INDEX_LEFT:
        			switch( strength )
        			{
    				case GVibrator.VIBRATOR_STRE_HEAVY:
    	        		device.hidrawSetReport( vibrator.device , 0x20 , 2 , new byte[] { (byte)0xff , (byte)0x00 } );
    	        		break;
    				case GVibrator.VIBRATOR_STRE_LIGHT:
    					device.hidrawSetReport( vibrator.device , 0x20 , 2 , new byte[] { (byte)0x77 , (byte)0x00 } );
    					break;
    				default:
    					break;
        			}
            		break;
    			// RIGHT mirrors LEFT; for example, HEAVY gives {0x00, 0xff}.
    			case GVibrator.VIBRATOR_INDEX_RIGHT:
        			switch( strength )
        			{
    				case GVibrator.VIBRATOR_STRE_HEAVY:
    	        		device.hidrawSetReport( vibrator.device , 0x20 , 2 , new byte[] { (byte)0x00 , (byte)0xff } );
    	        		break;
    				case GVibrator.VIBRATOR_STRE_LIGHT:
    					device.hidrawSetReport( vibrator.device , 0x20 , 2 , new byte[] { (byte)0x00 , (byte)0x77 } );
    					break;
    				default:
    					break;
        			}
            		break;
    			}
    		}
    	}
    	// Any value but -1 posts the stop, including 0. For example, 500 zeroes the report about
    	// half a second later on the handler's thread. The proxy is passed to the task and closed
    	// there.
    	if( durationMs != -1 )
    		vibrator.handler.postDelayed( new StrengthStopTask( this , device ) , durationMs );
    	else
    		BluetoothAdapter.getDefaultAdapter().closeProfileProxy( profile , proxy );
    }
    @Override
    public final void onServiceDisconnected(int profile) {
    }
}
