/*
 * One callback per button of the player controller, each called from that button's click handler.
 */
package com.android.video.player.util.player;

public interface IPlayerControllerListener {
	void onClose();

	// isFullscreen is the player's current state, before the toggle.
	void onFullScreenToggle(boolean isFullscreen);

	void onLockToggle();

	void onSpeedUp();

	void onSpeedDown();
}
