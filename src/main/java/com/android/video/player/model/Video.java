/*
 * Holds one video's file path, title, duration and date, all set in the constructor and only read
 * through getters afterwards.
 */
package com.android.video.player.model;

public class Video {

	private final String path, title;
	// Duration in ms; date in seconds since the epoch, as the media store gives it.
	private final long duration, date;

	public Video(String path, String title, long duration, long date) {
		this.path = path;
		this.title = title;
		this.duration = duration;
		this.date = date;
	}

	public String getPath() {
		return path;
	}

	public String getTitle() {
		return title;
	}

	public long getDuration() {
		return duration;
	}

	public long getDate() {
		return date;
	}
}
