/*
 * Callbacks for the left and right stick positions, given per player.
 */
package com.galbevan.prj.lib.listener;

public interface OnStickListener {
	public void onLeftStickChanged(int playerId, float x, float y);

	public void onRightStickChanged(int playerId, float x, float y);
}
