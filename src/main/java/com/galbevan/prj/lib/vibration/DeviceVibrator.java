package com.galbevan.prj.lib.vibration;

import android.content.Context;
import android.os.Build;
import android.os.Vibrator;
import android.view.InputDevice;

import com.galbevan.prj.lib.utils.GVibrator;

/**
 * This object is only for 'android' devices which contains vibrating feature.
 * This class is intended to be a subclass for {GVibrator} which hides the specific
 * revisions for calling the functions for 'android' API.
 */
public final class DeviceVibrator extends GVibrator
{
/////////////////////////////////////////////
//// PRIVATE MEMBERS
/////////////////////////////////////////////
	// for vibrating 'android' device
	private Vibrator vibrator;
	// current sdk version
	private int sdkVersion;
	// [CONDITION_CODE]
	// It should be noted that Jelly Bean has updated the APIs for 'android' vibrator objects.
/////////////////////////////////////////////
//// PUBLIC FUNCTIONS
/////////////////////////////////////////////
	/**
	 * Constructor
	 */
	public DeviceVibrator( Context _context , int _deviceid ) {
		DeviceId=_deviceid;
		// Read once here. Every call below branches on this cached value, so the branch stays the
		// same for the object's lifetime.
		sdkVersion = getSdkVersion();
		// Used only on the pre-16 branches. From 16 on, the vibrator is looked up on each call
		// from DeviceId instead.
		vibrator = (Vibrator) _context.getSystemService(Context.VIBRATOR_SERVICE);
	}
	// [CONDITION_CODE]
	// It should be noted that Jelly Bean has updated the APIs for the 'android'
	// vibrator.
	@Override
	public final void vibrate() {
	    // InputDevice.getVibrator exists only from API 16, so older systems fall back to the
	    // system-wide Vibrator service.
	    if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
	        InputDevice input = InputDevice.getDevice( DeviceId );
	        // Integer.MAX_VALUE ms is 2147483647 ms, about 24.8 days, so in practice this runs
	        // until stop() cancels it.
	        input.getVibrator().vibrate( Integer.MAX_VALUE );
	    } else {
	        vibrator.vibrate(Integer.MAX_VALUE);
	    }
	}
    // [CONDITION_CODE]
    // It should be noted that Jelly Bean has updated the APIs for the 'android'
    // vibrator. A duration of -1 vibrates for the longest supported time.
	@Override 
	public final void vibrate(long _ms) {
        if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
            InputDevice input = InputDevice.getDevice( DeviceId );

            // -1 maps to Integer.MAX_VALUE (about 24.8 days). Any other value is passed through as
            // milliseconds.
            if (_ms == -1) {
                input.getVibrator().vibrate(Integer.MAX_VALUE);
            } else {
            	input.getVibrator().vibrate(_ms);
            }
        } else {
            if (_ms == -1) {
               vibrator.vibrate(Integer.MAX_VALUE);
            } else {
               vibrator.vibrate(_ms);
            }
        }
	}
	// [CONDITION_CODE]
	// It should be noted that Jelly Bean has updated the APIs for the 'android'
	// vibrator.
	@Override
	public final void stop() {
        if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
            InputDevice input = InputDevice.getDevice( DeviceId );
            input.getVibrator().cancel();
        } else {
            vibrator.cancel();
        }
	}
	// [CONDITION_CODE]
	// It should be noted that Jelly Bean has updated the APIs for the 'android'
	// vibrator. The strength is ignored on this device.
	@Override
	public final void vibrate( long _ms , int _strength ) {
        if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
            InputDevice input = InputDevice.getDevice( DeviceId );

            if (_ms == -1) {
                input.getVibrator().vibrate(Integer.MAX_VALUE);
            } else {
            	input.getVibrator().vibrate(_ms);
            }
        } else {
            if (_ms == -1) {
               vibrator.vibrate(Integer.MAX_VALUE);
            } else {
               vibrator.vibrate(_ms);
            }
        }
	}
	/**
	 * As in the two-argument form, _strength and _index have no effect here. Only _ms is used,
	 * with -1 meaning Integer.MAX_VALUE.
	 */
	@Override
	public final void vibrate( long _ms , int _strength , int _index )
	{
		if( sdkVersion >= Build.VERSION_CODES.JELLY_BEAN )
        {
            InputDevice input = InputDevice.getDevice( DeviceId );

            if( _ms == -1 )
                input.getVibrator().vibrate( Integer.MAX_VALUE );
            else
            	input.getVibrator().vibrate( _ms );
        }
        else
        {
            if( _ms == -1 )
            	vibrator.vibrate(Integer.MAX_VALUE);
            else
            	vibrator.vibrate( _ms );
        }
	}
/////////////////////////////////////////////
//// PRIVATE PROCEDURES
/////////////////////////////////////////////
    // [CONDITION_CODE]
	// Get the sdk version of current system
	private static int getSdkVersion()
	{
		int sdk_version;
        try
        {
            // Build.VERSION.SDK is a string. An unparsable value yields 0, which sends every call
            // down the pre-16 path.
            sdk_version = Integer.valueOf(android.os.Build.VERSION.SDK);
        }
        catch (NumberFormatException e)
        {
            sdk_version = 0;
        }
        return sdk_version;
	}
}
