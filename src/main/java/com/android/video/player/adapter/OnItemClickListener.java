/*
 * Callback for a tapped row, given the row's item and its adapter position.
 */
package com.android.video.player.adapter;

public interface OnItemClickListener<T> {
	void onItemClick(T object, int position);
}
