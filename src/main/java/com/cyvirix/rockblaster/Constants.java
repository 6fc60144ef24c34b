/*
 * Holds app-wide values: the preference file name and keys, the log tag, sound volumes, the splash
 * music resource, UI flags, a delay and the query strings sent to the high-score server, plus
 * mutable static slots for a music thread and a context.
 */
package com.cyvirix.rockblaster;

import android.content.Context;
import android.media.MediaPlayer;

public class Constants {
	public static final String PREFERENCE_NAME = "rockblaster";
	public static final String LOG_TAG = "RockBlaster";
	public static final String PLAY_SOUND = "play_sound";
	public static final String PLAY_MUSIC = "play_music";
	public static final float R_VOLUME = 0.4f;
	public static final float L_VOLUME = 0.4f;
	public static Thread musicThread;
	/**
	 * player is the only instance field, so unlike musicThread and context it needs a Constants
	 * object.
	 */
	public MediaPlayer player;
	public static Context context;
	public static final int SPLASH_SCREEN_MUSIC = R.raw.drifted;
	public static final boolean LOOP_BACKGROUND_MUSIC = true;
	public static final boolean HAPTIC_BUTTON_FEEDBACK = true;
	public static final int MENU_BUTTON_ALPHA = 0;
	public static final String LEVEL = "level";
	public static final String HIGH_SCORE = "hs";
	
	public static final int GAME_THREAD_DELAY = 4 * 1000;
	
	// server stuff
	public static final String HIGH_SCORES_QUERY_STRING = "?gid=17&a=p&s=";	
	/**
	 * These server strings share one gid value; the post string above ends in s= so EnterHighScore
	 * can append its URL-encoded encrypted score.
	 */
	public static final String GET_HIGH_SCORE_TABLE = "?gid=17&a=g";
	public static final String GET_LOWEST_HIGH_SCORE = "?gid=17&a=ls";
	public static final String GET_ADPROVIDER_ID = "?gid=17&a=gad";

}
