package com.cyvirix.rockblaster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import highscores.HighScoreServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the game as the Android host would and lets it play for a few seconds: the README's
 * start command. Writes the screen to target/rockblaster.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land", shadows = GameSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayGame {
	@Test
	public void play() throws Exception {
		String address = RuntimeEnvironment.getApplication().getString(R.string.high_scores_url);
		HighScoreServer server = new HighScoreServer(Uri.parse(address).getPort());
		server.start();

		Game game = Robolectric.buildActivity(Game.class).setup().get();
		ViewGroup content = game.findViewById(android.R.id.content);
		GamePanel panel = (GamePanel) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		GameSurface.Screen screen = (GameSurface.Screen) panel.getHolder();
		screen.create();

		long end = System.currentTimeMillis() + 4000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog instanceof CustomDialog && dialog.isShowing()) {
				dialog.findViewById(R.id.custom_dialog_ok_button).performClick();
			}
			Thread.sleep(50);
		}

		File png = new File("target/rockblaster.png");
		synchronized (screen) {
			try (FileOutputStream out = new FileOutputStream(png)) {
				screen.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		System.out.println("Screen: " + png.getAbsolutePath());
		System.out.println("Score: " + panel.score + "  Level: " + panel.gameLevel);

		screen.destroy();
		server.stop();
	}
}
