/*
 * Abstract vibration driver whose subclasses start vibration, with optional duration, strength and
 * motor index, and stop it. The static address and device id fields are shared by all instances.
 * Constants 0 to 2 choose the motors and 3 to 4 choose the strength.
 */
package com.galbevan.prj.lib.utils;

public abstract class GVibrator {
    public static String MACAddress = null;
    public static int DeviceId = -1;
    public static final int VIBRATOR_INDEX_BOTH = 0;
    public static final int VIBRATOR_INDEX_LEFT = 1;
    public static final int VIBRATOR_INDEX_RIGHT = 2;
    public static final int VIBRATOR_STRE_HEAVY = 3;
    public static final int VIBRATOR_STRE_LIGHT = 4;
	
	abstract public void vibrate();
	
	abstract public void vibrate(long time);

	abstract public void vibrate(long time,int strength);
	
	abstract public void vibrate(long time,int strength,int index);

	abstract public void stop();
}
