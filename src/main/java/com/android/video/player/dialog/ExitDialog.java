/*
 * Passes the exit string as the positive button's label; the stars and both callbacks come from
 * RateDialog.
 */
package com.android.video.player.dialog;

import android.content.Context;

import com.im.video.player.R;

// The rating dialog shown when the user leaves the app.
public class ExitDialog extends RateDialog {

	public ExitDialog(Context context) {
		super(context, R.string.exit);
	}
}
