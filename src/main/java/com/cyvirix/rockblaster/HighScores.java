package com.cyvirix.rockblaster;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Queries to the high-score server, whose address is the high_scores_url setting.
 */
public class HighScores {

	// Sends the query on a background thread; the answer is not needed
	public static void postServerQueryString(final Context context, final String query) {
		new Thread(new Runnable() {
			public void run() {
				getServerQueryString(context, query);
			}
		}).start();
	}

	// Blocks, so call it off the UI thread. 0 when the server gives no number.
	public static int getLowestHighScore(Context context) {
		String answer = getServerQueryString(context, Constants.GET_LOWEST_HIGH_SCORE);
		if (answer == null) {
			return 0;
		}
		try {
			return Integer.parseInt(answer.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// The server's answer, or null when it can't be reached
	private static String getServerQueryString(Context context, String query) {
		try {
			URL url = new URL(context.getString(R.string.high_scores_url) + query);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
				StringBuilder answer = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					answer.append(line);
				}
				reader.close();
				return answer.toString();
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			Log.e(Constants.LOG_TAG, "High-score server query failed: " + query, e);
			return null;
		}
	}
}
