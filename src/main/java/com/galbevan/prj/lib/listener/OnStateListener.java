/*
 * Callback that passes a controller's new state value with its device record.
 */
package com.galbevan.prj.lib.listener;

import com.galbevan.prj.lib.data.BFDevice;

public interface OnStateListener {
	public void onControllerStateChanged(int playerId, int state,
			BFDevice device);
}
