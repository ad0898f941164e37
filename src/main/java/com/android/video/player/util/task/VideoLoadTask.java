/*
 * Subclasses supply the permission check, the request and the result handler; doInBackground
 * queries the media store on a worker thread.
 */
package com.android.video.player.util.task;

import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.android.video.player.App;
import com.android.video.player.model.Video;

import java.util.ArrayList;

// Loads the videos of the media store; without the permission it asks for it first.
public abstract class VideoLoadTask extends AsyncTask<Object, Object, Object> {

	protected abstract void onVideosLoaded(ArrayList<Video> videos);

	protected abstract boolean hasPermission();

	protected abstract void requestPermission();

	@Override
	protected void onPreExecute() {
		// Nothing here waits for the user's answer, so doInBackground runs next unless the task is
		// cancelled.
		if (!hasPermission()) requestPermission();
	}

	@Override
	protected Object doInBackground(Object... params) {
		ArrayList<Video> videos = new ArrayList<>();
		Cursor cursor = App.getInstance().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE,
						MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATE_MODIFIED}, null, null, null);
		// With no cursor, as when no provider answers, the result is an empty list.
		if (cursor == null) return videos;
		while (cursor.moveToNext()) {
			// Indexes 0 to 3 follow the projection order above; DATE_MODIFIED is in seconds.
			videos.add(new Video(cursor.getString(0), cursor.getString(1), cursor.getLong(2), cursor.getLong(3)));
		}
		cursor.close();
		return videos;
	}
}
