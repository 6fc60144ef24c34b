/*
 * Shows a title-less dialog with a custom background and the message given to the constructor.
 * Tapping the content view or the OK button closes it, and a key press closes it while the content
 * view is showing.
 */
package com.cyvirix.rockblaster;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class CustomDialog extends Dialog {
	private View _view;
	private String _msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setBackgroundDrawableResource(R.drawable.exit);
		setContentView(R.layout.custom_dialog);

		_view = findViewById(R.id.custom_dialog);
		_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		findViewById(R.id.custom_dialog_ok_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dismissProgressDialog();
			}
		});

		TextView txt = (TextView) findViewById(R.id.custom_dialog_text);
		txt.setText(_msg);

		// Here super.onCreate runs after the views are set up, while the other dialogs in this
		// package call it first.
		super.onCreate(savedInstanceState);
	}

	public CustomDialog(Context context, String msg) {
		super(context);
		_msg = msg;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		dismissProgressDialog();
		return super.onKeyDown(keyCode, event);
	}

	// ---------------------------
	// dialog display routines
	// ---------------------------
	private void dismissProgressDialog() {
		// _view is only assigned in onCreate, so a key press before creation closes nothing.
		if (_view != null) {
			if (_view.isShown())
				this.dismiss();
		}
	}

}
