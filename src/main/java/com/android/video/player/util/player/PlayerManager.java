/*
 * Lazily creates one shared manager that owns at most one ExoPlayer. createPlayer releases the
 * previous player first, and destroy also drops the manager so getInstance builds a new one.
 */
package com.android.video.player.util.player;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;

import java.io.File;

// Holds the app's one player: a new one releases the one before.
public class PlayerManager {

	private static PlayerManager instance;
	private SimpleExoPlayer player;

	public static PlayerManager getInstance() {
		if (instance == null) instance = new PlayerManager();
		return instance;
	}

	public SimpleExoPlayer createPlayer(Context context, String path, float speed) {
		release();
		player = new SimpleExoPlayer.Builder(context).build();
		player.setMediaItem(MediaItem.fromUri(Uri.fromFile(new File(path))));
		player.setPlaybackParameters(new PlaybackParameters(speed));
		// prepare starts loading the media in the background and returns at once.
		player.prepare();
		return player;
	}

	public void release() {
		if (player != null) {
			player.release();
			// Nulling the field makes further release calls do nothing.
			player = null;
		}
	}

	public void destroy() {
		release();
		instance = null;
	}
}
