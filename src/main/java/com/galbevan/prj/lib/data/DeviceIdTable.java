/*
 * Known ids as parallel arrays: entry i of each array forms one pair, so both arrays must stay the
 * same length and order.
 */
package com.galbevan.prj.lib.data;

public final class DeviceIdTable {
	public static final String productIds[] = new String[] { "654", "654",
			"3144", "0402", "028e" };
	public static final String vendorIds[] = new String[] { "1118", "7085",
			"2717", "1949", "045e" };
	

}
