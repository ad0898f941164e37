package com.android.video.player.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RatingBar;

import com.im.video.player.R;

/**
 * Asks for a rating of 1 to 5 stars. The button named by buttonText reports it through onRate,
 * cancel reports onCancel; either closes the dialog.
 */
public class RateDialog extends AlertDialog {

	public interface OnRateListener {
		void onCancel();

		void onRate(int action);
	}

	private OnRateListener listener;

	protected RateDialog(Context context, int buttonText) {
		super(context);
		View view = View.inflate(context, R.layout.dialog_rate, null);
		final RatingBar rating = view.findViewById(R.id.rating);
		setTitle(R.string.rate_title);
		setView(view);
		setButton(BUTTON_POSITIVE, context.getString(buttonText), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onRate((int) rating.getRating());
			}
		});
		setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onCancel();
			}
		});
	}

	public RateDialog setOnRateListener(OnRateListener listener) {
		this.listener = listener;
		return this;
	}
}
