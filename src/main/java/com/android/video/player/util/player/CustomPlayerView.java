/*
 * Adds a title, a speed label and five buttons to the library's player view, and forwards their
 * clicks to one IPlayerControllerListener. It also keeps a lock flag, which switches the
 * controller off, and a full-screen flag that clicks never change.
 */
package com.android.video.player.util.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.im.video.player.R;

import java.util.Locale;

// A PlayerView whose controller (player_controller) has buttons for the IPlayerControllerListener.
public class CustomPlayerView extends PlayerView implements View.OnClickListener {

	private final TextView title, speed;
	private IPlayerControllerListener listener;
	private boolean lockedScreen = false, fullState = false;

	public CustomPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		title = findViewById(R.id.playerTitle);
		speed = findViewById(R.id.speed);
		for (int id : new int[]{R.id.close, R.id.fullScreen, R.id.lock, R.id.speedUp, R.id.speedDown}) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Only the five ids registered in the constructor reach here, so the final else stands for
		// speedDown.
		if (id == R.id.close) listener.onClose();
		else if (id == R.id.fullScreen) listener.onFullScreenToggle(fullState);
		else if (id == R.id.lock) listener.onLockToggle();
		else if (id == R.id.speedUp) listener.onSpeedUp();
		else listener.onSpeedDown();
	}

	public void setIPlayerControllerListener(IPlayerControllerListener listener) {
		this.listener = listener;
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	public void setSpeed(float value) {
		// Locale.US keeps a dot as the decimal sign: 1.1f shows as 1.1x.
		speed.setText(String.format(Locale.US, "%.1fx", value));
	}

	public void setLockedScreen(boolean locked) {
		lockedScreen = locked;
		// With the controller off, its buttons, the lock button included, can't be tapped, so
		// unlocking has to come from another view.
		setUseController(!locked);
	}

	public boolean isLockedScreen() {
		return lockedScreen;
	}

	public void setFullState(boolean full) {
		fullState = full;
	}

	public boolean getFullState() {
		return fullState;
	}
}
