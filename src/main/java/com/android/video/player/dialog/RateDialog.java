/*
 * Builds an alert around the dialog_rate layout, whose RatingBar holds the score. Both buttons
 * send their clicks to this dialog's own onClick, which passes the result to the listener.
 */
package com.android.video.player.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RatingBar;

import com.im.video.player.R;

// Asks for 1 to 5 stars: the button buttonText reports them through onRate, cancel calls onCancel.
public class RateDialog extends AlertDialog implements DialogInterface.OnClickListener {

	public interface OnRateListener {
		void onCancel();

		void onRate(int rating);
	}

	private OnRateListener listener;
	private final RatingBar rating;

	/**
	 * Protected, so subclasses such as ExitDialog choose the positive button's label.
	 */
	protected RateDialog(Context context, int buttonText) {
		super(context);
		View view = View.inflate(context, R.layout.dialog_rate, null);
		rating = view.findViewById(R.id.rating);
		setTitle(R.string.rate_title);
		setView(view);
		setButton(BUTTON_POSITIVE, context.getString(buttonText), this);
		setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), this);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// getRating returns a float and the cast drops any fraction. The listener must be set
		// before a button is tapped.
		if (which == BUTTON_POSITIVE) listener.onRate((int) rating.getRating());
		else listener.onCancel();
	}

	public RateDialog setOnRateListener(OnRateListener listener) {
		this.listener = listener;
		return this;
	}
}
