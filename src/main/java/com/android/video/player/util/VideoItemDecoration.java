/*
 * Sets only the bottom offset, to 2 pixels, for every item including the last; the other sides
 * stay zero.
 */
package com.android.video.player.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

// Keeps a small gap below each row of the video list.
public class VideoItemDecoration extends RecyclerView.ItemDecoration {

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		outRect.bottom = 2;
	}
}
