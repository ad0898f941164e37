/*
 * Lists the device's videos, which a VideoLoadTask loads off the UI thread, and plays the tapped
 * one in a CustomPlayerView overlay backed by a player from PlayerManager. The videos field holds
 * the loaded list; the sort menu items reorder it in place and hand it back to the adapter. While
 * the player view is shown, a touch listener turns drags into brightness, volume or seek changes.
 * It picks the mode on touch-down from where the finger lands and applies incremental deltas on
 * each move. Back closes the player first, and only otherwise opens the exit dialog.
 */
package com.android.video.player;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.video.player.adapter.OnItemClickListener;
import com.android.video.player.adapter.VideoAdapter;
import com.android.video.player.base.BaseActivity;
import com.android.video.player.dialog.ExitDialog;
import com.android.video.player.dialog.LaunchDialog;
import com.android.video.player.dialog.RateDialog;
import com.android.video.player.model.Video;
import com.android.video.player.util.PrefUtils;
import com.android.video.player.util.ScreenUtils;
import com.android.video.player.util.VideoItemDecoration;
import com.android.video.player.util.player.CustomPlayerView;
import com.android.video.player.util.player.IPlayerControllerListener;
import com.android.video.player.util.player.PlayerManager;
import com.android.video.player.util.task.VideoLoadTask;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.im.video.player.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MainActivity extends BaseActivity {

	private FrameLayout loadingLayout;
	private RecyclerView recyclerView;
	private TextView lightProgress, volumeProgress;
	private CustomPlayerView playerView;
	private LinearLayout lightLayout, volumeLayout;
	private ImageView lockedTag;
	private VideoLoadTask loadTask = null;
	private VideoAdapter adapter = null;
	private SimpleExoPlayer player;
	/**
	 * Master copy of the loaded videos; refilled on each non-empty load and sorted in place by the
	 * menu actions.
	 */
	private ArrayList<Video> videos = new ArrayList<>();
	/**
	 * Current playback speed, seeded from the saved exo_speed preference in playVideo and kept
	 * between 0.1 and 4 by the speed buttons.
	 */
	private float speed = 1.0f;
	/**
	 * Display size read once in onCreate; the gesture math divides by these, so drag distances are
	 * scaled to the screen.
	 */
	private int screenWidth = 0, screenHeight = 0;
	/**
	 * One of these three flags is set on touch-down to pick the gesture mode, and all are cleared
	 * on touch-up or cancel.
	 */
	private boolean seeking = false;
	private boolean adjustingBrightness = false;
	private boolean adjustingVolume = false;

	@Override
	public void onBackPressed(){

		// While a video is showing, back releases the shared player and hides the view instead of
		// leaving the activity.
		if (playerView != null && playerView.getVisibility() == View.VISIBLE) {

			// Close the video player view.

			PlayerManager.getInstance().release();
			playerView.setVisibility(View.GONE);
		} else {
			new ExitDialog(this)
					.setOnRateListener(new RateDialog.OnRateListener() {
						@Override
						public void onCancel() {
						}

						@Override
						public void onRate(int rating) {
							// Any rating finishes the activity; ratings below 4 also show a
							// thank-you toast first.
							if(rating < 4) {
								Toast.makeText(MainActivity.this, "Thank You For Your Support", Toast.LENGTH_SHORT).show();
							}

							finish();
						}
					})
					.show();
		}
	}

	// Nothing is shown on the first launch; the launch dialog is shown once on the second.

	private void showStartupDialogs(){
		// The flags are stored through PrefUtils, so this sequence carries across launches; once
		// both are false nothing is shown.
		if(PrefUtils.getBoolean(this, "parse_1", true)) {
			PrefUtils.save(this, "parse_1", false);
		}
		else if(PrefUtils.getBoolean(this, "parse_2", true)) {
			new LaunchDialog(this)
					.show();

			PrefUtils.save(this, "parse_2", false);
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_main);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		recyclerView = findViewById(R.id.recyclerView);
		loadingLayout = findViewById(R.id.layoutLoading);
		playerView = findViewById(R.id.playerView);
		lightLayout = findViewById(R.id.layoutLight);
		lightProgress = findViewById(R.id.lightProgress);
		volumeLayout = findViewById(R.id.layoutVolume);
		volumeProgress = findViewById(R.id.volumeProgress);
		lockedTag = findViewById(R.id.tagLocked);

		// Starts the background load right after the views are found, since its callbacks show and
		// hide loadingLayout and fill recyclerView.
		loadVideos();

		// Read before any touch arrives, because the gesture handlers divide by these values.
		screenWidth = ScreenUtils.getScreenWidth(this);
		screenHeight = ScreenUtils.getScreenHeight(this);

		bindTouchListener();

		// The lock badge doubles as the unlock button: tapping it clears the player's lock and
		// hides itself, the same as the unlock branch of the lock toggle.
		lockedTag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {

					playerView.setLockedScreen(false);
					lockedTag.setVisibility(View.GONE);
				}
				catch (Exception e){
					e.printStackTrace();
				}
			}
		});

		showStartupDialogs();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Both sort actions still fall through to the superclass, whose return value is passed
		// back.
		switch (item.getItemId()){
			case R.id.sortByDate:
			{
				sortByDate();
				break;
			}
			case R.id.sortByDuration:
			{
				sortByDuration();
				break;
			}
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		// Failures while detaching the listener are ignored, so teardown still reaches the player,
		// the list and the load task.
		try {
			playerView.setOnTouchListener(null);
			touchListener = null;
		}
		catch (Exception e){
		}

		PlayerManager.getInstance().destroy();
		super.onDestroy();
		videos.clear();
		cancelLoading();
	}

	/**
	 *  Async task for loading videos from storage
	 */

	private void loadVideos() {
		// The anonymous task supplies callbacks for overlay visibility, result delivery and the
		// storage permission check and request.
		loadTask = new VideoLoadTask() {
			@Override
			protected void onPostExecute(Object o) {
				// The task's result arrives as Object and is cast to the list type before being
				// handed on.
				onVideosLoaded((ArrayList<Video>) o);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (loadingLayout != null) loadingLayout.setVisibility(View.VISIBLE);
			}

			@Override
			protected void onVideosLoaded(ArrayList<Video> result) {
				if (loadingLayout != null) loadingLayout.setVisibility(View.GONE);
				// A null or empty result leaves the current list and adapter untouched.
				if (result == null) return;
				if (result.size() == 0) return;
				try {
					// The field is refilled rather than reassigned, so it stays a separate list
					// from result, which goes to showVideos.
					if (videos.size() > 0) videos.clear();
					videos.addAll(result);
					showVideos(result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected boolean hasPermission() {
				// Without storage permission the task is cancelled and cleared here, before this
				// returns false.
				boolean result = hasStoragePermission();
				if (!result) cancelLoading();
				return result;
			}

			@Override
			protected void requestPermission() {
				requestStoragePermission();
			}
		};

		// Runs on the shared thread-pool executor rather than the default serial one, so it does
		// not queue behind other AsyncTasks.
		loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void cancelLoading() {
		if (loadTask != null) {
			// cancel(true) may interrupt the worker thread; clearing the field makes repeat calls
			// do nothing.
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	private boolean hasStoragePermission() {
		return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	private void requestStoragePermission() {
		// Request code 1 is not checked in the callback below.
		ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Every permission result starts a fresh load, whether granted or not and whatever the
		// request code.
		loadVideos();
	}

	// Show videos in the list.

	private void showVideos(ArrayList<Video> videos) {
		// The first non-empty result builds the adapter and wires the list; later calls only swap
		// the data through setVideos.
		if (adapter == null) {
			adapter = new VideoAdapter(videos);
			adapter.setOnItemClickListener(new OnItemClickListener<Video>() {
				@Override
				public void onItemClick(Video object, int position) {
					// Tapping a row opens the player with that video's path and title.
					playVideo(object.getPath(), object.getTitle());
				}
			});

			recyclerView.setLayoutManager(new LinearLayoutManager(this));
			recyclerView.addItemDecoration(new VideoItemDecoration());
			recyclerView.setAdapter(adapter);
		} else {
			adapter.setVideos(videos);
		}
	}

	// Play the selected file.
	// @param path url of file.
	// @param title name of file.

	private void playVideo(String path, String title) {
		// Starts at the last saved speed, defaulting to 1.
		speed = PrefUtils.getFloat(this, "exo_speed", 1f);

		// The player comes from the PlayerManager singleton with the application context and is
		// kept in player for the gesture and speed methods.
		player = PlayerManager.getInstance().createPlayer(App.getInstance(), path, speed);
		playerView.setPlayer(player);
		playerView.setShowBuffering(CustomPlayerView.SHOW_BUFFERING_WHEN_PLAYING);
		playerView.setTitle(title);
		playerView.setSpeed(speed);
		playerView.setIPlayerControllerListener(new IPlayerControllerListener() {
			@Override
			public void onClose() {
				PlayerManager.getInstance().release();
				playerView.setVisibility(View.GONE);
			}

			@Override
			public void onFullScreenToggle(boolean isFullscreen) {
				// Requests the orientation opposite to the current state; onConfigurationChanged
				// then updates the view's full state once the rotation happens.
				if (isFullscreen) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			}

			@Override
			public void onLockToggle() {
				try {
					if (playerView.isLockedScreen()) {
						playerView.setLockedScreen(false);
						lockedTag.setVisibility(View.GONE);
					} else {
						playerView.setLockedScreen(true);
						lockedTag.setVisibility(View.VISIBLE);
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onSpeedUp() {
				// Steps of 0.1 capped at 4: from 3.95 a press gives 4.05, which is clamped to 4.
				speed = speed + 0.1f;
				if (speed >= 4) speed = 4;
				setPlaybackSpeed(speed);
			}

			@Override
			public void onSpeedDown() {
				speed = speed - 0.1f;
				// The floor is 0.1, so speed never reaches zero or goes negative.
				if (speed <= 0.1f) speed = 0.1f;
				setPlaybackSpeed(speed);
			}
		});

		// Playback begins as soon as the player is ready, and the overlay is shown only after it
		// is configured.
		player.setPlayWhenReady(true);

		playerView.setVisibility(View.VISIBLE);
	}

	// Sets the playback speed of video.

	private void setPlaybackSpeed(float speed) {
		// Saving the speed means the next video opened starts at this speed too.
		PrefUtils.save(this, "exo_speed", speed);
		playerView.setSpeed(speed);
		player.setPlaybackParameters(new PlaybackParameters(speed));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Landscape mode

			if (playerView != null) {

				// A locked screen keeps its current full state despite rotation.
				if (playerView.isLockedScreen()) return;

				playerView.setFullState(true);
			}
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Portrait mode

			if (playerView != null) {

				if (playerView.isLockedScreen()) return;

				playerView.setFullState(false);
			}
		}
	}

	// Sort video list by duration.

	private void sortByDuration() {
		if (videos == null) return;
		if (videos.size() == 0) return;
		if (loadingLayout != null) loadingLayout.setVisibility(View.VISIBLE);
		Collections.sort(videos, new Comparator<Video>() {
			@Override
			public int compare(Video o, Video t1) {
				return compareDurations(o, t1);
			}

			public int compareDurations(Video first, Video second) {
				// Orders by ascending duration through the difference of the two values cast to
				// int.
				return (int)(first.getDuration() - second.getDuration());
			}
		});

		try {
			showVideos(videos);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (loadingLayout != null) loadingLayout.setVisibility(View.GONE);
	}

	// Sort video list by date, oldest first.

	private void sortByDate() {
		if (videos == null) return;
		if (videos.size() == 0) return;
		if (loadingLayout != null) loadingLayout.setVisibility(View.VISIBLE);
		Collections.sort(videos, new Comparator<Video>() {
			@Override
			public int compare(Video o, Video t1) {
				return compareDates(o, t1);
			}

			public int compareDates(Video first, Video second) {
				// Long.compare gives ascending order by the date value.
				return Long.compare(first.getDate(), second.getDate());
			}
		});

		try {
			showVideos(videos);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (loadingLayout != null) loadingLayout.setVisibility(View.GONE);
	}

	/**
	 *  Configure touch listener on player view
	 */

	private void bindTouchListener() {
		// touchListener is a field initialised at construction, so it already exists here; this
		// must run after playerView is found.
		playerView.setOnTouchListener(touchListener);
	}

	/**
	 * Returning false from every event lets the player view's own touch handling run as well.
	 * Deltas are measured from the previous move, not from the touch-down point, because y and x
	 * are moved forward after each step.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		// Gesture state kept between touch events.
		int y = 0, x = 0, cy = 0, cx = 0, delta = 0;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			try {
				// While locked, no gesture starts or updates; a failure reading the lock state is
				// ignored and gestures go on.
				if (playerView.isLockedScreen()) return false;
			} catch (Exception e) {
			}

			switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL: {
					// Ending the gesture resets positions and mode flags and hides both overlays.
					y = 0;
					x = 0;
					cy = 0;
					cx = 0;
					delta = 0;

					adjustingBrightness = false;
					adjustingVolume = false;
					seeking = false;

					if (lightLayout != null) lightLayout.setVisibility(View.INVISIBLE);

					if (volumeLayout != null) volumeLayout.setVisibility(View.INVISIBLE);

					break;
				}
				case MotionEvent.ACTION_DOWN: {
					y = (int) event.getY();
					x = (int) event.getX();

					// The mode is fixed at touch-down from the horizontal position, using
					// different spans for normal and fullscreen layouts.
					if (playerView.getFullState()) {
						beginFullscreenGesture(x);
					} else {
						beginGesture(x);
					}

					break;
				}
				case MotionEvent.ACTION_MOVE: {
					cy = (int) event.getY();
					// Screen y grows downward, so dragging up gives a positive delta: moving from
					// y 800 to 780 yields 20, which raises brightness or volume.
					delta = y - cy;

					if (adjustingBrightness) {
						adjustBrightness(delta);
					} else if (adjustingVolume) {
						adjustVolume(delta);
					} else if (seeking) {
						cx = (int) event.getX();
						// A horizontal drag is positive when moving right, so it seeks forward.
						delta = cx - x;
						seekBy(delta);
						x = cx;
					}

					y = cy;

					break;
				}
			}

			return false;
		}
	};

	private void beginGesture(int x) {
		// Splits the width in thirds: with 1080 px, x below 360 adjusts brightness, above 720
		// adjusts volume, and 360 through 720 seeks.
		if (x < (screenWidth / 3))
			adjustingBrightness = true; // Left third Vertical mode (brightness)
		else if (x > (screenWidth * 2 / 3))
			adjustingVolume = true; // Right third Vertical mode (volume)
		else
			seeking = true; // Horizontal mode (seeking)
	}

	private void beginFullscreenGesture(int x) {
		// Uses thirds of screenHeight as the horizontal span: with 1920 px, x below 640 adjusts
		// brightness, above 1280 adjusts volume, and anything else seeks.
		if (x < (screenHeight / 3))
			adjustingBrightness = true; // Left third Vertical mode (brightness)
		else if (x > (screenHeight * 2 / 3))
			adjustingVolume = true; // Right third Vertical mode (volume)
		else
			seeking = true; // Horizontal mode (seeking)
	}

	// Adjust screen brightness.

	private void adjustBrightness(int delta) {
		try {
			// The change applies only to this window's attributes, not to the system setting.
			WindowManager.LayoutParams params = getWindow().getAttributes();
			// A drag over the full screen height changes brightness by 1.0. Dragging up 192 px on
			// a 1920 px screen adds 0.1, and the value is kept within 0 to 1.
			// Unset (-1): start from the system brightness (0 to 255).
			if (params.screenBrightness < 0) params.screenBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128) / 255f;
			float brightness = params.screenBrightness + (float) delta / screenHeight;
			float newBright = 0;

			if (brightness > 1f) newBright = 1f;
			else if (brightness < 0f) newBright = 0f;
			else newBright = brightness;

			params.screenBrightness = newBright;
			getWindow().setAttributes(params);

			if (lightLayout != null) lightLayout.setVisibility(View.VISIBLE);
			// Shows brightness as a whole percent, so 0.456 displays 45.
			if (lightProgress != null) lightProgress.setText("" + ((int) (newBright * 100)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Adjust sound level.

	private void adjustVolume(int delta) {
		try {
			// Throws NullPointerException, caught below, if no video has been played yet, since
			// player is then null.
			float volume = player.getVolume();
			// As with brightness, a full-height drag changes volume by 1.0: from 0.5, dragging up
			// 96 px on a 1920 px screen gives 0.55, shown as 55.
			volume += (float) delta / screenHeight;
			float newVolume = 0;

			if (volume > 1f) newVolume = 1f;
			else if (volume < 0f) newVolume = 0f;
			else newVolume = volume;

			player.setVolume(newVolume);

			if (volumeLayout != null) volumeLayout.setVisibility(View.VISIBLE);
			if (volumeProgress != null) volumeProgress.setText("" + ((int) (newVolume * 100)));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	private void seekBy(int delta) {
		try {
			long duration = player.getDuration();
			// A full-width drag spans the whole duration: with 1080 px and a 600000 ms video, a
			// 108 px drag moves 60000 ms.
			float rate = (float) delta / screenWidth;
			int seek = (int) (duration * rate);
			long position = player.getCurrentPosition();

			position += seek;
			// The target is kept between the start and the duration.
			if (position < 0)
				position = 0;
			else if (position > duration) position = duration;

			player.seekTo(position);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
}
