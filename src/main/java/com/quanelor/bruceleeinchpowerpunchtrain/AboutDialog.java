package com.quanelor.bruceleeinchpowerpunchtrain;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The about dialog of the home screen: the app's name and about text, closed by its button.
 */
public class AboutDialog extends AlertDialog {

	public AboutDialog(Context context) {
		super(context);
		setTitle(R.string.app_name);
		setMessage(context.getText(R.string.about_content));
		setButton(BUTTON_NEUTRAL, context.getText(R.string.close_btn),
				(DialogInterface.OnClickListener) null);
	}
}
