/*
 * Robolectric tests drive MainActivity end to end over three short mp4 files from the test
 * resources. They cover loading and sorting, the permission request, playback, speed steps,
 * locking, full screen with rotation, swipes, back with the exit rating, the launch dialog and
 * teardown. The Launcher helpers wait for background work.
 */
package com.android.video.player;

import android.content.res.Configuration;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.video.player.dialog.ExitDialog;
import com.android.video.player.dialog.LaunchDialog;
import com.android.video.player.util.player.CustomPlayerView;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.im.video.player.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static android.os.Looper.getMainLooper;
import static com.android.video.player.Launcher.*;
import static android.view.MotionEvent.*;
import static android.view.View.*;
import static com.google.android.exoplayer2.Player.STATE_IDLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private CustomPlayerView playerView;

	@Before
	public void setUp() throws Exception {
		// Titles, dates and durations all sort differently: gamma is the oldest, beta the shortest.
		File dir = new File(getClass().getResource("/videos").toURI());
		// The stub reads this property on every query.
		System.setProperty("videos", dir.getPath());
		List<String> byDate = Arrays.asList("gamma", "alpha", "beta");
		// 86_400_000 ms is one day: gamma gets 0, alpha one day and beta two. The stub divides by
		// 1000, giving 0, 86400 and 172800 seconds.
		for (String name : byDate) new File(dir, name + ".mp4").setLastModified(86_400_000L * byDate.indexOf(name));
	}

	private void launch(boolean permitted) {
		// Only create runs here, so the loading layout can be checked before the rest of the
		// lifecycle runs.
		controller = build(permitted).create();
		activity = controller.get();
		playerView = activity.findViewById(R.id.playerView);
		assertEquals(VISIBLE, visibility(R.id.layoutLoading));
		// visible attaches the window so views get laid out, which rows and the swipes rely on.
		controller.start().resume().visible();
	}

	private void start() throws Exception {
		launch(true);
		waitForList(activity);
	}

	private int visibility(int id) {
		return activity.findViewById(id).getVisibility();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	private SimpleExoPlayer play(String row) throws Exception {
		((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildAt(rows(activity).indexOf(row)).performClick();
		SimpleExoPlayer player = (SimpleExoPlayer) playerView.getPlayer();
		// getDuration stays unknown until the file is prepared, so a positive value shows the
		// player is ready.
		waitUntil(() -> player.getDuration() > 0);
		return player;
	}

	private void swipe(float x, float y, float toX, float toY) {
		playerView.dispatchTouchEvent(obtain(0, 0, ACTION_DOWN, x, y, 0));
		playerView.dispatchTouchEvent(obtain(0, 0, ACTION_MOVE, toX, toY, 0));
		playerView.dispatchTouchEvent(obtain(0, 0, ACTION_UP, toX, toY, 0));
	}

	private void rotate(int orientation) {
		Configuration config = new Configuration(activity.getResources().getConfiguration());
		config.orientation = orientation;
		controller.configurationChange(config);
	}

	private void exit(int rating, int button) {
		activity.onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ExitDialog);
		((RatingBar) dialog.findViewById(R.id.rating)).setRating(rating);
		dialog.getButton(button).performClick();
		shadowOf(getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void startsWithTheToolbarAsActionBarAndTheVideos() throws Exception {
		start();
		Toolbar toolbar = activity.findViewById(R.id.toolbar);
		assertEquals("Video Player", toolbar.getTitle());
		assertNotNull(toolbar.getMenu().findItem(R.id.sortByDate));
		assertEquals(GONE, visibility(R.id.layoutLoading));
		// containsAll is used since the stub lists files in no fixed order; durations are alpha 3
		// s, beta 1 s, gamma 2 s.
		assertTrue(rows(activity).containsAll(Arrays.asList("alpha 00:03", "beta 00:01", "gamma 00:02")));
	}

	@Test
	public void sortsByDateOldestFirstAndByDurationShortestFirst() throws Exception {
		start();
		Toolbar toolbar = activity.findViewById(R.id.toolbar);
		toolbar.getMenu().performIdentifierAction(R.id.sortByDate, 0);
		// Oldest first by the dates set in setUp: gamma, alpha, beta.
		assertEquals(Arrays.asList("gamma 00:02", "alpha 00:03", "beta 00:01"), rows(activity));
		toolbar.getMenu().performIdentifierAction(R.id.sortByDuration, 0);
		assertEquals(Arrays.asList("beta 00:01", "gamma 00:02", "alpha 00:03"), rows(activity));
	}

	@Test
	public void withoutPermissionTheLoadStopsAndAsksAndGrantingLoads() throws Exception {
		launch(false);
		// Gives any background work time to run; without permission no rows appear.
		Thread.sleep(100);
		assertTrue(rows(activity).isEmpty());
		assertEquals(READ_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE);
		// Permission is granted before this call and 0 is PERMISSION_GRANTED, so the reload finds
		// access.
		activity.onRequestPermissionsResult(1, new String[]{READ_EXTERNAL_STORAGE}, new int[]{0});
		waitForList(activity);
		assertEquals(3, rows(activity).size());
	}

	@Test
	public void tappingARowPlaysThatVideo() throws Exception {
		start();
		SimpleExoPlayer player = play("alpha 00:03");
		assertEquals(VISIBLE, playerView.getVisibility());
		assertEquals("alpha", text(R.id.playerTitle));
		assertEquals("1.0x", text(R.id.speed));
		assertEquals(3000, player.getDuration());
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(player.getCurrentPosition() > 0);
	}

	@Test
	public void controlsStepTheSavedSpeedWithinLimitsLockAndClose() throws Exception {
		start();
		SimpleExoPlayer player = play("alpha 00:03");
		// Each step is 0.1: 1.0 becomes 1.1.
		click(R.id.speedUp);
		assertEquals("1.1x", text(R.id.speed));
		assertEquals(1.1f, player.getPlaybackParameters().speed, 0.001f);
		// Twelve steps down from 1.1 would reach -0.1, so 0.1x shows the lower limit.
		for (int i = 0; i < 12; i++) click(R.id.speedDown);
		assertEquals("0.1x", text(R.id.speed));
		// Forty-five steps up from 0.1 would reach 4.6, so 4.0x is the upper limit.
		for (int i = 0; i < 45; i++) click(R.id.speedUp);
		assertEquals("4.0x", text(R.id.speed));
		click(R.id.speedDown);
		click(R.id.lock);
		assertEquals(VISIBLE, visibility(R.id.tagLocked));
		assertFalse(playerView.getUseController());
		// The tagLocked view unlocks, as the controller is off while locked.
		click(R.id.tagLocked);
		assertEquals(GONE, visibility(R.id.tagLocked));
		assertTrue(playerView.getUseController());
		click(R.id.close);
		assertEquals(GONE, playerView.getVisibility());
		assertEquals(STATE_IDLE, player.getPlaybackState());
		// The new player for beta starts at the saved 3.9, not 1.0.
		assertEquals(3.9f, play("beta 00:01").getPlaybackParameters().speed, 0.001f);
		assertEquals("3.9x", text(R.id.speed));
	}

	@Test
	public void fullScreenAndRotationFollowEachOtherUnlessLocked() throws Exception {
		start();
		play("alpha 00:03");
		click(R.id.fullScreen);
		// Entering full screen requests landscape; the actual rotation then sets the full state.
		assertEquals(SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		rotate(Configuration.ORIENTATION_LANDSCAPE);
		assertTrue(playerView.getFullState());
		// With the full state set, the same button requests portrait.
		click(R.id.fullScreen);
		assertEquals(SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		click(R.id.lock);
		// While locked, rotating back to portrait keeps the full state.
		rotate(Configuration.ORIENTATION_PORTRAIT);
		assertTrue(playerView.getFullState());
		click(R.id.tagLocked);
		rotate(Configuration.ORIENTATION_LANDSCAPE);
		rotate(Configuration.ORIENTATION_PORTRAIT);
		// Once unlocked, landscape then portrait clears it.
		assertFalse(playerView.getFullState());
	}

	@Test
	public void swipesSetBrightnessVolumeAndPositionButNotWhileLocked() throws Exception {
		start();
		SimpleExoPlayer player = play("alpha 00:03");
		float w = playerView.getWidth(), h = activity.getResources().getDisplayMetrics().heightPixels;
		// Unset brightness (-1) starts from the system's 51/255.
		Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
		// A left-side swipe up by half the height adds 0.5 to the starting 0.2, giving 0.7, shown
		// as 70.
		swipe(w / 6, h, w / 6, h / 2);
		assertEquals(0.7f, activity.getWindow().getAttributes().screenBrightness, 0.01f);
		assertEquals("70", text(R.id.lightProgress));
		// A right-edge swipe down a quarter of the height takes the volume from 1.0 to 0.75.
		swipe(w - 1, 0, w - 1, h / 4);
		assertEquals(0.75f, player.getVolume(), 0.01f);
		assertEquals("75", text(R.id.volumeProgress));
		long position = player.getCurrentPosition();
		// A horizontal swipe of half the width, started past the left third, seeks 1500 ms ahead
		// in this 3000 ms video.
		swipe(w / 3 + 1, 0, w / 3 + 1 + w / 2, 0);
		assertEquals(position + 1500, player.getCurrentPosition(), 5);
		click(R.id.lock);
		// While locked, even a full-height swipe leaves brightness at 0.7.
		swipe(w / 6, h, w / 6, 0);
		assertEquals(0.7f, activity.getWindow().getAttributes().screenBrightness, 0.01f);
	}

	@Test
	public void backClosesThePlayerThenTheExitDialogAsksForARating() throws Exception {
		start();
		SimpleExoPlayer player = play("alpha 00:03");
		// With the player open, back only closes it and no dialog appears.
		activity.onBackPressed();
		assertEquals(GONE, playerView.getVisibility());
		assertEquals(STATE_IDLE, player.getPlaybackState());
		assertNull(ShadowDialog.getLatestDialog());
		// Two stars and cancel keep the activity open.
		exit(2, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());
		// Five stars and the exit button finish it with no toast.
		exit(5, AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
		assertEquals(0, ShadowToast.shownToastCount());
		// A second activity in the same test; three stars and exit finish it and show the thanks
		// toast.
		start();
		exit(3, AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
		assertEquals("Thank You For Your Support", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theLaunchDialogShowsOnTheSecondLaunchOnly() {
		launch(true);
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
		// The second launch in the same test shows LaunchDialog.
		launch(true);
		assertTrue(ShadowDialog.getLatestDialog() instanceof LaunchDialog);
		// A third launch adds no dialog, so the count stays at one.
		launch(true);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void destroyReleasesThePlayerAndCancelsARunningLoad() throws Exception {
		start();
		SimpleExoPlayer player = play("alpha 00:03");
		// An empty permission result starts the load again, so one is running when destroy comes.
		activity.onRequestPermissionsResult(1, new String[0], new int[0]);
		controller.pause().stop().destroy();
		Thread.sleep(100);
		shadowOf(getMainLooper()).idle();
		assertEquals(STATE_IDLE, player.getPlaybackState());
		// The loading layout stays visible, so the cancelled load never delivered a list.
		assertEquals(VISIBLE, visibility(R.id.layoutLoading));
	}
}
