/*
 * Tests the high-score flow against a local HighScoreServer listening on the port of the
 * high_scores_url setting. Scores are seeded first through the same submit query the game sends.
 * The tests then check the lowest-score fetch at start, and that game over offers an entry only
 * when the score beats the server's lowest. They also cover submitting by OK or the Enter key,
 * cancelling, and a server that is down. The server is stopped after each test.
 */
package com.cyvirix.rockblaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.net.Uri;
import android.view.KeyEvent;
import android.widget.EditText;

import highscores.HighScoreServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class HighScoresTest extends GameTestBase {
	final String address = context.getString(R.string.high_scores_url);
	HighScoreServer server;

	// Brings the stand-in server up holding the given scores
	void startServer(int... scores) throws IOException {
		// The port comes from the game's own URL so its queries reach this server.
		server = new HighScoreServer(Uri.parse(address).getPort());
		server.start();
		for (int score : scores) {
			// Each entry is encrypted with the game's Crypto and URL-encoded before being appended
			// to the submit query.
			String entry = new Crypto().encryptString("p" + score + ";" + score + ";us;unknown");
			try (InputStream answer = new URL(address + Constants.HIGH_SCORES_QUERY_STRING + URLEncoder.encode(entry, "UTF-8")).openStream()) {
				// Reading the whole answer waits until the server has handled the entry before the
				// next is sent.
				answer.readAllBytes();
			}
		}
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	void gameOverWithScore(int score) {
		panel.score = score;
		missSevenTimes();
	}

	// With nine scores stored the server's lowest is 1, so a game over with 7 earns an entry
	void gameOverAboveTheLowest() throws IOException {
		startServer(100, 101, 102, 103, 104, 105, 106, 107, 108);
		play();
		// The lowest score arrives from Game's worker thread, so it is awaited.
		await(() -> panel.lowestHighScore == 1);
		gameOverWithScore(7);
	}

	boolean entryOffered() {
		// True if an entry dialog was ever shown in this test.
		return ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof EnterHighScore);
	}

	@Test
	public void theLowestHighScoreComesFromTheServerAtStart() throws IOException {
		startServer(5, 10, 15, 20, 25, 30, 35, 40, 45, 50);
		launch();
		await(() -> panel.lowestHighScore == 5);
	}

	@Test
	public void withTheServerDownGameOverOffersNoEntry() {
		play();
		// Gives the failed fetch time to finish; the field stays 0.
		sleep(300);
		assertEquals(0, panel.lowestHighScore);
		// Even 50 earns no entry prompt when the server is down.
		gameOverWithScore(50);
		awaitPrompt(R.string.game_over_text);
		assertFalse(entryOffered());
	}

	@Test
	public void aHighScoreEnteredWithOkOrEnterIsSubmitted() throws IOException {
		gameOverAboveTheLowest();
		EnterHighScore entry = (EnterHighScore) awaitDialog(EnterHighScore.class);
		((EditText) entry.findViewById(R.id.edittext)).setText("Ann");
		entry.findViewById(R.id.enter_high_score_ok_btn).performClick();
		awaitPrompt(R.string.game_over_score_submitted).findViewById(R.id.custom_prompt_yes_btn).performClick();
		// Once 7 joins the nine stored scores the server reports 7; after 20 is added it reports
		// 20, so the 7 no longer counts.
		await(() -> HighScores.getLowestHighScore(context) == 7);
		// Yes on the submitted prompt starts a new game with its level message.
		dismissLevelMessage();

		gameOverWithScore(20);
		entry = (EnterHighScore) awaitDialog(EnterHighScore.class);
		EditText name = entry.findViewById(R.id.edittext);
		name.setText("Bob");
		// Enter on the name field submits, just as OK does.
		name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		awaitPrompt(R.string.game_over_score_submitted).findViewById(R.id.custom_prompt_no_btn).performClick();
		await(() -> HighScores.getLowestHighScore(context) == 20);
		awaitDialog(EndOfGameUpSell.class);
	}

	@Test
	public void cancelShowsGameOverAndSendsNothing() throws IOException {
		gameOverAboveTheLowest();
		awaitDialog(EnterHighScore.class).findViewById(R.id.enter_high_score_cancel_btn).performClick();
		awaitPrompt(R.string.game_over_text);
		sleep(300);
		// Still 1, so the cancel sent nothing.
		assertEquals(1, HighScores.getLowestHighScore(context));
	}

	@Test
	public void aScoreNotAboveTheLowestGoesStraightToGameOver() throws IOException {
		startServer(50, 55, 60, 65, 70, 75, 80, 85, 90, 95);
		play();
		await(() -> panel.lowestHighScore == 50);

		// 50 equals the lowest, so it is not above it and goes straight to game over.
		gameOverWithScore(50);
		awaitPrompt(R.string.game_over_text);
		assertFalse(entryOffered());
	}
}
