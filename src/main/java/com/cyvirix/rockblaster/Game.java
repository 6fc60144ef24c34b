/*
 * Builds the game screen: a GamePanel filling a FrameLayout, with the banner laid over it at the
 * top centre. The panel starts from SharedPreferences: the saved level, high score and sound and
 * music choices. A worker thread then fetches the server's lowest high score into the panel.
 * onPause asks the panel to prompt for resuming and writes those four values back, and onResume
 * prompts again. hideAd, showAd and the interstitial method are public so code outside the
 * activity can call them.
 */
package com.cyvirix.rockblaster;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ads.BannerAd;
import ads.InterstitialAd;

/**
 * The launcher activity: the game panel full screen, with the banner ad over it.
 */
public class Game extends Activity {
	private GamePanel panel;
	private BannerAd adView;
	/**
	 * True from just before the interstitial is shown until its dismiss listener runs.
	 */
	public boolean interAdIsVisible = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences settings = getSharedPreferences(Constants.PREFERENCE_NAME, MODE_PRIVATE);
		// Level falls back to 1 when nothing is saved; the activity is passed both as the Context
		// and as the Game.
		panel = new GamePanel(this, settings.getInt(Constants.LEVEL, 1), this);
		panel.highscore = settings.getInt(Constants.HIGH_SCORE, 0);
		panel.playSound = settings.getBoolean(Constants.PLAY_SOUND, true);
		panel.playMusic = settings.getBoolean(Constants.PLAY_MUSIC, true);

		FrameLayout layout = new FrameLayout(this);
		layout.addView(panel);
		adView = new BannerAd(this);
		layout.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
		setContentView(layout);

		// The high-score entry is offered only for scores above the server's lowest high score
		new Thread(new Runnable() {
			public void run() {
				// Written from the worker thread, so the field keeps its default until the answer
				// arrives; it gets 0 when the server can't be reached or answers with no number.
				panel.lowestHighScore = HighScores.getLowestHighScore(Game.this);
			}
		}).start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		panel.PromptToResumeGame();

		SharedPreferences.Editor editor = getSharedPreferences(Constants.PREFERENCE_NAME, MODE_PRIVATE).edit();
		// A level of 0 or less is not written, so the last saved level stays.
		if (panel.gameLevel > 0) {
			editor.putInt(Constants.LEVEL, panel.gameLevel);
		}
		editor.putInt(Constants.HIGH_SCORE, panel.highscore);
		editor.putBoolean(Constants.PLAY_SOUND, panel.playSound);
		editor.putBoolean(Constants.PLAY_MUSIC, panel.playMusic);
		// commit() writes synchronously, so the values are stored before onPause returns.
		editor.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		panel.PromptToResumeGame();
	}

	public void hideAd() {
		adView.setVisibility(View.GONE);
	}

	public void showAd() {
		adView.setVisibility(View.VISIBLE);
	}

	public void ShowGoogleInterstitialAd() {
		InterstitialAd interstitial = new InterstitialAd(this);
		interstitial.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				interAdIsVisible = false;
			}
		});
		// Set before show() so the flag is already true while the dialog is up; any dismissal
		// clears it.
		interAdIsVisible = true;
		interstitial.show();
	}
}
