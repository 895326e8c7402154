/*
 * Callbacks for controller key presses and releases, given per player.
 */
package com.galbevan.prj.lib.listener;

public interface OnKeyListener {
	public void onControllerKeyDown(int playerId, int keyCode);

	public void onControllerKeyUp(int playerId, int keyCode);
}
