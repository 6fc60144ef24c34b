/*
 * Shows a message, six image buttons and a close button. Each image button sends the GamePanel to
 * a Play Store page named by a string resource, and the close button ends the game. Both handlers
 * dismiss the dialog first, but only while the panel is shown, and then act on the panel whether
 * or not the dismissal happened.
 */
package com.cyvirix.rockblaster;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class EndOfGameUpSell extends Dialog {

	private String _msg;
	private GamePanel _panel;
	private Context _context;

	public EndOfGameUpSell(Context context, GamePanel panel, String msg) {
		super(context);
		_context = context;
		_panel = panel;
		_msg = msg;
	}

	// ---------------------------
	// click events
	// ---------------------------

	private void imageButton_click(View view) {
		if (_panel != null) {
			if (_panel.isShown())
				this.dismiss();
		}
		// One handler serves all six buttons and picks the store string by view id; an id not
		// listed here gets only the dismissal.
		switch (view.getId()) {
		case R.id.target_shooter:
			_panel.redirectToPlayStore(_context.getString(R.string.play_store_target_shooter));
			break;
		case R.id.rock_blaster:
			// The rock_blaster button maps to the play_store_air_defense string.
			_panel.redirectToPlayStore(_context.getString(R.string.play_store_air_defense));
			break;
		case R.id.brick_buster:
			_panel.redirectToPlayStore(_context.getString(R.string.play_store_brick_buster));
			break;
		case R.id.square_drop:
			_panel.redirectToPlayStore(_context.getString(R.string.play_store_square_drop));
			break;
		case R.id.cannon_wars:
			_panel.redirectToPlayStore(_context.getString(R.string.play_store_cannon_wars));
			break;
		case R.id.bunny_blaster:
			_panel.redirectToPlayStore(_context.getString(R.string.play_store_bunny_blaster));
			break;
		}
	}

	private void close_click() {
		if (_panel != null) {
			if (_panel.isShown())
				this.dismiss();
		}
		// EndGame runs even when the hidden panel kept the dialog from closing.
		_panel.EndGame();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setBackgroundDrawableResource(R.drawable.exit);
		setContentView(R.layout.end_of_game_upsell);

		TextView txt = (TextView) findViewById(R.id.custom_msg);
		txt.setText(_msg);

		findViewById(R.id.target_shooter).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				imageButton_click(view);
			}
		});

		findViewById(R.id.rock_blaster).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				imageButton_click(view);
			}
		});
		
		findViewById(R.id.brick_buster).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				imageButton_click(view);
			}
		});
		
		findViewById(R.id.square_drop).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				imageButton_click(view);
			}
		});
		
		findViewById(R.id.cannon_wars).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				imageButton_click(view);
			}
		});
		
		findViewById(R.id.bunny_blaster).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				imageButton_click(view);
			}
		});

		// The close button uses the custom_prompt_no_btn id from the end_of_game_upsell layout.
		findViewById(R.id.custom_prompt_no_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				close_click();
			}
		});

	}
}
