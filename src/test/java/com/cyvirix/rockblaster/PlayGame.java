/*
 * Plays the game for about four seconds with a local high-score server running. Every 50 ms it
 * idles the main looper and presses OK on any level message that is showing, so play goes on. It
 * then saves the surface bitmap as a PNG under target and prints the score and level.
 */
package com.cyvirix.rockblaster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import highscores.HighScoreServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the game as the Android host would and lets it play for a few seconds: the README's
 * start command. Writes the screen to target/rockblaster.png.
 */
public class PlayGame extends GameTestBase {
	@Test
	public void playForAFewSeconds() throws Exception {
		String address = context.getString(R.string.high_scores_url);
		HighScoreServer server = new HighScoreServer(Uri.parse(address).getPort());
		server.start();

		launch();

		long end = System.currentTimeMillis() + 4000;
		while (System.currentTimeMillis() < end) {
			// Idling the main looper runs posted work, so dialogs appear and their clicks take
			// effect.
			shadowOf(Looper.getMainLooper()).idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog instanceof CustomDialog && dialog.isShowing()) {
				dialog.findViewById(R.id.custom_dialog_ok_button).performClick();
			}
			sleep(50);
		}

		File png = new File("target/rockblaster.png");
		// Holds the holder's monitor so the bitmap is not written to by a frame while being
		// compressed.
		synchronized (screen) {
			try (FileOutputStream out = new FileOutputStream(png)) {
				screen.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		System.out.println("Screen: " + png.getAbsolutePath());
		System.out.println("Score: " + panel.score + "  Level: " + panel.gameLevel);

		server.stop();
	}
}
