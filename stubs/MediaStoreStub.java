package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Stand-in for the device's media store, which Robolectric lacks: lists the video files of the
 * folder named by the system property "videos", with each file's path, title (its name), date
 * (last modified, in seconds) and duration (ms, from the mp4 "mvhd" box).
 */
public class MediaStoreStub extends ContentProvider {

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
		MatrixCursor cursor = new MatrixCursor(columns);
		for (File file : new File(System.getProperty("videos")).listFiles()) {
			String name = file.getName();
			if (!name.matches("(?i).+\\.(mp4|m4v|mov|3gp)")) continue;
			MatrixCursor.RowBuilder row = cursor.newRow();
			row.add(MediaStore.Video.Media.DATA, file.getAbsolutePath());
			row.add(MediaStore.Video.Media.TITLE, name.substring(0, name.lastIndexOf('.')));
			row.add(MediaStore.Video.Media.DATE_MODIFIED, file.lastModified() / 1000);
			row.add(MediaStore.Video.Media.DURATION, duration(file));
		}
		return cursor;
	}

	// Duration in ms from the box moov/mvhd; 0 where there is none.
	static long duration(File file) {
		try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
			long position = 0;
			while (position + 8 <= in.length()) {
				in.seek(position);
				long size = in.readInt() & 0xffffffffL;
				String type = "" + (char) in.read() + (char) in.read() + (char) in.read() + (char) in.read();
				if (size == 1) size = in.readLong();
				if (type.equals("mvhd")) {
					int version = in.read();
					in.skipBytes(version == 1 ? 19 : 11);
					long timescale = in.readInt() & 0xffffffffL;
					long duration = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
					return duration * 1000 / timescale;
				}
				if (size < 8) break;
				position += type.equals("moov") ? 8 : size;
			}
		} catch (IOException e) {
		}
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
