/*
 * Keeps at most one background-music player. startMusic releases any earlier player before
 * creating the next one. Both methods lock the class, so concurrent calls can't leak a player.
 */
package com.cyvirix.rockblaster;

import android.content.Context;
import android.media.MediaPlayer;

public class Utils {
	// One background music player at a time
	private static MediaPlayer player;

	public static synchronized void startMusic(Context context) {
		stopMusic();
		player = MediaPlayer.create(context, Constants.SPLASH_SCREEN_MUSIC);
		// create returns null on failure, leaving no player.
		if (player == null) {
			return;
		}
		player.setLooping(Constants.LOOP_BACKGROUND_MUSIC);
		player.setVolume(Constants.L_VOLUME, Constants.R_VOLUME);
		player.start();
	}

	public static synchronized void stopMusic() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}
}
