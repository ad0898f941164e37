/*
 * Shared test helpers: build registers the stub media store and may grant storage permission,
 * waitUntil pumps the main looper while background work finishes, and rows reads what the list
 * shows. The start test prints the toolbar and rows and asserts nothing.
 */
package com.android.video.player;

import android.Manifest;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.im.video.player.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.MediaStoreStub;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a device would, with the videos of the folder -Dvideos in its media store,
 * and prints the main screen: mvn -q test -Dtest=Launcher -Dvideos=FOLDER
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	static ActivityController<MainActivity> build(boolean permitted) {
		// Binds MediaStoreStub to the media store's authority so the app's queries reach it; the
		// lifecycle is left to the caller.
		Robolectric.setupContentProvider(MediaStoreStub.class, MediaStore.AUTHORITY);
		if (permitted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		return Robolectric.buildActivity(MainActivity.class);
	}

	// The load and the player work on threads of their own and report on the main looper.
	static void waitUntil(BooleanSupplier done) throws InterruptedException {
		// At most 300 rounds of 10 ms, about three seconds. It returns quietly if done never
		// holds, so callers assert afterwards.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			// Runs tasks posted to the main looper, where background results are delivered.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static void waitForList(MainActivity activity) throws InterruptedException {
		waitUntil(() -> activity.findViewById(R.id.layoutLoading).getVisibility() == View.GONE);
	}

	// The rows on the screen, as "title duration".
	static List<String> rows(MainActivity activity) {
		// Pending main-thread work runs first so the list reflects the latest data.
		shadowOf(Looper.getMainLooper()).idle();
		RecyclerView list = activity.findViewById(R.id.recyclerView);
		List<String> rows = new ArrayList<>();
		// Only attached children are read, so rows scrolled out of view are left out.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			rows.add(((TextView) row.findViewById(R.id.title)).getText() + " " + ((TextView) row.findViewById(R.id.duration)).getText());
		}
		return rows;
	}

	@Test
	public void start() throws Exception {
		MainActivity activity = build(true).setup().get();
		waitForList(activity);
		Toolbar toolbar = activity.findViewById(R.id.toolbar);
		System.out.println("[" + toolbar.getTitle() + "]");
		for (int i = 0; i < toolbar.getMenu().size(); i++) System.out.println("menu: " + toolbar.getMenu().getItem(i).getTitle());
		for (String row : rows(activity)) System.out.println(row);
	}
}
