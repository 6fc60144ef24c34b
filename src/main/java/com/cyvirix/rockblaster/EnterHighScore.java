/*
 * Asks the player for a name and posts the current score to the high-score server. submitHighScore
 * joins the name, the panel's score, the network country code and a fixed player id with
 * semicolons, encrypts the line with Crypto, URL-encodes it and appends it to the post query
 * string, then calls PromptForNewGame(false) and closes. Cancel calls PromptForNewGame(true) and
 * closes without posting.
 */
package com.cyvirix.rockblaster;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class EnterHighScore extends Dialog {

	private GamePanel _panel;

	public EnterHighScore(Context context, GamePanel panel) {
		super(context);
		_panel = panel;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setBackgroundDrawableResource(R.drawable.exit);
		setContentView(R.layout.enter_high_score);

		findViewById(R.id.enter_high_score_ok_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				submitHighScore();
			}
		});
		
		final EditText edittext = (EditText) findViewById(R.id.edittext);
	    edittext.setOnKeyListener(new View.OnKeyListener() {
	        public boolean onKey(View v, int keyCode, KeyEvent event) {
	          // Only the key-down of Enter submits, so the matching key-up does not post twice;
	          // other keys return false and reach the EditText.
	          if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
	              (keyCode == KeyEvent.KEYCODE_ENTER)) {
	        	  submitHighScore();
	            return true;
	          }
	          return false;
	        }
	    });

		findViewById(R.id.enter_high_score_cancel_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				_panel.PromptForNewGame(true);
				dismiss();
			}
		});

	}

	private void submitHighScore() {
		Context context = getContext();
		String name;
		EditText text = (EditText) findViewById(R.id.edittext);
		name = text.getText().toString();
		TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// With no registered network this can be an empty string, which leaves the country field
		// empty.
		String countryID = tManager.getNetworkCountryIso();
		String playerID = "unknown";
		// For name "Ann", score 1200 and country "us" the line is "Ann;1200;us;unknown"; a
		// semicolon typed into the name goes in unchanged.
		String s = name + ";" + _panel.score + ";" + countryID + ";" + playerID;
		Crypto crypto = new Crypto();
		String encryptedString = crypto.encryptString(s);
		String encoded = encryptedString;
		try {
			// Base64 text can hold +, / and =, which need percent-encoding in a query string; if
			// encoding fails, the unencoded ciphertext is sent.
			encoded = URLEncoder.encode(encryptedString, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HighScores.postServerQueryString(context, Constants.HIGH_SCORES_QUERY_STRING + encoded);
		_panel.PromptForNewGame(false);
		dismiss();
	}
}
