/*
 * Shows Video items as rows of title and formatted duration, and reports a tapped row's video and
 * position to the listener. The list is kept by reference, and setVideos swaps it and redraws
 * every row.
 */
package com.android.video.player.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.video.player.model.Video;
import com.im.video.player.R;

import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private ArrayList<Video> videos;
	private OnItemClickListener<Video> listener;

	public VideoAdapter(ArrayList<Video> videos) {
		this.videos = videos;
	}

	public void setVideos(ArrayList<Video> videos) {
		this.videos = videos;
		notifyDataSetChanged();
	}

	public void setOnItemClickListener(OnItemClickListener<Video> listener) {
		this.listener = listener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// ViewHolder is abstract, so an empty anonymous subclass wraps each inflated item_video
		// row.
		return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false)) {
		};
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		final Video video = videos.get(position);
		((TextView) holder.itemView.findViewById(R.id.title)).setText(video.getTitle());
		((TextView) holder.itemView.findViewById(R.id.duration)).setText(DateUtils.formatElapsedTime(video.getDuration() / DateUtils.SECOND_IN_MILLIS));
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener must be set before any tap; position is the one captured when this
				// row was bound.
				listener.onItemClick(video, position);
			}
		});
	}

	@Override
	public int getItemCount() {
		return videos.size();
	}
}
