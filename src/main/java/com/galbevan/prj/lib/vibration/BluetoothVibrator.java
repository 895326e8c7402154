package com.galbevan.prj.lib.vibration;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;

import com.galbevan.prj.lib.utils.GVibrator;

/**
 * This object is only for bluetooth devices.
 * This class is intended to be a subclass for {GVibrator}
 */
public final class BluetoothVibrator extends GVibrator
{
/////////////////////////////////////////////
//// PRIVATE MEMBERS
/////////////////////////////////////////////
	// for handling the stopping task
	Handler handler;
	// for getting the profile ( Bluetooth connection )
	private Context context;
	// the connected gamepad device
	BluetoothDevice device;
/////////////////////////////////////////////
//// PUBLIC FUNCTIONS
/////////////////////////////////////////////
	/**
	 * Constructor
	 */
	public BluetoothVibrator( Context _context , String _mac )
    {
		// new Handler() binds to the constructing thread's Looper, so the delayed stop tasks run
		// on that thread. The constructor must therefore run on a thread that has a Looper.
		handler=new Handler();
		context=_context;
        // This is a static field shared by all instances, so every listener matches the address of
        // the most recently constructed vibrator. Listeners compare it with lowercased addresses,
        // so it must be lowercase to match.
        MACAddress=_mac;
    }
	/**
	 * Start the vibrator.
	 * @param ms : Start the vibrator with the stop routine
	 */
	@Override 
	public final void vibrate( long ms )
	{
		BluetoothAdapter.getDefaultAdapter().getProfileProxy( context, new TimedVibrationListener( this , ms ), BluetoothProfile.HID_HOST );
	}
	/**
	 * Start the vibrator indefinitely.
	 */
	@Override 
	public final void vibrate() {
		// Each call opens a new profile proxy. The report is sent later, in the listener's
		// onServiceConnected, not before this method returns.
		BluetoothAdapter.getDefaultAdapter().getProfileProxy( context, new FullVibrationListener( this ), BluetoothProfile.HID_HOST );
	}
	/**
	 * Stop the vibrator.
	 */
	@Override
	public final void stop() {
		BluetoothAdapter.getDefaultAdapter().getProfileProxy( context, new StopVibrationListener( this ), BluetoothProfile.HID_HOST );
	}
	@Override
	public final void vibrate( long _ms , int _strength )
	{
		BluetoothAdapter.getDefaultAdapter().getProfileProxy( context, new StrengthVibrationListener( this , VIBRATOR_INDEX_BOTH , _strength , _ms ), BluetoothProfile.HID_HOST );
	}
	@Override
	public final void vibrate( long _ms , int _strength , int _index )
	{
		BluetoothAdapter.getDefaultAdapter().getProfileProxy( context, new StrengthVibrationListener( this , _index , _strength , _ms ), BluetoothProfile.HID_HOST );
	}
}
