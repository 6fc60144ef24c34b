package com.cyvirix.rockblaster;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows the panel's message in a CustomDialog; play goes on once the dialog is dismissed.
 */
public class ShowMessage {
	private Context _context;
	private GamePanel _panel;

	public ShowMessage(Context context, GamePanel panel) {
		_context = context;
		_panel = panel;
	}

	public void display() {
		CustomDialog dialog = new CustomDialog(_context, _panel.message);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				_panel.message = null;
			}
		});
		dialog.show();
	}
}
