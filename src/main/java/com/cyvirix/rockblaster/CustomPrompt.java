/*
 * Shows a yes/no dialog whose actions depend on its message: the text is compared with string
 * resources to choose what the GamePanel does. Each button first dismisses the dialog and then
 * calls the panel.
 */
package com.cyvirix.rockblaster;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class CustomPrompt extends Dialog {

	private String _msg;
	private GamePanel _panel;
	private Context _context;

	public CustomPrompt(Context context, GamePanel panel, String msg) {
		super(context);
		_context = context;
		_panel = panel;
		_msg = msg;
	}

	// ---------------------------
	// click events
	// ---------------------------
	private void yes_click() {
		dismissProgressDialog();

		// Matching is by exact text, so a message equal to none of the three resources falls to
		// the last branch and starts a new game with NewGame(true).
		if (_context.getString(R.string.exit_game_text).equals(_msg)) {
			_panel.EndOfGameUpSell();
		} else if (_context.getString(R.string.resume_game_text).equals(_msg)) {
			_panel.resumeGame();
		} else if (_context.getString(R.string.upsell_text).equals(_msg)) {

			_panel.redirectToPlayStore(_context.getString(R.string.pro_version));

		} else
			_panel.NewGame(true);
	}

	private void dismissProgressDialog() {
		// Dismisses only while the panel is shown; if it is not, the dialog stays open but the
		// button's panel action still runs.
		if (_panel != null) {
			if (_panel.isShown())
				this.dismiss();
		}
	}

	private void no_click() {
		dismissProgressDialog();
		// No on the exit or upsell prompt calls PauseGame(false); on any other message, the resume
		// prompt included, it goes to EndOfGameUpSell.
		if (_context.getString(R.string.exit_game_text).equals(_msg)) {
			_panel.PauseGame(false);
		} else if (_context.getString(R.string.upsell_text).equals(_msg)) {
			_panel.PauseGame(false);
		} else
			_panel.EndOfGameUpSell();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setBackgroundDrawableResource(R.drawable.exit);
		setContentView(R.layout.custom_prompt);

		TextView txt = (TextView) findViewById(R.id.custom_msg);
		txt.setText(_msg);

		findViewById(R.id.custom_prompt_yes_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				yes_click();
			}
		});

		findViewById(R.id.custom_prompt_no_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				no_click();
			}
		});
	}
}
