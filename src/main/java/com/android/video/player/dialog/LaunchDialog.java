/*
 * An alert with the launch message and one OK button whose null listener means a tap only
 * dismisses it.
 */
package com.android.video.player.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.im.video.player.R;

public class LaunchDialog extends AlertDialog {

	public LaunchDialog(Context context) {
		super(context);
		setMessage(context.getString(R.string.launch_message));
		setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (OnClickListener) null);
	}
}
